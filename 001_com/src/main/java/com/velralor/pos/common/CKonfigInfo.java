/*
 * Holds two strings, Value and valueOpt, both empty rather than null by default.
 */
package com.velralor.pos.common;

public class CKonfigInfo {
	
	public String Value;
	public String valueOpt;
	
	public CKonfigInfo()
	{
		Value = "";
		valueOpt = "";
	}
	
	public CKonfigInfo( String value, String valueOpt ) 
	{
		super();
		Value = value;
		this.valueOpt = valueOpt;
	}
}
