package app.ui;

import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.branovex.core.utils.OExtraDomainFilter;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.gui.Bestellung;

import java.util.ArrayList;
import java.util.Arrays;


/**
 * Applies the filter chosen in the popup. It stores the id in the config, shows the name and
 * rebuilds the SQL product filter.
 */
public final class ConfirmCallbackLambda implements com.viewpagerindicator.c {
    public final RefreshTask task;

    public ConfirmCallbackLambda(RefreshTask task) { this.task = task; }

    @Override
    public void b(int which, com.viewpagerindicator.a_2 item) {
        task.orderFragment.popupHolder.dismiss();
        task.orderFragment.filterEbeneId = item.a;
        task.orderFragment.db.setKonfigValue("filterEbeneIdLokal", String.valueOf(task.orderFragment.filterEbeneId), null, new ArrayList<>(Arrays.asList(Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG)));
        OExtraDomainFilter.setProductFilterName(task.orderFragment.getContext(), item.c);
        task.orderFragment.zielLabelView.setText(item.c);
        // Products whose filter id is null or 0 always pass, along with those of the chosen
        // filter.
        task.orderFragment.productFilterString = new StringBuilder("(produkte.p_filter_id IS Null OR produkte.p_filter_id=0 OR produkte.p_filter_id=").append(item.a).append(") AND ").toString();

        // A zero delay still runs the refresh only after this callback returns, on a later pass of
        // this thread's looper.
        new Handler().postDelayed(new ProduktgruppenRefreshTask(task.orderFragment), 0);

        FragmentActivity context = task.orderFragment.getActivity();
        // The loader is restarted only when one has already been used, that is when its id is
        // above 0.
        if(task.orderFragment.lastLoaderId > 0) {
            context.getSupportLoaderManager().restartLoader(task.orderFragment.lastLoaderId, new Bundle(), ((Bestellung)context).loaderCallbacks);
        }
    }
}
