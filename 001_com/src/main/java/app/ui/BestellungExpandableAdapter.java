/*
 * Feeds an ExpandableListView with product groups and their products, and each product row shows a
 * name and a checkbox bound to the entry's checked state. allGroups holds the full data set and is
 * set from outside; visibleGroups is what every adapter method reads. applyFilter rebuilds
 * visibleGroups from allGroups and filterText, so callers must set those fields and call
 * applyFilter before they notify the list. Checkbox clicks go to a ClickDispatcher with code 17,
 * which receives this adapter, and the checkbox tag carries the product id.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import app.dispatch.TaskDispatcher;
import app.ui.handlers.ClickDispatcher;
import com.velralor.pos.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class BestellungExpandableAdapter extends BaseExpandableListAdapter {
    public final LayoutInflater inflater;
    public final TaskDispatcher helper;
    public List<ProduktgruppeGroup> allGroups = Collections.emptyList();
    public String filterText;
    /**
     * Starts as the same empty list as allGroups, so the adapter reports zero groups until data is
     * assigned.
     */
    public List<ProduktgruppeGroup> visibleGroups = allGroups;

    public BestellungExpandableAdapter(LayoutInflater inflater, TaskDispatcher helper) {
        this.inflater = inflater;
        this.helper = helper;
    }

    /**
     * With filterText null, visibleGroups becomes the unfiltered allGroups list itself. Otherwise
     * each group is copied with only the products whose lower-cased name contains filterText, and
     * groups with no match are dropped. For example, filter "cola" turns Drinks {Cola Zero, Water}
     * into Drinks {Cola Zero}. filterText itself is not lower-cased here, so it matches only if
     * the caller has already lower-cased it.
     */
    public void applyFilter() {
        if (filterText == null) {
            visibleGroups = allGroups;
            return;
        }
        List<ProduktgruppeGroup> result = new ArrayList<>();
        for (ProduktgruppeGroup group : allGroups) {
            ArrayList<ProduktEntry> filtered = null;
            for (ProduktEntry entry : group.children) {
                if (entry.name.toLowerCase(Locale.getDefault()).contains(filterText)) {
                    // The list is created only when the first match is found, so a group without
                    // matches allocates nothing and is skipped below.
                    if (filtered == null) filtered = new ArrayList<>();
                    filtered.add(entry);
                }
            }
            // The filtered copy keeps the original group id and name, so group ids do not change
            // while the user filters.
            if (filtered != null) {
                result.add(new ProduktgruppeGroup(group.id, group.name, filtered));
            }
        }
        visibleGroups = result;
    }

    @Override
    public Object getChild(int gPos, int cPos) {
        return visibleGroups.get(gPos).children.get(cPos);
    }

    @Override
    public long getChildId(int gPos, int cPos) {
        return visibleGroups.get(gPos).children.get(cPos).id;
    }

    @Override
    public View getChildView(int gPos, int cPos, boolean lastChild, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.produktverwaltung_line_child, parent, false);
        }
        ProduktEntry entry = visibleGroups.get(gPos).children.get(cPos);
        TextView textView = (TextView) view.findViewById(R.id.produktverwaltung_line_child_text);
        if (textView != null) {
            textView.setText(entry.name);
        }

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.produktverwaltung_line_parent_checkbox);
        if (checkBox != null) {
            // The checked-change listener is cleared before setChecked, so a listener left on a
            // recycled view cannot fire for the new entry's state.
            checkBox.setOnCheckedChangeListener(null);
            // The product id goes into the tag so the click handler can tell which product the
            // clicked box belongs to, whichever row the view is reused for.
            checkBox.setTag(entry.id);
            checkBox.setChecked(entry.checked);
            checkBox.setOnClickListener(new ClickDispatcher(this, 17));
        }
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return visibleGroups.get(groupPosition).children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return visibleGroups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return visibleGroups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return visibleGroups.get(groupPosition).id;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.produktverwaltung_line_parent, parent, false);
        }
        TextView textView = (TextView) view.findViewById(R.id.produktverwaltung_line_parent_text);
        if (textView != null) {
            String name = visibleGroups.get(groupPosition).name;
            textView.setText(name != null ? name : "");
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Group and product ids come from their database ids and are reported as stable, so the
        // list can match rows across filtering and notifyDataSetChanged.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
