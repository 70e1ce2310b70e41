/*
 * Holds a count and a float value, zero by default; the constructor takes count first.
 */
package com.velralor.pos.common;

public class CGutscheinDetails 
{
	public float value;
	public int count;
	
	public CGutscheinDetails()
	{
		count = 0;
		value = 0.0f;
	}

	public CGutscheinDetails( int _count, float _value )
	{
		count = _count;
		value = _value;
	}
}
