/*
 * Defines the table list and the row-copy helper for a database sync and shows its progress view
 * while the sync runs. newInstance stores the copy mode, onAttach binds the host activity as
 * listener, onCreate locks orientation, and onCreateDialog builds the view, claims
 * POSService.mDBLock in mode 1 and launches a DbSyncTask guarded by syncStarted. The task is
 * handed this dialog along with the mode. onDestroyView releases the orientation lock, and
 * onCancel and onDetach drop the listener.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.AbstractWindowedCursor;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.velralor.pos.R;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.db.CreateTable;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.ipc.POSService;

import app.display.DisplayHelper;
import app.log.AppLog;
import app.wrapper.WrapperHolder;
import app.toast.ToastHelper;

/**
 * Non-cancelable, retained dialog that starts a DbSyncTask with the copy mode from its arguments.
 * Results go back to the host activity through DialogClickListener3.
 */
public class UpdateDbDialog extends DialogFragment {

    /**
     * Built once in the static block and shared by all instances; each entry pairs a "_tmp" table
     * name with its base table name, followed by a column name, a CreateTable NotUpdateCol value,
     * a content URI or null, and further settings.
     */
    public static final PrinterJobInfo[] syncTables;

    static
    {
        PrinterJobInfo tmpTable = new PrinterJobInfo("printer_tmp", "printer", "pr_aktiv", CreateTable.printerNotUpdateCol,
                Datenbankzugriff.CONTENT_URI_PRINTER, 104, true, null, null, false, 0);
        PrinterJobInfo tmpTable3 = new PrinterJobInfo("geraete_tmp", "geraete", "g_aktiv", CreateTable.geraeteNotUpdateCol, null, 113, true,
                null, null, false, 0);
        PrinterJobInfo tmpTable4 = new PrinterJobInfo("stornogrund_tmp", "stornogrund", "sg_aktiv", CreateTable.stornogrundNotUpdateCol,
                Datenbankzugriff.CONTENT_URI_STORNOGRUND, 110, false, null, null, false, 0);
        PrinterJobInfo tmpTable5 = new PrinterJobInfo("rabatte_tmp", "rabatte", "ra_aktiv", CreateTable.rabatteNotUpdateCol,
                Datenbankzugriff.CONTENT_URI_RABATTE, 105, true, null, null, false, 0);
        PrinterJobInfo tmpTable6 = new PrinterJobInfo("bezahlart_tmp", "bezahlart", "ba_aktiv", CreateTable.bezahlartNotUpdateCol,
                Datenbankzugriff.CONTENT_URI_BEZAHLART, 106, false, null, null, false, 0);
        PrinterJobInfo tmpTable7 = new PrinterJobInfo("gang_tmp", "gang", "g_aktiv", CreateTable.gangNotUpdateCol,
                Datenbankzugriff.CONTENT_URI_GANG, 107, false, null, null, false, 0);
        PrinterJobInfo tmpTable8 = new PrinterJobInfo("produktgruppen_tmp", "produktgruppen", "pg_aktiv", CreateTable.produktgruppenNotUpdateCol,
                Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, 101, true, null, null, false, 0);
        // Each DisplayHelper names another "_tmp" table and a column of this table, so
        // erzeugerstandort_tmp refers to printer_tmp through _e_printer_id and to geraete_tmp
        // through _e_geraete_id.
        PrinterJobInfo tmpTable9 = new PrinterJobInfo("erzeugerstandort_tmp", "erzeugerstandort", "e_aktiv", CreateTable.erzeugerstandortNotUpdateCol,
                Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, 102, true,
                new DisplayHelper[] {new DisplayHelper("printer_tmp", "_e_printer_id", false),
                        new DisplayHelper("geraete_tmp", "_e_geraete_id", false)},
                null, false, 0);
        PrinterJobInfo tmpTable10 = new PrinterJobInfo("master_produkt_optionen_tmp","master_produkt_optionen", "mpo_aktiv",
                CreateTable.master_produkt_optionenNotUpdateCol, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                112, true, null, null, false, 0);
        PrinterJobInfo tmpTable11 = new PrinterJobInfo("happyhour_tmp","happyhour", "hh_aktiv", CreateTable.happyhourNotUpdateCol, null,
                114, true, null, null, true, 0);
        // produkte_tmp has the most references, five, two of them to erzeugerstandort_tmp through
        // different columns, and it is one of only two entries, with happyhour_tmp, whose boolean
        // before the final int is true.
        PrinterJobInfo tmpTable12 = new PrinterJobInfo("produkte_tmp","produkte", "p_aktiv", CreateTable.produkteNotUpdateCol,
                Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, 100, true,
                new DisplayHelper[]{new DisplayHelper("produktgruppen_tmp", "_p_produktgruppe_id", false),
                        new DisplayHelper("master_produkt_optionen_tmp", "_p_master_produkt_optionen_id", false),
                        new DisplayHelper("erzeugerstandort_tmp", "_p_erzeugerstandort_id", false),
                        new DisplayHelper("erzeugerstandort_tmp", "_p_erzeugerstandort_sec_id", false),
                        new DisplayHelper("happyhour_tmp", "_p_happyhour_id", false)},
                "_p_happyhour_produkt_id",
                true, 0);
        PrinterJobInfo tmpTable13 = new PrinterJobInfo("produkt_optionen_gruppe_tmp","produkt_optionen_gruppe",
                "pog_aktiv", CreateTable.produkt_optionen_gruppeNotUpdateCol, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                112, true,
                new DisplayHelper[] {new DisplayHelper("master_produkt_optionen_tmp", "_pog_master_produkt_optionen_id", false)},
                null, false, 0);
        PrinterJobInfo tmpTable14 = new PrinterJobInfo("produkt_optionen_tmp","produkt_optionen", "po_aktiv", CreateTable.produkt_optionenNotUpdateCol,
                Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, 112, true,
                new DisplayHelper[] {new DisplayHelper("erzeugerstandort_tmp", "_po_erzeugerstandort_id", false),
                        new DisplayHelper("produkte_tmp", "_po_hauptprodukt_id", false) }, null, false, 0);
        PrinterJobInfo tmpTable15 = new PrinterJobInfo("produkt_optionen_produkt_optionen_gruppe_tmp","produkt_optionen_produkt_optionen_gruppe", "popog_aktiv",
                CreateTable.produkt_optionen_produkt_optionen_gruppeNotUpdateCol, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG,
                112, true,
                new DisplayHelper[] {new DisplayHelper("produkt_optionen_tmp", "_popog_produkt_optionen_id", false),
                        new DisplayHelper("produkt_optionen_gruppe_tmp", "_popog_produkt_optionen_gruppe_id", true)},
                null, false, 0);
        PrinterJobInfo tmpTable16 = new PrinterJobInfo("ziel_gruppen_tmp","ziel_gruppen", "zg_aktiv",
                CreateTable.ziel_gruppenNotUpdateCol, Datenbankzugriff.CONTENT_URI_ZIEL, 109, true,
                new DisplayHelper[] {new DisplayHelper("erzeugerstandort_tmp", "_zg_erzeugerstandort_id", false)}, null, false, 0);
        PrinterJobInfo tmpTable17 = new PrinterJobInfo("ziel_tmp","ziel", "z_aktiv", CreateTable.zielNotUpdateCol,
                Datenbankzugriff.CONTENT_URI_ZIEL, 108, true,
                new DisplayHelper[] {new DisplayHelper("ziel_gruppen_tmp", "_z_ziel_gruppe", false)}, null, false, 0);
        // konfiguration_tmp is the only entry with a null third column name.
        PrinterJobInfo tmpTable18 = new PrinterJobInfo("konfiguration_tmp","konfiguration", null, CreateTable.konfigurationNotUpdateCol,
                null, 103, false, null, null, false, 0);
        PrinterJobInfo tmpTable19 = new PrinterJobInfo("user_tmp","user", "u_aktiv",
                CreateTable.userNotUpdateCol, Datenbankzugriff.CONTENT_URI_USER, 111, false, null, null, false, 0);

        // kunden_tmp is the only entry whose final int is not 0.
        PrinterJobInfo tmpTable3_1 = new PrinterJobInfo("kunden_tmp","kunden", "k_aktiv",
                CreateTable.kundenNotUpdateCol, Datenbankzugriff.CONTENT_URI_KUNDEN, 115, true,
                new DisplayHelper[] {new DisplayHelper("rabatte_tmp", "_k_discount_id", false)},
                null, false, 4);
        PrinterJobInfo tmpTable3_2 = new PrinterJobInfo("produkt_variant_tmp","produkt_variant", "pv_aktiv",
                CreateTable.produkt_variantenNotUpdateCol, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, 116, true,
                null, null, false, 0);
        PrinterJobInfo tmpTable3_3 = new PrinterJobInfo("produkt_variant_produkt_tmp","produkt_variant_produkt", "pvp_aktiv",
                CreateTable.produkt_varianten_produktNotUpdateCol, Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, 116, true,
                new DisplayHelper[] {new DisplayHelper("produkt_variant_tmp", "_pvp_produkt_variant_id", true),
                new DisplayHelper("produkte_tmp", "_pvp_produkt_id", false)},
                null, false, 0);

        // Twenty-one entries, ordered so that every table named in a DisplayHelper comes before
        // any table that refers to it; happyhour_tmp and master_produkt_optionen_tmp both precede
        // produkte_tmp, for example. A new entry with references belongs after the tables it names
        // to keep that order.
        syncTables = new PrinterJobInfo[]{tmpTable, tmpTable3, tmpTable4, tmpTable5, tmpTable6, tmpTable7, tmpTable8, tmpTable9, tmpTable11, tmpTable10,
                tmpTable12, tmpTable13, tmpTable14, tmpTable15, tmpTable16, tmpTable17, tmpTable18, tmpTable19, tmpTable3_1, tmpTable3_2, tmpTable3_3};
    }

