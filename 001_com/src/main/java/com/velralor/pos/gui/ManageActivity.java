/*
 * Activity that shows a short toast with the manage-space text and finishes at once, so no screen
 * of its own stays open.
 */
package com.velralor.pos.gui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.velralor.pos.R;

import me.drakeet.support.toast.ToastCompat;

public class ManageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ToastCompat.makeText(this, getResources().getString(R.string.txt_manage_space_toast), Toast.LENGTH_SHORT).show();
		finish();	
	}
}
