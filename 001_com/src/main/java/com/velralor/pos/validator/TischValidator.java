/*
 * Form validator that caps text length: text longer than the limit from setLength is cut in the
 * field itself and reported invalid.
 */
package com.velralor.pos.validator;

import android.widget.EditText;

import androidx.annotation.NonNull;

import com.andreabaccega.formedittextvalidator.Validator;

public class TischValidator extends Validator {

    /**
     * Stays Integer.MAX_VALUE until setLength is called, so nothing is cut by default.
     */
    private int mLength = Integer.MAX_VALUE;

    public TischValidator(String customErrorMessage) {
        super(customErrorMessage);
    }

    @Override
    public boolean isValid(@NonNull EditText editText) {
        boolean ok = true;
        try {
            String text = editText.getText().toString();
            if (text.length() > mLength) {
                // With a limit of 3, "Tisch" becomes "Tis" and this call returns false.
                text = text.substring(0, mLength);
                editText.setText(text);
                ok = false;
            }
            else {
                editText.setError(null);
            }
        } catch (Exception ignored) {
            ok = false;
        }
        return ok;
    }

    public void setLength(int length) {
        mLength = length;
    }


}
