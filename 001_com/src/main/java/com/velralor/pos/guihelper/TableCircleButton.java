/*
 * Draws a circular button, or one half or third of a split circle, with status icons and a label,
 * and routes touches on it to the TableButton that holds it. Each onDraw reads bearbeitet and
 * bezahlt from the CZiel tag, paints the fill and optional selection ring, and places mBezahlRec
 * and mBearbeitenRec. For split sizes 2 and 3 it also installs a touch listener. From the press
 * position that listener picks which sibling segment to act on and finds it in the holder by a
 * cloned tag with a changed tischSplitIdx. It reports that view as a click on release, or as a
 * long click after the system long-press timeout. The press position, target view and long-press
 * flag are fields shared by the listeners and mLongPressed, and pxToDp depends on mResources,
 * which only onDraw assigns.
 */
package com.velralor.pos.guihelper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.velralor.pos.R;
import com.velralor.pos.common.CZiel;
import com.velralor.pos.common.ScreenDimensions;

public class TableCircleButton extends TableSubButton {
    /**
     * Limit in dp, not px, since distance converts its result; moving further than this during a
     * press cancels the pending long press.
     */
    private static final int MAX_CLICK_DISTANCE = 7;
    private static final String TAG = "TableCircleButton";

    /**
     * Receives onClick and onLongClick for the resolved segment view, and is searched by tag to
     * find sibling segments.
     */
    private final TableButton mHolderView;
    private final ScreenDimensions mScreenDimensions;
    /**
     * Icon target rects, recomputed on every onDraw for the current layout and reused rather than
     * reallocated.
     */
    private final RectF mBezahlRec;
    private final RectF mBearbeitenRec;
    /**
     * Base for icon size and margin in onDraw, so icon size does not follow this view's own
     * height.
     */
    private final int mMinHeight;
    /**
     * Created with the constructing thread's looper; only posts and removes mLongPressed.
     */
    private final Handler mHandler = new Handler();
    /**
     * Assigned only in onDraw; pxToDp reads it, so distance works only after the first draw.
     */
    private Resources mResources;

    /**
     * Fires after the long-press timeout unless ACTION_UP, ACTION_CANCEL, or a move beyond
     * MAX_CLICK_DISTANCE, removes it first. The flag it sets stops ACTION_UP from also sending a
     * click.
     */
    Runnable mLongPressed = new Runnable() {
        public void run() {
            mLongClickDetected = true;

            // With no target resolved on ACTION_DOWN the flag is still set, so the matching
            // ACTION_UP sends no click either.
            if(mClickView != null) {
                mHolderView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                mHolderView.onLongClick(mClickView);
            }
        }
    };
    /**
     * Press position in view coordinates, kept from ACTION_DOWN for the movement check in
     * ACTION_MOVE.
     */
    private float mPressedX;
    private float mPressedY;
    private boolean mLongClickDetected;
    /**
     * Target for click and long click, set on ACTION_DOWN; when no sibling is found or cloning
     * fails it keeps its earlier value.
     */
    private View mClickView;

    public TableCircleButton(Context context, int tableSize, int subTableIndex, int tischSplitSize,
                             Bitmap iconNichtBezahlt, Bitmap iconBezahlt, Bitmap iconNichtBearbeitet,
                             boolean unbearbeitetNotHighlighted, TableButton holderView, int minHeight) {
        super(context, tableSize, subTableIndex, tischSplitSize, iconNichtBezahlt, iconBezahlt, iconNichtBearbeitet, unbearbeitetNotHighlighted);

        mScreenDimensions = ScreenDimensions.getInstance(context);
        mHolderView = holderView;
        mMinHeight = minHeight;

        mBezahlRec = new RectF();
        mBearbeitenRec = new RectF();

        // The background is set once here; fill and selection state are painted in onDraw instead.
        setBackgroundResource(R.drawable.table_circle_button_background);
    }

    /**
     * Euclidean distance between two points, returned in dp. Example at density 2: dx 12 px and dy
     * 9 px give 15 px, i.e. 7.5 dp, which exceeds MAX_CLICK_DISTANCE.
     */
    private float distance (float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        float distanceInPx = (float)Math.sqrt(dx * dx + dy * dy);

        return pxToDp(distanceInPx);
    }

