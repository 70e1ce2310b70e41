/*
 * Parcelable undo record holding an ordered list of history elements and one optional parcelable
 * argument. writeToParcel writes the list first and the argument second, and the Parcel
 * constructor reads them back in that same order. The two must stay in step, or the argument is
 * read from the wrong position.
 */
package com.velralor.shareddb.databasehelper;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Rollback implements Parcelable {

	public ArrayList<RollbackHistoryElement> mHistory;

	/**
	 * Optional state stored with the history; the no-argument constructor leaves it null.
	 */
	public Parcelable mArg;
	
	public Rollback()
    {
		mHistory = new ArrayList<RollbackHistoryElement>();

		mArg = null;
    }

    public Rollback(Parcelable rollBackState)
    {
		mHistory = new ArrayList<RollbackHistoryElement>();

		mArg = rollBackState;
    }

	public Rollback(Parcel source) {
        if (mHistory == null)
        {
        	mHistory = new ArrayList<RollbackHistoryElement>();
        }
		
		if(source != null) {
			source.readTypedList(mHistory, RollbackHistoryElement.CREATOR);
		}
		
		// The argument is restored with SQLArgs's class loader, so its class must be loadable
		// through that loader.
		mArg = source.readParcelable(SQLArgs.class.getClassLoader());
	}

	public boolean add(RollbackHistoryElement e) {
		return mHistory.add(e);
	}

	/**
	 * Returns the live list, so changes by the caller alter this record.
	 */
	public ArrayList<RollbackHistoryElement> getAll() {
		return mHistory;
	}

	public int size() {
		return mHistory.size();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must match the read order in Rollback(Parcel): typed list first, then the parcelable
		// argument.
		dest.writeTypedList(mHistory);
		dest.writeParcelable(mArg, flags);
	}

	public static final Parcelable.Creator<Rollback> CREATOR = new Parcelable.Creator<Rollback>() {
		@Override
		public Rollback createFromParcel(Parcel in) {
			return new Rollback(in);
		}

		@Override
		public Rollback[] newArray(int size) {
			return new Rollback[size];
		}
	};

}
