/*
 * Short-lived activity that checks whether a USB or Bluetooth printer is configured and, for USB,
 * runs printer discovery while showing a connecting message. onCreate reads pref_RKSVActivate and
 * the printer configuration, then finishes when there is nothing to do. Otherwise it starts
 * discovery through TMPrinterSearchHelper with discoveryListener and, six seconds later, posts an
 * ActionRunnable. onDestroy stops discovery and unregisters printerReceiver.
 */
package com.velralor.pos.print;

import app.license.ActionReceiver;

import app.ui.handlers.ActionRunnable;

import app.pos.misc.PrinterDiscoveryListener;

import app.log.AppLog;

import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velralor.pos.R;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.shareddb.printer.TMPrinterSearchHelper;
import com.velralor.shareddb.support.ServiceSupporter;

public class USBBTPrinterCheck extends FragmentActivity {

	public final static int NO_RESULT = 0;
	/**
	 * Set to this in onCreate; onDestroy tears down discovery only when both this field and
	 * printerSearchHelper are non-null.
	 */
	public USBBTPrinterCheck activity = null;
	// Printer Discovery variables.
	public TMPrinterSearchHelper printerSearchHelper;
	public PrinterDiscoveryListener discoveryListener = new PrinterDiscoveryListener(
			this);
	
	public final ActionReceiver printerReceiver = new ActionReceiver(
			this, 2);
	
	/**
	 * Standardmethode
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.info("USBPrinterCheck", "onCreate");
		activity = this;

		Bundle extras = getIntent().getExtras();
		
		if (extras != null) {
			extras.getBoolean("USBPrinterCheck_Manual_call");
		}
		
		Datenbankzugriff db = Datenbankzugriff.getInstance(getApplicationContext());
		ServiceSupporter support = ServiceSupporter.getinstance(getApplicationContext());
		
		// RKSV aktiviert?
		final boolean aktiveBONKONFIG = (PreferenceManager
				.getDefaultSharedPreferences(this.activity
						.getApplicationContext()).getBoolean(
						"pref_RKSVActivate", false));
		
		

		boolean servermode = support.isServer();

		final boolean USBcheckConfig = db.USBPrinterConfigured(
				this.activity, servermode);
		
		final boolean BTcheckConfig = db.BTPrinterConfigured(
				this.activity, servermode);
		
		// finish() only marks the activity to close; the rest of onCreate, including
		// setContentView and the delayed runnable, still runs.
		if(support.isknotengeRunning()) {
			finish();
		}else if (!USBcheckConfig && !BTcheckConfig && !aktiveBONKONFIG) {
			finish();
		}
		

		setContentView(R.layout.customerprinter);
		setTitle(getResources().getText(R.string.usbconnection));
		TextView textView = (TextView) this.findViewById(R.id.pprinterhinmsg);
		
		// Discovery runs only for a USB configuration; a Bluetooth-only configuration reaches
		// finish() below.
		if(USBcheckConfig) {
			textView.setText(R.string.usbconnectingmsg);
			printerSearchHelper = new TMPrinterSearchHelper(this,
					discoveryListener);
			// Actually stop previous discovery and start again.
			// Stop printer discovery process if previous process is in
			// execution.
			AppLog.info("USBPrinterCheck", "stop and finish");
			// Stopping first ends any discovery still running before start. A false start result
			// finishes the activity, but only after the one-second wait.
			printerSearchHelper.stop();
			AppLog.info("USBPrinterCheck", "start Discovery");
			boolean start = printerSearchHelper.start();
		    
		    try {
		       Thread.sleep(1000);
		    } catch (InterruptedException e) {
		       AppLog.error("USBPrinterCheck", e);
		    }
			if(!start) {
				finish();
			}
		} else {
			finish();
			
		}
		
		// Posted on every path, six seconds later, to a handler on the looper of the thread that
		// ran onCreate.
		new Handler().postDelayed(new ActionRunnable(this, 2), 6000);
		
	}

	

	@Override
	public final void onDestroy() {
		// Make sure we stop printer discovery.
		super.onDestroy();

		try {
			if (this.activity != null && this.printerSearchHelper != null) {
				AppLog.info("USBPrinterCheck", "onDestroy");
				boolean ready = false;
				// Calls stop repeatedly until it reports true, so onDestroy blocks until discovery
				// has ended.
				while (!ready) {
					ready = this.printerSearchHelper.stop();
				}
				
				this.activity.unregisterReceiver(this.printerReceiver);
			}
		} catch (Exception e) {
		}
		// Any exception from stopping or unregistering is ignored, and the listener reference is
		// dropped either way.
		this.discoveryListener = null;
	} 
	
}
