/*
 * Lists cursor rows in a drag-sortable list, each with a spinner choosing a product option, a
 * price and a remove button. All row spinners share one options adapter. swapProduktOptionenCursor
 * fills it and records each option id's cursor position, so a row can select its option by id.
 * Rows without an option (poId not above 0) get an empty adapter, and touch or key input puts the
 * shared adapter back with the saved selection. When editable, a selection or a remove click
 * starts an UpdateTask or RemoveTask, which calls the OnItemUpdate or OnItemDelete callback
 * registered through the setters; the update task then requeries the row cursor.
 */
package com.velralor.pos.guihelper;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import app.log.AppLog;

import app.task.BackgroundTask;

import com.velralor.pos.common.PreisRunden;

import com.mobeta.android.dslv.ResourceDragSortCursorAdapter;

public class OptionsGruppeAdapter extends ResourceDragSortCursorAdapter {

    public static final String TAG = "OptionsGruppeAdapter";

    /**
     * One adapter shared by every row spinner; it shows the po_name column in the platform's text1
     * view.
     */
    private SimpleCursorAdapter mProduktOptionenAdapter;
    /**
     * Never filled, so a spinner holding it shows no entry.
     */
    private ArrayAdapter<Integer> mProduktOptionenEmptyAdapter;
    /** Speichert, an welchem Index im Cursor man die poId findet. */
    private SparseIntArray mProduktOptionenData;
    /**
     * When false, bindView disables the remove button and spinner and attaches no editing
     * listeners.
     */
    private boolean mEditable;
    private OnItemDelete mOnItemDelete;
    private OnItemUpdate mOnItemUpdate;

    public static class ViewHolder {
        public Spinner mNameSp;
        public TextView mPreisTv;
        public long mId;
        public ImageView mRemoveBt;
        public long mPoId;
    }

    public interface OnItemDelete {
        void onItemDelete(long id);
    }

    public interface OnItemUpdate {
        void onItemUpdate(long id, Long poId);
    }

    /**
     * poId is boxed so that it can be null, which is its default.
     */
    public static class UpdateInfo {
        public long id;
        public Long poId = null;
    }

    public OptionsGruppeAdapter(Context context, boolean editable) {
        // The row cursor starts as null.
        super(context, 2131558616, null);

        mProduktOptionenAdapter = new SimpleCursorAdapter(context,
                android.R.layout.simple_spinner_item, null,
                new String[] { "po_name" }, new int[] {android.R.id.text1}, 0);
        mProduktOptionenEmptyAdapter = new ArrayAdapter<Integer>(context,
                android.R.layout.simple_spinner_dropdown_item);

        mProduktOptionenAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Filled only by swapProduktOptionenCursor.
        mProduktOptionenData = new SparseIntArray();
        mEditable = editable;
    }

    private void clearSpinnerInput(Spinner sp) {
        sp.setAdapter(mProduktOptionenEmptyAdapter);
    }

    /**
     * While false, bindView returns before touching the row, so recycled views keep their old
     * content.
     */
    public boolean mBinding = true;

    /**
     * Helper method zum duplizierten Code.
     */
    private void restoreSelection(Spinner sp, BaseAdapter ba, long poId) {
        sp.setAdapter(ba);
        setSPSelection(sp, poId);
    }

    private synchronized void setSPSelection(Spinner sp, long poId) {
        // SparseIntArray.get returns 0 for an unknown key, so an id missing from the options
        // cursor selects the first entry. The cast to int truncates ids outside the int range.
        sp.setSelection(mProduktOptionenData.get((int) poId));
    }

    AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> spinner, View v,
                int position, long poId) {
            try {
                // The row's tagged view is expected three parents above the selected item view.
                // The long argument is the adapter's item id, which for a cursor adapter is the
                // option's _id value.
                View h = (View) v.getParent().getParent().getParent();
                // Get the private ViewHolder for more "direct" access.
                ViewHolder holder = (ViewHolder) h.getTag();
                if (holder != null) {
                    UpdateInfo info = new UpdateInfo();
                    info.id = holder.mId;
                    info.poId = poId;
                    // Also set the current selection for the holder.
                    holder.mPoId = poId;
                    // Persists the choice through UpdateTask, away from the calling thread.
                    OptionsGruppeAdapter.this.update(info);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    /**
     * Runs before the spinner handles the touch. Returning false lets the spinner still open as
     * usual.
     */
    View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Get the parent (inflated) view.
            View h = (View) v.getParent().getParent();
            // Get the private ViewHolder for more "direct" access.
            ViewHolder holder = (ViewHolder) h.getTag();
            if (holder != null) {
                // A positive poId means the row already has an option, so its position is restored
                // after the shared adapter is attached.
                if (holder.mPoId > 0) {
                    restoreSelection(holder.mNameSp, mProduktOptionenAdapter,
                            holder.mPoId);
                } else {
                    holder.mNameSp.setAdapter(mProduktOptionenAdapter);
                }
            }
            return false;
        }
    };

    /**
     * Handles key input the same way the touch listener does.
     */
    View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Here v is the spinner itself, so two parents up reach the row view.
            View h = (View) v.getParent().getParent();
            // Get the private ViewHolder for more "direct" access.
            ViewHolder holder = (ViewHolder) h.getTag();
            if (holder != null) {
                if (holder.mPoId > 0) {
                    restoreSelection(holder.mNameSp, mProduktOptionenAdapter,
                            holder.mPoId);
                } else {
                    holder.mNameSp.setAdapter(mProduktOptionenAdapter);
                }
            }
            return false;
        }
    };

    /**
     * Always returns true. Failures while starting the task are logged here, and failures inside
     * it go to onBackgroundError.
     */
    private boolean update(UpdateInfo info) {
        try {
            UpdateTask task = new UpdateTask();
            task.execute(info);
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
        return true;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Get the "private" ViewHolder for direct access.
        ViewHolder h = (ViewHolder) view.getTag();

        if (cursor != null) {
            try {
                if (!mBinding) {
                    return;
                }

                // Column 0 is the row id, column 1 the option id and column 2 the price as text.
                long id = cursor.getLong(0);
                h.mId = id;
                long poId = cursor.getLong(1);
                if (poId > 0) {
                    // Put the options adapter back if this recycled row had the empty one, then
                    // set the selection.
                    if (h.mNameSp.getAdapter() != mProduktOptionenAdapter) {
                        h.mNameSp.setAdapter(mProduktOptionenAdapter);
                    }
                    setSPSelection(h.mNameSp, poId);
                } else {
                    clearSpinnerInput(h.mNameSp);
                }
                h.mPoId = poId;

                // A null or empty price shows blank. Non-numeric text makes Float.valueOf throw,
                // which skips the rest of the bind through the catch below.
                String preis = cursor.getString(2);
                if (preis != null && preis.length() > 0) {
                    float preisFl = Float.valueOf(preis);
                    h.mPreisTv.setText(PreisRunden.PRunden(preisFl));
                } else {
                    h.mPreisTv.setText("");
                }
                // Listeners are set again on every bind because row views are recycled.
                if (mEditable) {
                    h.mRemoveBt.setOnClickListener(mRemoveClickListener);
                    h.mNameSp.setOnItemSelectedListener(mOnItemSelectedListener);
                    // Restores adapter and selection when the spinner is touched.
                    h.mNameSp.setOnTouchListener(mOnTouchListener);
                    // Same for onKey.
                    h.mNameSp.setOnKeyListener(mOnKeyListener);
                } else {
                    h.mRemoveBt.setEnabled(false);
                    h.mNameSp.setEnabled(false);
                    // Removing these listeners stops touch or key input from restoring the options
                    // adapter on a read-only row.
                    h.mNameSp.setOnTouchListener(null);
                    h.mNameSp.setOnKeyListener(null);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The superclass inflates the layout passed to the constructor.
        View view = super.newView(context, cursor, parent);

        // Store the holder for this view.
        ViewHolder holder = new ViewHolder();
        holder.mNameSp = (Spinner) view.findViewById(2131363357);
        holder.mPreisTv = (TextView) view.findViewById(2131363358);
        // The spinner also receives the shared options adapter before the view is tagged.
        holder.mRemoveBt = (ImageView) view.findViewById(2131363359);

        // Set the adapter.
        holder.mNameSp.setAdapter(mProduktOptionenAdapter);

        view.setTag(holder);

        return view;
    }

    View.OnClickListener mRemoveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The remove button sits two levels below the tagged row view.
                View h = (View) v.getParent().getParent();
                // Get the private ViewHolder for more "direct" access.
                ViewHolder holder = (ViewHolder) h.getTag();

                RemoveTask task = new RemoveTask();
                task.execute(holder.mId);
            } catch (Exception e) {
            }
        }
    };

    public void setOnItemDelete(OnItemDelete del) {
        mOnItemDelete = del;
    }

    public void setOnItemUpdate(OnItemUpdate up) {
        mOnItemUpdate = up;
    }

    public void swapProduktOptionenCursor(Cursor c) {
        // Only a call made while the map is empty has any effect, and later cursors are ignored. A
        // null or empty cursor leaves the map empty, so the next call tries again. For example,
        // option ids 5 and 9 give the map {5:0, 9:1}.
        if (mProduktOptionenData.size() == 0) {
            mProduktOptionenAdapter.swapCursor(c);

            // Zu jeder Options-ID den Index im Cursor merken, damit
            // setSelection ohne setAdapter verwendet werden kann.
            if (c != null && c.moveToFirst()) {
                int i = 0;
                do {
                    mProduktOptionenData.put((int) c.getLong(0), i++);
                } while (c.moveToNext());
            }
        }
    }

    /**
     * Calls the delete callback with the row id; an exception there is logged by
     * onBackgroundError.
     */
    public class RemoveTask extends BackgroundTask<Long, Void, Void> {

        @Override
        public Void doInBackground(Long args) {
            // Unboxes the argument, which throws if it is null.
            long id = args;
            AppLog.log(TAG, "RemoveTask, ID: " + id);
            mOnItemDelete.onItemDelete(id);
            return null;
        }

        @Override
        public void onBackgroundError(Exception e) {
            AppLog.log(TAG, "onBackgroundError", e);
        }
    }

    /**
     * Calls the update callback with the row and option ids, then requeries the row cursor so the
     * list shows the stored change.
     */
    public class UpdateTask extends BackgroundTask<UpdateInfo, Void, Void> {

        @Override
        public Void doInBackground(UpdateInfo args) {
            AppLog.log(TAG, "UpdateTask, ID: " + args.id + " poId: " + args.poId);
            mOnItemUpdate.onItemUpdate(args.id, args.poId);
            try {
                // Exceptions from the requery are ignored, so the callback's work stands even if
                // the refresh fails.
                mCursor.requery();
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        public void onBackgroundError(Exception e) {
            AppLog.log(TAG, "onBackgroundError", e);
        }
    }
}
