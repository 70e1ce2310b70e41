package app.menu;

import android.database.Cursor;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

/**
 * Converts a {@link Cursor} object to its string value based on provided row data.
 */
public final class GroupNameConverter implements SimpleCursorAdapter.CursorToStringConverter {

    /**
     * The method accesses the name column (index 1) of the current {@link Cursor} position
     * to return as {@link String}
     * @param cursorPointer Pointer to the row to parse for returned string
     * @return String of the name column
     */
    @Override
    public final CharSequence convertToString(Cursor cursorPointer) {
        // Column 1 must be the group name, as in GroupCursorAdapter.getTitle. This text is what a
        // filtering view enters when a row is chosen.
        return cursorPointer.getString(1);
    }
}
