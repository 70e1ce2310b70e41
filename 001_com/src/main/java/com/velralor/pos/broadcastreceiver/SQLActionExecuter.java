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
import com.velralor.pos.guihelper.MyNachrichtenCursorListAdapter;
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
//-- führt die Actions des SQLActionReceivers aus: Nachrichten (Timeout, Konflikt, RKSV/TSE),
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
					addNachricht(MyNachrichtenCursorListAdapter.TYP_TIMEOUT, 0, 0, intent.getStringExtra("maxdelay"), new Date());
					break;
				case 2: // Konflikt lokal
				case 3: // Konflikt remote
					Long geraet = db.existGeraet(intent.getStringExtra("absender"));
					addNachricht(MyNachrichtenCursorListAdapter.TYP_KONFLIKT, args != null ? args.id1 : 0, geraet != null ? geraet : 0, null, new Date());
					alert(R.string.txt_Nachricht_bestellung_konflikt_device, geraet != null ? db.getGeraetName(geraet) : intent.getStringExtra("absender"),
							args != null ? db.getZielfromBestellung(args.id1) : null);
					break;
				case 4: // RKSV/TSE Fehler, RKSV auch der erste signierte Beleg danach (status true)
					if (args != null) {
						// id1 Beginn des Ausfalls, id2 Zeit des Belegs (TSE: beide jetzt): die Liste zeigt die Dauer dazwischen,
						// nach dem Ausfall dessen ganze Dauer
						addNachricht(MyNachrichtenCursorListAdapter.TYP_RKSV, args.id1, 0, args.deviceId, new Date(args.id2));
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
				default: // 0 sql ausgeführt, 5 Service gestartet: die Uris meldet schon der DB-Helper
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
