/*
 * Shows an OK-only dialog titled with the app's label, whose message is the installed version
 * name. show builds the dialog with the flag last passed to setShowAll, which returns this so
 * calls can be chained. createDialog just forwards to buildDialog.
 */
package changelog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Dialog about the installed version of the app.
 */
public class ChangeLogDialog {
    private final Context context;
    private boolean showAll;

    public ChangeLogDialog(Context context) {
        this.context = context;
    }

    /** full: whether the whole log is shown; the log of this build is its version. */
    public AlertDialog buildDialog(boolean full) {
        String version;
        try {
            // Looks up the running package's own version name.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the dialog shows an empty message.
            version = "";
        }
        return new AlertDialog.Builder(context)
                .setTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setMessage(version)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public AlertDialog createDialog(boolean full) {
        return buildDialog(full);
    }

    public ChangeLogDialog setShowAll(boolean showAll) {
        this.showAll = showAll;
        return this;
    }

    public void show() {
        buildDialog(showAll).show();
    }
}
