package app.menu;

import android.database.Cursor;

import com.mobeta.android.dslv.Bounds;
import app.list.BoundedDragSortListView;
import app.log.AppLog;

/**
 * Drag bounds of the product list of the ProductFragment held in fab.
 */
public final class CollapsibleFabWrapper implements BoundedDragSortListView.BoundarysListener
{
	public final Object fab;
	
	public CollapsibleFabWrapper(Object parent)
	{
		this.fab = parent;
	}
	
	
	// find the range of rows that share the value of column 5 with the given row
	@Override
	public synchronized Bounds getBounds(int position)
	{
		Bounds bounds = new Bounds();
		
		// get the list cursor
		Cursor listCursor = ((ProductFragment) fab).listAdapter.getCursor();
		
		// move to the initial location
		listCursor.moveToPosition(position);

		bounds.begin = position;
		bounds.end = position;
		
		// Rows with equal column 5 values must be adjacent for this scan. Example: values
		// 3,3,7,7,7,9 at position 3 give begin 2 and end 4.
		long prodgrp = listCursor.getLong(5);

		// Each loop stops at the first differing value or at either end of the cursor.
		if(listCursor.moveToPrevious() == true)
		{
			while(listCursor.getLong(5) == prodgrp)
			{
				bounds.begin--;
				
				// check last item
				if(listCursor.moveToPrevious() == false)
					break;
			}
		}
		
		// move back to to start position
		listCursor.moveToPosition(position);

		// move to the next
		if(listCursor.moveToNext() == true)
		{
			while(listCursor.getLong(5) == prodgrp)
			{
				bounds.end++;
				
				if(listCursor.moveToNext() == false)
					break;
			}
		}
		// The cursor is left at the original position so callers see it unchanged.
		listCursor.moveToPosition(position);
		
		AppLog.debug("MenuProduktEingabeFragment", "getBounds from: " + position + ", begin: " + bounds.begin + ", end: " + bounds.end);
		
		return(bounds);
	}
}
