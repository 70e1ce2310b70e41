package com.velralor.pos.broadcastreceiver;

import app.log.AppLog;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.velralor.pos.R;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.common.Installation;
import com.velralor.pos.common.RingtonePlayingService;
import com.velralor.pos.db.TabellenOperationen;
import com.velralor.pos.guiservice.SQLAlertActity;
import com.velralor.shareddb.databasehelper.CGetVoucher;
import com.velralor.shareddb.databasehelper.CGetVoucherReturn;
import com.velralor.shareddb.databasehelper.CGetVoucherServerId;
import com.velralor.shareddb.databasehelper.CSetVoucher;
import com.velralor.shareddb.databasehelper.SQLArgs;
import com.velralor.shareddb.support.ServiceSupporter;
import com.velralor.shareddb.databasehelper.SharedDataBaseOpenHelper;
import com.velralor.shareddb.databasehelper.SharedSQLiteDatabase;
import com.velralor.shareddb.smartorderservice.OrderUpService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

//########################################################
//-- Class: SQLActionExecuter
//--
//-- führt die Actions des SQLActionReceivers aus: Nachrichten (Timeout, Konflikt, RKSV/TSE, bearbeitete
//-- Bestellung, Produktstatus, Happy Hour) mit dem Klingelton ihrer Einstellung,
//-- Konflikt und RKSV/TSE-Fehler auch als SQLAlertActity,
//-- und die Antworten des Servers auf die Gutschein-Anfragen der Clients
//##########################################################
public class SQLActionExecuter extends IntentService {

	private static final String TAG = "SQLActionExecuter";

