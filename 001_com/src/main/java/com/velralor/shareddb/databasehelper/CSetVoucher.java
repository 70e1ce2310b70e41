/*
 * Gson request body for writing a voucher. It is sent as JSON with the server id, usage time,
 * type, code, amount and extra text.
 */
package com.velralor.shareddb.databasehelper;

import com.google.gson.annotations.SerializedName;

public class CSetVoucher {

	@SerializedName("serverId")
	public long serverId;

	/**
	 * The usage time is a plain string here, while CGetVoucherReturn holds usedAt as a Date.
	 */
	@SerializedName("usedAt")
	public String usedAt;

	@SerializedName("type")
	public int type;

	@SerializedName("extra")
	public String extra;

	@SerializedName("code")
	public String code;

	@SerializedName("amount")
	public float amount;

	/**
	 * Parameter order is serverId, usedAt, type, code, amount, extra; it differs from the field
	 * order, so match arguments by position with care.
	 */
	public CSetVoucher(long serverId, String usedAt, int type, String code,
			float amount, String extra) {
		this.serverId = serverId;
		this.usedAt = usedAt;
		this.type = type;
		this.extra = extra;
		this.code = code;
		this.amount = amount;
	}
}
