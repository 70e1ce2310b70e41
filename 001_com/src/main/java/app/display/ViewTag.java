/*
 * Holds the child views found once per row by MenuCursorAdapter.
 */
package app.display;

import android.view.View;

public final class ViewTag {
    public View views[];
}
