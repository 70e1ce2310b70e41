/*
 * Lets a cursor's rows cross a process boundary. The sender fills a CursorWindow, wraps it, sets
 * numColumns and the column names, and writes it to a parcel. The receiver rebuilds the window
 * from the parcel and reads it through the AbstractWindowedCursor methods. getCount reports
 * numColumns alone, and getColumnNames returns the array given to fillColumns, so both must be set
 * before the cursor is parcelled or read.
 */
package com.velralor.pos.ipc;

import android.database.AbstractWindowedCursor;
import android.database.CursorWindow;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * Cursor over a CursorWindow that can cross to another process. numColumns holds the number of
 * rows in the window; fillColumns sets the column names.
 */
public class POSCursor extends AbstractWindowedCursor implements Parcelable {
    public int numColumns;
    private String[] columns = new String[0];

    public POSCursor(CursorWindow window) {
        setWindow(window);
    }

    /**
     * Stores the given array itself, not a copy, so later changes to that array change the names
     * this cursor reports.
     */
    public void fillColumns(String[] names) {
        columns = names;
    }

    /** Column name to column index. */
    public HashMap<String, Integer> getProjection() {
        // Example: the names {"_id","p_name"} give {_id=0, p_name=1}. A duplicate name keeps the
        // higher index, because the later put overwrites the earlier one.
        HashMap<String, Integer> projection = new HashMap<>();
        for (int i = 0; i < columns.length; i++)
            projection.put(columns[i], i);
        return projection;
    }

    @Override
    public int getCount() {
        // numColumns defaults to 0, so a cursor whose count was never set reports no rows even if
        // its window holds data.
        return numColumns;
    }

    @Override
    public String[] getColumnNames() {
        return columns;
    }

    protected POSCursor(Parcel in) {
        numColumns = in.readInt();
        columns = in.createStringArray();
        // The window is read last because writeToParcel writes it after the count and the names.
        setWindow(CursorWindow.CREATOR.createFromParcel(in));
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(numColumns);
        out.writeStringArray(columns);
        getWindow().writeToParcel(out, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<POSCursor> CREATOR = new Creator<POSCursor>() {
        @Override
        public POSCursor createFromParcel(Parcel in) {
            return new POSCursor(in);
        }

        @Override
        public POSCursor[] newArray(int size) {
            return new POSCursor[size];
        }
    };
}
