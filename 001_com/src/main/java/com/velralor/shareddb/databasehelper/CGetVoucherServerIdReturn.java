/*
 * Gson reply carrying a voucher's server id, parsed from packet type 62 by ClientDispatcher.
 */
package com.velralor.shareddb.databasehelper;

import com.google.gson.annotations.SerializedName;

public class CGetVoucherServerIdReturn {

	@SerializedName("serverId")
	public long serverId;

	public CGetVoucherServerIdReturn(long serverId) {
		this.serverId = serverId;
	}
}