	public SQLActionExecuter() {
		super(TAG);
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		int action = intent.getIntExtra("action", -1);
		AppLog.log(TAG, "onHandleIntent(), action: " + action);
		try {
			SQLArgs args = intent.getParcelableExtra("sql_args");
			Datenbankzugriff db = Datenbankzugriff.getInstance(getApplicationContext());
			OrderUpService service = ServiceSupporter.getinstance(getApplicationContext()).mBoundService;
			Gson gson = new Gson();
			switch (action) {
				case 1: // max delay überschritten
					benachrichtigen(TabellenOperationen.NACHRICHT_TYP_WLAN_TIMEOUT, 0, 0, intent.getStringExtra("maxdelay"), new Date(), "pref_BenachrichtigungWLANTimeout");
					break;
				case 2: // Konflikt lokal
				case 3: // Konflikt remote
					Long geraet = db.existGeraet(intent.getStringExtra("absender"));
					benachrichtigen(TabellenOperationen.NACHRICHT_TYP_BESTELLUNG_UPDATE_KONFLIKT, args != null ? args.id1 : 0, geraet != null ? geraet : 0, null, new Date(), "pref_BenachrichtigungKonflikt");
					alert(R.string.txt_Nachricht_bestellung_konflikt_device, geraet != null ? db.getGeraetName(geraet) : intent.getStringExtra("absender"),
							args != null ? db.getZielfromBestellung(args.id1) : null);
					break;
				case 4: // RKSV/TSE Fehler, RKSV auch der erste signierte Beleg danach (status true)
					if (args != null) {
						// id1 Beginn des Ausfalls, id2 Zeit des Belegs (TSE: beide jetzt): die Liste zeigt die Dauer dazwischen,
						// nach dem Ausfall dessen ganze Dauer
						benachrichtigen(args.status ? TabellenOperationen.NACHRICHT_TYP_RKSV_OK : TabellenOperationen.NACHRICHT_TYP_RKSV_ERROR, args.id1, 0, args.deviceId, new Date(args.id2),
								"pref_BenachrichtigungRKSV");
						// das Fiskal-Popup, solange es die Einstellung (Konfiguration disableFiscalPopup) nicht abschaltet
						if (!args.status && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_BenachrichtigungRKSV_Dlg_Enable", true))
							alert(R.string.txt_Nachricht_rksv, args.deviceId, null);
					}
					break;
				case 6: { // Gutschein einlösen
					CSetVoucher set = gson.fromJson(intent.getStringExtra("setvoucher_data"), CSetVoucher.class);
					ContentValues cv = new ContentValues();
					cv.put("g_used_at", set.usedAt);
					boolean ok = write(w -> w.update("gutschein", cv, "pk_auto_increment=?", new String[]{String.valueOf(set.serverId)}) > 0,
							Datenbankzugriff.CONTENT_URI_GUTSCHEINE);
					if (service != null)
						service.setVoucherOnServerReturn(intent.getStringExtra("setvoucher_absender"), ok, set.code);
					break;
				}
				case 7: { // Gutschein abfragen
					CGetVoucher get = gson.fromJson(intent.getStringExtra("getvoucher_data"), CGetVoucher.class);
					app.storage.RecordInfo v = Datenbankzugriff.getVoucher(getApplicationContext(), get.code, get.type);
					CGetVoucherReturn ret = v == null ? null
							: new CGetVoucherReturn(v.size, v.sequence, v.modifiedAt, v.createdAt, v.accessedAt, get.extra);
					if (service != null)
						service.getVoucherOnServerReturn(intent.getStringExtra("getvoucher_absender"), ret);
					break;
				}
				case 8: { // Server-Id eines Gutscheins
					CGetVoucherServerId get = gson.fromJson(intent.getStringExtra("getvoucher_data_serverid"), CGetVoucherServerId.class);
					long serverId = 0;
					Cursor c = helper().getReadableDatabase().rawQuery("SELECT pk_auto_increment FROM gutschein WHERE _id=?",
							new String[]{String.valueOf(get.localId)});
					if (c.moveToFirst())
						serverId = c.getLong(0);
					c.close();
					if (service != null)
						service.getVoucherServerIdOnServerReturn(intent.getStringExtra("getvoucher_absender_serverid"), serverId);
					break;
				}
				case 0: // sql ausgeführt: die Nachricht zur Aktion (die Uris meldet schon der DB-Helper)
					if (args != null)
						aktion(args);
					break;
				default: // 5 Service gestartet
					break;
			}
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	private interface Work {
		boolean run(SharedSQLiteDatabase db) throws Exception;
	}

	private SharedDataBaseOpenHelper helper() {
		return ServiceSupporter.getinstance(getApplicationContext()).getdatabasehelper();
	}

	/** Schreibt als replizierte Befehlsfolge und meldet die Uri. */
	private boolean write(Work work, Uri uri) throws Exception {
		SharedSQLiteDatabase w = helper().getWritableDatabase();
		w.startcommandsequence();
		boolean ok = false;
		try {
			ok = work.run(w);
		} finally {
			w.closecomandsequence(null, new ArrayList<>(Collections.singletonList(uri)));
		}
		return ok;
	}

	/** Zeigt die Meldung (Titel, Text, Zusatz) in SQLAlertActity über dem, was gerade offen ist. */
	private void alert(int title, String msg, String info) {
		Intent alert = new Intent(this, SQLAlertActity.class);
		alert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		alert.putExtra("SQLAlertActity_title_extra", getText(title));
		alert.putExtra("SQLAlertActity_msg_extra", msg);
		alert.putExtra("SQLAlertActity_info_extra", info);
		startActivity(alert);
	}

	/**
	 * Nachricht zur ausgeführten Aktion: die bearbeitete Bestellung dieses Geräts (ganz, teilweise, nicht bearbeitet;
	 * id1 Bestellung, id2 Ausgabestelle), der Status der geänderten Produkte (idArray), die Happy Hour zur Alarmzeit
	 * (id1 Happy Hour, id2 1 Beginn/0 Ende).
	 */
	private void aktion(SQLArgs args) throws Exception {
		switch (args.info) {
			case TabellenOperationen.AKTION_BEARBEITUNG_STATUS_UPDATE: {
				Cursor c = helper().getReadableDatabase().rawQuery("SELECT AVG(CASE WHEN bp_bezahlt=2 THEN 1 ELSE bp_bearbeitet END) FROM bestellungen_produkte"
						+ " JOIN bestellungen ON bestellungen._id=_bp_bestellung WHERE _bp_bestellung=? AND _b_geraete_id=IFNULL((SELECT _id FROM geraete WHERE g_unique_id=?), 0)",
						new String[]{String.valueOf(args.id1), Installation.id(this)});
				try {
				if (c.moveToFirst() && !c.isNull(0)) {
					double bearbeitet = c.getDouble(0);
					if (bearbeitet >= 1)
						benachrichtigen(TabellenOperationen.NACHRICHT_TYP_NEUE_BESTELLUNG_BEARBEITET, args.id1, args.id2, null, new Date(), "pref_BenachrichtigungBestellungGanz");
					else if (bearbeitet > 0)
						benachrichtigen(TabellenOperationen.NACHRICHT_TYP_NEUE_BESTELLUNG_TEIL_BEARBEITET, args.id1, args.id2, null, new Date(), "pref_BenachrichtigungBestellungTeil");
					else
						benachrichtigen(TabellenOperationen.NACHRICHT_TYP_NEUE_BESTELLUNG_NICHT_BEARBEITET, args.id1, args.id2, null, new Date(), "pref_BenachrichtigungBestellungNicht");
				}
				} finally {
					c.close();
				}
				break;
			}
			case TabellenOperationen.AKTION_PRODUKTVERWALTUNG:
				for (long produkt : args.idArray != null ? args.idArray : new long[0]) {
					Cursor c = helper().getReadableDatabase().rawQuery("SELECT p_verfuegbarkeit FROM produkte WHERE _id=?", new String[]{String.valueOf(produkt)});
					try {
					if (c.moveToFirst())
						benachrichtigen(c.getInt(0) != 0 ? TabellenOperationen.NACHRICHT_TYP_PRODUKTSTATUS_AKTIV : TabellenOperationen.NACHRICHT_TYP_PRODUKTSTATUS_INAKTIV,
								produkt, 0, null, new Date(), "pref_BenachrichtigungProduktStatus");
					} catch (Exception e) {
						AppLog.logException(TAG, e);
					} finally {
						c.close();
					}
				}
				break;
			case TabellenOperationen.AKTION_HAPPYHOUR:
				if (args.id1 > 0)
					benachrichtigen(args.id2 == 1 ? TabellenOperationen.NACHRICHT_TYP_HAPPYHOUR_AKTIV : TabellenOperationen.NACHRICHT_TYP_HAPPYHOUR_INAKTIV,
							args.id1, 0, null, new Date(), "pref_BenachrichtigungHappyHour");
				break;
			default:
				break;
		}
	}

	/** Legt die Nachricht an und spielt, wenn die Benachrichtigung (pref + "_Enable") an ist, ihren Klingelton (pref + "_Ringtone"). */
	private void benachrichtigen(int typ, long data, long erzeugerstandort, String info, Date zeit, String pref) throws Exception {
		addNachricht(typ, data, erzeugerstandort, info, zeit);
		android.content.SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		String ringtone = sp.getString(pref + "_Ringtone", "");
		// "" ist "kein Klingelton" (wie die Einstellung ihn anzeigt)
		if (sp.getBoolean(pref + "_Enable", true) && ringtone.length() > 0)
			startService(new Intent(this, RingtonePlayingService.class).putExtra("ringtone-uri", ringtone));
	}

	private void addNachricht(int typ, long data, long erzeugerstandort, String info, Date zeit) throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("n_zeit", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(zeit));
		cv.put("n_typ", typ);
		cv.put("n_gelesen", 0);
		cv.put("n_data", data);
		cv.put("n_erzeugerstandort_id", erzeugerstandort);
		cv.put("n_info", info);
		// nachrichten ist eine lokale Tabelle (ohne Sync-Spalten), sie wird nicht repliziert
		helper().getbackgroundwritabledb().insertOrThrow("nachrichten", null, cv);
		getContentResolver().notifyChange(Datenbankzugriff.CONTENT_URI_NACHRICHTEN, null);
	}
}
