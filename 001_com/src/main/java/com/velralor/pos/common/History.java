/*
 * Keeps a bounded last-in-first-out history of HistoryElement entries, each holding a list of
 * HistorySubElement items plus metadata. Every NewHistory overload builds an element and passes it
 * to NewHistoryInt, which appends it and drops the oldest once more than 100 exist.
 * consumeHistorySubElement pops the newest entry and returns only its sub-element list.
 * mHistoryCounter tracks the list size through these mutators, while putHistory takes both from
 * the caller; copy duplicates the whole object through Java serialization.
 */
package com.velralor.pos.common;

import app.log.AppLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class History implements Serializable
{
	private static final String TAG = "History";
	private static final long serialVersionUID = 589464848L;
	
	/**
	 * One history step; its obj fields must also be serializable for History.copy to succeed.
	 */
	public static class HistoryElement implements Serializable
	{
		private static final long serialVersionUID = 4649849L;
		
		protected ArrayList<HistorySubElement> IDs;
		public int metaInfo;
		public long metaInfo2;
		public int metaInfo3;
		public float metaInfo4;
		public long metaInfo6;
		public Object obj = null;
		public Object obj2 = null;
		public Object obj3 = null;
		public boolean metaInfo5;
		public float tip = 0;
		public float changeMoney = 0;
		public boolean hospitalityPrint = false;
		
		public ArrayList<HistorySubElement> getHistoryElement() {
			return IDs;
		}
		
		/**
		 * Base constructor for the others; metaInfo3 starts at -1 while the other numeric fields
		 * stay 0.
		 */
		public HistoryElement(ArrayList<HistorySubElement> IDh, int MetaInfo) {
			IDs = IDh;
			metaInfo = MetaInfo;
			metaInfo3 = -1;
		}
		
		public HistoryElement(ArrayList<HistorySubElement> IDh, int MetaInfo, long MetaInfo2, int MetaInfo3) {
			this(IDh, MetaInfo);
			metaInfo2 = MetaInfo2;
			metaInfo3 = MetaInfo3;
		}
		/**
		 * Leaves obj2 null and tip and changeMoney at 0.
		 */
		public HistoryElement(ArrayList<HistorySubElement> IDh, int MetaInfo, long MetaInfo2, int MetaInfo3, float MetaInfo4, boolean MetaInfo5, long MetaInfo6, Object obj, Object obj3, boolean hospitalityPrint) {
			this(IDh, MetaInfo);
			metaInfo2 = MetaInfo2;
			metaInfo3 = MetaInfo3;
			metaInfo4 = MetaInfo4;
			metaInfo6 = MetaInfo6;
			metaInfo5 = MetaInfo5;
			this.obj = obj;
			this.obj3 = obj3;
			this.hospitalityPrint = hospitalityPrint;
		}
		/**
		 * Sets every field except metaInfo5, which stays false.
		 */
		public HistoryElement(ArrayList<HistorySubElement> IDh, int MetaInfo, long MetaInfo2, int MetaInfo3, float MetaInfo4, long MetaInfo6, Object obj, Object obj2, Object obj3, float tip, float changeMoney, boolean hospitalityPrint) {
			this(IDh, MetaInfo);
			metaInfo2 = MetaInfo2;
			metaInfo3 = MetaInfo3;
			metaInfo4 = MetaInfo4;
			metaInfo6 = MetaInfo6;
			this.obj = obj;
			this.obj2 = obj2;
			this.obj3 = obj3;
			this.tip = tip;
			this.changeMoney = changeMoney;
			this.hospitalityPrint = hospitalityPrint;
		}
	}
	
	private static final int MAX_HISTORY_ENTRYS = 100;

	/**
	 * Equals mHistory.size() as long as only NewHistoryInt, consumeHistorySubElement and
	 * clearHistory change the list.
	 */
	private int mHistoryCounter;
	private ArrayList<HistoryElement> mHistory = new ArrayList<HistoryElement>();

	public History()
	{
		super();
		clearHistory();
	}

	/**
	 * Provides a copy of a history object.
	 *
	 * @param copy
	 * 		The object which should be copied.
	 *
	 * @return The copy.
	 */
	public static History copy(final History copy) {
		final ByteArrayOutputStream copyStream = new ByteArrayOutputStream();
		Object history = null;
		try {
			// Round-trips the object graph through an in-memory stream, so the copy holds new
			// element and sub-element objects.
			final ObjectOutputStream oos = new ObjectOutputStream(copyStream);
			oos.writeObject(copy);
			oos.flush();
			oos.close();

			final ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(copyStream.toByteArray()));
			history = ois.readObject();
		} catch (IOException e) {
			AppLog.error(TAG, e);
		} catch (ClassNotFoundException e) {
			AppLog.error(TAG, e);
		}
		return (History)history;
	}

	public int HistorySize() {
		return mHistoryCounter;
	}
	
	public void NewHistory(ArrayList<HistorySubElement> IDh, int MetaInfo)
	{
		// Uses 0 for metaInfo2 and -1 for metaInfo3.
		NewHistory(IDh, MetaInfo, 0, -1);
	}

	public void NewHistoryInt(HistoryElement IDh)
	{
		mHistory.add(IDh);
		// Past the cap, the counter returns to 100, each entry shifts one slot toward index 0 and
		// overwrites the oldest, and the duplicated last slot is removed. Example: 100 entries
		// plus one gives size 101 and counter 101, then 100; indexes 0 to 99 take 1 to 100, and
		// index 100 is removed.
		if (++mHistoryCounter > MAX_HISTORY_ENTRYS) {
			mHistoryCounter--;
			for (int i = 0; i < mHistoryCounter; i++)
				mHistory.set(i, mHistory.get(i + 1));
			mHistory.remove(mHistoryCounter);
		}
	}

	public void clearHistory()
	{
		mHistory.clear();
		mHistoryCounter = 0;
	}

	public ArrayList<HistorySubElement> consumeHistorySubElement()
	{
		// Returns null when empty; otherwise removes the newest entry, so repeated calls walk back
		// in reverse order of insertion.
		if (mHistoryCounter != 0)
		{
			HistoryElement Elem;
			
			mHistoryCounter--;
			Elem = mHistory.get(mHistoryCounter);
			mHistory.remove(mHistoryCounter);
			
			return Elem.IDs;
		}
		else
		{
			return null;
		}
	}

	public ArrayList<HistoryElement> getHistory()
	{
		// Returns the live list, so a caller's changes alter this history without updating
		// mHistoryCounter.
		return mHistory;
	}

	public int getHistorySize()
	{
		return mHistoryCounter;
	}

	public void putHistory(ArrayList<HistoryElement> tHistory, int tHistoryCounter)
	{
		// Adopts the caller's list directly; trimming and popping index the list by the counter,
		// so a counter that differs from tHistory.size() makes them act on the wrong slot.
		mHistory = tHistory;
		mHistoryCounter = tHistoryCounter;
	}

	public void NewHistory(ArrayList<HistorySubElement> IDh, int MetaInfo, float MetaInfo4, long MetaInfo6, Object obj, Object obj2, Object obj3, float tip, float changeMoney, boolean hospitalityPrint) {
		// Fills metaInfo2 with 0 and metaInfo3 with -1, the same defaults as the two-argument
		// overload.
		NewHistory(IDh, MetaInfo, 0, -1, MetaInfo4, MetaInfo6, obj, obj2, obj3, tip, changeMoney, hospitalityPrint);
	}
	public void NewHistory(ArrayList<HistorySubElement> IDh, int MetaInfo, long MetaInfo2, int MetaInfo3) {
		NewHistoryInt(new HistoryElement(IDh, MetaInfo, MetaInfo2, MetaInfo3));
	}
	public void NewHistory(ArrayList<HistorySubElement> IDh, int MetaInfo, long MetaInfo2, int MetaInfo3, float MetaInfo4, boolean MetaInfo5, long MetaInfo6, Object obj, Object obj3, boolean hospitalityPrint) {
		NewHistoryInt(new HistoryElement(IDh, MetaInfo, MetaInfo2, MetaInfo3, MetaInfo4, MetaInfo5, MetaInfo6, obj, obj3, hospitalityPrint));
	}
	public void NewHistory(ArrayList<HistorySubElement> IDh, int MetaInfo, long MetaInfo2, int MetaInfo3, float MetaInfo4, long MetaInfo6, Object obj, Object obj2, Object obj3, float tip, float changeMoney, boolean hospitalityPrint) {
		NewHistoryInt(new HistoryElement(IDh, MetaInfo, MetaInfo2, MetaInfo3, MetaInfo4, MetaInfo6, obj, obj2, obj3, tip, changeMoney, hospitalityPrint));
	}
	
}
