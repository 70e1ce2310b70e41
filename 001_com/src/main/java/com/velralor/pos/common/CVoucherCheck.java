/*
 * Holds one flat voucher record (code, date strings, amounts, ids, a type and an entry flag) and
 * moves it between Android components through Parcel, through Java serialization, and through Gson
 * with JSON keys equal to the field names. The Parcel constructor and writeToParcel must handle
 * the fields in exactly the same order.
 */
package com.velralor.pos.common;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CVoucherCheck implements Parcelable, Serializable {
	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 654753784;
	/**
	 * The Android framework uses this to rebuild instances from a Parcel; it delegates to the
	 * private Parcel constructor.
	 */
	public static final Parcelable.Creator<CVoucherCheck> CREATOR = new Parcelable.Creator<CVoucherCheck>() {
		@Override
		public CVoucherCheck createFromParcel(Parcel parcel) {
			return new CVoucherCheck(parcel);
		}

		@Override
		public CVoucherCheck[] newArray(int n) {
			return new CVoucherCheck[n];
		}
	};
	@SerializedName("mCode")
	public String mCode;
	@SerializedName("mDate")
	public String mDate;
	@SerializedName("mEntryExists")
	public boolean mEntryExists;
	@SerializedName("mId")
	public long mId;
	@SerializedName("mAmount")
	public Float mAmount;
	@SerializedName("mServerId")
	public long mServerId;
	@SerializedName("mFrom")
	public String mFrom;
	@SerializedName("mUntil")
	public String mUntil;
	@SerializedName("mTopAmount")
	public float mTopAmount;
	@SerializedName("mType")
	public int mType;

	/**
	 * Leaves mTopAmount at 0; only the ten-argument constructor sets it.
	 */
	public CVoucherCheck(String code, String date, boolean entryExists, long id, Float amount, String from, String until, long serverId, int type) {
		mCode = code;
		mDate = date;
		mEntryExists = entryExists;
		mId = id;
		mAmount = amount;
		mFrom = from;
		mUntil = until;
		mServerId = serverId;
		mTopAmount = 0.0f;
		mType = type;
	}

	public CVoucherCheck(String mCode, String mDate, boolean mEntryExists, long mId, Float mAmount, String mFrom, String mUntil, long mServerId, float mTopAmount, int mType) {
		this.mCode = mCode;
		this.mDate = mDate;
		this.mEntryExists = mEntryExists;
		this.mId = mId;
		this.mAmount = mAmount;
		this.mFrom = mFrom;
		this.mUntil = mUntil;
		this.mServerId = mServerId;
		this.mTopAmount = mTopAmount;
		this.mType = mType;
	}

	/**
	 * Reads values in the order writeToParcel writes them; adding, removing or reordering a field
	 * in one method without the other shifts every later value onto the wrong field.
	 */
	private CVoucherCheck(Parcel parcel) {
		mCode = parcel.readString();
		mDate = parcel.readString();
		mEntryExists = parcel.readBoolean();
		mId = parcel.readLong();
		mAmount = parcel.readFloat();
		mFrom = parcel.readString();
		mUntil = parcel.readString();
		mServerId = parcel.readLong();
		mTopAmount = parcel.readFloat();
		mType = parcel.readInt();
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the Parcel.
		return 0;
	}

	@Override
	public void writeToParcel(@NonNull Parcel parcel, int n) {
		parcel.writeString(mCode);
		parcel.writeString(mDate);
		parcel.writeBoolean(mEntryExists);
		parcel.writeLong(mId);
		parcel.writeFloat(mAmount);
		parcel.writeString(mFrom);
		parcel.writeString(mUntil);
		parcel.writeLong(mServerId);
		parcel.writeFloat(mTopAmount);
		parcel.writeInt(mType);
	}

}
