/*
 * Serializable record of a diff and a value amount, Bezahlart, Rabatt and user ids, extra text and
 * a list of CVoucherCheck entries.
 */
package com.velralor.pos.common;

import java.io.Serializable;
import java.util.ArrayList;

public class CGutscheinInfo implements Serializable
{
	private static final long serialVersionUID = 1768446322L;
	
	public float mDiff;
	public float mValue;
	public long mBezahlartId;
	public long mRabattId;
	public long mUserId;
	public String mExtraData;
	/**
	 * The list reference is stored as passed, so later changes the caller makes to that list show
	 * through here.
	 */
	public ArrayList<CVoucherCheck> mVoucherList;
	public long mBonId;
	public long mRechnungId;
	
	public CGutscheinInfo( float diff, float value, long bezahlartId, long rabattId, long userId, String extraDataText, ArrayList<CVoucherCheck> list )
	{
		mDiff = diff;
		mValue = value;
		mBezahlartId = bezahlartId;
		mRabattId = rabattId;
		mUserId = userId;
		mExtraData = extraDataText;
		mVoucherList = list;
	}
	/**
	 * Only this constructor sets mRechnungId and mBonId; the shorter one leaves both at 0.
	 */
	public CGutscheinInfo( float diff, float value, long bezahlartId, long rabattId, long userId, String extraDataText, ArrayList<CVoucherCheck> list, long rechnungId, long bonId )
	{
		mDiff = diff;
		mValue = value;
		mBezahlartId = bezahlartId;
		mRabattId = rabattId;
		mUserId = userId;
		mExtraData = extraDataText;
		mVoucherList = list;
		mRechnungId = rechnungId;
		mBonId = bonId;
	}
}
