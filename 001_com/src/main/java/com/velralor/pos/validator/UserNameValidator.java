/*
 * Form validator that accepts 3 to 15 characters drawn from ASCII letters, digits, underscore and
 * hyphen.
 */
package com.velralor.pos.validator;

import android.text.Editable;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.andreabaccega.formedittextvalidator.Validator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserNameValidator extends Validator {

    private static final String USERNAME_PATTERN = "^[a-zA-Z0-9_-]{3,15}$";

    public UserNameValidator(String customErrorMessage) {
        super(customErrorMessage);
    }

    @Override
    public boolean isValid(@NonNull EditText editText) {
        // The pattern is compiled on each call; matches() needs the whole text to fit, so "ab" and
        // "user name" fail while "user_1" passes.
        Pattern pattern = Pattern.compile(USERNAME_PATTERN);
        Editable editable = editText.getText();
        String value = editable.toString();
        Matcher matcher = pattern.matcher(value);
        return matcher.matches();
    }
}
