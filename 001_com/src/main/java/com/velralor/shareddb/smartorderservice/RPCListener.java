/*
 * Callbacks that deliver voucher RPC results: the server-id lookup result, the voucher lookup
 * result, and a success flag with task identifier after a set.
 */
package com.velralor.shareddb.smartorderservice;

import com.velralor.shareddb.databasehelper.CGetVoucherReturn;
import com.velralor.shareddb.databasehelper.CGetVoucherServerIdReturn;

public interface RPCListener {
	public void getVoucherServerIdReturn(
			CGetVoucherServerIdReturn getVoucherReturn);

	public void getVoucherReturn(CGetVoucherReturn getVoucherReturn);

	public void setVoucherReturn(boolean ok, String identifierTaskid);
}
