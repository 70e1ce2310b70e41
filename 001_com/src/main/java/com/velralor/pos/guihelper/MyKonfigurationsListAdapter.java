/*
 * Drag-and-sort cursor adapter that fills each row from cursor columns into views given by id,
 * following a per-column CHECK_* code. Checkboxes come from ints; text can be currency-formatted,
 * replaced by placeholders, bracketed or supplied by the subclass's getValue, and coloured via
 * getStatus. Images are shown, coloured or picked by number. Column indices are resolved once from
 * the from names, and newView caches the target views in a ViewHolder that bindView reads by
 * position. setFilter lowercases a search term, matching text in search columns is highlighted
 * green, and the row whose id equals actID gets its own background.
 */
package com.velralor.pos.guihelper;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.log.AppLog;

import com.velralor.pos.R;
import com.velralor.pos.common.PreisRunden;

import com.mobeta.android.dslv.ResourceDragSortCursorAdapter;

public abstract class MyKonfigurationsListAdapter extends ResourceDragSortCursorAdapter {

	public static final String TAG = "MyKonfigurationsListAdapter";
	
	/**
	 * The codes are ordered: on a TextView, values from CHECK_STATUS_GET_VALUE_OUTSIDE up take
	 * their text from getValue, and every code from CHECK_STATUS up except CHECK_STATUS_BRACKET
	 * also asks getStatus for the text colour.
	 */
	public static final int CHECK_NOTHING               = 0;
	public static final int CHECK_STATUS                = 1;
	public static final int CHECK_STATUS_BRACKET        = 2;
	public static final int CHECK_STATUS_GET_VALUE_OUTSIDE = 3;
	public static final int CHECK_ID_VISIBILITY         = 4;
	public static final int CHECK_IMG_BACKGROUND        = 5;
	public static final int CHECK_IMG_ICON              = 6;

	
	private int[]     mStatusColumn;	
	private int[]     mToID;
	private String[]  mFrom;
	/**
	 * Cursor column index for each from name; it is null until resolved or when a name is missing,
	 * and bindView then leaves the row unbound.
	 */
	private int[]     mFromIndex;
	private int       mAnzahl;	
	/**
	 * Compared with the row id column in bindView to pick the highlighted background.
	 */
	public long actID = -1;         //eine Zeile kann aktiviert/selektiert werden
	private int mColorNormal;
	private int mColorError;   
	/**
	 * Set by drop when an item really moved; nothing in this class clears it.
	 */
	public boolean mWasDropped = false;
	private String mFilter = "";
	private boolean[] mIsCurrency;
	private boolean[] mFromSearch;  //die Spalte die durchsucht wird
	
	// pSearchColum = eine Textspalte, die Suchen/Filter fähig ist
	// pCurrency = der Inhalt wird als Währungswert angesehen und mit PRunden gerundet
	// pExtraColumStatus = CHECK_*-Code je Spalte
	public MyKonfigurationsListAdapter(Context context, int layout, Cursor c, String[] from, boolean[] pSearchColum, int[] to, boolean[] pCurrency, int[] pExtraColumStatus, int pColorNormal, int pColorError) {
		super(context, layout, c);
		init(context,layout,c, from,pSearchColum, to, pCurrency, pExtraColumStatus, pColorNormal, pColorError);
	}

