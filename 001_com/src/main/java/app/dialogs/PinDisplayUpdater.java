package app.dialogs;

/**
 * Kind 0 masks the last entered PIN slot with a bullet; kind 1 clears the PIN and all slots and
 * highlights the first one again.
 */
public final class PinDisplayUpdater implements Runnable {
    public final AuthenticationDialog dialog;
    public final int kind;

    public PinDisplayUpdater(AuthenticationDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            if (kind == 0) {
                dialog.pinViews[dialog.pinPos - 1].setText("\u2022");
            } else {
                for (int i = 0; i < 4; i++) {
                    dialog.pinViews[i].setText("");
                    dialog.pin = 0;
                    dialog.pinPos = 0;
                }
                dialog.pinViews[0].setBackgroundResource(2131231712);
            }
        } catch (Exception e) {
        }
    }
}
