/*
 * Signs fiscal receipts handed over in an intent against a signature smart card and stores each
 * signature with the receipt. For each receipt it reads the turnover counter and previous
 * signature from a database row, falling back to a mirror copy in shared preferences when the two
 * differ. It then builds the underscore-separated data string, encrypts the counter and hashes the
 * previous signature into a chain value. The string is signed on the card, or a damage receipt is
 * made when that fails. The signature, the new counter and the new chain source are written back,
 * and failures are reported by broadcast.
 */
package com.velralor.shareddb.fiscal.rksv;

import app.log.AppLog;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.velralor.shareddb.databasehelper.DispatcherSQLCommandListener;
import com.velralor.shareddb.databasehelper.SQLArgs;
import com.velralor.shareddb.databasehelper.ServerDispatcher;
import com.velralor.shareddb.fiscal.rksv.json.CertificateOrPublicKeyMap;
import com.velralor.shareddb.fiscal.rksv.json.CryptographicMaterialContainer;
import com.velralor.shareddb.fiscal.rksv.json.JSONUtils;
import com.velralor.shareddb.smartorderservice.OrderUpService;
import com.velralor.shareddb.smartorderservice.ServicePreferencesNew;
import com.velralor.shareddb.support.ServiceSupporter;
import com.velralor.shareddb.support.Support;

import java.io.File;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.security.cert.Certificate;

/**
 * As an IntentService it handles queued intents one at a time on a worker thread, so the receipts
 * of one intent are signed strictly in list order.
 */
public class RKSVSignatureService extends IntentService {
	public static final String TAG = "RKSVSignatureService";
	private static final boolean DEEPER_DEBUG = false;

	/**
	 * Intent extra keys read by onHandleIntent; the callers must use the same names to pass the
	 * receipt list, device settings, AES key, cash box id and the table and column names of the
	 * counter row.
	 */
	public static final String RKSV_SERVICE_DATA_EXTRA = "SigData";
	public static final String RKSV_SERVICE_DEVICETYPE_EXTRA = "SigDeviceType";
	public static final String RKSV_SERVICE_STANDBY_EXTRA = "SigDeviceStandby";
	public static final String RKSV_SERVICE_DEVICETIMEOUT_EXTRA = "SigDeviceTimeout";
	public static final String RKSV_SERVICE_AESKEY_EXTRA = "SigAESKey";
	public static final String RKSV_SERVICE_CASHBOXID_EXTRA = "SigCashBoxId";
	public static final String RKSV_SERVICE_TURNOVERCNT_PREVRECEIPT_TABLE_EXTRA = "toprTable";
	public static final String RKSV_SERVICE_TURNOVERCNT_PREVRECEIPT_FIELD_EXTRA = "toprField";
	public static final String RKSV_SERVICE_TURNOVERCNT_PREVRECEIPT_KEY_EXTRA = "toprKey";
	public static final String RKSV_SERVICE_TURNOVERCNT_VALUE_EXTRA = "toVal";
	public static final String RKSV_SERVICE_PREVRECEIPT_VALUE_EXTRA = "prVal";
	public static final String RKSV_SERVICE_NET_USER_EXTRA = "SigNetUser";
	public static final String RKSV_SERVICE_NET_PWD_EXTRA = "SigNetPwd";

	/**
	 * Byte length handed to RKSVUtils.encryptCTR for the encrypted turnover counter.
	 */
	public static final int TURN_OVER_COUNTER_LENGTH_IN_BYTES = 8;

	/**
	 * Number of leading bytes of the SHA-256 digest kept for the chain value.
	 */
	public static final int NUMBER_OF_BYTES_EXTRACTED_FROM_PREV_SIG_HASH = 8;

	public static final String HASH_ALGORITHM_FOR_PREVIOUS_SIGNATURE_VALUE = "SHA-256";

	/**
	 * Reset at the start of each receipt in onHandleIntent; every helper logs its elapsed time
	 * against it.
	 */
	private long mStartTimeSign;

	/**
	 * Key in the default shared preferences holding the timestamp of the first receipt that failed
	 * since the last success, or 0 when none is pending.
	 */
	public static final String RKSV_LAST_FAILURE = "lastFailure";

	public RKSVSignatureService() {
		super("RKSVSignatureService");
	}

	/**
	 * Hashes the previous receipt's signature string with SHA-256, keeps the first eight bytes and
	 * Base64-encodes them; returns null only if the hash algorithm is unavailable.
	 */
	private String calculateChainValue(String previousResult, String cashBoxID) {
		RKSVUtils.LogD(TAG, "calculateChainValue(), start");

		try {
			// With no previous signature (a start receipt or an empty row) the chain starts from
			// the cash box id instead.
			if ((previousResult == null) || (previousResult.length() <= 0))
				previousResult = cashBoxID;
			MessageDigest md = MessageDigest.getInstance(HASH_ALGORITHM_FOR_PREVIOUS_SIGNATURE_VALUE);
			md.update(previousResult.getBytes());
			byte[] digested = md.digest();

			byte bBuffer[] = new byte[NUMBER_OF_BYTES_EXTRACTED_FROM_PREV_SIG_HASH];
			// Only the first eight of the 32 digest bytes are copied, so the encoded value always
			// comes from exactly eight bytes.
			System.arraycopy(digested, 0, bBuffer, 0, bBuffer.length);
			String strRes = RKSVUtils.base64Encode(bBuffer, false);

			RKSVUtils.LogD(TAG, "calculateChainValue(), end: " + (System.currentTimeMillis() - mStartTimeSign) + "ms");
			return strRes;
		} catch (NoSuchAlgorithmException e) {
			AppLog.logException(null, e);
			RKSVUtils.LogE(TAG, "calculateChainValue(): " + e.getMessage());
		}
		return null;
	}

