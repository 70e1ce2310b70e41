/*
 * Gson reply to a voucher write, parsed from packet type 58; ClientDispatcher passes ret and extra
 * separately to the RPC listener.
 */
package com.velralor.shareddb.databasehelper;

import com.google.gson.annotations.SerializedName;

public class CSetVoucherReturn {

	@SerializedName("ret")
	public boolean ret;

	@SerializedName("extra")
	public String extra;

	public CSetVoucherReturn(boolean ret, String extra) {
		this.ret = ret;
		this.extra = extra;
	}
}