    /**
     * Set in onAttach and cleared in onCancel and onDetach, so it is null whenever no activity is
     * attached or after a cancel.
     */
    public DialogClickListener3 listener;
    /**
     * Survives configuration changes because the instance is retained, so a recreated dialog
     * reuses the running task instead of starting a second one.
     */
    private boolean syncStarted;
    public ProgressBar progressBar;
    public TextView statusText;

    /**
     * Copies every column of the cursor's current row into values under its column name, so the
     * cursor must already be on a row. A null column is stored as null; a column that reports
     * isBlob goes in as bytes, and every other column goes in as a string, so an integer 5 arrives
     * as "5". Repeated column names leave only the last value, since ContentValues keeps one value
     * per key.
     */
    public static void copyCursorToValues(Cursor cursor, ContentValues values)
    {
        AbstractWindowedCursor windowedCursor;
        // Blob detection needs AbstractWindowedCursor.isBlob; for any other cursor type, every
        // column, blobs included, is read with getString.
        if (cursor instanceof AbstractWindowedCursor) {
            windowedCursor = (AbstractWindowedCursor) cursor;
        } else {
            windowedCursor = null;
        }
        String[] columnNames = cursor.getColumnNames();
        int length = columnNames.length;
        for (int i = 0; i < length; i++) {
            if (windowedCursor != null && windowedCursor.isBlob(i)) {
                values.put(columnNames[i], cursor.isNull(i) ? null : cursor.getBlob(i));
            } else {
                values.put(columnNames[i], cursor.isNull(i) ? null : cursor.getString(i));
            }
        }
    }

