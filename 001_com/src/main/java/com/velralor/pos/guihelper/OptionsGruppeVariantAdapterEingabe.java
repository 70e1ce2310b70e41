/*
 * Binds cursor rows of option variants into list rows whose mapped views are check boxes or text
 * views, and records which rows are selected in mChecked. newView builds each row once, strikes
 * through unavailable variants and wires the click listeners; bindView fills the text and restores
 * each check box from mChecked. Check box clicks go through mCbClickListener into
 * putCheckBoxState, which applies the single-choice, multi-choice or select-all rules. The
 * supplied listener is told about single-choice check box clicks and about clicks on rows that
 * have no clickable check box.
 */
package com.velralor.pos.guihelper;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import app.log.AppLog;

import com.velralor.pos.R;
import com.velralor.pos.common.PreisRunden;

import java.util.LinkedHashMap;

public class OptionsGruppeVariantAdapterEingabe extends SafeSimpleCursorAdapter
{
	public static final String TAG = "OptionsGruppeAdapterEingabe";
	private boolean mMultiChoice;
	private boolean mOptional;
	/**
	 * Selected rows, keyed by cursor position, with the row id as value; a row is selected exactly
	 * when its position is a key.
	 */
	public LinkedHashMap<Integer, Long> mChecked;
	/**
	 * When true, every bound row is put into mChecked and its check boxes are disabled, so the
	 * selection cannot be changed by touch.
	 */
	private final boolean mAll;
	/**
	 * One entry per mapped column, parallel to mTo: null means a signed price with a plus sign for
	 * positive values, true a plain price, false the raw string.
	 */
	private Boolean[] mCurrency;
	private OnOptionsVariantSelectListener mOnOptionVariantSelectListener;
	/**
	 * Cursor column holding the availability value; a value of 0 or less marks the variant as
	 * unavailable, and only an index above 1 enables the disabled view type.
	 */
	private int mEnableColumnIndex;

	private static final int VIEW_TYPE_ENABLE = 0;
	private static final int VIEW_TYPE_DISABLE = 1;
	private static final int VIEW_TYPE_COUNT = 2;

	public OptionsGruppeVariantAdapterEingabe(Context context, int layout, String[] from, int[] to, Boolean[] currency, boolean multiChoice, boolean optional, boolean alle, OnOptionsVariantSelectListener onOptionsVariantSelectListener, int enableColumnIndex) {
		super(context, layout, null, from, to, 0);
		mCurrency=currency;
		mMultiChoice=multiChoice;
		mOptional=optional;
		mChecked=new LinkedHashMap<Integer, Long>();
		mOnOptionVariantSelectListener=onOptionsVariantSelectListener;
		mEnableColumnIndex=enableColumnIndex;
		mAll=alle;
	}

	/**
	 * Cached per row in the row's tag: the views found for mTo in the same order, plus the cursor
	 * row id, cursor position and availability value written by bindView.
	 */
	public static class ViewHolder {
		public View[] mView;
		public long mId;
		public int mPos;
		public int mVerfuegbar;
		public ViewHolder(int length) {
			mView=new View[length];
		}
	}

	View.OnClickListener mCbClickListener= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The check box must be a direct child of the row view, because the ViewHolder is read
			// from the parent's tag set in newView.
			View l=(View) v.getParent();
			ViewHolder vh;
			vh = (ViewHolder) l.getTag();
			CheckBox cb=(CheckBox) v;
			boolean checked=cb.isChecked();
			boolean variantAvailable = vh.mVerfuegbar > 0;
			
