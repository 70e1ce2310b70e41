/*
 * Turns incoming broadcasts into start requests for the SQLActionExecuter service. For most
 * recognised actions it copies the payload extras, under new names, into one explicit service
 * intent and tags it with an integer action code from 0 to 8. client_paring_end adds nothing.
 * Payloads arrive under the generic keys arg_0 and arg_1, except for the voucher actions, which
 * use their own namespaced keys.
 */
package com.velralor.pos.broadcastreceiver;

import app.log.AppLog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.velralor.shareddb.databasehelper.SQLArgs;

//########################################################
//-- Class: SQLActionReceiver
//--
//-- empfängt alle Actions um SQL's auszuführen
//##########################################################
public class SQLActionReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {

		String str_action = intent.getAction();
		AppLog.log("SQLActionReceiver", "onReceive(), action: " + str_action);

		// Any exception is logged and swallowed, so no service starts for that broadcast. This
		// includes a null action string failing at the first equals call and a failed cast of
		// arg_0.
		try {

			// Every branch fills this one intent. An action that matches no branch still reaches
			// startService, with no extras at all.
			Intent intentSQLService = new Intent(context, SQLActionExecuter.class);

			if (str_action.equals("com.velralor.sql_executed")) {

				SQLArgs sql_args = (SQLArgs) intent.getSerializableExtra("arg_0");

				// The cast selects the Parcelable overload of putExtra, so the service has to read
				// sql_args back as a Parcelable even though it arrived as a Serializable extra.
				intentSQLService.putExtra("sql_args", (Parcelable) sql_args);
				// The integer code tells the service which case to run. It is 0 here and 1 to 8 in
				// the later branches, in declaration order.
				intentSQLService.putExtra("action", 0);
			} else if (str_action.equals("com.velralor.max_delay")) {

				// maxdelay is forwarded as the raw string and nothing here parses it, so a missing
				// extra arrives at the service as null.
				String maxdelay = intent.getStringExtra("arg_0");

				intentSQLService.putExtra("maxdelay", maxdelay);
				intentSQLService.putExtra("action", 1);
			} else if (str_action.equals("com.velralor.client_paring_end")) {

				// keine Action, der Service wird ohne Action gestartet
			} else if(str_action.equals("com.velralor.conflict")) {

				SQLArgs sql_args = (SQLArgs) intent.getSerializableExtra("arg_0");
				String absender = intent.getStringExtra("arg_1");

				intentSQLService.putExtra("sql_args", (Parcelable) sql_args);
				// conflict and remoteconflict build identical payloads, sql_args plus the sender
				// in absender, and differ only in action code 2 or 3.
				intentSQLService.putExtra("absender", absender);
				intentSQLService.putExtra("action", 2);
			} else if(str_action.equals("com.velralor.remoteconflict")) {

				SQLArgs sql_args = (SQLArgs) intent.getSerializableExtra("arg_0");
				String absender = intent.getStringExtra("arg_1");

				intentSQLService.putExtra("sql_args", (Parcelable) sql_args);
				intentSQLService.putExtra("absender", absender);
				intentSQLService.putExtra("action", 3);
			} else if(str_action.equals("com.velralor.fiscalfailure")) {

				SQLArgs sql_args = (SQLArgs) intent.getSerializableExtra("arg_0");

				intentSQLService.putExtra("sql_args", (Parcelable) sql_args);
				intentSQLService.putExtra("action", 4);
			} else if(str_action.equals("com.velralor.service_started")) {

				// Only the code is sent, because this action reads no payload.
				intentSQLService.putExtra("action", 5);
			} else if(str_action.equals("com.velralor.setvoucher")) {

				// The voucher actions read namespaced keys instead of arg_0 and arg_1 and forward
				// them under setvoucher_, getvoucher_ or getvoucher_..._serverid names, so sender
				// and service must agree on these exact strings.
				String absender_id = intent.getStringExtra("com.velralor.setvoucher.absender");
				String data = intent.getStringExtra("com.velralor.setvoucher.data");

				intentSQLService.putExtra("setvoucher_absender", absender_id);
				intentSQLService.putExtra("setvoucher_data", data);
				intentSQLService.putExtra("action", 6);
			} else if(str_action.equals("com.velralor.getvoucher")) {

				String absender_id = intent.getStringExtra("com.velralor.getvoucher.absender");
				String data = intent.getStringExtra("com.velralor.getvoucher.data");

				intentSQLService.putExtra("getvoucher_absender", absender_id);
				intentSQLService.putExtra("getvoucher_data", data);
				intentSQLService.putExtra("action", 7);
			} else if(str_action.equals("com.velralor.getvoucher_serverid")) {

				String absender_id = intent.getStringExtra("com.velralor.getvoucher.absender_serverid");
				String data = intent.getStringExtra("com.velralor.getvoucher.data_serverid");

				intentSQLService.putExtra("getvoucher_absender_serverid", absender_id);
				intentSQLService.putExtra("getvoucher_data_serverid", data);
				intentSQLService.putExtra("action", 8);
			}

			// If the platform refuses to start the service, the thrown exception is caught and
			// logged below like any other.
			context.startService(intentSQLService);
		} catch(Exception e) {

			AppLog.logException("SQLActionReceiver", e);
		}
	}
}
