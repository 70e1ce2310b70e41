/*
 * Shows fragments as ViewPager pages, keeping each page's live fragment, saved state and tag in
 * lists indexed by page position. instantiateItem reuses a cached fragment or builds one with
 * getItem, and restores its saved state only when the stored tag at that position matches getTag.
 * destroyItem saves the fragment's state and tag before removing it. Adds and removes from one
 * update pass share a single transaction, which finishUpdate commits and runs before re-indexing
 * the cache with getItemPosition. saveState and restoreState carry the states, tags and live
 * fragments through a Bundle.
 */
package com.velralor.pos.guihelper;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import app.log.AppLog;

import java.util.ArrayList;

public abstract class FixedFragmentStatePagerAdapter extends PagerAdapter
{
	 private static final String TAG = "FragmentStatePagerAdapter";
	 private static final boolean DEBUG = false;
	 private final FragmentManager mFragmentManager;
	 private FragmentTransaction mCurTransaction = null;
	 /**
	  * mSavedState and mSavedFragmentTags are parallel lists: destroyItem grows both together with
	  * nulls, so a saved state and its tag share an index.
	  */
	 private ArrayList<Fragment.SavedState>	mSavedState		= new ArrayList<Fragment.SavedState>();
	 private ArrayList<String> mSavedFragmentTags = new ArrayList<String>();
	 /**
	  * Holds the live fragment at each page position, with null where a page has none.
	  */
	 private ArrayList<Fragment>			mFragments			= new ArrayList<Fragment>();
	 private Fragment						mCurrentPrimaryItem	= null;

	public abstract Fragment getItem(int position);

	public abstract String getTag(int position);

	public FixedFragmentStatePagerAdapter(FragmentManager fragmentManager)
	{
		this.mFragmentManager = fragmentManager;
	}

	@Override
	public void startUpdate(ViewGroup container)
	{
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		// A cached fragment is returned as is, without opening a transaction.
		if(mFragments.size() > position)
		{
			Fragment f = mFragments.get(position);
			if(f != null)
			{
				return f;
			}
		}

		if(mCurTransaction == null)
		{
			mCurTransaction = mFragmentManager.beginTransaction();
		}

		Fragment fragment = getItem(position);

		String tag = getTag(position);
		// Saved state is applied only if the tag saved at this index equals the tag for the page
		// now at this position, so a different page that moved into the index starts fresh.
		if(mSavedState.size() > position)
		{
			if(TextUtils.equals(tag, mSavedFragmentTags.get(position)))
			{
				Fragment.SavedState fss = mSavedState.get(position);
				if(fss != null)
				{
					fragment.setInitialSavedState(fss);
				}
			}
		}

		// Pads with nulls so set(position) is valid: size 1 and position 3 adds three nulls,
		// giving size 4.
		while(mFragments.size() <= position)
		{
			mFragments.add(null);
		}

		// New pages start hidden, and setPrimaryItem turns on visibility for the current page
		// only.
		fragment.setMenuVisibility(false);
		fragment.setUserVisibleHint(false);
		mFragments.set(position, fragment);
		// The tag given here is what fragment.getTag() returns later in destroyItem, where it is
		// stored next to the saved state.
		mCurTransaction.add(container.getId(), fragment, tag);

		return fragment;
	}

	

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		Fragment fragment = (Fragment) object;

		if(mCurTransaction == null)
		{
			mCurTransaction = mFragmentManager.beginTransaction();
		}
		while(mSavedState.size() <= position)
		{
			mSavedState.add(null);
			mSavedFragmentTags.add(null);
		}
		// The state is saved while the fragment is still attached, since the remove below is only
		// queued in the transaction.
		mSavedState.set(position, mFragmentManager.saveFragmentInstanceState(fragment));
		mSavedFragmentTags.set(position, fragment.getTag());
		mFragments.set(position, null);

