/*
 * Builds a popup window whose content is a vertical, divider-separated RecyclerView of categories.
 * The list is backed by a CategoryDropdownAdapter that receives the list and the index of the
 * preselected entry. A selection listener set on the popup is passed straight to that adapter.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.velralor.pos.R;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class CategoryDropdownMenu extends PopupWindow {
    private Context context;
    private CategoryDropdownAdapter dropdownAdapter;
    private RecyclerView rvCategory;

    /**
     * Calls setupView during construction, so the adapter exists before
     * setCategorySelectedListener can be used.
     */
    public CategoryDropdownMenu(Context context, List<Category> list, int selectedPosition) {
        super(context);
        this.context = context;
        setupView(list, selectedPosition);
    }

    public void setCategorySelectedListener(CategoryDropdownAdapter.CategorySelectedListener listener) {
        dropdownAdapter.setCategorySelectedListener(listener);
    }

    private void setupView(List<Category> list, int selectedPosition) {
        // Inflated without a parent; setContentView at the end attaches it to the popup.
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_category, null);

        rvCategory = contentView.findViewById(R.id.rvCategory);
        rvCategory.setHasFixedSize(true);
        rvCategory.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        rvCategory.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

        dropdownAdapter = new CategoryDropdownAdapter(list, selectedPosition);
        rvCategory.setAdapter(dropdownAdapter);
        
        setContentView(contentView);
    }
}
