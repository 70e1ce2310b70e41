/*
 * Edits discount records of the local admin database. A list fed by loader -5 shows the records,
 * and a form with a name field and a percentage value field edits the selected one.
 * onActivityCreated creates the list adapter and starts the loader. onLoadFinished swaps in the
 * cursor, enables or disables the form and calls loadItem to show the record whose id is
 * listAdapter.actID. saveItem, deleteItem and onAddItem write through db, onPause destroys the
 * loader and refreshData restarts it.
 */
package app.menu;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.dialogs.FragmentCursorLoader;
import app.log.AppLog;
import table.TableSpec;

import com.andreabaccega.widget.FormEditText;
import com.velralor.pos.R;
import com.velralor.pos.common.CRabatteInfo;
import com.velralor.pos.common.CTextWatcher;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.validator.ProzentValidator;

public class DiscountEntryFragment extends BaseMenuListFragment implements LoaderManager.LoaderCallbacks
{
    /**
     * Checked by a ProzentValidator on save and watched by a CTextWatcher while typing.
     */
    public FormEditText valueField;

    /**
     * Index of ra_name, looked up from the first -5 cursor; -1 means not yet looked up.
     */
    public int nameColumn = -1;

    public DatenbankzugriffLokalAdmin db;

    /**
     * Parallel arrays of two entries each, one per list column: ra_name and ra_wert.
     */
    public static final String[] listFromColumns =
    {
        "ra_name",
        "ra_wert"
    };

    public static final boolean[] listFlags = new boolean[]
    {
        true,
        false
    };

    public static final int[] listTypes =
    {
        1,
        0
    };

    public static final int[] listViewIds =
    {
        2131363456,
        R.id.ra_konf_item_wert
    };

    public static final boolean[] listNullable =
    {
        false,
        false
    };

    /**
     * The update targets the record whose id was current before the call, and actID is then moved
     * to id. An invalid value becomes "100.0" and is shown in the field. A comma is turned into a
     * dot before parsing, so "12,5" is saved as 12.5f.
     */
    @Override
    public final void saveItem(long id, boolean redirect)
    {
        long oid = listAdapter.actID;
        String name = nameEdit.getText().toString();
        String val = valueField.getText().toString();

        if (!valueField.testValidity())
        {
            val = "100.0";
            valueField.setText(val);
        }

        listAdapter.actID = id;
        db.UpdateRabatte(oid,name, Float.valueOf(val.replace(",", ".")), listAdapter, redirect);
        toggleKeyboard(getActivity(), nameEdit, false);
    }

    /**
     * Deletes the current record with no check on which record it is.
     */
    @Override
    public final void deleteItem()
    {
        db.DeleteRabatte(listAdapter.actID);
        toggleKeyboard(getActivity(), nameEdit, false);
    }

    /**
     * Gives the base class the table rabatte_tmp with the columns ra_wert and ra_order.
     */
    @Override
    public final TableSpec getTableConfig()
    {
        return new TableSpec("rabatte_tmp", "ra_wert", "ra_order");
    }

    /**
     * The input counts as not empty when a name is typed or the value fails validation; in that
     * case the value's error is cleared.
     */
    @Override
    public final boolean isInputEmpty()
    {
        String name = nameEdit.getText().toString();
        if ((name.length() != 0) || (!valueField.testValidity()))
        {
            valueField.setError(null);
            return false;
        }
        return true;
    }

    /**
     * A blank record with value 0.0f is inserted first and made current, so the next saveItem
     * updates it.
     */
    @Override
    public final void onAddItem()
    {
        long id = db.InsertRabatte("", 0.0f);
        listAdapter.actID = id;
        nameEdit.setEnabled(true);
        valueField.setEnabled(true);
        nameEdit.requestFocus();
        clearFields();
        toggleKeyboard(getActivity(),nameEdit,true);
    }

    @Override
    public final void onActivityCreated(Bundle state)
    {
        AppLog.debug("MenuRabatteEingabeFragment", "onActivityCreated()");
        super.onActivityCreated(state);

        db = DatenbankzugriffLokalAdmin.getInstance(getActivity().getApplicationContext());
        listAdapter = new KonfigurationsListAdapter(this, getActivity(), listFromColumns, listFlags, listViewIds, listNullable, listTypes, selectedColor, defaultColor);
        setListAdapter(listAdapter);
        getActivity().getSupportLoaderManager().initLoader(-5, null, this);
    }

