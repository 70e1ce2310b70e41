/*
 * Holds a database file name with its date, init values and a sort flag, and orders entries by
 * date so that a list of them can be sorted either way.
 */
package com.velralor.pos.common;

import java.util.Date;

public class CDBNameInfo implements Comparable<CDBNameInfo> 
{
	public boolean mSort;
	public Date DBDate;
	public String latestDBFileName;
	public long DBLastSequence;
	
	public CDBInitValues mInitValues;

	public CDBNameInfo( CDBInitValues initValues, long date, String fileName, boolean sort )
	{
		mInitValues = initValues;
		DBDate = new Date( date );
		latestDBFileName = fileName;
		mSort = sort;
	}
	
	@Override
	public int compareTo( CDBNameInfo another ) 
	{
		// Compare dates; mSort selects ascending or descending order...
		
		long anotherDate = another.DBDate.getTime();
		long thisDate = DBDate.getTime();

		// Only this object's mSort sets the direction: with this at 200 ms, another at 100 ms and
		// mSort true, it returns 1, so earlier dates sort first.
		if ( anotherDate < thisDate )
	    {
	        if ( mSort )
	        {
	        	return 1;
	        }
	        else
	        {
	        	return -1;
	        }
	    }
	    else if ( anotherDate > thisDate )
	    {
	        if ( mSort )
	        {
	        	return -1;
	        }
	        else
	        {
	        	return 1;
	        }
	    }
	    else
	    {
	        return 0;
	    }
	}
}
