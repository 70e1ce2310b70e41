/*
 * An accessibility action that passes its stored state to behavior.q when performed. It ignores
 * the command arguments and always reports the action as handled.
 */
package app.sheet;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class StateAccessibilityCommand implements AccessibilityViewCommand {
  public final BottomSheetBehavior behavior;
  public final int state;

  public StateAccessibilityCommand(BottomSheetBehavior bottomSheetBehavior, int state) {
    this.behavior = bottomSheetBehavior;
    this.state = state;
  }

  @Override
  public final boolean perform(View view, CommandArguments arguments) {
    behavior.q(state);
    return true;
  }
}
