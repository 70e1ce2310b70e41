/*
 * Form validator that accepts the field only when its text is exactly 44 characters long; the
 * characters themselves are not checked.
 */
package com.velralor.pos.validator;

import android.text.Editable;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.andreabaccega.formedittextvalidator.Validator;

public class AESKeyValidator extends Validator {

    public AESKeyValidator(String customErrorMessage) {
        super(customErrorMessage);
    }

    @Override
    public boolean isValid(@NonNull EditText editText) {
        boolean ok = false;
        try {
            // Any exception while reading the text leaves the result false.
            Editable editable = editText.getText();
            int len = editable.toString().length();
            ok = len == 44;
        } catch (Exception ignored) {

        }
        return ok;
    }
}
