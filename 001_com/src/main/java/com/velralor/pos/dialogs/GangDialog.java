/*
 * A dialog lists the available gangs for one order product and reports the user's choice back to
 * the hosting activity. newInstance packs the preselected gang, the order product id and the
 * product name into the arguments, and onCreateView reads them back. onCreateView also builds the
 * list and starts a loader whose cursor comes from DB.getGang(). onLoadFinished puts a "no gang"
 * row with id 0 in front of that cursor and checks the row of the preselected gang. A click stores
 * the chosen id and name, then close() sends them with TAG_INT to the activity's
 * OnDialogClickListener and dismisses. While the dialog is started, it marks the activity as
 * having a running dialog and locks the screen orientation.
 */
package com.velralor.pos.dialogs;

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

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;
import com.velralor.pos.guimenu.MyDialogFragment;

public class GangDialog extends MyDialogFragment implements LoaderManager.LoaderCallbacks<Cursor>{

    public static final String TAG = "GangDialog";
    public static final int TAG_INT = 6987;

    /**
     * This id is registered with the activity's loader manager, not the fragment's, so it must not
     * clash with any other loader id used by the same activity.
     */
    private static final int LOADER_GANG_ID = -102;

    public static final String BESTELLUNG_PRODUKT_TMP_ID = "bestellung_produkt_id";
    public static final String GANG_ID = "gang_id";
    public static final String GANG_NAME = "gang_name";

    /**
     * The product name is used only for the title and is not returned in the result bundle.
     */
    private static final String PRODUKT_NAME = "produkt_name";

    private long mBestellungProduktId = 0;
    /**
     * This starts as the preselected gang from the arguments and is replaced by the id of the
     * clicked row; 0 stands for the "no gang" row.
     */
    private long mGangId = 0;
    private String mGangName = null;

    private SimpleCursorAdapter mAdapter;
    private Datenbankzugriff DB;

    /**
     * Only the name column is shown; onItemClick and searchId rely on the id being column 0 and
     * the name being column 1.
     */
    private static final String mFrom[] = {"g_name"};
    private static final int mTo[] = {R.id.text1};
    private ListView mLv;
    private OnDialogClickListener mListener;

