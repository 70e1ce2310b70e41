/*
 * Wraps a native printer handle so Java callers can build print content, connect, read status and
 * settings, check passwords and update firmware. Nearly every public call follows one pattern: log
 * the call, check the handle, call the matching native function, turn a nonzero result into an
 * Epos2Exception, and log the return. The private on* methods take result codes and data and pass
 * them to whichever listener was set while a handle existed. Firmware updates run on background
 * threads: prepareDownload reads the printer's mode, the image is downloaded or reused from the
 * cached firmwareImage, and writeFirmware picks a write route from the image's file type. connect
 * must succeed first, because later secure reconnects and firmware routes read the recorded target
 * and timeout.
 */
package com.epson.epos2.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;

import com.epson.epos2.ConnectionListener;
import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.tmutility.data.JSONData;
import com.epson.epos2.storage.ConnectionInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.net.ssl.SSLException;

import org.json.JSONObject;

/**
 * Depends on members that CommonPrinter supplies rather than this class: mPrinterHandle, mContext,
 * mPrinterSeries, mLang, mConnectedTarget, mConnectTimeout, mInterval, mPrinterId, checkHandle and
 * the outputLog* helpers. The handle is the central shared state. Most methods read it, and only
 * initializePrinterInstance, switchToSecureConnection and finalize replace or release it.
 */
public class Printer extends CommonPrinter
{
	//Models
	public static final int TM_M10						= 0;
	/**
	 * Model values reach native code unchanged as printerSeries. They are passed from the
	 * constructor, and again when switchToSecureConnection rebuilds the handle from
	 * mPrinterSeries.
	 */
	public static final int TM_M30						= 1;
	public static final int TM_P20						= 2;
	public static final int TM_P60						= 3;
	public static final int TM_P60II					= 4;
	public static final int TM_P80						= 5;
	public static final int TM_T20						= 6;
	public static final int TM_T60						= 7;
	public static final int TM_T70						= 8;
	public static final int TM_T81						= 9;
	public static final int TM_T82						= 10;
	public static final int TM_T83						= 11;
	public static final int TM_T88						= 12;
	public static final int TM_T90						= 13;
	public static final int TM_T90KP					= 14;
	public static final int TM_U220                     = 15;
	public static final int TM_U330                     = 16;
	public static final int TM_L90                      = 17;
	public static final int TM_H6000                    = 18;
	public static final int TM_T83III                   = 19;
	public static final int TM_T100                     = 20;
	/**
	 * The numbering jumps from 20 to 22 here and from 28 to 30 below, so these values cannot be
	 * used as a dense array index or as a count of models.
	 */
	public static final int TM_M30II                    = 22;
	public static final int TS_100                      = 23;
	public static final int TM_M50                      = 24;
	public static final int TM_T88VII                   = 25;
	public static final int TM_L90LFC                   = 26;
	public static final int EU_M30                      = 27;
	public static final int TM_L100                     = 28;
	public static final int TM_P20II                    = 30;
	public static final int TM_P80II                    = 31;
	public static final int TM_M30III                   = 32;
	public static final int TM_M50II                    = 33;
	public static final int TM_M55                      = 34;
	public static final int TM_U220II                   = 35;
	public static final int SB_H50                      = 36;
	public static final int SB_M30                      = 37;


	//Paper Width
	public static final int SETTING_PAPERWIDTH_58_0          = 2;
	/**
	 * Paper-width values, like the density and speed values below, go as map values through
	 * setPrinterSetting and come back as the value in onGetPrinterSetting. The Java code passes
	 * them on without checking them against these constants.
	 */
	public static final int SETTING_PAPERWIDTH_60_0          = 3;
	public static final int SETTING_PAPERWIDTH_70_0          = 4;
	public static final int SETTING_PAPERWIDTH_76_0          = 5;
	public static final int SETTING_PAPERWIDTH_80_0          = 6;
	/**
	 * The value 100000 is used by the width, density and speed NOT_SETTING_TARGET constants alike,
	 * so on its own it cannot tell which group a value came from.
	 */
	public static final int SETTING_PAPERWIDTH_NOT_SETTING_TARGET = 100000;

	//Print Density
	public static final int SETTING_PRINTDENSITY_DIP         = 100;
	/**
	 * The numeric order of these values does not follow the order of the name suffixes. Suffixes
	 * 100 to 130 use 0 to 6, suffixes 70 to 95 use 65530 to 65535, and DIP uses 100, so compare
	 * them only for equality.
	 */
	public static final int SETTING_PRINTDENSITY_100         = 0;
	public static final int SETTING_PRINTDENSITY_105         = 1;
	public static final int SETTING_PRINTDENSITY_110         = 2;
	public static final int SETTING_PRINTDENSITY_115         = 3;
	public static final int SETTING_PRINTDENSITY_120         = 4;
	public static final int SETTING_PRINTDENSITY_125         = 5;
	public static final int SETTING_PRINTDENSITY_130         = 6;
	public static final int SETTING_PRINTDENSITY_70          = 65530;
	public static final int SETTING_PRINTDENSITY_75          = 65531;
	public static final int SETTING_PRINTDENSITY_80          = 65532;
	public static final int SETTING_PRINTDENSITY_85          = 65533;
	public static final int SETTING_PRINTDENSITY_90          = 65534;
	public static final int SETTING_PRINTDENSITY_95          = 65535;
	public static final int SETTING_PRINTDENSITY_NOT_SETTING_TARGET = 100000;

	//Print Speed
	public static final int SETTING_PRINTSPEED_1             = 1;
	public static final int SETTING_PRINTSPEED_2             = 2;
	public static final int SETTING_PRINTSPEED_3             = 3;
	public static final int SETTING_PRINTSPEED_4             = 4;
	public static final int SETTING_PRINTSPEED_5             = 5;
	public static final int SETTING_PRINTSPEED_6             = 6;
	public static final int SETTING_PRINTSPEED_7             = 7;
	public static final int SETTING_PRINTSPEED_8             = 8;
	public static final int SETTING_PRINTSPEED_9             = 9;
	public static final int SETTING_PRINTSPEED_10            = 10;
	public static final int SETTING_PRINTSPEED_11            = 11;
	public static final int SETTING_PRINTSPEED_12            = 12;
	public static final int SETTING_PRINTSPEED_13            = 13;
	public static final int SETTING_PRINTSPEED_14            = 14;
	public static final int SETTING_PRINTSPEED_15            = 15;
	public static final int SETTING_PRINTSPEED_16            = 16;
	public static final int SETTING_PRINTSPEED_17            = 17;
	public static final int SETTING_PRINTSPEED_NOT_SETTING_TARGET = 100000;

	//For getPrinterSetting
	public static final int SETTING_PAPERWIDTH               = 0;
	public static final int SETTING_PRINTDENSITY             = 1;
	public static final int SETTING_PRINTSPEED               = 2;
	public static final int SETTING_OTHER                    = 3;

	//Battery Level
	public static final int BATTERY_LEVEL_0                  = 0;
	public static final int BATTERY_LEVEL_1                  = 1;
	public static final int BATTERY_LEVEL_2                  = 2;
	public static final int BATTERY_LEVEL_3                  = 3;
	public static final int BATTERY_LEVEL_4                  = 4;
	public static final int BATTERY_LEVEL_5                  = 5;
	public static final int BATTERY_LEVEL_6                  = 6;

	//for Wireless
	public static final int WIFI_SIGNAL_NO                   = 0;
	public static final int WIFI_SIGNAL_FAIL                 = 1;
	public static final int WIFI_SIGNAL_GOOD                 = 2;
	public static final int WIFI_SIGNAL_EXCELLENT            = 3;

	//for getMaintenance
	public static final int MAINTENANCE_COUNTER_PAPERFEED    = 0;
	public static final int MAINTENANCE_COUNTER_AUTOCUTTER   = 1;
	public static final int MAINTENANCE_COUNTER_OTHER        = 2;

	//for getWarning/getRemoval/getAutoRecovery/getError
	public static final int EVENT_BATTERY_ENOUGH             = 10;
	public static final int EVENT_BATTERY_EMPTY              = 11;

	public static final int EVENT_REMOVAL_WAIT_PAPER         = 16;
	public static final int EVENT_REMOVAL_WAIT_NONE          = 17;

	public static final int EVENT_AUTO_RECOVER_ERROR         = 20;
	public static final int EVENT_AUTO_RECOVER_OK            = 21;

	public static final int EVENT_UNRECOVERABLE_ERROR        = 22;

	public static final int EVENT_REMOVAL_DETECT_PAPER       = 23;
	public static final int EVENT_REMOVAL_DETECT_PAPER_NONE  = 24;
	public static final int EVENT_REMOVAL_DETECT_UNKNOWN     = 25;

	// Firmware mode
	/**
	 * Firmware mode: Normal
	 */
	public static final int FIRMWARE_MODE_NORMAL = 1;

	/**
	 * Firmware mode: Memory rewrite mode
	 */
	public static final int FIRMWARE_MODE_MEMORY_REWRITE = 2;

	// Maximum length of Print job ID
	private static final int MAX_PRINTJOBID_LENGTH = 30;
	// Minimum length of Print job ID
	private static final int MIN_PRINTJOBID_LENGTH = 1;

	//Errors
	public static final int HIGH_VOLTAGE_ERR                 = 0;
	public static final int LOW_VOLTAGE_ERR                  = 1;

	// Paper removal
	public static final int REMOVAL_DETECT_PAPER = 0;
	public static final int REMOVAL_DETECT_PAPER_NONE = 1;
	public static final int REMOVAL_DETECT_UNKNOWN = 2;

	// for setting an ePOS-Print Layout parameter
	// Receipt for roll paper
	public static final int LAYOUT_RECEIPT          = 0;
	// Label for normal label
	public static final int LAYOUT_LABEL            = 1;
	// Label for black mark position
	public static final int LAYOUT_LABEL_BM         = 2;
	// Receipt for black mark position
	public static final int LAYOUT_RECEIPT_BM       = 3;

	/**
	 * The plain names are single keys that onPtrGetPrinterInformation walks one level at a time
	 * with getJSONObject. The slash-separated keys further down are whole paths, handed to
	 * JSONData.getJSONValue2, FirmwareInfo.getJsonValue or EposSdkJson.convertJsonValue.
	 */
	public static final String JSON_KEY_PRINTERSPEC_NAME           = "PrinterSpec";
	public static final String JSON_KEY_PRODUCT_NAME               = "Product";
	public static final String JSON_KEY_SERIALNO_NAME              = "SerialNo";
	public static final String JSON_KEY_MAINTENANCE_NAME           = "Maintenance";
	public static final String JSON_KEY_THERMALHEAD_NAME           = "ThermalHead";
	public static final String JSON_KEY_N_WARNINGDOT_NAME          = "NumberOfWarningDot";
	public static final String JSON_KEY_P_WARNINGDOT_NAME          = "PositionOfWarningDot";
	public static final String JSON_KEY_N_BROKENDOT_NAME           = "NumberOfBrokenDot";
	public static final String JSON_KEY_P_BROKENDOT_NAME           = "PositionOfBrokenDot";
	/**
	 * Volume and Encrypted decide the early returns in switchToSecureConnection, and the UserID
	 * path gives the user id it authenticates with on TCP.
	 */
	public static final String JSON_KEY_FORMATINFO_VOLUME          = "FormatInfo/Volume";
	public static final String JSON_KEY_FORMATINFO_ENCRYPTED       = "FormatInfo/Encrypted";
	public static final String JSON_KEY_SETTING_PASSWORD_USERID    = "Setting/Password/UserID";
	/**
	 * PASSWORDAUTH and ADMINID are read by onVerifyPassword. WPAPSK_KEY is the path whose value
	 * convertJsonValue rewrites, both in setPrinterSettingEx with a password and in
	 * onGetPrinterSettingEx.
	 */
	public static final String JSON_KEY_SETTING_NWDEVINFO_PASSWORDAUTH = "Setting/NwDevInfo/PasswordAuth";
	public static final String JSON_KEY_SETTING_NWDEVINFO_ADMINID  = "Setting/NwDevInfo/AdminId";
	public static final String JSON_KEY_SETTING_WIFICFG_WPAPSK_KEY = "Setting/WifiCfg/WpaPsk/Key";
	/**
	 * writeFirmware_EFX reads this path from the printer's firmware JSON and compares it with
	 * fixed lists of values to choose its write route.
	 */
	public static final String JSON_KEY_UPDATEINFO_E_2             = "UpdateInfo/E/2";

	// Internal state used by updateFirmware API
	protected byte[] firmwareImage = null;
	/**
	 * Set together with firmwareImage in UpdateFirmwareMain.OnSuccess and never set back to null
	 * in this class. downloadMain reuses the cached image when model and version match, and both
	 * verifyUpdate overloads refuse to start while either field is null.
	 */
	protected FirmwareInfo currentImagesFirmwareInfo = null;
	/**
	 * Passed as the timeout of checkSecurity and preUpdate in writeFirmwareImageHttps; the final
	 * update call takes no timeout argument.
	 */
	public static final int HTTPS_TIMEOUT = 30000;
	protected static final int ACTIVATE_ADMIN_ACCESS_TIMEOUT = 5000;
	/**
	 * Timeout given to nativeEpos2StartBTEncryption when switchToSecureConnection starts
	 * encryption on a Bluetooth link.
	 */
	protected static final int START_BT_ENCRYPTION_TIMEOUT = 5000;

	/**
	 * Listener fields change only through the setters below, which do nothing while mPrinterHandle
	 * is 0. finalize clears four of them: status, receive, connection and printer information.
	 */
	private ReceiveListener mReceiveListener;
	private ConnectionListener mConnectionListener;
	/**
	 * Has only a private setter. getPrinterInformation installs it just before the native request,
	 * so onPtrGetPrinterInformation has a listener to deliver to.
	 */
	private PrinterInformationListener mPrinterInformationListener;
	private SetPrinterSettingExListener mSetPrinterSettingExListener;
	private GetPrinterSettingExListener mGetPrinterSettingExListener;
	private VerifyPasswordListener mVerifyPasswordListener;
	private StatusChangeListener mStatusChangeListener;

	/**
	 * コンストラクタ
	 */
	public Printer(int printerSeries, int lang, Context context)
			throws Epos2Exception {
		// Logging is set up first so that every later step can be logged, including a failed
		// native init.
		this();
		initializeOuputLogFunctions(context);

		// ConnectionInfo に格納先のパスを設定する
		ConnectionInfo.setStoragePath(context);

		outputLogCallFunction(
				"Printer",		// 関数名
				printerSeries,
				lang,
				context
		);

		//Setting NATIVE JNI Environment
		try {
			// The native environment is set up by calling NativeInitializer.initializeNativeEnv
			// through reflection. Any failure is only logged and printed, so construction
			// continues to handle creation.
			Class<?> clz = Class.forName("com.epson.epos2.NativeInitializer");
			Method m = clz.getDeclaredMethod("initializeNativeEnv", new Class[]{Context.class});
			m.setAccessible(true);
			m.invoke(clz, context);
		}
		catch (Exception e) {
			outputException("Printer", e);
			e.printStackTrace();
		}

		// Stored so that switchToSecureConnection can create a replacement handle with the same
		// series and language, and so that mContext is available to connect and the secure native
		// calls.
		mContext = context;
		mPrinterSeries = printerSeries;
		mLang = lang;

		// Handle creation comes last. A failure here throws from the constructor with mContext,
		// mPrinterSeries and mLang already stored.
		initializePrinterInstance(printerSeries, lang);

		outputLogReturnFunction(
				"Printer",
				0,
				printerSeries,
				lang,
				context
		);
	}

	/**
	 * Skips logging setup, native initialisation and handle creation. Anyone using it must call
	 * initializePrinterInstance before any method that needs mPrinterHandle, and before setting
	 * listeners, which are ignored without a handle.
	 */
	public Printer() {
	}

	/**
	 * Creates a native handle for the series and language and stores it in mPrinterHandle. It does
	 * not release an earlier handle, so switchToSecureConnection destroys the old one before
	 * calling it.
	 */
	public void initializePrinterInstance(int printerSeries, int lang)
			throws Epos2Exception {

		// One-element out-array; the native call writes the new handle into index 0.
		long[] printerHandle = new long[1];

		int resultCode;

		resultCode = nativeEpos2CreateHandle(
				printerSeries,
				lang,
				printerHandle
			);

		// On failure the info log is written and mPrinterHandle keeps its previous value. A
		// rebuild that fails after the old handle was destroyed and zeroed therefore leaves 0
		// behind.
		if (resultCode != 0) {
			outputLogInfo();
			throw new Epos2Exception(resultCode);
		}

		mPrinterHandle = printerHandle[0];

		printerHandle[0] = 0;
	}

