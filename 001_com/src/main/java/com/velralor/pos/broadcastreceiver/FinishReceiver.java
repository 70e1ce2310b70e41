/*
 * Handles the com.velralor.killApp broadcast in one of two ways. With normal_kill set, it stops
 * the service, tears down the database and session singletons and then kills the app. Each stage
 * has its own try, so a failure is logged and the next stage still runs. Without normal_kill, it
 * starts FinishActivity in a fresh task and passes extras telling whether a time error or an
 * interface kill caused it.
 */
package com.velralor.pos.broadcastreceiver;

import app.log.AppLog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.logout.UserSession;

import com.velralor.pos.application.orderup;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.shareddb.support.ServiceSupporter;

public class FinishReceiver extends BroadcastReceiver {

	public FinishReceiver() {
	}

	@Override
	public final void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals("com.velralor.killApp"))
		{
            AppLog.info("FinishReceiver", "App beendet vom Server => KILLEN");
			boolean killApp = intent.getBooleanExtra("normal_kill", false);
			if (killApp)
			{
				int killed = FinishActivity.NO_RESULT;
				AppLog.info("FinishActivity", "destroyAll()");
				Context applicationContext = context.getApplicationContext();
				try
				{
					AppLog.info("FinishActivity", "stop service...");
					ServiceSupporter.getinstance(applicationContext).stoppeservice();
				}
				catch (Exception e)
				{
					AppLog.error("FinishActivity", e);
					try
					{
						// Retried with a null context when the first call throws; a second failure
						// is only logged.
						ServiceSupporter.getinstance(null).stoppeservice();
					}
					catch (Exception e1)
					{
						AppLog.error("FinishActivity", e1);
					}
				}
				try
				{
					AppLog.info("FinishActivity", "destroy DB singleton...");
					Datenbankzugriff.destroySingleton();
					AppLog.info("FinishActivity", "destroy Authentication singleton...");
					UserSession.destroyInstance(context.getApplicationContext());
				}
				catch (Exception e)
				{
					AppLog.error("FinishActivity", e);
				}
				try
				{
					AppLog.info("FinishActivity", "POS beenden und killen!!!!!!!!!!!!!!");
					((orderup) context.getApplicationContext()).killApp();
				}
				catch (Exception e)
				{
					AppLog.error("FinishActivity", e);
				}
			}
			else
			{

				boolean gotTimeError = intent.getBooleanExtra("timeerror_kill", false);
				boolean gotInterfaceKill = intent.getBooleanExtra("interface_kill", false);
				Intent finishActivity = new Intent(context, FinishActivity.class);
				finishActivity.putExtra("finish_activity_timeerror", gotTimeError);
				finishActivity.putExtra("finish_activity_interface", gotInterfaceKill);
				// The two flags are distinct bits, so adding them equals OR-ing them; CLEAR_TASK
				// leaves the activity alone in its new task.
				finishActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);
				context.startActivity(finishActivity);
			}
		}
	}
}
