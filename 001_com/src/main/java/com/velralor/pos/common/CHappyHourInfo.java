/*
 * Describes a named time window by From/To strings, with FromSec and ToSec as two further strings,
 * plus one boolean flag for each weekday.
 */
package com.velralor.pos.common;

public class CHappyHourInfo 
{
	public String 	Name;
	public String 	From;
	public String 	To;
	public String 	FromSec;
	public String 	ToSec;
	public boolean 	Monday;
	public boolean 	Tuesday;
	public boolean 	Wednesday;
	public boolean 	Thursday;
	public boolean 	Friday;
	public boolean 	Saturday;
	public boolean 	Sunday;

	/**
	 * Defaults to empty strings with all seven weekday flags set to true, not false.
	 */
	public CHappyHourInfo()
	{
		Name 		= "";
		From 		= "";
		To 			= "";
		FromSec 	= "";
		ToSec 		= "";
		Monday 		= true;
		Tuesday 	= true;
		Wednesday 	= true;
		Thursday 	= true;
		Friday 		= true;
		Saturday 	= true;
		Sunday 		= true;
	}

	/**
	 * After the five strings, the weekday flags follow in order from Monday through Sunday.
	 */
	public CHappyHourInfo( String name, String from, String to, String fromSec, String toSec, boolean monday, boolean tuesday, boolean wednesday, boolean thursday, boolean friday, boolean saturday, boolean sunday ) 
	{
		super();
		Name 		= name;
		From 		= from;
		To 			= to;
		FromSec 	= fromSec;
		ToSec 		= toSec;
		Monday 		= monday;
		Tuesday 	= tuesday;
		Wednesday 	= wednesday;
		Thursday 	= thursday;
		Friday 		= friday;
		Saturday 	= saturday;
		Sunday		= sunday;
	}
}
