/*
 * Binds cursor rows into two-line list items, formatting each mapped column according to its
 * ColumnType. Date and datetime text is reformatted for display, and a datetime column also sets
 * whether the row is enabled. A monetary column is rounded with PreisRunden, and a type code
 * becomes a localized label. When a filter is set, the first case-insensitive match in each
 * search-flagged column is shown in green. The last row is reported as a loading footer once the
 * cursor holds at least mMaxEntries rows.
 */
package com.velralor.pos.guihelper;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velralor.pos.R;
import com.velralor.pos.common.PreisRunden;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GutscheinAdapter extends SimpleCursorRecyclerLoadMoreAdapter
{

	/**
	 * Selects, per column, the formatting branch in onBindViewHolder.
	 */
	public enum ColumnType
	{
		TString, TMonetary, TDatetime, TDate, TType
	}
	
	/**
	 * Parses cursor text in year-month-day hour:minute:second form and displays it as
	 * day.month.year - hour:minute.
	 */
	private final SimpleDateFormat mCurFormaterDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private final SimpleDateFormat mPostFormaterDateTime = new SimpleDateFormat("dd.MM.yyyy - HH:mm");
	
	private final SimpleDateFormat mCurFormaterDate = new SimpleDateFormat("yyyy-MM-dd");
	private final SimpleDateFormat mPostFormaterDate = new SimpleDateFormat("dd.MM.yyyy");
	
	private ColumnType[] mTypes;
	/**
	 * Per-column flags that mark which columns get the search highlight.
	 */
	private boolean[] mFromSearch;
	private String mFilter = null;
	private final String mTypeMehrzweck;
	private final String mTypeEinzweck;
	/**
	 * Stays 0 until setMaxEntries is called. With 0, the last row always counts as the footer.
	 */
	private int mMaxEntries;
	
	
	public GutscheinAdapter(final Context context, int flags, Cursor cursor, String[] from, int[] to, ColumnType[] types, boolean[] fromSearch)
	{
		super(flags, R.layout.list_item_two_lines, cursor, from, to, R.id.first_text, null);
		mTypes = types;
		mTypeMehrzweck = (String)context.getResources().getText(R.string.gs_funktion_mehrzweck);
		mTypeEinzweck = (String)context.getResources().getText(R.string.gs_funktion_einzweck);
		mFromSearch = fromSearch;
	}
	
	/**
	 * With max 50 and 50 rows, position 49 returns 1 (footer) and position 48 returns 0. A
	 * position the cursor cannot reach also returns 1.
	 */
	@Override
	public int getItemViewType(int position)
	{
	    // 1: loading footer, 0: normal entry
	    if(mCursor.moveToPosition(position))
	    {
	    	final int count = mCursor.getCount();
	    	if(count >= mMaxEntries && position >= count - 1)
	    	{
	    		return 1;
	    	}
	    	return 0;
	    }
	    
	    return 1;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor)
	{
		if(viewHolder instanceof SimpleViewHolder)
		{
			// The loop runs over mTo, so mTypes, mFrom and the holder's views need at least as
			// many entries.
			final int count = mTo.length;
			final int[] from = mFrom;
			for(int i = 0; i < count; i++)
			{

				String text = "";
				switch (mTypes[i])
				{
				case TDate:
					// A null column shows "---", and an unparsable date shows an empty string.
					text = "---";
					try
					{
						if(!cursor.isNull(from[i]))
						{
							String dateTime = cursor.getString(from[i]);
							try
							{
								Date dt = mCurFormaterDate.parse(dateTime);
								text = mPostFormaterDate.format(dt);
							}
							catch(Exception ex)
							{
								text = "";
							}
						}
					}
					catch(Exception e)
					{
						text = "";
					}
					break;
				case TDatetime:
					text = "---";
					boolean hasDate = false;
					try
					{
						// Rows with a non-null datetime are shown disabled, and the enabled state
						// is set even after a parse failure.
						hasDate = !cursor.isNull(from[i]);
						if(hasDate)
						{
							String dateTime = cursor.getString(from[i]);
							Date dt = mCurFormaterDateTime.parse(dateTime);
							text = mPostFormaterDateTime.format(dt);
						}
					}
					catch(Exception ex)
					{
						// On a parse failure the text stays empty, and the enabled state is
						// still set below.
						text = "";
					}
					// entries with a date are shown disabled
					try
					{
						((SimpleViewHolder) viewHolder).setEnabled(!hasDate);
					}
					catch(Exception ex)
					{
					}
					break;
				case TMonetary:
					text = PreisRunden.PRunden(cursor.getFloat(from[i]));
					break;
				case TString:
					text = cursor.getString(from[i]);
					break;
				case TType:
					// Code 1 shows the multi-purpose label, code 2 the single-purpose label, and
					// any other value shows "NA".
					int funktion = cursor.getInt(from[i]);
					if(funktion == 1)
						text = mTypeMehrzweck;
					else if(funktion == 2)
						text = mTypeEinzweck;
					else
						text = "NA";
					break;
				}
				
				SpannableString svalue = null;

				
				// mFilter was lowercased in setFilter and the text is lowercased here, so the
				// match ignores case. Only the first occurrence is colored.
				if(mFromSearch != null && mFromSearch[i] && text != null && mFilter != null && mFilter.length() > 0)
				{
					int index = text.toLowerCase().indexOf(mFilter);
					if(index != -1)
					{
						svalue = new SpannableString(text);
						svalue.setSpan(new ForegroundColorSpan(0xFF00FF00), index, index + mFilter.length(), 0);
					}
				}
				if(svalue != null)
				{
					((SimpleViewHolder) viewHolder).views[i].setText(svalue, TextView.BufferType.SPANNABLE);
				}
				else
				{
					((SimpleViewHolder) viewHolder).views[i].setText(text);
				}
			}
			
			((SimpleViewHolder)viewHolder).setCursorPosition(cursor.getPosition());
			((SimpleViewHolder)viewHolder).itemView.setOnClickListener(mOnClickListener);
		}
	}


	/**
	 * Stores the filter in lower case, and null turns highlighting off. Rows are redrawn only when
	 * they are bound again.
	 */
	public void setFilter(String filter)
	{
		if(filter != null)
			mFilter = filter.toLowerCase();
		else
			mFilter = null;
	}
	
	public void setMaxEntries(int max)
	{
		mMaxEntries = max;
	}
}
