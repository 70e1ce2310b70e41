/*
 * Shows and hides the up/down stepper buttons of the payment dialog's three amount fields as each
 * field gains or loses focus. The mode picks the field: 0 is tip total, 1 is given, and 2 or any
 * other value is tip. On focus the pair fades in over 150 ms and the field's step counter in the
 * holder is reset to 1; StepperClickListener reads that counter to size each jump. On losing focus
 * the pair is hidden at once.
 */
package app.dialogs;

import android.view.View;

/**
 * Listener used when an edit field gains or loses focus
 */
public final class FieldFocusListener implements View.OnFocusChangeListener {

    public final int mode;
    public final PaymentDialog holder;

    public FieldFocusListener(PaymentDialog holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (mode) {
            case 0:
                PaymentDialog scope = holder;
                /** **** FOCUS ON TIP TOTAL ************/
                if (hasFocus) {
                    // Alpha is zeroed before the buttons become visible so they start transparent
                    // and do not flash at full opacity before the fade begins.
                    scope.tipTotalUpButton.setAlpha(0.0f);
                    scope.tipTotalDownButton.setAlpha(0.0f);
                    scope.tipTotalUpButton.setVisibility(View.VISIBLE);
                    scope.tipTotalDownButton.setVisibility(View.VISIBLE);
                    // A view's ViewPropertyAnimator is reused and keeps its listener, so passing
                    // null drops any listener left from an earlier animation on the same button.
                    scope.tipTotalUpButton.animate()
                            .alpha(1.0f)
                            .setDuration(150)
                            .setListener(null);
                    scope.tipTotalDownButton.animate()
                            .alpha(1.0f)
                            .setDuration(150)
                            .setListener(null);
                    //initial setup
                    scope.mTipTotalStep = 1;
                } else {
                    // GONE rather than INVISIBLE, so the hidden buttons take no layout space;
                    // there is no fade-out.
                    scope.tipTotalUpButton.setVisibility(View.GONE);
                    scope.tipTotalDownButton.setVisibility(View.GONE);
                }
                break;
            case 1:
                scope = holder;
                /** **** FOCUS ON GIVEN ************/
                if (hasFocus) {
                    scope.givenUpButton.setAlpha(0.0f);
                    scope.givenDownButton.setAlpha(0.0f);
                    scope.givenUpButton.setVisibility(View.VISIBLE);
                    scope.givenDownButton.setVisibility(View.VISIBLE);
                    scope.givenUpButton.animate()
                            .alpha(1.0f)
                            .setDuration(150)
                            .setListener(null);
                    scope.givenDownButton.animate()
                            .alpha(1.0f)
                            .setDuration(150)
                            .setListener(null);
                    //initial setup
                    scope.mGivenStep = 1;
                } else {
                    scope.givenUpButton.setVisibility(View.GONE);
                    scope.givenDownButton.setVisibility(View.GONE);
                }
                break;
            // Mode 2 and any unknown mode share the tip branch.
            case 2:
            default:
                scope = holder;
                /** **** FOCUS ON TIP ************/
                if (hasFocus) {
                    scope.tipUpButton.setAlpha(0.0f);
                    scope.tipDownButton.setAlpha(0.0f);
                    scope.tipUpButton.setVisibility(View.VISIBLE);
                    scope.tipDownButton.setVisibility(View.VISIBLE);
                    scope.tipUpButton.animate()
                            .alpha(1.0f)
                            .setDuration(150)
                            .setListener(null);
                    scope.tipDownButton.animate()
                            .alpha(1.0f)
                            .setDuration(150)
                            .setListener(null);
                    //initial setup
                    scope.mTipStep = 1;
                } else {
                    scope.tipUpButton.setVisibility(View.GONE);
                    scope.tipDownButton.setVisibility(View.GONE);
                }
                break;
        }
    }
}
