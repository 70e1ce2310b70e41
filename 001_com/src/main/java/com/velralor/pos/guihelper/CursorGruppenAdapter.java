/*
 * Feeds a ViewPager with one fragment per cursor row; subclasses build each fragment and its title
 * from the cursor positioned on that row. Each created fragment is remembered with its row _id,
 * and setItemPositions maps every _id to its current row. After swapCursor, getItemPosition then
 * keeps pages whose row still exists, moved to the row's new position, and drops the rest. Every
 * accessor moves the shared cursor, so callers must not rely on its position between calls, and a
 * cursor without an "_id" column makes setup throw.
 */
package com.velralor.pos.guihelper;

import app.log.AppLog;
import util.MiscHelpers;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.HashMap;

/**
 * CursorAdapter für Seitenbereicher.
 * CursorAdapter dienen der dynamischen Anzeige von Datenbankzeilen.
 */
public abstract  class CursorGruppenAdapter extends FragmentPagerAdapter {
    
    private static final String TAG = "CursorGruppenAdapter";
    protected Cursor mCursor;
    protected HashMap<Object, Integer> mObjectMap;
    protected boolean mDataValid;
    protected int mRowIDColumn;
    protected Context mContext;
    protected SparseIntArray mItemPositions;

    public CursorGruppenAdapter(Context context, FragmentManager fm, Cursor c) {
		super(fm);

        init(context, c);
    }
	
    /**
     * Unlike swapCursor, this closes the replaced cursor; passing the current cursor again closes
     * nothing, since swapCursor then returns null.
     */
    public void changeCursor(Cursor c) {
        Cursor old = swapCursor(c);
        if (old != null) {
            old.close();
        }
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Drops the fragment's row id so the map holds only live pages.
        mObjectMap.remove(object);
        super.destroyItem(container, position, object);
    }

    public int getCount() {
        if (mDataValid) {
            return mCursor.getCount();
        } else
            return 0;
    }
    
    public Cursor getCursor() {
        return mCursor;
    }

    @Override
    public long getItemId(int position) {
        if (mDataValid && mCursor.moveToPosition(position)) {
            // Returning the row id makes FragmentPagerAdapter tag and reuse fragments by row
            // instead of by position; if the cursor cannot reach the position, the position itself
            // is used.
            return mCursor.getLong(mRowIDColumn);
        }
        return super.getItemId(position);
    }
    
    public Fragment getItem(int position) {
        if (mDataValid) {
            mCursor.moveToPosition(position);
            return getItem(mContext, mCursor);
        } else
            return null;
    }
    
    @Override
    public int getItemPosition(Object object) {
        Integer id = mObjectMap.get(object);
        if (id != null && mItemPositions != null) {
            // Until setItemPositions has run, as after the constructor, every page reports
            // POSITION_NONE and is rebuilt on the next data change.
            return mItemPositions.get(id, POSITION_NONE);
        }
        return POSITION_NONE;
    }
    
    public CharSequence getPageTitle(int position) {
        if (mDataValid) {
            mCursor.moveToPosition(position);
            return getTitle(position, mCursor);
        } else
            return null;
    }
    
    public String getTag(int position) {
        if (mDataValid) {
            mCursor.moveToPosition(position);
            
            String tag = Long.toString(mCursor.getLong(mRowIDColumn));
            AppLog.log(TAG, "getTag() pos: " + position + " tag: " + tag);
            return tag;
        } else
            return null;
    }

    public abstract Fragment getItem(Context context, Cursor c);
    
    public abstract CharSequence getTitle(int position, Cursor c);

    /**
     * Leaves mItemPositions unset, so position tracking starts only with the first swapCursor.
     */
    public void init(Context context, Cursor c) {

        mObjectMap = new HashMap<Object, Integer>();
        
        boolean cursorPresent = c != null;
        mCursor = c;
        mDataValid = cursorPresent;
        mContext = context;
        mRowIDColumn = cursorPresent ? c.getColumnIndexOrThrow("_id") : -1;
    }

    public Object instantiateItem(ViewGroup container, int position) {

        if (mDataValid) {
            if (!mCursor.moveToPosition(position)) {
                throw new IllegalStateException(MiscHelpers.INSTANCE.appendIntTo(
                        position, "couldn't move cursor to position "));
            }

            int id = mCursor.getInt(mRowIDColumn);
            Object o = super.instantiateItem(container, position);
            // super may return an existing fragment for this row id; either way it is recorded so
            // getItemPosition can find its row later.
            mObjectMap.put(o, id);
            return o;
        } else
            throw new IllegalStateException(
                    "this should only be called when the cursor is valid");
    }
    
    /**
     * Speichert die Zusammenhänge der Position mit der RowID
     * 
     */
    public void setItemPositions() {
        mItemPositions = null;
        if (mDataValid) {
            int count = mCursor.getCount(); 
            mItemPositions = new SparseIntArray(count);
            // Starting before the first row lets moveToNext visit row 0. Rows with ids 7 then 3
            // give the mapping 7→0 and 3→1.
            mCursor.moveToPosition(-1);
            while(mCursor.moveToNext()) {
                int id = mCursor.getInt(mRowIDColumn);
                int pos = mCursor.getPosition();
                mItemPositions.append(id, pos);
            }
        }
    }

	public Cursor swapCursor(Cursor c) {
		if (c == mCursor) {
			return null;
		}
		Cursor oldCursor = mCursor;
        mCursor = c;
		if (c != null) {
			mRowIDColumn = c.getColumnIndexOrThrow("_id");
			mDataValid = true;
		} else {
			mRowIDColumn = -1;
			mDataValid = false;
		}
        // Positions are rebuilt before notifyDataSetChanged, because the pager calls
        // getItemPosition during that notification.
        setItemPositions();
		notifyDataSetChanged();
		return oldCursor;
	}
	
}