    /**
     * Returns true, so any long click that reaches it counts as handled with no further action.
     */
    OnLongClickListener mDummyLongCLickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    };

    /**
     * Presses left of half the hit rect's right edge go to the sibling with tischSplitIdx 0, found
     * through the holder; other presses target this view. The listener returns true for every
     * event, so the view's own touch handling does not run.
     */
    private void intercept2CirclesClickListener() {
        setOnLongClickListener(mDummyLongCLickListener);
        setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mPressedX = event.getX();
                        mPressedY = event.getY();

                        final Rect r = new Rect();
                        view.getHitRect(r);

                        if(mPressedX < r.right / 2) {
                            try {                              
                                CZiel lm = (CZiel)getTag();
                                // The tag is cloned so that changing tischSplitIdx leaves this
                                // view's own tag untouched. The copy is only a search key, matched
                                // by findViewWithTag through CZiel's equals.
                                CZiel searchLm = (CZiel)lm.clone();
                                searchLm.tischSplitIdx = 0;
                                
                                View link = mHolderView.findViewWithTag(searchLm);
                                if (link != null) {
                                    mClickView = link;
                                }
                            } catch (CloneNotSupportedException e) {}
                        }
                        else {
                            mClickView = view;
                        }

                        // Each ACTION_DOWN arms the long press and clears the flag, so a long
                        // click from an earlier gesture cannot suppress this gesture's click.
                        mHandler.postDelayed(mLongPressed, ViewConfiguration.getLongPressTimeout());
                        mLongClickDetected = false;
                        break;

                    case MotionEvent.ACTION_UP:
                        // Removing the pending callback first means a release before the timeout
                        // never leads to a long click.
                        mHandler.removeCallbacks(mLongPressed);

                        // A click is sent only if the long-press runnable did not already run for
                        // this press.
                        if(mClickView != null && !mLongClickDetected) {
                            mHolderView.onClick(mClickView);
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        float currentX = event.getX();
                        float currentY = event.getY();

                        // Moving past the limit only cancels the long press; a click is still sent
                        // on ACTION_UP wherever the finger is lifted.
                        if (distance(mPressedX, mPressedY, currentX, currentY) > MAX_CLICK_DISTANCE) {
                            mHandler.removeCallbacks(mLongPressed);
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        // On cancel no click is sent, but mClickView keeps its value for later
                        // presses.
                        mHandler.removeCallbacks(mLongPressed);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Same gesture handling as the two-part version, but the target segment is chosen by the press
     * angle around the center (radius, radius). Angles there grow counter-clockwise, mirroring the
     * clockwise drawArc sweeps: 150–270 is the lower-left segment drawn at 90–210, and 30–150 the
     * top segment drawn at 210–330.
     */
    private void intercept3CirclesClickListener(final int radius) {
        setOnLongClickListener(mDummyLongCLickListener);
        setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mPressedX = event.getX();
                        mPressedY = event.getY();

                        final Rect r = new Rect();
                        view.getHitRect(r);
                        
                        try {                              
                            CZiel lm = (CZiel)getTag();
                            CZiel searchLm = (CZiel)lm.clone();                        

                            // Example with radius 60: a press at (60, 20) gives x 0 and y 40, an
                            // angle of 90°, which misses 150–270 but lies in 30–150, so
                            // tischSplitIdx 0 is searched.
                            if(isPointInCircularSegment(new Point(radius, radius), radius, 150, 270, new Point((int)mPressedX, (int)mPressedY))) {
                                searchLm.tischSplitIdx = 2;
                            } else if(isPointInCircularSegment(new Point(radius, radius), radius, 30, 150, new Point((int)mPressedX, (int)mPressedY))) {
                                searchLm.tischSplitIdx = 0;
                            } else {
                                // Index 1's segment, drawn from 330° to 450°, crosses 0°, which
                                // isPointInCircularSegment cannot express, so it is the fallback;
                                // presses outside the circle also land here.
                                searchLm.tischSplitIdx = 1;
                            }

                            View link = mHolderView.findViewWithTag(searchLm);
                            if (link != null) {
                                mClickView = link;
                            }
    
                        } catch (CloneNotSupportedException e) {}

                        mHandler.postDelayed(mLongPressed, ViewConfiguration.getLongPressTimeout());
                        mLongClickDetected = false;
                        break;

                    case MotionEvent.ACTION_UP:
                        mHandler.removeCallbacks(mLongPressed);

                        if(mClickView != null && !mLongClickDetected) {
                            mHolderView.onClick(mClickView);
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        float currentX = event.getX();
                        float currentY = event.getY();

                        if (distance(mPressedX, mPressedY, currentX, currentY) > MAX_CLICK_DISTANCE) {
                            mHandler.removeCallbacks(mLongPressed);
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        mHandler.removeCallbacks(mLongPressed);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Tests whether checkingPoint lies within radius of the center and inside [startAngle,
     * endAngle] in degrees. y is flipped so angles grow counter-clockwise on screen, and atan2's
     * −π..π result is shifted to 0..2π, so a range cannot wrap past 0°. Example: center (50, 50),
     * point (10, 60) gives x −40, y −10, about −166°, shifted to about 194°, inside 150–270.
     */
    public static boolean isPointInCircularSegment(Point circleCenterPoint, float radius, float startAngle, float endAngle, Point checkingPoint) {
        float x = checkingPoint.x - circleCenterPoint.x;
        float y = circleCenterPoint.y - checkingPoint.y ;

        float polarradius = (float) Math.atan2(y, x);

        if(polarradius < 0)
            polarradius += 2 * Math.PI;

        // Points on the edge still count; only a squared distance above radius² is rejected.
        if (x * x + y * y > radius * radius)
            return false;

        return (polarradius >= Math.toRadians(startAngle) && polarradius <= Math.toRadians(endAngle));
    }

    /**
     * Divides by display density, e.g. 30 px at density 1.5 is 20 dp.
     */
    private float pxToDp(float px) {
        float density = mResources.getDisplayMetrics().density;
        return px / density;
    }

    @Override
    public int getBackgroundResource(boolean selected, boolean paid, int subTableIdx, int tableSize) {
        return 0;
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);

        // The CZiel tag is the source of the icon state on each draw and must be set before the
        // view is drawn.
        CZiel tischLm = (CZiel)getTag();
        mBearbeitet = tischLm.bearbeitet;
        mBezahlt = tischLm.bezahlt;

        // paid picks the fill color: true when mBezahlt is 0, and forced true when bearbeitet is
        // false unless mUnbearbeitetNotHighlighted is set.
        boolean paid = mBezahlt == 0;

        if(!mBearbeitet && !mUnbearbeitetNotHighlighted) {
            paid = true;
        }

        int totalHeight = getHeight();
        int radius = totalHeight / 2;

        // icon width/height
        int iconSize = (int)(mMinHeight / 3.5f);
        // Both use integer truncation; e.g. mMinHeight 105 gives iconSize 30 and iconMargin 7 px.
        int iconMargin = (mMinHeight / 15);

        Paint paint = new Paint();
        // Selection ring width: 4 dp converted to pixels for the current display.
        float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,  getResources().getDisplayMetrics());
        // Stored here for pxToDp, which the touch listeners call through distance.
        mResources = getResources();
        paint.setColor(paid ? mResources.getColor(R.color.TransparentThirductionPurple) : mResources.getColor(R.color.Concrete));

        Paint selectPaint = new Paint();
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setStrokeWidth(strokeWidth);
        selectPaint.setColor(mResources.getColor(R.color.NormalBtnTextAndBorder));

        if(mTableSize > 1) {
            if(mTableSize == 2) {
                // The listener is replaced on each draw; the gesture state lives in fields, so a
                // press in progress carries over.
                intercept2CirclesClickListener();
                if(mSubTableIndex == 0) {
                    // Index 0 is the left half, a 180° sweep clockwise from 90° at the bottom. Its
                    // right edge is pulled in by the sub margin to leave a gap to the other half.
                    c.drawArc(0, 0, getWidth() - mScreenDimensions.getSubMargin(), getHeight(), 90, 180, true, paint);
                    if(mSelected) {
                        c.drawArc(mScreenDimensions.getSubMargin() / 2, mScreenDimensions.getSubMargin() / 2, getWidth() - mScreenDimensions.getSubMargin() * 2, getHeight() - mScreenDimensions.getSubMargin() / 2, 90, 180, true, selectPaint);
                    }
                    // Icons sit just left of the center line, mBearbeitenRec at the top and
                    // mBezahlRec at the bottom. Example with height 120 (radius 60), iconSize 30,
                    // iconMargin 7: both rects span x 23–53, bearbeiten y 7–37, bezahlt y 83–113.
                    int bezahltLeft = radius - iconSize - iconMargin;
                    int bearbeitenLeft = bezahltLeft;
                    int bearbeitenRight = radius - iconMargin;
                    int bezahltRight = bearbeitenRight;
                    int bearbeitenTop = iconMargin;
                    int bearbeitenBottom = iconMargin + iconSize;
                    int bezahltBottom = totalHeight - iconMargin;
                    int bezahltTop = bezahltBottom - iconSize;
                    mBezahlRec.left = bezahltLeft;
                    mBezahlRec.top = bezahltTop;
                    mBezahlRec.right = bezahltRight;
                    mBezahlRec.bottom = bezahltBottom;
                    mBearbeitenRec.left = bearbeitenLeft;
                    mBearbeitenRec.top = bearbeitenTop;
                    mBearbeitenRec.right = bearbeitenRight;
                    mBearbeitenRec.bottom = bearbeitenBottom;
                    // Label baseline at the vertical center, starting one margin from the left
                    // edge.
                    c.drawText(mSubTableTextText, iconMargin, radius, mSubTableTextPaint);
                } else if(mSubTableIndex == 1) {
                    // Index 1 is the right half, sweeping clockwise from 270° at the top, with its
                    // left edge moved in by the sub margin.
                    c.drawArc(mScreenDimensions.getSubMargin(), 0, getWidth(), getHeight(), 270, 180, true, paint);
                    if(mSelected) {
                        c.drawArc(mScreenDimensions.getSubMargin() + mScreenDimensions.getSubMargin(), mScreenDimensions.getSubMargin() / 2, getWidth() - mScreenDimensions.getSubMargin() / 2, getHeight() - mScreenDimensions.getSubMargin() / 2, 270, 180, true, selectPaint);
                    }
                    // Mirror of index 0: icons just right of the center line, e.g. x 67–97 for
                    // radius 60, iconSize 30, iconMargin 7.
                    int bezahltLeft = radius + iconMargin;
                    int bearbeitenLeft = bezahltLeft;
                    int bearbeitenRight = radius + iconSize + iconMargin;
                    int bezahltRight = bearbeitenRight;
                    int bearbeitenTop = iconMargin;
                    int bearbeitenBottom = iconMargin + iconSize;
                    int bezahltBottom = totalHeight - iconMargin;
                    int bezahltTop = bezahltBottom - iconSize;
                    mBezahlRec.left = bezahltLeft;
                    mBezahlRec.top = bezahltTop;
                    mBezahlRec.right = bezahltRight;
                    mBezahlRec.bottom = bezahltBottom;
                    mBearbeitenRec.left = bearbeitenLeft;
                    mBearbeitenRec.top = bearbeitenTop;
                    mBearbeitenRec.right = bearbeitenRight;
                    mBearbeitenRec.bottom = bearbeitenBottom;
                    // Right-aligned label: its width plus bearbeitenTop, which equals iconMargin,
                    // is subtracted from totalHeight, used here as the right edge.
                    c.drawText(mSubTableTextText, totalHeight - mSubTableTextTextWidth - bearbeitenTop, radius, mSubTableTextPaint);
                }
            }
            else if(mTableSize == 3) {
                // radius is passed in so the angle test uses the same center as the drawn arcs.
                intercept3CirclesClickListener(radius);
                if(mSubTableIndex == 0) {
                    // Index 0 is the top third, the 120° sweep from 210° to 330° clockwise from 3
                    // o'clock; its bottom is shortened by the sub margin.
                    c. drawArc(0, 0, totalHeight, totalHeight - mScreenDimensions.getSubMargin(), 210, 120, true, paint);
                    if(mSelected) {
                        c. drawArc(mScreenDimensions.getSubMargin() / 2, mScreenDimensions.getSubMargin() / 2, totalHeight - mScreenDimensions.getSubMargin() / 2, totalHeight - mScreenDimensions.getSubMargin() * 2, 210, 120, true, selectPaint);
                    }
                    // mBezahlRec's top-left corner lies on the 135° ray at radius − iconMargin.
                    // Example radius 60, iconMargin 7: cos 135° × 53 ≈ −37.5, truncated to −37,
                    // giving left 23; the sine part gives 37, so top 23.
                    mBezahlRec.left = radius + (int)(Math.cos(Math.toRadians(135)) * (radius - iconMargin));
                    mBezahlRec.top = radius - (int)(Math.sin(Math.toRadians(135)) * (radius - iconMargin));
                    mBezahlRec.right = mBezahlRec.left + iconSize;
                    mBezahlRec.bottom = mBezahlRec.top + iconSize;

                    // mBearbeitenRec's top-right corner lies on the 45° ray at radius − iconMargin
                    // / 2; with the same numbers 57 × 0.707 ≈ 40, giving right 100, top 20, left
                    // 70.
                    mBearbeitenRec.right = radius + (int)(Math.cos(Math.toRadians(45)) * (radius - iconMargin / 2));
                    mBearbeitenRec.top = radius - (int)(Math.sin(Math.toRadians(45)) * (radius - iconMargin / 2));
                    mBearbeitenRec.left = mBearbeitenRec.right - iconSize;
                    mBearbeitenRec.bottom = mBearbeitenRec.top + iconSize;

                    // Label centered horizontally, baseline two margins from the top.
                    c.drawText(mSubTableTextText, (radius) - mSubTableTextTextWidth / 2.0f, iconMargin * 2, mSubTableTextPaint);
                }
                else if(mSubTableIndex == 1) {
                    // Index 1 is the lower-right third, sweeping 120° from 330°; top and left are
                    // moved in by the sub margin.
                    c. drawArc(mScreenDimensions.getSubMargin(), mScreenDimensions.getSubMargin(), totalHeight, totalHeight, 330, 120, true, paint);
                    if(mSelected) {
                        c. drawArc(mScreenDimensions.getSubMargin() * 2, mScreenDimensions.getSubMargin() * 2 , totalHeight - mScreenDimensions.getSubMargin() / 2, totalHeight - mScreenDimensions.getSubMargin() / 2, 330, 120, true, selectPaint);
                    }
                    int bezahltLeft = radius + iconMargin;
                    int bearbeitenLeft = bezahltLeft;
                    int bearbeitenRight = radius + iconSize + iconMargin;
                    int bezahltRight = bearbeitenRight;
                    int bearbeitenTop = iconMargin;
                    int bearbeitenBottom = iconMargin + iconSize;
                    int bezahltBottom = totalHeight - iconMargin;
                    int bezahltTop = bezahltBottom - iconSize;
                    mBezahlRec.left = bezahltLeft;
                    mBezahlRec.top = bezahltTop;
                    mBezahlRec.right = bezahltRight;
                    mBezahlRec.bottom = bezahltBottom;

                    // Right edge from the 20° ray, top from the 160° ray; sin 160° equals sin 20°,
                    // so the corner sits on the 20° ray above center.
                    mBearbeitenRec.right = radius + (int)(Math.cos(Math.toRadians(20)) * (radius - iconMargin / 2));
                    mBearbeitenRec.top = radius - (int)(Math.sin(Math.toRadians(160)) * (radius - iconMargin / 2));
                    mBearbeitenRec.left = mBearbeitenRec.right - iconSize;
                    mBearbeitenRec.bottom = mBearbeitenRec.top + iconSize;

                    // Label x is the −30° ray's offset added to radius minus the label width; y is
                    // measured from totalHeight rather than from the center.
                    c.drawText(mSubTableTextText, (radius - mSubTableTextTextWidth) + (int)(Math.cos(Math.toRadians(-30)) * (radius - iconMargin)), totalHeight + (int)(Math.sin(Math.toRadians(-30)) * (radius - iconMargin)), mSubTableTextPaint);
                }
                else {
                    // Any index other than 0 or 1 takes this branch, drawn as the lower-left third
                    // from 90° to 210°.
                    c. drawArc(0, mScreenDimensions.getSubMargin(), totalHeight - mScreenDimensions.getSubMargin(), totalHeight, 90, 120, true, paint);
                    if(mSelected) {
                        c. drawArc(mScreenDimensions.getSubMargin() / 2, mScreenDimensions.getSubMargin(), totalHeight - mScreenDimensions.getSubMargin() * 2, totalHeight - mScreenDimensions.getSubMargin() / 2, 90, 120, true, selectPaint);
                    }
                    int bezahltLeft = radius - iconSize - iconMargin;
                    // mBearbeitenRec's top-left corner lies on the 160° ray at radius −
                    // iconMargin; mBezahlRec stays just left of center at the bottom.
                    int bearbeitenLeft = radius + (int)(Math.cos(Math.toRadians(160)) * (radius - iconMargin));
                    int bearbeitenTop = radius - (int)(Math.sin(Math.toRadians(160)) * (radius - iconMargin));
                    int bearbeitenBottom = bearbeitenTop + iconSize;
                    int bearbeitenRight = bearbeitenLeft + iconSize;
                    int bezahltRight = radius - iconMargin;
                    int bezahltBottom = totalHeight - iconMargin;
                    int bezahltTop = bezahltBottom - iconSize;
                    mBezahlRec.left = bezahltLeft;
                    mBezahlRec.top = bezahltTop;
                    mBezahlRec.right = bezahltRight;
                    mBezahlRec.bottom = bezahltBottom;
                    mBearbeitenRec.left = bearbeitenLeft;
                    mBearbeitenRec.top = bearbeitenTop;
                    mBearbeitenRec.right = bearbeitenRight;
                    mBearbeitenRec.bottom = bearbeitenBottom;
                    // Label baseline from the 210° ray, measured from totalHeight like index 1's
                    // label.
                    c.drawText(mSubTableTextText, radius + (int)(Math.cos(Math.toRadians(210)) * (radius - iconMargin)), totalHeight + (int)(Math.sin(Math.toRadians(210)) * (radius - iconMargin)), mSubTableTextPaint);
                }
            }
        }
        else {
            // A single table (mTableSize 1 or less) gets a full circle, icons centered
            // horizontally, bearbeiten at the top and bezahlt at the bottom.
            c.drawCircle(radius, radius, radius, paint);
            if(mSelected) {
                // Ring radius subtracts the stroke width so the stroke, centered on the path,
                // stays within the view's width.
                c.drawCircle(radius, radius, (getWidth() - strokeWidth) / 2, selectPaint);
            }
            int bearbeitenLeft = radius - iconSize / 2;
            int bearbeitenTop = iconMargin;
            int bearbeitenRight = radius + iconSize / 2;
            int bearbeitenBottom = iconMargin + iconSize;

            int bezahltLeft = bearbeitenLeft;
            int bezahltTop = totalHeight - iconMargin - iconSize;
            int bezahltRight = bearbeitenRight;
            int bezahltBottom = totalHeight - iconMargin;

            mBezahlRec.left = bezahltLeft;
            mBezahlRec.top = bezahltTop;
            mBezahlRec.right = bezahltRight;
            mBezahlRec.bottom = bezahltBottom;

            mBearbeitenRec.left = bearbeitenLeft;
            mBearbeitenRec.top = bearbeitenTop;
            mBearbeitenRec.right = bearbeitenRight;
            mBearbeitenRec.bottom = bearbeitenBottom;
        }

        // Draw the icons
        if(mBezahlt == 0) {
            // The bezahlt icon is drawn only for mBezahlt 0 or 1; any other value draws none, and
            // null bitmaps are skipped.
            if(mIconNichtBezahlt != null) {
                c.drawBitmap(mIconNichtBezahlt, null, mBezahlRec, null);
            }
        }
        else if(mBezahlt == 1){
            if(mIconBezahlt != null) {
                c.drawBitmap(mIconBezahlt, null, mBezahlRec, null);
            }
        }

        // Drawn whenever bearbeitet is false, whatever mUnbearbeitetNotHighlighted says; that flag
        // affects only the fill color.
        if(!mBearbeitet) {
            if(mIconNichtBearbeitet != null) {
                c.drawBitmap(mIconNichtBearbeitet, null, mBearbeitenRec, null);
            }
        }
    }
}
