package com.velralor.pos.guihelper;

import android.content.Context;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

/**
 * Scrolls step by step by re-posting itself to the list until the first visible position reaches
 * the target.
 */
public class MySpecialScroller implements Runnable {

    
	private static final int MOVE_DOWN_POS = 1;
	private static final int MOVE_UP_POS = 2;
	private static final int SCROLL_DURATION = 250;
	private ExpandableListView mlist;
	private int mMode;
	private int mScrollDuration;
	private final int mExtraScroll;
	private int mTargetPos;
	private int mLastSeenPos;
	public MySpecialScroller(ExpandableListView listView, Context context) {
	    mlist = listView;     
	    mExtraScroll = ViewConfiguration.get(context).getScaledFadingEdgeLength();
	}
	public void run() {
		int firstPos = mlist.getFirstVisiblePosition();
	    int lastPos = firstPos + mlist.getChildCount() - 1;
	    switch (mMode) {

	    case MOVE_UP_POS:
	        // mLastSeenPos starts at -1, so the first pass always scrolls. Later passes wait until
	        // the list has actually moved.
	        if (firstPos == mLastSeenPos) {
	            // No new views have appeared since the last pass, try again later
				mlist.post(this);
				return;
			}
			// Make sure the first partial item is entirely visible
			final View firstView = mlist.getChildAt(0);
			if (firstView == null) {
				// Nothing to scroll, stop the scroller
				return;
			}
			int delta = firstView.getTop();
			if ((firstPos>0)&&(firstPos > mTargetPos)){
				// If it is only partially visible, and it's not also the first item 
				// in the list, then scroll it all the way in.
				delta -= mExtraScroll;
				mlist.smoothScrollBy(delta, mScrollDuration);
				mLastSeenPos = firstPos;
				if (firstPos > mTargetPos) {
					// Keep going until we reach the target
					mlist.post(this);
				}
			}else{
				delta -= mlist.getListPaddingTop(); 
				mlist.smoothScrollBy(delta, mScrollDuration);
			}
		
	    	break;
	    case MOVE_DOWN_POS:
	        if (lastPos == mLastSeenPos) { 
	            // No new views have appeared since the last pass, try again later
	            mlist.post(this);
	            return;
	        }

	        final View lastView = mlist.getChildAt(0);
	        if (lastView != null) { 
	            delta = lastView.getBottom();
	            if ((lastPos < mlist.getCount() -1) &&(firstPos < mTargetPos -1) ) {
	                // If it is only partially visible, and it's not also the last item 
					// in the list, then scroll it all the way in.
					delta += mExtraScroll;
		    		mlist.smoothScrollBy(delta, mScrollDuration);
				}else{
					delta += mlist.getListPaddingBottom();
		    		mlist.smoothScrollBy(delta, mScrollDuration); 
		    		return;
				}
	            
	        }
			mLastSeenPos = lastPos;
			if (firstPos < mTargetPos - 1) {
				// Keep going until we reach the target
				mlist.post(this);
			}
			break;
	    }
	}
	public void smoothScrollToPositionSpecial(int targetPos) {
	    
	    mlist.setSelectedGroup(targetPos);
	}
	public void start(int targetPos) {

	    int firstPos = mlist.getFirstVisiblePosition();

	    int distance;

	    if (targetPos <= firstPos){
	        // Scroll up
	        mMode = MOVE_UP_POS;
	        distance = firstPos - targetPos + 1;
	    } 
	    else {
	        mMode = MOVE_DOWN_POS;
	        distance = targetPos - firstPos + 1;
	    }

	    // Calculate duration
	    if (distance > 0) {
	        // Shorter steps for longer distances use integer division. For example, a target 2
	        // rows away gives a distance of 3, so each step takes 83 ms.
	        mScrollDuration = SCROLL_DURATION / distance;
	    } 
	    else {
	        mScrollDuration = SCROLL_DURATION; 
	    }

	    mTargetPos = targetPos;
	    mLastSeenPos = -1;

	    mlist.post(this);
	}

	public void stop() {
		// Removes any pending pass so the scroll stops after the current step.
		mlist.removeCallbacks(this);
	}
}
