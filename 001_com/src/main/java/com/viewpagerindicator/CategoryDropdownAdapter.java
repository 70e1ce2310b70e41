/*
 * Shows a list of Category items as TextViews built in code and bolds the row at selectedPosition.
 * A click moves selectedPosition, rewrites every Category.selected flag to match, rebinds the old
 * and new rows so the bold moves, and then reports the index and item to the listener if one is
 * set. The list is held by reference, so changes to it need matching notifications.
 */
package com.viewpagerindicator;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Rows of the category dropdown: one text row per category, the selected one in bold. A tap
 * marks the row selected and tells the listener.
 */
public class CategoryDropdownAdapter extends RecyclerView.Adapter<CategoryDropdownAdapter.ViewHolder> {

    public interface CategorySelectedListener {
        void onCategorySelected(int index, Category category);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ViewHolder(TextView text) {
            super(text);
            this.text = text;
        }
    }

    private final List<Category> list;
    /**
     * Index of the bold row. It is not checked against the list size, so an out-of-range value
     * leaves no row bold.
     */
    private int selectedPosition;
    private CategorySelectedListener listener;

    public CategoryDropdownAdapter(List<Category> list, int selectedPosition) {
        this.list = list;
        this.selectedPosition = selectedPosition;
    }

    public void setCategorySelectedListener(CategorySelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Converts 12 dp to pixels for the current display density; the result is used on all four
        // sides.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, parent.getResources().getDisplayMetrics());
        text.setPadding(padding, padding, padding, padding);
        return new ViewHolder(text);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Category category = list.get(position);
        holder.text.setText(category.category);
        holder.text.setTypeface(null, position == selectedPosition ? Typeface.BOLD : Typeface.NORMAL);
        holder.text.setOnClickListener(v -> {
            // The position is read at click time rather than captured at bind time, so a row that
            // has moved since binding still selects the right item. NO_POSITION means the row is
            // no longer in the adapter, and the click is ignored.
            int index = holder.getBindingAdapterPosition();
            if (index == RecyclerView.NO_POSITION) return;
            int old = selectedPosition;
            selectedPosition = index;
            for (int i = 0; i < list.size(); i++) list.get(i).selected = i == index;
            // Notifying both rows rebinds them; when old and new are the same row, it is simply
            // rebound twice.
            notifyItemChanged(old);
            notifyItemChanged(index);
            if (listener != null) listener.onCategorySelected(index, list.get(index));
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
