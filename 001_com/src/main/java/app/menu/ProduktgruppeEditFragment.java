/*
 * Edits product groups through a list plus name and tax fields. Loader -2 loads the group rows
 * into KonfigurationsListAdapter, whose actID marks the selected row. loadItem copies that row
 * into the fields, and saveItem writes the fields back before actID moves on. The color and icon
 * buttons open pickers whose results return through colorPickListener and iconPickListener. The
 * loader is destroyed in onPause and restarted by refreshData.
 */
package app.menu;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.dialogs.FragmentCursorLoader;
import app.log.AppLog;
import table.TableSpec;

import com.andreabaccega.widget.FormEditText;
import com.velralor.pos.R;
import com.velralor.pos.common.CProduktgruppeInfo;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.guimenu.MenuActivity;
import com.velralor.pos.validator.ProzentValidator;

import java.math.BigInteger;

public class ProduktgruppeEditFragment extends BaseMenuListFragment implements LoaderManager.LoaderCallbacks
{
   public DatenbankzugriffLokalAdmin dbAdmin;
   public FormEditText taxEdit;
   /**
    * Column position of pg_name in the loaded cursor; it stays -1 until the first finished load
    * sets it, and is kept after that.
    */
   public int nameColumnIndex = -1;
   /**
    * These five arrays are read in parallel by index, one entry per column: pg_name is the only
    * required column, none is hidden, and each view id and type belongs to the column at the same
    * position.
    */
   public static final String[] columnNames4 = { "pg_name", "pg_steuer", "pg_color", "pg_symbol" };

   public static final boolean[] columnRequired2 = { true, false, false, false };

   public static final int[] columnViewIds2 = { 2131363338, 2131363339, 2131363336, R.id.pg_konf_item_icon };

   public static final boolean[] columnHidden = { false, false, false, false };

   public static final int[] columnTypes4 = { 1, 1, 5, 6 };
   /**
    * Handed to the picker dialogs by ColorIconButtonListener: mode 0 stores a palette color index,
    * and mode 1 stores an icon.
    */
   public final ProduktgruppeColorListener colorPickListener = new ProduktgruppeColorListener(this, 0);
   public final ProduktgruppeColorListener iconPickListener = new ProduktgruppeColorListener(this, 1);

   @Override
   public final void onActivityCreated(Bundle savedInstanceState)
   {
      AppLog.debug("MenuProduktgruppenEingabeFragment", "onActivityCreated()");
      super.onActivityCreated(savedInstanceState);
      this.dbAdmin = DatenbankzugriffLokalAdmin.getInstance(getActivity().getApplicationContext());

      KonfigurationsListAdapter adapter = new KonfigurationsListAdapter(this, getActivity(), columnNames4, columnRequired2, columnViewIds2, columnHidden, columnTypes4, this.selectedColor, this.defaultColor);

      this.listAdapter = adapter;
      setListAdapter(adapter);

      // Loader id -2 must match the checks in onCreateLoader, onLoadFinished and onLoaderReset,
      // and the ids used in onPause and refreshData.
      getActivity().getSupportLoaderManager().initLoader(-2, null, this);
   }

   @Override
   public final Loader onCreateLoader(int id, Bundle args)
   {
      FragmentCursorLoader cursorLoader = null;
      try
      {
         AppLog.debug("MenuProduktgruppenEingabeFragment", "onCreateLoader: " + String.valueOf(id));
         // Any other id, or a failure while building the loader, returns null.
         if (id == -2)
         {
            cursorLoader = new FragmentCursorLoader(this, getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI, args, 14);
         }
      }
      catch (Exception e)
      {
         AppLog.logException("MenuProduktgruppenEingabeFragment", e);
      }
      return cursorLoader;
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      AppLog.debug("MenuProduktgruppenEingabeFragment", "onCreateView()");

      View view = inflater.inflate(2131558619, container, false);
      this.nameEdit = (FormEditText)view.findViewById(R.id.pg_konf_name_eingabe);

      this.taxEdit = ((FormEditText)view.findViewById(2131363342));
      this.taxEdit.addValidator(new ProzentValidator(view.getResources().getString(R.string.txt_srv_pg_konf_steuer_validator)));

      Button colorIconButton = (Button)view.findViewById(R.id.pg_konf_color_eingabe_bt);
      colorIconButton.setOnClickListener(new ColorIconButtonListener(this, 0));
      Button iconIconButton = (Button)view.findViewById(R.id.pg_konf_icon_eingabe_bt);
      iconIconButton.setOnClickListener(new ColorIconButtonListener(this, 1));

      return view;
   }

