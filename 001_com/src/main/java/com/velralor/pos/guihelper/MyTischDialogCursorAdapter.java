/*
 * Shows one list row per cursor row, with an order time, a rounded price, a payment-state icon
 * and, when Datenbankzugriff.ausgabestellenNurPrinter is 0, a processing-state icon. newView
 * inflates a row and caches its child views in a ViewHolder stored as the view's tag. bindView
 * fills that holder from the row id column and columns 1 to 4, and enables the pay/cancel and
 * change buttons from the permission flags. onClick climbs from the clicked view to the tagged row
 * view and passes its id to whichever listener matches the view id. The processing bitmaps are
 * decoded, shown and read from the cursor only under the same flag test.
 */
package com.velralor.pos.guihelper;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.ResourceCursorAdapter;

import com.velralor.pos.R;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.db.Datenbankzugriff;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyTischDialogCursorAdapter extends ResourceCursorAdapter implements View.OnClickListener {
	/**	Der DateParser als Class member. */
    private SimpleDateFormat mCurFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Keeps only hours and minutes of the parsed timestamp for display.
     */
    private SimpleDateFormat mPostFormater = new SimpleDateFormat("HH:mm");
    
    /**
     * Icons are decoded once in the constructor and reused for every row instead of per bind.
     */
    private Bitmap mBezahltIc;
    private Bitmap mNichtBezahltIc;
    private Bitmap mStroniertIc;
    /**
     * Decoded only when ausgabestellenNurPrinter is 0, otherwise these two stay null.
     */
    private Bitmap mBearbeitetIc;
    private Bitmap mNichtBearbeitetIc;
    
    /**
     * Permission flags that are checked only for rows in state 0.
     */
    private boolean mRightBezahlen;
    private boolean mRightStronieren;
	private boolean mRightRabatte;
	/**
	 * Any of these listeners may be null; onClick checks each one before calling it.
	 */
	private onTischDlgAnzeigeClickListener mAnzeigeClickListener;
	private onTischDlgBezahlenStornierenClickListener mBezahlenStornierenClickListener;
	private onTischDlgAendernClickListener mAendernClickListener;
	private onTischDlgPopupClickListener mPopupClickListener;
    
    public interface onTischDlgAnzeigeClickListener {
        void onTischDialogAnzeigeClick(long bonId);
    }
    
    public interface onTischDlgBezahlenStornierenClickListener {
        void onTischDialogBezahlenStornierenClick(long bonId);
    }
    
    public interface onTischDlgAendernClickListener {
        void onTischDialogAendernClick(long bonId);
    }
    
    public interface onTischDlgPopupClickListener {
        void onTischDialogPopupClick(long bonId, View v);
    }
    
    /**
     * Child views of one row. mId is overwritten on every bind, so a click on a recycled view
     * reports the row it currently shows.
     */
    public static class ViewHolder {
    	public TextView mBestellZeitTv;
    	public TextView mPreisTv;
    	public TextView mPreisOffenTv;
    	public Button mAnzeigenBt;
    	public Button mAendernBt;
    	public Button mBezahlenStornierenBt;
    	public ImageView mBearbeitetIv;
    	public ImageView mBezhaltIv;
    	public RelativeLayout mTextLayout;
    	public long mId;
    }
    
    public MyTischDialogCursorAdapter(Context context, Cursor c, onTischDlgAnzeigeClickListener anzeigeListener, onTischDlgBezahlenStornierenClickListener bezahlenStornierenListener, onTischDlgAendernClickListener aendernListener, onTischDlgPopupClickListener popupListener, 
			boolean rightBezahlen, boolean rightStronieren, boolean rightRabatte) {
		// Flag 0 registers no content observer, so the list changes only when a new cursor is
		// supplied.
		super(context, 2131558542, c, 0);
		
		Resources res = context.getResources();
	    mBezahltIc = BitmapFactory.decodeResource(res, R.drawable.coin_icon_checked_klein);
	    mNichtBezahltIc = BitmapFactory.decodeResource(res, R.drawable.coin_unpaid_icon_klein);
	    mStroniertIc = BitmapFactory.decodeResource(res, R.drawable.coin_delete_icon_klein);
	    if (Datenbankzugriff.ausgabestellenNurPrinter == 0) {
		    mBearbeitetIc = BitmapFactory.decodeResource(res, 2131231365);
		    mNichtBearbeitetIc = BitmapFactory.decodeResource(res, R.drawable.cheff_void);
	    }
	    
	    mAnzeigeClickListener = anzeigeListener;
	    mBezahlenStornierenClickListener = bezahlenStornierenListener;
	    mAendernClickListener = aendernListener;
	    mPopupClickListener = popupListener;
	    mRightBezahlen = rightBezahlen;
	    mRightStronieren = rightStronieren;
	    mRightRabatte = rightRabatte;
	}
	
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    	// Get the private ViewHolder for more "direct" access.
    	ViewHolder h = (ViewHolder) view.getTag();
    
    	if (cursor != null) {
    		try {	
    			// mRowIDColumn is the _id column index that CursorAdapter found when the cursor
    			// was set.
    			h.mId = cursor.getLong(mRowIDColumn);
    			// String in Date konvertieren:
    			Date bDate = null;
    			String postTime = "";
    	    	try {
    	    		// A value that does not match the pattern raises ParseException and leaves the
    	    		// time text empty.
    	    		bDate = mCurFormater.parse(cursor.getString(1));
    	    		// Datum anders Formatieren.
    	    		postTime = mPostFormater.format(bDate);
    	    	} catch (ParseException pe) {
    	    		postTime = "";
    	    	}
    	    	h.mBestellZeitTv.setText(postTime);
    	    	
    	    	float preis = cursor.getFloat(2);
    	    	h.mPreisTv.setText(PreisRunden.PRunden(preis));
    	    	// The open-price text is hidden only when the price is exactly 0.
    	    	h.mPreisOffenTv.setVisibility(preis == 0?View.GONE:View.VISIBLE);
    	    	
    	    	int zustand = cursor.getInt(3);
    	    	// Column 3: 0 shows the unpaid icon, 1 the paid icon and 2 the cancelled icon. Any
    	    	// other value leaves the icon and buttons as the recycled view had them.
    	    	if(zustand == 0) {
    	    		h.mBezhaltIv.setImageBitmap(mNichtBezahltIc);
    				// The change button's final state follows mRightRabatte. For example, bezahlen
    				// true and rabatte false enables pay/cancel and disables change.
    				if (mRightBezahlen || mRightStronieren) {
    					h.mBezahlenStornierenBt.setEnabled(true);
    					h.mAendernBt.setEnabled(true);
    					h.mAendernBt.setEnabled(mRightRabatte);
    				}
    				else {
    					h.mBezahlenStornierenBt.setEnabled(false);
    					h.mAendernBt.setEnabled(false);
    				}
    	    	}
    	    	else if(zustand == 1) {
    	    		h.mBezhaltIv.setImageBitmap(mBezahltIc);
    	    		h.mBezahlenStornierenBt.setEnabled(false);
    	    		h.mAendernBt.setEnabled(false);
    	    	}
    	    	else if(zustand == 2) {
    	    		h.mBezhaltIv.setImageBitmap(mStroniertIc);
    	    		h.mBezahlenStornierenBt.setEnabled(false);
    	    		h.mAendernBt.setEnabled(false);
    	    	}
    	    	
    	    	if (Datenbankzugriff.ausgabestellenNurPrinter == 0) {
	    	    	// Column 4 is read only under the same flag that decoded these icons; any
	    	    	// nonzero value counts as processed.
	    	    	zustand = cursor.getInt(4);
	    	    	if(zustand == 0) {
	    	    		h.mBearbeitetIv.setImageBitmap(mNichtBearbeitetIc);
	    	    	}
	    	    	else {
	    	    		h.mBearbeitetIv.setImageBitmap(mBearbeitetIc);
	    	    	}
    	    	}
    	    	
    	    	// The adapter itself handles all four clicks and tells them apart by view id in
    	    	// onClick.
    	    	h.mAnzeigenBt.setOnClickListener(this);
    	    	h.mAendernBt.setOnClickListener(this);
    	    	h.mBezahlenStornierenBt.setOnClickListener(this);
    	    	h.mTextLayout.setOnClickListener(this);
    	    } catch (Exception e) {
    		}
    	}
    }
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
    	// The superclass inflates the layout passed to the constructor.
    	View ret = super.newView(context, cursor, parent);
    
    	// Save the holder as the View's tag.
    	ViewHolder holder = new ViewHolder();
    	holder.mBestellZeitTv = (TextView) ret.findViewById(2131362604);
    	holder.mPreisTv = (TextView) ret.findViewById(2131362608);
    	holder.mPreisOffenTv = (TextView) ret.findViewById(2131362609);
    	holder.mBezhaltIv = (ImageView) ret.findViewById(2131362606);
    	holder.mBearbeitetIv = (ImageView) ret.findViewById(2131362602);
    	holder.mAnzeigenBt = (Button) ret.findViewById(2131362601);
    	holder.mAendernBt = (Button) ret.findViewById(2131362600);
    	holder.mBezahlenStornierenBt = (Button) ret.findViewById(2131362605);
    	holder.mTextLayout = (RelativeLayout) ret.findViewById(2131362607);
    	
    	// Hides the processing icon whenever its bitmaps were never decoded.
    	if (Datenbankzugriff.ausgabestellenNurPrinter == 0) {
    		holder.mBearbeitetIv.setVisibility(View.VISIBLE);
    	}
    	else {
    		holder.mBearbeitetIv.setVisibility(View.GONE);
    	}
    	
    	ret.setTag(holder);
    
    	return ret;
    }
    
	@Override
	public void onClick(View v) {
		try {
		    // The tagged row view is expected three parents above a button. If the layout nesting
		    // changes, the cast or tag lookup throws and the click does nothing.
		    View h = (View) v.getParent().getParent().getParent();
		    // Get the private ViewHolder for more "direct" access.
		    ViewHolder holder = (ViewHolder) h.getTag();
	
			switch (v.getId()) {
				case 2131362601:
					if(mAnzeigeClickListener != null) {
						mAnzeigeClickListener.onTischDialogAnzeigeClick(holder.mId);
					}
				break;
				case 2131362600:
					if(mAendernClickListener != null) {
						mAendernClickListener.onTischDialogAendernClick(holder.mId);
					}
				break;
				case 2131362605:
					if(mBezahlenStornierenClickListener != null) {
						mBezahlenStornierenClickListener.onTischDialogBezahlenStornierenClick(holder.mId);
					}
				break;
				case 2131362607:
					// The text layout is one level below the tagged row view, so the holder is
					// taken from its direct parent. The layout itself is passed on as the view
					// argument.
					View p = (View) v.getParent();
					// Get the private ViewHolder for more "direct" access.
					holder = (ViewHolder) p.getTag();
					if(mPopupClickListener != null) {
						mPopupClickListener.onTischDialogPopupClick(holder.mId, v);
					}
				break;
			}
		}
		catch (Exception e) {
		}
	}
}
