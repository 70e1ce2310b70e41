/*
 * Lets a long click on a group tab rename that group, using the row at the tab's position in the
 * host's pager cursor, where column 0 is the id and column 1 the current name. A dialog built on
 * the host's activity offers the old name pre-selected and writes any non-empty answer through the
 * host's dbAdmin.
 */
package app.menu;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.app.AlertDialog;

import com.astuetz.PagerSlidingTabStrip;
import com.velralor.pos.R;

/**
 * Long click on a group tab of the owning dialog: asks for a new name and renames the group. An
 * empty name leaves the group unchanged.
 */
public final class ItemClickBridge implements PagerSlidingTabStrip.OnPageLongClickListener {
    public final MenuProduktOptionenDialog host;

    public ItemClickBridge(MenuProduktOptionenDialog context) {
        host = context;
    }

    @Override
    public void onPageLongClick(View v, int position) {
        Cursor c = host.pagerAdapter.getCursor();
        // moveToPosition returns false for a position outside the cursor's rows, and then no
        // dialog opens.
        if (c.moveToPosition(position)) {
            final String groupName = c.getString(1);
            final long id = c.getLong(0);
            AlertDialog.Builder b = new AlertDialog.Builder(host.getActivity(), R.style.MyAlertDialogTheme);
            b.setTitle(R.string.txt_srv_pol_dlg_rename_titel);
            View view = LayoutInflater.from(host.getActivity()).inflate(R.layout.alert_dlg_edittext, null);
            final AutoCompleteTextView tv = view.findViewById(R.id.alert_et);
            // The edit field uses the host's own search adapter and text watcher, so renaming gets
            // the same suggestions and text handling as the host's search field.
            tv.setAdapter(host.searchAdapter);
            tv.addTextChangedListener(host.searchTextWatcher);
            tv.setText(groupName);
            // Selecting the whole old name means that the first keystroke replaces it.
            tv.selectAll();
            b.setView(view);
            b.setPositiveButton(R.string.txt_srv_pol_dlg_ok, (dialog, which) -> {
                String name = tv.getText().toString();
                // Only the empty string is rejected, so a name of spaces alone is still saved.
                if (name.length() > 0) {
                    host.dbAdmin.renameProduktGruppe(id, name);
                }
            });
            b.setNegativeButton(R.string.txt_srv_pol_dlg_abbrechen, null);
            b.create().show();
        }
    }
}