   @Override
   public final void onLoadFinished(Loader loader, Object cursor)
   {
      Cursor cursorData = (Cursor)cursor;
      // Shares the fragment's monitor with the synchronized onLoaderReset, so swapping in a cursor
      // and resetting it never run at the same time.
      synchronized (this)
      {
         try
         {
            int loaderId = loader.getId();
            AppLog.debug("MenuProduktgruppenEingabeFragment", "onLoadFinished: " + String.valueOf(loaderId));
            if (loaderId == -2)
            {
               if (this.nameColumnIndex == -1)
               {
                  this.nameColumnIndex = cursorData.getColumnIndex("pg_name");
               }
               this.listAdapter.swapCursor(cursorData);
               // An empty result clears and disables both fields and shows the list's empty view;
               // otherwise the fields are enabled and the empty view is hidden.
               if (cursorData.getCount() == 0)
               {
                  clearFields();
                  this.nameEdit.setEnabled(false);
                  this.taxEdit.setEnabled(false);
                  this.listView.getEmptyView().setVisibility(View.VISIBLE);
               }
               else
               {
                  this.nameEdit.setEnabled(true);
                  this.taxEdit.setEnabled(true);

                  this.listView.getEmptyView().setVisibility(View.INVISIBLE);
               }
               notifyMenuUpdate();
               // Reads the selected row into the fields again once the new cursor is in place;
               // with actID -1 and rows present, loadItem selects the first row.
               loadItem(this.listAdapter.actID);
            }
         }
         catch (Exception e)
         {
            AppLog.logException("MenuProduktgruppenEingabeFragment", e);
         }
      }
   }

   @Override
   public final synchronized void onLoaderReset(Loader loader)
   {
      try
      {
         int loaderId = loader.getId();
         AppLog.debug("MenuProduktgruppenEingabeFragment", "onLoaderReset: " + String.valueOf(loaderId));
         if (loaderId == -2)
         {
            this.listAdapter.swapCursor(null);
            this.listView.getEmptyView().setVisibility(View.INVISIBLE);
         }
      }
      catch (Exception e)
      {
         AppLog.logException("MenuProduktgruppenEingabeFragment", e);
      }
   }

   @Override
   public final void onPause()
   {
      super.onPause();

      // The loader is destroyed on pause; refreshData restarts it.
      getActivity().getSupportLoaderManager().destroyLoader(-2);
   }

   @Override
   public final void onResume()
   {
      this.pendingTask = new FragmentHolder(this, 12);
      super.onResume();
   }

   @Override
   public final void refreshData()
   {
      AppLog.debug("MenuProduktgruppenEingabeFragment", "refreshData()");

      // Loaders deliver their data asynchronously, so loadItem(-1L) below still reads the
      // adapter's current rows, and clearFields then blanks both fields.
      getActivity().getSupportLoaderManager().restartLoader(-2, null, this);

      setMenuItemsEnabled();
      loadItem(-1L);
      clearFields();
   }

   @Override
   public final TableSpec getTableConfig()
   {
      // Names the table produktgruppen_tmp with its pg_name and pg_order columns for the base list
      // fragment.
      return new TableSpec("produktgruppen_tmp", "pg_name", "pg_order");
   }

