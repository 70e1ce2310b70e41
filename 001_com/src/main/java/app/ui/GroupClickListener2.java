/*
 * Group click handler that returns true for every type, marking each click as handled so a tap
 * never expands or collapses a group.
 */
package app.ui;

import android.view.View;
import android.widget.ExpandableListView;

public final class GroupClickListener2 implements ExpandableListView.OnGroupClickListener {
        public final int type;

        public GroupClickListener2(int type) { this.type = type; }

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            switch (type) {
                case 0:
                    return true;
                default:
                    return true;
            }
        }
    }
