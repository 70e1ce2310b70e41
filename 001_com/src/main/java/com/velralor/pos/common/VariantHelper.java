/*
 * Picks the runtime permission list for the running Android API level and opens the
 * all-files-access settings screen on Android 11 and later when that access is missing.
 * getPermissionList chooses between a "demo" family and a normal family of arrays by a boolean,
 * then by Build.VERSION.SDK_INT. requestSpecialPermission relies on the caller's activity to
 * receive the settings result under the given request code. The transfer, update and path helpers
 * do no work beyond returning false, logging, or reading Environment.
 */
package com.velralor.pos.common;

import app.toast.ToastHelper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import com.velralor.pos.R;

import app.log.AppLog;

public class VariantHelper {
	/**
	 * Log tag that checkForUpdates passes to AppLog.
	 */
	private final static String TAG = "VariantHelper";
	
	/**
	 * Used below API 30 when the flag is false. It is the only normal list that asks for
	 * WRITE_EXTERNAL_STORAGE.
	 */
	public final static String normalPermissions[] = new String[]{
		    Manifest.permission.INTERNET,
		    Manifest.permission.ACCESS_NETWORK_STATE,
		    Manifest.permission.ACCESS_WIFI_STATE,
		    Manifest.permission.CHANGE_WIFI_STATE,
		    Manifest.permission.WRITE_EXTERNAL_STORAGE, 
		    Manifest.permission.READ_EXTERNAL_STORAGE, 
		    Manifest.permission.VIBRATE, 
		    Manifest.permission.WAKE_LOCK,
		    Manifest.permission.BROADCAST_STICKY,
		    Manifest.permission.NFC,
		    Manifest.permission.BLUETOOTH,
		    Manifest.permission.BLUETOOTH_ADMIN,
		    Manifest.permission.READ_SYNC_SETTINGS,
		    Manifest.permission.READ_SYNC_STATS,
		    Manifest.permission.WRITE_SYNC_SETTINGS,
		    Manifest.permission.RECEIVE_BOOT_COMPLETED
		   };
	
	/**
	 * Used on API 30, where it is the pre-30 list without WRITE_EXTERNAL_STORAGE.
	 */
	public final static String normalPermissionsAPI30[] = new String[]{
		    Manifest.permission.INTERNET,
		    Manifest.permission.ACCESS_NETWORK_STATE,
		    Manifest.permission.ACCESS_WIFI_STATE,
		    Manifest.permission.CHANGE_WIFI_STATE,
		    Manifest.permission.READ_EXTERNAL_STORAGE,
		    Manifest.permission.VIBRATE, 
		    Manifest.permission.WAKE_LOCK,
		    Manifest.permission.BROADCAST_STICKY,
		    Manifest.permission.NFC,
		    Manifest.permission.BLUETOOTH,
		    Manifest.permission.BLUETOOTH_ADMIN,
		    Manifest.permission.READ_SYNC_SETTINGS,
		    Manifest.permission.READ_SYNC_STATS,
		    Manifest.permission.WRITE_SYNC_SETTINGS,
		    Manifest.permission.RECEIVE_BOOT_COMPLETED
		   };

	/**
	 * Used on API 31 and 32. BLUETOOTH and BLUETOOTH_ADMIN are replaced by BLUETOOTH_SCAN and
	 * BLUETOOTH_CONNECT.
	 */
	public final static String normalPermissionsAPI31[] = new String[]{
		    Manifest.permission.INTERNET,
		    Manifest.permission.ACCESS_NETWORK_STATE,
		    Manifest.permission.ACCESS_WIFI_STATE,
		    Manifest.permission.CHANGE_WIFI_STATE,
		    Manifest.permission.READ_EXTERNAL_STORAGE,
		    Manifest.permission.VIBRATE, 
		    Manifest.permission.WAKE_LOCK,
		    Manifest.permission.BROADCAST_STICKY,
		    Manifest.permission.NFC,
		  	Manifest.permission.BLUETOOTH_SCAN,
		  	Manifest.permission.BLUETOOTH_CONNECT,
		    Manifest.permission.READ_SYNC_SETTINGS,
		    Manifest.permission.READ_SYNC_STATS,
		    Manifest.permission.WRITE_SYNC_SETTINGS,
		    Manifest.permission.RECEIVE_BOOT_COMPLETED
		   };
	