   @Override
   public final void onAddItem()
   {
      // A new group starts with an empty name and tax 0; its row id becomes the selection, so the
      // next saveItem writes into this row.
      long rowId = this.dbAdmin.InsertProduktgruppe("", 0.0F);
      this.listAdapter.actID = rowId;
      this.nameEdit.setEnabled(true);
      this.taxEdit.setEnabled(true);
      this.nameEdit.requestFocus();
      clearFields();
      toggleKeyboard(getActivity(), this.nameEdit, true);
   }

   @Override
   public final void saveItem(long newid, boolean dorefresh)
   {
      long oldid = this.listAdapter.actID;
      String name = this.nameEdit.getText().toString();
      // Commas become dots, so a tax typed as "7,5" parses as 7.5.
      String stnr = this.taxEdit.getText().toString().replace(",", ".");
      // Input failing ProzentValidator is replaced by 0.0, both in the field and in the saved
      // value.
      if (!this.taxEdit.testValidity())
      {
         this.taxEdit.setText("0.0");
         stnr = "0.0";
      }
      float steuer = 0.0F;
      try
      {
         steuer = Float.parseFloat(stnr);
      } catch (NumberFormatException localNumberFormatException) {
      }
      // The selection moves to newid before the update, but the edits are stored under oldid:
      // saveItem(5, ...) with actID 3 writes row 3 and leaves row 5 selected.
      this.listAdapter.actID = newid;
      this.dbAdmin.UpdateProduktgruppe(oldid, name, Float.valueOf(steuer), null, null, this.listAdapter, dorefresh);
      toggleKeyboard(getActivity(), this.nameEdit, false);
   }

   @Override
   public final void deleteItem()
   {
      this.dbAdmin.DeleteProduktgruppe(this.listAdapter.actID);

      long pgid = this.listAdapter.actID;
      // When checkProduktgruppeInProdukt returns 1 for this id and a parent activity is attached,
      // MenuActivity receives a status built by BigIntegerHelper.setBits.
      if ((this.dbAdmin.checkProduktgruppeInProdukt(pgid) == 1) &&
         (this.parentActivity != null))
      {
         BigInteger status = new BigInteger("0");
         status = BigIntegerHelper.setBits(status, 1, 3);
         ((MenuActivity)this.parentActivity).updateStatus(status);
      }
      toggleKeyboard(getActivity(), this.nameEdit, false);
   }

   @Override
   public final boolean isInputEmpty()
   {
      boolean bisempty = true;
      // Input counts as not empty when a name is typed or the tax is invalid, and the tax error
      // marker is then cleared; an empty name with a valid tax returns true.
      if ((this.nameEdit.getText().toString().length() != 0) || (!this.taxEdit.testValidity()))
      {
         bisempty = false;
         this.taxEdit.setError(null);
      }
      return bisempty;
   }

   @Override
   public final void loadItem(long newid)
   {
      // Does nothing until onActivityCreated has created the adapter.
      if (this.listAdapter != null)
      {
         CProduktgruppeInfo item = new CProduktgruppeInfo();
         // -1 picks the first row; with no rows, actID stays -1, and if getProduktgruppe finds
         // nothing both fields are blanked.
         if ((newid == -1L) && (this.listAdapter.getCount() != 0))
         {
            this.listAdapter.actID = this.listAdapter.getItemId(0);
         }
         else
         {
            this.listAdapter.actID = newid;
         }
         item = this.dbAdmin.getProduktgruppe(this.listAdapter.actID);
         if (item != null)
         {
            this.nameEdit.setText(item.Name);
            this.taxEdit.setText(String.valueOf(item.Steuer));
         }
         else
         {
            this.nameEdit.setText("");
            this.taxEdit.setText("");
         }
      }
   }

   public final void clearFields()
   {
      // Only nameEdit is checked, since taxEdit is assigned in the same onCreateView call.
      if (this.nameEdit != null)
      {
         this.nameEdit.setText("");
         this.taxEdit.setText("");
      }
   }
}
