/*
 * Applies one happy-hour switch requested by AlarmOperations.onReceive, on the IntentService
 * worker thread. The intent gives the weekday to check, the row's seven day flags, the begin flag
 * and the notify flag. Datenbankzugriff.setProdukteHH is called only when that weekday is enabled
 * and the id is positive. Any exception is caught and logged at debug level.
 */
package com.velralor.pos.alarmmanager;

import app.log.AppLog;

import android.app.IntentService;
import android.content.Intent;

import com.velralor.pos.db.Datenbankzugriff;

import java.util.Calendar;

public class ChangeHappyHourService extends IntentService {

	public ChangeHappyHourService() {
		  super("ChangeHappyHourService");
		}

	@Override
	public final void onHandleIntent(Intent intent) {

	try {

			boolean generateNotify = intent.getBooleanExtra("hh_srv_notiy", true);
			boolean conditionOK = false;
			boolean beginHH = intent.getBooleanExtra("hh_srv_begin", false);
			long happyHourID = intent.getLongExtra("hh_srv_id", 0);
			int dayOfTheWeek = intent.getIntExtra("hh_srv_day_of_the_week", 0);
			boolean hhMonday = intent.getBooleanExtra("hh_srv_monday", false);
			boolean hhTuesday = intent.getBooleanExtra("hh_srv_tuesday", false);
			boolean hhWednesday = intent.getBooleanExtra("hh_srv_wednesday", false);
			boolean hhThursday = intent.getBooleanExtra("hh_srv_thursday", false);
			boolean hhFriday = intent.getBooleanExtra("hh_srv_friday", false);
			boolean hhSaturday = intent.getBooleanExtra("hh_srv_saturday", false);
			boolean hhSunday = intent.getBooleanExtra("hh_srv_sunday", false);

			AppLog.debug("ChangeHappyHourService", 
					"onHandleIntent(), begin: " + beginHH + " HH ID: "
							+ happyHourID + " generateNotify:" + generateNotify);

			// Calendar numbers Sunday 1 through Saturday 7; a missing hh_srv_day_of_the_week gives
			// 0, which matches no case and leaves conditionOK false. Example: day 2 with the
			// Monday flag set passes.
			switch (dayOfTheWeek) {
				case Calendar.SUNDAY: // Sonntag
					if (hhSunday)
						conditionOK = true;
					break;
				case Calendar.MONDAY: // Montag
					if (hhMonday)
						conditionOK = true;
					break;
				case Calendar.TUESDAY: // Dienstag
					if (hhTuesday)
						conditionOK = true;
					break;
				case Calendar.WEDNESDAY: // Mittwoch
					if (hhWednesday)
						conditionOK = true;
					break;
				case Calendar.THURSDAY: // Donnerstag
					if (hhThursday)
						conditionOK = true;
					break;
				case Calendar.FRIDAY: // Freitag
					if (hhFriday)
						conditionOK = true;
					break;
				case Calendar.SATURDAY: // Samstag
					if (hhSaturday)
						conditionOK = true;
					break;
				default:
					break;

			}

			// Tag überzeugt
			if ((conditionOK == true) && (happyHourID > 0)) {
				Datenbankzugriff db = Datenbankzugriff
						.getInstance(getApplicationContext());

				// beginHH is passed as the on or off state; a missing hh_srv_id defaults to 0 and
				// never gets here.
				db.setProdukteHH(happyHourID, beginHH, generateNotify);

			} // falscher Tag

		} catch (Exception ex) {

			AppLog.debug("ChangeHappyHourService", "ERROR setting Happy hour!");
		}
	}
}