    /**
     * Stores the mode in the arguments rather than a field, so it is still there when the fragment
     * is recreated and onCreateDialog reads it back.
     */
    public static UpdateDbDialog newInstance(int cp)
    {
        UpdateDbDialog frag = new UpdateDbDialog();
        Bundle args = new Bundle();
        args.putInt("copy_mode", cp);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try {
            // The host activity must implement DialogClickListener3, or attaching fails with a
            // ClassCastException.
            listener = (DialogClickListener3) activity;
        } catch (ClassCastException e) {
            // The rethrown exception carries the activity's name in its message.
            throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
        }
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // The listener is called once with a false flag and no bundle, then cleared, so later
        // lifecycle callbacks cannot reach it again.
        AppLog.info("UpdateDBDialog", "taskFinished()");
        if (listener != null)
        {
            listener.onDialogClick(4935, false, null);
        }
        listener = null;
        dismiss();
        super.onCancel(dialog);
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        AppLog.info("UpdateDBDialog", "onCreate()");
        // Retaining the instance keeps syncStarted, listener wiring aside, and the dialog fields
        // across a rotation or other configuration change.
        setRetainInstance(true);
        // Locked here and unlocked in onDestroyView, so each lock matches one view teardown.
        OrientationLockHelper.doOrientationLock(getActivity(), true);
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle)
    {
        AppLog.info("UpdateDBDialog", "onCreateDialog()");
        // With cancelable false, back presses and outside touches cannot close the dialog.
        setCancelable(false);
        // getInt returns 0 when the key is absent, so a fragment built without newInstance runs in
        // mode 0.
        Integer copyMode = getArguments().getInt("copy_mode");
        // Only a first creation in mode 1 checks the lock; a recreated dialog after a rotation
        // skips it, because syncStarted is already true.
        if (copyMode.equals(1) && !syncStarted) {
            // another database operation holds the lock
            if (POSService.mDBLock > 0) {
                ToastHelper.makeText(getActivity(), R.string.txt_dlg_update_db_locked, Toast.LENGTH_SHORT).show();
                dismiss();
                // Returns the base dialog without starting a task, and the lock value is left
                // untouched.
                return super.onCreateDialog(bundle);
            }
            // Claims the lock with the value 2 so that any other check against mDBLock > 0 sees it
            // as taken.
            POSService.mDBLock = 2;
        }
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_start_server, null);
        progressBar = (ProgressBar) view.findViewById(R.id.dlgStartServerProgressBar);
        statusText = (TextView) view.findViewById(R.id.dlgStartServerMsg);
        TextView messageText = (TextView) view.findViewById(R.id.dlgStartServerTitle);
        // Modes other than 1 and 2 keep the title text from the layout.
        if (copyMode.equals(1)) {
            messageText.setText(R.string.txt_dlg_update_load_msg);
        } else if (copyMode.equals(2)) {
            messageText.setText(R.string.txt_dlg_update_commit_msg);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setTitle(getResources().getText(2131954101));
        // Runs only once per retained instance; on recreation only the view and dialog are
        // rebuilt, and progressBar and statusText point at the new views.
        if (!syncStarted) {
            syncStarted = true;
            AppLog.info("UpdateDBDialog", "onCreateDialog() create new Task");
            DbSyncTask task = new DbSyncTask();
            task.progress = 0;
            // The task wraps itself in a WrapperHolder as its progress callback and keeps a back
            // reference to this dialog.
            task.progressCallback = new WrapperHolder(task);
            task.dialog = this;
            // The boxed copy mode becomes the task's single argument.
            task.execute(copyMode);
        }
        return builder.create();
    }

    @Override
    public final void onDestroyView()
    {
        AppLog.info("UpdateDBDialog", "onDestroyView()");
        // Releases the lock taken in onCreate.
        OrientationLockHelper.doOrientationLock(getActivity(), false);
        // For a retained fragment the dialog is torn down with the view; clearing its dismiss
        // listener stops DialogFragment from treating that teardown as a dismissal and removing
        // the fragment.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setOnDismissListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public final void onDetach()
    {
        super.onDetach();
        // The next onAttach sets the listener again, so a new host activity receives the callbacks
        // after a configuration change.
        listener = null;
    }

}
