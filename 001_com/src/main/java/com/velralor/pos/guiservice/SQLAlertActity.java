/*
 * Shows an alert whose title, message and optional extra info come from intent extras, and wires
 * the OK button to ClickDispatcher with the value 23. When the intent has no extras, the activity
 * finishes without setting a layout.
 */
package com.velralor.pos.guiservice;

import app.ui.handlers.ClickDispatcher;

import app.log.AppLog;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velralor.pos.R;

public class SQLAlertActity extends FragmentActivity {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		AppLog.log("SQLAlertActity", "onCreate()");
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// finish() does not stop onCreate, so the else branch is what keeps the UI from being
		// built.
		if (extras == null) 
			finish();
		else {
			CharSequence title = extras.getCharSequence("SQLAlertActity_title_extra");
			CharSequence msg = extras.getCharSequence("SQLAlertActity_msg_extra");
			CharSequence info = extras.getCharSequence("SQLAlertActity_info_extra");
			setTitle(title);
			setContentView(R.layout.sql_alert_dialog);
			TextView tw = (TextView) findViewById(R.id.sql_alert_msg);
			tw.setText(msg);
			// The info view is set only for a non-empty value; otherwise it keeps the text from
			// the layout.
			if (info!=null && info.length()>0) {
				tw = (TextView) findViewById(R.id.sql_alert_info);
				tw.setText(info);
			}
			Button buttonOK = (Button) findViewById(R.id.sql_alert_OK_button);
			buttonOK.setOnClickListener(new ClickDispatcher(this, 23));
		}
	}
}
