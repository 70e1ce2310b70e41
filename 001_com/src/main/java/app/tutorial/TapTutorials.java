/*
 * Shows tap-target tutorials and remembers which have been shown. A process-wide cache keyed by
 * tutorial id makes repeat checks report "shown" while a tutorial is pending. The persistent flag
 * lives in the TapTutorial preferences under shown_<id>. Callers check isTutorialShown, build
 * targets, then call show or showInDialog; the attached TutorialCallback writes the flag on
 * finish, and markShown clears the cache entry.
 */
package app.tutorial;

import app.ui.holders.TutorialHolder;

import com.getkeepsafe.taptargetview.TapTargetSequence;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.ArrayList;

public abstract class TapTutorials {
    /**
     * Values are Boolean. An entry becomes TRUE as soon as isTutorialShown checks its id, and
     * FALSE again once show finds no targets or markShown runs.
     */
    public static final SparseArray shownCache = new SparseArray();

    /**
     * Returns true if the id was already checked since its last reset, if the global force-reset
     * preference is set, or if the stored flag is true; a missing stored flag counts as true.
     * Example: with shown_10 stored as false and a fresh cache, the first call returns false and a
     * second call returns true.
     */
    public static boolean isTutorialShown(Context context, int tutorialId) {
        SparseArray sparseArray = shownCache;
        Boolean bool = (Boolean) sparseArray.get(tutorialId);
        sparseArray.put(tutorialId, Boolean.TRUE);
        if ((bool == null ? false : bool) || PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean("pref_TutorialForceInitReset", false)) {
            return true;
        }
        return context.getSharedPreferences("TapTutorial", Context.MODE_PRIVATE).getBoolean("shown_" + tutorialId, true);
    }

    public static int dpToPx(Activity activity, int i) {
        // The cast truncates: at density 1.5, 20 dp gives 30 px and 33 dp gives 49 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) i, activity.getResources().getDisplayMetrics());
    }

    public static void show(Activity activity, int tutorialId, ArrayList targets, TutorialHolder handlers) {
        if (targets.size() > 0) {
            TapTargetSequence sequence = new TapTargetSequence(activity);
            sequence.targets(targets);
            TutorialCallback callback = new TutorialCallback();
            callback.activity = activity;
            callback.tutorialId = tutorialId;
            callback.targetHolder = handlers;
            sequence.listener(callback);
            sequence.continueOnCancel(true);
            sequence.considerOuterCircleCanceled(true);
            sequence.start();
            return;
        }
        // With no targets, nothing is displayed and nothing is stored; only the cache entry is
        // cleared, so a later check reads the stored flag again.
        shownCache.put(tutorialId, Boolean.FALSE);
    }

    public static void showInDialog(Dialog dialog, int tutorialId, ArrayList targets) {
        if (targets.size() > 0) {
            // Same sequence settings as show(), but with a dialog host and no target actions.
            TapTargetSequence sequence = new TapTargetSequence(dialog);
            sequence.targets(targets);
            TutorialCallback callback = new TutorialCallback();
            callback.activity = dialog.getContext();
            callback.tutorialId = tutorialId;
            sequence.listener(callback);
            sequence.continueOnCancel(true);
            sequence.considerOuterCircleCanceled(true);
            sequence.start();
            return;
        }
        shownCache.put(tutorialId, Boolean.FALSE);
    }

    /**
     * apply writes the preference asynchronously, while the cache entry is reset at once.
     */
    public static void markShown(Context context, int tutorialId, boolean shown) {
        SharedPreferences prefs = context.getSharedPreferences("TapTutorial", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("shown_" + tutorialId, shown);
        editor.apply();
        shownCache.put(tutorialId, Boolean.FALSE);
    }
}
