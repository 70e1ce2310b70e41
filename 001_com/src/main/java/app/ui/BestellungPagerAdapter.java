/*
 * Supplies the product-group tabs of the order screen. Each page is a ProductListFragment whose
 * arguments copy the owning OrderFragment's display settings at the moment the page is created.
 * The page count comes from groupTabCount and the titles come from produktGruppenTitles, so those
 * two must agree in length.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import java.lang.ref.WeakReference;

public final class BestellungPagerAdapter extends FragmentPagerAdapter {
    public final WeakReference<Context> contextRef;
    public final OrderFragment fragment;

    public BestellungPagerAdapter(OrderFragment fragment, OrderFragment factory) {
        super(factory.getChildFragmentManager());
        this.fragment = fragment;
        // Only the application context is held, and only weakly, for Fragment.instantiate, so the
        // adapter does not keep the activity alive.
        contextRef = new WeakReference<>(factory.getActivity().getApplicationContext());
    }

    @Override
    public int getCount() {
        return fragment.groupTabCount;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        // Shifts the position by the static tabOffset. With tabOffset 1, position 2 gives num 2;
        // with tabOffset 0, it gives num 1.
        args.putInt("num", position - (1 - OrderFragment.tabOffset));
        args.putInt("mShowHistoryPaddingVal", OrderFragment.tabOffset);
        OrderFragment p = fragment;
        args.putBoolean("mMode", p.groupMode);
        args.putBoolean("mColumnMode", p.groupsInColumns);
        args.putInt("mColumnProductMode", p.productColumns);
        args.putBoolean("mAutoSize", p.fontAutoSize);
        args.putInt("mSize", p.fontSizeIndex);
        args.putBoolean("mFavMode", p.favoriteMode);
        args.putBoolean("mSort", p.orientationFlag);
        args.putBoolean("mSpacing", p.designFlag);
        args.putBoolean("mModeNavigationHandheld", p.groupNavigation);
        args.putBoolean("mSearchOnlyNumberFormat", p.productSearchNumberFormat);
        return Fragment.instantiate(contextRef.get(), ProductListFragment.class.getName(), args);
    }

    @Override
    public synchronized CharSequence getPageTitle(int position) {
        String[] titles = fragment.produktGruppenTitles;
        if (titles != null) {
            // When titles exist, the position must lie inside the array. Without titles, every
            // page gets an empty title.
            return titles[position];
        }
        return "";
    }
}
