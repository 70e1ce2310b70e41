package com.velralor.pos.common;

public class CZielgruppenInfo
{
	public String Name;		// Name, der angezeigt wird
	public long Erzeuger;

/**
 * Konstruktor
 */
public CZielgruppenInfo(String tName, long tEr)
{
	Name=tName;
	Erzeuger=tEr;
}

/**
 * Konstruktor
 */
public CZielgruppenInfo()
{
	// Default with an empty name and Erzeuger 0.
	Name="";
	Erzeuger=0;
}
}
