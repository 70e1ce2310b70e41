/*
 * Form validator that accepts a number from zero up to the maximum given to the constructor, both
 * bounds included.
 */
package com.velralor.pos.validator;

import android.text.Editable;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.andreabaccega.formedittextvalidator.Validator;

public class HappyHourPriceValidator extends Validator {

    private float mMaxPrice;

    public HappyHourPriceValidator(String customErrorMessage, float max) {
        super(customErrorMessage);
        mMaxPrice = max;
    }

    @Override
    public boolean isValid(@NonNull EditText editText) {
        boolean ok = false;
        try {
            Editable editable = editText.getText();
            // Text that does not parse as a float, such as "2,5" or empty text, throws and leaves
            // ok false; with max 5, "5" passes and "-0.5" fails.
            Float value = Float.valueOf(editable.toString());
            ok = (!(value < 0) && !(value > mMaxPrice));
        } catch (Exception ignored) {

        }
        return ok;
    }
}