			// In single-choice mode a required group may not be left empty: unchecking an
			// available variant is undone and nothing is recorded.
			if(!mMultiChoice&&!checked)
			{
				if(!mOptional&&variantAvailable)
				{
					cb.setChecked(!checked);	//previous state
					return;
				}
			}
			long id=vh.mId;
			int pos=vh.mPos;
			// An unavailable variant is never stored as selected, whatever state the check box
			// shows.
			if(!variantAvailable) {
				putCheckBoxState(pos, id, false);
			}else {
				putCheckBoxState(pos, id, checked);
			}
			// Single choice also reports to the listener with id 0; if the variant is unavailable
			// the check box is forced back to unchecked afterwards.
			if(!mMultiChoice && mOnOptionVariantSelectListener !=null) {
				mOnOptionVariantSelectListener.onOptionsVariantSelected(0, vh.mVerfuegbar);
				if(vh.mVerfuegbar <= 0) {
					putCheckBoxState(pos, id, false);
					cb.setChecked(false);
				}
			}
		}
	};

	/** OnClickListener fuer Layout mit CB fuer Mehrfachauswahl (!mAll)
			Weiterleitung an CheckBoxen */
	View.OnClickListener mDummyLayClickListener = new View.OnClickListener(){

		// performClick on each child check box toggles it and then runs its own mCbClickListener,
		// so a tap on the row behaves like a tap on the box.
		public void onClick(View v)
		{
			View w;
			for (int i = 0; i < ((ViewGroup)v).getChildCount(); ++i) {
				w = ((ViewGroup)v).getChildAt(i);
				if(w instanceof CheckBox) {
					w.performClick();
				}
			}
		}
	};

	/** OnClickListener fuer Layout (ohne CB) */
	View.OnClickListener mLayClickListener= new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			// Used for rows without a clickable check box; reports the row id and availability
			// directly, without touching mChecked.
			ViewHolder vh= (ViewHolder) v.getTag();
			mOnOptionVariantSelectListener.onOptionsVariantSelected(vh.mId, vh.mVerfuegbar);
		}
	};


	/**
	 * In multi-choice or select-all mode only this position's entry changes. In single choice,
	 * checking clears every other entry and notifies the adapter so the other visible rows rebind
	 * and show unchecked; unchecking only removes this position.
	 */
	private void putCheckBoxState(int pos, long id, boolean checked) {
		try{
			if (mMultiChoice || mAll) {
				if (mChecked.containsKey(pos)) {
					mChecked.remove(pos);
				}
				if (checked) {
					mChecked.put(pos, id);
				}
			}else {
				if(checked) {
					mChecked.clear();
					if (checked) {
						mChecked.put(pos, id);
					}
					notifyDataSetChanged();
				}else {
					mChecked.remove(pos);
				}
			}
		}catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	private void setCheckBoxState(CheckBox cb, int pos) {
		if(mChecked.containsKey(pos)) {
			cb.setChecked(true);
		}else {
			cb.setChecked(false);
		}
	}

	@Override
	public void bindView(View v, Context context, Cursor c) {
	    // The ViewHolder was attached in newView; id, position and availability are refreshed on
	    // every bind because row views are recycled for other cursor rows.
	    final ViewHolder vh=(ViewHolder) v.getTag();
		if (c != null) {
			try {
				long id = c.getLong(mRowIDColumn);
				int pos = c.getPosition();
				vh.mId = id;
				vh.mPos = pos;
				vh.mVerfuegbar = c.getInt(mEnableColumnIndex);
				for (int i = 0; i < mTo.length; i++) {
					Boolean isCurrency = mCurrency[i];
					String text;
					// Example: a value of 1.5 becomes "+" followed by the rounded price, while 0
					// and negative values get no added sign.
					if (isCurrency == null) {
						float currency = c.getFloat(mFrom[i]);
						//Positiver Optionszusatz mit Pluszeichen
						if (currency > 0) {
							text = "+" + PreisRunden.PRunden(currency);
						} else {
							text = PreisRunden.PRunden(currency);
						}
					} else if (isCurrency) {
						text = PreisRunden.PRunden(c.getFloat(mFrom[i]));
					} else {
						text = c.getString(mFrom[i]);
					}

					View columnView = vh.mView[i];
					if (columnView instanceof CheckBox) {
						CheckBox cb = (CheckBox) columnView;
						cb.setText(text);

						// Select-all mode marks each row as it is bound, so only rows that have
						// been bound at least once are in mChecked.
						if (mAll) {
							putCheckBoxState(pos, id, true);
						}
						// Restoring from mChecked is needed because a recycled check box still
						// shows the state of the row it was last bound to.
						setCheckBoxState(cb, pos);

					} else if (columnView instanceof TextView) {
						TextView tv = (TextView) columnView;
						tv.setText(text);
					}
				}
			} catch (Exception ignored) {}
		}
	}

	/** Nicht verfuegbare Varianten (Wert in mEnableColumnIndex <= 0) erhalten einen eigenen View-Typ */
	@Override
	public int getItemViewType(int position) {
		// Gives unavailable rows their own view type because newView styles them struck through
		// only when the view is created; with one type a struck-through view could be recycled for
		// an available row. Moving the cursor here repositions the adapter's cursor as a side
		// effect.
		try {
			if (mEnableColumnIndex > 1) {
				Cursor c = getCursor();
				if(c == null || c.isClosed() || position < 0 || position >= c.getCount())
					return VIEW_TYPE_ENABLE;
				if (!c.moveToPosition(position)) return VIEW_TYPE_ENABLE;
				if (c.getInt(mEnableColumnIndex) <= 0) {
					return VIEW_TYPE_DISABLE;
				}
			}
		} catch (Exception e) {
			AppLog.log(TAG, "getItemViewType: stale cursor at pos " + position + ": " + e);
		}
		return VIEW_TYPE_ENABLE;
	}

	@Override
	public int getViewTypeCount() {
		// Must stay consistent with getItemViewType: two types only when the availability column
		// is in use.
		if (mEnableColumnIndex > 1) {
			return VIEW_TYPE_COUNT;
		}
		return 1;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
	    View v=super.newView(context,cursor,parent);
	    ViewHolder vh=new ViewHolder(mTo.length);
		boolean var_disabled = false;
		// The cursor is positioned at the row being created, so its availability decides the
		// styling this view keeps for its whole life.
		if (mEnableColumnIndex > 1) {
			var_disabled = cursor.getInt(mEnableColumnIndex) <= 0 ? true : false;
		}
		boolean clickableCB = false;
	    int i=0;
		for(int tId:mTo)
	    {
			View tv=v.findViewById(tId);
			if(tv instanceof CheckBox) {
				CheckBox cb=(CheckBox) tv;
				// Without select-all, check boxes are clickable; in select-all mode they are
				// disabled and show the forced selection.
				if(!mAll)
				{
					cb.setOnClickListener(mCbClickListener);
					cb.setEnabled(true);
					clickableCB = true;
				}else
				{
					cb.setEnabled(false);
				}
			}
			if (var_disabled && tv instanceof TextView) {
				//Nicht verfuegbare Variante durchgestrichen darstellen
				TextView text = (TextView)tv;
				text.setTextAppearance(context, R.style.list_item_product_disabled);
				text.setPaintFlags(text.getPaintFlags() |  Paint.STRIKE_THRU_TEXT_FLAG);
			}
			vh.mView[i++]=tv;
	    }

	    // In select-all mode the row gets no click listener at all; otherwise a row with a
	    // clickable check box forwards taps to it, and a row without one reports the tap through
	    // mLayClickListener.
	    if(!mAll)
		{
			if (clickableCB) {
				v.setOnClickListener(mDummyLayClickListener);
			} else {
				v.setOnClickListener(mLayClickListener);
			}
		}
		v.setTag(vh);
	    return v;
	}

	public interface OnOptionsVariantSelectListener {
		void onOptionsVariantSelected(long id, int verfuegbar);
	}
}
