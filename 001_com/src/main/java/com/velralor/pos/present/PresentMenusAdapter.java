/*
 * Binds cursor rows of an order list to row views, caching each row's target views in a ViewHolder
 * kept as the view's tag. bindView fills TextViews from source columns and formats price columns
 * with PreisRunden.PRunden. A positive free-price column overrides the price. Targets that are
 * LinearLayouts get alternating background colours instead of text.
 */
package com.velralor.pos.present;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.common.PreisRunden;

/**
 * 顾客买单屏的菜单Adapter
 */
public class PresentMenusAdapter extends SimpleCursorAdapter {
	private static final String TAG = "PresentMenusAdapter";
	private final boolean[] mIsCurrency;
	private final int mFreePriceColumn;

	public PresentMenusAdapter(Context ctx, int layout, String[] from, int[] to,
							   boolean[] isCurrency, int freePriceColumn) {
		super(ctx, layout, null, from, to, 0);
		this.mIsCurrency = isCurrency;
		this.mFreePriceColumn = freePriceColumn;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);

		// One slot per target id, in mTo order, so bindView can reach each target by the same
		// index i.
		ViewHolder holder = new ViewHolder(mTo.length);
		int i = 0;
		for (int id : mTo) {
			holder.mView[i] = view.findViewById(id);
			i++;
		}

		view.setTag(holder);

		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		
		ViewHolder holder = (ViewHolder) view.getTag();
		try {
			for (int i = 0; i < mTo.length; i++) {
				String data;
				// mFrom here is the inherited array of column indices resolved from the names
				// given to the constructor. Targets past its length get an empty string, which a
				// LinearLayout target ignores.
				if (i < mFrom.length) {
					if (mIsCurrency[i]) {
						// The free price wins when its integer part is positive. For example, 3.5
						// reads as 3 and is used, while 0.5 reads as 0 and the row's own price is
						// shown.
						if (cursor.getInt(mFreePriceColumn) > 0) {
							data = PreisRunden.PRunden(cursor
									.getFloat(mFreePriceColumn));
						} else {
							data = PreisRunden.PRunden(cursor
									.getFloat(mFrom[i]));
						}
					} else {
						data = cursor.getString(mFrom[i]);
					}
				} else {
					data = "";
				}
				View v = holder.mView[i];
				// Stripe rule: positions 1, 3, 5… get #F1F5F6, and positions 0, 2, 4… get white.
				if(v instanceof TextView) {
					((TextView)v).setText(data);
				} else if(v instanceof LinearLayout){
					// alternate row background colours
					if ((cursor.getPosition() + 1) % 2 == 0) {
						((LinearLayout)v).setBackgroundColor(Color.parseColor("#F1F5F6"));
					} else {
						((LinearLayout)v).setBackgroundColor(Color.parseColor("#FFFFFF"));
					}
				}

			}
		} catch (Exception e) {
			// A failure stops binding the remaining targets of this row only.
			FileLogger.e(TAG, e);
		}
	}


	class ViewHolder {
		public View[] mView;

		public ViewHolder(int count) {
			mView = new View[count];
		}
	}
}
