/*
 * Edits the RKSV AES key in a dialog that closes on its positive button only when the
 * caller-supplied FormEditText passes validation. The framework's own EditText stays hidden, so
 * the text comes only from mEt. showDialog lets the base class build the dialog, then takes over
 * the positive button.
 */
package com.velralor.pos.einstellungen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.andreabaccega.widget.FormEditText;

public class AESKeyPreference extends EditTextPreference
{
    /**
     * Null until setEditText is called, and the positive button handler dereferences it, so it
     * must be set before that button is pressed.
     */
    private FormEditText mEt;

    public AESKeyPreference(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public AESKeyPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AESKeyPreference(Context context)
    {
        super(context);
    }

    public void setEditText(FormEditText et) {mEt = et; }

    /**
     * The key is typed into mEt; the framework's own edit field is kept hidden in the dialog
     * layout, where showDialog asks it for the window's insets controller.
     */
    @Override
    protected void onAddEditTextToDialogView(View dialogView, EditText editText)
    {
        editText.setVisibility(View.GONE);
        ((ViewGroup) dialogView).addView(editText);
    }

    @Override
    public void showDialog(final Bundle state)
    {
        // The dialog and its buttons exist only after this call, which is why getDialog and
        // getButton come after it.
        super.showDialog(state);

        final OnPreferenceChangeListener onPreferenceChangeListener = getOnPreferenceChangeListener();
        final AlertDialog dlg = (AlertDialog) getDialog();
        getEditText();
        final Preference thisPreference = this;

        Button b = dlg.getButton(DialogInterface.BUTTON_POSITIVE);

        // Overriding this listener stops the dialog's automatic dismiss, so invalid input leaves
        // the dialog open.
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                boolean  hasError   = !mEt.testValidity();

                if (!hasError)
                {
                    // Without a change listener nothing is stored, yet the dialog still closes.
                    if (onPreferenceChangeListener != null)
                    {
                        String text = mEt.getText().toString();
                        // commit writes the key synchronously before the listener is told, so the
                        // listener's return value cannot undo the save.
                        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(v.getContext().getApplicationContext()).edit();
                        edit.putString("pref_ConfigRKSV_AES", text);
                        edit.commit();

                        onPreferenceChangeListener.onPreferenceChange(thisPreference,text);
                    }
                    dlg.dismiss();
                    mEt.setError(null);
                }
            }
        });
    }

}
