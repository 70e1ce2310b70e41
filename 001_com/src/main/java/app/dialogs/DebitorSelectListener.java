/*
 * Stores each debitor picked in the adapter list into the dialog's selectedId and selectedName,
 * replacing the previous pick.
 */
package app.dialogs;

import com.velralor.pos.guihelper.DebitorAdapter;

public final class DebitorSelectListener implements DebitorAdapter.OnDebitorSelectListener {

  public final CustomerSelectDialog dialog;

  public DebitorSelectListener(CustomerSelectDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onDebitorSelected(long id, String name) {
    dialog.selectedId = id;
    dialog.selectedName = name;
  }
}
