/*
 * Gates touch handling with one flag that both overrides read on every event, so a call to
 * setPagingEnabled takes effect with the next touch.
 */
package com.velralor.pos.guihelper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be switched off; the pages can still be changed in code.
 */
public class CustomViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With paging off, ViewPager never sees the event, so no drag starts.
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here leaves the touch to the child views inside the page.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }
}
