/*
 * Holds one recorded database change (an insert, update or delete on a table) together with the
 * content values kept for undoing it, and carries it across a Parcel. writeToParcel and the Parcel
 * constructor handle the fields in one fixed order, so any new field must take the same position
 * in both.
 */
package com.velralor.shareddb.databasehelper;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RollbackHistoryElement implements Parcelable {
	public final static int HISTORY_TYPE_INSERT =0;
	public final static int HISTORY_TYPE_UPDATE =1;
	public final static int HISTORY_TYPE_DELETE =2;
	
	/**
	 * One of the HISTORY_TYPE constants above, 0 to 2.
	 */
	public int mType;						// insert, delete, update
	public ArrayList<ContentValues> mRollbackCv;
	public long mId;
	public String mTable;				
	public String mWhereClause;				// where clause for delete or update
	public String [] mWhereArgs;
	public ContentValues mDataCv;
	
	public RollbackHistoryElement(int mType,
			ArrayList<ContentValues> mRollbackCv, long mId, String mTable,
			String mWhereClause, String[] mWhereArgs, ContentValues mDataCv) {
		super();
		this.mType = mType;
		this.mRollbackCv = mRollbackCv;
		this.mId = mId;
		this.mTable = mTable;
		this.mWhereClause = mWhereClause;
		this.mWhereArgs = mWhereArgs;
		this.mDataCv = mDataCv;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mType);
		dest.writeTypedList(mRollbackCv);
		dest.writeLong(mId);
		dest.writeString(mTable);
		dest.writeString(mWhereClause);
		dest.writeStringArray(mWhereArgs);
		dest.writeParcelable(mDataCv, flags);
	}
	
    public static final Parcelable.Creator<RollbackHistoryElement> CREATOR
    = new Parcelable.Creator<RollbackHistoryElement>() {
		public RollbackHistoryElement createFromParcel(Parcel in) {
		    return new RollbackHistoryElement(in);
		}
		
		public RollbackHistoryElement[] newArray(int size) {
		    return new RollbackHistoryElement[size];
		}
	};
	
	public RollbackHistoryElement(Parcel in) {
		mType = in.readInt();
		
		// The field is always null in a fresh object, so a new list is made here, because
		// readTypedList fills an existing list rather than returning one.
		if(mRollbackCv == null) {
			mRollbackCv = new ArrayList<ContentValues>();
		}
		in.readTypedList(mRollbackCv, ContentValues.CREATOR);
	    
		mId = in.readLong();
		mTable = in.readString();
		mWhereClause = in.readString();
		mWhereArgs = in.createStringArray();
		// Read back as a Parcelable to match writeParcelable above, then cast to ContentValues.
		mDataCv = (ContentValues) in.readParcelable(null);
	}
}
