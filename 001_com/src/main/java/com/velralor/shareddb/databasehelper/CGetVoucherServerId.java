/*
 * Gson request body that asks for the server id belonging to a local voucher id.
 */
package com.velralor.shareddb.databasehelper;

import com.google.gson.annotations.SerializedName;

public class CGetVoucherServerId {

	@SerializedName("localId")
	public long localId;

	public CGetVoucherServerId(long localId) {
		this.localId = localId;
	}
}
