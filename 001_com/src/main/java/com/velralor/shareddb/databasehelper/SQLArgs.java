/*
 * Bundles ids, a flag, an id array, a device id and nested SQLArgs so they can be passed either by
 * Java serialization or through a Parcel. The Parcel constructor reads the fields in exactly the
 * order writeToParcel writes them.
 */
package com.velralor.shareddb.databasehelper;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class SQLArgs implements Serializable, Parcelable {
	private static final long serialVersionUID = 1L;
	public int info;
	public long id1;
	public long id2;
	public boolean status;
	public long[] idArray;
	public String deviceId;
	public ArrayList<SQLArgs> argsArray;

	public SQLArgs() {
		info = 0;
		id1 = 0;
		id2 = 0;
		status = false;
		idArray = null;
		deviceId = null;
		argsArray = null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(info);
		dest.writeLong(id1);
		dest.writeLong(id2);
		// status goes over as the int 1 or 0, and reading treats any non-zero int as true.
		dest.writeInt(status ? 1 : 0);
		dest.writeLongArray(idArray);
		dest.writeString(deviceId);
		dest.writeTypedList(argsArray);
	}

	public static final Parcelable.Creator<SQLArgs> CREATOR = new Creator<SQLArgs>() {

		@Override
		public SQLArgs[] newArray(int size) {
			return new SQLArgs[size];
		}

		@Override
		public SQLArgs createFromParcel(Parcel source) {
			return new SQLArgs(source);
		}
	};

	public SQLArgs(Parcel in) {
		info = in.readInt();
		id1 = in.readLong();
		id2 = in.readLong();
		status = in.readInt() != 0;
		idArray = in.createLongArray();
		deviceId = in.readString();

		if (argsArray == null) {
			argsArray = new ArrayList<SQLArgs>();
		}

		// Nested entries are rebuilt with this same CREATOR, so a tree of SQLArgs decodes
		// recursively.
		in.readTypedList(argsArray, CREATOR);
	}
}
