/*
 * Shows product rows from a database cursor as coloured tiles, one cursor column per text view
 * plus optional badge icons and an option button. The constructor copies the column-to-view
 * mapping, and initFromColums resolves the cursor column indices once and caches them for every
 * later bind. newView inflates a row and stores its child views in a ViewHolder tag; bindView then
 * sets the group colour, texts, search highlight, badge visibility and the row's ids and price on
 * that holder. Every position-based override first goes through getPosition, so a two-column grid
 * can be filled column by column. Clicks on the option button turn the holder into an ItemInfo and
 * hand it to the GutscheinDialog listener.
 */
package com.velralor.pos.guihelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.cursoradapter.widget.ResourceCursorAdapter;

import app.log.AppLog;
import app.ui.GutscheinDialog;

import com.velralor.pos.R;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.db.Datenbankzugriff;
import com.squareup.picasso.Picasso;

/**
 * Every field named m...ImgId or mOptionButtonId turns its feature off when it holds -1. The
 * matching column index is only looked up when the column name is non-null.
 */
public class MyProdukteCursorListAdapter extends ResourceCursorAdapter
{
    private static final String TAG = "MyProdukteCursorListAdapter";

    /**
     * Used as view types so that disabled rows, which newView styles with strike-through once, are
     * only recycled for other disabled rows.
     */
    private final static int VIEW_TYPE_ENABLE = 0;
    private final static int VIEW_TYPE_DISABLE = 1;
    private final static int VIEW_TYPE_COUNT = 2;

    /**
     * When true, getPosition maps grid positions so the cursor fills the left column first, then
     * the right.
     */
    private boolean mVerticalSort = false;
    private String[] mFrom;
    private int[] mToID;
    private boolean[] mIsCurrency;
    private int mEnableColumnIndex;

    /**
     * Cursor column index for each text view, in the order of mToID. It stays null until a cursor
     * with all display columns has been seen, and bindView skips binding while it is null.
     */
    private int[] mTvIndex;
    private int mBackgroundColumnId;
    private String mBackgroundColumn;
    private int mOptionColumnId = -1;
    private int mOptionOptionalColumnId;
    private String mOptionColumn;
    private String mOptionOptionalColumn;
    private int mOptionButtonId;
    private GutscheinDialog mOptionVariantButtonListener;
    /**
     * Set from the option button's tag in each newly inflated row and shared by the whole adapter.
     * It picks GONE versus INVISIBLE for a hidden button and the corner shape in favourite mode.
     */
    private boolean mOptionbtNotBottom;

    private final String mVariantColumn;
    private final int mVariantImgId;
    private final int mVariantTxtId;
    private final String mVariantCountColumn;
    private int mVariantColumnId;
    private int mVariantCountColumnId;

    private int mHappyHourImgId = -1;
    private String mHappyHourColumn;
    private int mHappyHourColumnId;

    private int mGangImgId = -1;
    private String mGangColumn;
    private int mGangColumnId;

    private int mSecTaxImgId = -1;
    private String mSecTaxColumn;
    private int mSecTaxColumnId;

    private int mEanCodeImgId = -1;
    private String mEanCodeColumn;
    private int mEanCodeColumnId;

    private int mScaleImgId = -1;
    private String mScaleColumn;
    private int mScaleColumnId;

    private int mVoucherImgId = -1;

    private String mFilter = null;      // speichert den vorliegenden Such-Text in lowercase
    private int mAnzahl;                // Anzahl der Spalten
    /**
     * Per text view, whether its text takes part in search highlighting; null disables
     * highlighting for all views.
     */
    private boolean[] mFromSearch;

    /**
     * Three states: null gives a flat background colour, while TRUE or FALSE gives the rounded
     * group drawable and shaped option buttons, with TRUE choosing top or bottom corners.
     */
    private final Boolean mIsFavorite;
    private final String mIconColumn;
    private int mIconColumnId;
    private int mIconImgId = -1;
    /**
     * Index into the text views of the one view that gets uniform auto-sizing; every other view
     * has auto-sizing switched off.
     */
    private final int mAutoSizeViewPos;
    private final boolean mSmallDevice;

