// Stand-in for astuetz PagerSlidingTabStrip (com.astuetz:pagerslidingtabstrip, app's variant with a page long-click
// listener), which no registry here serves. A row of title tabs for a ViewPager: click selects, long click reports.
package com.astuetz;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Builds one plain TextView tab per adapter page; a click selects that page and a long click goes
 * to the listener. Unlike the library, it draws no indicator and does not follow scrolling.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    public interface OnPageLongClickListener {
        void onPageLongClick(View v, int position);
    }

    private final LinearLayout tabsContainer;
    private ViewPager pager;
    private OnPageLongClickListener longClickListener;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        notifyDataSetChanged();
    }

    public void setOnPageLongClickListener(OnPageLongClickListener listener) {
        longClickListener = listener;
    }

    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        // A pager without an adapter leaves the strip empty here, where the library's setViewPager
        // throws IllegalStateException.
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            tab.setOnLongClickListener(v -> {
                if (longClickListener != null) {
                    longClickListener.onPageLongClick(v, position);
                }
                return true;
            });
            tabsContainer.addView(tab);
        }
    }
}
