/*
 * Base button for one part of a split table. It holds three status icons, the mBezahlt and
 * mBearbeitet state, a selection flag and a letter label measured once at construction. Subclasses
 * read these protected fields and supply getBackgroundResource. setNewState redraws only when
 * setState reports a change, while setSelected always redraws.
 */
package com.velralor.pos.guihelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;

import androidx.appcompat.widget.AppCompatButton;

public abstract class TableSubButton extends AppCompatButton {

    protected static final int border_scale_factor = 15;
    protected static final float icon_scale_factor = 3.5F;
    protected Bitmap mIconNichtBezahlt;
    protected Bitmap mIconBezahlt;
    protected Bitmap mIconNichtBearbeitet;
    protected int mTableSize;
    protected int mTischSplitSize;
    protected int mSubTableIndex;
    //Paint for the sub table text
    protected Paint mSubTableTextPaint;

    protected String mSubTableTextText;
    protected float mSubTableTextTextWidth;

    /**
     * mBezahlt is an int compared by equality, starting at 1 with mBearbeitet true, so a first
     * setState(1, true) reports no change and draws nothing new.
     */
    protected int mBezahlt = 1;
    protected boolean mBearbeitet = true;
    protected boolean mSelected   = false;
    protected boolean mUnbearbeitetNotHighlighted = false;

    public TableSubButton(Context context, int tableSize, int subTableIndex, int tischSplitSize,
                          Bitmap     iconNotBezahlt,
                          Bitmap     iconBezahlt,
                          Bitmap     iconNotBearbeitet,
                          boolean    unbearbeitetNotHighlighted) {
        super(context);

        //set the bitmaps and sizes
        mIconNichtBezahlt    = iconNotBezahlt;
        mIconBezahlt         = iconBezahlt;
        mIconNichtBearbeitet = iconNotBearbeitet;
        mTableSize           = tableSize;
        mSubTableIndex       = subTableIndex;
        mTischSplitSize      = tischSplitSize;

        // The paint gets its text size before the letter is measured below. 17 scaled pixels
        // follow the user's font scale, so scaledDensity 2.0 gives 34 px. Index 0 maps to code
        // point 97, the letter a, and index 2 to c.
        mSubTableTextPaint = new Paint();
        // setting text size for our paint
        mSubTableTextPaint.setTextSize(17 * getResources().getDisplayMetrics().scaledDensity);

        // sub table letter (a, b, c, ...) and its measured width
        mSubTableTextText      = String.valueOf(Character.toChars(mSubTableIndex + 97));
        mSubTableTextTextWidth = mSubTableTextPaint.measureText(mSubTableTextText);
        mUnbearbeitetNotHighlighted = unbearbeitetNotHighlighted;
    }

    /**
     * Identical repeated updates cause no invalidate, because setState returns false when neither
     * value differs.
     */
    public void setNewState(int bezahlt, boolean bearbeitet) {
        if (setState(bezahlt,bearbeitet))
            invalidate();
    }

    /**
     * The flag is stored in mSelected rather than passed to the base View, and the button is
     * redrawn even if the value is unchanged.
     */
    @Override
    public void setSelected(boolean selected) {
        mSelected = selected;
        invalidate();
    }


    /**
     * Stores both values and returns true when either one differs. Callers using it directly must
     * invalidate the button themselves.
     */
    public boolean setState(int bezahlt, boolean bearbeitet) {
        if  (  (mBezahlt    == bezahlt)
            && (mBearbeitet == bearbeitet) )
            return false;

        mBezahlt    = bezahlt;
        mBearbeitet = bearbeitet;
        return true;
    }

    /**
     * Here bezahlt is a boolean, while mBezahlt is held as an int.
     */
    public abstract int getBackgroundResource (boolean bezahlt, boolean bearbeitet, int subTableIndex, int tischSplitSize);
}
