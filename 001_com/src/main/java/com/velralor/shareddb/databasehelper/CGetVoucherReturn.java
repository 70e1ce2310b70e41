/*
 * Gson-mapped reply to a voucher lookup, parsed by ClientDispatcher from packet type 60 and passed
 * whole to the RPC listener. It holds the amount, server id, validity window, usage time and an
 * extra string.
 */
package com.velralor.shareddb.databasehelper;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class CGetVoucherReturn {

	@SerializedName("amount")
	public float amount;

	@SerializedName("serverId")
	public long serverId;

	/**
	 * Gson turns the JSON strings into these Date values, and a key absent from the reply leaves
	 * the field null.
	 */
	@SerializedName("validUntil")
	public Date validUntil;

	@SerializedName("validFrom")
	public Date validFrom;

	@SerializedName("usedAt")
	public Date usedAt;

	@SerializedName("extra")
	public String extra;

	public CGetVoucherReturn(float amount, long serverId, Date validUntil,
			Date validFrom, Date usedAt, String extra) {
		this.amount = amount;
		this.serverId = serverId;
		this.validUntil = validUntil;
		this.validFrom = validFrom;
		this.usedAt = usedAt;
		this.extra = extra;
	}
}