	/**
	 * Passes the line's start position and length to native code. Like the other command calls, it
	 * logs entry, checks the handle, and on a nonzero native result logs that code and rethrows
	 * it.
	 */
	public void addHLine(int x, int y, int length)
			throws Epos2Exception {

		outputLogCallFunction(
				"addHLine",		// 関数名
				x,
				y,
				length
			);
		int resultCode;

		try {
			// checkHandle runs inside the try, so its Epos2Exception is logged and rethrown the
			// same way as a native failure.
			checkHandle();

			resultCode = nativeEpos2AddHLine(
					mPrinterHandle,
					x,
					y,
					length
				);

			// A native result of 0 means success. Any other value becomes the exception's error
			// status, which the catch block logs before rethrowing.
			if (resultCode != 0) {
				throw new Epos2Exception(resultCode);
			}
		}
		catch (Epos2Exception e) {
			outputException("addHLine", e);

			outputLogReturnFunction(
					"addHLine",		// 関数名
					e.getErrorStatus(),	// 戻り値
					x,
					y,
					length
				);

			throw e;
		}

		// Reached only on success, so resultCode here is always 0.
		outputLogReturnFunction(
				"addHLine",		// 関数名
				resultCode	,					// 戻り値
				x,
				y,
				length
			);
	}

	/**
	 * Forwards a layout type, page size and four margins. type is meant to be one of the LAYOUT_*
	 * values, but Java does not check it, and the ints widen to the native method's long
	 * parameters.
	 */
	public void addLayout(int type, int width, int height, int marginTop, int marginBottom, int marginLeft, int marginRight )
			throws Epos2Exception {

		outputLogCallFunction(
				"addLayout",
				type,
				width,
				height,
				marginTop,
				marginBottom,
				marginLeft,
				marginRight
			);

		int resultCode;

		try {
			checkHandle();

			resultCode = nativeEpos2AddLayout(
					mPrinterHandle,
					type,
					width,
					height,
					marginTop,
					marginBottom,
					marginLeft,
					marginRight
				);

			if (resultCode != 0) {
				throw new Epos2Exception(resultCode);
			}
		}
		catch (Epos2Exception e) {
			outputException("addLayout", e);

			outputLogReturnFunction(
					"addLayout",
					e.getErrorStatus(),
					type,
					width,
					height,
					marginTop,
					marginBottom,
					marginLeft,
					marginRight
				);

			throw e;
		}

		outputLogReturnFunction(
				"addLayout",
				resultCode,
				type,
				width,
				height,
				marginTop,
				marginBottom,
				marginLeft,
				marginRight
			);
	}

	/**
	 * Begins a vertical line at x, y. The id array is passed to native code by reference, so
	 * anything written into it there is visible to the caller; addVLineEnd later takes an id as a
	 * plain int.
	 */
	public void addVLineBegin(int x, int y, int[] id)
			throws Epos2Exception {

		outputLogCallFunction(
				"addVLineBegin",		// 関数名
				x,
				y,
				id
			);

		int resultCode;

		try {
			checkHandle();

			resultCode = nativeEpos2AddVLineBegin(
					mPrinterHandle,
					x,
					y,
					id
				);

			if (resultCode != 0) {
				throw new Epos2Exception(resultCode);
			}
		}
		catch (Epos2Exception e) {
			outputException("addVLineBegin", e);

			outputLogReturnFunction(
					"addVLineBegin",
					e.getErrorStatus(),
					x,
					y,
					id
				);

			throw e;
		}

		outputLogReturnFunction(
				"addVLineBegin",
				resultCode,
				x,
				y,
				id
			);
	}

	/**
	 * Ends a vertical line by its id, with the same log, check and throw sequence as
	 * addVLineBegin.
	 */
	public void addVLineEnd(int id)
			throws Epos2Exception {

		outputLogCallFunction(
				"addVLineEnd",		// 関数名
				id
			);

		int resultCode;

		try {
			checkHandle();

			resultCode = nativeEpos2AddVLineEnd(
					mPrinterHandle,
					id
				);

			if (resultCode != 0) {
				throw new Epos2Exception(resultCode);
			}
		}
		catch (Epos2Exception e) {
			outputException("addVLineEnd", e);

			outputLogReturnFunction(
					"addVLineEnd",
					e.getErrorStatus(),
					id
				);

			throw e;
		}
		outputLogReturnFunction(
				"addVLineEnd",
				resultCode,
				id
			);
	}

	/**
	 * A null target is rejected with code 1 before the handle is checked. Any other validation of
	 * the target string is left to native code.
	 */
	public void connect(String target, int timeout)
			throws Epos2Exception {

		outputLogCallFunction(
				"connect",		// 関数名
				target,
				timeout
			);

		int resultCode;

		try {
			if (target == null) {
				throw new Epos2Exception(1);
			}

			checkHandle();

			resultCode = nativeEpos2Connect(
					mPrinterHandle,
					target,
					timeout,
					mContext
				);

			if (resultCode != 0) {
				throw new Epos2Exception(resultCode);
			}
			else {
				// 正常の場合のみ接続先とタイムアウトを保持する。
				mConnectedTarget = target;
				// Recorded only after a successful native connect. switchToSecureConnection
				// reconnects with these values, and the firmware routes choose their behaviour
				// from the target's prefix.
				mConnectTimeout = timeout;

				// Applies mInterval to the connected handle. The return value is not checked, so
				// connect still succeeds whatever this call reports.
				nativeEpos2SetInterval(mPrinterHandle, mInterval);
			}
		}
		catch (Epos2Exception e) {
			outputException("connect", e);

			outputLogReturnFunction(
					"connect",
					e.getErrorStatus(),
					target,
					timeout
				);

			throw e;
		}

		outputLogReturnFunction(
				"connect",
				resultCode,
				target,
				timeout
			);
	}

	/**
	 * Disconnects but keeps the handle and mConnectedTarget, so connect can be called again on the
	 * same object and the recorded target stays available.
	 */
	public void disconnect()
			throws Epos2Exception {

		outputLogCallFunction("disconnect");	// 関数名

		int resultCode;

		try {
			checkHandle();

			resultCode = nativeEpos2Disconnect(
					mPrinterHandle
				);

			if (resultCode != 0) {
				throw new Epos2Exception(resultCode);
			}
		}
		catch (Epos2Exception e) {
			outputException("disconnect", e);

			outputLogReturnFunction(
					"disconnect",
					e.getErrorStatus()
				);

			throw e;
		}

		outputLogReturnFunction(
				"disconnect",
				resultCode
			);
	}

	/**
	 * Sends the raw command bytes through the handle within timeout. Java does not check the array
	 * for null or length before the native call.
	 */
	public void forceCommand(byte[] commands, int timeout)
			throws Epos2Exception {

		outputLogCallFunction(
				"forceCommand",		// 関数名
				commands,
				timeout
			);

		int resultCode;

		try {
			checkHandle();

			resultCode = nativeEpos2ForceCommand(
					mPrinterHandle,
					commands,
					timeout
				);

			if (resultCode != 0) {
				throw new Epos2Exception(resultCode);
			}
		}
		catch (Epos2Exception e) {
			outputException("forceCommand", e);

			outputLogReturnFunction(
					"forceCommand",
					e.getErrorStatus(),
					commands,
					timeout
				);

			throw e;
		}

		outputLogReturnFunction(
				"forceCommand",
				resultCode,
				commands,
				timeout
			);
	}

	/**
	 * Passes repCount to native code without a Java-side range check, using the same log, check
	 * and throw sequence.
	 */
	public void forceStopSound(int repCount)
			throws Epos2Exception {

		outputLogCallFunction(
				"forceStopSound",		// 関数名
				repCount
			);

		int resultCode;

		try {
			checkHandle();

			resultCode = nativeEpos2ForceStopSound(
					mPrinterHandle,
					repCount
				);

			if (resultCode != 0) {
				throw new Epos2Exception(resultCode);
			}
		}
		catch (Epos2Exception e) {
			outputException("forceStopSound", e);

			outputLogReturnFunction(
					"forceStopSound",
					e.getErrorStatus(),
					repCount
				);

			throw e;
		}

		outputLogReturnFunction(
				"forceStopSound",
				resultCode,
				repCount
			);
	}

	public LogoKeyCode[] getLogoList() {
		return null;
	}

	public void registerLogo(
			int keyCode1,
			int keyCode2,
			Bitmap logoData,
			int logoSize,
			int logoColor,
			int logoTone,
			int threshold,
			int brightness,
			int contrast,
			int dither,
			double colorCorrection) {

	}

	public void unregisterAllLogo() {

	}

	public void unregisterLogo(int keyCode1, int keyCode2) {

	}

	// for Printer

	public void sendData(int timeout)
			throws Epos2Exception {

		outputLogCallFunction(
				"sendData",		// 関数名
				timeout
			);

		int resultCode;

		try {
			checkHandle();

			// The data and length arguments are fixed at an empty string and 0; timeout is the
			// only value the caller supplies.
			resultCode = nativeEpos2SendData(
					mPrinterHandle,
					timeout,
					"",
					0
				);

			if (resultCode != 0) {
				throw new Epos2Exception(resultCode);
			}
		}
		catch (Epos2Exception e) {
			outputException("sendData", e);

			outputLogReturnFunction(
					"sendData",
					e.getErrorStatus(),
					timeout
				);

			throw e;
		}

		outputLogReturnFunction(
				"sendData",
				resultCode,
				timeout
			);
	}

	/**
	 * Does not throw. It returns an empty string when there is no handle, and otherwise whatever
	 * the native call returns, null included; 256 is logged in both of those non-success cases.
	 */
	public String getAdmin() {
		outputLogCallFunction("getAdmin");

		long printerHandle = mPrinterHandle;
		if (printerHandle == 0) {
			outputLogReturnFunction("getAdmin", 256);
			return "";
		}

		String admin = nativeEpos2GetAdmin(printerHandle);
		if (admin != null) {
			outputLogReturnFunction("getAdmin", 0, admin);
		}
		else {
			outputLogReturnFunction("getAdmin", 256);
		}
		return admin;
	}

	/**
	 * Same contract as getAdmin: an empty string without a handle, otherwise the native value,
	 * which may be null.
	 */
	public String getLocation() {
		outputLogCallFunction("getLocation");

		long printerHandle = mPrinterHandle;
		if (printerHandle == 0) {
			outputLogReturnFunction("getLocation", 256);
			return "";
		}

		String location = nativeEpos2GetLocation(printerHandle);
		if (location != null) {
			outputLogReturnFunction("getLocation", 0, location);
		}
		else {
			outputLogReturnFunction("getLocation", 256);
		}
		return location;
	}

	/**
	 * Calls native code directly without checkHandle, so a missing handle is never turned into an
	 * exception. A null result is returned as is and logged with 257, and the timeout does not
	 * appear in the call log.
	 */
	public PrinterNetworkStatusInfo getNetworkStatus(int timeout){

		outputLogCallFunction(
				"getNetworkStatus"		// 関数名
				);

		PrinterNetworkStatusInfo returnValue = nativeEpos2GetNetworkStatus(
				mPrinterHandle,
				timeout
				);

		if (returnValue != null) {
			int		connection		= returnValue.getConnection();
			int		wifiSignal		= returnValue.getWifiSignalStatus();
			String	wifiMacAddress	= returnValue.getConnectApMacAddress();
			String	wifiSSID		= returnValue.getSsid();

			outputLogReturnFunction(
					"getNetworkStatus",
					0,
					"connection->" + connection,
					"wifiSignalStatus->" + wifiSignal,
					"connectApMacAddress->" + wifiMacAddress,
					"ssid->" + wifiSSID
			);
		}
		else {
			outputLogReturnFunction(
					"getNetworkStatus",
					257
			);
		}

		return returnValue;
	}

	/**
	 * Same contract as getNetworkStatus. A null native result goes back to the caller and is
	 * logged with 257, and each field of a non-null result is copied into the return log.
	 */
	public PrinterStatusInfo getStatus ()
	{
		outputLogCallFunction(
				"getStatus"		// 関数名
		);

		PrinterStatusInfo returnValue = nativeEpos2GetStatus(
				mPrinterHandle
		);

		if (returnValue != null) {
			int connection			= returnValue.getConnection();
			int online				= returnValue.getOnline();
			int coverOpen			= returnValue.getCoverOpen();
			int paper				= returnValue.getPaper();
			int paperFeed			= returnValue.getPaperFeed();
			int panelSwitch			= returnValue.getPanelSwitch();
			int waitOnline			= returnValue.getOnline();
			int drawer				= returnValue.getDrawer();
			int errorStatus			= returnValue.getErrorStatus();
			int autoRecoverError	= returnValue.getAutoRecoverError();
			int buzzer				= returnValue.getBuzzer();
			int adapter				= returnValue.getAdapter();
			int batteryLevel		= returnValue.getBatteryLevel();
			int removalWaiting		= returnValue.getRemovalWaiting();
			int paperTakenSensor	= returnValue.getPaperTakenSensor();
			int unrecoverError		= returnValue.getUnrecoverError();

			outputLogReturnFunction(
					"getStatus",
					0,
					"connection->" + connection,
					"online->" + online,
					"coverOpen->" + coverOpen,
					"paper->" + paper,
					"paperFeed->" + paperFeed,
					"panelSwitch->" + panelSwitch,
					"waitOnline->" + waitOnline,
					"drawer->" + drawer,
					"errorStatus->" + errorStatus,
					"autoRecoverError->" + autoRecoverError,
					"buzzer->" + buzzer,
					"adapter->" + adapter,
					"batteryLevel->" + batteryLevel,
					"removalWaiting->" + removalWaiting,
					"paperTakenSensor->" + paperTakenSensor,
					"unrecoverError->" + unrecoverError
			);
		}
		else {
			outputLogReturnFunction(
					"getStatus",
					257
			);
		}

		return returnValue;
	}

	/**
	 * Reads the listener field once into a local, so a concurrent setConnectionEventListener(null)
	 * cannot null it between the check and the call.
	 */
	private void onConnection(final int eventType) {

		outputLogCallFunction(
				"onConnection",
				eventType,
				this
		);

		ConnectionListener listener = mConnectionListener;
		if (listener != null) {
			listener.onConnection(this, eventType);
			outputLogEvent(
					"onConnection",
					"eventType->", eventType
			);
		}

		outputLogReturnFunction(
				"onConnection",
				0,
				eventType,
				this
		);
	}

	/**
	 * Reads every status field before logging, so status must be non-null here. The event log and
	 * return log run after the listener returns.
	 */
	private void onPtrReceive (
			final int code,
			final PrinterStatusInfo status,
			final String printJobId
	) {
		int connection			= status.getConnection();
		int online				= status.getOnline();
		int coverOpen			= status.getCoverOpen();
		int paper				= status.getPaper();
		int paperFeed			= status.getPaperFeed();
		int panelSwitch			= status.getPanelSwitch();
		int waitOnline			= status.getOnline();
		int drawer				= status.getDrawer();
		int errorStatus			= status.getErrorStatus();
		int autoRecoverError	= status.getAutoRecoverError();
		int buzzer				= status.getBuzzer();
		int adapter				= status.getAdapter();
		int batteryLevel		= status.getBatteryLevel();
		int removalWaiting		= status.getRemovalWaiting();
		int paperTakenSensor	= status.getPaperTakenSensor();
		int unrecoverError		= status.getUnrecoverError();

		outputLogCallFunction(
				"onPtrReceive",
				code,
				status,
				printJobId,
				this
		);

		ReceiveListener listener = mReceiveListener;
		if (listener != null) {
			// If the listener throws, neither the event log nor the return log below is written.
			listener.onPtrReceive(this, code, status, printJobId);
			outputLogEvent(
					"onPtrReceive",
					"code->", code,
					"connection->", connection,
					"online->", online,
					"coverOpen->", coverOpen,
					"paper->", paper,
					"paperFeed->", paperFeed,
					"panelSwitch->", panelSwitch,
					"waitOnline->", waitOnline,
					"drawer->", drawer,
					"errorStatus->", errorStatus,
					"autoRecoverError->", autoRecoverError,
					"buzzer->", buzzer,
					"adapter->", adapter,
					"batteryLevel->", batteryLevel,
					"removalWaiting->", removalWaiting,
					"paperTakenSensor->", paperTakenSensor,
					"unrecoverError->", unrecoverError,
					"printJobId->", printJobId
			);
		}

		outputLogReturnFunction(
				"onPtrReceive",
				0,
				code,
				status,
				printJobId,
				this
		);
	}

