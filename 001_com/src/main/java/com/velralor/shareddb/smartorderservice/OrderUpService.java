/*
 * Runs a network node for a shared database as an Android service, acting as either server or
 * client depending on a stored preference, and hands itself to same-process callers through a
 * local binder. Starting or binding restores a database helper from a state store, builds the node
 * and its dispatcher, starts the node and, on success, promotes the service to foreground with an
 * ongoing notification. Any failure ends in stoppeknotenundservice, which dismantles everything
 * and stops the service. Dispatcher events become broadcasts to receivers in this package or calls
 * on registered listeners. Voucher, print and fiscal requests go through whichever node exists,
 * and voucher replies arrive through the RPC listener.
 */
package com.velralor.shareddb.smartorderservice;

import app.log.AppLog;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;
import android.content.pm.ServiceInfo;

import com.velralor.shareddb.R;
import com.velralor.shareddb.WlanKnoten.WlanClientKnoten;
import com.velralor.shareddb.WlanKnoten.WlanServerKnoten;
import com.velralor.shareddb.databasehelper.AbmeldeACKEmpfangsLauscher;
import com.velralor.shareddb.databasehelper.CGetVoucherReturn;
import com.velralor.shareddb.databasehelper.CGetVoucherServerIdReturn;
import com.velralor.shareddb.databasehelper.ClientDispatcher;
import com.velralor.shareddb.databasehelper.ClientDispatcherEventListener;
import com.velralor.shareddb.databasehelper.ServerDispatcher;
import com.velralor.shareddb.databasehelper.ServerDispatcherEventListener;
import com.velralor.shareddb.databasehelper.SharedDataBaseOpenHelper;
import com.velralor.shareddb.fiscal.FiscalData;
import com.velralor.shareddb.fiscal.rksv.AbstractSmartCardReader;
import com.velralor.shareddb.fiscal.tse.TSEAbstractDevice;
import com.velralor.shareddb.printer.PrintData;
import com.velralor.shareddb.support.DBSavedKnotenStatus;
import com.velralor.shareddb.support.ServiceSupporter;
import com.velralor.shareddb.support.Support;

import java.net.SocketException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * At most one node and dispatcher pair is built per call to generiereknotenunddispatcher, chosen
 * by the server preference read at that moment. stoppeknotenundservice clears both pairs.
 */
public class OrderUpService extends Service
{
	private static final String TAG = "OrderUpService";
	/**
	 * Acquired in onStartCommand and released only in stoppeknotenundservice. The acquire call has
	 * no timeout, so the lock stays held until that release.
	 */
	private PowerManager.WakeLock mWakeLock;
	/**
	 * showforegroundnotification and updateForegroundnotification both post under this ID, so an
	 * update replaces the foreground notification instead of adding a second one.
	 */
	public static final int KNOTEN_LEUFTFOREGROUND_NOTIFICATION = 666666;
	/**
	 * Tag passed to newWakeLock.
	 */
	private static final String WAKELOCK = "OctoboxWakeLock";

	/**
	 * The channel is created only when getNotificationChannel returns null. Title, description and
	 * importance therefore come from the first creation, and later preference changes do not reach
	 * the channel.
	 */
	private static final String NOTIFICATION_CHANNEL_ID = "4989468468";

	/**
	 * Caches the application context and the notification manager. The broadcast helpers and
	 * stoppeknotenundservice (mNM.cancelAll) depend on these. The field initializer for ctx runs
	 * at construction, before onCreate, so the value set here stands.
	 */
	@Override public void onCreate() {
		super.onCreate();
		ctx = getApplicationContext();

		mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }
	/* Angaben wie selbst erzeugte ctx beim Beenden ohne Nachfrage behandeln!*/
	private Context ctx = null;

    /**
     * Static, so it is shared by every instance and by restoreSDBH. stoppeknotenundservice sets it
     * to null, after which instanziereservicevars has to restore it from the state store.
     */
    public static SharedDataBaseOpenHelper m_sdhlpr= null;


	/**
	 * Overwrites m_sdhlpr with whatever helper the state store returns, even if a helper is
	 * already set. Returns true when the store yields a helper and false when it yields null.
	 * storeSDBH writes the value that is read back here.
	 */
	public static boolean restoreSDBH(Context ctx)
	{
		m_sdhlpr = ServiceStatesDBOpenHelper.getinstance(ctx.getApplicationContext()).getstoredSDBH();
		if( m_sdhlpr != null )
		{
			AppLog.info(TAG, "restoreSDBH: true");
			return true;
		}
		AppLog.info(TAG, "restoreSDBH: false");
		return false;

	}

    //TODO Binder oder Message-Handler verwenden api doc durchlesen


	public final IBinder mBinder = new LocalBinder();

	/**
	 * Returns the enclosing service instance, so a bound client in the same process calls its
	 * public methods directly.
	 */
	public class LocalBinder extends Binder
	{
        public OrderUpService getService()
		{
            return OrderUpService.this;
        }
    }