    public static GangDialog newInstance(long gangId, String gangName, long bestellungProduktId, String produktName) {
        GangDialog dlg = new GangDialog();

        Bundle args = new Bundle();
        args.putLong(GANG_ID, gangId);
        args.putString(GANG_NAME, gangName);
        args.putLong(BESTELLUNG_PRODUKT_TMP_ID, bestellungProduktId);
        args.putString(PRODUKT_NAME, produktName);
        dlg.setArguments(args);
        return dlg;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement the callback; otherwise attaching fails with a
            // ClassCastException carrying the activity's text.
            mListener= (OnDialogClickListener) activity;
        } catch (ClassCastException e){
            throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
        }
    }

    @Override
    public void forceClose() {
        dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once detached, close() skips the callback and only dismisses.
        mListener=null;
    }

    @Override
    public void onDestroyView() {
        try {
            if (mLv != null) {
                // Detaching the adapter lets the list view be released while the adapter and its
                // cursor stay with the fragment.
                mLv.setAdapter(null);
                mLv = null;
            }
        } catch (Exception ex) {}
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        FileLogger.d(TAG, "onStop()");

        // Einem FragmentParent mitteilen, das dieser Dialog nicht mehr läuft:
        try {
            ((MyFragmentActivityAuthentication)getActivity()).setDlgRunning(false);
        } catch (Exception e) {}
        super.onStop();
        // The orientation is unlocked after super.onStop(), mirroring onStart, which locks it
        // after super.onStart().
        OrientationLockHelper.doOrientationLock(getActivity(), false);	        // Orientation wieder lösen
    }

    @Override
    public void onStart() {
        FileLogger.d(TAG, "onStart()");

        // Einem FragmentParent mitteilen, das dieser Dialog läuft:
        try {
            ((MyFragmentActivityAuthentication)getActivity()).setDlgRunning(true);
        } catch (Exception e) {}
        super.onStart();
        OrientationLockHelper.doOrientationLock(getActivity(), true);	        // Orientation fixieren
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FileLogger.d(TAG, "onCreateView()");

        // Datenbankverbindung herstellen:
        DB=Datenbankzugriff.getInstance(getActivity().getApplicationContext());

        // Eigene Argumente holen:
        mGangId=getArguments().getLong(GANG_ID);
        mGangName=getArguments().getString(GANG_NAME);
        mBestellungProduktId=getArguments().getLong( BESTELLUNG_PRODUKT_TMP_ID);
        String produktName=getArguments().getString(PRODUKT_NAME);

        View rootView = inflater.inflate(R.layout.gang_dlg, null);
        mLv=rootView.findViewById(R.id.gang_list);
        TextView tv=rootView.findViewById(R.id.gang_title);
        // The title becomes the dialog title text, then ": ", then the product name, or just the
        // title text when no name was passed.
        if (produktName != null) {
            tv.setText(getResources().getText(R.string.txt_srv_gang_dlg_titel) + ": " + produktName);
        } else {
            tv.setText(R.string.txt_srv_gang_dlg_titel);
        }
        // Reguläre Liste ohne LayoutHeader anlegen:
        mAdapter=new SimpleCursorAdapter(getActivity(), R.layout.gang_dlg_list_item, null, mFrom, mTo, 0);

        // OnItemClickListener für die Listeneinträge:
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is the adapter's row id, so clicking the top "no gang" row gives 0, sets
                // the name to "" and reports gang 0.
                mGangId=id;
                if(mGangId>0) {
                    try {
                        // The name is read at the clicked position from column 1; if the cursor
                        // cannot move there, the name from the arguments is kept.
                        if (mAdapter.getCursor().moveToPosition(position)) {
                            mGangName = mAdapter.getCursor().getString(1);
                        }
                    } catch (Exception ex) {}
                } else {
                    mGangName = "";
                }

                close();
            }
        });

        mLv.setAdapter(mAdapter);

        // If a loader with this id already exists in the activity, initLoader reuses it and
        // delivers its last cursor again instead of creating a new one.
        getActivity().getSupportLoaderManager().initLoader(LOADER_GANG_ID, null, this);
        return rootView;
    }

    private void close() {
        if(mListener!=null) {
            // The result carries the chosen gang and passes the order product id back unchanged,
            // so the caller knows which product it belongs to.
            Bundle result = new Bundle();
            result.putLong(GANG_ID, mGangId);
            result.putString(GANG_NAME, mGangName);
            result.putLong(BESTELLUNG_PRODUKT_TMP_ID, mBestellungProduktId);
            mListener.onDialogClick(TAG_INT, true, result);
        }
        dismiss();
    }

    /**
     * Sucht vom Anfang eines Cursors aus die erste Position,
     * deren erste Spalte den Wert id hat:
     * @param c zu durchsuchender Cursor
     * @param id gesuchte ID
     * @return Übereinstimmende Cursorposition oder -1
     */
    private int searchId(Cursor c, long id) {
        // For example, with merged ids [0, 5, 9] and id 9, the loop returns 2. The cursor is left
        // at the matching row or after the last one.
        int pos=0;
        if(c.moveToFirst()) {
            do {
                if (id == c.getLong(0)) {
                    return pos;
                }
                pos++;
            } while (c.moveToNext());
        }
        return -1;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        SimpleCursorLoader loader = null;
        try {
            FileLogger.d(TAG, "onCreateLoader: " + loaderId);
            switch (loaderId) {
                case LOADER_GANG_ID:
                    // The loader is created for the gang content URI, and its cursor is whatever
                    // DB.getGang() returns.
                    loader = new SimpleCursorLoader(getActivity(), Datenbankzugriff.CONTENT_URI_GANG) {
                        @Override
                        public Cursor loadCursor() {
                            return DB.getGang();
                        }
                    };
                    break;
            }
        } catch(Exception ex) {}
        // Any other loader id yields null.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor newCursor) {
        try {
            int loaderId = loader.getId();
            FileLogger.d(TAG, "onLoadFinished: " + loaderId);
            switch (loaderId) {
                case LOADER_GANG_ID:
                    // The dummy row reuses the gang cursor's column names so the merged rows line
                    // up. addRow is given exactly two values, so the gang cursor must have exactly
                    // two columns.
                    MatrixCursor dummyCursor=new MatrixCursor(newCursor.getColumnNames());

                    String top = (String)getActivity().getText(R.string.txt_srv_gang_dlg_no_gang);
                    // The "no gang" entry gets id 0, which the click handler treats as no
                    // selection.
                    dummyCursor.addRow(new Object[]{0L, top});
                    Cursor[] cursors = {dummyCursor, newCursor};
                    MergeCursor mergeCursor=new MergeCursor(cursors);

                    //Adapter direkt updaten mit neuem Cursor
                    mAdapter.swapCursor(mergeCursor);

                    // Wenn vorherige ID vorhanden ist, markieren:
                    if(mGangId!=0) {
                        // A preselected id that is missing from the list leaves no row checked.
                        int pos = searchId(mergeCursor, mGangId);
                        if (pos != -1)
                            mLv.setItemChecked(pos, true);
                    } else {
                        // With no preselected gang, the "no gang" row at position 0 is checked.
                        mLv.setItemChecked(0, true);
                    }
                    break;
            }
        } catch (Exception e) {}
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        try {
            int loaderId = loader.getId();
            FileLogger.d(TAG, "onLoaderReset: " + loaderId);
            switch (loaderId) {
                case LOADER_GANG_ID:
                    // Releasing the cursor here stops the list from reading a cursor the loader is
                    // about to drop.
                    mAdapter.swapCursor(null);
                    break;
            }
        } catch (Exception e) {}
    }
}