	/**
	 * Used on API 33 and above. READ_EXTERNAL_STORAGE is replaced by POST_NOTIFICATIONS, and
	 * everything else matches the API 31 list.
	 */
	public final static String normalPermissionsAPI33[] = new String[]{
		    Manifest.permission.INTERNET,
		    Manifest.permission.ACCESS_NETWORK_STATE,
		    Manifest.permission.ACCESS_WIFI_STATE,
		    Manifest.permission.CHANGE_WIFI_STATE,
		    Manifest.permission.POST_NOTIFICATIONS,
		    Manifest.permission.VIBRATE, 
		    Manifest.permission.WAKE_LOCK,
		    Manifest.permission.BROADCAST_STICKY,
		    Manifest.permission.NFC,
		  	Manifest.permission.BLUETOOTH_SCAN,
		  	Manifest.permission.BLUETOOTH_CONNECT,
		    Manifest.permission.READ_SYNC_SETTINGS,
		    Manifest.permission.READ_SYNC_STATS,
		    Manifest.permission.WRITE_SYNC_SETTINGS,
		    Manifest.permission.RECEIVE_BOOT_COMPLETED
		   };

	/**
	 * Same entries as normalPermissionsAPI30, so on API 30 the flag makes no difference to the
	 * result.
	 */
	public final static String normalDemoPermissionsAPI30[] = new String[]{
		    Manifest.permission.INTERNET,
		    Manifest.permission.ACCESS_NETWORK_STATE,
		    Manifest.permission.ACCESS_WIFI_STATE,
		    Manifest.permission.CHANGE_WIFI_STATE,
		    Manifest.permission.READ_EXTERNAL_STORAGE,
		    Manifest.permission.VIBRATE, 
		    Manifest.permission.WAKE_LOCK,
		    Manifest.permission.BROADCAST_STICKY,
		    Manifest.permission.NFC,
		    Manifest.permission.BLUETOOTH,
		    Manifest.permission.BLUETOOTH_ADMIN,
		    Manifest.permission.READ_SYNC_SETTINGS,
		    Manifest.permission.READ_SYNC_STATS,
		    Manifest.permission.WRITE_SYNC_SETTINGS,
		    Manifest.permission.RECEIVE_BOOT_COMPLETED
		   };
	
	/**
	 * Same entries as normalPermissionsAPI31, picked on API 31 and 32 when the flag is true.
	 */
	public final static String normalDemoPermissionsAPI31[] = new String[]{
		    Manifest.permission.INTERNET,
		    Manifest.permission.ACCESS_NETWORK_STATE,
		    Manifest.permission.ACCESS_WIFI_STATE,
		    Manifest.permission.CHANGE_WIFI_STATE,
		    Manifest.permission.READ_EXTERNAL_STORAGE,
		    Manifest.permission.VIBRATE, 
		    Manifest.permission.WAKE_LOCK,
		    Manifest.permission.BROADCAST_STICKY,
		    Manifest.permission.NFC,
		  	Manifest.permission.BLUETOOTH_SCAN,
		  	Manifest.permission.BLUETOOTH_CONNECT,
		    Manifest.permission.READ_SYNC_SETTINGS,
		    Manifest.permission.READ_SYNC_STATS,
		    Manifest.permission.WRITE_SYNC_SETTINGS,
		    Manifest.permission.RECEIVE_BOOT_COMPLETED
		   };
	
