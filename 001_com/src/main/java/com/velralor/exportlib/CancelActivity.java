/*
 * Shows a yes/no cancel dialog and reports its state through "com.velralor.exportlib.cancel_req"
 * broadcasts limited to this app's package, carrying an "action" extra: 1 when the dialog opens, 3
 * for yes, 2 for no or dismissal. mAction records that a button has already reported, so onDestroy
 * sends 2 only when the dialog closes without a choice.
 */
package com.velralor.exportlib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class CancelActivity extends Activity implements View.OnClickListener {

	/**
	 * Set by either button before finish(), so onDestroy does not send a second broadcast.
	 */
	private boolean mAction = false;

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.dlg_yes_bt) {
			Intent intent = new Intent();
			intent.putExtra("action", 3);
			intent.setPackage(getPackageName());
			intent.setAction("com.velralor.exportlib.cancel_req");
			sendBroadcast(intent);
			mAction = true;
			finish();
		} else if (id == R.id.dlg_no_bt) {
			Intent in2 = new Intent();
			in2.putExtra("action", 2);
			in2.setPackage(getPackageName());
			in2.setAction("com.velralor.exportlib.cancel_req");
			sendBroadcast(in2);

			mAction = true;
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_cancel);

		setTitle(R.string.dlg_title);

		findViewById(R.id.dlg_yes_bt)
				.setOnClickListener(this);

		findViewById(R.id.dlg_no_bt).setOnClickListener(this);
		// Action 1 announces that the dialog is open; either 3 or 2 follows, from a button or from
		// onDestroy.
		Intent in = new Intent();
		in.putExtra("action", 1);
		in.setAction("com.velralor.exportlib.cancel_req");
		in.setPackage(getPackageName());
		sendBroadcast(in);

	}

	@Override
	public void onDestroy() {
		// Dismissed without a choice: report the cancel request as withdrawn
		if (!mAction) {
			Intent intent = new Intent();
			intent.putExtra("action", 2);
			intent.setAction("com.velralor.exportlib.cancel_req");
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
		}
		super.onDestroy();
	}
}