	/**
	 * Same local-copy pattern as onConnection, for status-change events.
	 */
	private void onPtrStatusChange(
			final int eventType
			) {

		outputLogCallFunction(
				"onPtrStatusChange",
				eventType,
				this
		);

		StatusChangeListener listener = mStatusChangeListener;
		if (listener != null) {
			listener.onPtrStatusChange(this, eventType);
			outputLogEvent(
					"onPtrStatusChange",
					"eventType->", eventType
			);
		}

		outputLogReturnFunction(
				"onPtrStatusChange",
				0,
				eventType,
				this
		);
	}

	/**
	 * Unlike the other callbacks, it reads the field twice instead of copying it, and it logs
	 * nothing.
	 */
	private void onSetPrinterSettingEx(final int code) {
		if (mSetPrinterSettingExListener != null) {
			mSetPrinterSettingExListener.onSetPrinterSettingEx(this, code);
		}
	}

	/**
	 * Works out the final result of a password check. A native success is kept only when the
	 * printer's JSON has PasswordAuth Enable and the converted password equals its AdminId.
	 * Nonzero native codes are passed through unchanged.
	 */
	private void onVerifyPassword(final int code, String json, String password) {

		outputLogCallFunction(
				"onVerifyPassword",
				code,
				this
		);

		int resultCode = code;

		// A null JSON becomes empty text, which org.json's JSONObject refuses to parse. A success
		// code with no JSON therefore ends at the parse-failure return below.
		if (json == null) {
			json = "";
		}

		// A null password returns before the listener is called and before the return log, so no
		// callback is made at all.
		if (password == null) {
			return;
		}

		if (mVerifyPasswordListener != null) {
			// Only a success code goes through the JSON checks; any other code reaches the
			// listener unchanged.
			if (resultCode == 0) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(json);
				}
				catch (Exception e) {
					outputLogReturnFunction(
							"onVerifyPassword",
							resultCode,
							e.getMessage()
					);
					// A parse failure returns without notifying the listener, logging the original
					// code with the parser's message.
					return;
				}

				JSONData jsonData = new JSONData();
				jsonData.setJSONObj(jsonObject);

				String passwordAuth = jsonData.getJSONValue2(JSON_KEY_SETTING_NWDEVINFO_PASSWORDAUTH);
				if (passwordAuth == null) {
					passwordAuth = "";
				}

				// PasswordAuth that is missing or Disable turns a success into 48.
				if (passwordAuth.equals("") || passwordAuth.equals("Disable")) {
					resultCode = 48;
				}

				// With Enable, the result becomes 255 if the AdminId or the converted password is
				// null, 49 if they differ, and stays 0 if they match. Any other PasswordAuth value
				// also leaves 0.
				if (passwordAuth.equals("Enable")) {
					String adminId = jsonData.getJSONValue2(JSON_KEY_SETTING_NWDEVINFO_ADMINID);
					if (adminId == null) {
						outputLogInfo();
						resultCode = 255;
					}
					else {
						// the converted password has to match the printer's admin id
						String convertedPassword = nativeEpos2LXPVKGUE(password);
						if (convertedPassword == null) {
							outputLogInfo();
							resultCode = 255;
						}
						else if (!convertedPassword.equals(adminId)) {
							resultCode = 49;
						}
					}
				}
			}

