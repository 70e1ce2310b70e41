/*
 * Pairs a float price with a long id in public mutable fields.
 */
package com.velralor.pos.common;

public class CHHPriceInfo 
{
	public float Price;
	public long Id;
	
	public CHHPriceInfo( float price, long id ) 
	{
		super();
		Price = price;
		Id = id;
	}
}
