/*
 * Form validator that accepts a percentage from 0 to 100 inclusive, with a comma or a dot as
 * decimal separator.
 */
package com.velralor.pos.validator;

import android.text.Editable;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.andreabaccega.formedittextvalidator.Validator;

public class ProzentValidator extends Validator {

    public ProzentValidator(String customErrorMessage) {
        super(customErrorMessage);
    }

    @Override
    public boolean isValid(@NonNull EditText editText) {
        boolean ok = true;
        try {
            Editable editable = editText.getText();
            String proz = editable.toString();
            // Commas become dots before parsing, so "12,5" is read as 12.5; empty or unparseable
            // text throws and sets ok false.
            proz = proz.replace(",", ".");
            Float value = Float.parseFloat(proz);
            if (value < 0 || value > 100)
                ok = false;
        } catch (Exception ignored) {
            ok = false;
        }
        return ok;
    }
}