		mCurTransaction.remove(fragment);
	}

	
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object)
	{
		Fragment fragment = (Fragment) object;
		// Visibility changes only when the primary page changes, hiding the old one before showing
		// the new one.
		if(fragment != mCurrentPrimaryItem)
		{
			if(mCurrentPrimaryItem != null)
			{
				mCurrentPrimaryItem.setMenuVisibility(false);
				mCurrentPrimaryItem.setUserVisibleHint(false);
			}
			if(fragment != null)
			{
				// Exceptions from showing the new page are logged, and it still becomes the
				// primary item.
				try
				{
					fragment.setMenuVisibility(true);
					fragment.setUserVisibleHint(true);
				}
				catch(Exception e)
				{
					AppLog.error(TAG, e);
				}
			}
			mCurrentPrimaryItem = fragment;
		}
	}

	
	@Override
	public void finishUpdate(ViewGroup container)
	{
		if(mCurTransaction != null)
		{
			// Committing allows state loss, and executePendingTransactions applies the queued adds
			// and removes right away, before the cache is rebuilt.
			mCurTransaction.commitAllowingStateLoss();
			mCurTransaction = null;
			mFragmentManager.executePendingTransactions();
		}


		// Each cached fragment moves to the index getItemPosition reports for it: a fragment at
		// index 2 with a reported position of 0 ends up alone at index 0.
		ArrayList<Fragment> newList = new ArrayList<Fragment>();
		int listLen = mFragments.size();

		for(int i = 0; i < listLen; i++)
		{
			Fragment fragment = mFragments.get(i);
			if(fragment != null)
			{
				final int pos = getItemPosition(fragment);
				while(newList.size() <= pos)
					newList.add(null);
				newList.set(pos, fragment);
			}
		}

		mFragments = newList;
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return ((Fragment) object).getView() == view;
	}

	@Override
	public Parcelable saveState()
	{
		// Stays null when there is no saved state and no live fragment, so nothing is written.
		Bundle state = null;
		try
		{
			if(mSavedState.size() > 0)
			{
				state = new Bundle();
				Fragment.SavedState[] fss = new Fragment.SavedState[mSavedState.size()];
				mSavedState.toArray(fss);
				// Saved states go under "states" and their tags under "tags", in the same order.
				state.putParcelableArray("states", fss);
				state.putStringArrayList("tags", mSavedFragmentTags);
			}
			for(int i = 0; i < mFragments.size(); i++)
			{
				Fragment f = mFragments.get(i);
				if(f != null)
				{
					if(state == null)
					{
						state = new Bundle();
					}
					// Each live fragment is stored under "f" plus its index, for example "f3" for
					// position 3.
					String key = "f" + i;
					mFragmentManager.putFragment(state, key, f);
				}
			}
		}
		catch(Exception e)
		{
			AppLog.error(TAG, e);
		}
		return state;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader)
	{
		if(state != null)
		{
			Bundle bundle = (Bundle) state;
			bundle.setClassLoader(loader);
			Parcelable[] fss = bundle.getParcelableArray("states");
			// Both lists are cleared so only restored entries remain.
			mSavedState.clear();
			mFragments.clear();
			ArrayList<String> tags = bundle.getStringArrayList("tags");
			// The restored tag list replaces the current one. If there is none, the current list
			// is emptied.
			if(tags != null)
				mSavedFragmentTags = tags;
			else
				mSavedFragmentTags.clear();
			if(fss != null)
			{
				for(int i = 0; i < fss.length; i++)
				{
					mSavedState.add((Fragment.SavedState) fss[i]);
				}
			}
			for(String key : bundle.keySet())
			{
				// Keys from saveState such as "f3" are parsed back to index 3, and the list is
				// padded with nulls up to that index.
				if(key.startsWith("f"))
				{
					int index = Integer.parseInt(key.substring(1));
					Fragment f = mFragmentManager.getFragment(bundle, key);
					if(f != null)
					{
						while(mFragments.size() <= index)
						{
							mFragments.add(null);
						}
						// Restored fragments start with their menu hidden until setPrimaryItem
						// picks the current page.
						f.setMenuVisibility(false);
						mFragments.set(index, f);
					}
					else
					{
						AppLog.warn(TAG, "Bad fragment at key " + key);
					}
				}
			}
		}
	}
}
