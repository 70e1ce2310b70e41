/*
 * Receives a new BigInteger status, or a checker that yields one.
 */
package com.velralor.pos.guimenu;

import java.math.BigInteger;

public interface OnStatusChangeListener{
	void onStatusChange(BigInteger newStatus);
    void onStatusChange(OnCheckForChangeListener aAp);			
}