    /**
     * Only id -5 builds a loader. Any other id, or a construction failure (which is logged),
     * returns null.
     */
    @Override
    public final Loader onCreateLoader(int id, Bundle args)
    {
        Loader cursorLoader = null;
        try
        {
            AppLog.debug("MenuRabatteEingabeFragment", "onCreateLoader: " + String.valueOf(id));

            if (id == -5)
            {
                cursorLoader = new FragmentCursorLoader(this, getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI, args, 15);
            }
        }
        catch (Exception e)
        {
            AppLog.error("MenuRabatteEingabeFragment", e);
        }
        return cursorLoader;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        AppLog.debug("MenuRabatteEingabeFragment", "onCreateView()");
        View view = inflater.inflate(2131558621, container, false);

        nameEdit = (FormEditText) view.findViewById(R.id.ra_konf_name_eingabe);
        valueField = (FormEditText) view.findViewById(2131363460);
        valueField.addValidator(new ProzentValidator(view.getResources().getString(R.string.txt_srv_pg_konf_steuer_validator)));

        valueField.addTextChangedListener(new CTextWatcher(valueField,1));

        return view;
    }

    /**
     * Synchronized on this, like onLoaderReset. An empty result blanks and disables both fields
     * and shows the empty view; otherwise both fields are enabled and the current record is
     * reloaded.
     */
    @Override
    public final void onLoadFinished(Loader loader, Object data)
    {
        Cursor cursor = (Cursor) data;
        synchronized (this)
        {
            try
            {
                int id = loader.getId();

                AppLog.debug("MenuRabatteEingabeFragment", "onLoadFinished: " + String.valueOf(id));

                if (id == -5)
                {
                    if (nameColumn == -1)
                    {
                        nameColumn = cursor.getColumnIndex("ra_name");
                    }
                    listAdapter.swapCursor(cursor);
                    if (cursor.getCount() == 0)
                    {
                        clearFields();
                        nameEdit.setEnabled(false);
                        valueField.setEnabled(false);
                        listView.getEmptyView().setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        nameEdit.setEnabled(true);
                        valueField.setEnabled(true);
                        listView.getEmptyView().setVisibility(View.INVISIBLE);
                    }
                    notifyMenuUpdate();
                    loadItem(listAdapter.actID);
                }
            }
            catch (Exception e)
            {
                AppLog.error("MenuRabatteEingabeFragment", e);
            }
        }
    }

    /**
     * Drops the cursor so the list adapter stops reading from it and hides the empty view.
     */
    @Override
    public final synchronized void onLoaderReset(Loader loader)
    {
        try
        {
            int id = loader.getId();

            AppLog.debug("MenuRabatteEingabeFragment", "onLoaderReset: " + String.valueOf(id));

            if (id == -5 )
            {
                listAdapter.swapCursor(null);
                listView.getEmptyView().setVisibility(View.INVISIBLE);
            }
        }
        catch (Exception e)
        {
            AppLog.error("MenuRabatteEingabeFragment", e);
        }
    }

    /**
     * The loader is destroyed here. refreshData recreates it with restartLoader.
     */
    @Override
    public final void onPause()
    {
        super.onPause();
        getActivity().getSupportLoaderManager().destroyLoader(-5);
    }

    @Override
    public final void onResume()
    {
        // pendingTask is assigned before super.onResume() runs.
        pendingTask = new FragmentHolder(this, 13);
        super.onResume();
    }

    /**
     * loadItem(-1) moves actID to the first row's id, or keeps -1 on an empty list. clearFields
     * then blanks the form, which is filled again when the restarted loader reaches
     * onLoadFinished.
     */
    @Override
    public final void refreshData()
    {
        AppLog.debug("MenuRabatteEingabeFragment", "refreshData()");
        getActivity().getSupportLoaderManager().restartLoader(-5, null, this);
        setMenuItemsEnabled();
        loadItem(-1);
        clearFields();
    }

    @Override
    public final void loadItem(long id)
    {
        if (listAdapter != null)
        {
            CRabatteInfo ri = new CRabatteInfo();

            // An id of -1 selects the first row when the list has rows; otherwise the given id is
            // used as is. A record that is not found blanks both fields.
            if ((id == -1) && (listAdapter.getCount() != 0))
            {
                listAdapter.actID = listAdapter.getItemId(0);
            }
            else
            {
                listAdapter.actID = id;
            }

            ri = db.getRabatt(listAdapter.actID);

            if (ri != null)
            {
                nameEdit.setText(ri.Name);
                valueField.setText(String.valueOf(ri.Wert));
            }
            else
            {
                nameEdit.setText("");
                valueField.setText("");
            }
        }
    }

    /**
     * Does nothing until both fields from onCreateView exist.
     */
    public final void clearFields()
    {
        if ((nameEdit != null) && (valueField != null))
        {
            nameEdit.setText("");
            valueField.setText("");
        }
    }
}
