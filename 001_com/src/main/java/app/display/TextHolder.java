/*
 * Recycler view holder with one TextView, which ItemCursorAdapter assigns after inflating.
 */
package app.display;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public final class TextHolder extends RecyclerView.ViewHolder {
    public TextView textView;

    public TextHolder(@NonNull View itemView) {
        super(itemView);
    }
}
