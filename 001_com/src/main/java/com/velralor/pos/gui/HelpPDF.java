/*
 * Activity that only displays the help_pdf layout and has no behaviour of its own.
 */
package com.velralor.pos.gui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velralor.pos.R;

public class HelpPDF extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_pdf);	
	}
}
