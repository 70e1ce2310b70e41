/*
 * Binds cursor rows to list rows, of which one at a time can be picked with a checkbox. A click
 * stores the row's id, rebinds all rows so only that row's CheckBox is checked, and reports the id
 * and the text of the first mapped view to the listener. Columns whose mFromHide entry is true are
 * shown: an empty value is replaced by the view's tag in angle brackets in italics, and the filter
 * text is marked in green where mFromSearch allows. All other columns are hidden. The adapter
 * starts without a cursor.
 */
package com.velralor.pos.guihelper;

import app.log.AppLog;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.velralor.pos.R;

/**
 * Erstellt für jede Zeile des Ergebnisses des Debitorenselects die passende TableZeile
 * onClick wird Callback an den übergeordneten OnDebitorSelectListener zurückgegeben
 * 
 * The DebitorAdapter class extends SimpleCursorAdapter and builds a row out of the mapped views
 * It also responses the row onClick Event
 * 
 */

public class DebitorAdapter extends SimpleCursorAdapter {
    
    public static final String TAG = "DebitorAdapter";
    
    private OnDebitorSelectListener mOnOptionSelectListener;
    
    private int mTextColorNormal;
    private int mTextColorVoid;
    /**
     * Starts at -1, so no checkbox is checked until a row is clicked.
     */
    public long mSelectedId = -1;
    private String mFilter = null;
	private final boolean[] mFromHide;
	private boolean[] mFromSearch;
    
    public static class ViewHolder {
        public View[] mView;
        public long mId;
        public ViewHolder(int size) {
            mView = new View[size];
        }
    }

	public interface OnDebitorSelectListener {
		void onDebitorSelected(long id, String name);
    }

	View.OnClickListener mLayClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ViewHolder holder = (ViewHolder)v.getTag();
			mSelectedId = holder.mId;
			ViewGroup vg = (ViewGroup)v;
			// The listener is called once per CheckBox among the row's direct children, so
			// clicking a row without one only updates mSelectedId.
			for (int ix = 0; ix < vg.getChildCount(); ++ix) {
				if (vg.getChildAt(ix) instanceof CheckBox) {
					notifyDataSetChanged(); // CheckBox cleanen
					if (mOnOptionSelectListener != null) {
						String debitorName = null;
						try {
							debitorName = ((TextView)holder.mView[0]).getText().toString();
						} catch (Exception e) { }
						mOnOptionSelectListener.onDebitorSelected(mSelectedId, debitorName);
					}
				}
			}
		}
	};

    public DebitorAdapter(Context context, int layout, String[] from, int[] to, boolean[] fromSearch, boolean[] fromHide, OnDebitorSelectListener l) {
        super(context, layout, null, from, to, 0);
        mOnOptionSelectListener = l;
        mTextColorNormal = context.getResources().getColor(R.color.suchtext);
        mTextColorVoid = context.getResources().getColor(R.color.suggest_title);
        mFromSearch = fromSearch;
        mFromHide = fromHide;
    }

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder)view.getTag();
		if (cursor != null) {
			try {
				holder.mId = cursor.getLong(mRowIDColumn);
				for (int ix = 0; ix < mTo.length; ++ix) {
					View v = holder.mView[ix];
					if (v instanceof CheckBox) {
						CheckBox checkBox = (CheckBox)v;
						// Rows are recycled, so every checkbox is set explicitly, not only the
						// selected one.
						if (holder.mId == mSelectedId) {
							checkBox.setChecked(true);
						} else {
							checkBox.setChecked(false);
						}
					} else if (v instanceof TextView) {
						String text = cursor.getString(mFrom[ix]);
                        TextView tv = (TextView) holder.mView[ix];
                        
						if (mFromHide[ix]) {
                            if (text != null && text.length() > 0) {
                                // Normal style and color are restored on each bind, because a
                                // recycled row may still carry the italic empty-field look.
                                tv.setTypeface(tv.getTypeface(), Typeface.NORMAL);
                                tv.setTextColor(mTextColorNormal);
								SpannableString ss = null;
								int ix2;
                                // Suchtext farbig markieren, falls in diesem Feld gesucht wurde
								if (mFromSearch != null && mFromSearch[ix]) {
	                                // mFilter is already lower case, so only the text is lowered;
	                                // the span is placed on the original text at the found index.
	                                // For example, the filter "mei" in "Meier" marks characters 0
	                                // to 3.
	                                if (mFilter != null && mFilter.length() > 0 && (ix2 = text.toLowerCase().indexOf(mFilter)) != -1) {
	    								ss = new SpannableString(text);
	    								ss.setSpan(new ForegroundColorSpan(0xFF00FF00), ix2, ix2 + mFilter.length(), 0);
	                                }
								}
                                if (ss != null) {
                                    ((TextView)v).setText(ss, TextView.BufferType.SPANNABLE);
                                } else {
                                    ((TextView)v).setText(text);
								}
                            } else {
                            	// Field hat keinen Inhalt, muss aber trotzdem in die
                                // Textview eingetragen werden, damit es angezeigt wird
                                tv.setText("<" + tv.getTag() + ">");
                                tv.setTypeface(tv.getTypeface(), Typeface.ITALIC);
                                tv.setTextColor(mTextColorVoid);
                            }
                        } else {
                        	v.setVisibility(View.GONE);
                        }
					}
				}
			} catch (Exception e) {
				// A failure is logged and leaves the rest of this row unbound rather than breaking
				// the whole list.
				AppLog.error(TAG, e);
			}
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View row = super.newView(context, cursor, parent);
        // Slots follow mTo order, so holder.mView[ix] lines up with mFrom[ix] in bindView.
        ViewHolder holder = new ViewHolder(mTo.length);
        { int ix = 0;  for (int id : mTo) {
        	View view = row.findViewById(id);
        	holder.mView[ix] = view;
        	++ix;
        }}
        // The listener and holder are attached once per created row, and bindView relies on this
        // tag.
        row.setOnClickListener(mLayClickListener);
        row.setTag(holder);
        return row;
    }
	
    public void setFilter(String filter) {
        if (filter != null) {
            // Lower-cased once here so bindView can compare without lowering the filter again;
            // null turns highlighting off.
            mFilter = filter.toLowerCase();
        } else {
            mFilter = null;
        }
    }

}
