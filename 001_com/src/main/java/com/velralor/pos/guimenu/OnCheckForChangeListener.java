/*
 * Callback that returns a BigInteger status from a change check.
 */
package com.velralor.pos.guimenu;

import java.math.BigInteger;

public interface OnCheckForChangeListener{
	BigInteger onCheckForChange();		
}