	/**
	 * Same entries as normalPermissionsAPI33, picked on API 33 and above when the flag is true.
	 */
	public final static String normalDemoPermissionsAPI33[] = new String[]{
		    Manifest.permission.INTERNET,
		    Manifest.permission.ACCESS_NETWORK_STATE,
		    Manifest.permission.ACCESS_WIFI_STATE,
		    Manifest.permission.CHANGE_WIFI_STATE,
		    Manifest.permission.POST_NOTIFICATIONS,
		    Manifest.permission.VIBRATE, 
		    Manifest.permission.WAKE_LOCK,
		    Manifest.permission.BROADCAST_STICKY,
		    Manifest.permission.NFC,
		  	Manifest.permission.BLUETOOTH_SCAN,
		  	Manifest.permission.BLUETOOTH_CONNECT,
		    Manifest.permission.READ_SYNC_SETTINGS,
		    Manifest.permission.READ_SYNC_STATS,
		    Manifest.permission.WRITE_SYNC_SETTINGS,
		    Manifest.permission.RECEIVE_BOOT_COMPLETED
		   };

	/**
	 * Below API 30 this is the only list that differs from its normal counterpart: it has 13
	 * entries and lacks READ_SYNC_SETTINGS, READ_SYNC_STATS and WRITE_SYNC_SETTINGS.
	 */
	public final static String normalDemoPermissions[] = new String[]{
			Manifest.permission.INTERNET,
			Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.ACCESS_WIFI_STATE,
		    Manifest.permission.CHANGE_WIFI_STATE,
		    Manifest.permission.WRITE_EXTERNAL_STORAGE, 
		    Manifest.permission.READ_EXTERNAL_STORAGE, 
		    Manifest.permission.VIBRATE, 
		    Manifest.permission.WAKE_LOCK,
		    Manifest.permission.BROADCAST_STICKY,
		    Manifest.permission.NFC,
		    Manifest.permission.BLUETOOTH,
		    Manifest.permission.BLUETOOTH_ADMIN,
		    Manifest.permission.RECEIVE_BOOT_COMPLETED
		   };


	/**
	 * Checks SDK thresholds from highest to lowest, and the first match wins. For example, SDK 32
	 * fails the TIRAMISU (33) test and passes S (31), so it gets an API 31 list. The flag only
	 * changes the result below API 30. The same static array instance is returned on every call,
	 * so writing into it changes later results.
	 */
	public static String[] getPermissionList(boolean showPosAppStartTimerInput) {
		if (showPosAppStartTimerInput) {
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? normalDemoPermissionsAPI33
					: Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? normalDemoPermissionsAPI31
					: Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? normalDemoPermissionsAPI30
					: normalDemoPermissions;
		} else {
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? normalPermissionsAPI33
					: Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? normalPermissionsAPI31
					: Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? normalPermissionsAPI30
					: normalPermissions;
		}
	}

	/**
	 * Does nothing below API 30 or when all-files access is already granted. Otherwise it shows a
	 * long toast explaining the request and opens the system settings screen.
	 */
	public static void requestSpecialPermission(Activity activity, int requestCode) {
		// Environment.isExternalStorageManager exists only from API 30, so this version check must
		// run before it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { //Android 11 (30)
			if (!Environment.isExternalStorageManager()) {
				ToastHelper.makeText(activity, R.string.allow_permissions_to_modify_storage_text, Toast.LENGTH_LONG).show();
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
				// The outcome arrives in the activity's onActivityResult with this requestCode.
				activity.startActivityForResult(intent, requestCode);
			}
		}
	}

	/**
	 * Returns false for any context.
	 */
	public static boolean checkForTransfer(Context context) {
		return false;
	}

	/**
	 * Returns false without calling the listener.
	 */
	public static boolean transferExternalMemory(Activity activity,
												 OnTransferExternalMemoryFinishListener listener) {
		return false;
	}

	/**
	 * Absolute path of the primary shared storage directory from Environment, and the context
	 * argument is not read.
	 */
	public static String getExternalPath(Context context) {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * Only writes a log line under TAG.
	 */
	public static void checkForUpdates(Activity activity) {
		AppLog.log(TAG, "Checking for updates not supported yet");
	}

	/**
	 * Callback type accepted by transferExternalMemory.
	 */
	public interface OnTransferExternalMemoryFinishListener {
		void onTransferExternalMemoryFinishListener();
	}

}
