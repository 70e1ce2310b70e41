/*
 * Pairs a long id with an int type; both start at zero.
 */
package com.velralor.pos.common;

public class CIdType 
{
	public long 	mId;
	public int 		mType;
}
