/*
 * Edit screen for the entries of the gang_tmp table, each of which has only a name. Loader -13
 * streams the table into the list adapter. onLoadFinished then enables or disables the name field,
 * toggles the empty view and reloads the selected entry through loadItem. Adding inserts an empty
 * row at once and makes it current, while saveItem writes the name field to the entry that was
 * current before the selection moved. The loader is destroyed in onPause and restarted by
 * refreshData.
 */
package app.menu;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.andreabaccega.widget.FormEditText;
import com.velralor.pos.R;
import com.velralor.pos.common.CGangInfo;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;

import loaders.SimpleCursorLoaderFragment;
import app.log.AppLog;
import table.TableSpec;

public class GangInputFragment extends BaseMenuListFragment implements LoaderManager.LoaderCallbacks {


    // ************************************************************************
    // Constants

    /** The fragment's log tag. */
    private static final String LOG_TAG = "MenuGangEingabeFragment";


    // ************************************************************************
    // Static fields

    /**
     * Die Bezeichnungen der benötigten Spalten aus der Tabelle der Gänge.
     * Wenn das Array geändert wird, müssen auch die anderen
     * Spalten-Arrays angepasst werden.
     */
    public static final String[] columnNames =
    { "g_name"
    };

    /** Flags je Spalte für den Listen-Adapter. */
    public static final boolean[] columnFlags = { true };

    /** Die Typen der zuvor ausgewählten Spalten. */
    public static final int[] columnTypes =
    { 1
    };

    /** Resource-IDs der TextView-UI Komponenten, in welche die Tabellenspalten-Inhalte entsprechend geschrieben werden sollen. */
    public static final int[] viewIds =
    { R.id.tv_punkte_liste_gang
    };

    /** Weitere Flags je Spalte für den Listen-Adapter. */
    public static final boolean[] viewFlags = { false };


    // ************************************************************************
    // Objects / data

    /**
     * Referenz auf die Datenbankverbindung DB package.
     */
    public DatenbankzugriffLokalAdmin database;


    // ********************************************************************
    // Implementation of BaseMenuListFragment abstract methods

    @Override
    public final void onAddItem()
    {
        // The row exists in the database before anything is typed; its id becomes actID, so the
        // next saveItem updates this row.
        listAdapter.actID = database.InsertGang("");

        // onLoadFinished disables the field when the table is empty, so it is enabled again before
        // taking focus.
        nameEdit.setEnabled(true);
        nameEdit.requestFocus();
        if(nameEdit != null)
            nameEdit.setText("");

        toggleKeyboard(getActivity(), nameEdit, true);
    }

    @Override
    public final void deleteItem()
    {
        database.DeleteGang(listAdapter.actID);
        toggleKeyboard(getActivity(), nameEdit, false);
    }

    @Override
    public final void saveItem(long id, boolean pWasDropped)
    {
        // tmpID keeps the entry being left, while actID already moves to id, the entry about to be
        // selected. For example, leaving entry 4 for entry 9 writes the typed name to 4 and leaves
        // actID at 9.
        long tmpID = listAdapter.actID;
        String tmpString;

        /* Name des Gangs */
        tmpString = nameEdit.getText().toString();

        listAdapter.actID = id;

        database.UpdateGang(tmpID, tmpString, listAdapter, pWasDropped);

        toggleKeyboard(getActivity(), nameEdit, false);
    }

    @Override
    public final TableSpec getTableConfig() {
        return new TableSpec(
            "gang_tmp",
            "g_name",
            "g_order"
        );
    }

    @Override
    public final boolean isInputEmpty() {
        String name = nameEdit.getText().toString();
        // Only an empty string counts as empty; a name made of spaces counts as input.
        return (name.length() == 0);
    }


    // ********************************************************************
    // Implementation of BaseMenuListFragment abstract methods
    // for managing user interaction with entries

    @Override
    public final void loadItem(long id)
    {
        if(listAdapter == null)
            return;

        CGangInfo currentItem = new CGangInfo();

        // -1 requests the first list row; with an empty list actID becomes -1 itself and the
        // lookup below finds no entry.
        if(id == -1 && listAdapter.getCount() != 0)
            listAdapter.actID = listAdapter.getItemId(0);
        else
            listAdapter.actID = id;

        currentItem = database.getGang(listAdapter.actID);

        if(currentItem != null)
        {
            // Name
            nameEdit.setText(currentItem.Name);
        }
        else
        {
            // With no stored entry for actID the field is cleared.
            nameEdit.setText("");
        }
    }


    // ********************************************************************
    // Lifecycle callback methods

    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        AppLog.debug(LOG_TAG, "onActivityCreated()");

        super.onActivityCreated(savedInstanceState);

        database = DatenbankzugriffLokalAdmin.getInstance(getActivity().getApplicationContext());

