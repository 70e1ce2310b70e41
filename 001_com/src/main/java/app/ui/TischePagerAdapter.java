/*
 * Creates one page per product group for the table screen: a plan-based table-buttons page when
 * graph mode is 1 and the group has JSON, and a plain table-buttons page otherwise. When the
 * created page is the current tab, it also becomes the activity's current tab fragment and sets
 * the visibility of the plan image and the button.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.velralor.pos.common.ProduktGruppe;
import com.velralor.pos.gui.Tische;

import java.lang.ref.WeakReference;

public final class TischePagerAdapter extends FragmentPagerAdapter {
    public final TischeFragment fragment;
    public final WeakReference contextRef;
    public final int type;

    public TischePagerAdapter(TischeFragment fragment, TischeFragment context, int type) {
        super(context.getFragmentManager());
        this.fragment = fragment;
        // Only the application context is kept, through a weak reference, for instantiating the
        // page fragments.
        this.contextRef = new WeakReference(context.getActivity().getApplicationContext());
        this.type = type;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        // Type 0 passes group -1 to every page and gives every page an empty title; other types
        // use the position as the group index.
        if (type == 0) {
            args.putInt("gruppe", -1);
        } else {
            args.putInt("gruppe", position);
        }

        Fragment ret;
        ProduktGruppe[] gruppen = fragment.groups;
        // The JSON must be non-empty and must not equal "false" ignoring case, so "False" also
        // falls back to the plain page.
        if (fragment.graphMode == 1
                && gruppen != null && position < gruppen.length && gruppen[position] != null
                && gruppen[position].mJson != null && gruppen[position].mJson.length() > 0 && !gruppen[position].mJson.equalsIgnoreCase("false")
        ) {
            args.putString("gruppe_json", gruppen[position].mJson);
            ret = Fragment.instantiate((Context) contextRef.get(), TableButtonsFragment.class.getName(), args);
            if (((Tische)fragment.activity).currentTabIndex == position) {
                fragment.planImage.setVisibility(View.VISIBLE);
                fragment.primaryFab.show();
            }
        } else {
            ret = Fragment.instantiate((Context)contextRef.get(), TischeButtonsFragment.class.getName(), args);
            if (((Tische)fragment.activity).currentTabIndex == position) {
                fragment.planImage.setVisibility(View.GONE);
                fragment.primaryFab.hide();
            }
        }
        if (((Tische)fragment.activity).currentTabIndex == position) {
            ((Tische)fragment.activity).currentTabFragment = (OrderListView)ret;
        }
        return ret;
    }

    @Override
    public int getCount() {
        // The page count comes from groupCount rather than groups.length, so for types other than
        // 0, getPageTitle needs groups to hold at least that many entries.
        return this.fragment.groupCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (type == 0) {
            return "";
        }
        return fragment.groups[position].mName;
    }

    @Override
    public int getItemPosition(Object object){
        // POSITION_NONE makes the pager recreate every page on notifyDataSetChanged, so a changed
        // group list or graph mode is picked up.
        return POSITION_NONE;
    }
}
