/*
 * Keeps the table activity's current tab index and tab fragment in step with the pager, and shows
 * the plan image and floating button only for table-buttons tabs.
 */
package app.ui;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.log.AppLog;
import com.velralor.pos.gui.Tische;

public final class TischePageChangeListener implements ViewPager.OnPageChangeListener {
        public final TischeFragment fragment;

        public TischePageChangeListener(TischeFragment fragment) { this.fragment = fragment; }

        @Override
        public void onPageSelected(int position) {
            Tische activity = (Tische)fragment.activity;
            activity.currentTabIndex = position;
            String name = fragment.activity.getTabFragment(position);
            // The fragment is looked up by the tag that getTabFragment returns for the position;
            // if none is attached the result is null, and the else branch hides the plan image and
            // the button.
            activity.currentTabFragment = (OrderListView)activity.getSupportFragmentManager().findFragmentByTag(name);
            if(activity.currentTabFragment instanceof TableButtonsFragment) {
                // The icon is refreshed from fabState minus 1 before the button is shown.
                fragment.updateFabIcon(fragment.fabState - 1);
                fragment.planImage.setVisibility(View.VISIBLE);
                fragment.primaryFab.show();
            } else {
                fragment.planImage.setVisibility(View.GONE);
                fragment.primaryFab.hide();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

        @Override
        public void onPageScrollStateChanged(int state) {
            AppLog.info("TischeFragment", "onPageScrollStateChanged: " + state);
        }
    }
