/*
 * Limits the digits after the first dot in an EditText to precision. An edit that goes past the
 * limit is undone by restoring the last accepted text, and the next callback restores the cursor
 * one place to the left.
 */
package com.velralor.pos.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.log.AppLog;

public class CTextWatcher implements TextWatcher {
    private EditText editText;
    private String oldText = "";
    private int oldStart;
    private int oldEnd;
    private boolean adjustSelection = false;
    private int precision;

    private static final String TAG = "CTextWatcher";

    public CTextWatcher(EditText editText, int precision){
        this.editText = editText;
        this.precision = precision;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            if (adjustSelection) {
                adjustSelection = false;
                editText.setSelection(Math.min(oldStart - 1, s.length()), Math.min(oldEnd - 1, s.length()));
            }

            String inputText = s.toString();

            int posOfDot = s.toString().indexOf(".");
            if (posOfDot >= 0) {
                // With precision 2, "1.234" gives the substring ".234" of length 4 > 3 and is
                // rejected, while "1.23" is accepted and stored in oldText.
                if (inputText.substring(posOfDot).length() > precision + 1) {
                    adjustSelection = true;
                    oldStart = editText.getSelectionStart();
                    oldEnd = editText.getSelectionEnd();
                    // setText calls onTextChanged again, where adjustSelection moves the saved
                    // selection one place left, clamped to the restored text's length.
                    editText.setText(oldText);
                } else {
                    oldText = inputText;
                }
            } else {
                oldText = inputText;
            }
        } catch (Exception ex) {
            AppLog.error(TAG, ex);
        }
    }

    @Override
    synchronized public void afterTextChanged(Editable s) {
    }
}
