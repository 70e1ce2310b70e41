package com.velralor.pos.einstellungen;

import android.os.Bundle;

import com.velralor.pos.guihelper.MyFragmentActivity;

/**
 * Settings screen (a MyFragmentActivity, as the RKSV receipts and the print dialog it offers need); shows KellnerEinstellungenFragment, which sets this activity's result itself.
 */
public class KellnerEinstellungen extends MyFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new KellnerEinstellungenFragment()).commit();
        }
    }
}
