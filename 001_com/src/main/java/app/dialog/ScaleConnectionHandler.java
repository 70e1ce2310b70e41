/*
 * Reacts to the scale service binding. On connect it checks whether the device is rooted and reads
 * the firmware version, logging both. It sets the shared connected flag when the device is not
 * rooted, and otherwise drops the controller's manager. Disconnect clears the flag.
 */
package app.dialog;

import android.os.RemoteException;

import com.sunmi.scalelibrary.ScaleManager;

public final class ScaleConnectionHandler implements ScaleManager.ScaleServiceConnection {
	public final ScaleController scale;

	public ScaleConnectionHandler(ScaleController scale) {
		this.scale = scale;
	}

	@Override
	public final void onServiceConnected() {
		ScaleController scale = this.scale;
		try {
			boolean rooted = com.velralor.sunmis2scalelib.TamperingProtection.isRooted();
			ScaleLogger logger = scale.logger;
			StringBuilder firmwareMsg = new StringBuilder();
			firmwareMsg.append("1. Device is rooted: ");
			firmwareMsg.append(rooted);
			logger.LogD("SunmiS2Scale", firmwareMsg.toString());
			int firmwareVersion = scale.manager.getFirmwareVersion();
			int minVersion = 11051;
			ScaleLogger scaleLogger = scale.logger;
			StringBuilder versionMsg = new StringBuilder();
			versionMsg.append("2. SunmiS2Scale Firmware version: ");
			versionMsg.append(firmwareVersion);
			versionMsg.append(", is OK: ");
			// The version comparison is only logged; whether the scale counts as connected depends
			// on the rooted check alone. For example, version 11000 on an unrooted device still
			// connects.
			boolean isValidVersion = firmwareVersion >= minVersion;
			versionMsg.append(isValidVersion);
			scaleLogger.LogD("SunmiS2Scale", versionMsg.toString());
			if (!rooted) {
				scaleLogger.LogD("SunmiS2Scale", "SunmiS2Scale connected");
				ScaleController.connected = true;
				return;
			}
			// With the manager null and connected left false, later commands guarded by connected
			// are skipped.
			scale.manager = null;
			scaleLogger.LogE("SunmiS2Scale", "Wrong SunmiS2Scale Firmware version");
			return;
		} catch (RemoteException e) {
			scale.logger.LogE("SunmiS2Scale", "Error getting Sunmi SunmiS2Scale Firmware version");
			scale.manager = null;
			return;
		}
	}

	@Override
	public final void onServiceDisconnect() {
		ScaleController.connected = false;
		this.scale.logger.LogD("SunmiS2Scale", "SunmiS2Scale Service disconnected");
	}
}