        // The five column arrays are passed with the selection and default colours inherited from
        // the base class.
        listAdapter = new KonfigurationsListAdapter(this, getActivity(), GangInputFragment.columnNames, GangInputFragment.columnFlags, GangInputFragment.viewIds, GangInputFragment.viewFlags, GangInputFragment.columnTypes, selectedColor, defaultColor);

        // Verknüpfung zwischen ListView und Adapter (Datenquelle)
        setListAdapter(listAdapter);

        // Initialisierung des Loaders (siehe onCreateLoader() etc.)
        getActivity().getSupportLoaderManager().initLoader(-13, null, this);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        AppLog.debug(LOG_TAG, "onCreateView()");

        View v = inflater.inflate(R.layout.menu_eingabe_gang, container, false);

        // onCreateView runs before onActivityCreated, so nameEdit is set before the loader starts
        // and its callbacks touch the field.
        nameEdit = (FormEditText)v.findViewById(R.id.et_gang_eingabe_name);

        return v;
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args)
    {
        SimpleCursorLoaderFragment cursorLoader = null;

        try
        {
            AppLog.debug(LOG_TAG, "onCreateLoader: " + String.valueOf(id));

            switch (id)
            {
                case -13:
                    // Any other id, or an exception while constructing the loader, leaves the
                    // result null.
                    cursorLoader = new SimpleCursorLoaderFragment(this, getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI, args, 7);
                    break;
            }
        }
        catch (Exception e)
        {
            AppLog.error(LOG_TAG, e);
        }

        return cursorLoader;
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data)
    {
        Cursor cursor = (Cursor)data;
        int loaderID;

        // This is the same lock that the synchronized onLoaderReset takes, so a cursor swap and a
        // reset never run at the same time.
        synchronized(this)
        {
            try
            {
                loaderID = loader.getId();

                AppLog.debug(LOG_TAG, "onLoadFinished: " + String.valueOf(loaderID));

                switch(loaderID)
                {
                    case -13:
                        listAdapter.swapCursor(cursor);

                        // An empty table leaves nothing to edit. The field is cleared and disabled
                        // and the empty view is shown; otherwise the field is re-enabled and the
                        // empty view hidden.
                        if(cursor.getCount() == 0)
                        {
                            // bei leerer Datenbank sollen beim Einlesen auch keine Felder enabled werden
                            if(nameEdit != null)
                                nameEdit.setText("");
                            nameEdit.setEnabled(false);
                            listView.getEmptyView().setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            nameEdit.setEnabled(true);
                            listView.getEmptyView().setVisibility(View.INVISIBLE);
                        }

                        notifyMenuUpdate();

                        // Re-selects the current entry against the new cursor; when actID is -1,
                        // loadItem falls back to the first row.
                        loadItem(listAdapter.actID);

                        break;
                }
            }
            catch (Exception e)
            {
                // Exceptions are only logged, so a failure part way through keeps the UI changes
                // already made.
                AppLog.error(LOG_TAG, e);
            }

        } //synchronized
    }

    @Override
    public final synchronized void onLoaderReset(Loader loader)
    {
        int loaderID;

        try
        {
            loaderID = loader.getId();

            AppLog.debug(LOG_TAG, "onLoaderReset: " + String.valueOf(loaderID));

            switch (loaderID)
            {
                case -13:
                    // Detaching the cursor leaves the list empty, and the empty view stays hidden.
                    listAdapter.swapCursor(null);
                    listView.getEmptyView().setVisibility(View.INVISIBLE);

                    break;
            }
        }
        catch (Exception e)
        {
            AppLog.error(LOG_TAG, e);
        }
    }

    @Override
    public final void onPause()
    {
        super.onPause();

        // The loader is not kept across pauses. It returns through restartLoader in refreshData or
        // initLoader in onActivityCreated.
        getActivity().getSupportLoaderManager().destroyLoader(-13);
    }

    @Override
    public final void onResume()
    {
        // A new FragmentHolder with this fragment and 3 is stored in the inherited pendingTask on
        // every resume, before the base class's onResume runs.
        pendingTask = new FragmentHolder(this, 3);

        // Als letzte Aktion der überschriebenen Methode die Eltern-Methode aufrufen
        super.onResume();
    }

    @Override
    public final void refreshData()
    {
        AppLog.debug(LOG_TAG, "refreshData()");

        // restartLoader delivers its cursor asynchronously, so loadItem(-1) below still works on
        // the adapter's current cursor and the name field is then cleared. The fresh data reaches
        // the form when onLoadFinished calls loadItem again.
        getActivity().getSupportLoaderManager().restartLoader(-13, null, this);

        setMenuItemsEnabled();

        loadItem(-1);
        if(nameEdit != null)
            nameEdit.setText("");
    }

}
