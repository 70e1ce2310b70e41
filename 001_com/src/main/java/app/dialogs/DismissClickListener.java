/*
 * Click handler for a UserSelectDialog's buttons: kind 0 confirms the current selection, any other
 * kind only closes the dialog.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.View;

public final class DismissClickListener implements View.OnClickListener {

    public final UserSelectDialog user;
    public final int kind;

    public DismissClickListener(UserSelectDialog userSelectDialog, int tag) {
        kind = tag;
        this.user = userSelectDialog;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                // A userId of 0 or below means no user is chosen, so the click does nothing and
                // the dialog stays open; otherwise the id and name go to the listener, when one is
                // set, before dismissal.
                if (user.userId > 0) {
                    if (user.listener != null) {
                        Bundle b = new Bundle();
                        b.putLong("user_id", user.userId);
                        b.putString("user_name", user.selection);
                        user.listener.onDialogClick(4482, true, b);
                    }
                    user.dismiss();
                    user.dismiss();
                }
                break;
            default:
                user.dismiss();
                break;
        }
    }
}
