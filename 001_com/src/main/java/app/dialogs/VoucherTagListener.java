package app.dialogs;

import app.log.AppLog;

import com.velralor.pos.common.CVoucherCheck;

import me.gujun.android.taggroup.TagGroup;

/**
 * Keeps the voucher input dialog's selected vouchers in step with its code tags: a deleted tag
 * removes the first selected voucher with that code.
 */
public final class VoucherTagListener implements TagGroup.OnTagChangeListener {
  public final VoucherInputDialog dialog;

  public VoucherTagListener(VoucherInputDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onAppend(TagGroup tagGroup, String tag) {
    AppLog.info("GutscheinInputDialog", "Add Voucher: " + tag);
  }

  @Override
  public void onDelete(TagGroup tagGroup, String tag) {
    AppLog.info("GutscheinInputDialog", "Delete Voucher: " + tag);
    for (int index = 0; index < dialog.selectedItems.size(); index++) {
      if (((CVoucherCheck) dialog.selectedItems.get(index)).mCode.equals(tag)) {
        dialog.selectedItems.remove(index);
        break;
      }
    }
  }
}
