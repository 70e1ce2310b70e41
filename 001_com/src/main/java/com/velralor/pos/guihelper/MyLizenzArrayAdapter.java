/*
 * Builds store rows itself instead of using ArrayAdapter's default text binding. Each row reuses a
 * recycled view or inflates the given layout. It then fills one label from the item's title and
 * price fields.
 */
package com.velralor.pos.guihelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velralor.pos.R;
import com.velralor.pos.billing.util.SkuDetails;

import java.util.List;

/**
 * List of the licences offered in the store: one row per item, showing its title and price.
 */
public class MyLizenzArrayAdapter extends ArrayAdapter<SkuDetails> {
    private final int resource;

    public MyLizenzArrayAdapter(Context context, int resource, List<SkuDetails> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating with attachToRoot false lets the list attach the row, while parent still
        // supplies the layout parameters.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        SkuDetails item = getItem(position);
        TextView label = row.findViewById(R.id.labelLizenzStatus);
        // With no label in the layout or a null item, the row is returned as it came.
        if (label != null && item != null) {
            label.setText(item.title + " " + item.price);
        }
        return row;
    }
}