			mVerifyPasswordListener.onVerifyPassword(this, resultCode);
		}

		outputLogReturnFunction(
				"onVerifyPassword",
				0,
				resultCode,
				this
		);
	}

	/**
	 * Like the other listener setters, this silently ignores the call while mPrinterHandle is 0,
	 * so a listener set before a handle exists is lost. Passing null clears the field.
	 */
	public void setReceiveEventListener (ReceiveListener l)
	{
		outputLogCallFunction(
				"setReceiveEventListener",
				l
		);

		if (mPrinterHandle == 0) {

			return;
		}

		if (l != null) {
			mReceiveListener = l;
		}
		else {
			mReceiveListener = null;
		}
	}

	/**
	 * Same handle-gated set or clear as setReceiveEventListener, for onPtrStatusChange events.
	 */
	public void setStatusChangeEventListener(StatusChangeListener l) {

		  outputLogCallFunction(
				"setStatusChangeEventListener",
				l
			);

		  if (mPrinterHandle == 0) {

		        return;
		    }

		  if (l != null) {
			  mStatusChangeListener = l;
		  }
		  else {
			  mStatusChangeListener = null;
		  }
	}

	/**
	 * Same handle-gated set or clear, for the listener used by onConnection.
	 */
	public void setConnectionEventListener(ConnectionListener l) {

		outputLogCallFunction(
				"setConnectionEventListener",
				l
			);
		if (mPrinterHandle == 0) {

			return;
		}

		if (l != null) {
			mConnectionListener = l;
		}
		else {
			mConnectionListener = null;
		}
	}

	/**
	 * Same handle-gated set or clear, for the listener used by onSetPrinterSettingEx.
	 */
	public void setSetPrinterSettingExListener(SetPrinterSettingExListener l) {

		outputLogCallFunction(
				"setSetPrinterSettingExListener",
				l
			);
		if (mPrinterHandle == 0) {

			return;
		}

		if (l != null) {
			mSetPrinterSettingExListener = l;
		}
		else {
			mSetPrinterSettingExListener = null;
		}
	}

	/**
	 * Same handle-gated set or clear. onGetPrinterSettingEx converts JSON only when this listener
	 * is present.
	 */
	public void setGetPrinterSettingExListener(GetPrinterSettingExListener l) {

		outputLogCallFunction(
				"setGetPrinterSettingExListener",
				l
			);
		if (mPrinterHandle == 0) {

			return;
		}

		if (l != null) {
			mGetPrinterSettingExListener = l;
		}
		else {
			mGetPrinterSettingExListener = null;
		}
	}

	/**
	 * Same handle-gated set or clear. onVerifyPassword runs its JSON checks only when this
	 * listener is present.
	 */
	public void setVerifyPasswordListener(VerifyPasswordListener l) {

		outputLogCallFunction(
				"setVerifyPasswordListener",
				l
			);
		if (mPrinterHandle == 0) {

			return;
		}

		if (l != null) {
			mVerifyPasswordListener = l;
		}
		else {
			mVerifyPasswordListener = null;
		}
	}

	/**
	 * Private, so the only way to set it is getPrinterInformation, which passes its own non-null
	 * listener.
	 */
	private void setPrinterInformationListener(PrinterInformationListener l) {

		outputLogCallFunction(
				"setPrinterInformationListener",
				l
			);

		if (mPrinterHandle == 0) {

			return;
		}

		if (l != null) {
			mPrinterInformationListener = l;
		}
		else {
			mPrinterInformationListener = null;
		}
	}

	/**
	 * Checks the arguments on the calling thread, then reads the counter on a new thread, which
	 * also calls the listener. Validation failures are thrown; native failures arrive only as the
	 * callback's code.
	 */
	public void getMaintenanceCounter(int timeout, int type, MaintenanceCounterListener l)
			throws Epos2Exception
	{
		outputLogCallFunction(
				"getMaintenanceCounter",		// 関数名
				timeout,
				type
		);

		try {
			checkHandle();

			// A timeout of -2 becomes 10000. Any value then outside 5000..60000 is rejected, for
			// example 4000 fails and 60000 passes.
			if (timeout == -2) {
				timeout = 10 * 1000;
			}

			if (timeout < 5 * 1000 || 60 * 1000 < timeout){
				throw new Epos2Exception(1);
			}
			if (l == null) {
				throw new Epos2Exception(1);
			}
			if (type != 0 && type != 1) {
				throw new Epos2Exception(1);
			}

			// The thread stores the current mPrinterHandle by value, so a handle replaced later,
			// as switchToSecureConnection does, is not seen by this request. The lock only covers
			// creating and starting the thread.
			synchronized(this){
				new InnerThread(this, l, mPrinterHandle, timeout, type, null, null) {

					@Override
					public void run() {
						if (mPrn != null && mListener != null){
							// One-element out-array for the counter value. It is reported as 0 if
							// the native call writes nothing into it.
							int[] valueParam = new int[1];
							valueParam[0] = 0;
							int code = mPrn.nativeEpos2GetMaintenanceCounter(mHandle, mTimeout, mType, valueParam);
							Printer.this.outputLogEvent(
									"onGetMaintenanceCounter",
									"code->",		code,
									"type->",		mType,
									"value->",		valueParam[0]
							);
							((MaintenanceCounterListener)mListener).onGetMaintenanceCounter(code, mType, valueParam[0]);
						}
					}
				}.start();
			}
		}
		catch (Epos2Exception e) {
			outputException("getMaintenanceCounter", e);

			outputLogReturnFunction(
					"getMaintenanceCounter",
					e.getErrorStatus(),
					timeout,
					type
			);

			throw e;
		}

		outputLogReturnFunction(
				"getMaintenanceCounter",
				0,
				timeout,
				type
		);
	}

	/**
	 * Same validation and threading as getMaintenanceCounter. The callback gets only the native
	 * code and the type, with no counter value.
	 */
	public void resetMaintenanceCounter(int timeout, int type, MaintenanceCounterListener l)
			throws Epos2Exception
	{
		outputLogCallFunction(
				"resetMaintenanceCounter",		// 関数名
				timeout,
				type
		);

		try {
			checkHandle();

			if (timeout == -2) {
				timeout = 10 * 1000;
			}

			if (timeout < 5 * 1000 || 60 * 1000 < timeout){
				throw new Epos2Exception(1);
			}
			if (l == null) {
				throw new Epos2Exception(1);
			}
			if (type != 0 && type != 1) {
				throw new Epos2Exception(1);
			}

			synchronized(this){
				new InnerThread(this, l, mPrinterHandle, timeout, type, null, null) {

					@Override
					public void run() {
						if (mPrn != null && mListener != null){
							int code = mPrn.nativeEpos2ResetMaintenanceCounter(mHandle, mTimeout, mType);
							Printer.this.outputLogEvent(
									"onResetMaintenanceCounter",
									"code->",		code,
									"type->",		mType
							);
							((MaintenanceCounterListener)mListener).onResetMaintenanceCounter(code, mType);
						}
					}
				}.start();
			}
		}
		catch (Epos2Exception e) {
			outputException("resetMaintenanceCounter", e);

			outputLogReturnFunction(
					"resetMaintenanceCounter",
					e.getErrorStatus(),
					timeout,
					type
			);

			throw e;
		}

		outputLogReturnFunction(
				"resetMaintenanceCounter",
				0,
				timeout,
				type
		);
	}

	/**
	 * Uses the same timeout default and range as getMaintenanceCounter. A null listener and a type
	 * other than 0, 1 or 2 are caught by one combined check, and the value arrives through
	 * onGetPrinterSetting on the worker thread.
	 */
	public void getPrinterSetting(int timeout, int type, PrinterSettingListener l)
			throws Epos2Exception
	{
		outputLogCallFunction(
				"getPrinterSetting",		// 関数名
				timeout,
				type
		);

		try {
			checkHandle();

			if (timeout == -2) {
				timeout = 10 * 1000;
			}

			if (timeout < 5 * 1000 || 60 * 1000 < timeout){
				throw new Epos2Exception(1);
			}
			if(null == l
					|| (type != 0
					&& type != 1
					&& type != 2)) {

				throw new Epos2Exception(1);
			}


			synchronized(this){
				new InnerThread(this, l, mPrinterHandle, timeout, type, null, null) {

					@Override
					public void run() {
						if (mPrn != null && mListener != null){
							int[] valueParam = new int[1];
							valueParam[0] = 0;
							int code = mPrn.nativeEpos2GetPrinterSetting(mHandle, mTimeout, mType, valueParam);
							Printer.this.outputLogEvent(
									"onGetPrinterSetting",
									"code->",		code,
									"type->",		mType,
									"value->",		valueParam[0]
							);
							((PrinterSettingListener)mListener).onGetPrinterSetting(code, mType, valueParam[0]);
						}
					}
				}.start();
			}

		}
		catch (Epos2Exception e) {
			outputException("getPrinterSetting", e);

			outputLogReturnFunction(
					"getPrinterSetting",
					e.getErrorStatus(),
					timeout,
					type
			);

			throw e;
		}

		outputLogReturnFunction(
				"getPrinterSetting",
				0,
				timeout,
				type
		);

	}

	/**
	 * Accepts one to three entries and flattens them into parallel types and values arrays in the
	 * map's iteration order. For example, {SETTING_PAPERWIDTH: SETTING_PAPERWIDTH_80_0} becomes
	 * types [0] and values [6].
	 */
	public void setPrinterSetting(int timeout, Map<Integer, Integer> settings, PrinterSettingListener l)
			throws Epos2Exception
	{
		outputLogCallFunction(
				"setPrinterSetting",		// 関数名
				timeout,
				settings
		);

		try {
			checkHandle();

			if (settings == null) {
				throw new Epos2Exception(1);
			}

			int size = settings.size();
			if (size <= 0) {
				throw new Epos2Exception(1);
			}
			// An empty map or one with four or more entries fails with code 1 before any entry is
			// read.
			if (size > 3) {
				throw new Epos2Exception(1);
			}

			// Entries are unboxed before the timeout and listener checks, so a null key or value
			// ends with a NullPointerException rather than an Epos2Exception.
			int[] types = new int[size];
			int[] values = new int[size];
			Iterator<Map.Entry<Integer, Integer>> iterator = settings.entrySet().iterator();
			int index = 0;
			while (iterator.hasNext()) {
				Map.Entry<Integer, Integer> entry = iterator.next();
				types[index] = entry.getKey().intValue();
				values[index] = entry.getValue().intValue();
				index++;
			}

			if (timeout == -2) {
				timeout = 10 * 1000;
			}

			if (timeout < 5 * 1000 || 60 * 1000 < timeout){
				throw new Epos2Exception(1);
			}
			if (l == null) {
				throw new Epos2Exception(1);
			}

			synchronized(this){
				// mType is unused here and passed as 0. InnerThread copies types and values, and
				// run skips the native call entirely if either copy came out null.
				new InnerThread(this, l, mPrinterHandle, timeout, 0, types, values) {

					@Override
					public void run() {
						if (mPrn != null && mListener != null && mTypes != null && mValues != null){
							int code = mPrn.nativeEpos2SetPrinterSetting(mHandle, mTimeout, mTypes, mValues);
							Printer.this.outputLogEvent(
									"onSetPrinterSetting",
									"code->",		code
							);
							((PrinterSettingListener)mListener).onSetPrinterSetting(code);
						}
					}
				}.start();
			}
		}
		catch (Epos2Exception e) {
			outputException("getPrinterSetting", e);

			outputLogReturnFunction(
					"setPrinterSetting",
					e.getErrorStatus(),
					timeout,
					settings
			);

			throw e;
		}

		outputLogReturnFunction(
				"setPrinterSetting",
				0,
				timeout,
				settings
		);
	}

	/**
	 * Returns no data itself. onGetPrinterSettingEx is the member that hands a JSON string to the
	 * listener set with setGetPrinterSettingExListener.
	 */
	public void getPrinterSettingEx(int timeout)
			throws Epos2Exception {

		outputLogCallFunction(
				"getPrinterSettingEx"		// 関数名
		);

		int resultCode;

		try {
			checkHandle();

			resultCode = nativeEpos2GetPrinterSettingEx(mPrinterHandle, timeout);

			if (0 !=  resultCode) {
				throw new Epos2Exception(resultCode);
			}
		}
		catch (Epos2Exception e) {
			outputException("getPrinterSettingEx", e);

			outputLogReturnFunction(
					"getPrinterSettingEx",
					e.getErrorStatus()
			);

			throw e;
		}

		outputLogReturnFunction(
				"getPrinterSettingEx",
				resultCode
		);
	}

	/**
	 * Secure variant: requires a SecureOption and passes its password and verification flag
	 * together with mContext.
	 */
	public void getPrinterSettingEx(int timeout, SecureOption secureOption)
			throws Epos2Exception {

		outputLogCallFunction(
				"getPrinterSettingEx"		// 関数名
		);

		int resultCode;

		try {
			checkHandle();

			if (secureOption == null) {
				outputLogInfo();
				throw new Epos2Exception(1);
			}

			resultCode = nativeEpos2GetPrinterSettingExSecure(
					mPrinterHandle,
					mContext,
					timeout,
					secureOption.getPrinterPassword(),
					secureOption.getDoVerification()
			);

			if (resultCode != 0) {
				throw new Epos2Exception(resultCode);
			}
		}
		catch (Epos2Exception e) {
			// Unlike the plain overload, this catch writes only the return log, not
			// outputException.
			outputLogReturnFunction(
					"getPrinterSettingEx",
					e.getErrorStatus()
			);

			throw e;
		}

		outputLogReturnFunction(
				"getPrinterSettingEx",
				0
		);
	}

	/**
	 * Converts the caller's JSON with jsonToSdkJsonDeprecated and sends the converted text. A null
	 * json fails with code 1 before any conversion.
	 */
	public void setPrinterSettingEx(int timeout, String json) throws Epos2Exception {
		outputLogCallFunction(
				"setPrinterSettingEx",
				timeout,
				json
			);

		try {
			checkHandle();
			if (json == null) {
				throw new Epos2Exception(1);
			}

			String sdkJson = EposSdkJson.jsonToSdkJsonDeprecated(json);
			// When the conversion returns an empty string, the caller's JSON is sent unchanged.
			String sendJson = !sdkJson.equals("") ? sdkJson : json;

			int ret = nativeEpos2SetPrinterSettingEx(mPrinterHandle, timeout, sendJson);
			if (ret != 0) {
				throw new Epos2Exception(ret);
			}
		}
		catch (Epos2Exception e) {
			outputLogReturnFunction(
					"setPrinterSettingEx",
					e.getErrorStatus()
					);
			throw e;
		}
		outputLogReturnFunction(
				"setPrinterSettingEx",
				0
			);
	}

	/**
	 * Rewrites the WPA key entry with convertJsonValue and, when a password is given, appends the
	 * output of nativeEpos2ZMKLWTQV with appendPasswordToJson. A step that returns null is logged
	 * and the JSON from the previous step is kept, so the send still goes ahead.
	 */
	public void setPrinterSettingEx(int timeout, String json, String password) throws Epos2Exception {
		outputLogCallFunction(
				"setPrinterSettingEx",
				timeout
			);

		try {
			checkHandle();
			if (json == null) {
				throw new Epos2Exception(1);
			}

			String convertedJson = EposSdkJson.convertJsonValue(json, JSON_KEY_SETTING_WIFICFG_WPAPSK_KEY, true);
			if (convertedJson == null) {
				outputLogInfo();
			}
			else {
				json = convertedJson;
			}

			if (password != null) {
				String convertedPassword = nativeEpos2ZMKLWTQV(password);
				// A null result from the password conversion is appended as an empty string.
				String appendedJson = EposSdkJson.appendPasswordToJson(json, convertedPassword == null ? "" : convertedPassword);
				if (appendedJson == null) {
					outputLogInfo();
				}
				else {
					json = appendedJson;
				}
			}

			outputLogInfo();

			int ret = nativeEpos2SetPrinterSettingEx(mPrinterHandle, timeout, json);
			if (ret != 0) {
				throw new Epos2Exception(ret);
			}
		}
		catch (Epos2Exception e) {
			outputLogReturnFunction(
					"setPrinterSettingEx",
					e.getErrorStatus()
					);
			throw e;
		}
		outputLogReturnFunction(
				"setPrinterSettingEx",
				0
			);
	}

	/**
	 * Secure variant: sends the settings text unconverted, passes the SecureOption's password and
	 * verification flag, and fails with code 1 if either argument is null.
	 */
	public void setPrinterSettingEx(int timeout, String xml, SecureOption secureOption) throws Epos2Exception{
		outputLogCallFunction(
				"setPrinterSettingEx",
				timeout,
				xml
			);
		int ret;

		try {
			checkHandle();
			if(xml == null || secureOption == null){
				outputLogInfo();
				throw new Epos2Exception(1);
			}

			ret =	nativeEpos2SetPrinterSettingExSecure(
					mPrinterHandle,
					mContext,
					timeout,
					xml,
					secureOption.getPrinterPassword(),
					secureOption.getDoVerification()
				);

			if (ret != 0){
				throw new Epos2Exception(ret);
			}
		}
		catch (Epos2Exception e) {
			outputLogReturnFunction(
					"setPrinterSettingEx",
					e.getErrorStatus()
					);
			throw e;
		}
		outputLogReturnFunction(
				"setPrinterSettingEx",
				0
			);
	}

	/**
	 * Passes the password to native code without a null check; a nonzero native result is thrown
	 * as Epos2Exception.
	 */
	public void verifyPassword(int timeout, String password) throws Epos2Exception {
		outputLogCallFunction(
				"verifyPassword"
			);

		try {
			checkHandle();

			int resultCode = nativeEpos2VerifyPassword(mPrinterHandle, timeout, password);
			if (resultCode != 0) {
				throw new Epos2Exception(resultCode);
			}
		}
		catch (Epos2Exception e) {
			outputException("verifyPassword", e);
			outputLogReturnFunction(
					"verifyPassword",
					e.getErrorStatus()
			);
			throw e;
		}

		outputLogReturnFunction(
				"verifyPassword",
				0
		);
	}

	/**
	 * Secure variant: requires a SecureOption and passes its password, verification flag and
	 * mContext.
	 */
	public void verifyPassword(int timeout, SecureOption secureOption) throws Epos2Exception {
		outputLogCallFunction(
				"verifyPassword"
			);

		try {
			checkHandle();

			if (secureOption == null) {
				outputLogInfo();
				throw new Epos2Exception(1);
			}

			int resultCode = nativeEpos2VerifyPasswordSecure(
					mPrinterHandle,
					mContext,
					timeout,
					secureOption.getPrinterPassword(),
					secureOption.getDoVerification()
			);
			if (resultCode != 0) {
				throw new Epos2Exception(resultCode);
			}
		}
		catch (Epos2Exception e) {
			outputException("verifyPassword", e);
			outputLogReturnFunction(
					"verifyPassword",
					e.getErrorStatus()
			);
			throw e;
		}

		outputLogReturnFunction(
				"verifyPassword",
				0
		);
	}

	/**
	 * Checks the id format before any native call; for example "order_42" passes, while an empty
	 * id or one longer than 30 characters fails with code 1. All logging uses the name
	 * getPrintJobStatus.
	 */
	public void requestPrintJobStatus(String printJobId) throws Epos2Exception {
		outputLogCallFunction(
				"getPrintJobStatus",
				printJobId
			);

		try {
			checkHandle();
			checkPrintJobIdFormat(printJobId);

			int resultCode = nativeEpos2RequestPrintJobStatus(mPrinterHandle, printJobId);
			if (resultCode != 0) {
				throw new Epos2Exception(resultCode);
			}
		}
		catch (Epos2Exception e) {
			outputException("getPrintJobStatus", e);
			outputLogReturnFunction(
					"getPrintJobStatus",
					e.getErrorStatus(),
					printJobId
			);
			throw e;
		}

		outputLogReturnFunction(
				"getPrintJobStatus",
				0,
				printJobId
		);
	}

	/**
	 * Installs the listener before starting the native request, so it stays installed even when
	 * the request fails.
	 */
	public void getPrinterInformation(int timeout, PrinterInformationListener listener) throws Epos2Exception {
		outputLogCallFunction(
				"getPrinterInformation",
				timeout,
				listener
			);

		try {
			checkHandle();

			if (listener == null) {
				throw new Epos2Exception(1);
			}

			setPrinterInformationListener(listener);

			int resultCode = nativeEpos2GetPrinterInformation(mPrinterHandle, timeout);
			if (resultCode != 0) {
				throw new Epos2Exception(resultCode);
			}
		}
		catch (Epos2Exception e) {
			outputLogReturnFunction(
					"getPrinterInformation",
					e.getErrorStatus()
			);
			throw e;
		}

		outputLogReturnFunction(
				"getPrinterInformation",
				0
		);
	}

	/**
	 * Synchronous: the native call fills jsonFWInfo[0], and the listener is called on the caller's
	 * thread before this method returns. A timeout of -2 becomes 30000, and the accepted range is
	 * 15000..60000, a higher lower bound than the 5000 used by the settings calls.
	 */
	public void getPrinterFirmwareInfo(int timeout, FirmwareUpdateListener listener) throws Epos2Exception {
		outputLogCallFunction(
				"getPrinterFirmwareInfo",
				timeout
			);

		try {
			checkHandle();

			if (listener == null) {
				throw new Epos2Exception(1);
			}

			if (timeout == -2) {
				timeout = 30 * 1000;
			}

			if (timeout < 15 * 1000 || 60 * 1000 < timeout) {
				throw new Epos2Exception(1);
			}

			// Out-array whose first element the native call can overwrite with the firmware JSON.
			String[] jsonFWInfo = {"temp"};
			int resultCode = nativeEpos2GetFirmwareInformation(mPrinterHandle, timeout, jsonFWInfo);
			if (resultCode != 0) {
				throw new Epos2Exception(resultCode);
			}

			// The FirmwareInfo constructor can throw Epos2Exception, which the catch below logs
			// and rethrows like a native failure.
			listener.onReceiveFirmwareInformation(new FirmwareInfo(jsonFWInfo[0]));
		}
		catch (Epos2Exception e) {
			outputLogReturnFunction(
					"getPrinterFirmwareInfo",
					e.getErrorStatus()
			);
			throw e;
		}

		outputLogReturnFunction(
				"getPrinterFirmwareInfo",
				0
		);
	}

	/**
	 * Runs when the object is collected. It drops four listener references, then disconnects,
	 * clears the command buffer and destroys the native handle, setting it to 0.
	 */
	@Override
	public void finalize() throws Throwable
	{
		outputLogCallFunction("finalize");

		if(mStatusChangeListener != null){
			mStatusChangeListener = null;
		}
		if(mReceiveListener != null){
			mReceiveListener = null;
		}
		if(mConnectionListener != null) {
			mConnectionListener = null;
		}
		if(mPrinterInformationListener != null) {
			mPrinterInformationListener = null;
		}

		mConnectedTarget = null;
		try {
			if(mPrinterHandle != 0) {
				nativeEpos2Disconnect(mPrinterHandle);

				//ハンドラを解放
				nativeEpos2ClearCommandBuffer(mPrinterHandle);
				nativeEpos2DestroyHandle(mPrinterHandle);
				mPrinterHandle = 0;
			}
		} finally {
			// super.finalize runs even if a native call above throws, but in that case the return
			// log below is skipped.
			super.finalize();
		}

		outputLogReturnFunction(
				"finalize",
				0
		);
	}

	/**
	 * Turns any exception, including one from checkHandle, into a null result; prepareDownload
	 * treats null as failure code 35.
	 */
	private String getPrinterBootId(){
		String bootId;

		try {
			checkHandle();
			bootId = nativeEpos2GetPrinterBootId(mPrinterHandle);
		}
		catch (Exception e){
			outputLogInfo(e);
			bootId = null;
		}

		return bootId;
	}

	/**
	 * Returns -3 when the handle check or the native call throws. prepareDownload sends -3, and
	 * any value other than 1 or 2, to its default branch, which returns 255.
	 */
	private int getPrinterMode(){
		int resultCode;

		try {
			checkHandle();
			resultCode = nativeEpos2GetPrinterMode(mPrinterHandle);
		}
		catch (Exception e){
			outputLogInfo(e);
			resultCode = -3;
		}

		return resultCode;
	}

	/**
	 * Delegates with an empty build option, which the suffix checks in the three-argument form may
	 * replace.
	 */
	public void downloadFirmwareList(String modelName, FirmwareUpdateListener listener) {
		downloadFirmwareList(modelName, "", listener);
	}

	/**
	 * Starts a firmware list lookup whose result reaches the listener through
	 * DownloadFirmwareListMain.
	 */
	public void downloadFirmwareList(String modelName, String buildOption, FirmwareUpdateListener listener) {
		try {
			outputLogCallFunction(
					"downloadFirmwareList",
					modelName,
					buildOption
			);

			try{
				checkHandle();

				if(listener == null
						|| modelName == null
						|| modelName.equals("")
						|| buildOption == null
						){
					throw new Epos2Exception(1);
				}

				// A trailing -WIFI or -BT is cut from the model and becomes buildOption, replacing
				// the caller's option. For example "X-BT" with option "-A" becomes model "X",
				// option "-BT" and request model "X-BT".
				if (modelName.endsWith("-WIFI")) {
					buildOption = "-WIFI";
					modelName = modelName.substring(0, modelName.length() - 5);
				}
				else if (modelName.endsWith("-BT")) {
					buildOption = "-BT";
					modelName = modelName.substring(0, modelName.length() - 3);
				}


				try {
					// This start() is the inner class's own method, not Thread.start, so the
					// downloader is created and called on the current thread.
					new DownloadFirmwareListMain(modelName, (modelName+buildOption), buildOption, listener).start();
				}
				catch (Epos2Exception e) {
					throw e;
				}
			}
			catch (Epos2Exception e){
				outputLogReturnFunction(
						"downloadFirmwareList",
						e.getErrorStatus()
				);

				throw e;
			}

			outputLogReturnFunction(
					"downloadFirmwareList",
					0,
					modelName,
					buildOption
			);
		}
		catch (Throwable thrown) {
			// Rethrows through sneakyThrow, so the Epos2Exception reaches callers even though the
			// method declares no exception.
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Adapts FirmwareDownloader results to onDownloadFirmwareList. A file list is passed on with
	 * code 0, and any error is passed as code 35 with a null list.
	 */
	public class DownloadFirmwareListMain implements FirmwareDownloader.OnResultListener {
		FirmwareUpdateListener listener = null;
		String model;
		String requestModel;
		String option;

		public DownloadFirmwareListMain(String m, String rm, String o, FirmwareUpdateListener listener) throws Epos2Exception {
			if(listener == null) {
				throw new Epos2Exception(1);
			}

			this.listener = listener;
			this.model = m;
			this.requestModel = rm;
			this.option = o;
		}

		/**
		 * Forwards the downloaded list unchanged, between entry and return logs.
		 */
		@Override
		public void OnFileListGet(FirmwareInfo[] fwInfos) {
			outputLogCallFunction(
					"downloadFirmwareList_OnSuccess"
			);

			if (listener != null){
				listener.onDownloadFirmwareList(0, fwInfos);
			}

			outputLogReturnFunction(
					"downloadFirmwareList_OnSuccess",
					0
			);
		}

		@Override
		public void OnSuccess() {
			// NOP
		}

		@Override
		public void OnError(final FirmwareDownloader.Error errorCode) {
			outputLogCallFunction(
					"downloadFirmwareList_OnError"
			);

			if (listener != null){
				listener.onDownloadFirmwareList(35, null);
			}

			// The downloader's error value appears only in the log, as its enum ordinal; the
			// listener is always given 35.
			outputLogReturnFunction(
					"downloadFirmwareList_OnError",
					errorCode.ordinal()
			);
		}

		/**
		 * Registers this object as the result listener before asking for the list, so the results
		 * have somewhere to go.
		 */
		public void start() {
			outputLogCallFunction(
					"downloadFirmwareList_main"
			);

			FirmwareDownloader downloader = new TMUtilityFirmwareDownloader(model, option);
			downloader.setOnResultListener(this);

			// Uses the target recorded by the last successful connect.
			downloader.getFileList(mConnectedTarget);

			outputLogReturnFunction(
					"downloadFirmwareList_main",
					0
			);
		}
	}

	/**
	 * Carries request parameters into the worker threads of the counter and setting calls. The
	 * handle is stored by value, and types and values are copied into new arrays, so later changes
	 * to the caller's arrays do not reach the running request.
	 */
	public class InnerThread extends Thread
	{
		Printer mPrn;
		long mHandle;
		Object mListener;
		int mTimeout;
		int mType;
		int[] mTypes = null;
		int[] mValues = null;

		public InnerThread(Printer mPrn, Object mListener, long mHandle, int mTimeout, int mType, int[] types, int[] values){
			this.mPrn = mPrn;
			this.mListener = mListener;
			this.mHandle = mHandle;
			this.mTimeout = mTimeout;
			this.mType = mType;

			// A copy that throws leaves the field null rather than partly filled;
			// setPrinterSetting's run checks for that.
			if(types != null){
				this.mTypes = new int[types.length];

				try {
					System.arraycopy(types, 0, this.mTypes, 0, types.length);
				} catch (Exception e) {
					this.mTypes = null;
				}
			}

			if(values != null){
				this.mValues = new int[values.length];

				try {
					System.arraycopy(values, 0, this.mValues, 0, values.length);
				} catch (Exception e) {
					this.mValues = null;
				}
			}

		}
	}

	/**
	 * Decides from the printer's current firmware JSON whether a secure connection is needed, and
	 * switches to it if so. It returns unchanged when Volume or Encrypted is missing, when
	 * Encrypted is not Disable, or for Full volume over USB. What remains goes to a TCP reconnect
	 * with authentication or to Bluetooth encryption, and any other target fails with 255.
	 */
	public void switchToSecureConnection(SecureOption secureOption) throws Epos2Exception {
		if (secureOption == null) {
			outputLogInfo();
			throw new Epos2Exception(1);
		}

		// mPrinterId is cleared first and set again only on the TCP route; UpdateFirmwareRunnable
		// reads it afterwards to decide whether to pass credentials.
		mPrinterId = null;

		FirmwareInfo currentFirmwareInfo;
		try {
			currentFirmwareInfo = getCurrentFirmwareInformation();
		}
		catch (Exception e) {
			outputLogInfo();
			// Failures that are not Epos2Exceptions are mapped to 255, so this step always ends in
			// an Epos2Exception.
			int resultCode = e instanceof Epos2Exception ? ((Epos2Exception) e).getErrorStatus() : 255;
			throw new Epos2Exception(resultCode);
		}

		String volume = currentFirmwareInfo.getJsonValue(JSON_KEY_FORMATINFO_VOLUME);
		String encrypted = currentFirmwareInfo.getJsonValue(JSON_KEY_FORMATINFO_ENCRYPTED);
		String userId = currentFirmwareInfo.getJsonValue(JSON_KEY_SETTING_PASSWORD_USERID);

		// Without both format values there is nothing to decide, and the connection is left as it
		// is.
		if (volume == null || encrypted == null) {
			return;
		}

		// For example, Full with Encrypted other than Disable returns here, Full with Disable over
		// USB returns next, and Full with Disable over TCP carries on.
		if ("Full".equals(volume) && !"Disable".equals(encrypted)) {
			return;
		}

		if ("Full".equals(volume) && "Disable".equals(encrypted) && mConnectedTarget.startsWith("USB")) {
			return;
		}

		// From here on, encrypted is known to equal Disable on every remaining route.
		if (!"Disable".equals(encrypted)) {
			return;
		}

		// The TCP route needs a password in secureOption (code 1 otherwise) and a user id in the
		// firmware JSON (255 otherwise). A target starting with TCPS also starts with TCP and
		// takes this route.
		if (mConnectedTarget.startsWith("TCP") || mConnectedTarget.startsWith("TCPS")) {
			if (secureOption.getPrinterPassword() == null) {
				outputLogInfo();
				throw new Epos2Exception(1);
			}
			if (userId == null) {
				outputLogInfo();
				throw new Epos2Exception(255);
			}

			mPrinterId = userId;

			// reconnect with authentication on a new handle
			disconnect();
			// The old handle is zeroed and destroyed before initializePrinterInstance creates a
			// new one. The listener fields live in Java and are kept across the swap.
			if (mPrinterHandle != 0) {
				nativeEpos2ClearCommandBuffer(mPrinterHandle);
				nativeEpos2DestroyHandle(mPrinterHandle);
				mPrinterHandle = 0;
			}
			initializePrinterInstance(mPrinterSeries, mLang);

			// Connects the new handle with the recorded target and timeout, the JSON user id, and
			// the SecureOption's password and verification flag.
			int resultCode = nativeEpos2ConnectWithAuthentication(
					mPrinterHandle,
					mConnectedTarget,
					mConnectTimeout,
					mContext,
					userId,
					secureOption.getPrinterPassword(),
					secureOption.getDoVerification()
			);
			// If the authenticated connect fails, a plain connect with the recorded target and
			// timeout is tried to leave the object connected. A failure of that connect is thrown
			// in place of the authentication code; otherwise the authentication code is thrown.
			if (resultCode != 0) {
				try {
					connect(mConnectedTarget, mConnectTimeout);
				}
				catch (Epos2Exception e) {
					outputLogInfo(e);
					throw e;
				}
				outputLogInfo();
				throw new Epos2Exception(resultCode);
			}
		}
		else if (mConnectedTarget.startsWith("BT")) {
			// An already encrypted Bluetooth link returns at once; otherwise encryption is started
			// and a nonzero result is thrown.
			if (nativeEpos2GetBtEncryptionState(mPrinterHandle)) {
				return;
			}

			int resultCode = nativeEpos2StartBTEncryption(mPrinterHandle, START_BT_ENCRYPTION_TIMEOUT);
			if (resultCode != 0) {
				outputLogInfo();
				throw new Epos2Exception(resultCode);
			}
		}
		else {
			// Any target prefix other than TCP or BT, USB included at this point, fails with 255.
			outputLogInfo();
			throw new Epos2Exception(255);
		}
	}

	/**
	 * Checks that an image was downloaded by an earlier update, then runs VerifyUpdateMain on its
	 * own thread without switching to a secure connection. Epos2Exceptions leave through
	 * sneakyThrow even though there is no throws clause.
	 */
	public void verifyUpdate(FirmwareInfo firmwareInfo, FirmwareUpdateListener listener){
		try {
			outputLogCallFunction("verifyUpdate", firmwareInfo);

			try {
				checkHandle();

				if (listener == null || firmwareInfo == null) {
					throw new Epos2Exception(1);
				}

				if (currentImagesFirmwareInfo == null || firmwareImage == null) {
					throw new Epos2Exception(1);
				}

				try {
					new VerifyUpdateMain(firmwareInfo, listener).start();
				}
				catch (Epos2Exception e) {
					throw e;
				}
			}
			catch (Epos2Exception e) {
				outputLogReturnFunction("verifyUpdate", e.getErrorStatus());
				throw e;
			}

			outputLogReturnFunction("verifyUpdate", 0);
		}
		catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Checks the arguments and starts UpdateFirmwareMain on a new thread. Unlike the SecureOption
	 * overload, it neither checks the target prefix nor switches to a secure connection, and it
	 * uses the given FirmwareOption as is.
	 */
	public void updateFirmware(FirmwareInfo firmwareInfo, FirmwareOption firmwareOption, FirmwareUpdateListener listener, Context context){
		try {
			outputLogCallFunction("updateFirmware");

			try {
				checkHandle();

				if (listener == null || firmwareInfo == null || firmwareOption == null || context == null) {
					throw new Epos2Exception(1);
				}

				try {
					new UpdateFirmwareMain(firmwareInfo, firmwareOption, listener, context).start();
				}
				catch (Epos2Exception e) {
					throw e;
				}
			}
			catch (Epos2Exception e) {
				outputLogReturnFunction("updateFirmware", e.getErrorStatus());
				throw e;
			}

			outputLogReturnFunction("updateFirmware", 0);
		}
		catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Fills a new FirmwareOption with empty id and password and verification switched on, then
	 * delegates. Failure to construct the option is reported as code 4.
	 */
	public void updateFirmware(FirmwareInfo firmwareInfo, FirmwareUpdateListener listener, Context context) throws Epos2Exception{
		FirmwareOption firmwareOption;
		try{
			firmwareOption = new FirmwareOption();
		}
		catch(Exception e){
			outputLogInfo(e);
			throw new  Epos2Exception(4);
		}

		firmwareOption.setPrinterId("");
		firmwareOption.setPrinterPassword("");
		firmwareOption.setDoVerification(Boolean.TRUE);

		updateFirmware(firmwareInfo, firmwareOption, listener, context);
	}

	// Rethrows a checked exception from a method that does not declare it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Type erasure makes the cast to T unchecked and without effect at run time, so the
		// original Throwable is thrown unchanged. The RuntimeException return type lets callers
		// write throw sneakyThrow(x), so the compiler treats that line as ending the method.
		throw (T) thrown;
	}

	public static native String nativeEpos2JZULGYFW(String xml);
	public static native boolean nativeEpos2KJTRZQX(
			InputStream zipFile,
			OutputStream gzipFile,
			String modelName
	);
	/**
	 * Its result is the value onVerifyPassword compares with the printer's AdminId; a null result
	 * there gives 255.
	 */
	private static native String nativeEpos2LXPVKGUE(String password);
	/**
	 * Its result is what the password overload of setPrinterSettingEx appends to the settings
	 * JSON.
	 */
	public static native String nativeEpos2ZMKLWTQV(String password);

	public native int nativeEpos2VerifyPassword(long handle, int timeout, String password);

	/**
	 * The value reported to onGetPrinterSetting is read from mValue[0] after this call returns.
	 */
	public native int nativeEpos2GetPrinterSetting(
			long prn,
			int timeout,
			int type,
			int[] mValue
	);
	/**
	 * type and mValue are parallel arrays of equal length, built by setPrinterSetting from its
	 * map.
	 */
	public native int nativeEpos2SetPrinterSetting(
			long prn,
			int timeout,
			int[] type,
			int[] mValue
	);

	public native int nativeEpos2GetPrinterSettingEx(
			long handle,
			int timeout
	);
	public native int nativeEpos2SetPrinterSettingEx(
			long handle,
			int timeout,
			String json
	);

	public native int nativeEpos2SetPrinterSettingExSecure(
			long handle,
			Object context,
			int timeout,
			String json,
			String pwd,
			boolean doVerification
	);
	public native int nativeEpos2GetPrinterSettingExSecure(
			long handle,
			Object context,
			int timeout,
			String pwd,
			boolean doVerification
	);

	public native int nativeEpos2ResetMaintenanceCounter(
			long prn,
			int timeout,
			int type
	);

	public native int nativeEpos2GetMaintenanceCounter(
			long prn,
			int timeout,
			int type,
			int[] mValue
	);

	/**
	 * Writes the new handle into printerHandle[0] and returns a status code, as
	 * initializePrinterInstance expects.
	 */
	public native int nativeEpos2CreateHandle(
			int printerSeries,
			int lang,
			long[] printerHandle
	);

	public native int nativeEpos2Connect(
			long handle,
			String target,
			long timeout,
			Object context
	);

	public native int nativeEpos2Disconnect(
			long prn
	);

	public native int nativeEpos2DestroyHandle(
			long prn
	);

	public native int nativeEpos2ForceCommand(
			long handle,
			byte[] commands,
			int timeout
	);

	/**
	 * getNetworkStatus returns whatever this gives, logging 257 when it is null.
	 */
	public native PrinterNetworkStatusInfo nativeEpos2GetNetworkStatus(
			long handle,
			int timeout
	);

	public native boolean nativeEpos2GetBtEncryptionState(
			long handle
	);

	public native String nativeEpos2GetLocation(
			long handle
	);

	/**
	 * Plain image writer used by the first write route of writeFirmware_EFX.
	 */
	public native int nativeEpos2WriteFirmwareImage(
			long handle,
			byte[] image
	);

	// set buffering
	private native int nativeEpos2SetBufferingEnabled(
			long handle,
			int bufferingEnabled
	);

	/**
	 * Writes the address into ipAddress[0], which writeFirmwareImageHttps uses as the host for its
	 * HTTPS requests.
	 */
	public native int nativeEpos2CopyIpAddress(
			long handle,
			String[] ipAddress
	);

	public native int nativeEpos2StartBTEncryption(
			long handle,
			int timeout
	);

	/**
	 * Used only by switchToSecureConnection, on a freshly created handle.
	 */
	public native int nativeEpos2ConnectWithAuthentication(
			long handle,
			String target,
			long timeout,
			Object context,
			String userId,
			String password,
			boolean doVerification
	);

	public native int nativeEpos2RegisterLogo(
			long handle,
			long keyCode1,
			long keyCode2,
			byte[] data,
			long width,
			long height,
			long size,
			long color,
			long tone,
			long threshold,
			int brightness,
			int contrast,
			int dither,
			double colorCorrection
	);

	public native int nativeEpos2UnregisterAllLogo(
			long handle
	);

	public native int nativeEpos2UnregisterLogo(
			long handle,
			long keyCode1,
			long keyCode2
	);

	public native String nativeEpos2GetAdmin(
			long handle
	);

	public native int nativeEpos2VerifyPasswordSecure(
			long handle,
			Object context,
			int timeout,
			String password,
			boolean doVerification
	);

	public native String nativeEpos2GetPrinterBootId(
			long handle
	);

	public native int nativeEpos2GetPrinterMode(
			long handle
	);

	/**
	 * Native writer used by the non-TCP secure route of writeFirmware_EFX.
	 */
	public native int nativeEpos2WriteFirmwareImageSecure(
			long handle,
			byte[] image
	);

	/**
	 * Native writer used by writeFirmware_MOT, which also passes mContext.
	 */
	public native int nativeEpos2WriteFirmwareImageMOT(
			long handle,
			byte[] image,
			Object context
	);

	/**
	 * Native writer used for file type 8 in writeFirmware_EFX.
	 */
	public native int nativeEpos2WriteFirmwareImageHubBox(
			long handle,
			byte[] image
	);

	/**
	 * Called between checkSecurity and preUpdate in writeFirmwareImageHttps.
	 */
	public native int nativeEpos2PrepareFirmUpdate(
			long handle
	);

	public native int nativeEpos2SendData(
			long handle,
			long timeout,
			String data,
			int dataLength
	);

	public native PrinterStatusInfo nativeEpos2GetStatus(
			long handle
	);

	public native int nativeEpos2GetLogoList(
			long handle,
			int timeout,
			Vector<LogoKeyCode> logos
	);

	public native int nativeEpos2ForceStopSound(
			long handle,
			int repCount
	);

	public native int nativeEpos2AddVLineEnd(
			long handle,
			int id
	);

	public native int nativeEpos2AddVLineBegin(
			long handle,
			long x,
			int y,
			int[] id
	);

	public native int nativeEpos2AddHLine(
			long handle,
			long x,
			long y,
			int length
	);

	public native int nativeEpos2RequestPrintJobStatus(
			long handle,
			String printJobId
	);

	public native int nativeEpos2GetPrinterInformation(
			long handle,
			int timeout
	);

	/**
	 * Fills jsonFWInfo[0] with the firmware JSON that FirmwareInfo parses.
	 */
	public native int nativeEpos2GetFirmwareInformation(long handle, int timeout, String[] jsonFWInfo);

	public native int nativeEpos2AddLayout(
			long prn,
			int type,
			long width,
			long height,
			long marginTop,
			long marginBottom,
			long marginLeft,
			long marginRight
	);


	/**
	 * ファームウェア書き込みの準備をします。
	 * @param firmwareInfos 書き込むデータの情報を返します。
	 * @param listener 進捗を通知する Listener です。
	 * @return エラーコードです。
	 */
	public int prepareDownload(FirmwareInfoEx[] firmwareInfos, FirmwareUpdateListener listener){

		// Default failure code. The mode-1 branch overwrites it only when the exception is an
		// Epos2Exception.
		int errorMode = 255;
		FirmwareInfo fwInfo = null;
		String bootId = null;


		if(firmwareInfos == null || listener == null){
			outputLogInfo();
			return errorMode;
		}

		// get printer status
		int mode = getPrinterMode();

		// switch printer mode
		switch ( mode ){
		// Mode 1, the value of FIRMWARE_MODE_NORMAL, reads the current firmware information and
		// reports progress 0.1 before the read and 1.0 after it.
		case 1 :

			try{

				listener.onFirmwareUpdateProgress("Preparation.", (float)0.1);

				// get firmware information
				FirmwareInfo info = getCurrentFirmwareInformation();
				fwInfo = info;

				listener.onFirmwareUpdateProgress("Preparation.", (float)1.0);
			}
			catch(Exception e){
				outputLogInfo();

				// Epos2Exception codes are converted to callback codes; any other exception keeps
				// 255.
				if(e instanceof Epos2Exception == true){
					errorMode = FirmwareUpdate.convertEpos2exToEpos2CallbackCode(((Epos2Exception)e).getErrorStatus());
				}

				return errorMode;
			}
			break;

		// Mode 2, the value of FIRMWARE_MODE_MEMORY_REWRITE, fetches only the boot id; a null boot
		// id gives 35.
		case 2 :

			// get boot id
			bootId = getPrinterBootId();
			if(bootId == null){
				outputLogInfo();
				return 35;
			}

			break;

		default:

			outputLogInfo();
			return errorMode;

		}

		try{
			// Mode 1 stores fwInfo with a null boot id, and mode 2 stores a boot id with a null
			// fwInfo. UpdateFirmwareMain.download picks its download route by which one is set.
			firmwareInfos[0] = new FirmwareInfoEx(mode, fwInfo, bootId);
		}
		catch(Exception e){
			outputLogInfo();
			return errorMode;

		}

		return 0;
	}

	/**
	 * ファームウェア書き込みをします。
	 * @param listener OnUpdateFirmware() の Listener です。
	 * @param firmwareInfo ファームウェアの情報です。
	 * @param version 書き込むファームウェアのバージョンです。
	 * @param firmwareOption 書き込みのオプションです。
	 * @param writeCountReturn 書き込み回数を返します。
	 * @return エラーコードです。
	 */
	public int writeFirmware(FirmwareUpdateListener listener, FirmwareInfoEx firmwareInfo, String version, FirmwareOption firmwareOption, int[] writeCountReturn){

		// Failure code returned when the file type matches no write route.
		int resultCode = 255;

		if ( firmwareInfo == null || listener == null || version == null
				|| firmwareOption == null || writeCountReturn == null){
			outputLogInfo();
			return 255;
		}

		int fileType = getFirmwareFileType(firmwareImage);
		// Dispatches on the bits getFirmwareFileType finds in firmwareImage. Bit 1, bit 4 or the
		// value 8 go to writeFirmware_EFX, exactly 2 goes to writeFirmware_MOT, and anything else
		// returns 255, including 0 for a missing or unreadable image.
		if ((fileType & 1) != 1 && (fileType & 4) != 4 && fileType != 8) {
			if (fileType == 2) {
				resultCode = writeFirmware_MOT(fileType, listener, firmwareInfo.getFirmwareInfo(), firmwareInfo.getBootId(), firmwareOption, writeCountReturn);
			}
			else {
				outputLogReturnFunction("updateFirmware_update", 255);
			}
		}
		else {
			// The EFX route needs the current firmware JSON, which only mode-1 preparation
			// provides; without it the result is 41.
			if(firmwareInfo.getFirmwareInfo() == null){
				return 41;
			}
			resultCode = writeFirmware_EFX(fileType, listener, firmwareInfo.getFirmwareInfo(), version, firmwareOption, writeCountReturn);
		}

		return resultCode;
	}

	/**
	 * Checks the image header against the printer's JSON and works out which units to write. It
	 * then builds the write image and sends it by one of three routes, chosen by file type and the
	 * printer's UpdateInfo/E/2 value. Header and build failures return their own codes; native
	 * write codes are converted at the end.
	 */
	private int writeFirmware_EFX(int fileType, FirmwareUpdateListener listener, FirmwareInfo firmwareInfo, String version, FirmwareOption firmwareOption, int[] writeCountReturn){

		if ( listener == null || firmwareInfo == null || version == null
				|| firmwareOption == null || writeCountReturn == null){
			outputLogInfo();
			return 255;
		}

		outputLogCallFunction(
				"updateFirmware_writeFirmware"
			);

		// Reads the shared field once into a local, so the image used for this write cannot change
		// halfway through if firmwareImage is replaced.
		byte[] localFirmwareImage = firmwareImage;


		// parse header from firmware data
		RcxHeaderAnalyzer rcxHdrAnalyzer = FirmwareUpdate.getRcxHeaderAnalyzer(localFirmwareImage);
		if(rcxHdrAnalyzer == null){
			outputLogReturnFunction("updateFirmware_writeFirmware", 43);
			return 43;
		}

		// firmware check
		boolean isSigned[] = new boolean[1];
		isSigned[0] = true;
		// Any nonzero result from the header check ends the write before anything is sent to the
		// printer.
		int resultCode = FirmwareUpdater.checkFirmwareInfo(rcxHdrAnalyzer, firmwareInfo.getJson(), version, isSigned);
		if(resultCode != 0){
			outputLogReturnFunction("updateFirmware_writeFirmware", resultCode);
			return resultCode;
		}

		// A null unit list means the printer JSON could not be turned into units, and the result
		// is 43.
		ArrayList<Map> printerUnitsOnImage = FirmwareInfo.makePrinterUnits(firmwareInfo.getJson());
		if(printerUnitsOnImage == null){
			outputLogReturnFunction("updateFirmware_writeFirmware", 43);
			return 43;
		}

		ByteArrayOutputStream writeImage = null;
		// One-element out-parameter for the image builders, preset to 255 so a value they never
		// set counts as failure.
		int errorGetResult[] = {255};

		// start firmware update progress
		FirmwareUpdateProgress monitoringProgress = null;
		try {
			monitoringProgress = new FirmwareUpdateProgress(listener);
		} catch (Exception e) {
			outputLogInfo(e);
			outputLogReturnFunction("updateFirmware_update", 255);
			return 255;
		}

		// get image
		String componentVersion = firmwareInfo.getJsonValue(JSON_KEY_UPDATEINFO_E_2);
		// Because && binds tighter than ||, this reads fileType == 1 || ((fileType & 1) == 1 &&
		// component listed). A plain type 1 always takes this route, while type 5 (bits 1 and 4)
		// needs E/2 to be 1000, 1010, 1011 or 1012. For example, type 5 with 1201 skips to the
		// next route.
		if(fileType == 1
				|| (fileType & 1) == 1
					&&("1000".equals(componentVersion) || "1010".equals(componentVersion) || "1011".equals(componentVersion) || "1012".equals(componentVersion)) ){

			// get firmware image to be set with the printer
			writeImage = FirmwareUpdater.createWriteImage(localFirmwareImage, rcxHdrAnalyzer, printerUnitsOnImage, writeCountReturn, errorGetResult);
			int ret = errorGetResult[0];

			if(ret != 0){
				outputLogReturnFunction("updateFirmware_writeFirmware", ret);
				return errorGetResult[0];
			}

			// update firmware
			monitoringProgress.startMonitor(this.mPrinterHandle);

			// Progress monitoring brackets the blocking native write; stopMonitor runs only if the
			// native call returns normally.
			resultCode = nativeEpos2WriteFirmwareImage(this.mPrinterHandle, writeImage.toByteArray());

			monitoringProgress.stopMonitor();

		}
		else if((fileType & 4) == 4
				&&("1200".equals(componentVersion) || "1201".equals(componentVersion) || "1202".equals(componentVersion)) ){

			// get firmware image to be set with the printer
			writeImage = FirmwareUpdater.createWriteImageSecure(localFirmwareImage, rcxHdrAnalyzer, printerUnitsOnImage, writeCountReturn, errorGetResult);
			int ret = errorGetResult[0];

			if(ret != 0){

				outputLogReturnFunction("updateFirmware_writeFirmware", ret);


				return errorGetResult[0];
			}

			// update firmware
			if (mConnectedTarget.startsWith("TCP")) {
				// TCP targets write over HTTPS, using the FirmwareOption credentials and the
				// progress object as upload listener. Other targets use the native secure writer
				// under monitoring.
				resultCode = writeFirmwareImageHttps(firmwareOption, writeImage.toByteArray(), monitoringProgress);
			}
			else {
				monitoringProgress.startMonitor(mPrinterHandle);
				// ファームウェア書き込み
				resultCode = nativeEpos2WriteFirmwareImageSecure(this.mPrinterHandle, writeImage.toByteArray());
				// モニタ停止
				monitoringProgress.stopMonitor();
			}
		}
		else if (fileType == 8) {

			// get firmware image to be set with the printer
			writeImage = FirmwareUpdater.createWriteImageSecure(localFirmwareImage, rcxHdrAnalyzer, printerUnitsOnImage, writeCountReturn, errorGetResult);
			int ret = errorGetResult[0];

			if(ret != 0){
				outputLogReturnFunction("updateFirmware_writeFirmware", ret);
				return errorGetResult[0];
			}
			else if(writeImage == null){
				outputLogReturnFunction("updateFirmware_writeFirmware", 255);
				return 255;
			}

			// update firmware
			monitoringProgress.startMonitor(this.mPrinterHandle);
			resultCode = nativeEpos2WriteFirmwareImageHubBox(this.mPrinterHandle, writeImage.toByteArray());

			monitoringProgress.stopMonitor();
		}
		else{
			// No route matched, for example type 4 with a component value outside 1200..1202.
			outputLogReturnFunction("updateFirmware_writeFirmware", 255);
			return 255;
		}



		// Native write codes are converted to callback codes here, and codes from the HTTPS route
		// go through the same conversion.
		if(resultCode != 0){
			// convert to callback code from Epos2Exception code.
			resultCode = FirmwareUpdate.convertEpos2exToEpos2CallbackCode(resultCode);

			outputLogReturnFunction("updateFirmware_writeFirmware", resultCode);
			return resultCode;
		}

		outputLogReturnFunction("updateFirmware_writeFirmware", 0);
		return 0;

	}

	/**
	 * Checks the image against the printer's firmware info and boot id, builds the write image,
	 * and writes it with the native MOT writer under progress monitoring. Unlike the EFX route, it
	 * accepts a null firmwareInfo, which is what mode-2 preparation supplies.
	 */
	private int writeFirmware_MOT(int fileType, FirmwareUpdateListener listener, FirmwareInfo firmwareInfo, String bootId, FirmwareOption firmwareOption, int[] writeCountReturn){

		if ( listener == null || firmwareOption == null || writeCountReturn == null){
			outputLogInfo();
			return 255;
		}

		outputLogCallFunction("updateFirmware_writeFirmware_MOT");

		byte[] localFirmwareImage = firmwareImage;

		// validate FW for write
		int resultCode = FirmwareUpdate.validateFirmware(localFirmwareImage, firmwareInfo, bootId);
		if(resultCode != 0){
			outputLogReturnFunction("updateFirmware_writeFirmware_MOT", resultCode);
			return resultCode;
		}

		int errorGetResult[] = {255};

		ByteArrayOutputStream writeImage = null;
		writeImage = FirmwareUpdater.createWriteImage_MOT(localFirmwareImage, writeCountReturn, errorGetResult);

		int ret = errorGetResult[0];

		if(ret != 0){
			outputLogReturnFunction("updateFirmware_writeFirmware_MOT", ret);
			return errorGetResult[0];
		}

		FirmwareUpdateProgress monitoringProgress = null;
		try {
			monitoringProgress = new FirmwareUpdateProgress(listener);
		} catch (Exception e) {
			outputLogInfo(e);
			outputLogReturnFunction("updateFirmware_update", errorGetResult[0]);
			return 255;
		}

		// update firmware
		monitoringProgress.startMonitor(this.mPrinterHandle);
		// mContext here is Printer's own field, not the one UpdateFirmwareMain declares.
		resultCode = nativeEpos2WriteFirmwareImageMOT(this.mPrinterHandle, writeImage.toByteArray(), mContext);

		monitoringProgress.stopMonitor();

		// check update result
		if(resultCode != 0){
			// convert to callback code from Epos2Exception code.
			resultCode = FirmwareUpdate.convertEpos2exToEpos2CallbackCode(resultCode);
			outputLogReturnFunction("updateFirmware_writeFirmware_MOT", resultCode);
			return resultCode;
		}

		outputLogReturnFunction("updateFirmware_writeFirmware_MOT", 0);
		return 0;

	}

	/**
	 * 現在のファームウェア情報を取得します。
	 * @return 現在のファームウェア情報
	 */
	public FirmwareInfo getCurrentFirmwareInformation() throws Epos2Exception{


		// Reads the firmware JSON with a fixed 60000 timeout and wraps it in FirmwareInfo. Any
		// exception is logged and rethrown as is; the narrower throws clause compiles because the
		// try block can only throw Epos2Exception or unchecked exceptions.
		FirmwareInfo currentPrinterFwInfo = null;

		outputLogCallFunction("updateFirmware_getCurrentFirmwareInformation");
		try{
			String[] jsonFWInfo = {"temp"};
			int resultCode = nativeEpos2GetFirmwareInformation(mPrinterHandle, 60*1000, jsonFWInfo);
			if(resultCode != 0){
				throw new Epos2Exception(resultCode);
			}

			currentPrinterFwInfo = new FirmwareInfo(jsonFWInfo[0]);
		}
		catch(Exception e){
			outputLogInfo(e);
			throw e;
		}

		outputLogReturnFunction("updateFirmware_getCurrentFirmwareInformation", 0);
		return currentPrinterFwInfo;
	}

	/**
	 * Background update job. run prepares the printer, and download starts a further thread that
	 * either reuses the cached image or downloads one into a file. The downloader's OnSuccess then
	 * extracts the image, caches it in firmwareImage and currentImagesFirmwareInfo, and writes it,
	 * with results going to onUpdateFirmware.
	 */
	public class UpdateFirmwareMain extends Thread implements FirmwareDownloader.OnResultListener, FirmwareDownloader.OnProgressListener{

		FirmwareUpdateListener listener = null;
		FirmwareInfoEx currentFirmwareInfoEx = null;
		FirmwareInfo targetFirmwareInfo = null;
		FirmwareOption firmwareOption = null;
		/**
		 * Shadows Printer's mContext inside this class. getFilesDir uses this field, while Printer
		 * methods such as writeFirmware_MOT still use the outer one.
		 */
		Context mContext = null;
		String downloadDir;
		String efxFWImageFile;
		/**
		 * Last reported download fraction, reset to 0 before each download starts.
		 */
		float currentDownloadProgress = (float)0.0;

		public UpdateFirmwareMain(FirmwareInfo firmwareInfo, FirmwareOption firmwareOption, FirmwareUpdateListener listener, Context context) throws Epos2Exception {

			if(listener == null || firmwareInfo == null || firmwareOption == null || context == null) {
				throw new Epos2Exception(1);
			}

			this.listener = listener;
			this.targetFirmwareInfo = firmwareInfo;
			this.firmwareOption = firmwareOption;
			this.mContext = context;

			// set downloaded file name
			downloadDir = mContext.getFilesDir().toString()+"/";
			// Fixed file name in the app's files directory, used by both download routes and
			// deleted after extraction or on error.
			efxFWImageFile = "encueh4ugi4ejhcvowkdx";
		}

		@Override
		public void OnFileListGet(FirmwareInfo[] fwInfos) {
			// NOP
		}

		@Override
		public void OnSuccess() {
			outputLogCallFunction("updateFirmware_download_OnSuccess");
			byte[] firmware = null;

			// Asks the runtime for a garbage collection before extraction; the runtime is free to
			// ignore it.
			System.gc();
			try {
				firmware = FirmwareUpdate.extract(downloadDir, efxFWImageFile);
			} catch (firmwareUpdateException e) {
				firmware = null;

				if (listener != null){
					listener.onUpdateFirmware(e.getErrorStatus(), 0);
				}
				outputLogReturnFunction("updateFirmware_update", e.getErrorStatus());
			}
			finally {
				// The downloaded file is removed whether extraction succeeds or throws
				// firmwareUpdateException.
				File file = new File(downloadDir + efxFWImageFile);
				if(file.exists() == true)	file.delete();
			}

			// Extraction failures were already reported to the listener in the catch above.
			if (firmware == null) {
				return;
			}

			// keep the downloaded image for later writes and verification
			currentImagesFirmwareInfo = targetFirmwareInfo;
			firmwareImage = firmware;

			if (listener != null) {
				listener.onFirmwareUpdateProgress("Download firmware.", (float) 1.0);
			}

			outputLogReturnFunction("updateFirmware_download_OnSuccess", 0);

			int writeCountReturn[] = new int[1];
			// currentFirmwareInfoEx was set by run before download began. The write count is
			// passed on only on success; failures report 0.
			int resultCode = writeFirmware( this.listener, this.currentFirmwareInfoEx, this.targetFirmwareInfo.getVersion(), this.firmwareOption, writeCountReturn);
			if(this.listener != null) {
				if(resultCode == 0){
					this.listener.onUpdateFirmware(resultCode, writeCountReturn[0]);
				}
				else{
					this.listener.onUpdateFirmware(resultCode, 0);
				}
			}
		}

		@Override
		public void OnDownloadFirmwareProgress(int receivedData, int fullData) {

			// Fraction of bytes received. For example, with 0.20 last reported, 0.205 is not
			// reported, while 0.215 is reported and becomes the new baseline.
			float progress = (float)receivedData / fullData;

			// notify only 1 percent update
			if(progress > (currentDownloadProgress + 0.01)){
				if (listener != null) {
					listener.onFirmwareUpdateProgress("Download firmware.", progress);
				}
				currentDownloadProgress = progress;
			}

		}

		@Override
		public void OnError(final FirmwareDownloader.Error errorCode) {
			outputLogCallFunction("updateFirmware_download_OnError");

			// A partly written download file is removed before the error is reported as 35.
			File file = new File(this.downloadDir + this.efxFWImageFile);
			if(file.exists() == true) {
				file.delete();
			}

			if (this.listener != null){
				this.listener.onUpdateFirmware(35, 0);
			}

			outputLogReturnFunction("updateFirmware_download_OnError", 0);
		}

		/**
		 * Runs the download on another thread, so run returns right after starting it. The route
		 * depends on whether prepareDownload stored firmware JSON (mode 1) or only a boot id (mode
		 * 2).
		 */
		private void download(){

			new Thread(new Runnable() {

				@Override
				public void run() {
					if(currentFirmwareInfoEx.getFirmwareInfo() != null){
						downloadMain();
					}
					else{
						downloadMain_Mot();
					}
				}
			}).start();
		}

		/**
		 * Before downloading, it tries to reuse an image cached by an earlier successful download,
		 * then downloads into the fixed file and leaves the rest to the downloader's callbacks.
		 */
		private void downloadMain(){
			outputLogCallFunction("updateFirmware_download");

			// the same firmware was already downloaded: write it without downloading again
			if ((currentImagesFirmwareInfo != null) && (firmwareImage != null)) {
				String targetModel = this.targetFirmwareInfo.getModel();
				String currentModel = currentImagesFirmwareInfo.getModel();
				String targetVersion = this.targetFirmwareInfo.getVersion();
				String currentVersion = currentImagesFirmwareInfo.getVersion();

				// Both model and version must match the cached info; for example, the same model
				// at a different version is downloaded again.
				if (targetModel.equals(currentModel) && targetVersion.equals(currentVersion)) {

					if (listener != null) {
						listener.onFirmwareUpdateProgress("Download firmware.", (float) 1.0);
					}

					int writeCountReturn[] = new int[1];
					int resultCode = writeFirmware( this.listener, this.currentFirmwareInfoEx, this.targetFirmwareInfo.getVersion(), this.firmwareOption, writeCountReturn);
					if(this.listener != null) {
						if(resultCode == 0){
							this.listener.onUpdateFirmware(resultCode, writeCountReturn[0]);
						}
						else{
							this.listener.onUpdateFirmware(resultCode, 0);
						}
					}

					return;
				}
			}



			try {
				FirmwareDownloader efxDownloader = new TMUtilityFirmwareDownloader(this.targetFirmwareInfo);


				efxDownloader.setOnResultListener(this);
				efxDownloader.setOnProgressListener(this);

				// prepare dir
				File targetDir = new File(this.downloadDir);
				targetDir.mkdirs();

				// set file name
				File efxImageFile = new File(this.downloadDir + this.efxFWImageFile);
				efxImageFile.createNewFile();

				// The stream goes to the downloader; its OnSuccess or OnError callback continues
				// the flow.
				FileOutputStream fileOutput = new FileOutputStream(this.downloadDir + this.efxFWImageFile);

				this.currentDownloadProgress = (float)0.0;
				efxDownloader.getFile(fileOutput);  // successの場合OnSuccessが呼ばれる

			}
			catch (IOException e) {
				// Failure to create the directory, the file or the stream is reported as 44.
				if(listener != null) {
					listener.onUpdateFirmware(44, 0);
				}

				outputLogReturnFunction("updateFirmware_download", 44);
			}

			outputLogReturnFunction("updateFirmware_download", 0);
		}

		/**
		 * Same file-based download as downloadMain, without the cached-image reuse.
		 */
		private void downloadMain_Mot(){
			outputLogCallFunction("updateFirmware_downloadFirmware");
			try {
				FirmwareDownloader motDownloader = new TMUtilityFirmwareDownloader(this.targetFirmwareInfo);
				motDownloader.setOnResultListener(this);
				motDownloader.setOnProgressListener(this);
				// prepare dir
				File targetDir = new File(this.downloadDir);
				targetDir.mkdirs();


				// set file name
				File motImageFile = new File(this.downloadDir + this.efxFWImageFile);
				motImageFile.createNewFile();

				FileOutputStream fileOutput = new FileOutputStream(this.downloadDir + this.efxFWImageFile);
				this.currentDownloadProgress = (float)0.0;
				motDownloader.getFile(fileOutput);  // successの場合OnSuccessが呼ばれる
			}
			catch (IOException e) {
				if(listener != null) {
					listener.onUpdateFirmware(44, 0);
				}

				outputLogReturnFunction("updateFirmware_downloadFirmware", 44);
			}

			outputLogReturnFunction("updateFirmware_downloadFirmware", 0);
		}

		/**
		 * Runs on this thread: it prepares the printer and records the result in
		 * currentFirmwareInfoEx, or reports the preparation code and stops.
		 */
		@Override
		public void run() {


			FirmwareInfoEx firmwareInfos[] = new FirmwareInfoEx[1];
			int ret;

			ret = prepareDownload(firmwareInfos, this.listener);
			if (ret != 0){
				if (this.listener != null){
					this.listener.onUpdateFirmware(ret, 0);
				}
				return;
			}
			this.currentFirmwareInfoEx = firmwareInfos[0];
			this.download();

		}

	}

	/**
	 * ファームウェア更新を開始します。<br/>
	 * @param firmwareInfo ファームウェアのアップデート情報
	 * @param secureOption 管理者アカウント切替要求
	 * @param updateFirmwareListener ファームウェア更新の進捗状況を受けとる Listener
	 * @param context コンテキスト
	 */
	public void updateFirmware(FirmwareInfo firmwareInfo, SecureOption secureOption, FirmwareUpdateListener updateFirmwareListener, Context context) throws Epos2Exception {
		// Checks the arguments on the caller's thread and refuses a null target or one starting
		// with BLE with code 9. It then returns at once, while the secure switch and the update
		// run on a new thread.
		outputLogCallFunction("updateFirmware");

		try{
			checkHandle();

			if(updateFirmwareListener == null || firmwareInfo == null || context == null || secureOption == null){
				outputLogInfo();
				throw new  Epos2Exception(1);
			}

			String connectedTarget = mConnectedTarget;

			if(connectedTarget == null || connectedTarget.startsWith("BLE")) {
				outputLogInfo();
				throw new  Epos2Exception(9);
			}

			UpdateFirmwareRunnable updateFirmwareRunnable = new UpdateFirmwareRunnable();
			updateFirmwareRunnable.setParameters(secureOption, firmwareInfo, updateFirmwareListener, context);

			Thread thread = new Thread(updateFirmwareRunnable);
			thread.start();
		}
		catch (Epos2Exception e){
			outputLogReturnFunction("updateFirmware", e.getErrorStatus());
			throw e;
		}

		outputLogReturnFunction("updateFirmware", 0);
	}

	/**
	 * Switches to a secure connection, then starts UpdateFirmwareMain. A failure at either step is
	 * converted to a callback code and reported through onUpdateFirmware. setParameters must be
	 * called before run, because the listener is used without a null check.
	 */
	public class UpdateFirmwareRunnable implements Runnable {


		private SecureOption secureOption;
		private FirmwareInfo targetFirmwareInfo;
		private FirmwareUpdateListener listener;
		private Context context;

		@Override
		public void run() {

			try {
				mPrinterId = null;
				switchToSecureConnection(this.secureOption);
			} catch (Exception exception) {
				outputLogInfo();

				int resultCode = 255;
				if(exception instanceof Epos2Exception) resultCode = ((Epos2Exception)exception).getErrorStatus();

				resultCode = FirmwareUpdate.convertEpos2exToEpos2CallbackCode(resultCode);
				this.listener.onUpdateFirmware(resultCode, 0);
				return;
			}

			FirmwareOption firmwareOption = new FirmwareOption();
			// Credentials are copied only when a password was given and switchToSecureConnection
			// took the TCP route that sets mPrinterId; otherwise a default FirmwareOption is used.
			if(this.secureOption.getPrinterPassword() != null && mPrinterId != null){
				firmwareOption.setPrinterId(mPrinterId);
				firmwareOption.setPrinterPassword(this.secureOption.getPrinterPassword());
				firmwareOption.setDoVerification(this.secureOption.getDoVerification());
			}

			try {
				new UpdateFirmwareMain(this.targetFirmwareInfo, firmwareOption, this.listener, this.context).start();
			}
			catch (Exception exception) {
				outputLogInfo();

				int resultCode = 255;
				if(exception instanceof Epos2Exception) resultCode = ((Epos2Exception)exception).getErrorStatus();

				resultCode = FirmwareUpdate.convertEpos2exToEpos2CallbackCode(resultCode);
				this.listener.onUpdateFirmware(resultCode, 0);
			}
		}

		public void setParameters(SecureOption secureOption, FirmwareInfo targetFirmwareInfo, FirmwareUpdateListener listener, Context context) {
			this.secureOption = secureOption;
			this.targetFirmwareInfo = targetFirmwareInfo;
			this.listener = listener;
			this.context = context;
		}
	}

	/**
	 * ファームウェアのアップデート情報の検証を実施します。
	 * @param firmwareInfo ファームウェアのアップデート情報
	 * @param secureOption 管理者アカウント切替要求
	 * @param updateFirmwareListener ファームウェア更新の進捗状況を受けとる Listener を設定します。
	 */
	public void verifyUpdate(FirmwareInfo firmwareInfo, SecureOption secureOption, FirmwareUpdateListener updateFirmwareListener) throws Epos2Exception{

		// Requires an image downloaded by an earlier update and refuses null or BLE targets with
		// 9, then runs VerifyUpdateRunnable on a new thread. secureOption is not null-checked
		// here; inside the thread, switchToSecureConnection rejects null with code 1.
		outputLogCallFunction("verifyUpdate", firmwareInfo);

		try {
			checkHandle();

			if(updateFirmwareListener == null || firmwareInfo == null){
				outputLogInfo();
				throw new Epos2Exception(1);
			}

			if(this.currentImagesFirmwareInfo == null || this.firmwareImage == null){
				outputLogInfo();
				throw new Epos2Exception(1);
			}

			String connectedTarget = mConnectedTarget;

			if(connectedTarget == null || connectedTarget.startsWith("BLE")) {
				outputLogInfo();
				throw new  Epos2Exception(9);
			}

			VerifyUpdateRunnable verifyUpdateRunnable = new VerifyUpdateRunnable();
			verifyUpdateRunnable.setParameters(secureOption, firmwareInfo, updateFirmwareListener);

			Thread thread = new Thread(verifyUpdateRunnable);
			thread.start();

		}
		catch (Epos2Exception e) {

			outputLogReturnFunction("verifyUpdate", e.getErrorStatus());
			throw e;

		}

		outputLogReturnFunction("verifyUpdate", 0);

	}


	/**
	 * Same two steps as UpdateFirmwareRunnable, reporting failures through onUpdateVerify instead.
	 * mPrinterId is cleared by switchToSecureConnection itself.
	 */
	public class VerifyUpdateRunnable implements Runnable {


		private SecureOption secureOption;
		FirmwareInfo targetFirmwareInfo;
		FirmwareUpdateListener listener;

		@Override
		public void run() {

			try {
				switchToSecureConnection(this.secureOption);
			} catch (Exception exception) {

				outputLogInfo();

				int resultCode = 255;
				if(exception instanceof Epos2Exception) resultCode = ((Epos2Exception)exception).getErrorStatus();

				resultCode = FirmwareUpdate.convertEpos2exToEpos2CallbackCode(resultCode);
				this.listener.onUpdateVerify(resultCode);

				return;
			}

			try {

				new VerifyUpdateMain(this.targetFirmwareInfo, this.listener).start();

			} catch (Exception exception) {
				outputLogInfo();

				int resultCode = 255;
				if(exception instanceof Epos2Exception) resultCode = ((Epos2Exception)exception).getErrorStatus();

				resultCode = FirmwareUpdate.convertEpos2exToEpos2CallbackCode(resultCode);

				this.listener.onUpdateVerify(resultCode);

			}

		}

		public void setParameters(SecureOption secureOption, FirmwareInfo targetFirmwareInfo, FirmwareUpdateListener listener) {

			this.secureOption = secureOption;
			this.targetFirmwareInfo = targetFirmwareInfo;
			this.listener = listener;

		}

	}


	/**
	 * Compares the cached image with the printer's current firmware without writing anything, and
	 * reports whether an update can go ahead.
	 */
	public class VerifyUpdateMain extends Thread {

		FirmwareUpdateListener listener = null;
		FirmwareInfo targetFirmwareInfo;
		FirmwareInfo currentFirmwareInfo;

		/**
		 * Return values of getUpdateStatusMot; run reports 42 for any nonzero value.
		 */
		private static final int UPDATESTATUS_SUCCESS                = 0;
		private static final int UPDATESTATUS_DIFFERNET_VERSION      = 1;

		public VerifyUpdateMain(FirmwareInfo targetFirmwareInfo, FirmwareUpdateListener listener) throws Epos2Exception {

			if(listener == null || targetFirmwareInfo == null) {
				throw new Epos2Exception(1);
			}

			this.listener = listener;
			this.targetFirmwareInfo = targetFirmwareInfo;

		}

		@Override
		public void run () {

			outputLogCallFunction("verifyUpdate_main");

			// Reports 39 without a cached image, and 42 when the target version differs from the
			// cached one.
			if(currentImagesFirmwareInfo  == null || firmwareImage == null){

				// The image file must be downloaded.

				if(this.listener != null) this.listener.onUpdateVerify(39);
				outputLogReturnFunction("verifyUpdate_main", 39);

				return;

			}
			else if(this.targetFirmwareInfo.getVersion().equals(currentImagesFirmwareInfo.getVersion()) == false){

				// Version name of the image file which is downloaded before should be the same as the new one.

				if(this.listener != null) this.listener.onUpdateVerify(42);
				outputLogReturnFunction("verifyUpdate_main", 42);

				return;

			}

			int resultCode;

			String[] jsonFWInfo = {"temp"};
			// Fixed 60000 timeout, as in getCurrentFirmwareInformation.
			resultCode = nativeEpos2GetFirmwareInformation(mPrinterHandle, 60*1000, jsonFWInfo);

			if (resultCode != 0 ){

				if(this.listener != null){

					int convertedResultCode = FirmwareUpdate.convertEpos2exToEpos2CallbackCode(resultCode);

					this.listener.onUpdateVerify(convertedResultCode);
					outputLogReturnFunction("verifyUpdate_main", convertedResultCode);

					return;

				}

			}

			try {

				this.currentFirmwareInfo = new FirmwareInfo(jsonFWInfo[0]);

			} catch (Epos2Exception e) {

				// A firmware JSON that FirmwareInfo cannot parse gives 37.
				if(this.listener != null) this.listener.onUpdateVerify(37);
				outputLogReturnFunction("verifyUpdate_main", 37);

				return;

			}

			// switch by file type.
			int updateFileType = getFirmwareFileType(firmwareImage);
			// Types with bit 1, 4 or 8 go through the header checks, type 2 goes through
			// validateFirmware and a version comparison, and anything else reports 42.
			if(	(updateFileType & 1) == 1
				|| (updateFileType & 4) == 4
				|| (updateFileType & 8) == 8){

				RcxHeaderAnalyzer currentRcxHdrAnalyzer = FirmwareUpdate.getRcxHeaderAnalyzer(firmwareImage);
				if(currentRcxHdrAnalyzer == null){

					if(this.listener != null) this.listener.onUpdateVerify(43);
					outputLogReturnFunction("verifyUpdate_main", 43);

					return;

				}

				// firmware check
				boolean isRcx[] = new boolean[1];
				isRcx[0] = true;
				int convertedResultCode = FirmwareUpdater.checkFirmwareInfo(currentRcxHdrAnalyzer, this.currentFirmwareInfo.getJson(), targetFirmwareInfo.getVersion(), isRcx);

				// No need update
				if(convertedResultCode == 50){

					// Result 50 from checkFirmwareInfo counts as success here, whereas
					// writeFirmware_EFX stops on any nonzero result.
					convertedResultCode = 0;

				}

				if(convertedResultCode != 0){
					if(this.listener != null) this.listener.onUpdateVerify(convertedResultCode);

					outputLogReturnFunction("verifyUpdate_main", convertedResultCode);
					return;

				}

				// get update status
				List<Pair<Integer, FirmwareUpdater.UpdateRequiredType>> updateStatusList = null;
				updateStatusList = FirmwareUpdater.enumUpdateAreas(currentRcxHdrAnalyzer, this.currentFirmwareInfo.getJson());

				// An empty area list is reported as 43 through onUpdateFirmware.
				if(updateStatusList.isEmpty() == true){
					if(this.listener != null) this.listener.onUpdateFirmware(43, 0);

					outputLogReturnFunction("verifyUpdate_main", 43);
					return;

				}

				boolean warning = false;
				boolean forceUpdate = false;


				for(Pair<Integer, FirmwareUpdater.UpdateRequiredType> updateStatus:updateStatusList){

					if(updateStatus.second == FirmwareUpdater.UpdateRequiredType.UPDATE_REQUIRED_WITH_REPEAT){
						// Attention

						warning = true;
					}
					else if(updateStatus.second == FirmwareUpdater.UpdateRequiredType.UPDATE_REQUIRED){
						// Force update

						forceUpdate = true;

					}
				}


				// Any UPDATE_REQUIRED_WITH_REPEAT area wins, giving 45 even when forceUpdate is
				// also set. UPDATE_REQUIRED alone gives 42, and other area types let the check
				// succeed.
				if(warning == true){

					if(this.listener != null) this.listener.onUpdateFirmware(45, 0);

					outputLogReturnFunction("verifyUpdate_main", 45);
					return;

				}
				else if(forceUpdate == true){

					if(this.listener != null) this.listener.onUpdateFirmware(42, 0);

					outputLogReturnFunction("verifyUpdate_main", 42);
					return;
				}
			}
			else if(updateFileType == 2){

				resultCode = FirmwareUpdate.validateFirmware(firmwareImage, this.currentFirmwareInfo, null);
				if(resultCode != 0){

					if(this.listener != null) this.listener.onUpdateVerify(resultCode);
					outputLogReturnFunction("verifyUpdate_main", resultCode);
					return;

				}

				// The printer's version must equal the version built from the image header.
				if(getUpdateStatusMot(firmwareImage, this.currentFirmwareInfo.getVersion()) != 0){

					if(this.listener != null) this.listener.onUpdateFirmware(42, 0);
					outputLogReturnFunction("verifyUpdate_main", 42);
					return;

				}

			}
			else {

				if(this.listener != null) this.listener.onUpdateFirmware(42, 0);
				outputLogReturnFunction("verifyUpdate_main", 42);
				return;

			}

			// Reached only when every check passed; this is the single place that reports success
			// to onUpdateVerify.
			if(this.listener != null) this.listener.onUpdateVerify(0);
			outputLogReturnFunction("verifyUpdate_main", 0);
			return;

		}

		/**
		 * ダウンロード済のファームウェアイメージのバージョンとプリンターのバージョンを比較します。
		 * @param fwImage ファームウェアイメージ
		 * @param currentVer 接続しているプリンターのバージョン
		 */
		private int getUpdateStatusMot(byte[] fwImage, String currentVer){

			if(fwImage == null || currentVer == null) {

				return UPDATESTATUS_DIFFERNET_VERSION;

			}

			RcxHeaderAnalyzer rcxHdrAnalyzer = FirmwareUpdate.getRcxHeaderAnalyzer(fwImage);
			if(rcxHdrAnalyzer == null){

				return UPDATESTATUS_DIFFERNET_VERSION;

			}

			// The image version is these two header values joined by one space, for example parts
			// "1.0" and "X" give "1.0 X", and it must equal currentVer exactly.
			String firstVersionPart = rcxHdrAnalyzer.get("E", "6.240.2");
			String secondVersionPart = rcxHdrAnalyzer.get("E", "6.240.4");

			if(firstVersionPart == null || secondVersionPart == null){

				return UPDATESTATUS_DIFFERNET_VERSION;

			}

			String imageVersion = firstVersionPart + " " + secondVersionPart;

			if(imageVersion == null || imageVersion.equals(currentVer) == false){

				return UPDATESTATUS_DIFFERNET_VERSION;

			}

			return UPDATESTATUS_SUCCESS;
		}

	}

	/**
	 * Checks a print job id before it is sent. Length must be 1..30, otherwise code 1.
	 */
	private void checkPrintJobIdFormat(String printJobId) throws Epos2Exception
	{
		int id_len = 0;

		if (printJobId == null){
			throw new Epos2Exception(1);
		}

		id_len = printJobId.length();

		if(id_len < MIN_PRINTJOBID_LENGTH || MAX_PRINTJOBID_LENGTH < id_len){
			throw new Epos2Exception(1);
		}

		// For example, "job-01" passes, while "job 01" matches this pattern because of its space
		// and is rejected with code 1.
		String regex = ".*[^-._0-9A-Za-z].*";
		if (printJobId.matches(regex)){
			throw new Epos2Exception(1);
		}
	}

	/**
	 * Reduces the printer's information JSON to five values, the serial number and four
	 * thermal-head entries, and gives the listener a new JSON with the same nesting. Unparseable
	 * input becomes an empty object and each missing value becomes an empty string, so the
	 * listener still gets a JSON of that shape.
	 */
	private void onPtrGetPrinterInformation (int code, String info) {

		outputLogCallFunction(
				"onGetPrinterInformation",		// 関数名
				code,
				this
			);

		if (mPrinterInformationListener != null) {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(info);
			} catch (Exception e) {
				// A parse failure is logged and replaced by an empty object, so the extraction
				// below falls back to empty strings.
				jsonObject = new JSONObject();
				outputLogReturnFunction(
						"onGetPrinterInformation",
						code,
						e.getMessage()
					);
			}

			// 必要な箇所のみ取り出す。
			String serialNo             = "";
			String thermalWarningNum    = "";
			String thermalWarningPos    = "";
			String thermalBrokenNum     = "";
			String thermalBrokenPos     = "";

			try {
				serialNo =
					jsonObject.getJSONObject(JSON_KEY_PRINTERSPEC_NAME).
					getJSONObject(JSON_KEY_PRODUCT_NAME).
					getString(JSON_KEY_SERIALNO_NAME);
			}
			catch (Exception e) {
				// 取得できない項目は空文字のままとする
			}

			try {
				thermalWarningNum =
					jsonObject.getJSONObject(JSON_KEY_MAINTENANCE_NAME).
					getJSONObject(JSON_KEY_THERMALHEAD_NAME).
					getString(JSON_KEY_N_WARNINGDOT_NAME);
			}
			catch (Exception e) {
				// 取得できない項目は空文字のままとする
			}

			try {
				thermalWarningPos =
					jsonObject.getJSONObject(JSON_KEY_MAINTENANCE_NAME).
					getJSONObject(JSON_KEY_THERMALHEAD_NAME).
					getString(JSON_KEY_P_WARNINGDOT_NAME);
			}
			catch (Exception e) {
				// 取得できない項目は空文字のままとする
			}

			try {
				thermalBrokenNum =
					jsonObject.getJSONObject(JSON_KEY_MAINTENANCE_NAME).
					getJSONObject(JSON_KEY_THERMALHEAD_NAME).
					getString(JSON_KEY_N_BROKENDOT_NAME);
			}
			catch (Exception e) {
				// 取得できない項目は空文字のままとする
			}

			try {
				thermalBrokenPos =
					jsonObject.getJSONObject(JSON_KEY_MAINTENANCE_NAME).
					getJSONObject(JSON_KEY_THERMALHEAD_NAME).
					getString(JSON_KEY_P_BROKENDOT_NAME);
			}
			catch (Exception e) {
				// 取得できない項目は空文字のままとする
			}


			// Rebuilt from scratch so that only these five values reach the listener, shaped as
			// {"PrinterSpec":{"Product":{"SerialNo":...}},"Maintenance":{"ThermalHead":{...}}}.
			jsonObject = new JSONObject();

			JSONObject printerSpecObj = new JSONObject();
			try{
				JSONObject productObj = new JSONObject();
				productObj.put(JSON_KEY_SERIALNO_NAME, serialNo);
				printerSpecObj.put(JSON_KEY_PRODUCT_NAME, productObj);
			}
			catch (Exception e) {
				outputLogReturnFunction(
						"onGetPrinterInformation",
						code,
						e.getMessage()
					);
				return;
			}

			JSONObject maintenanceObj = new JSONObject();
			try {
			JSONObject thermalHeadObj = new JSONObject();
				thermalHeadObj
					.put(JSON_KEY_N_WARNINGDOT_NAME, thermalWarningNum)
					.put(JSON_KEY_P_WARNINGDOT_NAME, thermalWarningPos)
					.put(JSON_KEY_N_BROKENDOT_NAME, thermalBrokenNum)
					.put(JSON_KEY_P_BROKENDOT_NAME, thermalBrokenPos);
				maintenanceObj.put(JSON_KEY_THERMALHEAD_NAME, thermalHeadObj);
			}
			catch (Exception e) {
				outputLogReturnFunction(
						"onGetPrinterInformation",
						code,
						e.getMessage()
					);
				return;
			}

			try {
				jsonObject
					.put(JSON_KEY_PRINTERSPEC_NAME, printerSpecObj)
					.put(JSON_KEY_MAINTENANCE_NAME, maintenanceObj);
			}
			catch (Exception e) {
				outputLogReturnFunction(
						"onGetPrinterInformation",
						code,
						e.getMessage()
					);
				return;
			}

			// The listener gets the rebuilt text before the event log is written.
			mPrinterInformationListener.onGetPrinterInformation(code, jsonObject.toString());
			outputLogEvent(
					"onGetPrinterInformation",
					"code->", code,
					"jsonString->", jsonObject.toString()
				);
		}

		outputLogReturnFunction(
				"onGetPrinterInformation",
				0,
				code,
				this
			);
	}

	/**
	 * Writes a secure image over HTTPS in steps and stops at the first failure: security check,
	 * native prepare, preUpdate, then a 5000 ms pause and the upload itself. HTTP statuses go
	 * through convertStatusCode2Epos, an SSLException gives 1002, another IOException gives 2, and
	 * any other exception leaves 255.
	 */
	private int writeFirmwareImageHttps(FirmwareOption firmwareOption, byte [] firmwareImage, FirmwareHttpsUpdater.OnProgressListener progressListener){

		int returnValue = 255;

		// check input prams
		if(firmwareOption == null || firmwareImage == null || progressListener == null){
			outputLogInfo();
			return 255;
		}

		// construct uploader object
		FirmwareHttpsUpdater httpsUploader = null;
		// A FirmwareOption the uploader cannot be built from is reported as 4.
		try{
			httpsUploader = new FirmwareHttpsUpdater(firmwareOption);
		}
		catch(Exception e ){
			outputLogInfo(e);
			return 4;
		}

		// get printers IP address
		String[] addr = {""};
		// The printer's IP address is read from the handle into addr[0] and used as the host for
		// each request.
		if(nativeEpos2CopyIpAddress(mPrinterHandle, addr) != 0){
			outputLogInfo();
			return 255;
		}

		// write firmware data to FW update data.
		String writingFwFileName = httpsUploader.createFirmwareFile(mContext, firmwareImage, "vP4fwWSDjd");

		// The image is staged in a file first. After this check the file is deleted at the end,
		// whether the steps succeed or throw an Exception.
		if(writingFwFileName == null){
			outputLogInfo();
			return 255;
		}

		try{
			// check password
			int ret = convertStatusCode2Epos(httpsUploader.checkSecurity(addr[0], HTTPS_TIMEOUT));
			if(ret == 0){
				// send STARTUPDATE command to the printer.
				ret = nativeEpos2PrepareFirmUpdate(mPrinterHandle);
				if(ret == 0){
					ret = convertStatusCode2Epos(httpsUploader.preUpdate(addr[0], HTTPS_TIMEOUT));
					if(ret == 0){
						// wait for a moment
						try{
							// An interrupted or failed sleep is logged and the upload still goes
							// ahead.
							Thread.sleep(5000L);
						}
						catch(Exception e){
							outputLogInfo(e);
						}

						// writing actual firmware data
						returnValue = convertStatusCode2Epos(httpsUploader.update(mContext, addr[0], writingFwFileName, progressListener));
					}
					else{
						returnValue = ret;
					}
				}
				else{
					returnValue = ret;
				}
			}
			else{
				returnValue = ret;
			}
		}
		catch(Exception except){
			outputLogInfo(except);

			// SSLException is tested inside the IOException branch because it is a subclass of
			// IOException.
			if(except instanceof IOException){
				if (except instanceof SSLException){
					returnValue = 1002;
				}
				else{
					returnValue = 2;
				}
			}
		}

		httpsUploader.deleteFirmwareFile(writingFwFileName);

		return returnValue;
	}

	/**
	 * Maps HTTP statuses: 200..299 to 0, 401 to 1001, 500..599 to 2, and everything else to 255.
	 * For example, 204 gives 0 and 403 gives 255, and each nonzero mapping is logged with the
	 * original status.
	 */
	private int convertStatusCode2Epos(int code) {

		int returnCode;

		if(code >= 200 && code <= 299) {
			returnCode = 0;
		}
		else if(code == 401){
			returnCode = 1001;
		}
		else if(code >= 500 && code <= 599) {
			returnCode = 2;
		}
		else{
			returnCode = 255;
		}

		if (returnCode != 0) {
			// 正常判定以外のログは残しておく
			outputLogInfo(code, returnCode);
		}

		return returnCode;
	}

	/**
	 * Builds a file type from header entries E/2 and E/10 as bit flags. A listed value in either
	 * entry sets bit 1 (1000, 1010, 1011, 1012) or bit 4 (1200..1202), so E/2 1000 with E/10 1201
	 * gives 5. A null image or unreadable header gives 0.
	 */
	private int getFirmwareFileType(byte[] firmware){

		if(firmware == null){
			return 0;
		}

		RcxHeaderAnalyzer rcxAnalyzer = FirmwareUpdate.getRcxHeaderAnalyzer(firmware);
		if(rcxAnalyzer == null){

			outputLogInfo();

			return 0;
		}

		int fileType = 0;

		// get firmware type
		if(	rcxAnalyzer.get("E", "2").equals("1000") ||
			rcxAnalyzer.get("E", "2").equals("1010") ||
			rcxAnalyzer.get("E", "2").equals("1011") ||
			rcxAnalyzer.get("E", "2").equals("1012") ||
			rcxAnalyzer.get("E", "10").equals("1000") ||
			rcxAnalyzer.get("E", "10").equals("1010") ||
			rcxAnalyzer.get("E", "10").equals("1011") ||
			rcxAnalyzer.get("E", "10").equals("1012")){

			fileType = 1;
		}

		if(	rcxAnalyzer.get("E", "2").equals("1200") ||
			rcxAnalyzer.get("E", "2").equals("1201") ||
			rcxAnalyzer.get("E", "2").equals("1202") ||
			rcxAnalyzer.get("E", "10").equals("1200") ||
			rcxAnalyzer.get("E", "10").equals("1201") ||
			rcxAnalyzer.get("E", "10").equals("1202")){

			fileType = fileType | 4;
		}

		// E/2 values 1100 and 3000 replace the whole result with 2 or 8 rather than adding a bit.
		if(rcxAnalyzer.get("E", "2").equals("1100")){
			fileType = 2;
		}

		if(rcxAnalyzer.get("E", "2").equals("3000")){
			fileType = 8;
		}

		return fileType;
	}

	/**
	 * Converts the printer's JSON with jsonToSdkJson, then rewrites the WPA key entry with
	 * convertJsonValue, keeping the earlier text if that returns null. A null input is treated as
	 * empty text, and nothing is converted unless a listener is set.
	 */
	private void onGetPrinterSettingEx(final int code, String jsonbuf){

		outputLogCallFunction(
				"onGetPrinterSettingEx",		// 関数名
				code,
				this
			);

		if (jsonbuf == null){
			jsonbuf = "";
		}

		if(mGetPrinterSettingExListener != null){

			// JSON 変換
			String jsonString = EposSdkJson.jsonToSdkJson(jsonbuf);

			String replacedJsonString = EposSdkJson.convertJsonValue(jsonString, JSON_KEY_SETTING_WIFICFG_WPAPSK_KEY, true);
			if (replacedJsonString != null) {
				jsonString = replacedJsonString;
			}

			// The converted JSON is written to the info log before the listener receives it.
			outputLogInfo("JSON(Convert) : " + jsonString);

			mGetPrinterSettingExListener.onGetPrinterSettingEx(this, code, jsonString);
		}

		outputLogReturnFunction(
				"onGetPrinterSettingEx",		// 関数名
				0,
				code,
				this
			);
	}

	/**
	 * Passes the int flag to the private native setter without a Java-side range check; a nonzero
	 * result is logged and thrown.
	 */
	public void setBufferingEnabled(int enable) throws Epos2Exception {
		outputLogCallFunction(
				"setBufferingEnabled",		// 関数名
				enable
		);
		int resultCode;
		try {
			checkHandle();

			resultCode = nativeEpos2SetBufferingEnabled(
					mPrinterHandle,
					enable
			);

			if(resultCode != 0){
				throw new Epos2Exception(resultCode);
			}
		}
		catch (Epos2Exception e) {
			outputException("setBufferingEnabled", e);

			outputLogReturnFunction(
					"setBufferingEnabled",		// 関数名
					e.getErrorStatus(),
					enable
			);
			throw e;
		}

		outputLogReturnFunction(
				"setBufferingEnabled",		// 関数名
				resultCode,
				enable
		);
	}

}
