/*
 * Form validator that accepts an integer from 0 to 999 inclusive.
 */
package com.velralor.pos.validator;

import android.text.Editable;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.andreabaccega.formedittextvalidator.Validator;

public class TimeoutValidator extends Validator {

    public TimeoutValidator(String customErrorMessage) {
        super(customErrorMessage);
    }

    @Override
    public boolean isValid(@NonNull EditText editText) {
        boolean ok = false;
        try {
            Editable editable = editText.getText();
            // Empty, non-integer or beyond-int text throws and leaves ok false; "1000" parses but
            // fails the range.
            Integer min = Integer.valueOf(editable.toString());
            ok = min >= 0 && min <= 999;
        } catch (Exception ignored) {

        }
        return ok;
    }
}
