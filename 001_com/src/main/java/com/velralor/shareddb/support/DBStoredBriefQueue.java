/*
 * Wraps one terminal's BriefQueue and writes the whole queue, serialized, to the service-states
 * database after each change, keyed by terminal name. The constructor loads the stored queue. When
 * none is stored or it cannot be read, it creates an empty one and stores it at once. Every public
 * method is synchronized on the instance, so a change and its write happen as one step.
 * removeFirst also reports the remaining size to the bound service's sync-state map.
 */
package com.velralor.shareddb.support;

import app.log.AppLog;

import android.content.Context;

import com.velralor.shareddb.WlanKnoten.StapelBrief;
import com.velralor.shareddb.smartorderservice.ServiceStatesDBOpenHelper;

import java.io.Serializable;

/**
 * 
 * DBStoredBriefQueue - bietet eine Briefqueue, die bei jeder Änderung in der ServiceStates-Datenbank gespeichert wird
 *
 */
public class DBStoredBriefQueue implements Serializable {
    public static final String TAG = "DBStoredBriefQueue";

	private static final long serialVersionUID = -822742794054061661L;
	
	/**
	 * Holds the letters and the last received letter id. Both are saved together in one blob.
	 */
	private BriefQueue my_list = null;
	
	protected Context ctx          = null; 
	public String terminalname   = ""; 

	public DBStoredBriefQueue(Context c, String name) {
		ctx    = c;
		terminalname = name;

		// A null result means nothing is stored yet. A blob that fails to deserialize also leaves
		// my_list null. That falls through to a fresh empty queue, which then overwrites the
		// stored blob.
		byte[] queue = ServiceStatesDBOpenHelper.getinstance(ctx).readqueuestat(terminalname);
		if (queue!=null) {
		    my_list = (BriefQueue) Support.deserializearray(queue);
		    if (my_list!=null)
                AppLog.log(TAG, terminalname+"BriefQueue aus statsdb: "+my_list.size()+"Briefe" );
		}

		if (my_list==null) {
            my_list = new BriefQueue();
            this.store();  // Platzhalter zum Reservieren
            AppLog.log(TAG, terminalname+"neue BriefQueue: "+my_list.size()+"Briefe");
        }

	}
    // aktuelle Queue-Größe an den Service melden
    private void reflectSynchState(String name, int sz) {
        // The size report is best effort. Any exception, for example no service bound yet so
        // mBoundService is null, is caught and dropped.
        try {
            ServiceSupporter.getinstance(ctx).mBoundService.mSynchState.put(name, sz);
        } catch (Exception e) {}
    }

	/**
	 * The entire list is serialized on each call, so every change costs time and space in
	 * proportion to the queue length.
	 */
	private void store(){
        byte[] toStore = Support.serializeobject(my_list);
        ServiceStatesDBOpenHelper.getinstance(ctx).writequeuestat(terminalname, toStore);
	}
    // -------------------------------------------------------------------
    // Synchronisierte Methoden - keine Mehrfachzugriffe  unbedingt nötig !
    // -------------------------------------------------------------------
	public synchronized void add(StapelBrief o)
	{
		my_list.add(o);
		store();
        AppLog.log(TAG, terminalname+" add: "+my_list.size());
	}
	public synchronized void addFirst(StapelBrief o) {
		my_list.addFirst(o);
		AppLog.log(TAG, terminalname+" addFirst: "+my_list.size());
		store();		
	}
	public synchronized void addLast(StapelBrief o) {
		my_list.addLast(o);
        AppLog.log(TAG, terminalname +" addLast: "+my_list.size());
        store();		
	}
	public synchronized void clear() {
		my_list.clear();
		store();
        AppLog.log(TAG, terminalname+"BriefQueue clear: "+my_list.size()+"Briefe");
	}
	/**
	 * An index at or past the end returns null instead of throwing. A negative index still reaches
	 * LinkedList.get and throws IndexOutOfBoundsException.
	 */
	public synchronized StapelBrief get(int index) {
		if (this.size()>index)
			return my_list.get(index);
		else return null;
	}
	public synchronized StapelBrief getFirst() {
		if (this.size()>0)
			return my_list.getFirst();
		else return null;
	}	
	/**
	 * The id lives inside BriefQueue, so it is saved and restored with the letters.
	 */
	public synchronized long getletztempfangenebriefid() {
        AppLog.log(TAG, terminalname+"getletztempfangenebriefid: "+my_list.letztempfangenebriefid);
		return my_list.letztempfangenebriefid;
	}
	/**
	 * On an empty queue nothing is written, null is returned, and a size of 0 is still reported to
	 * the service.
	 */
	public synchronized StapelBrief removeFirst() {
		if (this.size()>0) {
			StapelBrief nb = my_list.removeFirst();
			store();
			int sz = my_list.size();
            AppLog.log(TAG, terminalname + " removeFirst: " + sz);
			reflectSynchState(terminalname, my_list.size());
			return nb;
		}
		else {
			int sz = my_list.size();
            AppLog.log(TAG, terminalname + " removeFirst: " + sz);
			reflectSynchState(terminalname, my_list.size());
			return null;
		}
	}
	/**
	 * Writes the whole queue again, because the id is stored inside the same blob.
	 */
	public synchronized void setletztempfangenebriefid(long letzterbrief) {
		my_list.letztempfangenebriefid = letzterbrief;
		store();
        AppLog.log(TAG, terminalname+"setletztempfangenebriefid: "+letzterbrief);
	}
	public synchronized int size() {
		return(my_list.size());
	}
	public synchronized void add(int location, StapelBrief object) {
		my_list.add(location, object);
		store();
        AppLog.log(TAG, terminalname+" add: "+my_list.size());
	}
}
