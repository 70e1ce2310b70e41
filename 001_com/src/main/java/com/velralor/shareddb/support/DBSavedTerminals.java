/*
 * Holds the terminals in a Hashtable keyed by identifier and mirrors each put, remove and clear
 * into the terminal table of the service-states database. The constructor reads every saved row
 * back, turns the stored socket-address blob into a SocketAddress, and builds each Terminal as an
 * inner object of the given node. Each terminal then rebuilds its letter queue from stored data.
 * logstats re-reads the table on every call and logs each row, so it shows what is stored, not
 * what the map holds.
 */
package com.velralor.shareddb.support;

import app.log.AppLog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velralor.shareddb.WlanKnoten.KnotenAbstrakt;
import com.velralor.shareddb.smartorderservice.ServiceStatesDBOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.SocketAddress;
import java.util.Hashtable;

/**
 * Terminals, die zusätzlich in der ServiceStates-Datenbank gespeichert werden
 */
public class DBSavedTerminals extends Hashtable<String, KnotenAbstrakt.Terminal> {

    private static final String TAG = "DBSavedTerminals";

	private static final long serialVersionUID = 1L;
	private Context  ctx;
    /**
     * Outer instance for the inner Terminal objects built here. It must be set before the table is
     * read.
     */
    private KnotenAbstrakt m_knoten = null;
	
	/**
	 * Restored entries go in through super.put, so the rows just read are not removed and written
	 * again by the overridden put.
	 */
	public DBSavedTerminals(Context c, KnotenAbstrakt knoten) {
		ctx = c;
		m_knoten = knoten;
        ServiceStatesDBOpenHelper.SavableTerminal[] stt = ServiceStatesDBOpenHelper.getinstance(ctx).getsavedterminals();
        for (int i=0;i<stt.length;i++){
        	// gespeicherte Terminals wiederherstellen
        	SocketAddress address = (SocketAddress) Support.deserializearray(stt[i].socket);
        	KnotenAbstrakt.Terminal ta = m_knoten.new Terminal(stt[i].identifier, address, stt[i].status);
        	super.put(stt[i].identifier, ta);
        	
        	// aus dem gespeicherten Zeug die StatsBriefe holen 
        	ta.generatestoredbriefqueue(ctx);
        	logstats();
        }
	}
	/**
	 * Empties the map and the stored terminal table together.
	 */
	@Override
	public synchronized void clear() {
		super.clear();
		ServiceStatesDBOpenHelper.getinstance(ctx).cleanupterminals();
        logstats();
	}
	public synchronized void logstats() {
        AppLog.log(TAG, "Terminals :");
        ServiceStatesDBOpenHelper.SavableTerminal[] stt = ServiceStatesDBOpenHelper.getinstance(ctx).getsavedterminals();
        for (int i=0;i<stt.length;i++){
        	SocketAddress address = (SocketAddress) Support.deserializearray(stt[i].socket);
        	KnotenAbstrakt.Terminal ta = m_knoten.new Terminal(stt[i].identifier, address, stt[i].status);
            AppLog.log(TAG, "Terminal: " + ta.identifier + " " + ta.status + " " + address.toString());
        }
	}
    /**
     * The identifier must already be in the map, because get returns null and ta.socketaddr then
     * throws. The existing row is updated with the terminal's current address and status.
     */
    public synchronized void neuspeichern(String identifier) {
        KnotenAbstrakt.Terminal ta = this.get(identifier);
        // Auf DB-Terminal öffnen
        byte[] socketaddr = Support.serializeobject(ta.socketaddr);
        ServiceStatesDBOpenHelper.getinstance(ctx).updateterminal(ta.identifier, socketaddr, ta.status);
        logstats();
    }

    /**
     * Replaces the stored row. Any row under key is removed first, then a new row is added from
     * value inside a transaction. key is expected to equal value.identifier, since removal uses
     * key and the add uses value.identifier.
     */
    @Override
    public synchronized KnotenAbstrakt.Terminal put(String key, KnotenAbstrakt.Terminal value) {

        ServiceStatesDBOpenHelper.getinstance(ctx).removeterminal(key);

        SQLiteDatabase db = ServiceStatesDBOpenHelper.getinstance(ctx).getWritableDatabase();
        db.beginTransaction();
        // erst `serializen`

        try {
            // Umwandeln SocketAddress -> byte-stream
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Written in the same plain Java serialization format as Support.serializeobject, so
            // the constructor can read it back with deserializearray.
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(value.socketaddr);

            ServiceStatesDBOpenHelper.getinstance(ctx).addterminal(value.identifier, bos.toByteArray(), value.status);
            db.setTransactionSuccessful();
        } catch (IOException e) {
            // The map is left unchanged and null is returned. The finally block ends the
            // transaction without marking it successful, so the add is not committed, while the
            // earlier removal of the old row already happened outside it.
            AppLog.logException(null, e);
            return null;
        }
        finally {
            ServiceStatesDBOpenHelper.getinstance(ctx).getWritableDatabase().endTransaction();
        }

        // The terminal's queue is loaded from storage only after its row exists.
        value.generatestoredbriefqueue(ctx);
        logstats();
        return super.put(key, value);
    }
	
	/**
	 * The key is cast to String for the database, so a key of any other type throws
	 * ClassCastException before the map is touched.
	 */
	@Override
	public synchronized KnotenAbstrakt.Terminal remove(Object o) {
		ServiceStatesDBOpenHelper.getinstance(ctx).removeterminal((String)o);
        logstats();
		return super.remove(o);
	}	
}
