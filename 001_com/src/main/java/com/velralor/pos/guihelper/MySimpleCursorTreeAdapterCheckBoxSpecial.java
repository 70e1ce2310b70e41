/*
 * Expandable list adapter for multi-column child rows: each child row view shows numberColumns
 * consecutive rows of the child cursor, with comment icons, strike-through for rows whose storno
 * column is nonzero, and optional sub-child text. Check states come from the child cursor's
 * bearbeitet and storno columns; getChildrenCursor and initChildGroupCheckboxStatus store child
 * states through the superclass. A group's state is derived either from its children or from the
 * group cursor's average columns. initCheckboxStatus picks the first group in state 0 or 3 as
 * active_group, and binding draws that group with the focused drawables and the rest with the
 * other set.
 */
package com.velralor.pos.guihelper;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velralor.pos.common.PreisRunden;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public abstract class MySimpleCursorTreeAdapterCheckBoxSpecial extends MySimpleCursorTreeAdapterCheckBox  {

	private int mfocusedGroupCollapseDrawable;
	private int mfocusedGroupExpandDrawable;
	private int mNotfocusedGroupCollapseDrawable;
	private int mNotfocusedGroupExpandDrawable;
	/**
	 * Position of the group drawn with the focused backgrounds; -1 when initCheckboxStatus found
	 * no group in state 0 or 3.
	 */
	public int active_group=-1;
	/**
	 * Set when initCheckboxStatus chooses a group and not cleared anywhere in this class.
	 */
	private boolean active_group_flag=false;

	private int mfocusedChildNotLastLayout;
	private int mfocusedChildLastLayout;
	private int mNotfocusedChildNotLastLayout;
	private int mNotfocusedChildLastLayout;

	private int mfocusedGroupButtonLayout;
	private int mNotfocusedGroupButtonLayout;

	private int mChildBearbeitetFrom;
	private int mCommentColumnPos;
	private int mCommentIcon;
	private int mStornoColumnPos;
	private int mGroupAvgStornoPos;
	private int mGroupAvgPos;
	
	/**
	 * Maps child id to its nonzero storno value; filled only as children are bound, so a child not
	 * yet bound reads as 0.
	 */
	public Hashtable<Long, Integer> mStornoChilds;

	private onChildTextViewclickListener mChildTextViewclickListener;
	
	/**
	 * Click payload kept as the tag of a commented child TextView; the private constructor means
	 * only the enclosing adapter creates it.
	 */
	public static class TextViewInfo {
		private long id;
	    private String TvText;

	    private TextViewInfo() {}
	}
	
	public MySimpleCursorTreeAdapterCheckBoxSpecial(Context context,
			Cursor cursor,
			int groupLayout,
			String[] groupFrom,
			int[] groupTo,
			int[] groupTypes,
			int childLayout,
			String[] childFrom,
			int[] childTo,
			int[] childType,
			int numberColumns,
			int focusedGroupCollapseDrawable,
			int focusedGroupExpandDrawable,
			int NotfocusedGroupCollapseDrawable,
			int NotfocusedgroupExpandDrawable,
			int focusedChildNotLastLayout,
			int focusedChildLastLayout,
			int NotfocusedChildNotLastLayout,
			int NotfocusedChildLastLayout,
			int focusedGroupButtonLayout,
			int NotfocusedGroupButtonLayout,
			int ChildBearbeitetFrom,
			int CommentColumnPos,
			int CommentIcon,
			int StornoColumnPos,
			int GroupAvgStornoPos,
			int GroupAvgPos,
			String subChildFrom,
			int[] subChildTo) {

		super(context, cursor,
				groupLayout,
				groupFrom,
				groupTo,
				groupTypes,
				childLayout,
				childFrom,
				childTo,
				childType,
				null,
				subChildFrom,
				subChildTo);

		// Stores the drawables, layouts and column positions and creates the empty storno map, all
		// before any bind can run.
		init(cursor, focusedGroupCollapseDrawable, focusedGroupExpandDrawable, NotfocusedGroupCollapseDrawable,
				NotfocusedgroupExpandDrawable, focusedChildNotLastLayout, focusedChildLastLayout, 
				NotfocusedChildNotLastLayout, NotfocusedChildLastLayout, focusedGroupButtonLayout, NotfocusedGroupButtonLayout,
				numberColumns, ChildBearbeitetFrom, CommentColumnPos, CommentIcon, StornoColumnPos, GroupAvgStornoPos, GroupAvgPos);

	}
	/**
	 * Returns 0 for ids with no entry, and putStorno leaves no entry for a storno value of zero.
	 */
	private int getStorno(long childid){
		if(mStornoChilds.containsKey(childid)){
			return mStornoChilds.get(childid);
		}
		return 0;
	}
	/**
	 * Receives the count from initCheckSubChild, the sub-child TextView and the row's storno
	 * value; called only when that count is above zero.
	 */
	public abstract void bindSubChild(long childid, TextView textView, int storno);

	private void init(Cursor cursor, int focusedGroupCollapseDrawable, int focusedGroupExpandDrawable, int NotfocusedGroupCollapseDrawable,
			int NotfocusedgroupExpandDrawable, int focusedChildNotLastLayout, int focusedChildLastLayout, 
			int NotfocusedChildNotLastLayout, int NotfocusedChildLastLayout, int focusedGroupButtonLayout, int NotfocusedGroupButtonLayout,
			int numberColumns, int ChildBearbeitetFrom, int CommentColumnPos, int CommentIcon,
			int StornoColumnPos, int GroupAvgStornoPos, int GroupAvgPos){
		
		mfocusedGroupCollapseDrawable = focusedGroupCollapseDrawable;
		mfocusedGroupExpandDrawable = focusedGroupExpandDrawable;
		mNotfocusedGroupCollapseDrawable = NotfocusedGroupCollapseDrawable;
		mNotfocusedGroupExpandDrawable = NotfocusedgroupExpandDrawable;
		mfocusedChildNotLastLayout = focusedChildNotLastLayout;
		mfocusedChildLastLayout = focusedChildLastLayout;
		mNotfocusedChildNotLastLayout = NotfocusedChildNotLastLayout;
		mNotfocusedChildLastLayout = NotfocusedChildLastLayout;
		mfocusedGroupButtonLayout = focusedGroupButtonLayout;
		mNotfocusedGroupButtonLayout = NotfocusedGroupButtonLayout;
		mNumberColumns = numberColumns;
		mChildBearbeitetFrom = ChildBearbeitetFrom;
		mCommentColumnPos = CommentColumnPos;
		mCommentIcon = CommentIcon;
		mStornoColumnPos = StornoColumnPos;
		mStornoChilds = new Hashtable<Long, Integer>();
		mGroupAvgStornoPos = GroupAvgStornoPos;
		mGroupAvgPos = GroupAvgPos;
	}	
    @Override
    public void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild, int groupPos, int childPos) {
    	// Any exception in the body is caught and dropped, leaving the row as far as it was bound.
    	try{
	        // Columns are resolved from the first non-null child cursor; with a null cursor
	        // nothing is bound and the lookup is tried again on the next bind.
	        if (mChildFrom == null) {
	        	if(cursor == null) return;
	        	initChildrenFromColumns(mChildFromNames, cursor);
	        }
	        if (cursor != null) {
	            final int count = mChildTo.length;
	            
	            final int numberColumns = mNumberColumns;
	            int CursorTextViewPos;
	            String text;
	            String comment;
	            ViewHolderChild holder;
	            TextView childTextView;
	            long subChildCount;
	            int CountText = 0;
	            int CountCheckBox = 0;
	            int storno = 0;
	            for (int i = 0; i < count; i++) {
	            	// view must carry a ViewHolderChild tag whose vChildTo entries line up with
	            	// mChildTo.
	            	holder = (ViewHolderChild) view.getTag();
	                final View v = holder.vChildTo[i];
	                if (v != null) {
	                    if (v instanceof CheckBox) {
	                    	// The k-th checkbox of child row childPos reads cursor row k +
	                    	// childPos * numberColumns; with 3 columns, childPos 2 and the second
	                    	// checkbox (k = 1), that is row 7. A position past the end hides the
	                    	// checkbox, as in a partly filled last row.
	                    	CursorTextViewPos = CountCheckBox + (childPos * numberColumns);
	                    	if (cursor.moveToPosition(CursorTextViewPos)){
	                    		v.setVisibility(View.VISIBLE);
		                        setChildViewCheckBox((CheckBox) v, cursor.getLong(0), groupPos, CursorTextViewPos);
	                    	}else{
	                    		v.setVisibility(View.INVISIBLE);
	                    	}
	                    	CountCheckBox++;
	                    } else if (v instanceof TextView) {
	                    	childTextView = (TextView) v;
	                    	if (numberColumns > 1) {
		                    	CursorTextViewPos = CountText + (childPos * numberColumns);
		                    	if (cursor.moveToPosition(CursorTextViewPos)){
			                        // mChildTo holds the views of every column, so length /
			                        // numberColumns views belong to one column, and the modulo
			                        // maps view i back to its column index; with 6 views and 3
			                        // columns, i = 4 reads mChildFrom[0].
			                        text = cursor.getString( mChildFrom[i % (mChildTo.length / mNumberColumns)]);
			                        childTextView.setVisibility(View.VISIBLE);
			                        comment = cursor.getString( mCommentColumnPos);
			                        storno = cursor.getInt( mStornoColumnPos);
		                    	}else{
		                    		text = null;
		                    		childTextView.setVisibility(View.INVISIBLE);
			                        comment = null;
		                    	}
	                    	} else {
		                        // With one column the cursor already stands on this child's row,
		                        // so no repositioning is needed.
		                        text = cursor.getString( mChildFrom[i]);
		                        comment = cursor.getString( mCommentColumnPos);
		                        storno = cursor.getInt( mStornoColumnPos);
	                    	}
	                    	if (text != null) {
		                        setViewText((TextView) v, text, -1);
			                    
			                    // Both branches set the icon and listener because row views are
			                    // reused; a commented row gets the icon at the left and a click
			                    // listener that passes its text and row id.
			                    if ((comment == null) || (comment.length() == 0)) {
			                    	childTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);			                        
			                    	childTextView.setOnClickListener(null);
			                    } else {
			                    	childTextView.setCompoundDrawablesWithIntrinsicBounds(mCommentIcon, 0, 0, 0);		                        
			                        setViewTextListener((TextView)v, text, cursor.getLong(0));
			                    }
		                        // Strike-through is cleared explicitly for storno 0 so a reused
		                        // view does not keep it from an earlier row.
		                        if (storno==0){
			    	                childTextView.setPaintFlags(childTextView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
			    				} else {
			    					childTextView.setPaintFlags(childTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			    				}
		                        // Records the state for getChildStornoStatus; the map only knows
		                        // rows that have been bound.
		                        putStorno(cursor.getLong(0), storno);
	    			            if (mSubChildFromName != null ){
	    			            	subChildCount = initCheckSubChild(cursor);
	    			            	// vSubChildTo is indexed by the count of text views, not by i,
	    			            	// so there is one sub-child view per TextView in the row.
	    			            	childTextView = holder.vSubChildTo[CountText];
	    			            	if(subChildCount > 0){
	    			            		childTextView.setVisibility(View.VISIBLE);
		    		                	bindSubChild(subChildCount, childTextView, storno);
									}else{
	    			            		childTextView.setVisibility(View.GONE);
									}		    			        	
		    		            }
	                    	}else{
	                    		// No text means no cursor row for this column, so its sub-child
	                    		// view is removed from the layout too.
	                    		holder.vSubChildTo[CountText].setVisibility(View.GONE);
	        		        }
	                    	CountText++;
	                    } else {
	                        throw new IllegalStateException(
	                                "MySimpleCursorTreeAdapterCheckBox can bind values only to TextView, Button and CheckBox!");
	                    }
	                }
	            }
	            // The background depends on whether this group is active_group and whether the
	            // child is the last one, picking one of four layouts.
	            if (active_group==groupPos){
			            if (isLastChild)view.setBackgroundResource(mfocusedChildLastLayout);
			            else view.setBackgroundResource(mfocusedChildNotLastLayout);
	            }
				else {
					if (isLastChild)view.setBackgroundResource(mNotfocusedChildLastLayout);
					else view.setBackgroundResource(mNotfocusedChildNotLastLayout);
				}
	    	}
    	} catch (Exception e){
    	}
    }	

    /**
     * The old entry is removed first, so a storno value changed back to 0 leaves no entry.
     */
    private void putStorno(long childid, int storno){
    	if(mStornoChilds.containsKey(childid))mStornoChilds.remove(childid);
		if(storno != 0) mStornoChilds.put(childid, storno);
    }
    @Override
    public void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded, int groupPos) {
        if (mGroupFrom == null) {
            if(cursor == null) return;
        	initGroupFromColumns(mGroupFromNames, cursor);
        }
        if (cursor != null) {
        	// This local shadows the field of the same name and carries the button background
        	// chosen for focused or other groups into bindGroupViewSpecial.
        	int mfocusedGroupButtonLayout;
            if (active_group==groupPos){
            	if (isExpanded)view.setBackgroundResource(mfocusedGroupExpandDrawable);
        		else view.setBackgroundResource(mfocusedGroupCollapseDrawable);
        		mfocusedGroupButtonLayout = this.mfocusedGroupButtonLayout;
            }else {
			    if (isExpanded)view.setBackgroundResource(mNotfocusedGroupExpandDrawable);
        	    else view.setBackgroundResource(mNotfocusedGroupCollapseDrawable);
        	    mfocusedGroupButtonLayout = mNotfocusedGroupButtonLayout;
            }
        	bindGroupViewSpecial(view, context, cursor, isExpanded, groupPos, mfocusedGroupButtonLayout);
        }
	}
    /**
     * layout is the background for Button views; 0 leaves the button's background unchanged.
     */
    public void bindGroupViewSpecial(View view, Context context, Cursor cursor, boolean isExpanded, int groupPos, int layout) {
    	try{
	        if (mGroupFrom == null) {
	        	if(cursor == null) return;
	            initGroupFromColumns(mGroupFromNames, cursor);
	        }
	
	        final int groupCount = mGroupTo.length;
	        int checkstatus;
	        long groupid;
	        for (int i = 0; i < groupCount; i++) {
	        	ViewHolderGroup holder = (ViewHolderGroup) view.getTag();
	            final View v = holder.vGroupTo[i];
	            if (v != null) {
	            	if (v instanceof CheckBox) {
	            		groupid = cursor.getLong(0);
	            		// State 1 from getGroupCheckStatus is kept; any other value is recomputed
	            		// from the group cursor's average storno and average price columns and
	            		// stored.
	            		checkstatus = getGroupCheckStatus(groupid);
	            		if(checkstatus != 1){
	            			checkstatus = 2;
	            			float stornos = cursor.getFloat(mGroupAvgStornoPos);
	            			float prices = cursor.getFloat(mGroupAvgPos);
	            			// Trace: an average storno of 1 gives 2; 0.5 with a nonzero price
	            			// average gives 3; 0, any other value outside (0, 1), or a zero price
	            			// average gives 0.
	            			if(stornos != 1){
		            			if(stornos>0 && stornos<1 && prices != 0) checkstatus = 3;
		            			else checkstatus = 0;
	            			}else checkstatus = 2;
	            			putGroupCheckStatus(groupid, checkstatus);
	            		}	            		
	                    setGroupViewCheckBox((CheckBox) v, groupid, groupPos);
	                } else if (v instanceof Button) {
		    			if (layout!=0) v.setBackgroundResource(layout);
		                setGroupViewButton((Button) v, cursor.getLong(0), groupPos);
	                } else if (v instanceof TextView) {
	                    String text = "";
	                    // mTypeGroup[i] chooses the format: 0 shows the raw string, 1 the float
	                    // through PreisRunden.PRunden, and 2 a "yyyy-MM-dd HH:mm:ss" timestamp cut
	                    // to HH:mm, so a time of 14:05:30 shows 14:05. Any other type leaves the
	                    // text empty.
	                    if(mTypeGroup[i] == 0 ){
	                    	text = cursor.getString( mGroupFrom[i]);
	                    }else if(mTypeGroup[i] == 1){
	                    	text = PreisRunden.PRunden(cursor.getFloat( mGroupFrom[i]));
	                    }else if(mTypeGroup[i] == 2){
                    		String hTime = "";
	                    	try {
		                        DateFormat df =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		                        Date date = df.parse(cursor.getString( mGroupFrom[i]));
		                        DateFormat df2 =new SimpleDateFormat("HH:mm");
		                        hTime = df2.format(date);
		                    }catch (ParseException e){
			                    hTime = "";
		                    }
			                text = hTime;     
	                    }
	                    
	                    setViewText((TextView) v, text , i);
	                }
	            }
	        }
	        // The group bind listener runs after all views are set, so what it changes is not
	        // overwritten by this method.
	        if (mGroupBindListener != null) mGroupBindListener.onGroupBind(cursor,view,groupPos);
	
    	} catch (Exception e){
    		
    	}
    }
    
    /**
     * Empty; sub-child text is bound through the three-argument abstract bindSubChild instead.
     */
    @Override
    public void bindSubChild(long childid, long groupid, TextView[] textViews) {
    }
    
    /**
     * Maps the position to a child id and looks it up in mStornoChilds, so it answers 0 for
     * children not yet bound.
     */
    public int getChildStornoStatus(int groupPosition, int childPosition){
    	return getStorno(getChildId(groupPosition, childPosition));
    }

    public abstract Cursor getChildrenCursorEx(int groupPosition, Cursor cursor);

    @Override
    public Cursor getChildrenCursor(int groupPosition, Cursor cursor) {			
    	int checkstatus;
    	// Every non-storno row gets a child state before the cursor is returned: 2 when the
    	// bearbeitet column is nonzero, else 0. Storno rows keep whatever state they had.
    	Cursor tempCursor = getChildrenCursorEx( groupPosition,  cursor);
		if(tempCursor.moveToFirst())
			do{
		    	if(tempCursor.getInt( mStornoColumnPos)==0){
		    		if(tempCursor.getInt(mChildBearbeitetFrom)==0){
		    			checkstatus = 0;
		    		}else{
		    			checkstatus = 2;
		    		}
		    		putChildCheckStatus(tempCursor.getLong(0), checkstatus);
		    	}
			}while(tempCursor.moveToNext());
		// When the cursor has rows, the loop leaves it after its last row, so readers position it
		// before use.
		return tempCursor;

    }
    public void initCheckboxStatus(){
    	// Child states are rebuilt before each group's status is read, so the choice of
    	// active_group uses current states; only the first group in state 0 or 3 becomes active.
    	for(int i=0;i<getGroupCount();i++){
    		initChildGroupCheckboxStatus(i);
    		int status = getGroupCheckStatus(i);
    		if((status == 3) || (status == 0)){
            	if(!active_group_flag){
            		active_group_flag=true;
            		active_group = i;
            	}
    		}
    	}
    	// Resets to -1 only when no group has ever been chosen; once the flag is set, later calls
    	// keep the earlier active_group.
    	if(!active_group_flag)active_group=-1;
    }
    
    /**
     * All children done (state 2 or storno) gives the group 2, some gives 3, and none leaves the
     * group state as it was. For example, 4 children with 1 storno and 2 marked bearbeitet count 3
     * of 4, giving 3; a group with no children gives 2, since 0 equals 0.
     */
    public void initChildGroupCheckboxStatus(int groupPosition){
    	if (groupPosition >= getGroupCount()) return;
    	int checkstatus;
    	int childCount = getChildrenMemberCount(groupPosition);
    	int countChecks = 0;
    	for(int i=0;i<childCount;i++){
    		Cursor child = getChild(groupPosition, i);
    		// Uses getChild's cursor for child i and moves it to row i before reading the
    		// bearbeitet column.
    		if(child.moveToPosition(i)){
	    		// Storno children are not given a state here but still count as done.
	    		if(getChildStornoStatus(groupPosition,i)==0){
		    		if(child.getInt(mChildBearbeitetFrom)==0)
		    			checkstatus = 0;
		    		else
		    			checkstatus = 2;
		    		putChildCheckStatus(groupPosition, i, checkstatus);
		    		
		    		if(checkstatus == 2) countChecks++;
			    	
	    		} else countChecks++;
    		}
    	}
    	if(childCount == countChecks){ 
			putGroupCheckStatus(groupPosition, 2);
		}
		else if(countChecks != 0)putGroupCheckStatus(groupPosition, 3);
    	
    }
    
    @Override
    public void setViewText(TextView v, String text, int posSubChild) {
        super.setViewText(v, text, posSubChild);
    }
    
    private void setViewTextListener(TextView v, String text, long Id) {
        TextViewInfo tvInfo = new TextViewInfo();
        tvInfo.id = Id;
        tvInfo.TvText = text;
    	// The tag replaces any earlier one, and the click handler reads it at click time, so it
    	// reports the row bound last.
    	v.setTag(tvInfo);

    	v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	TextViewInfo tvInfo = (TextViewInfo)((TextView) v).getTag();
            	// Clicks do nothing until setonChildTextViewclickListener has set a listener.
            	if (mChildTextViewclickListener != null)
            		mChildTextViewclickListener.onChildTextViewClick(tvInfo.TvText, tvInfo.id);
            }
        });
    }
	
	public void setonChildTextViewclickListener(onChildTextViewclickListener monChildTextViewclickListener) {
		mChildTextViewclickListener = monChildTextViewclickListener;
	}

}
