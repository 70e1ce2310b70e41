/*
 * Positive button of the existing-voucher confirmation. It appends the new code to a copy of the
 * tag list captured when the alert was built, stores the code on the check, copies its amount into
 * mTopAmount, adds the check to the fragment's selected items and closes the alert.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.velralor.pos.common.CVoucherCheck;

import java.util.Arrays;

public final class TagConfirmListener implements DialogInterface.OnClickListener {
  public final String[] tags;
  public final String newTag;
  public final CVoucherCheck check;
  public final VoucherCodeEditorListener listener;

  public TagConfirmListener(VoucherCodeEditorListener listener, String[] tags, String newTag, CVoucherCheck check) {
    this.listener = listener;
    this.tags = tags;
    this.newTag = newTag;
    this.check = check;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    String[] newTags = Arrays.copyOf(tags, tags.length + 1);
    newTags[newTags.length - 1] = newTag;

    listener.fragment.tagGroup.setTags(newTags);
    check.mCode = newTag;
    check.mTopAmount = check.mAmount;

    listener.fragment.selectedItems.add(check);
    dialog.dismiss();
  }
}