    /**
     * from, pSearchColum, pCurrency and pExtraColumStatus must be at least as long as to, because
     * to.length sets the column count; from and pSearchColum are kept by reference, the others are
     * copied.
     */
    private void init(Context context, int layout, Cursor c, String[] from, boolean[] pSearchColum, int[] to, boolean[] pCurrency, int[] pExtraColumStatus, int pColorNormal, int pColorError){
		mAnzahl            = to.length;
		mToID              = new int[mAnzahl];		
		mIsCurrency = new boolean[mAnzahl];
		mStatusColumn = new int[mAnzahl];
		mColorNormal  = pColorNormal;
		mColorError   = pColorError;  		//Farbe, wenn getStatus() false liefert
		mFrom		  = from;
		mFromSearch	  = pSearchColum;       //um zu wissen, ob die Filtersuche angewendet wird  
		
		for(int i=0;i<mAnzahl;i++) mToID[i] = to[i];   
		for(int i=0;i<mAnzahl;i++) mIsCurrency[i] = pCurrency[i];
		for(int i=0;i<mAnzahl;i++) mStatusColumn[i] = pExtraColumStatus[i];  //Status-Code je Column, für bind
		initFromColums(c);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    	//Views Array einlesen und die TextViews setzen
    	ViewHolder viewHolder = (ViewHolder) view.getTag();
    	// Retried on every bind while indices are unresolved, for example after construction with
    	// a null cursor.
    	initFromColums(cursor);
    	if(cursor!=null && mFromIndex !=null){
    		int status = 0;
    		String tmp;
    		String wText = "";
    		
    		for(int i=0;i<mAnzahl;i++){
    			View v = viewHolder.tv[i];
   			
    			if(v instanceof CheckBox){
    				CheckBox cb = (CheckBox) v;
    				// Any non-zero int checks the box.
    				cb.setChecked(cursor.getInt(mFromIndex[i]) != 0);
    				
    			}else if(v instanceof TextView){
    				SpannableString wSpanText = null;
    				int   l = 0;
    				
    				if(mIsCurrency[i]){
    					float pcf = cursor.getFloat(mFromIndex[i]);
	          		    // A NULL currency field shows "??? " plus the currency symbol; otherwise
	          		    // PreisRunden.PRunden formats the float.
	          		    if (cursor.isNull(mFromIndex[i])) {
	          		    	wText = "??? " +PreisRunden.getCurrencySymbol();	    			
	          		    } else {
	          		    	wText = PreisRunden.PRunden(pcf);
	          		    }
	          		    
    				} else {
			    		// Codes 3 to 6 on a TextView take their text from the subclass; if
			    		// getValue throws, an empty text is shown.
			    		if(mStatusColumn[i] >= CHECK_STATUS_GET_VALUE_OUTSIDE){		
			    			//Text von außen über getValue() holen
			    			try{
			    				wText = getValue(mFromIndex[i], cursor);
			    			} catch (Exception e) {
			    				wText = "";
			    				AppLog.logException(TAG,e);
			    			}
			    		} else {
							wText = cursor.getString(mFromIndex[i]);
					    	l = wText == null ? 0 : wText.length(); //null, Sonderfall extra
							// Example: CHECK_STATUS_BRACKET turns "abc" into "(abc)" and an empty
							// or NULL value into "(----)"; CHECK_STATUS shows "----" for empty or
							// NULL.
							if(mStatusColumn[i] == CHECK_STATUS_BRACKET){				
								if(l != 0) wText = "(" + wText + ")";
								else       wText = "(----)";
							}else if(mStatusColumn[i] == CHECK_STATUS && l==0) wText = "----";
			    		}

			    		//Suchen, um den Such-Term farblich zu setzen
			    		if (mFromSearch[i] && wText != null && mFilter != null && mFilter.length() > 0) {
				    		// The filter is already lowercase from setFilter, so only the cell
				    		// text is lowered, and only the first match is coloured; with filter
				    		// "ku" on "Kuchen", positions 0 to 2 turn green.
				    		int index = wText.toLowerCase().indexOf(mFilter); 
				    		if(index != -1){
	    						wSpanText = new SpannableString(wText);
	    						wSpanText.setSpan(new ForegroundColorSpan(Color.GREEN), index, index + mFilter.length(), 0);
				    		}
			    		}
    				}			    	
		    	  
			    	//TextView
			    	TextView tv = (TextView) v;	
			    	
			    	if(wSpanText == null){
			    		tv.setText(wText);  
			    	} else {
			    		tv.setText(wSpanText, TextView.BufferType.SPANNABLE);
		    		}		    	
			    	
			    	// Colouring runs after the text is set, for codes 1, 3, 4, 5 and 6; exceptions
			    	// from getStatus are only logged.
			    	status=mStatusColumn[i];
			    	if(status >= CHECK_STATUS && status != CHECK_STATUS_BRACKET){
			    		//frage nach Farbe
			    		try{
							if(getStatus(mFromIndex[i], cursor)) tv.setTextColor(mColorNormal);
							else								 tv.setTextColor(mColorError);
			    		} catch (Exception e) {
							  AppLog.logException(TAG,e);
						}
			    	}
			    	  
			      } else if(v instanceof ImageView) {
				   		if( mStatusColumn[i] == CHECK_ID_VISIBILITY){
		   		   			// Visibility follows the field type: non-zero numbers, non-empty
		   		   			// strings and non-null blobs show the image, while other values hide
		   		   			// it.
		   		   			if(Cursor.FIELD_TYPE_NULL==cursor.getType(mFromIndex[i])){
		   		   				//Feldtyp NULL
		   		   				if(cursor.getBlob(mFromIndex[i]) != null) v.setVisibility(View.VISIBLE);
	    	   				  	else                                      v.setVisibility(View.INVISIBLE);
	    	   		     
    	   				 } else if(Cursor.FIELD_TYPE_INTEGER == cursor.getType(mFromIndex[i])){
    	   					 if(cursor.getLong(mFromIndex[i]) != 0) v.setVisibility(View.VISIBLE);
	      				 	 else                                   v.setVisibility(View.INVISIBLE);
	    	   				 
    	   				 } else if(Cursor.FIELD_TYPE_FLOAT == cursor.getType(mFromIndex[i])){
    	   	   					 if(cursor.getFloat(mFromIndex[i]) != 0) v.setVisibility(View.VISIBLE);
    	   	   				 	 else                                    v.setVisibility(View.INVISIBLE);
	    	   				 
    	   				 } else if(Cursor.FIELD_TYPE_STRING == cursor.getType(mFromIndex[i])){
    	   	      					 tmp = cursor.getString(mFromIndex[i]);
	    	   	           				if(tmp != null && tmp.length() > 0) v.setVisibility(View.VISIBLE);
	    	   	   	           				else                                v.setVisibility(View.INVISIBLE);
	    	   	   				 			 
    	   				 } else if(Cursor.FIELD_TYPE_BLOB == cursor.getType(mFromIndex[i])){
    	   					 	if(cursor.getBlob(mFromIndex[i]) != null) v.setVisibility(View.VISIBLE);
    	   			   	 	  	else                                      v.setVisibility(View.INVISIBLE);			    	   			   
	    	   				 
    	   				 }      
	    	   		     
		    	   	} else if( mStatusColumn[i] == CHECK_IMG_BACKGROUND){
			    	   	//Bild-Feld wird Background Color bekommen
			    	   	long l = cursor.getInt(mFromIndex[i]);
			    	   	int  index = 0;
			    	   	// The number picks a group colour cyclically, and -1 uses the first
			    	   	// colour; with a table of 8 colours, 10 gives index 2.
			    	   	if(l != -1) index = (int)(l % MyProdukteCursorListAdapter.Produktgruppen_colors.length);
			    	   	if(index < MyProdukteCursorListAdapter.Produktgruppen_colors.length) ((ImageView) v).setBackgroundColor(MyProdukteCursorListAdapter.Produktgruppen_colors[index]);
		    	   		
		    	   	} else if( mStatusColumn[i] == CHECK_IMG_ICON ) {
		    	   		int l = cursor.getInt(mFromIndex[i]);
		    	   		if(l <= 0) ((ImageView) v).setImageResource(0);
		    	   		else {
		    	   			// Example: 7 becomes the drawable name ic_007; a name with no drawable
		    	   			// resource clears the image.
		    	   			String fileName = String.format("ic_%03d", l);
	    	   			
		    	   			int drawableresourceid = context.getResources().getIdentifier(fileName,"drawable", context.getPackageName());
		    	   			if(drawableresourceid > 0) ((ImageView) v).setImageResource(drawableresourceid);
		    	   			else                       ((ImageView) v).setImageResource(0); //ungueltiges
		    	   		}
		    	   	}    			
		    	}
		    }	    			    		
    		
    		// mRowIDColumn is the base adapter's id column; the active row gets safe_shape and
    		// every other row gets my_elev1, which also resets recycled views.
    		if(actID == cursor.getLong(mRowIDColumn)) view.setBackgroundResource(R.drawable.safe_shape);
    		else                                      view.setBackgroundResource(R.drawable.my_elev1);
    	}  //cursor nicht null
    }  

