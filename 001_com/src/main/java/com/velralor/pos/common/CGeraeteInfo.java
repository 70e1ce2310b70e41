/*
 * Mutable record of an id, a name, mode, timeout, a unique id string, the Lagerort flag, a type
 * and a table id; the no-argument constructor uses zeros, false and empty strings.
 */
package com.velralor.pos.common;

public class CGeraeteInfo 
{
	public long id;
	public String Name;
	public int Mode;
	public int Timeout;
	public String UniqueID;
	public boolean Lagerort;
	public int Type;
	public long Table;
	/**
	 * Boxed Integer, so the default constructor leaves it null rather than 0.
	 */
	public Integer ErzeugerMode;
	
	public CGeraeteInfo()
	{
		id = 0;
		Name = "";
		Mode = 0;
		Timeout = 0;
		UniqueID = "";
		Lagerort = false;
		Type = 0;
		Table = 0;
		ErzeugerMode = null;
	}
	public CGeraeteInfo( long _id, String name, int mode, int timeout, String uniqueID, boolean lagerort, int type, long table, Integer erzeugerMode ) 
	{
		super();
		id = _id;
		Name = name;
		Mode = mode;
		Timeout = timeout;
		UniqueID = uniqueID;
		Lagerort = lagerort;
		Type = type;
		Table = table;
		ErzeugerMode = erzeugerMode;
	}
}
