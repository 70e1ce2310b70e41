/*
 * Adapts a sync-state callback into a boolean one by forwarding a single running-or-pending flag,
 * chosen by mode.
 */
package app.sync;

import com.branovex.core.support.sync.SyncStatusUtils;

public final class SyncStateForwarder implements SyncStatusUtils.SyncStateCallback {
  public final int mode;
  public final SyncStatusUtils.BooleanCallback callback;

  public SyncStateForwarder(SyncStatusUtils.BooleanCallback callback, int mode) {
    this.mode = mode;
    this.callback = callback;
  }

  @Override
  public final void onSyncState(SyncStatusUtils.SyncState mapping) {
    // Mode 0 reports the master flag and mode 1 the customer flag. Any other value falls to the
    // order flag, so modes 2 and -1 both report orders.
    switch (mode) {
      case 0:
        callback.onResult(mapping.masterRunningOrPending);
        return;
      case 1:
        callback.onResult(mapping.customerRunningOrPending);
        return;
      default:
        callback.onResult(mapping.orderRunningOrPending);
        return;
    }
  }
}
