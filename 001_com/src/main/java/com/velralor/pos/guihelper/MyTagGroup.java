/*
 * TagGroup subclass whose appendInputTag does nothing, so the group never adds an input tag; the
 * one-argument constructor passes null attributes.
 */
package com.velralor.pos.guihelper;

import android.content.Context;
import android.util.AttributeSet;

import me.gujun.android.taggroup.TagGroup;

public class MyTagGroup extends TagGroup{
	
	public MyTagGroup(Context context) {
		super(context, null);
	}
	public MyTagGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MyTagGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	// No input tag is appended
	@Override
	public void appendInputTag() {
    }
}
