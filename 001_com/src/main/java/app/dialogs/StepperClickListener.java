/*
 * Steps the payment dialog's three amount fields up or down. Modes 0 and 1 change tip total, 2 and
 * 3 change given, and 4, 5 or any other value change tip, with the even mode stepping down and the
 * odd one up. Values are read as hundredths and divided by 100. A value with a fraction is first
 * rounded to a whole unit; a whole value jumps to a multiple of a scale from getPercentStep (down)
 * or getAmountStep (up) for that field's step counter, which FieldFocusListener resets on focus,
 * and the counter moves one step. Downward results are clamped and the field text is selected.
 */
package app.dialogs;

import android.view.View;

/**
 * Listener stepping the amount fields of the payment dialog up or down
 */
public final class StepperClickListener implements View.OnClickListener {

    public final int mode;
    public final PaymentDialog holder;

    public StepperClickListener(PaymentDialog holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {

        PaymentDialog scope;

        float diff, fBase;

        switch (mode) {
            case 0:
                scope = holder;

                /** ***** DOWN BUTTON PRESSED  FOR TIP TOTAL********/
                fBase = (scope.tipTotalEdit.getRawValue() / 100.00f);
                // Example: raw 1234 gives 12.34, which floors to 12; that is not whole, so 12 is
                // used without touching the step.
                diff = (float) Math.floor(fBase);

                // A value counts as whole when within 0.01 of its floor.
                if (Math.abs(fBase - diff) < 0.01) {

                    float fScale = PaymentDialog.getPercentStep(scope, scope.mTipTotalStep);

                    // Example with a scale of 5: from 15, floor(14 / 5) * 5 gives 10. The step
                    // counter has no lower bound here; only the clamp below resets it to 1.
                    diff = (float) (Math.floor(Math.abs((diff - 1) / fScale)) * fScale);
                    scope.mTipTotalStep--;
                }

                // Tip total never goes below totalAmount; clamping resets the step to 1.
                if (diff >= scope.totalAmount) {
                    scope.tipTotalEdit.setValue((long) (diff * 100.0f));
                } else {
                    scope.tipTotalEdit.setValue((long) (scope.totalAmount * 100.0f));
                    scope.mTipTotalStep = 1;
                }

                scope.tipTotalEdit.selectAll();
                break;
            case 1:
                scope = holder;

                /** ***** UP BUTTON PRESSED  FOR TIP TOTAL********/
                fBase = (scope.tipTotalEdit.getRawValue() / 100.00f);
                // Example: raw 1234 gives 12.34, which ceils to 13; that is not whole, so 13.00 is
                // set and the step stays.
                diff = (float) Math.ceil(fBase);

                if (Math.abs(fBase - diff) < 0.01) {

                    float fScale = PaymentDialog.getAmountStep(scope, scope.mTipTotalStep);
                    // Example with a scale of 5: from 13, ceil(14 / 5) * 5 gives 15.
                    diff = (float) (Math.ceil((Math.abs((diff + 1) / fScale))) * fScale);

                    // Increments only while at 6 or below, so the counter tops out at 7.
                    if (scope.mTipTotalStep <= 6) {
                        scope.mTipTotalStep++;
                    }
                }

                scope.tipTotalEdit.setValue((long) (diff * 100.0f));
                scope.tipTotalEdit.selectAll();
                break;
            case 2:
                scope = holder;

                /** ***** DOWN BUTTON PRESSED  FOR GIVEN********/
                fBase = (scope.givenEdit.getRawValue() / 100.00f);
                diff = (float) Math.floor(fBase);

                if (Math.abs(fBase - diff) < 0.01) {

                    float fScale = PaymentDialog.getPercentStep(scope, scope.mGivenStep);

                    diff = (float) (Math.floor(Math.abs((diff - 1) / fScale)) * fScale);
                    scope.mGivenStep--;
                }

                // Given money may not drop below the total plus the tip.
                float minGiven = scope.totalAmount + scope.tipAmount;
                if (diff >= minGiven) {
                    scope.givenEdit.setValue((long) (diff * 100.0f));
                } else {
                    scope.givenEdit.setValue((long) (minGiven * 100.0f));
                    scope.mGivenStep = 1;
                }

                scope.givenEdit.selectAll();
                break;
            case 3:
                scope = holder;

                /** ***** UP BUTTON PRESSED  FOR GIVEN********/
                fBase = (scope.givenEdit.getRawValue() / 100.00f);
                diff = (float) Math.ceil(fBase);

                if (Math.abs(fBase - diff) < 0.01) {

                    float fScale = PaymentDialog.getAmountStep(scope, scope.mGivenStep);
                    diff = (float) (Math.ceil((Math.abs((diff + 1) / fScale))) * fScale);

                    if (scope.mGivenStep <= 6) {
                        scope.mGivenStep++;
                    }
                }

                scope.givenEdit.setValue((long) (diff * 100.0f));
                scope.givenEdit.selectAll();
                break;
            case 4:
                scope = holder;

                /** ***** DOWN BUTTON PRESSED  FOR TIP********/
                fBase = (scope.tipEdit.getRawValue() / 100.00f);
                diff = (float) Math.floor(fBase);

                if (Math.abs(fBase - diff) < 0.01) {

                    float fScale = PaymentDialog.getPercentStep(scope, scope.mTipStep);

                    diff = (float) (Math.floor(Math.abs((diff - 1) / fScale)) * fScale);
                    scope.mTipStep--;
                }

                // Tip never goes negative; the clamp sets it to 0 and resets the step to 1.
                if (diff >= 0) {
                    scope.tipEdit.setValue((long) (diff * 100.0f));
                } else {
                    scope.tipEdit.setValue(0L);
                    scope.mTipStep = 1;
                }

                scope.tipEdit.selectAll();
                break;
            case 5:
            // Mode 5 and any unknown mode step the tip up.
            default:
                scope = holder;

                /** ***** UP BUTTON PRESSED  FOR TIP********/
                fBase = (scope.tipEdit.getRawValue() / 100.00f);
                diff = (float) Math.ceil(fBase);

                if (Math.abs(fBase - diff) < 0.01) {

                    float fScale = PaymentDialog.getAmountStep(scope, scope.mTipStep);
                    diff = (float) (Math.ceil((Math.abs((diff + 1) / fScale))) * fScale);

                    if (scope.mTipStep <= 6) {
                        scope.mTipStep++;
                    }
                }

                scope.tipEdit.setValue((long) (diff * 100.0f));
                scope.tipEdit.selectAll();
                break;
        }
    }
}
