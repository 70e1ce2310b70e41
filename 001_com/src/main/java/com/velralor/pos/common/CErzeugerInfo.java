/*
 * Mutable record of a name, two int modes and two long ids; the no-argument constructor gives an
 * empty name and zeros.
 */
package com.velralor.pos.common;

public class CErzeugerInfo 
{
	public String Name;
	public int Mode;
	public long Printer;
	public long Geraet;
	public int GangMode;
	
	public CErzeugerInfo()
	{
		Name = "";
		Mode = 0;
		Printer = 0;
		Geraet = 0;
		GangMode = 0;
	}
	
	public CErzeugerInfo( String name, int mode, long printer, long geraet, int gangMode ) 
	{
		super();
		Name = name;
		Mode = mode;
		Printer = printer;
		Geraet = geraet;
		GangMode = gangMode;
	}
}
