/*
 * Shows g_name rows for one order product and reports the picked row to the hosting activity.
 * newInstance stores the ids and names as arguments, and onCreateView reads them, builds an
 * adapter with no cursor and starts loader -102. onLoadFinished puts one synthetic row with id 0
 * in front of the loaded rows and checks the row whose id equals gang_id. A click sends the result
 * through the DialogClickListener3 that onAttach took from the activity, and onDetach clears it.
 * onStart and onStop set the activity's dialog-running flag and lock or release the screen
 * orientation.
 */
package app.dialogs;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.log.AppLog;
import app.menu.BaseDialogFragment;

import com.velralor.pos.R;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;

public class GangDialog extends BaseDialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The two arrays pair by index, so the g_name column fills txt_list_item in each row.
     */
    public static final String[] FROM_COLUMNS = {"g_name"};
    public static final int[] toViewIds = {R.id.txt_list_item};

    /**
     * These are read from the arguments in onCreateView and hold defaults until then.
     */
    public long bestellung_produkt_id; //Übergeben
    public String gang_name; //Übergeben
    public long gang_id; //Übergeben

    public ListView listView;
    public SimpleCursorAdapter adapter;

    public Datenbankzugriff db;

    @Override
    public final void refresh() {
        dismiss();
    }

    //Activity, der das Event empfängt
    public DialogClickListener3 listener = null;

    public static GangDialog newInstance(long gang_id, long bestellung_produkt_id, String gang_name, String produkt_name) {
        GangDialog dialogFragment = new GangDialog();
        Bundle args = new Bundle();
        args.putLong("gang_id", gang_id);
        args.putString("gang_name", gang_name);
        args.putLong("bestellung_produkt_id", bestellung_produkt_id);
        args.putString("produkt_name", produkt_name);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement DialogClickListener3. Any other activity makes
            // attaching fail with a rethrown ClassCastException.
            listener = (DialogClickListener3) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
        }
    }

    @NonNull
    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any id other than -102, or an exception while building the loader, returns null.
        FragmentCursorLoader2 loader = null;
        try {
            AppLog.log("GangDialog", "onCreateLoader: " + id);
            if (id == -102) {
                loader = new FragmentCursorLoader2(this, getActivity(), Datenbankzugriff.CONTENT_URI_GANG, 2);
            }
        } catch (Exception ignored) {
        }
        return loader;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.log("GangDialog", "onCreateView()");

        db = Datenbankzugriff.getInstance(getActivity().getApplicationContext());
        gang_id = getArguments().getLong("gang_id");
        gang_name = getArguments().getString("gang_name");
        bestellung_produkt_id = getArguments().getLong("bestellung_produkt_id");
        String produkt_name = getArguments().getString("produkt_name");

        View view = inflater.inflate(R.layout.layout_listview_and_header, null);

        listView = (ListView) view.findViewById(R.id.list_selection);

        TextView textView = (TextView)view.findViewById(R.id.txt_selection);

        // With a product name the header shows the label text, ": " and the name. Without one it
        // shows only the label.
        if (produkt_name != null) {
            textView.setText(getResources().getText(R.string.course) + ": " + produkt_name);
        } else {
            textView.setText(R.string.course);
        }

        // The adapter starts empty. onLoadFinished supplies the cursor once loader -102 delivers.
        adapter = new SimpleCursorAdapter(getActivity(), R.layout.listviewsingle_list_gang, null, FROM_COLUMNS, toViewIds, 0);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter passes the first column's value as the id, so 0 means the "no gang"
                // row was picked, which returns an empty name.
                String name = "";
                if (id > 0) {
                    try {
                        if (adapter.getCursor().moveToPosition(position)) {
                            name = adapter.getCursor().getString(1);
                        }
                    } catch (Exception ex) {}
                }
                // The result reuses the argument keys, and 6987 lets the host tell this dialog's
                // result apart. After onDetach the listener is null, so the dialog only dismisses.
                if (listener != null) {
                    Bundle result = new Bundle();
                    result.putLong("gang_id", id);
                    result.putString("gang_name", name);
                    result.putLong("bestellung_produkt_id", bestellung_produkt_id);
                    listener.onDialogClick(6987, true, result);
                }
                dismiss();
            }
        });

        listView.setAdapter(adapter);
        // This is the fragment's own loader manager, so the loader with id -102 belongs to this
        // dialog and is destroyed with it.
        LoaderManager.getInstance(this).initLoader(-102, null, this);

        return view;
    }

    @Override
    public final void onDestroyView() {
        try {

            // Detaching the adapter and dropping the list reference means the destroyed view holds
            // neither the adapter nor its cursor.
            if (listView != null) {
                listView.setAdapter(null);
                listView = null;
            }

        } catch (Exception ignored) {

        }

        super.onDestroyView();
    }

    @Override
    public final void onDetach() {
        super.onDetach();

        //GUI Awareness
        listener = null;
    }

    @Override
    public final void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {

        try {
            int loaderId = loader.getId();

            AppLog.log("GangDialog", "onLoadFinished: " + loaderId);
            if (loaderId == -102) {

                // The synthetic row copies the loaded cursor's column names. Column 0 gets id 0L
                // and column 1 the label, which is why the click handler reads column 1 and the
                // search below reads column 0.
                MatrixCursor matrixCursorClone = new MatrixCursor(cursor.getColumnNames());
                String charSequence = (String) getActivity().getText(R.string.all_courses);
                matrixCursorClone.addRow(new Object[]{0L, charSequence});

                Cursor[] cursors = new Cursor[2];
                cursors[0] = matrixCursorClone;
                cursors[1] = cursor;

                // The synthetic row is position 0 and loaded rows start at 1. For example, with
                // loaded ids 5 and 9 and gang_id 9, the loop finds 9 at position 2 and checks it.
                MergeCursor mergeCursor = new MergeCursor(cursors);
                adapter.swapCursor(mergeCursor);

                if (gang_id != 0) {
                    int itemId = -1;
                    if (mergeCursor.moveToFirst()) {
                        int position = 0;
                        do {
                            if (gang_id == mergeCursor.getLong(0)) {
                                itemId = position;
                                break;
                            }
                            position++;
                        }
                        while (mergeCursor.moveToNext());
                    }

                    // If gang_id matches no row, nothing is checked.
                    if (itemId != -1) {
                        listView.setItemChecked(itemId, true);
                    }
                } else {
                    // gang_id 0 checks the synthetic first row.
                    listView.setItemChecked(0, true);
                }
            }

        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onLoaderReset(@NonNull Loader<Cursor> loader) {
        try {
            int id = loader.getId();
            AppLog.log("GangDialog", "onLoaderReset: " + id);
            if (id == -102) {
                // The cursor is released from the adapter, so the list stops reading a cursor the
                // loader is resetting.
                adapter.swapCursor(null);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onStart() {
        AppLog.log("GangDialog", "onStart()");
        // The cast is guarded. A host of another type only skips the flag, and the dialog still
        // starts.
        try {
            ((MyFragmentActivityAuthentication) getActivity()).setDlgRunning(true);
        } catch (Exception ignored) {
        }

        super.onStart();

        // The orientation is locked for as long as the dialog is started, and onStop releases the
        // lock after super.onStop.
        OrientationLockHelper.doOrientationLock(getActivity(), true);
    }


    @Override
    public final void onStop() {
        AppLog.log("GangDialog", "onStop()");
        try {
            ((MyFragmentActivityAuthentication) getActivity()).setDlgRunning(false);
        } catch (Exception ignored) {
        }
        super.onStop();

        OrientationLockHelper.doOrientationLock(getActivity(), false);
    }
}
