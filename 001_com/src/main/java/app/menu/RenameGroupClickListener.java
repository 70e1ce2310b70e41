package app.menu;

import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;

/**
 * Handles the renaming of a selected {@link #groupId} option group. If the {@link #input}'s
 * text is not empty, commit name change to the group.
 */
public final class RenameGroupClickListener implements DialogInterface.OnClickListener {

    /**
     * Pointer to the name to modify and assign to database.
     */
    public final AutoCompleteTextView input;

    /**
     * Primary key id of the item to rename.
     */
    public final long groupId;

    /**
     * Outer object giving access to the options dialog.
     */
    public final ItemClickBridge parent;

    /**
     * Set pointer to control name edits and id for database writing.
     * @param outerClass Reference to the caller for database commits.
     * @param nameInput Pointer to the name to modify and assign to database.
     * @param id Primary key to commit new name to.
     */
    public RenameGroupClickListener(ItemClickBridge outerClass, AutoCompleteTextView nameInput, long id) {
        parent = outerClass;
        input = nameInput;
        groupId = id;
    }

    /**
     * Dialog is confirmed -> call DB to rename.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // The name is read when the button is clicked, not when the dialog opened.
        String groupName = input.getText().toString();

        // An empty name skips the rename without any message. A whitespace-only name counts as
        // non-empty and is saved.
        if (groupName.length() > 0) {
            // The database is reached through the parent's dialog.
            parent.host.dbAdmin.renameProduktGruppe(groupId, groupName);
        }
    }
}