    /**
     * Receives the resolved column index and decides between the normal and the error colour for
     * status columns.
     */
    public abstract boolean getStatus(int fromIndex, Cursor c);

    /**
     * Supplies the text for TextView columns whose code is CHECK_STATUS_GET_VALUE_OUTSIDE or
     * higher.
     */
    public abstract String getValue(int fromIndex, Cursor c);
    
	@Override
	public void drop(int from, int to) {
		// A drop onto the same position is not counted as a change.
		if(from != to) {
			mWasDropped = true; 
		}
		super.drop(from, to);		
	}
	
	public void initFromColums(Cursor cursor){
		//**Index** = **Column_Nummer** der From_Spalten
		 try {
			 // Resolved only once, so later cursors reuse the first indices and must keep the same
			 // column order.
			 if(mFromIndex == null && cursor!=null){  //nur einmal holen
			    mFromIndex = new int[mAnzahl];
			    for(int i=0;i<mAnzahl;i++) mFromIndex[i] = cursor.getColumnIndexOrThrow(mFrom[i]);
			 }  
		 } catch( IllegalArgumentException iae ){ 
			 // Reset to null so bindView skips binding and the next bind tries again.
			 mFromIndex = null; //Spalte nicht im Cursor
		 }
	}  
	
    @Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		ViewHolder holder = new ViewHolder(mAnzahl);
		// Views are looked up once per row view, in to order, so bindView can index them like the
		// column arrays.
		for(int i=0;i<mAnzahl;i++) holder.tv[i] = view.findViewById(mToID[i]);  //Views cachen
		view.setTag(holder);
		return view;
    }  //newView 
    

	public static class ViewHolder {
          private View[] tv;
          
          public ViewHolder(int anzahl){
        	 tv = new View[anzahl];
          }  
    }    
	
	public void setFilter(String text) {
		// text must be non-null; the lowercased term is both passed to notiyFilterChanged and used
		// by bindView for highlighting.
		mFilter = text.toLowerCase(); 
		notiyFilterChanged(mFilter);
	}
	public abstract void notiyFilterChanged(String filter);
}