    private final int mTextColorNormal;

    private final float mCornerRadius;
    private final int mTvMarginSmall;
    private final int mTvMarginBig;
    /**
     * Darker copies of Produktgruppen_colors at the same indices. They are only built when
     * mIsFavorite is non-null, which is the only case in which bindView reads them.
     */
    public int[] Produktgruppen_option_colors;
    private String mJsonColumn;
    private int mJsonColumnId;

    private final String mProductTypeColumn;
    private int mProductTypeColumnId;

    /**
     * Palette of packed colour ints indexed by the row's group value modulo its length. The length
     * is 31, so group 33 uses index 2.
     */
    public final static int[] Produktgruppen_colors = new int[]{
            -1342197070, -1342184039, -1345519719, -1348861953, -1345545729,
            -1347236609, -1345526273, -1346319168, -1343887873, -1348894823, -1342190439, -1342177358, -1342183950,
            -1347898712, -1349214572, -1350135930, -1345149697, -1344686849, -1344026625, -1346639219, -1347429500,
            -1348549258, -1349587732, -1350379304, -1351104569, -1343565171, -1344814719, -1345866889, -1343708510,
            -1345022828, -1346468475};
    /**
     * A single listener serves every row. It reads the clicked row's holder from the button's
     * parent and sends a normal add request to the listener.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            // The holder is taken from the button's parent, so the option button must be a direct
            // child of the row view tagged in newView.
            ViewHolder holder = (ViewHolder)((View)v.getParent()).getTag();

            if (mOptionVariantButtonListener != null) {
                ItemInfo itemInfo = new ItemInfo(holder.id, holder.optionId, holder.variantId, holder.gang!=0, holder.price, holder.productType);

                mOptionVariantButtonListener.addProduct(itemInfo, false);
            }
        }
    };
    /**
     * Same as the click listener but passes true as the second addProduct argument. Returning true
     * consumes the long press, so no normal click follows it.
     */
    private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            ViewHolder holder = (ViewHolder)((View)v.getParent()).getTag();

