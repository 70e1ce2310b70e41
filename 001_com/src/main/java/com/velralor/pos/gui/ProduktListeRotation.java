/*
 * Shows a read-only product list passed in the launching intent, with a formatted total and an
 * optional discount line, in an immersive full-screen window. A helper is created in onCreate and
 * samples a sensor only between onResume and onPause. Each entry of the extras list is a map whose
 * keys anzahl, p_name and p_preis fill three columns.
 */
package com.velralor.pos.gui;

import app.log.AppLog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.velralor.pos.R;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.guihelper.ProduktListeRotationHelper;

import java.util.List;
import java.util.Map;

import app.ui.ProduktListeRotationActivityListener;

public class ProduktListeRotation extends Activity {

    /**
     * keys and itemIds are parallel: keys[i] is copied into the view with id itemIds[i].
     */
    public static final String[] keys = new String[]{"anzahl", "p_name",
            "p_preis"};
    public static final int[] itemIds = new int[]{R.id.listfragment_list_column1,
            R.id.listfragment_list_column2, R.id.listfragment_list_column3};
    public ProduktListeRotation activity;
    public ProduktListeRotationHelper helper;

    public ProduktListeRotation() {

    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onCreate(Bundle savedInstanceState) {
        AppLog.debug("ProduktListeRotation", "onCreate()");
        super.onCreate(savedInstanceState);
        activity = this;
        helper = new ProduktListeRotationHelper(this, new ProduktListeRotationActivityListener(this));
        setContentView(R.layout.produkt_liste_rotation);
        Bundle b = getIntent().getExtras();

        // Without extras the layout is shown with an empty list, total and discount line.
        if (b != null) {

            // data_list must be a serializable List of Map<String, String>; the unchecked cast is
            // not verified here.
            List<Map<String, String>> list = (List<Map<String, String>>) b
                    .getSerializable("data_list");

            if (list != null) {
                SimpleAdapter adapter = new SimpleAdapter(this, list,
                        R.layout.listfragment_orders_list, keys, itemIds);
                ListView listview = (ListView) findViewById(R.id.list);
                listview.setAdapter(adapter);
            }

            // A missing data_sum reads as 0 and is still formatted through PreisRunden.PRunden.
            float sum = b.getFloat("data_sum");
            TextView text = (TextView) findViewById(R.id.txt);
            text.setText(PreisRunden.PRunden(sum));

            String rabattString = b.getString("data_rabatt_name");
            float rabattWert = b.getFloat("data_rabatt_wert");
            TextView rabattName = (TextView) findViewById(R.id.rabattname);
            // A non-empty name with a value above 100 is shown alone; a value of 1 to 100 (or any
            // other nonzero value), e.g. 10, gets the text_rabatt label, as "label: name"; a value
            // of 0 leaves the text unchanged; an empty or missing name clears it.
            if (rabattString != null && rabattString.length() > 0) {
                if (rabattWert > 100) {
                    rabattName.setText(rabattString);
                } else if (rabattWert != 0) {
                    rabattName.setText(getText(R.string.text_rabatt) + ": "
                            + rabattString);
                }
            } else {
                rabattName.setText("");
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Sampling is paired with onPause so the sensor runs only while the screen is in the
        // foreground.
        helper.startSensorSampling();
    }

    @Override
    public final void onPause() {
        super.onPause();
        helper.stopSensorSampling();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        AppLog.debug("ProduktListeRotation", "onWindowFocusChanged(), hasFocus: " + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        // The flags are reapplied on every focus gain, so the immersive mode is restored whenever
        // the window regains focus.
        if (hasFocus) {
            // immersive sticky fullscreen with hidden navigation
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

}
