/*
 * Handles ticks in a multi-choice dialog. Kind 0 writes the choice into the payment-cancel
 * fragment's dauswahl array. Any other kind stores it as a boolean in the default shared
 * preferences of the table fragment's application.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

public final class StressTestChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

        public final int kind;
        public final Fragment target;

    public StressTestChoiceListener(Fragment target, int kind) {
            this.kind = kind;
            this.target = target;
        }
        @Override
        public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
            switch (this.kind) {
                case 0:
                    ((PaymentCancelFragment) this.target).dauswahl[which] = isChecked;
                    break;
                default:
                    SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(((TischeFragment)this.target).activity.getApplicationContext()).edit();
                    String prefName = null;
                    // Each of the five list positions maps to its own preference key. For example,
                    // ticking item 2 stores true under StressTestChoice_Tischwechsel.
                    switch (which) {
                        case 0:
                            prefName = "StressTestChoice_Bestellen";
                            break;
                        case 1:
                            prefName = "StressTestChoice_BezahlenStornieren";
                            break;
                        case 2:
                            prefName = "StressTestChoice_Tischwechsel";
                            break;
                        case 3:
                            prefName = "StressTestChoice_Bearbeiten";
                            break;
                        case 4:
                            prefName = "StressTestChoice_BestellenBezahlen";
                            break;
                    }
                    // Other indices are committed without a change
                    if (prefName != null) {
                        prefs.putBoolean(prefName, isChecked);
                    }
                    // commit writes synchronously and runs even when no key was put.
                    prefs.commit();
            }
        }
    }
