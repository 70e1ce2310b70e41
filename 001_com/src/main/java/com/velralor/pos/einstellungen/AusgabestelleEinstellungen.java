package com.velralor.pos.einstellungen;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Settings screen; shows AusgabestelleEinstellungenFragment, which sets this activity's result itself.
 */
public class AusgabestelleEinstellungen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new AusgabestelleEinstellungenFragment()).commit();
        }
    }
}
