/*
 * Holds one name; the default constructor sets it to empty.
 */
package com.velralor.pos.common;

public class CGangInfo {
	
	public String Name;
	
	public CGangInfo()
	{
		Name = "";
	}
	
	public CGangInfo( String name ) 
	{
		super();
		Name = name;
	}
}
