package com.velralor.pos.guihelper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * The message drawer of the table screen: the platform SlidingDrawer with the app's listener types.
 */
public class MySlidingDrawer extends SlidingDrawer {

    public interface OnMyDrawerOpenListener extends SlidingDrawer.OnDrawerOpenListener {
    }

    public interface OnMyDrawerCloseListener extends SlidingDrawer.OnDrawerCloseListener {
    }

    public MySlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
