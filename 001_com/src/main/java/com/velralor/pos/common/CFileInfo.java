/*
 * Pairs a file name with a long date and orders entries newest first.
 */
package com.velralor.pos.common;

public class CFileInfo implements Comparable<CFileInfo> 
{
	public String mName;
	public long mDate;
	
	public CFileInfo( long date, String name )
	{
		mDate = date;
		mName = name;
	}
	
	@Override
	public int compareTo(CFileInfo another) {
		
		long anotherDate = another.mDate;
		
	    // A larger own mDate returns -1, so 200 against 100 puts this entry first.
	    if (anotherDate < mDate)
	    {
	        return -1;
	    }
	    else if (anotherDate > mDate)
	    {
	        return 1;
	    }
	    else
	    {
	        return 0;
	    }
	}
}
