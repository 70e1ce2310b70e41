/*
 * Holds the state of one scale: its service manager, display interface, latest readings, number
 * formats, the views shown for it, and the activity used for dialogs and toasts. Construction
 * starts the scale service connection and binds the display service. ScaleConnectionHandler later
 * sets the static connected flag, which tare, applyDigitalTare, getInstance and waitUntilConnected
 * read. getInstance reuses one static instance while connected and builds a new one otherwise.
 */
package app.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.velralor.pos.R;
import com.sunmi.scaledisplay.ScaleDisplay;
import com.sunmi.scalelibrary.ScaleManager;

import java.text.DecimalFormat;

import app.toast.ToastHelper;

public final class ScaleController {
	/**
	 * Static flag written by ScaleConnectionHandler on connect and disconnect, and checked before
	 * tare and digital tare.
	 */
	public static boolean connected;
	public float price;
	public ImageView statusIcon;
	public TextView priceLabel;
	public TextView weightLabel;
	public TextView netLabel;
	public TextView tareLabel;
	public ImageView unitIcon;
	public ImageView tareIcon;
	public ImageView zeroIcon;
	/**
	 * Raw integer readings from the service; ScaleCallbackImpl overwrites all three on each data
	 * callback.
	 */
	public int weight;
	public int netWeight;
	public int tareWeight;
	public FragmentActivity activity;
	public final int themeId;
	public TextView captionLabel;
	public ImageView secondaryIcon;
	public TextView unitLabel;
	public TextView totalLabel;
	public TextView valueLabel;
	public TextView infoLabel;
	public TextView statusLabel;
	public TextView headerLabel;
	public TextView footerLabel;
	public ImageView stateIcon;
	/**
	 * The patterns give three and two fraction digits. The separator follows the default locale,
	 * which is why the dialogs replace commas with dots.
	 */
	public final DecimalFormat weightFormat;
	public final DecimalFormat priceFormat;
	public final ScaleLogger logger;
	public ScaleManager manager;
	public ScaleDisplay display;
	public float lastValue;
	public float editValue;
	public boolean busy;
	public boolean ready;
	public static ScaleController instance;
	public View statusView;
	private static Context displayContext;
	private static ServiceConnection displayConnection;

	public ScaleController(Context context, ScaleLogger logger) {
		this.weightFormat = new DecimalFormat("0.000");
		this.priceFormat = new DecimalFormat("0.00");
		this.themeId = R.style.AppTheme;
		this.logger = logger;
		// connect runs last, so the logger is already set when bindDisplay and the connection
		// handlers log.
		connect(context);
	}

	public static void tare(ScaleController scale) {
		ScaleLogger logger = scale.logger;
		try {
			if (connected) {
				scale.manager.tare();
				logger.LogD("SunmiS2Scale", "Tare");
				// The no-goods message is chosen when weight is zero, but the tare command has
				// already been sent by then.
				int messageId = scale.weight == 0 ? R.string.scale_cant_tare_no_goods : R.string.scale_tare;
				ToastHelper.makeText(scale.activity, messageId, Toast.LENGTH_SHORT).show();
			}
		} catch (RemoteException e) {
			logger.LogE("SunmiS2Scale", e);
		}
	}

	public static ScaleController getInstance(Context context, ScaleLogger logger) {
		// A new controller, and with it a new binding, is made whenever no instance exists or the
		// scale is not connected. While connected, the context and logger of later calls are
		// ignored.
		if (instance == null || !connected) {
			instance = new ScaleController(context, logger);
		}
		return instance;
	}

	public static void setTextEnabled(TextView textView, boolean enabled) {
		textView.setEnabled(enabled);
		if (enabled) {
			textView.setTextColor(textView.getResources().getColor(R.color.colorText));
		} else {
			textView.setTextColor(textView.getResources().getColor(R.color.colorTabHeaderSelected));
		}
	}

	public final void disconnect() {
		ScaleLogger logger = this.logger;
		try {
			// A NullPointerException from a null manager or statusView is caught and logged like
			// any other exception, so disconnect does not throw.
			this.manager.cancelGetData();
			this.statusView.setVisibility(View.GONE);
			logger.LogD("SunmiS2Scale", "disconnect()");
		} catch (Exception e) {
			logger.LogE("SunmiS2Scale", e);
		}
	}

	public final void connect(Context context) {
		ScaleManager scaleManager = ScaleManager.getInstance(context);
		this.manager = scaleManager;
		scaleManager.connectService(new ScaleConnectionHandler(this));
		bindDisplay(context);
	}

	public final boolean applyDigitalTare(int tareValue) {
		ScaleLogger logger = this.logger;
		boolean success = false;
		// Accepts 1 to 5998 inclusive while connected. Zero, negatives, larger values or no
		// connection return false without calling the service.
		if (tareValue > 0 && tareValue <= 5998 && connected) {
			try {
				this.manager.digitalTare(tareValue);
				logger.LogD("SunmiS2Scale", "New Tara: " + tareValue);
				success = true;
			} catch (RemoteException e) {
				logger.LogE("SunmiS2Scale", e);
			}
		}
		return success;
	}

	public final void bindDisplay(Context context) {
		if (context != null) {
			// Only one display binding is kept, in static fields, so an earlier one is unbound
			// first. An IllegalArgumentException from a connection that is no longer bound is
			// ignored. A null context does nothing at all.
			if (displayConnection != null) {
				try {
					displayContext.unbindService(displayConnection);
				} catch (IllegalArgumentException ignored) {
				}
				displayConnection = null;
				displayContext = null;
			}
			// The application context holds the binding, so it does not depend on the activity
			// that was passed in.
			Context appContext = context.getApplicationContext();
			Intent intent = new Intent("ACTION_SCALE_SERVICE");
			intent.setPackage("com.sunmi.scaledisplay");
			ServiceConnection connection = new DisplayConnectionHandler(this);
			// The display service is started if it is not running.
			boolean bound = appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
			displayContext = appContext;
			displayConnection = connection;
			ScaleLogger logger = this.logger;
			if (logger != null) {
				logger.LogD("SunmiS2Scale", "scaledisplay, connect(), bind ret: " + bound);
			}
		}
	}

	public final boolean waitUntilConnected() {
		long startTime;
		startTime = System.currentTimeMillis();
		// Polls every 100 ms for up to 1500 ms. Interrupts are ignored and polling goes on, so the
		// calling thread blocks for about 1.5 s when no connection arrives.
		while (!connected && (System.currentTimeMillis() < (startTime + 1500L))) {
			try {
				Thread.sleep(100L);
			} catch (InterruptedException ignored) {
			}
		}
		ScaleLogger logger = this.logger;
		if (logger != null) {
			logger.LogD("SunmiS2Scale",
					new StringBuilder("waitUntilConnected(), time: ").append(startTime).append("ms").toString());
		}
		return connected;
	}
}
