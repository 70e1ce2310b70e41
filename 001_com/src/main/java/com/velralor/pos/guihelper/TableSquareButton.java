/*
 * Draws a rectangular button whose background drawable reflects selection, position within a split
 * group and a paid state, with status icons and a label painted over it. Each onDraw reads
 * bearbeitet and bezahlt from the CZiel tag and draws the bezahlt icon bottom-left and the
 * nicht-bearbeitet icon top-left through one reused rect. It then sets the background chosen by
 * getBackgroundResource.
 */
package com.velralor.pos.guihelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.velralor.pos.R;
import com.velralor.pos.common.CZiel;

public class TableSquareButton extends TableSubButton {
    private static final String TAG = "TableSquareButton";

    /**
     * Reused for both icons: first placed bottom-left, then moved up to the top-left for
     * mIconNichtBearbeitet.
     */
    private RectF mImageRec;

    public TableSquareButton(Context context, int tableSize, int subTableIdx, int tischSplitSize,
                             Bitmap iconNichtBezahlt, Bitmap iconBezahlt, Bitmap iconNichtBearbeitet,
                             boolean unbearbeitetNotHighlighted) {
        super(context, tableSize, subTableIdx, tischSplitSize, iconNichtBezahlt, iconBezahlt, iconNichtBearbeitet, unbearbeitetNotHighlighted);
        mImageRec = new RectF();
    }

    @Override
    public int getBackgroundResource(boolean selected, boolean paid, int subTableIdx, int tableSize) {
        // Picks one of 16 drawables from selected, paid and position. In a group of three, index 0
        // is first, 2 last and 1 mid; a group of two has no mid.
        if(selected) {
            if(tableSize > 1) {
                if(subTableIdx == 0)
                    return (paid ? R.drawable.tabledetail_selected_first_paid : R.drawable.tabledetail_selected_first_not_paid);
                else if(subTableIdx == tableSize - 1)
                    return (paid ? R.drawable.tabledetail_selected_last_paid : R.drawable.tabledetail_selected_last_not_paid);
                else
                    return (paid ? R.drawable.tabledetail_selected_mid_paid : R.drawable.tabledetail_selected_mid_not_paid);
            }
            else
                return (paid ? R.drawable.tabledetail_selected_paid : R.drawable.tabledetail_selected_not_paid);
        }
        else {
            if(tableSize > 1) {
                if(subTableIdx == 0)
                    return (paid ? R.drawable.tabledetail_first_paid: R.drawable.tabledetail_first_not_paid);
                else if(subTableIdx == tableSize - 1)
                    return (paid ? R.drawable.tabledetail_last_paid : R.drawable.tabledetail_last_not_paid);
                else
                    return (paid ? R.drawable.tabledetail_mid_paid: R.drawable.tabledetail_mid_not_paid);
            }
            else
                return (paid ? R.drawable.tabledetail_paid : R.drawable.tabledetail_not_paid);
        }
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);

        CZiel lm = (CZiel)getTag();
        mBearbeitet = lm.bearbeitet;
        mBezahlt = lm.bezahlt;

        // True when mBezahlt is 0, or when bearbeitet is false and mUnbearbeitetNotHighlighted is
        // not set; it only selects the background.
        boolean paid = false;

        int totalHeight = getHeight();

        // icon width/height
        int iconSize = (int)(totalHeight / 3.5f);
        // Example: height 70 gives iconSize 20 and iconMargin 4, so the bottom rect spans x 4–24,
        // y 46–66.
        int iconMargin = (totalHeight / 15);

        // icon rectangle
        mImageRec.left = iconMargin;
        mImageRec.top = totalHeight - iconSize - iconMargin;
        mImageRec.right = iconMargin + iconSize;
        mImageRec.bottom = totalHeight - iconMargin;

        if(mBezahlt == 0) {
            if(mIconNichtBezahlt != null) {
                c.drawBitmap(mIconNichtBezahlt, null, mImageRec, null);
            }

            paid = true;
        }
        else if(mBezahlt == 1){
            if(mIconBezahlt != null) {
                c.drawBitmap(mIconBezahlt, null, mImageRec, null);
            }
        }

        // Label only for a split table, right-aligned one margin from the canvas edge, on the
        // icon's bottom line.
        if(mTischSplitSize > 0) {
            c.drawText(mSubTableTextText, c.getWidth() - mSubTableTextTextWidth - iconMargin, mImageRec.bottom, mSubTableTextPaint);
        }

        if (!mBearbeitet) {
            // Only top and bottom move; left and right are kept, so the second icon sits directly
            // above the first.
            mImageRec.top = iconMargin;
            mImageRec.bottom = iconSize + iconMargin;

            if(mIconNichtBearbeitet != null) {
                c.drawBitmap(mIconNichtBearbeitet, null, mImageRec, null);
            }

            if(!mUnbearbeitetNotHighlighted)
                paid = true;
        }

        // Background is set at the end of each draw, after paid has been worked out from both
        // flags.
        setBackgroundResource(getBackgroundResource(mSelected, paid, mSubTableIndex, mTableSize));
    }
}
