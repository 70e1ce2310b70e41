/*
 * Confirm handler for the stress-test dialog. It reads the minimum and maximum wait times from two
 * fields, stores them in static fields and in the default shared preferences, then closes the
 * dialog.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.velralor.pos.common.StressTestDebug;

public final class StressTestConfirmListener
        implements DialogInterface.OnClickListener {
    public final EditText maxField;
    public final EditText minField;
    public final TischeFragment owner;

    public StressTestConfirmListener(TischeFragment tischeFragment, EditText editText, EditText editText2) {
        this.owner = tischeFragment;
        this.minField = editText;
        this.maxField = editText2;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.owner.activity.getApplicationContext()).edit();
        try {
            // Input is parsed through Double, so "2.7" becomes 2. If the minimum fails to parse,
            // the maximum is skipped as well, yet the editor is still committed with whatever was
            // put before the failure.
            StressTestDebug.WAIT_MIN = Double.valueOf(this.minField.getText().toString()).intValue();
            editor.putInt("StressTestMinTime", StressTestDebug.WAIT_MIN);
            StressTestDebug.WAIT_MAX = Double.valueOf(this.maxField.getText().toString()).intValue();
            editor.putInt("StressTestMaxTime", StressTestDebug.WAIT_MAX);
        }
        catch (Exception exception) {
        }
        editor.commit();
        dialogInterface.dismiss();
    }
}
