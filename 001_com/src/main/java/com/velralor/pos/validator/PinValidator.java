/*
 * Form validator that accepts an integer from 0 to 9999 inclusive.
 */
package com.velralor.pos.validator;

import android.text.Editable;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.andreabaccega.formedittextvalidator.Validator;

public class PinValidator extends Validator {

    public PinValidator(String customErrorMessage) {
        super(customErrorMessage);
    }

    @Override
    public boolean isValid(@NonNull EditText editText) {
        boolean ok = false;
        try {
            Editable editable = editText.getText();
            // Parsing drops leading zeros, so "0042" passes as 42 and digit count is not checked;
            // empty or non-numeric text throws and leaves ok false.
            Integer pin = Integer.valueOf(editable.toString());
            ok = pin >= 0 && pin <= 9999;
        } catch (Exception ignored) {

        }
        return ok;
    }
}
