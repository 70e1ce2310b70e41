package app.menu;

import android.database.Cursor;
import android.view.ViewGroup;

import blocks.ECBlockInfo;
import dragsort.BoundsProvider;
import app.log.AppLog;
import sizing.SizeProvider;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

/**
 * The same fab object is cast to ProductFragment for getBounds and to ExtendedFloatingActionButton
 * for the size methods, so each call needs that type.
 */
public final class CollapsibleFabWrapper implements SizeProvider, BoundsProvider
{
	public final Object fab;
	
	public CollapsibleFabWrapper(Object parent)
	{
		this.fab = parent;
	}
	
	
	// find the range of rows that share the value of column 5 with the given row
	@Override
	public synchronized ECBlockInfo getBounds(int position)
	{
		ECBlockInfo bounds = new ECBlockInfo(4);
		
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
		
		AppLog.o("MenuProduktEingabeFragment", "getBounds from: " + position + ", begin: " + bounds.begin + ", end: " + bounds.end);
		
		return(bounds);
	}


	@Override
	public int getWidth()
	{
		// Width and height both use the collapsed size, giving a square.
		return(((ExtendedFloatingActionButton) fab).getCollapsedSize());
	}

	@Override
	public int getHeight()
	{
		return(((ExtendedFloatingActionButton) fab).getCollapsedSize());
	}

	@Override
	public int getPaddingStart()
	{
		return(((ExtendedFloatingActionButton) fab).getCollapsedPadding());
	}

	@Override
	public int getPaddingEnd()
	{
		return(((ExtendedFloatingActionButton) fab).getCollapsedPadding());
	}

	@Override
	public ViewGroup.LayoutParams getLayoutParams()
	{
		return(new ViewGroup.LayoutParams(((ExtendedFloatingActionButton) fab).getCollapsedSize(), ((ExtendedFloatingActionButton) fab).getCollapsedSize()));
	}
}
