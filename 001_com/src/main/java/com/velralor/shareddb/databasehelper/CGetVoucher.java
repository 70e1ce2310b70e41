/*
 * Gson request body for looking up a voucher, sent as JSON with the keys code, type and extra.
 */
package com.velralor.shareddb.databasehelper;

import com.google.gson.annotations.SerializedName;

public class CGetVoucher {

	@SerializedName("code")
	public String code;

	@SerializedName("type")
	public int type;

	@SerializedName("extra")
	public String extra;

	public CGetVoucher(String code, int type, String extra) {
		this.code = code;
		this.type = type;
		this.extra = extra;
	}
}
