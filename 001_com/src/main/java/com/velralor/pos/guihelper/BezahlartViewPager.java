/*
 * Shows the child views declared inside it in the layout as the pages of a pager, through a fixed
 * adapter built once inflation finishes. Every page stays attached, so pages are never created or
 * destroyed again. In portrait orientation the pager's height is taken from the first child of its
 * parent, measured with the pager's own specs, unless that first child is the pager itself.
 */
package com.velralor.pos.guihelper;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public class BezahlartViewPager extends CustomViewPager {

    private static final String TAG = "BezahlartViewPager";
    private GestureDetector mGestureDetector;

    public BezahlartViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BezahlartViewPager(Context context) {
        super(context);

    }
    
    /**
     * Resolves a height against a measure spec. EXACTLY gives the spec size, and AT_MOST gives the
     * view's measured height capped at the spec size (620 against AT_MOST 500 gives 500).
     * UNSPECIFIED gives the measured height unchanged, and a null view counts as 0.
     */
    private int measureHeight( int measureSpec, View view ) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // calculate the view height
            result = view == null ? 0 : view.getMeasuredHeight();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }
    
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        
        final int childrenCount = getChildCount();
        // Keeps every page except the current one attached offscreen, which is why destroyItem
        // below can do nothing.
        this.setOffscreenPageLimit(childrenCount - 1);
        
        PagerAdapter mPagerAdapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return childrenCount;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Pages are the pager's own inflated children, in layout order, rather than newly
                // created views.
                return container.getChildAt(position);
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                // view pager does not change
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
        this.setAdapter(mPagerAdapter);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Assumes the parent is a ViewGroup, because the height comes from that parent's first
            // child.
            View mCurrentView = ((ViewGroup)getParent()).getChildAt(0);
            if (mCurrentView != null && !(mCurrentView instanceof BezahlartViewPager)) {
                mCurrentView.measure(widthMeasureSpec, heightMeasureSpec);
                int height = measureHeight(heightMeasureSpec, mCurrentView);
                setMeasuredDimension(getMeasuredWidth(), height);
            }
        }
    }

}
