/*
 * Callback for each tap-target step, including whether it was clicked.
 */
package com.velralor.pos.taptargettutorials;

import com.getkeepsafe.taptargetview.TapTarget;

public interface OnStepListener {
  void onStep(TapTarget target, boolean isClicked);
}
