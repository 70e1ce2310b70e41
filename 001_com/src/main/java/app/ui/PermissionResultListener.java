/*
 * Receives the outcome of OrderUpActivity's permission request. A grant sets the activity's
 * allFilesAccess flag. A denial logs each denied permission, shows an alert whose message depends
 * on showRationale, and clears the flag. The alert's positive button hands over to
 * OrderUpActivityClickListener in mode 0, and its negative button to DialogClickListener with code
 * 19.
 */
package app.ui;

import androidx.appcompat.app.AlertDialog;

import app.dialog.DialogClickListener;
import app.log.AppLog;

import com.gun0912.tedpermission.PermissionListener;
import com.velralor.pos.R;
import com.velralor.pos.gui.OrderUpActivity;

import java.util.Iterator;
import java.util.List;

/**
 * Handles permission grant/deny callbacks for OrderUpActivity.
 */
public final class PermissionResultListener implements PermissionListener {

  public final boolean showRationale;
  public final OrderUpActivity activity;

  public PermissionResultListener(OrderUpActivity activity, boolean showRationale) {
    this.activity = activity;
    this.showRationale = showRationale;
  }
  @Override
  public final void onPermissionDenied(List<String> deniedPermissions) {
    // A null list skips only the logging; the alert is still shown.
    if (deniedPermissions != null) {
      Iterator<String> iterator = deniedPermissions.iterator();
      while (iterator.hasNext()) {
        String perm = iterator.next();
        AppLog.warn("OrderUpActivity", "denied Permission: " + perm);

      }
    }
    boolean processStarted = OrderUpActivity.processStarted;
    OrderUpActivity activity = this.activity;
    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogTheme);
    builder.setTitle(2131953624);
    if (showRationale) {
      builder.setMessage(2131953620);
    } else {
      builder.setMessage(2131953623);
    }
    builder.setPositiveButton(2131953621, new OrderUpActivityClickListener(activity, 0));
    builder.setNegativeButton(2131953619, new DialogClickListener(19));
    builder.show();
    activity.allFilesAccess = false;
  }
  @Override
  public final void onPermissionGranted() {
    activity.allFilesAccess = true;
  }
}
