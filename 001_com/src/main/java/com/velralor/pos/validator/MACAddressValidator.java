package com.velralor.pos.validator;

import android.widget.EditText;

import androidx.annotation.NonNull;

import com.andreabaccega.formedittextvalidator.Validator;

/**
 * Accepts a Bluetooth MAC address: six pairs of hex digits separated by colons, for example
 * 00:11:22:AA:BB:CC.
 */
public class MACAddressValidator extends Validator {

    public MACAddressValidator(String customErrorMessage) {
        super(customErrorMessage);
    }

    @Override
    public boolean isValid(@NonNull EditText editText) {
        return editText.getText().toString().matches("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}");
    }
}
