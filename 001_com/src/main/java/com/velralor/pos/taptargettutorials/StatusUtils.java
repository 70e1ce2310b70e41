/*
 * Decides whether a tap-target tutorial should be skipped, and runs tutorial sequences from an
 * Activity or a Dialog. State for each tutorial id lives in two places: a static in-memory map of
 * call flags, and a "TapTutorial" preferences file with a "shown_<id>" flag. A finished sequence
 * stores its shown flag as true, and an empty sequence only resets the in-memory flag.
 */
package com.velralor.pos.taptargettutorials;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.util.TypedValue;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;

import java.util.List;

public class StatusUtils {
  /**
   * Static and shared for the whole process. getCallOnce sets an id's entry to true, and
   * storeTutorialStatus and empty sequences set it back to false.
   */
  public static SparseArray<Boolean> mCallOnceMap = new SparseArray<>();

  /**
   * The id is marked before the checks, so a second call returns true until the flag is reset.
   * Otherwise the result is true when the reset preference is set, and falls back to the stored
   * shown flag. On a first call for id 3 with no stored values, the map gives null and the
   * preference false, so "shown_3" defaults to true.
   */
  public static boolean getCallOnce(Context ctx, int tutTable) {
    Boolean bU = mCallOnceMap.get(tutTable);
    mCallOnceMap.put(tutTable, true);

    if ((null == bU ? false : bU)) return true;
    if (getTutorialSkipStatus(ctx)) return true;
    return getTutorialStatus(ctx, tutTable);
  }

  private static boolean getTutorialSkipStatus(Context context) {
    SharedPreferences values = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

    return values.getBoolean("pref_TutorialForceInitReset", false);
  }

  private static void putCallOnce(int tutTable) {
    mCallOnceMap.put(tutTable, false);
  }

  public static void storeTutorialStatus(Context context, int tutTable, boolean value) {
    SharedPreferences.Editor editor = context.getSharedPreferences("TapTutorial", Context.MODE_PRIVATE).edit();
    editor.putBoolean("shown_" + tutTable, value);
    // apply writes asynchronously. Clearing the in-memory flag lets the next getCallOnce fall
    // through to the stored value.
    editor.apply();
    putCallOnce(tutTable);
  }

  private static boolean getTutorialStatus(Context context, int tutTable) {
    SharedPreferences values = context.getSharedPreferences("TapTutorial", Context.MODE_PRIVATE);
    // The default is true, so a tutorial with no stored flag reads as already shown.
    return values.getBoolean("shown_" + tutTable, true);
  }

  /**
   * The argument is treated as a dp value and converted to pixels with the display density, and
   * the fractional part is truncated: 10 at density 2.0 returns 20.
   */
  public static int pixel2dp(Context ctx, int px) {
    Resources r = ctx.getResources();

    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            px, r.getDisplayMetrics());
  }



  public static void startSequence(final Activity ctx,
                                  final int tutTable,
                                  List<TapTarget> seq,
                                  final OnStepListener onStepListener) {
    // The shown flag is stored only on finish; cancelling does nothing here. continueOnCancel lets
    // the sequence move past a cancelled target, so it can still reach finish.
    if (seq.size() > 0) {
      TapTargetSequence sim = new TapTargetSequence(ctx)
              .targets(seq)
              .listener(new TapTargetSequence.Listener() {
                                  @Override
                                  public void onSequenceFinish() {
                                    StatusUtils.storeTutorialStatus(ctx, tutTable, true);
                                  }

                                  @Override
                                  public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
                                    if (null != onStepListener) onStepListener.onStep(lastTarget, targetClicked);
                                  }

                                  @Override
                                  public void onSequenceCanceled(TapTarget lastTarget) {

                                  }

                              });
      sim.continueOnCancel(true);
      sim.considerOuterCircleCanceled(true);
      sim.start();
    } else {
      // An empty list shows nothing and only clears the in-memory flag for this id.
      putCallOnce(tutTable);
    }
  }


  public static void startSequence(final Dialog ctx,
                                   final int tutTable,
                                   List<TapTarget> seq,
                                   final OnStepListener onStepListener) {
    if (seq.size() > 0) {
      TapTargetSequence sim = new TapTargetSequence(ctx)
              .targets(seq)
              .listener(new TapTargetSequence.Listener() {
                @Override
                public void onSequenceFinish() {
                  // This works like the Activity version, but uses the dialog's context to store
                  // the shown flag.
                  StatusUtils.storeTutorialStatus(ctx.getContext(), tutTable, true);
                }


                @Override
                public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
                  if (null != onStepListener) onStepListener.onStep(lastTarget, targetClicked);
                }

                @Override
                public void onSequenceCanceled(TapTarget lastTarget) {

                }

              });
      sim.continueOnCancel(true);
      sim.considerOuterCircleCanceled(true);
      sim.start();
    } else {
      putCallOnce(tutTable);
    }
  }
  
}
