/*
 * Acts as a process-wide helper that binds to OrderUpService and gives callers one place for node
 * state, preferences and the shared database helper. getinstance creates a single instance on the
 * first call with the application context and binds at once with BIND_AUTO_CREATE. mBoundService
 * stays null until onServiceConnected runs, so the methods that use it either check for null or
 * need the connection to be up. Whether a node runs is read from preferences on each call, and
 * prepareservice and starteservice act only while no node runs.
 */
package com.velralor.shareddb.support;

import app.log.AppLog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.velralor.shareddb.WlanKnoten.KnotenAbstrakt;
import com.velralor.shareddb.WlanKnoten.WlanClientKnoten;
import com.velralor.shareddb.WlanKnoten.WlanServerKnoten;
import com.velralor.shareddb.databasehelper.SharedDataBaseOpenHelper;
import com.velralor.shareddb.smartorderservice.OrderUpService;
import com.velralor.shareddb.smartorderservice.ServicePreferencesNew;
import com.velralor.shareddb.smartorderservice.ServiceStatesDBOpenHelper;

/**
 * Supporter for OrderUpService 
 *
 */
public class ServiceSupporter {
	/**
	 * Always the application context, so the long-lived singleton keeps no reference to an
	 * activity or other short-lived context.
	 */
	protected   Context 	   	 		ctx	= null;  	// Context holen für sharedpref
	
	private static final String TAG = "ServiceSupporter";
	
	// SharedPref keys
	protected final static String              NAMEN_KEY   = "namenkey";
	protected final static String              ISTSERVER_KEY = "istserverkey";
	protected final static int  NICHTS_VON_BEIDEN = 0;
	protected final static int  IST_SERVER = 1;
	protected final static int  IST_CLIENT = 2;
	
	protected ServicePreferencesNew 		m_serviceprefs = null;

	/**
	 * Shared instance returned by getinstance once it exists.
	 */
	protected static ServiceSupporter  m_instance;
	public OrderUpService 				mBoundService = null;
	
	/**
	 * Result of bindService. True means a bind was registered and doUnbindService must undo it.
	 */
	boolean res;

	public ServiceSupporter(Context Ctx) {	
        AppLog.log(TAG, "ServiceSupporter");
		ctx  = Ctx.getApplicationContext();
		doBindService();
		// Service holen
		m_serviceprefs = ServicePreferencesNew.getinstance(ctx);
	}
	/**
	 * After the first call the context argument is ignored. The instance made by that first call
	 * is returned every time.
	 */
	public static ServiceSupporter getinstance(Context Ctx) {
		if (m_instance!=null)
			return(m_instance);			
        m_instance = new ServiceSupporter(Ctx);
        return(m_instance);
	}
    public static boolean hasinstance() {
        return(m_instance!=null);
    }
	