	/**
	 * Verschluesselung des Umsatzzaehlers im CTR Modus.
	 * 
	 * @param cashBoxId
	 * @param receiptIdentifier
	 * @param turnOverCounter
	 * @param secretKey
	 * @return String Kodierung des Wertes
	 */
	private String encryptTurnOverCounter(String cashBoxId, String receiptIdentifier, long turnOverCounter, SecretKey secretKey) {
		RKSVUtils.LogD(TAG, "encryptTurnOverCounter(), start");

		try {
			// The per-receipt input is the cash box id directly followed by the receipt
			// identifier, so two receipts with the same identifier in one cash box produce the
			// same derived bytes.
			String tmp = cashBoxId + receiptIdentifier;
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] digest = md.digest(tmp.getBytes());
			// The first 16 bytes of the 32-byte digest are passed as the first argument of
			// encryptCTR.
			byte key[] = new byte[16];
			System.arraycopy(digest, 0, key, 0, key.length);

			// Each cryptographic exception below is logged and turns the result into null, which
			// the caller treats as a signing error and answers with a damage receipt.
			String res = RKSVUtils.encryptCTR(key, turnOverCounter, secretKey, TURN_OVER_COUNTER_LENGTH_IN_BYTES);

			RKSVUtils.LogD(TAG, "encryptTurnOverCounter(), end: " + (System.currentTimeMillis() - mStartTimeSign) + "ms");
			return res;
		} catch (NoSuchAlgorithmException e) {
			AppLog.logException(null, e);
			RKSVUtils.LogE(TAG, "encryptTurnOverCounter(): " + e.getMessage());
		} catch (NoSuchProviderException e) {
			AppLog.logException(null, e);
			RKSVUtils.LogE(TAG, "encryptTurnOverCounter(): " + e.getMessage());
		} catch (NoSuchPaddingException e) {
			AppLog.logException(null, e);
			RKSVUtils.LogE(TAG, "encryptTurnOverCounter(): " + e.getMessage());
		} catch (InvalidKeyException e) {
			AppLog.logException(null, e);
			RKSVUtils.LogE(TAG, "encryptTurnOverCounter(): " + e.getMessage());
		} catch (InvalidAlgorithmParameterException e) {
			AppLog.logException(null, e);
			RKSVUtils.LogE(TAG, "encryptTurnOverCounter(): " + e.getMessage());
		} catch (IllegalBlockSizeException e) {
			AppLog.logException(null, e);
			RKSVUtils.LogE(TAG, "encryptTurnOverCounter(): " + e.getMessage());
		} catch (BadPaddingException e) {
			AppLog.logException(null, e);
			RKSVUtils.LogE(TAG, "encryptTurnOverCounter(): " + e.getMessage());
		}

