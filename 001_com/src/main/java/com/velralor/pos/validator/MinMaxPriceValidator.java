/*
 * Form validator that accepts a parsed float within an inclusive range; either bound may be passed
 * as null to leave it open, and both can be changed later through the setters.
 */
package com.velralor.pos.validator;

import android.text.Editable;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.andreabaccega.formedittextvalidator.Validator;

public class MinMaxPriceValidator extends Validator {

    private float mMaxPrice = Float.MAX_VALUE;
    /**
     * Equal to -Float.MAX_VALUE, so an unset minimum admits every finite value.
     */
    private float mMinPrice = -3.4028235E38f;

    public MinMaxPriceValidator(String customErrorMessage, Float max, Float min) {
        super(customErrorMessage);
        if (max != null) {
            mMaxPrice = max;
        }
        if (min != null) {
            mMinPrice = min;
        }
    }

    @Override
    public boolean isValid(@NonNull EditText editText) {
        boolean ok = false;
        try {
            Editable editable = editText.getText();
            // Unparseable text throws and leaves ok false; with min 1 and max 10, "10" passes and
            // "10.5" fails.
            Float value = Float.valueOf(editable.toString());
            ok = !(value < mMinPrice) && !(value > mMaxPrice);
        } catch (Exception ignored) {

        }
        return ok;
    }

    public void setMaxPrice(float price) {
        mMaxPrice = price;
    }

    public void setMinPrice(float price) {
        mMinPrice = price;
    }
}
