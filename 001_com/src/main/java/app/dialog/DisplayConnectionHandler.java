/*
 * Receives the bind result for the scale display service. On connect it stores the service
 * interface on the ScaleController and hides the display at once, logging each step when a logger
 * is present. On disconnect it only logs.
 */
package app.dialog;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.sunmi.scaledisplay.ScaleDisplay;

public final class DisplayConnectionHandler implements ServiceConnection {
	public final ScaleController scale;

	public DisplayConnectionHandler(ScaleController scale) {
		this.scale = scale;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		ScaleController scale = this.scale;
		ScaleLogger logger = scale.logger;
		ScaleLogger scaleLogger = scale.logger;
		if (logger != null) {
			logger.LogD("SunmiS2Scale", "scaledisplay, connect()");
		}
		// The interface is stored before hideDisplay is called, so the controller keeps it even if
		// hiding fails. A RemoteException is logged, and the hidden message is still logged
		// afterwards.
		scale.display = ScaleDisplay.Stub.asInterface(binder);
		try {
			this.scale.display.hideDisplay();
		} catch (RemoteException e) {
			if (scaleLogger != null) {
				scaleLogger.LogE("SunmiS2Scale", e);
			}
		}
		if (scaleLogger != null) {
			scaleLogger.LogD("SunmiS2Scale", "scaledisplay, display hidden");
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		ScaleController scale = this.scale;
		ScaleLogger logger = scale.logger;
		if (logger != null) {
			logger.LogD("SunmiS2Scale", "scaledisplay, disconnect()");
		}
	}
}
