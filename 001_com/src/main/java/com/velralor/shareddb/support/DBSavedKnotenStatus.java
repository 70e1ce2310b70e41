/*
 * Keeps one node status code in the service-states database as a serialized Integer blob under a
 * single fixed key. The constructor restores it straight away. setstatus logs the new value, sets
 * the field and writes it back, so each change outlasts a restart.
 */
package com.velralor.shareddb.support;

import app.log.AppLog;

import android.content.Context;

import com.velralor.shareddb.smartorderservice.ServiceStatesDBOpenHelper;

/**
 * Knoten-Status persistent 
 *
 */
public class DBSavedKnotenStatus {
	/**
	 * Node status codes. getstatus reports KNST_START (0) whenever no value is set.
	 */
	public static final int   KNST_START 				= 0;
	public static final int   KNST_SERVERSUCHEN 		= 2;
	public static final int   KNST_SERVERGEFUNDEN 		= 3;
	public static final int   KNST_WART_AUF_PAIRINGOK 	= 4;
	public static final int   KNST_GEPAIRT 	  			= 5;
	public static final int   KNST_WART_AUF_PAIRINGENDE	= 6;
	public static final int   KNST_KNOTEN_BEENDET	 	= 7;
	
	protected Integer   		m_status    = null; 
	protected Context           ctx			= null;
	private final static String KNOTEN_STATUS_STOREKEY = "knotenstatuskey";
	private static final String TAG = "DBSavedKnotenStatus";
	
	public DBSavedKnotenStatus(Context c) {
		ctx = c;
		restore();
	}
	public synchronized int getstatus()
	{
		if (m_status==null)
			m_status=0;
		return(m_status);		
	}	
	/**
	 * Only an exact KNST_GEPAIRT counts as paired. A null status is checked first, so it gives
	 * false instead of a NullPointerException from unboxing.
	 */
	public synchronized boolean istgepairt()
	{
		if (  (m_status!=null) &&
			  (m_status==KNST_GEPAIRT)	)
			return (true);
		else
			return(false);		
	}
    /**
     * With no stored blob the status becomes 0. A blob that cannot be read makes deserializearray
     * return null, which leaves m_status null until getstatus turns it into 0.
     */
    public void restore() {
		byte stored[] = ServiceStatesDBOpenHelper.getinstance(ctx).getblob(KNOTEN_STATUS_STOREKEY);
		if (stored != null)
			m_status = (Integer)Support.deserializearray(stored);
        else m_status = 0;
    }

    public synchronized void setstatus(int status) {
        AppLog.log(TAG, "Knoten Status: " + status);
        m_status = status;
        store();
    }
	public void store() {
		byte[] toStore = Support.serializeobject(m_status);
		ServiceStatesDBOpenHelper.getinstance(ctx).storeblob(KNOTEN_STATUS_STOREKEY, toStore);
	}	
}
