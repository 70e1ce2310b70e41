/*
 * Plain holder pairing a decrypted turnover counter with the previous receipt string.
 */
package com.velralor.shareddb.fiscal.rksv;

public class TurnOverCounterAndPreviuosReceipt{
	public long mTurnOverCounterDecrypted;
	public String mPreviuosReceipt;
}
