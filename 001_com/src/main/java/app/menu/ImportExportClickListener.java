package app.menu;

import android.os.Bundle;
import android.widget.Toast;

import app.dialogs.DialogClickListener3;
import app.toast.ToastHelper;
import com.velralor.pos.R;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.guimenu.MenuActivity;

/**
 * Listener reacting to a confirmed dialog. Depending on its mode it imports or exports
 * the database and notifies the user of the result.
 */
public final class ImportExportClickListener implements DialogClickListener3 {

    /**
     * {@link MenuActivity} providing the database connection and the resources.
     */
    public final MenuActivity activity;

    /**
     * Activity to show the result of the database action in.
     */
    public final MenuActivity hostActivity;

    /**
     * Mode: 0 imports, any other value exports.
     */
    public final int mode;

    /**
     * Instantiates this listener with the provided mode and provided host
     * Activity.
     * @param act MenuActivity with database connection
     * @param host The host activity to notify when action completed
     * @param id Mode: 0 imports, any other value exports.
     */
    public ImportExportClickListener(MenuActivity act, MenuActivity host, int id) {
        // Strings come from activity's resources, while toasts are shown in hostActivity; both may
        // be the same activity.
        activity = act;
        hostActivity = host;
        mode = id;
    }

    /**
     * Execute the specified import or export database actions.
     * @param id Identification integer for the receiver / caller
     * @param result Whether the dialog was confirmed
     * @param extras Additional data
     */
    @Override
    public final void onDialogClick(int id, boolean result, Bundle extras) {

        // Both modes act only on dialog 823731 with a confirmed result. Other ids and cancels do
        // nothing.
        switch (mode) {
            case 0:
                // 823731: id of the confirmation dialog
                if(id == 823731 && result) {
                    int status;
                    status = DatenbankzugriffLokalAdmin.getInstance(activity
                            .getApplicationContext()).importDB();
                    // importDB status 0 means success, 2 failure and 3 no backup. Any other
                    // status, such as 1, shows no toast at all.
                    switch (status) {
                        case 0: {
                            ToastHelper.makeText(hostActivity,
                                    activity.getResources()
                                            .getString(R.string.import_msg_success),
                                    Toast.LENGTH_SHORT).show();
                            break;
                        }
                        case 2: {
                            ToastHelper.makeText(hostActivity,
                                    activity.getResources()
                                            .getString(R.string.import_msg_fail),
                                    Toast.LENGTH_SHORT).show();
                            break;
                        }
                        case 3: {
                            ToastHelper.makeText(hostActivity,
                                    activity.getResources()
                                            .getString(R.string.import_msg_no_backup),
                                    Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                }
                // Without this break, a confirmed import would fall through into the export
                // branch.
                break;
            default:
                if(id == 823731 && result) {
                    int status;
                    status = DatenbankzugriffLokalAdmin.getInstance(
                                    activity.getApplicationContext()).exportDB();

                    // exportDB always yields a toast. A positive status means success, 0 points to
                    // missing permission and a negative value means failure.
                    if(status > 0) {
                        ToastHelper.makeText(hostActivity,
                                activity.getResources()
                                        .getString(R.string.export_msg_success),
                                Toast.LENGTH_SHORT).show();
                    }
                    else if(status == 0) {
                        ToastHelper.makeText(hostActivity,
                                activity.getResources()
                                        .getString(R.string.export_msg_permission),
                                Toast.LENGTH_SHORT).show();
                    }
                    else {
                        ToastHelper.makeText(hostActivity,
                                activity.getResources()
                                        .getString(R.string.export_msg_fail),
                                Toast.LENGTH_SHORT).show();
                    }
                }
        }
    }
}