		return null;
	}

	/**
	 * Returns the SQL listener of the bound service's ServerDispatcher, or null when there is no
	 * bound service or no dispatcher; onHandleIntent then signs nothing.
	 */
	private DispatcherSQLCommandListener getCommandListener(OrderUpService os, Context context) {
		if (os != null) {
			ServerDispatcher srvdisp = os.getServerDispatcher();
			if (srvdisp != null) {
				return srvdisp.sqllistener;
			}
		}

		return null;
	}

	/*
	 * Begleitdaten
	 * 
	 * Die Daten sind jeweils SEPARIERT mit einem Unterstrich _ zu erfassen.
	 * 
	 * ACHTUNG: Es ist GENAU diese Reihenfolge einzuhalten.
	 * 
	 * _R1-AT1, Kassen-ID, Belegnummer, Datum und Uhrzeit der Belegerstellung,
	 * Betrag Satz Normal, Betrag Satz Ermaessigt1, Betrag Satz Ermaessigt2,
	 * Betrag Satz Null, Betrag Satz Besonders, Umsatzzaehler,
	 * Zertifikatsseriennummer, Verkettungswert des vorhergehenden Beleges
	 */
	private String getDataToBeSigned(String prefix, String receiptIdentifier, Date dateTime,
			float amountTotal, float amountOfTaxableTurnoverSetOne, float amountOfTaxableTurnoverSetTwo,
			float amountOfTaxableTurnoverSetThree, float amountOfSpecialTurnovers, String turnOverValue,
			String certSerial, String prevReceiptHash) {
		RKSVUtils.LogD(TAG, "getDataToBeSigned(), start");

		// Timestamps are formatted to the second with no zone suffix, in the device's default time
		// zone.
		SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		// German grouping and a decimal comma with exactly two decimals, so 1234.5 is written as
		// "1.234,50".
		DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.GERMAN);
		decimalFormat.setMinimumFractionDigits(2);
		decimalFormat.setMaximumFractionDigits(2);

		StringBuilder sbDataToBeSigned = new StringBuilder();
		// The amounts are written in argument order, and onHandleIntent passes them as normal,
		// reduced 1, reduced 2, zero and special rate; the parameter names do not follow that
		// order.
		sbDataToBeSigned.append("_R1-AT1_");
		sbDataToBeSigned.append(prefix).append("_");
		sbDataToBeSigned.append(receiptIdentifier).append("_");
		sbDataToBeSigned.append(dt.format(dateTime)).append("_");
		sbDataToBeSigned.append(decimalFormat.format(amountTotal)).append("_");
		sbDataToBeSigned.append(decimalFormat.format(amountOfTaxableTurnoverSetOne)).append("_");
		sbDataToBeSigned.append(decimalFormat.format(amountOfTaxableTurnoverSetTwo)).append("_");
		sbDataToBeSigned.append(decimalFormat.format(amountOfTaxableTurnoverSetThree)).append("_");
		sbDataToBeSigned.append(decimalFormat.format(amountOfSpecialTurnovers)).append("_");
		sbDataToBeSigned.append(turnOverValue).append("_");
		sbDataToBeSigned.append(certSerial).append("_");
		sbDataToBeSigned.append(prevReceiptHash);

		String strRes = sbDataToBeSigned.toString();
		RKSVUtils.LogD(TAG, "getDataToBeSigned(), end: " + (System.currentTimeMillis() - mStartTimeSign) + "ms");
		return strRes;
	}

	/**
	 * Reads the current counter and previous signature from the database row and compares them
	 * with the copy in shared preferences. The preference copy wins when it differs. Returns null
	 * only when both reads failed; with bForbiddenFallback set, the update flag is left as it was
	 * so that a later call still sees it.
	 */
	private TurnOverCounterAndPreviuosReceipt getTurnOverCounterAndPreviuosReceipt(DispatcherSQLCommandListener sqllisten,
			String tablename, String fieldname, String fieldvalue, String turnOverCounterField,
			String previousReceiptField, boolean bForbiddenFallback) {
		RKSVUtils.LogD(TAG, "getTurnOverCounterAndPreviuosReceipt(), start");

		boolean bPreText_OK = false;
		boolean bPreText_turnOverVal_OK = false;
		boolean bPreText_prevReceiptVal_OK = false;
		long preText_turnOverVal = 0L;
		String preText_prevReceiptVal = null;

		boolean bDBText_turnOverVal_OK = false;
		long dbText_turnOverVal = 0L;
		String dbText_prevReceiptVal = null;

		try {
			SharedPreferences local_p = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// The preference copy is only considered when storeTurnOverCounterAndPreviuosReceipt
			// has written it since it was last consumed.
			if (local_p.getBoolean("prevReceiptVal_turnOverVal_updated", false)) {
				RKSVUtils.LogD(TAG, "prevReceiptVal_turnOverVal_updated: true");
				String turnOverVal = "turnOverVal";
				bPreText_turnOverVal_OK = local_p.contains(turnOverVal);
				preText_turnOverVal = local_p.getLong(turnOverVal, 0);

				String prevReceiptVal = "prevReceiptVal";
				bPreText_prevReceiptVal_OK = local_p.contains(prevReceiptVal);
				preText_prevReceiptVal = local_p.getString(prevReceiptVal, null);
			}

			// Clearing the flag consumes the preference copy, so the next receipt compares the
			// database against a fresh write only.
			if (bForbiddenFallback == false) {
				SharedPreferences.Editor editor = local_p.edit();
				editor.putBoolean("prevReceiptVal_turnOverVal_updated", false);
				editor.commit(); // Using commit() guarantees that the values are written synchronously
				RKSVUtils.LogD(TAG, "prevReceiptVal_turnOverVal_updated = false");
			}

			bPreText_OK = true;
		} catch (Exception e) {
			AppLog.logException(null, e);
			RKSVUtils.LogE(TAG, "getTurnOverCounterAndPreviuosReceipt() 1: " + e.getMessage());
		}

		Cursor s = null;
		try {
			// Looks up the row whose fieldname column equals fieldvalue; only its first row is
			// read.
			s = sqllisten.SQLQuery(tablename, fieldname, fieldvalue);
			if (s != null && s.moveToFirst()) {

				int columnIndex = s.getColumnIndex(turnOverCounterField);
				String value = s.getString(columnIndex);
				// An empty value or the text "false" in the counter column counts as 0.
				if (value.length() == 0 || value.toLowerCase().equals("false"))
					value = "0";
				dbText_turnOverVal = Long.valueOf(value);

				dbText_prevReceiptVal = s.getString(s.getColumnIndex(previousReceiptField));
			}
			s.close();
			RKSVUtils.LogD(TAG, "getTurnOverCounterAndPreviuosReceipt(), end: " + (System.currentTimeMillis() - mStartTimeSign)
					+ "ms");
			bDBText_turnOverVal_OK = true;
		} catch (Exception e) {
			AppLog.logException(null, e);
			RKSVUtils.LogE(TAG, "getTurnOverCounterAndPreviuosReceipt() 2: " + e.getMessage());
		} finally {
			if (s != null && !s.isClosed())
				s.close();
		}

		String strLogDebug = "sharedTurnOverValExist: " + bPreText_turnOverVal_OK + ", sharedPrevReceiptValExist: "
				+ bPreText_prevReceiptVal_OK + ", (sharedTurnOverVal: " + preText_turnOverVal + ", dbTurnOverVal: "
				+ dbText_turnOverVal + ") (sharedPrevReceiptVal: " + preText_prevReceiptVal + ", dbPrevReceiptVal: "
				+ dbText_prevReceiptVal + ")";

		RKSVUtils.LogD(TAG, strLogDebug);

		TurnOverCounterAndPreviuosReceipt turnOverCounterAndPreviuosReceipt = new TurnOverCounterAndPreviuosReceipt();

		// The preference counter wins whenever it exists and differs. For example, with 150000 in
		// preferences and 120000 in the database, signing continues from 150000. This also happens
		// when the database read failed and left 0.
		if ((bPreText_OK) && (bPreText_turnOverVal_OK) && (preText_turnOverVal != dbText_turnOverVal)) {
			/****************************************************************
			 * Fallback auf shared Preference
			 ****************************************************************/

			turnOverCounterAndPreviuosReceipt.mTurnOverCounterDecrypted = preText_turnOverVal;
			RKSVUtils.LogE(TAG, "mTurnOverCounterDecrypted, Fallback auf shared Preference value!");
			RKSVUtils.LogE(TAG, "sharedTurnOverVal: " + preText_turnOverVal);
			RKSVUtils.LogE(TAG, "dbTurnOverVal: " + dbText_turnOverVal);
		} else {
			turnOverCounterAndPreviuosReceipt.mTurnOverCounterDecrypted = dbText_turnOverVal;
		}

		// A preference signature is used only if it is non-empty and differs from the database
		// value; a null or empty copy never replaces the database value.
		if ((bPreText_OK) && (bPreText_prevReceiptVal_OK) && (preText_prevReceiptVal != null)
				&& (preText_prevReceiptVal.length() > 0) && (!preText_prevReceiptVal.equals(dbText_prevReceiptVal))) {
			/****************************************************************
			 * Fallback auf shared Preference
			 ****************************************************************/

			turnOverCounterAndPreviuosReceipt.mPreviuosReceipt = preText_prevReceiptVal;
			RKSVUtils.LogE(TAG, "mPreviuosReceipt, Fallback auf shared Preference value!");
			RKSVUtils.LogE(TAG, "sharedPrevReceiptVal: " + preText_prevReceiptVal);
			RKSVUtils.LogE(TAG, "dbPrevReceiptVal: " + dbText_prevReceiptVal);
		} else {
			turnOverCounterAndPreviuosReceipt.mPreviuosReceipt = dbText_prevReceiptVal;
		}

		// A result is still returned when only one of the two sources could be read; its values
		// then come from that source or stay at 0 and null.
		boolean bRet1 = true;
		if (bDBText_turnOverVal_OK == false && bPreText_OK == false)
			bRet1 = false;
		if (bRet1 == false)
			return null;

		return turnOverCounterAndPreviuosReceipt;
	}

	/**
	 * Broadcasts the outcome of one receipt; the SQLArgs fields carry the success flag, the
	 * receipt identifier, the first failure timestamp and the receipt timestamp.
	 */
	private void sendLocalIntent(boolean succeeded, String documentnumber, long firstfailuretimestamp, long timestamp) {
		Intent intent = new Intent();
		// Action: the Intent Action Name
		intent.setAction("com.velralor.fiscalfailure");
		Bundle b = new Bundle();
		SQLArgs a = new SQLArgs();
		a.status = succeeded;
		a.deviceId = documentnumber;
		a.id1 = firstfailuretimestamp;
		a.id2 = timestamp;
		b.putSerializable("arg_0", a);
		intent.putExtras(b);
		// The explicit component makes the broadcast reach only that receiver class inside this
		// app's package.
		intent.setComponent(new ComponentName(getPackageName(), "com.velralor.pos.broadcastreceiver.SQLActionReceiver"));
		getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * The certSerial parameter carries the string to sign, because the caller passes the data
	 * string here. Status 1 with a damage receipt is returned on a connection error, a null card
	 * result or any exception; status 0 with the card's result is returned otherwise.
	 */
	private RKSVDepData signMachineCodeRepOfReceipt(ICashRegisterSmartCard SMCard, String certSerial,
			boolean bErrorConnectToSMCard, boolean bNoSMCardDisconnect) {
		RKSVUtils.LogD(TAG, "signMachineCodeRepOfReceipt(), start");

		try {
			// With a known connection error the card is not touched at all.
			if (bErrorConnectToSMCard) {
				RKSVUtils.LogD(TAG, "createDamageReceipt() 1");
				return new RKSVDepData(1, RKSVUtils.createDamageReceipt(certSerial), null);
			}

			String res;
			// The variant without selection is used only when the cached reader was still
			// connected, so the card needs no new selection.
			if (bNoSMCardDisconnect)
				res = SMCard.doSignaturWithoutSelection(certSerial, "123456");
			else
				res = SMCard.doSignatur(certSerial, "123456");

			if (res == null) {
				RKSVUtils.LogD(TAG, "createDamageReceipt() 2");
				return new RKSVDepData(1, RKSVUtils.createDamageReceipt(certSerial), null);
			}
			RKSVUtils.LogD(TAG, "signMachineCodeRepOfReceipt(), end: " + (System.currentTimeMillis() - mStartTimeSign) + "ms");
			return new RKSVDepData(0, res, null);
		} catch (Exception e) {
			AppLog.logException(null, e);
			RKSVUtils.LogE(TAG, "signMachineCodeRepOfReceipt(): " + e.getMessage());
		}

		RKSVUtils.LogD(TAG, "createDamageReceipt()");
		return new RKSVDepData(1, RKSVUtils.createDamageReceipt(certSerial), null);
	}

	/**
	 * Synchronized so the signature, the counter and the chain value of one receipt are written
	 * together. Returns false if any of them was not stored.
	 */
	private synchronized boolean storeDataInDB(DispatcherSQLCommandListener sqllisten, RKSVData data, RKSVDepData depdata,
			String turnOverCounterAndPreviuosReceipt_tablename, String turnOverCounterAndPreviuosReceipt_fieldname,
			String turnOverCounterAndPreviuosReceipt_key, String turnOverCounterField, String previousReceiptField,
			TurnOverCounterAndPreviuosReceipt turnOverCounterAndPreviuosReceipt) {
		RKSVUtils.LogD(TAG, "storeDataInDB(), start");

		if (sqllisten.startCommandSeq()) {
			// Write rksv signature
			boolean ret = storeSignatureToReceipt(sqllisten, data.mBelegnummer_SQLTable, data.mBelegnummer_SQLSignatureField,
					data.mBelegnummer_SQLID, data.mBelegnummer_SQLTimeField, depdata);

			// The new signature becomes the chain source for the next receipt before the counter
			// row is written.
			turnOverCounterAndPreviuosReceipt.mPreviuosReceipt = depdata.mSignedJWSCompactRep;

			ret &= storeTurnOverCounterAndPreviuosReceipt(sqllisten, turnOverCounterAndPreviuosReceipt_tablename,
					turnOverCounterAndPreviuosReceipt_fieldname, turnOverCounterAndPreviuosReceipt_key, turnOverCounterField,
					previousReceiptField, turnOverCounterAndPreviuosReceipt);

			ret &= sqllisten.closeCommandSeq();

			RKSVUtils.LogD(TAG, "storeDataInDB(), end: " + (System.currentTimeMillis() - mStartTimeSign) + "ms");
			return ret;
		} else {
			RKSVUtils.LogE(TAG, "storeDataInDB(), end: " + (System.currentTimeMillis() - mStartTimeSign) + "ms");
		}
		return false;
	}

	/**
	 * Updates the receipt row with the given _id, storing the serialized signature data and the
	 * current time; returns false on a failed update or any exception.
	 */
	private boolean storeSignatureToReceipt(DispatcherSQLCommandListener sqllisten, String tablename,
			String fieldnameSignature, long receipt_id, String fieldnameTime, RKSVDepData depdata) {
		RKSVUtils.LogD(TAG, "storeSignatureToReceipt(), start");

		try {
			ContentValues values = new ContentValues();
			// The whole RKSVDepData object is serialized into the signature column, not just the
			// signed string.
			values.put(fieldnameSignature, Support.serializeobject(depdata));
			values.put(fieldnameTime, System.currentTimeMillis());

			boolean ret = sqllisten.SQLSharedUpdate(tablename, "_id", String.valueOf(receipt_id), values);
			RKSVUtils.LogD(TAG, "storeSignatureToReceipt(), end: " + (System.currentTimeMillis() - mStartTimeSign) + "ms, ret: "
					+ ret);
			return ret;
		} catch (Exception e) {
			AppLog.logException(null, e);
			RKSVUtils.LogE(TAG, "storeSignatureToReceipt(): " + e.getMessage());
		}

		return false;
	}

	/**
	 * Writes the counter and chain source to the database row, then mirrors both into shared
	 * preferences and sets the update flag that getTurnOverCounterAndPreviuosReceipt checks.
	 */
	private boolean storeTurnOverCounterAndPreviuosReceipt(DispatcherSQLCommandListener sqllisten, String tablename,
			String fieldname, String value, String turnOverCounterField, String previousReceiptField,
			TurnOverCounterAndPreviuosReceipt turnOverCounterAndPreviuosReceipt) {

		RKSVUtils.LogD(TAG, "storeTurnOverCounterAndPreviuosReceipt(), start");
		RKSVUtils.LogD(TAG, "mTurnOverCounterDecrypted: " + turnOverCounterAndPreviuosReceipt.mTurnOverCounterDecrypted
				+ ", mPreviuosReceipt: " + turnOverCounterAndPreviuosReceipt.mPreviuosReceipt);

		ContentValues values = new ContentValues();
		values.put(turnOverCounterField, turnOverCounterAndPreviuosReceipt.mTurnOverCounterDecrypted);
		// A null chain source, as after a start receipt, is stored as SQL NULL and removes the
		// preference key, so both copies agree.
		if (turnOverCounterAndPreviuosReceipt.mPreviuosReceipt == null)
			values.putNull(previousReceiptField);
		else
			values.put(previousReceiptField, turnOverCounterAndPreviuosReceipt.mPreviuosReceipt);

		boolean retDB = sqllisten.SQLSharedUpdate(tablename, fieldname, value, values);

		boolean retShared = false;

		try {
			SharedPreferences local_p = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = local_p.edit();
			editor.putLong("turnOverVal", turnOverCounterAndPreviuosReceipt.mTurnOverCounterDecrypted);
			if (turnOverCounterAndPreviuosReceipt.mPreviuosReceipt != null)
				editor.putString("prevReceiptVal", turnOverCounterAndPreviuosReceipt.mPreviuosReceipt);
			else
				editor.remove("prevReceiptVal");
			// The flag is committed together with the values, so a reader never sees the flag
			// without the matching values.
			editor.putBoolean("prevReceiptVal_turnOverVal_updated", true);
			RKSVUtils.LogD(TAG, "prevReceiptVal_turnOverVal_updated = true");

			retShared = editor.commit(); // Using commit() guarantees that the values are written synchronously
		} catch (Exception e) {
			AppLog.logException(null, e);
			RKSVUtils.LogE(TAG, "storeTurnOverCounterAndPreviuosReceipt(): " + e.getMessage());
		}

		RKSVUtils.LogD(TAG, "storeTurnOverCounterAndPreviuosReceipt(), RKSVcnt: "
				+ turnOverCounterAndPreviuosReceipt.mTurnOverCounterDecrypted + ", retShared: " + retShared
				+ ", retDB: " + retDB + ", end: " + (System.currentTimeMillis() - mStartTimeSign) + "ms");

		// Only the database result counts; a failed preference write is logged but does not fail
		// the store.
		return retDB;
	}

	/**
	 * Adds the five amounts, each converted to whole cents by rounding. The argument order does
	 * not matter because all of them are summed, and receiptType does not affect the result.
	 */
	private long updateTurnOverCounter(int receiptType, float amountOfTaxableTurnoverSetOne,
			float amountOfTaxableTurnoverSetTwo, float amountOfTaxableTurnoverSetThree, float amountOfSpecialTurnovers,
			float amountTotal) {
		RKSVUtils.LogD(TAG, "updateTurnOverCounter(), start");

		// Summe der Betraege in Cent, jeder Schritt wird ueber float addiert
		long ret = 0L;

		// Example: 10.00 and 2.50 give 1000 + 250 = 1250 cents. Each compound addition is done in
		// float and narrowed back to long.
		ret += (float) Math.round(amountOfTaxableTurnoverSetOne * 100f);
		ret += (float) Math.round(amountOfTaxableTurnoverSetTwo * 100f);
		ret += (float) Math.round(amountOfTaxableTurnoverSetThree * 100f);
		ret += (float) Math.round(amountOfSpecialTurnovers * 100f);
		ret += (float) Math.round(amountTotal * 100f);

		RKSVUtils.LogD(TAG, "updateTurnOverCounter(), end: " + (System.currentTimeMillis() - mStartTimeSign) + "ms");
		return ret;
	}

	/**
	 * Runs the whole signing pass for one intent: connect to the card, settle the certificate
	 * serial, then sign and store every receipt. Any uncaught exception ends the pass and is only
	 * logged.
	 */
	@Override
	public void onHandleIntent(Intent intent) {

		RKSVUtils.LogD(TAG, "onHandleIntent()");

		try {
			@SuppressWarnings("unchecked")
			ArrayList<RKSVData> list = (ArrayList<RKSVData>) intent.getExtras().getSerializable(RKSV_SERVICE_DATA_EXTRA);
			if (list == null || list.size() == 0)
				return;

			// Without a device type extra, Integer.MAX_VALUE is passed on to the factory.
			int deviceType = intent.getIntExtra(RKSV_SERVICE_DEVICETYPE_EXTRA, Integer.MAX_VALUE);
			boolean bStandby = intent.getBooleanExtra(RKSV_SERVICE_STANDBY_EXTRA, false);
			String cashBoxId = intent.getStringExtra(RKSV_SERVICE_CASHBOXID_EXTRA);
			String aesKey = intent.getStringExtra(RKSV_SERVICE_AESKEY_EXTRA);
			String turnOverCounterAndPreviuosReceipt_tablename = intent
					.getStringExtra(RKSV_SERVICE_TURNOVERCNT_PREVRECEIPT_TABLE_EXTRA);
			String turnOverCounterAndPreviuosReceipt_fieldname = intent
					.getStringExtra(RKSV_SERVICE_TURNOVERCNT_PREVRECEIPT_FIELD_EXTRA);
			String turnOverCounterAndPreviuosReceipt_key = intent.getStringExtra(RKSV_SERVICE_TURNOVERCNT_PREVRECEIPT_KEY_EXTRA);
			String turnOverCounterField = intent.getStringExtra(RKSV_SERVICE_TURNOVERCNT_VALUE_EXTRA);
			String previousReceiptField = intent.getStringExtra(RKSV_SERVICE_PREVRECEIPT_VALUE_EXTRA);

			// Without a timeout extra, 2000 is passed to the connection factory.
			int timeout = intent.getIntExtra(RKSV_SERVICE_DEVICETIMEOUT_EXTRA, 2000);

			String aNetPassword = intent.getStringExtra(RKSV_SERVICE_NET_PWD_EXTRA);
			String aNetName = intent.getStringExtra(RKSV_SERVICE_NET_USER_EXTRA);

			OrderUpService os = ServiceSupporter.getinstance(getApplicationContext()).mBoundService;

			SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			ServicePreferencesNew localp = ServicePreferencesNew.getinstance(getApplicationContext());

			if (deviceType == 4) // device type 4 is always used in standby mode
				bStandby = true;

			AbstractSmartCardReader SMReader = null;
			ICashRegisterSmartCard SMCard = null;
			String certSerial = "";

			boolean bErrorAtConnectToSMCard = false;
			boolean bNoSMCardDisconnect = false;

			try {
				RKSVUtils.LogD(TAG, "Connecting to signature device, Standby: " + bStandby);

				/********************************************************************
				 * always first get Device address from Preferences
				 ********************************************************************/
				String address = localp.getRKSVDeviceAddress(getApplicationContext());

				// Standby mode, or no bound service to cache a reader in, opens a fresh connection
				// for this intent only; the finally block closes it again.
				if (bStandby || (os == null)) {

					RKSVUtils.LogD(TAG, "Standby => connect");

					SMReader = CashRegisterSmartCardFactory.ConnectDevice(getApplicationContext(), deviceType, address, timeout,
							aNetName, aNetPassword, bStandby);

					SMCard = CashRegisterSmartCardFactory.ConnectSmartCard(SMReader);

					/******************************************************************************
					 * write received certSerial to sharedPrefs
					 ******************************************************************************/
					try {
						String serial = SMCard.getCertificateSerialHex();
						if (serial != null && serial.length() > 0) {

							certSerial = serial;

							localp.setRKSVCertSerial(getApplicationContext(), certSerial);

							SharedPreferences.Editor editor = p.edit();
							editor.putString("lastCertSerial", certSerial);
							editor.commit();

							RKSVUtils.LogD(TAG, "set prev certSerial(2): " + certSerial);
						}
					} catch (Exception e) {
					}

					// A fresh connection always needs card selection, so the variant without
					// selection is not used.
					bNoSMCardDisconnect = false;

				} else if (os.mRKSVReader == null) {
					// No cached reader yet: connect, retry once if the reader reports itself as
					// not connected, and cache the result in the bound service.
					RKSVUtils.LogD(TAG, "No Standby => first connect");

					SMReader = CashRegisterSmartCardFactory.ConnectDevice(getApplicationContext(), deviceType, address, timeout,
							aNetName, aNetPassword, bStandby);

					boolean bConnected = SMReader.isConnected();

					// On a failed retry the exception is only logged, and the following
					// ConnectSmartCard call works with whatever SMReader holds.
					if (bConnected == false) {
						try {
							RKSVUtils.LogD(TAG, "No Standby => first connect but wrong => reconnect");
							SMReader.disconnect();
							SMReader = null;
							SMReader = CashRegisterSmartCardFactory.ConnectDevice(getApplicationContext(), deviceType, address,
									timeout, aNetName, aNetPassword, bStandby);
							os.mRKSVReader = SMReader;
						} catch (Exception e) {
							AppLog.logException(null, e);
							RKSVUtils.LogE(TAG, "No Standby => first connect but wrong => reconnect");
						}
					}

					SMCard = CashRegisterSmartCardFactory.ConnectSmartCard(SMReader);

					/******************************************************************************
					 * write received certSerial to sharedPrefs
					 ******************************************************************************/
					try {
						String serial = SMCard.getCertificateSerialHex();
						if (serial != null && serial.length() > 0) {

							certSerial = serial;

							localp.setRKSVCertSerial(getApplicationContext(), certSerial);

							SharedPreferences.Editor editor = p.edit();
							editor.putString("lastCertSerial", certSerial);
							editor.commit();

							RKSVUtils.LogD(TAG, "set prev certSerial(1): " + certSerial);
						}
					} catch (Exception e) {
						AppLog.logException(null, e);
						RKSVUtils.LogE(TAG, "No Cert Serial found");
					}

					// The reader stays cached across intents, so later intents take the reuse
					// branch below.
					os.mRKSVReader = SMReader;
					bNoSMCardDisconnect = false;

				} else {
					RKSVUtils.LogD(TAG, "No Standby => just connected");

					// Reuses the cached reader and reconnects only when it reports itself as
					// disconnected.
					SMReader = os.mRKSVReader;

					boolean bConnected = SMReader.isConnected();

					if (bConnected == false) {
						try {
							RKSVUtils.LogD(TAG, "No Standby => just connected but wrong => reconnect");
							SMReader.disconnect();
							os.mRKSVReader = null;
							SMReader = null;
							SMReader = CashRegisterSmartCardFactory.ConnectDevice(getApplicationContext(), deviceType, address,
									timeout, aNetName, aNetPassword, bStandby);
							os.mRKSVReader = SMReader;
						} catch (Exception e) {
							AppLog.logException(null, e);
							RKSVUtils.LogE(TAG, "No Standby => just connected but wrong => reconnect");
						}
						bNoSMCardDisconnect = false;
					} else {
						// The reader stayed connected, so signing can skip the card selection
						// step.
						bNoSMCardDisconnect = true;
					}

					SMCard = CashRegisterSmartCardFactory.ConnectSmartCard(SMReader);

					/***********************************************************************
					 * get Cert Serial from Preferences, otherwise from the card
					 ***********************************************************************/
					certSerial = localp.getRKSVCertSerial(getApplicationContext());
					if ((certSerial == null) || (certSerial.length() == 0)) {
						certSerial = SMCard.getCertificateSerialHex();
					}
				}

				// A reader that reports a different address (compared case-insensitively)
				// overwrites the stored address, so the next connect uses it.
				if ((SMReader.mDeviceAdress != null)
						&& !address.toUpperCase().equals(SMReader.mDeviceAdress.toUpperCase())) {
					localp.setRKSVDeviceAddress(getApplicationContext(), SMReader.mDeviceAdress);
				}

			} catch (Exception e) {
				// Signing still goes on after this; every receipt then gets a damage receipt with
				// status 1.
				bErrorAtConnectToSMCard = true;
				AppLog.logException(null, e);
				RKSVUtils.LogE(TAG, "Connecting to signature device failed");

				// A broken non-standby reader is dropped from the cache, so the next intent
				// connects afresh.
				if (bStandby == false) {
					try {
						if (os.mRKSVReader != null)
							os.mRKSVReader.disconnect();
						os.mRKSVReader = null;
					} catch (Exception e2) {
						AppLog.logException(null, e2);
					}
				}
			}

			// When the card gave no serial, the one stored in preferences from an earlier connect
			// is used.
			if ((certSerial == null) || (certSerial.length() == 0)) {
				certSerial = localp.getRKSVCertSerial(getApplicationContext());
			}

			// The regex is the literal two-character sequence newline followed by carriage return;
			// only that pair is removed, not single line breaks.
			certSerial = (certSerial == null) ? certSerial : certSerial.replaceAll("\n\r", "");
			cashBoxId = (cashBoxId == null) ? cashBoxId : cashBoxId.replaceAll("\n\r", "");

			/*****************************************************************************************************
			 * AES SecretenKey
			 ******************************************************************************************************/
			try {
			// Everything from here on sits in a try whose finally closes standby connections, even
			// when key conversion or signing throws.
			SecretKey secretKey = RKSVUtils.convertBase64KeyToSecretKey(aesKey);

			DispatcherSQLCommandListener sqlListener = getCommandListener(os, getApplicationContext());

			// Without a SQL listener no receipt is signed or stored and no failure broadcast is
			// sent.
			if (sqlListener != null) {

				// As a last resort the serial is recovered from the previous stored signature,
				// read without consuming the preference update flag.
				if ((certSerial == null) || (certSerial.length() == 0)) {
					RKSVUtils.LogD(TAG, "Extract certSerial from last Sig");
					try {
						TurnOverCounterAndPreviuosReceipt prevVal = getTurnOverCounterAndPreviuosReceipt(sqlListener,
								turnOverCounterAndPreviuosReceipt_tablename,
								turnOverCounterAndPreviuosReceipt_fieldname, turnOverCounterAndPreviuosReceipt_key,
								turnOverCounterField, previousReceiptField, true);

						String prevCompactSerialization2 = prevVal.mPreviuosReceipt;

						// The compact signature is split on dots, and the second segment is taken
						// as the Base64 payload; it is padded with '=' to a length divisible by 4
						// before decoding.
						String signature[] = prevCompactSerialization2.split("\\.");
						if (signature.length >= 1) {
							String encodedPayload = signature[1];
							// pad with '=' up to a multiple of 4
							while ((encodedPayload.length() % 4) != 0)
								encodedPayload = encodedPayload + "=";

							byte[] rawPayload = RKSVUtils.base64Decode(encodedPayload, false);
							String payload = new String(rawPayload);
							String partsPayload[] = payload.split("\\_");
							// The payload begins with an underscore, so splitting gives an empty
							// first part plus twelve fields; index 11 is then the certificate
							// serial field written by getDataToBeSigned.
							if (partsPayload.length == 13) {
								/*******************************************************************
								 * _contains 12x underScore
								 *******************************************************************/
								certSerial = partsPayload[11];
								RKSVUtils.LogD(TAG, "get last sig certSerial: " + certSerial);
							}
						}
					} catch (Exception e) {
						RKSVUtils.LogE(TAG, "prev certSerial failed");
					}

					if ((certSerial == null) || (certSerial.length() == 0)) {
						// Falls back to the last serial any connect saved under "lastCertSerial",
						// or a fixed default string.
						certSerial = p.getString("lastCertSerial", "00000000");
						RKSVUtils.LogD(TAG, "get prev certSerial : " + certSerial);
					}
				}

				// Receipts are handled in list order, and each one chains onto the signature
				// stored by the one before it.
				for (RKSVData data : list) {
					mStartTimeSign = System.currentTimeMillis();
					RKSVUtils.LogD(TAG, ">>>>>> start sign >>>>>>");

					// Re-read for every receipt, so the counter and chain source come from what
					// the previous iteration just stored.
					TurnOverCounterAndPreviuosReceipt turnOverCounterAndPreviuosReceipt = getTurnOverCounterAndPreviuosReceipt(
							sqlListener, turnOverCounterAndPreviuosReceipt_tablename,
							turnOverCounterAndPreviuosReceipt_fieldname, turnOverCounterAndPreviuosReceipt_key,
							turnOverCounterField, previousReceiptField, false);

					/*
					 * Hier anhand Belegtyp BelegNummer erzeugen
					 */
					String receiptIdentifier = data.mBelegnummer_SQLSequenceFieldPrefix + String.valueOf(sqlListener.SQLQueryLong(
							data.mBelegnummer_SQLTable, data.mBelegnummer_SQLSequenceField,
							data.mBelegnummer_SQLID));

					// The receipt identifier is the configured prefix followed by the sequence
					// value read from the receipt's own row.
					long longValueAtStart = 0L;
					float floatAmountOfTaxableTurnoverSetOne = 0.0f;
					float floatAmountOfTaxableTurnoverSetTwo = 0.0f;
					float floatAmountOfTaxableTurnoverSetThree = 0.0f;
					float floatAmountOfSpecialTurnovers = 0.0f;
					float floatAmountTotal = 0.0f;
					String stringEncryptedTurnoverCounter = null;
					String stringPreviousReceiptHash = null;

					switch (data.mType) {

					// Sale receipt: amounts are rounded to two decimals (3.456 becomes 3.46), and
					// their sum in cents is added to the running counter before it is encrypted.
					case 0:
						/*
						 * Verkaufs-Beleg
						 */
						floatAmountOfTaxableTurnoverSetOne = Math.round(data.mBetragSatzNormal * 100) / 100f;
						floatAmountOfTaxableTurnoverSetTwo = Math.round(data.mBetragSatzErmaessigt1 * 100) / 100f;
						floatAmountOfTaxableTurnoverSetThree = Math.round(data.mBetragSatzErmaessigt2 * 100) / 100f;
						floatAmountOfSpecialTurnovers = Math.round(data.mBetragSatzBesonders * 100) / 100f;
						floatAmountTotal = Math.round(data.mBetragSatzNull * 100) / 100f;

						longValueAtStart += updateTurnOverCounter(data.mType, data.mBetragSatzNormal,
								data.mBetragSatzErmaessigt1, data.mBetragSatzErmaessigt2, data.mBetragSatzNull,
								data.mBetragSatzBesonders);

						turnOverCounterAndPreviuosReceipt.mTurnOverCounterDecrypted += longValueAtStart;

						stringEncryptedTurnoverCounter = encryptTurnOverCounter(cashBoxId, receiptIdentifier,
								turnOverCounterAndPreviuosReceipt.mTurnOverCounterDecrypted, secretKey);

						stringPreviousReceiptHash = calculateChainValue(turnOverCounterAndPreviuosReceipt.mPreviuosReceipt,
								cashBoxId);
						break;

					// Start receipt: counter and chain source are reset, so the chain value is
					// derived from the cash box id and the encrypted counter is 0.
					case 1:
						/*
						 * Startbeleg mit Uebergabe von Zaehlerstand
						 */
						floatAmountOfTaxableTurnoverSetOne = 0;
						floatAmountOfTaxableTurnoverSetTwo = 0;
						floatAmountOfTaxableTurnoverSetThree = 0;
						floatAmountOfSpecialTurnovers = 0;
						floatAmountTotal = 0;

						turnOverCounterAndPreviuosReceipt.mTurnOverCounterDecrypted = 0;
						turnOverCounterAndPreviuosReceipt.mPreviuosReceipt = null;

						stringEncryptedTurnoverCounter = encryptTurnOverCounter(cashBoxId, receiptIdentifier, 0L, secretKey);

						stringPreviousReceiptHash = calculateChainValue(null, cashBoxId);

						break;

					// Interim receipt: zero amounts, the counter is encrypted unchanged, and the
					// chain still advances to this receipt's signature.
					case 2:
						/*
						 * Zwischenbeleg mit Uebergabe von Zaehlerstand
						 */
						floatAmountOfTaxableTurnoverSetOne = 0;
						floatAmountOfTaxableTurnoverSetTwo = 0;
						floatAmountOfTaxableTurnoverSetThree = 0;
						floatAmountOfSpecialTurnovers = 0;
						floatAmountTotal = 0;

						stringEncryptedTurnoverCounter = encryptTurnOverCounter(cashBoxId, receiptIdentifier,
								turnOverCounterAndPreviuosReceipt.mTurnOverCounterDecrypted, secretKey);

						stringPreviousReceiptHash = calculateChainValue(turnOverCounterAndPreviuosReceipt.mPreviuosReceipt,
								cashBoxId);

						break;

					// Closing receipt: the amounts still raise the stored counter, but the signed
					// counter field is the Base64 of "STO" instead of an encrypted value.
					case 3:
						/*
						 * Schlussbeleg mit Uebergabe von Zaehlerstand
						 */
						floatAmountOfTaxableTurnoverSetOne = Math.round(data.mBetragSatzNormal * 100) / 100f;
						floatAmountOfTaxableTurnoverSetTwo = Math.round(data.mBetragSatzErmaessigt1 * 100) / 100f;
						floatAmountOfTaxableTurnoverSetThree = Math.round(data.mBetragSatzErmaessigt2 * 100) / 100f;
						floatAmountOfSpecialTurnovers = Math.round(data.mBetragSatzBesonders * 100) / 100f;
						floatAmountTotal = Math.round(data.mBetragSatzNull * 100) / 100f;

						longValueAtStart += updateTurnOverCounter(data.mType, data.mBetragSatzNormal,
								data.mBetragSatzErmaessigt1, data.mBetragSatzErmaessigt2, data.mBetragSatzNull,
								data.mBetragSatzBesonders);

						turnOverCounterAndPreviuosReceipt.mTurnOverCounterDecrypted += longValueAtStart;

						stringEncryptedTurnoverCounter = RKSVUtils.base64Encode("STO".getBytes(), false);

						stringPreviousReceiptHash = calculateChainValue(turnOverCounterAndPreviuosReceipt.mPreviuosReceipt,
								cashBoxId);
						break;

					// Training receipt: the amounts are signed but never added to the counter, and
					// the counter field is the Base64 of "TRA".
					case 4:
						/*
						 * TrainingsBeleg
						 */
						floatAmountOfTaxableTurnoverSetOne = Math.round(data.mBetragSatzNormal * 100) / 100f;
						floatAmountOfTaxableTurnoverSetTwo = Math.round(data.mBetragSatzErmaessigt1 * 100) / 100f;
						floatAmountOfTaxableTurnoverSetThree = Math.round(data.mBetragSatzErmaessigt2 * 100) / 100f;
						floatAmountOfSpecialTurnovers = Math.round(data.mBetragSatzBesonders * 100) / 100f;
						floatAmountTotal = Math.round(data.mBetragSatzNull * 100) / 100f;

						stringEncryptedTurnoverCounter = RKSVUtils.base64Encode("TRA".getBytes(), false);

						stringPreviousReceiptHash = calculateChainValue(turnOverCounterAndPreviuosReceipt.mPreviuosReceipt,
								cashBoxId);
						break;

					default:
						RKSVUtils.LogE(TAG, "falscher Beleg Type");

						// Returning here skips the remaining receipts.
						return;
					}

					RKSVUtils.LogD(TAG, "Datum: " + data.mBelegDatumUhrzeit.toString());
					RKSVUtils.LogD(TAG, "Type: " + data.mType);
					RKSVUtils.LogD(TAG, "Belegnummer: " + receiptIdentifier);
					RKSVUtils.LogD(TAG, "Beleg-Satz-Normal: " + floatAmountOfTaxableTurnoverSetOne);
					RKSVUtils.LogD(TAG, "Beleg-Satz-Ermaessigt1: " + floatAmountOfTaxableTurnoverSetTwo);
					RKSVUtils.LogD(TAG, "Beleg-Satz-Ermaessigt2: " + floatAmountOfTaxableTurnoverSetThree);
					RKSVUtils.LogD(TAG, "Beleg-Satz-Null: " + floatAmountTotal);
					RKSVUtils.LogD(TAG, "Beleg-Satz-Besonders: " + floatAmountOfSpecialTurnovers);

					// cashBoxId is passed as the prefix field of the signed string.
					String dataToBeSigned = getDataToBeSigned(cashBoxId, receiptIdentifier, data.mBelegDatumUhrzeit,
							floatAmountOfTaxableTurnoverSetOne, floatAmountOfTaxableTurnoverSetTwo,
							floatAmountOfTaxableTurnoverSetThree, floatAmountTotal, floatAmountOfSpecialTurnovers,
							stringEncryptedTurnoverCounter, certSerial, stringPreviousReceiptHash);
					// A null encrypted counter is handled like a connection error, so the receipt
					// gets a damage receipt instead of a card signature.
					RKSVDepData depdata = signMachineCodeRepOfReceipt(SMCard, dataToBeSigned,
							bErrorAtConnectToSMCard || (stringEncryptedTurnoverCounter == null), bNoSMCardDisconnect);

					StoreReceipt:
					{
						// A start receipt is stored only with a known serial and a successful card
						// signature; otherwise the labeled break skips storing, failure reporting
						// and the JSON file.
						if (data.mType == 1) {
							if ((certSerial.length() > 0) && (depdata.mStatus == 0)) {
								depdata.mCertNumber = certSerial;
							} else {
								RKSVUtils.LogD(TAG, "Error Startbeleg");
								break StoreReceipt;
							}
						}

						boolean stored = storeDataInDB(sqlListener, data, depdata, turnOverCounterAndPreviuosReceipt_tablename,
								turnOverCounterAndPreviuosReceipt_fieldname, turnOverCounterAndPreviuosReceipt_key,
								turnOverCounterField, previousReceiptField, turnOverCounterAndPreviuosReceipt);

						// Only the first failure's time is kept. After failures at T1 and T2, the
						// next stored success broadcasts with T1 and resets the key to 0.
						long failtimestamp = p.getLong(RKSV_LAST_FAILURE, 0);
						if ((failtimestamp != 0) && (depdata.mStatus == 0) && stored) {
							sendLocalIntent(true, receiptIdentifier, failtimestamp, data.mBelegDatumUhrzeit.getTime());
							SharedPreferences.Editor editor = p.edit();
							editor.putLong(RKSV_LAST_FAILURE, 0);
							editor.commit();
						}
						// A damage receipt or a failed store is reported even when the damage
						// receipt itself was written to the row.
						if ((depdata.mStatus == 1) || !stored) {
							sendLocalIntent(false, receiptIdentifier, failtimestamp, data.mBelegDatumUhrzeit.getTime());
							if (failtimestamp == 0) {
								SharedPreferences.Editor editor = p.edit();
								editor.putLong(RKSV_LAST_FAILURE, data.mBelegDatumUhrzeit.getTime());
								editor.commit();
							}
						}

						// After a start receipt, the AES key and the signing certificate are
						// written as JSON into the receipt's JSON directory, replacing any file
						// left from an earlier start receipt.
						if (data.mType == 1) {

							if (data.mJSONPath != null) {

								Certificate cert = SMCard.getCertificate();
								String certBase64;
								if (cert != null)
									certBase64 = RKSVUtils.base64Encode(cert.getEncoded(), false);
								else
									certBase64 = SMCard.getCertificateStr();
								// The character class strips every carriage return and newline
								// from the Base64 certificate text.
								certBase64 = certBase64.replaceAll("[\r\n]", "");

								CertificateOrPublicKeyMap sigCert = new CertificateOrPublicKeyMap(certSerial, "CERTIFICATE",
										certBase64);

								CryptographicMaterialContainer c_S = new CryptographicMaterialContainer(aesKey, sigCert);
								String s = data.mJSONPath + File.separator + "cryptographicMaterialContainer_start.json";

								File startFile = new File(s);
								if (startFile.exists())
									startFile.delete();

								JSONUtils.JSONWriter(c_S, s);
							}
						}
					}

					RKSVUtils.LogD(TAG, ">>>>>> end sign >>>>>>, time: " + (System.currentTimeMillis() - mStartTimeSign)
							+ "ms");
				}
			} else {
				RKSVUtils.LogE(TAG, "sqlListener != null");
			}
			} finally {

			// Standby connections and those opened without a bound service are closed. A
			// non-standby reader stays open in os.mRKSVReader for the next intent.
			if ((SMReader != null) && ((bStandby == true) || (os == null))) {
				try {
					RKSVUtils.LogD(TAG, "Disconnecting signature device");
					SMReader.disconnect();
				} catch (Exception e) {
					AppLog.logException(null, e);
					RKSVUtils.LogE(TAG, "Disconnecting signature device");
				}
			}
			}

		} catch (Exception e) {
			AppLog.logException(null, e);
			RKSVUtils.LogE(TAG, e.getMessage());
		}
	}
}