	/**
	 * Receives the asynchronous result of doBindService and sets or clears mBoundService.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
	    public void onServiceConnected(ComponentName className, IBinder service) {
            AppLog.log(TAG, "onServiceConnected() Service: "+service.toString());
	        // Verbindung zum Service steht: den Service über den LocalBinder holen
			try {     	        
				// The cast fails if the binder is not an OrderUpService.LocalBinder. The exception
				// is then logged and mBoundService keeps its previous value.
				mBoundService = ((OrderUpService.LocalBinder)service).getService();
			}
			catch (Exception e) {
                AppLog.logException(null, e);
				return;
			}
	    }

	    // Callers that check mBoundService see null from here until the service connects again.
	    public void onServiceDisconnected(ComponentName className) {
	        // Verbindung zum Service verloren
	    	mBoundService = null;
	    }
	};

	/**
	 * bindService returns at once. The service reference arrives later through mConnection.
	 */
	public void doBindService() {
        res = ctx.bindService(new Intent(ctx,OrderUpService.class), mConnection, Context.BIND_AUTO_CREATE);
	}
	public void doUnbindService() {
	    // Unbinds whenever a bind was registered, connected or not.
	    if (res) {
	        // Detach our existing connection.
			ctx.unbindService(mConnection);
	        res = false;
	        mBoundService = null;
	    }
	}
	/**
	 * Runs only while no node runs. It calls cleanandend, resets the started and licence-stopped
	 * flags, stores the state of the given helper, optionally clears its assignment table, and
	 * pins the helper as OrderUpService.m_sdhlpr. Sdhlpr is dereferenced when
	 * knotenidentifierverwenden is true, so it must not be null then.
	 */
	public void  prepareservice(ServicePreferencesNew serviceprefs, SharedDataBaseOpenHelper Sdhlpr, boolean knotenidentifierverwenden) {	
        if ( isknotengeRunning() == false ) {
            ServiceStatesDBOpenHelper.cleanandend();
            m_serviceprefs = serviceprefs;
            if (m_serviceprefs!=null) {
                m_serviceprefs.setKnotengestartet(ctx, false);
                m_serviceprefs.setLizenzgestoppt(ctx, false);
            }

            // SDBHelper-Stand in der ServiceStates-Datenbank ablegen
            ServiceStatesDBOpenHelper.getinstance(ctx).storeSDBHstat(Sdhlpr);
            if (knotenidentifierverwenden) {
                Sdhlpr.clearassignmenttable();
            }
            // A static field, so getdatabasehelper and the service read this same helper back.
            OrderUpService.m_sdhlpr = Sdhlpr;		// Lokal fixieren
        }
        else {		
	        AppLog.log(TAG, "prepareservice-Zugriff auf laufenden Knoten!!");
        }
   	}
	/**
	 * Refreshes m_serviceprefs on each call. When the preferences are null this returns false, so
	 * isServer and isClient never dereference them unchecked.
	 */
	public boolean isknotengeRunning() {
		m_serviceprefs =  ServicePreferencesNew.getinstance(ctx); 
		if (m_serviceprefs!=null) {
			return(m_serviceprefs.isKnotengestartet(ctx));
		}
		return(false);
	}
	/**
	 * isServer and isClient both return false when no node runs. Otherwise exactly one is true,
	 * depending on the stored server flag.
	 */
	public boolean isServer() {
		if (isknotengeRunning()) {
			return(m_serviceprefs.isIstserver(ctx));
			}
		return(false);
	}
	public boolean isClient() {
		if (isknotengeRunning()) {
			return(!m_serviceprefs.isIstserver(ctx));
			}
		return(false);
	}
	/**
	 * Nothing is started while a node runs. From API 26 the start goes through startForegroundService.
	 * From API 31 a ForegroundServiceStartNotAllowedException is only logged, and any other is rethrown.
	 */
	public void starteservice() {
        if (isknotengeRunning()==false) {
            AppLog.log(TAG, "starteservice");
            Intent _intent = new Intent(ctx, OrderUpService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    ctx.startForegroundService(_intent);
                } catch (Exception e) {
                    // The SDK check comes first, so the instanceof on a class added in API 31 is
                    // evaluated only on devices that have it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && e instanceof android.app.ForegroundServiceStartNotAllowedException) {
                        // Start als Foreground-Service nicht erlaubt: nur warnen
                        AppLog.logWarning("ServiceSupporter", "FGS start not allowed (6h limit or background restriction)", e);
                    } else {
                        // Java's precise rethrow lets this catch-all Exception be rethrown without
                        // a throws clause, since the try body throws no checked exception.
                        throw(e);
                    }
                }
            } else {
                // < Oreo
                ctx.startService(_intent);
            }
		}
		else {		
	        AppLog.log(TAG, "starteservice-Zugriff auf laufenden Knoten!!");
		}
	}
	/**
	 * Does nothing while no service is bound. Otherwise the whole printer queue in the states
	 * database is deleted before the service is asked to stop the node and itself.
	 */
	public void stoppeservice() {
        if (mBoundService!=null) {
            AppLog.log(TAG, "Printer Queue lÃ¶schen");
            ServiceStatesDBOpenHelper.getinstance(ctx.getApplicationContext()).deleteEntirePrinterQueue();
            AppLog.log(TAG, "stoppeservice");
            mBoundService.stoppeknotenundservice();
        }
	}		

    /**
     * When the pinned helper is null, restoreSDBH is asked to rebuild it. The result is whatever
     * m_sdhlpr holds after that call.
     */
    public SharedDataBaseOpenHelper getdatabasehelper() {
        SharedDataBaseOpenHelper Sdhlpr = OrderUpService.m_sdhlpr;
        if (Sdhlpr == null) {
            AppLog.log(TAG, "Helper= NULL");
            // Helper wiederherstellen
            OrderUpService.restoreSDBH(ctx);
            Sdhlpr = OrderUpService.m_sdhlpr;
        }
        return Sdhlpr;
    }

	/**
	 * The output point, device mode and timeout accessors each load the preferences singleton
	 * lazily while m_serviceprefs is still null, then pass the context through.
	 */
	public long getAusgabestelleId() {
		if (m_serviceprefs==null)
			m_serviceprefs = ServicePreferencesNew.getinstance(ctx);		
		return(m_serviceprefs.getAusgabestelleId(ctx));	
	}
	
	public void setAusgabestelleId(long ausgabestelle) {
		if (m_serviceprefs==null)
			m_serviceprefs = ServicePreferencesNew.getinstance(ctx);		
		m_serviceprefs.setAusgabestelleId(ctx,ausgabestelle);			
	}
	
	public int getGeraeteMode() {
		if (m_serviceprefs==null)
			m_serviceprefs = ServicePreferencesNew.getinstance(ctx);		
		return(m_serviceprefs.getGeraeteMode(ctx));	
	}
	
	public void setGeraeteMode(int geraeteMode) {
		if (m_serviceprefs==null)
			m_serviceprefs = ServicePreferencesNew.getinstance(ctx);		
		m_serviceprefs.setGeraeteMode(ctx,geraeteMode);
	}
	public int getGeraeteTimeout() {
		if (m_serviceprefs==null)
			m_serviceprefs = ServicePreferencesNew.getinstance(ctx);		
		return(m_serviceprefs.getGeraeteTimeout(ctx));	
	}
	
	public void setGeraeteTimeout(int geraetetime) {
		if (m_serviceprefs==null)
			m_serviceprefs = ServicePreferencesNew.getinstance(ctx);		
		m_serviceprefs.setGeraeteTimeout(ctx,geraetetime);
	}	
	/**
	 * Returns null only when no preferences instance is available.
	 */
	public String getname() {
		m_serviceprefs = ServicePreferencesNew.getinstance(ctx);
		if (m_serviceprefs!=null) 
			return(m_serviceprefs.getIdentifier(ctx));
		return(null);
	}
	/**
	 * Needs a bound service, because mBoundService is used without a check. The client node is
	 * checked first, so if both nodes exist the client's value wins. On the client this is the
	 * queue of the first paired terminal, or 0 with none paired. On the server it is the largest
	 * queue among paired terminals: sizes 3, 0 and 7 give 7, and no paired terminals give 0.
	 */
	public int getMsgQueueSize() {
		WlanClientKnoten Cknoten = mBoundService.m_clientknoten;
		WlanServerKnoten Sknoten = mBoundService.m_serverknoten;
		// Client: Queue des ersten gepairten Terminals
		if (Cknoten!=null) {
			String terminals[] = Cknoten.getpairedterminals();
			if (terminals.length == 0)
				return(0);
			int queueSize = ((KnotenAbstrakt.Terminal)Cknoten.bekannteterminals.get(terminals[0])).briefqueue.size();
			return(queueSize);
		}		
		else
		if (Sknoten!=null) {
			String[] serverterminals = Sknoten.getpairedterminals();
			int minSize=0;
			// größte Queue aller gepairten Terminals
			for (String name : serverterminals) {	
				int x = ( (KnotenAbstrakt.Terminal)Sknoten.bekannteterminals.get(name) ).briefqueue.size();
				if (x>minSize)
					minSize=x;
			}
			return(minSize);
		}
		else
    		return(0);								
	}

    /**
     * Sets the interface version on the client node if one exists, otherwise on the server node.
     * Nothing happens while no service is bound.
     */
    public void resetVersion(int v) {
        AppLog.log(TAG, "resetVersion: " + v);
        if (mBoundService!=null) {
            KnotenAbstrakt Cknoten = mBoundService.m_clientknoten;
            KnotenAbstrakt Sknoten = mBoundService.m_serverknoten;
            if (Cknoten!=null)
                Cknoten.interfaceversion = v;
            else {
                if (Sknoten!=null)
                    Sknoten.interfaceversion = v;
            }
            AppLog.log(TAG, "resetVersion done");
        }
    }
    /**
     * Read-and-clear: the flag is returned and reset, so each client abort is reported once.
     */
    public boolean getClientAbort() {
        if (mBoundService!=null) {
            WlanClientKnoten Cknoten = mBoundService.m_clientknoten;
            if (Cknoten!=null) {
            	boolean ret = Cknoten.clientAbort;
            	Cknoten.clientAbort = false;
            	return(ret);
            }
        }
    	return(false);
    }
}
