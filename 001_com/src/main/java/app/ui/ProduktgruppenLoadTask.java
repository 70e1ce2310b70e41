/*
 * Loads product groups with their products on a background thread and hands them to a
 * ProductManagementFragment's adapter. doInBackground reads the group cursor and fetches each
 * group's products through ProductManagementFragment.getProducts. onPostExecute then clears the
 * fragment's loadTask, replaces the adapter's full list and reapplies the current filter. Finally
 * it refreshes the list and calls applyExpandState.
 */
package app.ui;

import android.database.Cursor;

import app.log.AppLog;
import app.task.BackgroundTask;
import com.velralor.pos.db.Datenbankzugriff;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ProduktgruppenLoadTask extends BackgroundTask {
    /**
     * The weak reference keeps a pending load from holding a closed fragment; onPostExecute drops
     * the result once the fragment has been collected.
     */
    public final WeakReference<ProductManagementFragment> fragmentRef;
    public final Datenbankzugriff database;
    public final String filter;
    public final boolean showAll;

    public ProduktgruppenLoadTask(ProductManagementFragment fragment, Datenbankzugriff database, String filter, boolean showAll) {
        this.fragmentRef = new WeakReference<>(fragment);
        this.database = database;
        this.filter = filter;
        this.showAll = showAll;
    }

    @Override
    public Object doInBackground(Object unused) {
        return readGroups(database, filter, showAll);
    }

    @Override
    public void onBackgroundError(Exception e) {
        AppLog.error("ProduktverwaltungFragment", e);
    }

    @Override
    public void onPostExecute(Object loadedGroups) {
        List<ProduktgruppeGroup> groups = (List<ProduktgruppeGroup>) loadedGroups;
        // A cancelled task, or a fragment that is gone or detached, discards the result and leaves
        // loadTask unchanged.
        if (isCancelled()) return;
        ProductManagementFragment fragment = fragmentRef.get();
        if (fragment == null || !fragment.isAdded()) return;
        if (groups == null) {
            groups = Collections.emptyList();
        }
        // loadTask is cleared after the fragment checks but before the adapter check. So a
        // fragment without an adapter or list still drops its reference to this task.
        fragment.loadTask = null;
        BestellungExpandableAdapter adapter = fragment.adapter;
        if (adapter == null || fragment.listView == null) return;
        adapter.allGroups = groups != null ? groups : Collections.emptyList();
        adapter.applyFilter();
        adapter.notifyDataSetChanged();
        fragment.applyExpandState();
    }

    private List<ProduktgruppeGroup> readGroups(Datenbankzugriff db, String filter, boolean showAll) {
        ArrayList<ProduktgruppeGroup> result = new ArrayList<>();
        Cursor c = null;
        try {
            c = db.ladeProduktgruppen(showAll, filter);
            if (c != null) {
                int idCol = c.getColumnIndex("_id");
                int nameCol = c.getColumnIndex("pg_name");
                while (c.moveToNext()) {
                    // Falls back to column 0 when no _id column exists, and to an empty name when
                    // pg_name is missing or null, so every row still yields a group.
                    long groupId = idCol >= 0 ? c.getLong(idCol) : c.getLong(0);
                    String groupName = nameCol >= 0 ? c.getString(nameCol) : null;
                    if (groupName == null) groupName = "";
                    result.add(new ProduktgruppeGroup(groupId, groupName, ProductManagementFragment.getProducts(db, groupId)));
                }
            }
        } catch (Exception e) {
            AppLog.error("ProduktverwaltungFragment", e);
        } finally {
            if (c != null) {
                try {
                    // The cursor is closed on every path, and a failing close is ignored so it
                    // cannot replace the result.
                    c.close();
                } catch (Exception ignored) {
                }
            }
        }
        return result;
    }
}
