/*
 * Schedules and handles two kinds of daily exact wake-up alarms: happy-hour begin and end alarms
 * built from database rows, and one auto-close alarm taken from preferences. setAlarms walks the
 * happy-hour rows and calls setHappyHourAlarm to install or cancel each window's alarms, whose
 * intents point back at this class and carry everything needed on delivery. onReceive then passes
 * a happy-hour switch to ChangeHappyHourService or may start FinishActivity, and re-arms the alarm
 * for the same time the next day. scheduleAlarms, scheduleAlarmsManual and onReceive do nothing
 * when orderup.getOrderUpFunction returns 2.
 */
package com.velralor.pos.alarmmanager;

import app.toast.ToastHelper;

import app.log.AppLog;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.branovex.core.account.OdooLogin;
import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.broadcastreceiver.FinishActivity;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.shareddb.support.ServiceSupporter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AlarmOperations extends BroadcastReceiver {

	public static void scheduleAlarms(Context context) {

		// function 2: no happy hour alarms
		if (orderup.getOrderUpFunction(context)==2)
		   return;
		
		// With false, setAlarms cancels every happy hour alarm and sets none; only
		// scheduleAlarmsManual installs them. Errors are swallowed.
		try
		{
			setAlarms(context, false);
		}
		catch (Exception ex)
		{
			
			return;

		}
	}

	/**
	 * Returns a Calendar for today's date at the given hour and minute, with seconds zeroed; the
	 * millisecond field keeps the current clock's value. A null or unparseable string makes parse
	 * throw, and that is caught and turned into null, so callers must handle null. Example:
	 * "08:15" parsed at 14:02 gives today 08:15:00, which is already in the past.
	 */
	public static Calendar parseTimeOfDay(Context context, String timeline) {

		Locale locale = context.getResources().getConfiguration().locale;
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", locale);
		Date date = null;

		try {
			// SimpleDateFormat is lenient by default and parse reads only a leading match, so
			// "24:30" yields 00:30 and any text after the minutes is ignored.
			date = dateFormat.parse(timeline);
		} catch (Exception ex) {
			date = null;
		}

		if (date != null)
		{
			Calendar tmpDate = Calendar.getInstance(locale);
			tmpDate.setTime(date);
			
			// The parsed Date carries no useful day, so only hour and minute are copied onto a
			// calendar for the current moment.
			int hour = tmpDate.get(Calendar.HOUR_OF_DAY);
			int minute = tmpDate.get(Calendar.MINUTE);

			Calendar calendar = Calendar.getInstance(locale);
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, minute);
			calendar.set(Calendar.SECOND, 0);
			
			return calendar;
		} else {
			return null;
		}

	}

	/**
	 * Installs the begin and end alarms of every happy-hour row and, per row, writes its state for
	 * the current moment through db.setProdukteHH. Errors are logged here, whereas scheduleAlarms
	 * drops them.
	 */
	public static void scheduleAlarmsManual(Context context) {

		// function 2: no happy hour alarms
		if (orderup.getOrderUpFunction(context)==2)
			   return;

		try {
			setAlarms(context, true);
		}
		catch (Exception ex)
		{
			AppLog.error("AlarmOperations", ex);
		}
	}

	/**
	 * Cancels the happy-hour alarms (setAlarms without installing).
	 */
	public static void cancelAlarms(Context context) {
		setAlarms(context, false);
	}

	/**
	 * Column 0 is the row id, 2 and 3 the first window's HH:mm times, 4 to 10 the Monday to Sunday
	 * flags (any positive value counts as enabled), and 12 and 13 an optional second window. Only
	 * manual mode writes setProdukteHH; an empty cursor does nothing.
	 */
	public static void setAlarms(Context context, boolean manuel) {

		AppLog.debug("AlarmOperations", "setAlarms()");

		AlarmManager am = (AlarmManager) (context.getSystemService(Context.ALARM_SERVICE));
		Datenbankzugriff db = Datenbankzugriff.getInstance(context);
		Cursor happyHourCursor = db.getHappyHour();
		int dayOfWeek, dayOfTheWeek;
		boolean monday, tuesday, wednesday, thursday, friday, saturday, sunday;

		boolean activeToday = false;
		long happyHourID = -1;
		String hhFrom = null;
		String hhTo = null;
		String hhFromSec = null;
		String hhToSec = null;
		boolean hhReinstalled;
		boolean hhInstall;

		boolean hhSecond;


		try {
		if (happyHourCursor.moveToFirst()) {

			Locale locale = context.getResources().getConfiguration().locale;
			Calendar tmpCal = Calendar.getInstance(locale);

			dayOfWeek = tmpCal.get(Calendar.DAY_OF_WEEK);

			do {
				happyHourID = happyHourCursor.getLong(0);
				hhFrom = happyHourCursor.getString(2);
				hhTo = happyHourCursor.getString(3);

				hhFromSec = null;
				hhToSec = null;

				try
				{
					// A null value makes length() throw, and that is caught, so the second window
					// is used below only when both of its strings are present and non-empty.
					hhFromSec = happyHourCursor.getString(12);
					hhToSec = happyHourCursor.getString(13);

					if (hhFromSec.length() == 0)
					   hhFromSec = null;
					if (hhToSec.length() == 0)
						hhToSec = null;

				}
				catch (Exception ex)
				{

				}

				monday = ((happyHourCursor.getInt(4)) > 0) ? true
						: false;
				tuesday = ((happyHourCursor.getInt(5)) > 0) ? true
						: false;
				wednesday = ((happyHourCursor.getInt(6)) > 0) ? true
						: false;
				thursday = ((happyHourCursor.getInt(7)) > 0) ? true
						: false;
				friday = ((happyHourCursor.getInt(8)) > 0) ? true
						: false;
				saturday = ((happyHourCursor.getInt(9)) > 0) ? true
						: false;
				sunday = ((happyHourCursor.getInt(10)) > 0) ? true
						: false;


	
				// activeToday is only read for the after-midnight part of a window, so the flag of
				// the day the window started (the day before) is checked.
				dayOfTheWeek = (dayOfWeek == 1) ? 7 : dayOfWeek - 1;

				activeToday = false;

				// Example: on a Tuesday (3), dayOfTheWeek is 2, so the Monday flag decides; on a
				// Sunday (1) it wraps to Saturday (7).
				switch (dayOfTheWeek) {
				case Calendar.SUNDAY: // Sonntag
					if (sunday)
						activeToday = true;
					break;
				case Calendar.MONDAY: // Montag
					if (monday)
						activeToday = true;
					break;
				case Calendar.TUESDAY: // Dienstag
					if (tuesday)
						activeToday = true;
					break;
				case Calendar.WEDNESDAY: // Mittwoch
					if (wednesday)
						activeToday = true;
					break;
				case Calendar.THURSDAY: // Donnerstag
					if (thursday)
						activeToday = true;
					break;
				case Calendar.FRIDAY: // Freitag
					if (friday)
						activeToday = true;
					break;
				case Calendar.SATURDAY: // Samstag
					if (saturday)
						activeToday = true;
					break;

				}

				Calendar calendarBegin = parseTimeOfDay(context, hhFrom);
				Calendar calendarEnd = parseTimeOfDay(context, hhTo);
				boolean hhActiveFirst = false;

				if (manuel == true) {

					// On only when the window crosses midnight, the current time is after midnight
					// but before the end, and the previous day is enabled. Example: window 22:00
					// to 02:00, Tuesday at 01:00 with Monday set, gives on; the other cases write
					// off.
					if ((calendarBegin != null) && (calendarEnd != null) &&
						(calendarBegin.after(calendarEnd)) &&
						(tmpCal.before(calendarEnd)) &&
						(tmpCal.before(calendarBegin))
						&&
						(activeToday == true)){
                           AppLog.debug("AlarmOperations", "setAlarms() manualy 1st, id: " + happyHourID + ", from: " + hhFrom + ", to: " + hhTo);
                           db.setProdukteHH(happyHourID,true,false);
                           hhActiveFirst = true;
					}
					else {
                        AppLog.debug("AlarmOperations", "setAlarms() reset 1st, id: " + happyHourID + ", from: " + hhFrom + ", to: " + hhTo);
						db.setProdukteHH(happyHourID,false,false);
					}
				}

				hhReinstalled = false;
				// With manuel false, install is false and both calls only cancel; a window time
				// that failed to parse is skipped inside setHappyHourAlarm.
				hhInstall = manuel;
				hhSecond = false;
				// Each alarm gets the window's other time as well, so onReceive can tell whether
				// the window crosses midnight.
				setHappyHourAlarm(context, am, calendarBegin, hhFrom, true,
						happyHourID, hhInstall, monday, tuesday, wednesday, thursday,
						friday, saturday, sunday, hhSecond, hhReinstalled, hhTo);
				setHappyHourAlarm(context, am, calendarEnd, hhTo, false,
						happyHourID, hhInstall, monday, tuesday, wednesday, thursday,
						friday, saturday, sunday, hhSecond, hhReinstalled, hhFrom);

				if ((hhFromSec != null) && (hhToSec != null)) {

					Calendar calendarBeginSec = parseTimeOfDay(context, hhFromSec);
					Calendar calendarEndSec = parseTimeOfDay(context, hhToSec);

					if (manuel == true) {

						if ((calendarBeginSec != null) && (calendarEndSec != null) &&
							(calendarBeginSec.after(calendarEndSec)) &&
							(tmpCal.before(calendarEndSec)) &&
							(tmpCal.before(calendarBeginSec))
							&&
							(activeToday == true)
							) {
                            AppLog.debug("AlarmOperations", "setAlarms() manualy 2st, id: " + happyHourID + ", fromSec: " + hhFromSec + ", toSec: " + hhToSec);
							db.setProdukteHH(happyHourID,true,false);
						}
						else if (hhActiveFirst == false) {
                            AppLog.debug("AlarmOperations", "setAlarms() reset 2st, id: " + happyHourID + ", fromSec: " + hhFromSec + ", toSec: " + hhToSec);
							db.setProdukteHH(happyHourID,false,false);
						}
					}

					   hhReinstalled = false;
					   hhInstall = manuel;
			       	   hhSecond = true;
					   setHappyHourAlarm(context, am, calendarBeginSec, hhFromSec, true,
							happyHourID, hhInstall, monday, tuesday, wednesday, thursday,
							friday, saturday, sunday, hhSecond, hhReinstalled, hhToSec);
					   setHappyHourAlarm(context, am, calendarEndSec, hhToSec, false,
							happyHourID, hhInstall, monday, tuesday, wednesday, thursday,
							friday, saturday, sunday, hhSecond, hhReinstalled, hhFromSec);
				}

			} while (happyHourCursor.moveToNext());

		}
		} finally {
			happyHourCursor.close();
		}
	}

	/**
	 * Builds an explicit broadcast to this class carrying the time string, id, begin flag, day
	 * flags, window number and the other time, then either re-sets an exact wake-up alarm at
	 * calendar's time or only cancels it. reInstalled is only logged.
	 */
	public static void setHappyHourAlarm(Context context, AlarmManager am,
			Calendar calendar, String timeString, boolean beginHH, long happyHourID,
			boolean install, boolean hhMonday, boolean hhTuesday, boolean hhWednesday,
			boolean hhThursday, boolean hhFriday, boolean hhSaturday,
			boolean hhSunday, boolean secondHH, boolean reInstalled, String otherTimeString) {

		//beim Fehler ohne Meldung aussteigen

		if (calendar == null)
			return;

		Intent intent = new Intent(context, AlarmOperations.class);
		intent.setAction("com.velralor.hh_action");
		
		intent.putExtra("hh_time", timeString);
		intent.putExtra("hh_id", happyHourID);
		intent.putExtra("begin", beginHH);
		intent.putExtra("monday", hhMonday);
		intent.putExtra("tuesday", hhTuesday);
		intent.putExtra("wednesday", hhWednesday);
		intent.putExtra("thursday", hhThursday);
		intent.putExtra("friday", hhFriday);
		intent.putExtra("saturday", hhSaturday);
		intent.putExtra("sunday", hhSunday);
		intent.putExtra("second_hh", secondHH);
		intent.putExtra("hh_other_time",otherTimeString);

		// Pending intents match on request code, action and component but not on extras, so a
		// given id, begin flag and window always reach the same alarm, and FLAG_UPDATE_CURRENT
		// swaps in the new extras.
		intent.setComponent(new ComponentName(context.getPackageName(),
				"com.velralor.pos.alarmmanager.AlarmOperations"));

		PendingIntent pendingIntent = null;

        int addSec = 0;

		// offset keeps the request codes of the second happy hour apart from the first
		if (secondHH==true)
			addSec = Integer.MAX_VALUE / 2;

		// Example: id 5 gives 5 for begin and -5 for end in the first window, and 1073741828 and
		// -1073741828 in the second, whose offset is 1073741823.
		int uniqueID = (beginHH) ? (int) happyHourID + addSec : -1 * (int) happyHourID - addSec;


		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
			pendingIntent = PendingIntent.getBroadcast(context, uniqueID,
					intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		else
			pendingIntent = PendingIntent.getBroadcast(context, uniqueID,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);

		if (install == true) {
			// A trigger time already past, such as 08:00 installed at 14:00, is delivered at once
			// by AlarmManager; onReceive tells these late deliveries apart.
			am.cancel(pendingIntent);
			am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
					pendingIntent);

            AppLog.debug("AlarmOperations", "setHappyHourAlarm() INSTALL"  
											+ ", time: "
											+ timeString + " ID: " + happyHourID + " Begin HH: "
											+ beginHH + " Mo: " + hhMonday + " Di: "
											+ hhTuesday + " Mi: " + hhWednesday + " Do: "
											+ hhThursday + " Fr: " + hhFriday + " Sa: "
											+ hhSaturday + " So: " + hhSunday
											+ " Unique ID: " + uniqueID
											+ " Re-Installed: " + reInstalled);
		} else {
			am.cancel(pendingIntent);

            AppLog.debug("AlarmOperations", "setHappyHourAlarm() DELETE" 
											+ ", time: "
											+ timeString + " ID: " + happyHourID + " Begin HH: "
											+ beginHH + " Mo: " + hhMonday + " Di: "
											+ hhTuesday + " Mi: " + hhWednesday + " Do: "
											+ hhThursday + " Fr: " + hhFriday + " Sa: "
											+ hhSaturday + " So: " + hhSunday + " Unique ID: "
											+ uniqueID
											+ " Re-Installed: " + reInstalled);

		}

	}

	/**
	 * When the auto_close preference is true, arms one exact wake-up alarm for today's
	 * auto_close_time under the fixed request code 2147483637, which onReceive reuses, so each
	 * arming replaces the last. When the preference is false nothing is cancelled here; a pending
	 * alarm still fires and onReceive ends the chain.
	 */
	public static void setAutoCloseAlarm(Context context) {

		AlarmManager am = (AlarmManager) (context.getSystemService(Context.ALARM_SERVICE));

		try {

			boolean active = true;

			try {
				active = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
						.getBoolean("auto_close", false);
			}
			catch (Exception ex)
			{

			}

			if (active==true) {

				Intent intent = new Intent(context, AlarmOperations.class);
				intent.setAction("com.velralor.auto_close_action");

				String timeString = "";

				try {
					 timeString = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
							 .getString("auto_close_time", "");
				}
				catch (Exception ex)
				{
					timeString = "";
				}

				intent.putExtra("auto_close_time", timeString);

				AppLog.debug("AlarmOperations", "setKassaschlussAlarm(), Time: " + timeString);

				// A null result still lets the cancel below run, then getTimeInMillis throws and
				// the error is logged, so the old alarm is gone and no new one is set.
				Calendar calendar = parseTimeOfDay(context, timeString);

				PendingIntent pendingIntent = null;

				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
					pendingIntent = PendingIntent.getBroadcast(context, 2147483637,
							intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
				else
					pendingIntent = PendingIntent.getBroadcast(context, 2147483637,
							intent, PendingIntent.FLAG_UPDATE_CURRENT);

				am.cancel(pendingIntent);
				am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
						pendingIntent);

			}

		} catch (Exception ex) {
			AppLog.error("AlarmOperations", ex);
		}

	}

	/**
	 * Each delivery handles one alarm and, on its normal path, arms the alarm that follows it the
	 * next day.
	 */
	@Override
	public final synchronized void onReceive(Context context, Intent intent)
	{
		// function 2: no happy hour or auto close alarms
		if (orderup.getOrderUpFunction(context)==2)
			   return;

		try {

			AppLog.debug("AlarmOperations", "onReceive()");

			if (intent.getAction().equals("com.velralor.hh_action")) {

				String timeString = intent
						.getStringExtra("hh_time");
				boolean beginHH = intent.getBooleanExtra("begin", false);
				int dayOfWeek;
				long happyHourID = intent.getLongExtra("hh_id", 0);

				boolean hhGenerateNotify;
				boolean hhMonday = intent.getBooleanExtra("monday", false);
				boolean hhTuesday = intent.getBooleanExtra("tuesday", false);
				boolean hhWednesday = intent.getBooleanExtra("wednesday", false);
				boolean hhThursday = intent.getBooleanExtra("thursday", false);
				boolean hhFriday = intent.getBooleanExtra("friday", false);
				boolean hhSaturday = intent.getBooleanExtra("saturday", false);
				boolean hhSunday = intent.getBooleanExtra("sunday", false);
				boolean secondHH = intent.getBooleanExtra("second_hh", false);
				String otherTimeString = intent.getStringExtra("hh_other_time");

				Locale locale = context.getResources().getConfiguration().locale;
				Calendar tmpCal = Calendar.getInstance(locale);

				Calendar calendar = parseTimeOfDay(context, timeString);

				Calendar calendarOther = parseTimeOfDay(context, otherTimeString);

				// Skips the switch when the end alarm of a window that crosses midnight arrives
				// after the window has begun that evening. Example: window 22:00 to 02:00
				// installed at 23:00; today's 02:00 end alarm lies in the past and fires at once,
				// and switching off would end the happy hour early. The alarm is still re-armed
				// below.
				if ( (beginHH==false) && (tmpCal.after(calendar)) && (calendar.before(calendarOther)) && (tmpCal.after(calendarOther)) )
				{
					   AppLog.debug("AlarmOperations", "onReceive(), Spezialfall => HH nicht setzten");
				}
				else
				{

					// An alarm counts as on time if it arrives within 59 seconds after its minute:
					// 18:00 received at 18:00:20 notifies, while 18:00 received at 19:10 does not.
					// A missing or unparseable hh_time throws here and the alarm is not re-armed.
					calendar.add(Calendar.SECOND, 59);
					
					if (calendar.compareTo(tmpCal) >= 0) {
						hhGenerateNotify = true;
					} else {
						hhGenerateNotify = false;
					}

					Calendar tmpModCal = Calendar.getInstance();
					// The weekday is taken from the database's getDBSyncTime value, not from
					// tmpCal.
					tmpModCal.setTimeInMillis(ServiceSupporter.getinstance(context).getdatabasehelper()
							.getWritableDatabase().getDBSyncTime());

                    // wenn begin/end über 0 uhr geht, muss um einen tag zurückgedreht werden

					if (beginHH==false) {
						int beginMinutesStd;
						int endMinutesStd;

						// beginMinutesStd holds this alarm's own time, here the end time, in
						// minutes since midnight, and endMinutesStd holds the window's begin time.
						// Example: 22:00 to 02:00 gives 120 and 1320, and since 120 < 1320 the
						// weekday is rolled back, Sunday (1) wrapping to Saturday (7).
						beginMinutesStd = calendar.get(Calendar.MINUTE);
						beginMinutesStd = calendar.get(Calendar.HOUR_OF_DAY)*60+beginMinutesStd;

						endMinutesStd = calendarOther.get(Calendar.MINUTE);
						endMinutesStd = calendarOther.get(Calendar.HOUR_OF_DAY)*60+endMinutesStd;

						if (beginMinutesStd>=endMinutesStd) //nicht über 0 uhr
						  {

						  }
						else
						{
							tmpModCal.roll(Calendar.DAY_OF_WEEK, false);
						}
					}

					dayOfWeek = tmpModCal.get(Calendar.DAY_OF_WEEK);
					
					AppLog.debug("AlarmOperations", 
									"onReceive(), time: " + timeString
											+ ", begin: " + beginHH
											+ ", generateNotify: "
											+ hhGenerateNotify);

					// ChangeHappyHourService checks dayOfWeek against the day flags before it
					// applies the switch.
					Intent serviceIntent = new Intent(context, ChangeHappyHourService.class);
					serviceIntent.putExtra("hh_srv_notiy", hhGenerateNotify);
					serviceIntent.putExtra("hh_srv_begin", beginHH);
					serviceIntent.putExtra("hh_srv_id", happyHourID);
					serviceIntent.putExtra("hh_srv_day_of_the_week", dayOfWeek);
					serviceIntent.putExtra("hh_srv_monday", hhMonday);
					serviceIntent.putExtra("hh_srv_tuesday", hhTuesday);
					serviceIntent.putExtra("hh_srv_wednesday", hhWednesday);
					serviceIntent.putExtra("hh_srv_thursday", hhThursday);
					serviceIntent.putExtra("hh_srv_friday", hhFriday);
					serviceIntent.putExtra("hh_srv_saturday", hhSaturday);
					serviceIntent.putExtra("hh_srv_sunday", hhSunday);

					context.startService(serviceIntent);

				}
				
				AlarmManager am = (AlarmManager) (context.getSystemService(Context.ALARM_SERVICE));

				// Re-arms this alarm for the same time tomorrow, also in the skipped case; adding
				// to DAY_OF_WEEK moves the date forward by one day.
				Calendar newCalendar = parseTimeOfDay(context, timeString);
				newCalendar.add(Calendar.DAY_OF_WEEK, 1);

				boolean hhInstall = true;
				boolean hhReinstalled = true;
				setHappyHourAlarm(context, am, newCalendar, timeString, beginHH, happyHourID, hhInstall,
						hhMonday, hhTuesday, hhWednesday, hhThursday, hhFriday, hhSaturday, hhSunday,secondHH,hhReinstalled,otherTimeString);

			}
			else if ( intent.getAction().equals("com.velralor.auto_close_action"))
			{
				boolean conditionsOKServer;

				// If the device is not a server or auto_close is false, the method returns without
				// re-arming, so the daily chain ends.
				conditionsOKServer = ServiceSupporter.getinstance(context.getApplicationContext()).isServer();
				boolean active = true;

				SharedPreferences prefs;

				try {
					prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
					active = prefs.getBoolean("auto_close", false);
				}
				catch (Exception ex)
				{

				}

				if ( (active==false) || (conditionsOKServer==false) )
				{
					return;
				}

				// Returning here also skips the re-arm below, so no later auto-close alarm exists
				// until setAutoCloseAlarm runs again.
				if (OdooLogin.getCashBookEnabled(context.getApplicationContext()) == true) {
					if (OdooLogin.getCashBookNoValiditaion(context.getApplicationContext()) == false) {
						String msg = context.getResources().getString(R.string.cashbook_automatic_close_dont_init);
						ToastHelper.makeText(context, msg, Toast.LENGTH_LONG).show();
						return;
					}
				}

				String closeTimeString = intent.getStringExtra("auto_close_time");

                AppLog.debug("AlarmOperations", "KassaschlussAlarm(), closeTimeStr: " + closeTimeString);

				Locale locale = context.getResources().getConfiguration().locale;
				Calendar tmpRazCal = Calendar.getInstance(locale);
				Calendar closeTimeCalendar = parseTimeOfDay(context, closeTimeString);

				// The close runs only within 4 minutes either side of today's close time. Example:
				// close 23:00 received at 23:02:10 gives -130 and closes, while 23:10 gives -600
				// and only logs. A past time delivered at once by setAutoCloseAlarm also lands
				// here and is just re-armed.
				long differenzSec = (closeTimeCalendar.getTimeInMillis() - tmpRazCal.getTimeInMillis()) / 1000;
				boolean automaticClose = false;

				if (Math.abs(differenzSec) < (60 * 4))
					automaticClose = true;

				Intent callCloseIntent = new Intent(context, AlarmOperations.class);
				callCloseIntent.setAction("com.velralor.auto_close_action");
				AlarmManager am = (AlarmManager) (context.getSystemService(Context.ALARM_SERVICE));

				// Advances to tomorrow before re-arming under the fixed request code, which
				// replaces the alarm that just fired.
				closeTimeCalendar.add(Calendar.DAY_OF_WEEK, 1);

				callCloseIntent.putExtra("auto_close_time", closeTimeString);

				PendingIntent pendingIntent = null;

				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
					pendingIntent = PendingIntent.getBroadcast(context, 2147483637,
							callCloseIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
				else
					pendingIntent = PendingIntent.getBroadcast(context, 2147483637,
							callCloseIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				am.cancel(pendingIntent);
				am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, closeTimeCalendar.getTimeInMillis(),
						pendingIntent);

				if (automaticClose==true)
				{
					PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

					// ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire; the lock is released
					// before startActivity.
					PowerManager.WakeLock screenLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
							| PowerManager.ACQUIRE_CAUSES_WAKEUP, "");

					screenLock.acquire();
                    AppLog.debug("AlarmOperations", "KassaschlussAlarm(), Differenz: " + differenzSec + "s");
					Intent finishActivityIntent = new Intent(context, FinishActivity.class);
					finishActivityIntent.putExtra("finish_activity_server_countdown", true);

					finishActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					screenLock.release();

					context.startActivity(finishActivityIntent);
				}
				else
					AppLog.debug("AlarmOperations", "KassaschlussAlarm(), Differenz zu groß: " + differenzSec + "s");
			}
		} catch (Exception ex) {
			AppLog.error("AlarmOperations", ex);
		}
	}

	
}
