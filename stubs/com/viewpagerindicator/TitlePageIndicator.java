// Stands in for com.viewpagerindicator.TitlePageIndicator of the ViewPagerIndicator library (served by no registry
// here), with the app's dropdown of page titles (its own CategoryDropdownMenu beside it in the app's sources);
// only the members the app calls.
package com.viewpagerindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the title of the current page of a ViewPager, read anew whenever the page, the pager's adapter
 * or the adapter's data changes. With the dropdown menu switched on, a click opens a list of all page
 * titles to jump to.
 */
public class TitlePageIndicator extends AppCompatTextView implements ViewPager.OnPageChangeListener, ViewPager.OnAdapterChangeListener {
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    private boolean showDropdownMenu;
    private int menuColor;
    private CategoryDropdownMenu menu;
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    public TitlePageIndicator(Context context) {
        this(context, null);
    }

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOnClickListener(v -> showMenu());
    }

    public void setViewPager(ViewPager view) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
            viewPager.removeOnAdapterChangeListener(this);
            onAdapterChanged(viewPager, viewPager.getAdapter(), null);
        }
        viewPager = view;
        view.addOnPageChangeListener(this);
        view.addOnAdapterChangeListener(this);
        onAdapterChanged(view, null, view.getAdapter());
    }

    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
        currentPage = item;
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setShowDropdownMenu(boolean show, int colorRes) {
        showDropdownMenu = show;
        menuColor = colorRes;
    }

    public void dismissMenu() {
        if (menu != null && menu.isShowing())
            menu.dismiss();
    }

    public void notifyDataSetChanged() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        CharSequence title = adapter == null || currentPage >= adapter.getCount() ? null : adapter.getPageTitle(currentPage);
        setText(title == null ? "" : title);
    }

    private void showMenu() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (!showDropdownMenu || adapter == null)
            return;
        List<Category> list = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            CharSequence title = adapter.getPageTitle(i);
            list.add(new Category(i, i == currentPage, title == null ? "" : title.toString()));
        }
        menu = new CategoryDropdownMenu(getContext(), list, currentPage);
        if (menuColor != 0)
            menu.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), menuColor)));
        menu.setCategorySelectedListener((index, category) -> {
            menu.dismiss();
            setCurrentItem(index);
        });
        menu.showAsDropDown(this);
    }

    @Override
    public void onAdapterChanged(ViewPager pager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
        if (oldAdapter != null)
            oldAdapter.unregisterDataSetObserver(dataObserver);
        if (newAdapter != null)
            newAdapter.registerDataSetObserver(dataObserver);
        currentPage = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null)
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        notifyDataSetChanged();
        if (listener != null)
            listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null)
            listener.onPageScrollStateChanged(state);
    }
}
