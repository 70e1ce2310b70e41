/*
 * Callback that receives the name of a client that has logged off.
 */
package com.velralor.shareddb.smartorderservice;

public interface ClientAbmeldelauscher {
	public void clientabgemeldet(String clientname);
}