    /**
     * Does the same setup as onStartCommand, but only when the node is flagged as started and this
     * device is a server or a paired client. If a binding-triggered setup succeeds, the service
     * starts itself so that onStartCommand shows the foreground notification. The binder is
     * returned on every path, including after teardown.
     */
    @Override
    public IBinder onBind(Intent intent) {
        //todo klaeren ob das sinnvoll ist?
		AppLog.info(TAG, "OnBind");
		// When the node is not flagged as started, nothing is built and the binder is simply
		// returned.
		if (!ServicePreferencesNew.getinstance(ctx).isKnotengestartet(getApplicationContext())) {
		}
		else {
			ServiceSupporter sup = ServiceSupporter.getinstance(this.getApplicationContext());
			// Pairing is checked only for clients. A server goes ahead without that check.
			boolean istgepairt = false;
			if( sup.isClient() == true )
			{
				DBSavedKnotenStatus dbs = new DBSavedKnotenStatus(getApplicationContext());
				istgepairt = dbs.istgepairt();
			}
			if (sup.isServer() || istgepairt) {
				if(!instanziereservicevars())
				{
					//TODO: Fehler warum kein Verbinden instanziiert werden konnte?
					stoppeknotenundservice();
					ServicePreferencesNew sprn = ServicePreferencesNew.newinstance(this.getApplicationContext());
				}
				else
				{
					if(generiereknotenunddispatcher() == false)
					{
						//TODO: Fehler warum kein Verbinden instanziiert werden konnte?
						stoppeknotenundservice();
						ServicePreferencesNew sprn = ServicePreferencesNew.newinstance(this.getApplicationContext());
					}
					else {
						// Starting this same class leads to onStartCommand, which calls
						// startForeground. From API 26, startForegroundService requires that call
						// to follow.
						Intent intentservice = new Intent(this.ctx, OrderUpService.class);

						if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
							try {
								ctx.startForegroundService(intentservice);
							} catch (Exception e) {
								// From API 31 a refused foreground start is only logged, so
								// binding still returns the binder. Any other exception propagates
								// out of onBind.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && e instanceof ForegroundServiceStartNotAllowedException) {
									AppLog.warn(TAG, "FGS start not allowed (6h limit or background restriction)", e);
								} else {
									throw e;
								}
							}
						}
						else{
							// Before API 26 a plain start is enough, because there is no
							// startForeground deadline.
							ctx.startService(intentservice);
						}
					}

				}
			} else {
				stoppeknotenundservice();
				ServicePreferencesNew sprn = ServicePreferencesNew.newinstance(this.getApplicationContext());
			}
		}
        return mBinder;
    }

	public interface SetVoucherReturnListener
	{
		public void setVoucherReturn(boolean nachrichtgesendet, String voucherid); //0 fall die Nachricht nicht gesendet wurde.
	}

	/**
	 * Client only. Stores the listener, replacing any earlier one, so the reply routed by
	 * m_rpcListener.setVoucherReturn reaches only the latest caller. Returns true only when the
	 * client node returns 1. With no client node or a null listener it returns false, and the
	 * stored listener stays unchanged.
	 */
	public boolean setVoucherOnServer(long serverid, String voucherid, int amount, String extra, float starttime, String exstarttime,
									  SetVoucherReturnListener set_listener)
	{
		if(m_clientknoten != null && set_listener!=null) {
			setVoucherReturnListener = set_listener;
			int iresult = m_clientknoten.setVoucherOnServer(serverid, voucherid, amount, extra, starttime, exstarttime);
			if (iresult == 1) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Server-side answer to a client's set-voucher request, addressed by serveruuid. Returns false
	 * when no server node exists or the node does not return 1.
	 */
	public boolean setVoucherOnServerReturn(String serveruuid, boolean callbacksucceded, String voucherid)
	{
		if(m_serverknoten != null)
		{
			 int iresult = m_serverknoten.setVoucherOnServerReturn(serveruuid, callbacksucceded, voucherid);
			 if( iresult == 1)
			 {
			 	return true;
			 }
			 else
			 {
			 	return false;
			 }
		}
		return false;
	}

	public interface GetVoucherReturnListener
	{
		//Todo: muss convertiert werden mittels appickonverter.
		public void getVoucherReturn(boolean voucheridfound, float amount, long serverid, Date validuntil, Date validfrom, Date usedon, String extra);
	}
	/**
	 * Same pattern as setVoucherOnServer. millisvorher and extra are passed unchanged to the
	 * client node, and the reply comes back through m_rpcListener.getVoucherReturn to the listener
	 * stored here.
	 */
	public boolean getVoucherOnServer(String voucherid, int millisvorher, String extra, GetVoucherReturnListener getvr_listener)
	{
		if (m_clientknoten != null && getvr_listener != null) {
			getVoucherReturnListener = getvr_listener;
			int iresult = m_clientknoten.getVoucherOnServer(voucherid, millisvorher, extra);
			if (iresult == 1) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Server side: sends the lookup result gvr back to the requesting client. The result is true
	 * only when the node returns 1.
	 */
	public boolean getVoucherOnServerReturn(String serverid,CGetVoucherReturn gvr)
	{
		if(m_serverknoten != null) {
			int iresult = m_serverknoten.getVoucherOnServerReturn(serverid, gvr);
			if (iresult == 1) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}



	public interface GetVoucherServerIdOnServerReturnListener
	{
		//Todo: muss convertiert werden mittels appickonverter.
		public void getVoucherServerIdOnServerReturn(long serverid);
	}
	/**
	 * Looks up a voucher by its server id. The stored listener later receives
	 * m_rpcListener.getVoucherServerIdReturn, which passes 0 when the reply is null.
	 */
	public boolean getVoucherServerIdOnServer(long voucherserverid, GetVoucherServerIdOnServerReturnListener getvr_listener)
	{
		if (m_clientknoten != null && getvr_listener != null) {
			getVoucherServerIdOnServerReturnListener = getvr_listener;
			int iresult = m_clientknoten.getVoucherServerIdOnServer(voucherserverid);
			if (iresult == 1) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Server-side answer for the server-id lookup. The result is false without a server node.
	 */
	public boolean getVoucherServerIdOnServerReturn(String serverid,long voucherid)
	{
		if(m_serverknoten != null) {
			int iresult = m_serverknoten.getVoucherServerIdOnServerReturn(serverid, voucherid);
			if (iresult == 1) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

    /**
     * Acquires the wake lock and then checks whether a restart may proceed. It restores the
     * helper, builds the node and dispatcher, goes foreground and announces the start by
     * broadcast. Success returns START_STICKY so the system recreates the service after a kill.
     * Every failure path sends the finish broadcast, tears down and returns START_NOT_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.info(TAG,"onStartCommand");

        super.onStartCommand(intent, flags, startId);

		try {
			// A new lock is made only when there is none or the old one is no longer held, so
			// repeated start commands do not stack acquires.
			if (mWakeLock == null || !mWakeLock.isHeld()) {
				mWakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(
						PowerManager.PARTIAL_WAKE_LOCK,
						WAKELOCK
				);
				mWakeLock.acquire();
			}
		}
		catch (Exception e)
		{
			// A failure here is only logged, and the start continues without a wake lock.
			AppLog.error(null,e);
		}

		// Android delivers a null intent when it recreates a sticky service after its process was
		// killed. The restart goes ahead only if the node was still flagged as started and, for a
		// client, still paired.
		if(intent == null)
		{
			if (!ServicePreferencesNew.getinstance(getApplicationContext()).isKnotengestartet(getApplicationContext())) {
				appbeendenactivitystarten();
				stoppeknotenundservice();
				return Service.START_NOT_STICKY;
			}
			else {
				if(ServiceSupporter.getinstance(getApplicationContext()).isClient()==true)
				{
					DBSavedKnotenStatus dbs = new DBSavedKnotenStatus(getApplicationContext());
					if (dbs.istgepairt() == false)
					{
						appbeendenactivitystarten();
						stoppeknotenundservice();
						return Service.START_NOT_STICKY;
					}
				}
			}
		}
		try {
			if(!instanziereservicevars())
			{
				//TODO: Fehler warum kein Verbinden instanziiert werden konnte?
				appbeendenactivitystarten();
				stoppeknotenundservice();
				return Service.START_NOT_STICKY;
			}
			else {
				if (generiereknotenunddispatcher() == false) {
					//TODO: Fehler warum kein Verbinden instanziiert werden konnte?
					appbeendenactivitystarten();
					stoppeknotenundservice();
					return Service.START_NOT_STICKY;
				} else {
					// Reached only after the node started. This is where startForeground is called
					// after a startForegroundService from onBind.
					showforegroundnotification();

					Intent broadcastintent = new Intent();

					broadcastintent.setAction(SQL_ACTION_SERVICE_STARTED);
					// The explicit component targets that receiver class by name inside this
					// application's package.
					broadcastintent.setComponent(new ComponentName(getPackageName(), "com.velralor.pos.broadcastreceiver.SQLActionReceiver"));
					ctx.sendBroadcast(broadcastintent);

					return Service.START_STICKY;
				}
			}
		}catch (Exception e)
		{
			// Any exception thrown while restoring or building gets the same handling as an
			// explicit failure.
			appbeendenactivitystarten();
			stoppeknotenundservice();

			AppLog.error(null, e);
			return Service.START_NOT_STICKY;
		}



    }

	/**
	 * Limited to this package with setPackage instead of a single component, so every receiver in
	 * the package registered for SQL_ACTION_FINISH gets it.
	 */
	public void appbeendenactivitystarten()
	{
		Intent intent = new Intent();
		intent.setAction(SQL_ACTION_FINISH);
		intent.setPackage(getPackageName());
		ctx.sendBroadcast(intent);
	}

	/**
	 * Unlike appbeendenactivitystarten, this one is sent only to the named FinishReceiver.
	 */
	public void appnichtgepairtactivitystarten()
	{
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(getPackageName(), "com.velralor.pos.broadcastreceiver.FinishReceiver"));
		intent.setAction(SQL_ACTION_KILL);
		ctx.sendBroadcast(intent);
	}


	/**
	 * Keeps an existing helper. Only when m_sdhlpr is null does it try the state store. Returns
	 * false only if that restore finds nothing.
	 */
	public boolean instanziereservicevars()
	{
		if(m_sdhlpr==null)
		{
			if(!restoreSDBH(getApplicationContext())) {
				return false;
			}
			else
			{
				AppLog.info(TAG, "Helper restored");
			}
		}
		else
		{
			AppLog.info(TAG, "Helper vorhanden");
		}
		return true;
	}




	public ServerDispatcher getServerDispatcher(){ return m_serverdispatcher;}
	public ClientDispatcher getClientDispatcher(){ return m_clientdispatcher;}

	/**
	 * Returns 0 unless the server preference is set and a helper exists. The count itself is read
	 * from the state store, and m_sdhlpr only gates the call.
	 */
	public int getPrintQueueCount()
	{
		if(ServicePreferencesNew.getinstance(getApplicationContext()).isIstserver(getApplicationContext())) {
			ServiceStatesDBOpenHelper ssdbh = ServiceStatesDBOpenHelper.getinstance(ctx.getApplicationContext());
			if(m_sdhlpr != null) {
				return ssdbh.getPrinterQueueCount();
			}
		}
		return 0;
	}




	/**
	 * Public and replaced on every rebuild, so callers should read the field again instead of
	 * caching a node.
	 */
	public WlanServerKnoten m_serverknoten = null;
	public WlanClientKnoten m_clientknoten = null;

	private NotificationManager mNM;
    private ServerDispatcher m_serverdispatcher=null;
    private ClientDispatcher m_clientdispatcher=null;

	/**
	 * Action and extra keys for the pairing broadcast built in clientpairinganfrage.
	 */
	public static final String SQL_ACTION_PAIRING = "com.velralor.client_name";
	public static final String SQL_ACTION_PAIRING_ARG_DEVICENAME = "deviceName";
	public static final String SQL_ACTION_PAIRING_ARG_IDENTIFIER = "identifier";
	public static final String SQL_ACTION_PAIRING_ARG_PAIRINGCOUNTER = "pairing_counter";
	public static final String SQL_ACTION_PAIRING_ARG_ISSERVER = "is_server";




	/**
	 * Numbers the pairing requests within this service instance. It lives only in memory and
	 * starts again at 0 for a new instance.
	 */
	private int pairingCounter = 0;

    //TODO: else condition updateForegroundnotification
	public void showforegroundnotification()
	{
		// A tap brings the configured home activity to the front without stacking a duplicate.
		// With no class configured, an empty Intent is wrapped.
		Intent intent;
		if(ServicePreferencesNew.getinstance(getApplicationContext()).getClassvonhomeactivity(getApplicationContext())!=null) {
			intent = new Intent(this, ServicePreferencesNew.getinstance(getApplicationContext()).getClassvonhomeactivity(getApplicationContext()));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		else
		{
			intent = new Intent();
		}
		// The PendingIntent to launch our activity if the user selects
		// this
		// notification
		PendingIntent contentIntent;
		// pruefen ob api min 31 (s) hoeher
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			// From API 31 a PendingIntent must state its mutability. Request code 0 and the same
			// target make this PendingIntent match the one built by updateForegroundnotification.
			contentIntent = PendingIntent.getActivity(this, 0,intent, PendingIntent.FLAG_IMMUTABLE);
		}
		else
		{
			contentIntent = PendingIntent.getActivity(this, 0,intent,0);

		}



		// Title and text are read again from preferences on every call.
		String name = ServicePreferencesNew.getinstance(getApplicationContext()).getNotificationTitle(getApplicationContext());
		String description = ServicePreferencesNew.getinstance(getApplicationContext()).getNotificationText(getApplicationContext());
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager mNotificationManager = getSystemService(NotificationManager.class);
			NotificationChannel mNotificationChannel = mNotificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);
			// IMPORTANCE_LOW with lights and vibration enabled takes effect only on first creation
			// of the channel.
			if (mNotificationChannel == null) {
				int importance = NotificationManager.IMPORTANCE_LOW;
				mNotificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
				mNotificationChannel.setDescription(description);
				mNotificationChannel.enableLights(true);
				mNotificationChannel.enableVibration(true);
				mNotificationManager.createNotificationChannel(mNotificationChannel);
			}
		}

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this,NOTIFICATION_CHANNEL_ID);

		// The same drawable serves as both the status-bar icon and the decoded large icon.
		int iconid = R.drawable.ic_stat_logo;
		// set the icon in the status bar
		mBuilder.setSmallIcon(iconid); //lets see logo white transparent
		mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), iconid));
		// set when the event occurred
		mBuilder.setWhen(System.currentTimeMillis());

		// used in the panel view of the status bar
		mBuilder.setContentTitle(name);
		mBuilder.setTicker(ServicePreferencesNew.getinstance(getApplicationContext()).getNotificationScrollText(getApplicationContext()));
		mBuilder.setContentText(description);

		mBuilder.setContentIntent(contentIntent);

		// The assignment below replaces every flag the builder set with just FLAG_ONGOING_EVENT.
		Notification notification = mBuilder.build();

		// keep the notification ongoing
		notification.flags = Notification.FLAG_ONGOING_EVENT;

		// From API 34 startForeground names the service type. Below that it is called
		// directly with the shared notification ID.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			startForeground(KNOTEN_LEUFTFOREGROUND_NOTIFICATION, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
		}
		else
		{
			// Same notification ID as the API 34 branch, without a service type.
			startForeground(KNOTEN_LEUFTFOREGROUND_NOTIFICATION, notification);
		}

    }
	/**
	 * Rebuilds the foreground notification and swaps the small icon depending on isdownloading. It
	 * is posted with notify under the foreground ID, which replaces the visible notification
	 * without calling startForeground again.
	 */
	public void updateForegroundnotification(boolean isdownloading)
	{
		Intent intent;
		if(ServicePreferencesNew.getinstance(getApplicationContext()).getClassvonhomeactivity(getApplicationContext())!=null) {
			intent = new Intent(this, ServicePreferencesNew.getinstance(getApplicationContext()).getClassvonhomeactivity(getApplicationContext()));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		else
		{
			intent = new Intent();
		}
		// The PendingIntent to launch our activity if the user selects
		// this
		// notification
		PendingIntent contentIntent;
		// pruefen ob api min 31 (s) hoeher
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			contentIntent = PendingIntent.getActivity(this, 0,intent, PendingIntent.FLAG_IMMUTABLE);
		}
		else
		{
			contentIntent = PendingIntent.getActivity(this, 0,intent,0);

		}



		String name = ServicePreferencesNew.getinstance(getApplicationContext()).getNotificationTitle(getApplicationContext());
		String description = ServicePreferencesNew.getinstance(getApplicationContext()).getNotificationText(getApplicationContext());
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager mNotificationManager = getSystemService(NotificationManager.class);
			NotificationChannel mNotificationChannel = mNotificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);
			if (mNotificationChannel == null) {
				int importance = NotificationManager.IMPORTANCE_LOW;
				mNotificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
				mNotificationChannel.setDescription(description);
				mNotificationChannel.enableLights(true);
				mNotificationChannel.enableVibration(true);
				mNotificationManager.createNotificationChannel(mNotificationChannel);
			}
		}

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this,NOTIFICATION_CHANNEL_ID);

		int iconid = R.drawable.ic_stat_logo;
		// set the icon in the status bar
		mBuilder.setSmallIcon(iconid); //lets see logo white transparent
		mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), iconid));
		// set when the event occurred
		mBuilder.setWhen(System.currentTimeMillis());

		// used in the panel view of the status bar
		mBuilder.setContentTitle(name);
		mBuilder.setTicker(ServicePreferencesNew.getinstance(getApplicationContext()).getNotificationScrollText(getApplicationContext()));
		mBuilder.setContentText(description);

		mBuilder.setContentIntent(contentIntent);

		Notification notification = mBuilder.build();

		// keep the notification ongoing
		notification.flags = Notification.FLAG_ONGOING_EVENT;





		NotificationManager notificationmanager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

		// The icon is changed after the first build, and the object posted below comes from a
		// second build, so it carries this icon.
		if( isdownloading) {
			mBuilder.setSmallIcon(R.drawable.ic_stat_logo_download); //lets see logo white transparent
		}
		else
		{
			mBuilder.setSmallIcon(R.drawable.ic_stat_logo); //lets see logo white transparent
		}
		notificationmanager.notify(KNOTEN_LEUFTFOREGROUND_NOTIFICATION,mBuilder.build());

	}


	/**
	 * Turns server-side dispatcher events into broadcasts or direct node calls. It is handed to
	 * ServerDispatcher in prepareserverdispatcher.
	 */
	private ServerDispatcherEventListener m_serverdispatchereventlauscher = new ServerDispatcherEventListener()
	{
		@Override
		public void clientpairinganfrage(final String deviceid, final String clientname) {
			AppLog.info(TAG, "clientpairinganfrage: " + deviceid);

			// The counter goes into the intent before it is incremented. The first request
			// therefore carries 0 and the second carries 1. is_server is false because the request
			// comes from a client.
			Intent intent = new Intent();
			intent.setAction(SQL_ACTION_PAIRING);
			// Add the device id and name.
			intent.putExtra(SQL_ACTION_PAIRING_ARG_DEVICENAME, clientname);
			intent.putExtra(SQL_ACTION_PAIRING_ARG_IDENTIFIER, deviceid);
			intent.putExtra(SQL_ACTION_PAIRING_ARG_PAIRINGCOUNTER, pairingCounter);
			intent.putExtra(SQL_ACTION_PAIRING_ARG_ISSERVER, false);
			pairingCounter ++;

			//TODO: geht das offensichtlich nicht mit linken rechten?
			intent.setComponent(new ComponentName(ctx.getPackageName(), "com.velralor.pos.broadcastreceiver.PairingReceiver"));
			ctx.sendBroadcast(intent);
		}
		// abmeldeackempfangen
		public void abmeldeackempfangen(final String deviceid)
		{
			// Forwarded only when a listener was set with setabmeldeackempfangslauscher. Otherwise
			// the acknowledgement is dropped.
			if(m_abmeldeackempfangslauscher!=null)
			{
				m_abmeldeackempfangslauscher.onabmeldeackempfangen(deviceid);
			}
		}
		// clientabgemeldet
		public void clientabgemeldet(final String deviceid)
		{
			// Tells the app that a client ended its pairing. The device id travels under
			// SQL_ACTION_CLIENT_PAIRING_END_ARG.
			AppLog.info(TAG, "clientabgemeldet: " + deviceid);

			Intent intent = new Intent();
			intent.setAction(SQL_ACTION_CLIENT_PAIRING_END);
			// Add the device id.
			intent.putExtra(SQL_ACTION_CLIENT_PAIRING_END_ARG, deviceid);

			//TODO: geht das offensichtlich nicht mit linken rechten?
			intent.setComponent(new ComponentName(ctx.getPackageName(), "com.velralor.pos.broadcastreceiver.SQLActionReceiver"));
			ctx.sendBroadcast(intent);
		}
		// clientdevicewechselpairinganfrage
		public void clientdevicewechselpairinganfrage(String deviceid)
		{
			// A device-change request is approved straight away on the server node, with no
			// broadcast and no user decision, unlike a new pairing request.
			AppLog.info(TAG, "clientdevicewechselpairinganfrage: " + deviceid);
			m_serverknoten.pairingok(deviceid);
		}

		// Sends the remote IP address under SQL_ACTION_MAXDELAY_ARG to the SQL action receiver.
		// The client listener sends the same broadcast.
		public void maxdelayueberschritten(final String ipaddress){
		    AppLog.info(TAG, "maxdelayueberschritten");
		    final String sql_action = SQL_ACTION_MAXDELAY;
		    Intent intent = new Intent();
		    intent.putExtra(SQL_ACTION_MAXDELAY_ARG, ipaddress);
		    intent.setAction(sql_action);
		    intent.setComponent(new ComponentName(getPackageName(), "com.velralor.pos.broadcastreceiver.SQLActionReceiver"));
		    ctx.sendBroadcast(intent);
    }

	};

	/**
	 * Forwards client pairing events to m_pairinglistener when one is set. It is handed to
	 * ClientDispatcher in prepareclientdispatcher.
	 */
	private ClientDispatcherEventListener m_clientdispatchereventlauscher = new ClientDispatcherEventListener() {
		@Override
		public void pairingabgelehnt(Object grund, int devicecount, String devicename) {
			if(m_pairinglistener!=null)
			{
				m_pairinglistener.pairingabgelehnt(grund,devicecount, devicename);
			}

		}
		@Override
		public void pairingok() {
			if(m_pairinglistener!=null)
			{
				// The approval value is the constant 1.
				m_pairinglistener.pairingok(1); //TODO: einheitliche Konstanten ausserhalb des ClientDispatchers/ClientKnotens benutzen.
			}
		}
		@Override
		public void servergefunden(String ipadress, String infos) {
				if(m_pairinglistener!=null)
				{
					m_pairinglistener.servergefunden(ipadress, infos);
				}
		}
		@Override
		public void knotenpairingwurdebeendet(final Object grund) {
			// grund is unboxed to an int for the branch below. With a pairing listener set, every
			// end reason is reported as a rejection with devicecount -1 and no device name.
			// Without one, reason 2 sends the finish broadcast, reason 4 sends the kill broadcast,
			// and any other value is only logged.
			int grundint = 0;
			try {
				grundint = (Integer) grund;
			}catch(NumberFormatException nfe)
			{
			}
			AppLog.info(TAG, "knotenpairingwurdebeendet: ");
			if(m_pairinglistener != null) {
				AppLog.info(TAG, "abgelehnt.. grund : " + grundint);
				m_pairinglistener.pairingabgelehnt(grund,-1,null);
			}
			else{
				if(grundint == 2)
				{
                    AppLog.info(TAG, "hinausgeworfen.. grund : " + grundint);
					appbeendenactivitystarten();

				}
                else if(grundint == 4 )
                {
                    AppLog.info(TAG, "nicht gepairt.. grund : " + grundint);
					appnichtgepairtactivitystarten();
                }
			}
		}
		// Same payload and target as the server-side maxdelayueberschritten.
		public void maxdelayueberschritten(final String ipaddress)
		{
			Intent intent = new Intent();
			intent.putExtra(SQL_ACTION_MAXDELAY_ARG, ipaddress);
			intent.setAction(SQL_ACTION_MAXDELAY);
			intent.setComponent(new ComponentName(getPackageName(), "com.velralor.pos.broadcastreceiver.SQLActionReceiver"));
			ctx.sendBroadcast(intent);
		}
	};

	/**
	 * Each field holds one listener, set by the matching request method. A later request replaces
	 * the earlier listener.
	 */
	private SetVoucherReturnListener setVoucherReturnListener =null;
	private GetVoucherReturnListener getVoucherReturnListener =null;
	private GetVoucherServerIdOnServerReturnListener getVoucherServerIdOnServerReturnListener =null;
	private PairingListener m_pairinglistener = null;


    //TODO Restoring Print/Synch State out of DB
	public Map<String, Integer> mSynchState = new HashMap<String, Integer>();
	public Map<String, Integer> mPrintState = new HashMap<String, Integer>();
	/**
	 * Set through setabmeldeackempfangslauscher and read by abmeldeackempfangen.
	 */
	protected AbmeldeACKEmpfangsLauscher m_abmeldeackempfangslauscher = null;

	/**
	 * Several extra keys share the value arg_0. Receivers tell them apart by the intent action,
	 * not by the key.
	 */
	public static final String SQL_ACTION_MAXDELAY = "com.velralor.max_delay";
	public static final String SQL_ACTION_MAXDELAY_ARG = "arg_0";
	public static final String SQL_ACTION_REMOTE_CONFLICT = "com.velralor.remoteconflict";
	public static final String SQL_ACTION_SERVICE_STARTED = "com.velralor.service_started";
	public static final String SQL_ACTION_CONFLICT = "com.velralor.conflict";
	public static final String SQL_ACTION_CONFLICT_ARG0 = "arg_0";
	public static final String SQL_ACTION_CONFLICT_ARG1 = "arg_1";

	public static final String SQL_ACTION_CLIENT_PAIRING_END = "com.velralor.client_paring_end";
	public static final String SQL_ACTION_CLIENT_PAIRING_END_ARG = "arg_0";

	public static final String SQL_ACTION_FISCAL = "com.velralor.fiscalfailure";
	public static final String SQL_ACTION_FISCAL_ARG = "arg_0";
	// Umgang mit Fehlern auf Slave entweder Maxdelay oder synch beendet
	public static final String SQL_ACTION_KILL = "com.velralor.killApp";

	public static final String SQL_ACTION_SQL_EXECUTED = "com.velralor.sql_executed";
	public static final String SQL_ACTION_SQL_EXECUTED_ARG = "arg_0";
	// TODO how to handel this out of the service
	// action receiver
	public static final String SQL_ACTION_FINISH = "com.velralor.finish";
	// need to be handled
	public static final String ACTION_SETVOUCHER = "com.velralor.setvoucher";
	// TODO how to handel this out of the service
	public static final String ACTION_SETVOUCHER_ABSENDER = "com.velralor.setvoucher.absender";

	public static final String ACTION_SETVOUCHER_DATA = "com.velralor.setvoucher.data";

	// need to be handled
	public static final String ACTION_GETVOUCHER = "com.velralor.getvoucher";
	// TODO how to handel this out of the service
	public static final String ACTION_GETVOUCHER_ABSENDER = "com.velralor.getvoucher.absender";
	// TODO how to handel this out of the service
	public static final String ACTION_GETVOUCHER_DATA = "com.velralor.getvoucher.data";

	// need to be handled
	public static final String ACTION_GETVOUCHER_SERVERID = "com.velralor.getvoucher_serverid";
	// TODO how to handel this out of the service
	public static final String ACTION_GETVOUCHER_SERVERID_ABSENDER = "com.velralor.getvoucher.absender_serverid";
	// TODO how to handel this out of the service
	public static final String ACTION_GETVOUCHER_SERVERID_DATA = "com.velralor.getvoucher.data_serverid";

	public static final String TIMEERROR_KILL = "timeerror_kill";
	public static final String INTERFACE_KILL = "interface_kill";

	/**
	 * Passed to ClientDispatcher in prepareclientdispatcher, it routes voucher replies to the
	 * listener stored by the matching request method. A null reply is turned into a not-found
	 * answer (false, zeros and nulls) or a server id of 0.
	 */
	private RPCListener m_rpcListener = new RPCListener()
	{
		@Override
		public void setVoucherReturn(boolean istgesendet, String voucherid) {

			if(setVoucherReturnListener != null)
			{
				setVoucherReturnListener.setVoucherReturn(istgesendet,voucherid);
			}

		}

		@Override
		public void getVoucherReturn(CGetVoucherReturn getVoucherReturn) {
				if(getVoucherReturnListener != null) {
					if (getVoucherReturn != null) {
						getVoucherReturnListener.getVoucherReturn(true, getVoucherReturn.amount, getVoucherReturn.serverId, getVoucherReturn.validUntil, getVoucherReturn.validFrom, getVoucherReturn.usedAt, getVoucherReturn.extra);
					} else {
						getVoucherReturnListener.getVoucherReturn(false, (float) 0, (long) 0, null, null, null, null);
					}
				}
		}
		@Override
		public void getVoucherServerIdReturn(CGetVoucherServerIdReturn getVoucherServerIdReturn)
		{
			if(getVoucherServerIdOnServerReturnListener != null) {
				if (getVoucherServerIdReturn != null) {
					getVoucherServerIdOnServerReturnListener.getVoucherServerIdOnServerReturn(getVoucherServerIdReturn.serverId);
				} else {
					getVoucherServerIdOnServerReturnListener.getVoucherServerIdOnServerReturn((long) 0);
				}
			}
		}
	};


	/**
	 * Public so code outside this class can assign them. stoppeknotenundservice clears them only
	 * inside its server-node branch.
	 */
	public AbstractSmartCardReader mRKSVReader = null;
	public TSEAbstractDevice mTSEReader = null;

	/**
	 * Writes the current helper to the state store so a later restoreSDBH can return it. Does
	 * nothing when no helper is set.
	 */
	public void storeSDBH()
	{
		if( m_sdhlpr != null ) {
			ServiceStatesDBOpenHelper ssdbh = ServiceStatesDBOpenHelper.getinstance(getApplicationContext());
			ssdbh.storeSDBHstat(m_sdhlpr);
		}
	}


	/**
	 * Reuses the existing pair when the node exists, its threads are running and the dispatcher is
	 * set, returning true without rebuilding. Otherwise it unlinks and stops whatever is partly
	 * there, builds a new node, gives the dispatcher the node and m_sdhlpr before calling start,
	 * and then starts the node.
	 */
	private boolean generiereknotenunddispatcher()
	{


		// The server preference is read here and again below. Both reads decide the same branch.
		if(ServicePreferencesNew.getinstance(getApplicationContext()).isIstserver(getApplicationContext())) {
			if (m_serverknoten == null || !m_serverknoten.laufendiethreads() || m_serverdispatcher ==null) {
				// The old dispatcher is detached from the node before that node is stopped.
				if(m_serverdispatcher!=null)
					m_serverdispatcher.SetWlanServerKnoten(null);
				m_serverdispatcher = null;
				if(m_serverknoten!=null)
					m_serverknoten.stop();
				m_serverknoten = null;
			} else {
				return true;
			}
		}
		else {
			if (m_clientknoten == null || !m_clientknoten.laufendiethreads() || m_clientdispatcher==null) {
				if(m_clientdispatcher!=null)
					m_clientdispatcher.SetWlanClientKnoten(null);
				m_clientdispatcher = null;
				if(m_clientknoten!=null)
				m_clientknoten.stop();
				m_clientknoten = null;
			}
			else
			{
				return true;
			}

		}


		if (ServicePreferencesNew.getinstance(getApplicationContext()).isIstserver(getApplicationContext()))
		{

            /*FrameWorkVersion*/
            m_serverknoten = new WlanServerKnoten( ServicePreferencesNew.getinstance(getApplicationContext()).getVersion(getApplicationContext()),ctx, ServicePreferencesNew.getinstance(getApplicationContext()), null);
		    // The block above has just set the dispatcher to null, so prepareserverdispatcher
		    // builds a new one on each rebuild.
		    prepareserverdispatcher();
			m_serverdispatcher.SetWlanServerKnoten(m_serverknoten);
			// m_sdhlpr becomes the dispatcher's SQL command listener. The callers shown run
			// instanziereservicevars first, so it is set at this point.
			m_serverdispatcher.SetDispatcherSQLCommandListener(m_sdhlpr);



			try {
                m_serverknoten.start();
            } catch (Exception e) {
				AppLog.error(null,e);
                AppLog.info(TAG,"Fehler beim Knotenstart  " + e.toString());
                // Only an exception from start yields false. The dispatcher stays set, and a
                // later call rebuilds because the node is null.
                m_serverknoten = null;
				return false;
            }
			return true;
		}
		/*                     FrameWorkVersion*/

		else {
			m_clientknoten = new WlanClientKnoten(ServicePreferencesNew.getinstance(getApplicationContext()).getVersion(getApplicationContext()), ctx, ServicePreferencesNew.getinstance(getApplicationContext()), null);
			prepareclientdispatcher();

			m_clientdispatcher.SetWlanClientKnoten(m_clientknoten);
			m_clientdispatcher.SetDispatcherSQLCommandListener(m_sdhlpr);
			try {

				m_clientknoten.start();
			}
			catch (Exception e) {
				AppLog.error(null,e);
				AppLog.info(TAG,"Fehler beim Knotenstart  " + e.toString());
				// Same as the server branch: only the node is cleared, and the client dispatcher
				// stays set.
				m_clientknoten = null;
				return false;
			}

			return true;
		}
	}

	/**
	 * Serializes the fiscal data and sends it through the node that matches the current role. On a
	 * server the node's return value is not read, so the result stays false. On a client the
	 * result is true only when the node returns 1.
	 */
	public boolean fiscalSignature(FiscalData data)
	{
		AppLog.info(TAG, "fiscalSignature");
		boolean result = false;
		byte[] seri;
		if(ServicePreferencesNew.getinstance(getApplicationContext()).isIstserver(getApplicationContext())) {
			if (m_serverknoten != null) {
				seri = Support.serializeobject(data);
				m_serverknoten.fiscalSignature(seri);
			}
		}else{
			if(m_clientknoten != null) {
				seri = Support.serializeobject(data);
				if (m_clientknoten.fiscalSignature(seri) == 1) {
					result = true;
				}
			}
		}


		return result;

	}

	/**
	 * Sende einen Printauftrag direkt ueber den vorhandenen Knoten.
	 */
	public boolean printDirect(PrintData printdata)
	{

		// Builds the queue key from the trimmed address and the type. For example, mIpAddr " P1 "
		// with mType 2 gives "P1 2". Serialization happens before any node check.
		String uniqueid = printdata.mIpAddr.trim() + " " + String.valueOf(printdata.mType).trim();
		byte[] seri = Support.serializeobject(printdata);
		boolean result = false;
		// The node is chosen by which field is set, not by the server preference, and a client
		// node takes precedence. mControl selects directPrint over print.
		if(m_clientknoten != null) {

			if(printdata.mControl) {
				if( m_clientknoten.directPrint(uniqueid, seri) == 1 ) {
						result = true;
					}

			}
			else
			{
				if( m_clientknoten.print(uniqueid, seri) == 1 ) {
					result = true;
				}
			}
		}
		else if(m_serverknoten != null) {
			// On the server path the node's return value is not read, so the result stays false.
			m_serverknoten.print(uniqueid, seri);
		}

		return result;
	}


	/**
	 * Like printDirect, but the role comes from the preference. A server sends only jobs where
	 * mControl is false, and a control job there sends nothing. The data is serialized only when a
	 * job is actually sent.
	 */
	public boolean print(PrintData printdata)
	{

		String uniqueid = printdata.mIpAddr.trim() + " " + String.valueOf(printdata.mType).trim();

		boolean result = false;
		if(ServicePreferencesNew.getinstance(getApplicationContext()).isIstserver(getApplicationContext())) {
			if (m_serverknoten != null && !printdata.mControl) {
				byte[] seri = Support.serializeobject(printdata);
				m_serverknoten.print(uniqueid, seri);

			}
		}
		else {
			if(m_clientknoten != null) {
				byte[] seri = Support.serializeobject(printdata);
				if(printdata.mControl) {

					if( m_clientknoten.directPrint(uniqueid, seri) == 1 )
					{
						result = true;
					}
				}
				else
				{
					if( m_clientknoten.print(uniqueid, seri) == 1 ) {
						result = true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Creates the client dispatcher once, wired to the event and RPC listeners. It is a no-op when
	 * a dispatcher already exists.
	 */
	public void prepareclientdispatcher()
	{
		if(m_clientdispatcher==null)
		{
			m_clientdispatcher = new ClientDispatcher(ctx,m_clientdispatchereventlauscher, m_rpcListener);
		}
	}


	/**
	 * The server dispatcher gets only the event listener, with no RPC listener.
	 */
	public void prepareserverdispatcher()
	{
	    if(m_serverdispatcher==null)
	    {
	        m_serverdispatcher = new ServerDispatcher(ctx,m_serverdispatchereventlauscher);
	    }
	}



	/**
	 * Replaces the current listener. Passing null stops forwarding of acknowledgements.
	 */
	public void setabmeldeackempfangslauscher(AbmeldeACKEmpfangsLauscher abmeldeackempfangslauscher)
	{
		m_abmeldeackempfangslauscher = abmeldeackempfangslauscher;
	}

	/**
	 * Replaces the current listener. With null, knotenpairingwurdebeendet falls back to the finish
	 * and kill broadcasts.
	 */
	public void setpairinglistener(PairingListener pairinglistener)
	{
		m_pairinglistener = pairinglistener;
	}

	/**
	 * Dismantles in this order: server node and readers, server dispatcher, client node, client
	 * dispatcher, helper listeners and static helper, started flag, foreground state, wake lock,
	 * service, notifications. Most steps sit in their own try block, so a failure is logged and
	 * the remaining steps still run. Clearing the started flag makes a later sticky restart and
	 * onBind take the stop path.
	 */
	public void stoppeknotenundservice()
	{
		AppLog.info(TAG, "stoppeservice");

		if(m_serverknoten!=null)
		{
            m_serverknoten.stop();
			m_serverknoten.callbacksetzen(null);
			m_serverknoten = null;
            /*FrameWorkVersion*/
            try {
                if(mRKSVReader!=null) {
					AppLog.info(TAG, "RKSV Reader disconneten");
                    // connection close
                    mRKSVReader.disconnect();
                    // The reader is disconnected before its reference is dropped.
                    mRKSVReader = null;

                }
			}catch (Exception e)
			{
				AppLog.error(null,e);
			}

            try {
                if(mTSEReader!=null) {
                    // todo TSE Reader Connection close
					AppLog.info(TAG, "TSE Reader disconneten");
                    mTSEReader = null;
                }
			}catch (Exception e)
			{
				AppLog.error(null,e);
			}
		}

		try{if(m_serverdispatcher!=null) {
		    m_serverdispatcher.SetWlanServerKnoten(null);
		    m_serverdispatcher.SetDispatcherSQLCommandListener(null);
		    m_serverdispatcher.SetDispatcherEventListener(null);
		    m_serverdispatcher = null;
			}}catch(Exception e){
			AppLog.error(null,e);
		}

		try{if(m_clientknoten!=null) {
            m_clientknoten.stop();
				m_clientknoten.callbacksetzen(null);
            m_clientknoten = null;
			}}catch(Exception e){
				AppLog.error(null,e);
		}
		try{if(m_clientdispatcher!=null) {
            m_clientdispatcher.SetWlanClientKnoten(null);
            m_clientdispatcher.SetDispatcherSQLCommandListener(null);
            m_clientdispatcher.SetDispatcherEventListener(null);
			m_clientdispatcher = null;
			}}catch(Exception e){
				AppLog.error(null,e);
		}


		try{if(m_sdhlpr!=null) {
            m_sdhlpr.setdbhelpercommandlistener(null);
            m_sdhlpr.sethelpereventlistener(null);
			}}catch(Exception e){
				AppLog.error(null,e);
		}
		// Because the helper is static, this clears it for every later instance too.
		m_sdhlpr=null;

		try{ServicePreferencesNew.getinstance(getApplicationContext()).setKnotengestartet(getApplicationContext(),false);}catch(Exception e){
			AppLog.error(null,e);
		}
		// todo: Service wieder starten nach beenden?

		stopForeground(true); //Service.STOP_FOREGROUND_REMOVE
		// Releasing a lock that is no longer held throws a RuntimeException, which is caught here.
		// The field is not cleared, and onStartCommand replaces it because isHeld is false.
		try {
			if (mWakeLock != null) {
				mWakeLock.release();
			}
		}
		catch (Exception e)
		{
			AppLog.error(null,e);
		}

		// cancelAll also removes every other notification this app posted through this manager,
		// not only the foreground one.
		stopSelf();
		mNM.cancelAll();
	}

	/**
	 * The system calls this when a foreground service type reaches its time limit. It only leaves
	 * foreground and stops for that startId. Nodes, dispatchers, wake lock and the started flag
	 * stay untouched, unlike in stoppeknotenundservice.
	 */
	@Override
	public void onTimeout(int startId, int fgsType) {
		// STOP_FOREGROUND_REMOVE exists from API 24. Older versions take the boolean form with the
		// same effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			stopForeground(STOP_FOREGROUND_REMOVE);
		} else {
			stopForeground(true);
		}
		stopSelf(startId);
	}
}
