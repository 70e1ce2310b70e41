package app.menu;

import android.content.DialogInterface;

/**
 * Handles the confirmation of deleting an option group.
 */
public final class DeleteGroupClickListener implements android.content.DialogInterface.OnClickListener {

	/**
	 * Primary key id of the item to delete.
	 */
	public final long id;

	/**
	 * Parent fragment of the menu options dialog.
	 */
	public final MenuProduktOptionenDialog F;

	/**
	 * Construct and save parent fragment and id.
	 * @param fragment Dialog fragment to communicate with.
	 * @param id Primary key of the option group to delete.
	 */
	public DeleteGroupClickListener(MenuProduktOptionenDialog fragment, long id) {
		F = fragment;
		this.id = id;
	}

	/**
	 * Dialog is confirmed -> call DB to delete.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {

		// Deletes whichever button was pressed, so attach this listener only to the confirming
		// button.
		F.dbAdmin.delProduktGruppe(id);
	}
	
}
