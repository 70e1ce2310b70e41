/*
 * Applies a category picked from the dropdown as the product filter. It closes the menu, stores
 * the filter id in the config, and updates the label and the SQL filter prefix, then refreshes the
 * product groups and restarts the active loader.
 */
package app.ui;

import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.branovex.core.utils.OExtraDomainFilter;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.gui.Bestellung;
import com.viewpagerindicator.Category;
import com.viewpagerindicator.CategoryDropdownAdapter;

import java.util.ArrayList;
import java.util.Arrays;


public final class ConfirmCallbackLambda implements CategoryDropdownAdapter.CategorySelectedListener {
    public final OrderFragment_ClickListener task;

    public ConfirmCallbackLambda(OrderFragment_ClickListener task) { this.task = task; }

    @Override
    public void onCategorySelected(int which, Category item) {
        task.that.mEbeneMenu.dismiss();
        task.that.filterEbenId = item.id;
        task.that.db.setKonfigValue("filterEbeneIdLokal", String.valueOf(task.that.filterEbenId), null, new ArrayList<>(Arrays.asList(Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG)));
        OExtraDomainFilter.setProductFilterName(task.that.getContext(), item.category);
        task.that.zielLabelView.setText(item.category);
        // For id 7 this gives "(produkte.p_filter_id IS Null OR produkte.p_filter_id=0 OR
        // produkte.p_filter_id=7) AND ", so products with no filter stay visible; the trailing AND
        // needs further conditions after it.
        task.that.productFilterString = new StringBuilder("(produkte.p_filter_id IS Null OR produkte.p_filter_id=0 OR produkte.p_filter_id=").append(item.id).append(") AND ").toString();

        // Posting with zero delay runs the refresh after the current message, once the new filter
        // string is in place.
        new Handler().postDelayed(new ProduktgruppenRefreshTask(task.that), 0);

        FragmentActivity context = task.that.getActivity();
        // A loader id of 0 or less means there is no loader to restart.
        if(task.that.mActualLoader > 0) {
            context.getSupportLoaderManager().restartLoader(task.that.mActualLoader, new Bundle(), ((Bestellung)context).loaderCallbacks);
        }
    }
}