            if (mOptionVariantButtonListener != null) {
                ItemInfo itemInfo = new ItemInfo(holder.id, holder.optionId, holder.variantId, holder.gang!=0, holder.price, holder.productType);

                mOptionVariantButtonListener.addProduct(itemInfo, true);
            }
            return true;
        }
    };

    /**
     * from must have at least as many entries as to, and isCurrency must be at least as long as
     * to. Only the first to.length entries of these arrays are used. Column names are resolved
     * right away if c is non-null, otherwise on the first bind.
     */
    public MyProdukteCursorListAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int enableColumnIndex, String backgroundColumnIndex, boolean[] isCurrency, int optionButtonId, String optionColumn, String optionOptionalColumn, GutscheinDialog optionVariantButtonListener,
                                       int variantImgId, int variantTxtId, String variantColumn, String variantCountColumn, int happyHourImgId, String happyHourColumn, int gangImgId, String gangColumn, int eanCodeImgId, String eanCodeColumn, int scaleImgId, String scaleColumn, int secTaxImgId, String secTaxColumn, boolean verticalSort, boolean[] fromSearch, Boolean isFavorite, int iconImgId, String iconColumn, int autoSizeViewPos, boolean smallDevice, String jsonColumn, String productTypeColumn, int voucherImgId)
    {
        super(context, layout, c, 0);
        mAnzahl = to.length;

        mToID = new int[mAnzahl];
        mIsCurrency = new boolean[mAnzahl];
        mEnableColumnIndex = enableColumnIndex;
        mFrom = new String[from.length];
        mBackgroundColumn = backgroundColumnIndex;

        mOptionColumn = optionColumn;
        mOptionButtonId = optionButtonId;
        mOptionOptionalColumn = optionOptionalColumn;
        mOptionVariantButtonListener = optionVariantButtonListener;

        mVariantColumn = variantColumn;
        mVariantImgId = variantImgId;
        mVariantTxtId = variantTxtId;
        mVariantCountColumn = variantCountColumn;

        mHappyHourImgId = happyHourImgId;
        mHappyHourColumn = happyHourColumn;

        mGangImgId = gangImgId;
        mGangColumn = gangColumn;

        mSecTaxColumn = secTaxColumn;
        mSecTaxImgId = secTaxImgId;

        mEanCodeImgId = eanCodeImgId;
        mEanCodeColumn = eanCodeColumn;

        mScaleImgId = scaleImgId;
        mScaleColumn = scaleColumn;

        mVerticalSort = verticalSort;
        mFromSearch = fromSearch;

        mTextColorNormal = context.getResources().getColor(R.color.text);
        mIsFavorite = isFavorite;
        mIconImgId = iconImgId;
        mIconColumn = iconColumn;
        mAutoSizeViewPos = autoSizeViewPos;
        mSmallDevice = smallDevice;

        mJsonColumn = jsonColumn;

        mProductTypeColumn = productTypeColumn;
        mVoucherImgId = voucherImgId;

        // Spalten und Spaltennamen kopieren
        for (int i=0; i<from.length; i++)
        {
            mFrom[i] = from[i];
        }

        for (int i=0; i<mAnzahl; i++)
        {
            mIsCurrency[i] = isCurrency[i];
            mToID[i] = to[i];
        }

        // The darker option-button colours are needed only for the shaped favourite backgrounds.
        if (mIsFavorite != null) {
            Produktgruppen_option_colors = new int[Produktgruppen_colors.length];
            for (int i = 0; i < Produktgruppen_colors.length; i++) {
                Produktgruppen_option_colors[i] = darkenColor(Produktgruppen_colors[i], 0.9f);
            }
        }

        // These pixel sizes are computed once here because bindView applies them to every row.
        mCornerRadius = convertDpToPixel(10, context);
        mTvMarginSmall = (int)convertDpToPixel(2, context);
        mTvMarginBig = (int)convertDpToPixel(33, context);

        initFromColums(c);
    }

    /**
     * Scales by densityDpi relative to the 160 dpi baseline; for example 10 dp on a 320 dpi screen
     * gives 10 * 2 = 20 px.
     */
    private float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * Multiplies saturation and brightness by factor in HSV space and leaves hue alone, so 0.9
     * turns a brightness of 1.0 into 0.9.
     */
    private int darkenColor(int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        hsv[1] *= factor;
        hsv[2] *= factor;
        return Color.HSVToColor(hsv);
    }

    /**
     * With vertical sorting, even grid positions take the first half of the cursor and odd ones
     * the second half. With 5 rows, half is (5+1)/2 = 3, so positions 0 to 4 map to rows 0, 3, 1,
     * 4, 2: the left column shows 0, 1, 2 and the right column shows 3, 4.
     */
    private int getPosition(int mappedPos) {
        if(mVerticalSort) {
            // Zwei Spalten, spaltenweise sortiert: ungerade Positionen kommen aus der zweiten Hälfte
            int cols = 2;

            int ret_val = mappedPos / cols;
            int count = getCursor().getCount();
            if (mappedPos % 2 != 0) {
                count += 1;
                ret_val += count / cols;
            }

            return ret_val;
        }
        else {
            return mappedPos;
        }
    }

    /**
     * Reuses the recycled view if there is one, otherwise builds a full-width placeholder one
     * pixel high, so the list always gets a non-null view.
     */
    private View safeEmptyView(View v, ViewGroup parent) {
        if (v != null) {
            return v;
        }

        View emptyView = new View(parent.getContext());
        emptyView.setLayoutParams(new AbsListView.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                1
        ));
        return emptyView;
    }

    /**
     * On a failed bind it drops and recreates the database singleton, then retries once but only
     * if the cursor is still open. Otherwise, or if the retry fails too, it returns a placeholder
     * instead of throwing into the list.
     */
    @Override
    public View getView(int mappedPos, View convertView, ViewGroup parent) {
        int position = getPosition(mappedPos);
        try {
            return super.getView(position, convertView, parent);
        }
        catch (Exception e) {
            AppLog.exception(TAG, e);

            try {
                // NEUER Versuch!
                AppLog.info(TAG, "DB Objekt zerstören");
                Datenbankzugriff.destroySingleton();

                AppLog.info(TAG, "DB Objekt erstellen");
                Datenbankzugriff.getInstance(mContext.getApplicationContext());
            }
            catch (Exception e2) {
                AppLog.exception(TAG, e2);
            }

            boolean isCursorOpen = false;
            final Cursor cursor = getCursor();
            if (cursor != null && !cursor.isClosed()) {
                isCursorOpen = true;
            }
            AppLog.info(TAG, "Try again... Cursor open: " + isCursorOpen);

            if (!isCursorOpen) {
                return safeEmptyView(convertView, parent);
            }

            try {
                return super.getView(position, convertView, parent);
            }
            catch (Exception e2) {
                AppLog.exception(TAG, e2);
                return safeEmptyView(convertView, parent);
            }
        }
    }

    /**
     * The holder must come from newView. initFromColums runs first because the column indices may
     * still be missing when the adapter was built without a cursor.
     */
    @Override
    public void bindView(View v, Context context, Cursor cursor)
    {
        final ViewHolder holder = (ViewHolder)v.getTag();

        initFromColums(cursor);

        if (cursor == null || mTvIndex==null) {
            return;
        }

        int gvp = cursor.getInt(mBackgroundColumnId);
        // A negative group value gives a negative remainder, for example -5 % 31 = -5, which the
        // check below sends to palette index 0.
        int gvp_color_x = gvp % Produktgruppen_colors.length;

        int gc;

        if (gvp_color_x > 0) {
            gc = Produktgruppen_colors[gvp_color_x];
        }
        else {
            gc = Produktgruppen_colors[0];
        }

        if (mIsFavorite != null) {
            v.setBackgroundResource(R.drawable.sgroup);
            v.getBackground().setColorFilter(gc, PorterDuff.Mode.SRC);
            if (holder.optionVariantBt!= null) {
                int optionColor;
                if (gvp_color_x > 0) {
                    optionColor = Produktgruppen_option_colors[gvp_color_x];
                }
                else {
                    optionColor = Produktgruppen_option_colors[0];
                }
                float[] cornerRadii;
                // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left.
                // "Top" rounds only the top-right corner, "bottom" rounds both bottom corners, and
                // normal rounds the right side.
                if (mIsFavorite == Boolean.TRUE) {
                    if (mOptionbtNotBottom) {
                        // is top
                        cornerRadii = new float[]{0, 0, mCornerRadius, mCornerRadius, 0, 0, 0, 0};
                    }
                    else {
                        // is bottom
                        cornerRadii = new float[]{0, 0, 0, 0, mCornerRadius, mCornerRadius, mCornerRadius, mCornerRadius};
                    }
                }
                else {
                    // is normal
                    cornerRadii = new float[]{0, 0, mCornerRadius, mCornerRadius, mCornerRadius, mCornerRadius, 0, 0};
                }
                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.RECTANGLE);
                shape.setColor(optionColor);
                shape.setCornerRadii(cornerRadii);
                RippleDrawableCompat.setBackground(holder.optionVariantBt, gc, shape);
            }
        } else {
            v.setBackgroundColor(gc);
        }

        // Only set when an icon column is configured, so without one every text keeps the large
        // end margin.
        boolean noIconImage = false;
        if (mIconImgId != -1) {
            int iconNumber = cursor.getInt(mIconColumnId);
            if (iconNumber > 0) {
                // Resource ID anfragen
                @SuppressLint("DiscouragedApi") int rid = context.getResources().getIdentifier("ic_" + String.format("%03d", iconNumber), "drawable", context.getPackageName());
                if (rid > 0) {
                    Picasso.get().load(rid).placeholder(rid).into(holder.iconImg);
                    holder.iconImg.setVisibility(View.VISIBLE);
                } else {
                    noIconImage = true;
                    holder.iconImg.setVisibility(View.GONE);
                }
            } else {
                noIconImage = true;
                holder.iconImg.setVisibility(View.GONE);
            }
        }
        // Werte setzen
        for (int i=0; i<mAnzahl; i++)
        {
            String text;
            float isold = -1.0f;

            TextView tv = holder.tv[i];
            // Currency columns are read as floats and formatted by PreisRunden; a NULL price shows
            // question marks with the currency symbol. If several columns are currency, the holder
            // keeps the price of the last one.
            if (mIsCurrency[i] == false) {
                text = cursor.getString(mTvIndex[i]);
            }
            else {
                isold = cursor.getFloat(mTvIndex[i]);
                if (cursor.isNull(mTvIndex[i])) {
                    text = "??? " + PreisRunden.getCurrencySymbol();
                    holder.price = null;
                }
                else {
                    text = PreisRunden.PRunden(isold);

                    holder.price = isold;
                }
            }

            // Auto-size is set or cleared on every bind because recycled text views keep the
            // setting from their previous row.
            if (i == mAutoSizeViewPos) {
                TextViewCompat.setAutoSizeTextTypeWithDefaults(tv, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                int max = 29;
                if (mSmallDevice) {
                    max = 24;
                }
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tv, 14, max, 4, TypedValue.COMPLEX_UNIT_DIP);

            }
            else {
                TextViewCompat.setAutoSizeTextTypeWithDefaults(tv, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
            }

            tv.setText(text);
            // Style, colour and margin are reset on every bind so a recycled row does not keep
            // formatting from another product.
            Typeface typeline = tv.getTypeface();
            tv.setTypeface(typeline, Typeface.NORMAL);
            tv.setTextColor(mTextColorNormal);

            RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams)tv.getLayoutParams();
            if (noIconImage) {
                llp.setMarginEnd(mTvMarginSmall);
            } else {
                llp.setMarginEnd(mTvMarginBig);
            }
            tv.setLayoutParams(llp);

            // The match is found on the lowercased text, and a second try swaps commas for dots.
            // For example, filter "2.50" finds "2,50" at the same index, since the swap keeps the
            // length, and that range of the original text is coloured green.
            if (mFromSearch != null && mFromSearch[i]) {
                SpannableString sstr = null;
                if (mFilter != null && mFilter.length() > 0) {
                    int posSearch = text.toLowerCase().indexOf(mFilter);
                    if (posSearch == -1) {
                        if (text.contains(",")) {
                            String ftext = text.replace(",", ".");
                            posSearch = ftext.toLowerCase().indexOf(mFilter);
                        }
                    }

                    if (posSearch != -1) {
                        sstr = new SpannableString(text);
                        ForegroundColorSpan foreColorSpan = new ForegroundColorSpan(Color.GREEN);
                        sstr.setSpan(foreColorSpan, posSearch, posSearch + mFilter.length(), 0);
                    }
                }

                if (sstr != null) {
                    tv.setText(sstr, TextView.BufferType.SPANNABLE);
                }
                else {
                    tv.setText(text);
                }
            }
        }

        // The row id is read from the first cursor column. The option and variant ids are reset
        // before the checks below so a recycled holder does not keep the previous row's values.
        holder.id = cursor.getLong(0);
        holder.optionId = -1;
        holder.variantId = -1;
        holder.optionOptionalVariantCount = 0;
        // Optionswahl-Button anzeigen?
        holder.optionOptionalVariantCount = cursor.getInt(mOptionOptionalColumnId);
        // An option id of 0 means no option. The button is then removed from layout when it is not
        // at the bottom, or only made invisible at the bottom so the tile keeps its size.
        if (mOptionButtonId != -1) {
            long option_id = cursor.getLong(mOptionColumnId);
            if (option_id == 0) {
                // Keine Option angegeben
                if (mOptionbtNotBottom) {
                    // Weg
                    holder.optionVariantBt.setVisibility(View.GONE);
                }
                else{
                    // unsichtbar
                    holder.optionVariantBt.setVisibility(View.INVISIBLE);
                }
            }
            else {
                holder.optionId = option_id;
                holder.optionOptionalVariantCount = cursor.getInt(mOptionOptionalColumnId);
                // Sichtbar
                holder.optionVariantBt.setVisibility(View.VISIBLE);
            }

            // Json vorhanden - Button weg
            if (mJsonColumnId > 0 && holder.optionVariantBt != null) {
                String jsonStr = cursor.getString(mJsonColumnId);
                if (jsonStr != null && jsonStr.length() > 0) {
                    holder.optionVariantBt.setVisibility(View.GONE);
                }
            }
        }

        if (mHappyHourImgId != -1) {
            int optionValue = cursor.getInt(mHappyHourColumnId);

            if (optionValue == 0) {
                // Keine Happy Hour
                holder.hhImg.setVisibility(View.GONE);
            }
            else {
                // Happy Hour --> hat Icon
                holder.hhImg.setVisibility(View.VISIBLE);
            }
        }

        if (mGangImgId != -1) {
            int optionValue = cursor.getInt(mGangColumnId);
            // Kept on the holder because ItemInfo reports hasGangFolgen as gang != 0.
            holder.gang = optionValue;

            if (optionValue == 0) {
                holder.gangImg.setVisibility(View.GONE);
            }
            else {
                // Hat Gang --> hat Icon
                holder.gangImg.setVisibility(View.VISIBLE);
            }
        }

        // The variant count decides whether the badge and its count text are shown; the variant id
        // is stored either way.
        if (mVariantImgId != -1) {
            int optionValue = cursor.getInt(mVariantCountColumnId);
            holder.variantId = cursor.getLong(mVariantColumnId);

            if (optionValue > 0) {
                // Kann eine Variante haben --> hat Icon
                holder.variantImg.setVisibility(View.VISIBLE);
                holder.variantTxt.setText(String.valueOf(optionValue));
                holder.variantTxt.setVisibility(View.VISIBLE);
            }
            else {
                // Variante = 0
                holder.variantImg.setVisibility(View.GONE);
                holder.variantTxt.setVisibility(View.GONE);
            }
        }

        if (mSecTaxImgId != -1) {
            // Prüfe, ob es einen zweiten Steuersatz gibt

            if (cursor.isNull(mSecTaxColumnId)) {
                // Kein zweiter Steuersatz
                holder.secTaxImg.setVisibility(View.GONE);
            }
            else {
                // Hat einen 2. Steuersatz --> zeigen
                holder.secTaxImg.setVisibility(View.VISIBLE);
            }
        }

        if (mEanCodeImgId != -1) {
            // Prüfe, ob es einen EAN-Code gibt

            String ean_str = cursor.getString(mEanCodeColumnId);
            if (ean_str == null || ean_str.length() == 0) {
                // Kein EAN-Code
                holder.eanImg.setVisibility(View.GONE);
            }
            else {
                // Hat einen EAN-Code --> zeigen
                holder.eanImg.setVisibility(View.VISIBLE);
            }
        }

        // A NULL or zero scale value hides the badge.
        if (mScaleImgId != -1) {
            // Prüfe, ob ein Waagen-Wert gesetzt ist

            if (cursor.isNull(mScaleColumnId)) {
                holder.scaleImg.setVisibility(View.GONE);
            }
            else {
                float scale = cursor.getFloat(mScaleColumnId);
                if (scale == 0) {
                    holder.scaleImg.setVisibility(View.GONE);
                }
                else {
                    holder.scaleImg.setVisibility(View.VISIBLE);
                }
            }
        }

        // The voucher badge is shown only for product types 203 and 204. The index keeps its field
        // default of 0 when no type column name was given.
        if (mProductTypeColumnId != -1) {
            holder.productType = cursor.getInt(mProductTypeColumnId);
            if ((holder.productType == 203) || (holder.productType == 204)) {
                holder.voucherImg.setVisibility(View.VISIBLE);
            }
            else {
                holder.voucherImg.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Runs only while mTvIndex is null, so the first suitable cursor fixes the indices, and any
     * cursor swapped in later must use the same column layout. A missing display column throws
     * from getColumnIndexOrThrow; the catch clears mTvIndex so bindView skips rows and the lookup
     * is tried again on the next bind.
     */
    public void initFromColums(Cursor cursor) {
        try {
            // Columns wenn nicht vorhanden suchen
            if ((mTvIndex == null) && (cursor != null)) {
                mTvIndex = new int[mAnzahl];
                for (int i = 0; i < mAnzahl; i++) {
                    mTvIndex[i] = cursor.getColumnIndexOrThrow(mFrom[i]);
                }

                mBackgroundColumnId = cursor.getColumnIndex(mBackgroundColumn);

                if (mOptionColumn != null) {
                    mOptionColumnId = cursor.getColumnIndex(mOptionColumn);
                    mOptionOptionalColumnId = cursor.getColumnIndex(mOptionOptionalColumn);
                }

                if (mVariantColumn != null) {
                    mVariantColumnId = cursor.getColumnIndex(mVariantColumn);
                    mVariantCountColumnId = cursor.getColumnIndex(mVariantCountColumn);
                }

                if (mHappyHourColumn != null) {
                    mHappyHourColumnId = cursor.getColumnIndex(mHappyHourColumn);
                }

                if (mGangColumn != null) {
                    mGangColumnId = cursor.getColumnIndex(mGangColumn);
                }

                if (mSecTaxColumn != null) {
                    mSecTaxColumnId = cursor.getColumnIndex(mSecTaxColumn);
                }

                if (mEanCodeColumn != null) {
                    mEanCodeColumnId = cursor.getColumnIndex(mEanCodeColumn);
                }

                if (mScaleColumn != null) {
                    mScaleColumnId = cursor.getColumnIndex(mScaleColumn);
                }

                if (mIconColumn != null) {
                    mIconColumnId = cursor.getColumnIndex(mIconColumn);
                }

                if (mJsonColumn != null) {
                    mJsonColumnId = cursor.getColumnIndex(mJsonColumn);
                }

                if (mProductTypeColumn != null) {
                    mProductTypeColumnId = cursor.getColumnIndex(mProductTypeColumn);
                }
            }
       } catch (IllegalArgumentException e) {
            mTvIndex = null;
        }

    }

    /**
     * Maps the grid position the same way as getView, so the item returned is the row that tile
     * shows.
     */
    @Override
    public Object getItem(int mappedPosition) {
        int position = getPosition(mappedPosition);

        return super.getItem(position);
    }

    /**
     * Falls back to the mapped cursor position as the id when the superclass fails, for example on
     * a closed cursor, after logging a warning.
     */
    @Override
    public long getItemId(int mappedPosition) {
        int postion = getPosition(mappedPosition);

        try {
            return  super.getItemId(postion);
        }
        catch (Exception e) {
            AppLog.warn(TAG, e.getMessage());
        }

        return (long)postion;
    }

    /**
     * Two view types are reported only when an enable column is configured beyond index 1.
     */
    @Override
    public int getViewTypeCount() {
        if (mEnableColumnIndex > 1) {
            return VIEW_TYPE_COUNT;
        }
        return 1;
    }

    /**
     * Moves the shared cursor to the mapped row and reads the enable column, where a value of 0 or
     * less means disabled. Any failure is logged and the row counts as enabled.
     */
    @Override
    public int getItemViewType(int position) {
        try {
            if (mEnableColumnIndex >1) {
                Cursor c = getCursor();
                c.moveToPosition(getPosition(position));
                if (c.getInt(mEnableColumnIndex) <= 0) {
                    // Liste Disabled
                    return VIEW_TYPE_DISABLE;
                }
                else {
                    return VIEW_TYPE_ENABLE;
                }
            }
            return VIEW_TYPE_ENABLE;
        }
        catch (Exception e) {
            AppLog.exception(TAG, e);
            return VIEW_TYPE_ENABLE;
        }
    }

    /**
     * Drop-down views use the same position mapping as getView.
     */
    @Override
    public View getDropDownView(int mappedPosition, View convertView, ViewGroup parent) {
        int position = getPosition(mappedPosition);
        return super.getDropDownView(position, convertView, parent);
    }

    /**
     * The cursor is already on the row being inflated, so the disabled check reads that row.
     * Strike-through and the disabled style are applied only here, relying on getItemViewType to
     * keep disabled views apart.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        View v = super.newView(context, cursor, parent);

        // Speichern und zuweisen der Child-Views
        ViewHolder holder = new ViewHolder(mAnzahl);

        // Texte
        if (mEnableColumnIndex > 1 && cursor.getInt(mEnableColumnIndex) <= 0) {
            // Liste Disabled
            for (int i=0; i<mAnzahl; i++)
            {
                holder.tv[i] = (TextView) v.findViewById(mToID[i]);
                holder.tv[i].setTextAppearance(context, R.style.list_item_product_disabled);
                holder.tv[i].setPaintFlags(holder.tv[i].getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            }
        }
        else {
            for (int i=0; i<mAnzahl; i++)
            {
                holder.tv[i] = (TextView) v.findViewById(mToID[i]);
            }
        }

        if (mOptionButtonId != -1) {
            holder.optionVariantBt = v.findViewById(mOptionButtonId);

            // The button's layout tag must be non-null. The value "bottom" marks a bottom-placed
            // button, and any other tag means not bottom.
            mOptionbtNotBottom = !holder.optionVariantBt.getTag().equals("bottom");

            holder.optionVariantBt.setOnClickListener(mOnClickListener);
            holder.optionVariantBt.setOnLongClickListener(mOnLongClickListener);
        }

        if (mHappyHourImgId != -1) {
            holder.hhImg = v.findViewById(mHappyHourImgId);
        }

        if (mGangImgId != -1) {
            holder.gangImg = v.findViewById(mGangImgId);
        }

        if (mVariantImgId != -1) {
            holder.variantImg = v.findViewById(mVariantImgId);
        }

        if (mVariantTxtId != -1) {
            holder.variantTxt = v.findViewById(mVariantTxtId);
        }

        if (mSecTaxImgId != -1) {
            holder.secTaxImg = v.findViewById(mSecTaxImgId);
        }

        if (mEanCodeImgId != -1) {
            holder.eanImg = v.findViewById(mEanCodeImgId);
        }

        if (mScaleImgId != -1) {
            holder.scaleImg = v.findViewById(mScaleImgId);
        }

        if (mIconImgId != -1) {
            holder.iconImg = v.findViewById(mIconImgId);
        }

        if (mVoucherImgId != -1) {
            holder.voucherImg = v.findViewById(mVoucherImgId);
        }

        // The holder tag is what bindView, both button listeners and getItemInfo read back.
        v.setTag(holder);

        return v;
    }

    /**
     * Stored lowercased because bindView compares it against lowercased row text; null or empty
     * turns highlighting off.
     */
    public void setFilter(String filter) {
        if (filter != null) {
            mFilter = filter.toLowerCase();
        }
        else {
            mFilter = null;
        }
    }


    /**
     * Keeps one row's child views, which newView finds once, and the row data from the last bind
     * that the option button and getItemInfo report.
     */
    public class ViewHolder
    {
        public View optionVariantBt;
        public ImageView hhImg;
        public ImageView gangImg;
        public ImageView variantImg;
        public ImageView secTaxImg;
        public ImageView eanImg;
        public ImageView scaleImg;
        public ImageView iconImg;
        public ImageView voucherImg;
        /**
         * Read from the optional option column on every bind; 0 is set first as the default.
         */
        public int optionOptionalVariantCount;
        public long optionId;
        public long variantId;
        public int gang;
        public long id;
        public Float price;
        public int productType;

        public TextView variantTxt;

        /**
         * Same order and length as mToID and mTvIndex.
         */
        public TextView[] tv;

        public ViewHolder(int anzahl) {
            tv = new TextView[anzahl];
        }
    }

    /** The row shown by view (a row view of this adapter, tagged in newView). */
    public ItemInfo getItemInfo(View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        return new ItemInfo(holder.id, holder.optionId, holder.variantId, holder.gang!=0, holder.price, holder.productType);
    }

    /**
     * Snapshot of one row's data handed to GutscheinDialog.addProduct; price is null when the
     * currency column was NULL.
     */
    public class ItemInfo {
        public long id;
        public long optionId;
        public long varianId;
        public boolean hasGangFolgen;
        public Float price;
        public int productType;

        public ItemInfo(long id, long optionId, long varianId, boolean hasGangFolgen, Float price, int productType) {
            this.id = id;
            this.optionId = optionId;
            this.varianId = varianId;
            this.hasGangFolgen = hasGangFolgen;
            this.price = price;
            this.productType = productType;
        }
    }
}
