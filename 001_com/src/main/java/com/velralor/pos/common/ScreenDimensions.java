package com.velralor.pos.common;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;

import app.log.AppLog;
import app.ui.TableButtonsFragment;

/**
 * Utility class to get screen-related button dimensions according to the
 * orientation and size of the screen.
 */
public class ScreenDimensions {

    private static final String TAG = "ScreenDimensions";

    /**
     * Created once by getInstance from the first context passed in; later contexts do not
     * recalculate anything.
     */
    private static ScreenDimensions instance;

    private Configuration mConfig;

    /**
     * Margin of saw-buttons as procent of screen width
     */
    private final static float btMarginProcent = 2;
    /**
     * Inner margin of saw-buttons as procent of screen width
     */
    private final static float btSubMarginProcent = 1;

    /**
     * Size of margin of saw-buttons
     */
    private int btMargin;
    /**
     * Size of inner margin of saw-buttons
     */
    private int btSubMargin;

    /**
     * Constant names for button sizes width-wise
     */
    private final static int btWeightSmall = 2;
    private final static int btWeightMedium = 3;
    private final static int btWeightBig = 4;

    /**
     * Weight sums for heights of different screen sizes
     */
    private int btWeightSumPotrait;
    private int btWeightSumLand;

    /**
     * Each width divisor equals the matching weight sum divided by the button weight, which is how
     * many buttons of that size fit in a row. For portrait normal that is 8 / 2 = 4 small, 8 / 3 =
     * 2⅔ medium and 8 / 4 = 2 big. Change sums and divisors together.
     */
    private static float btWeightPotraitSmallLarge = 5;
    private static float btWeightPotraitSmallXLarge = 6;
    private static float btWeightPotraitSmallNormal = 4;

    private static float btWeightPotraitMediumLarge = (3f + 1 / 3f);
    private static float btWeightPotraitMediumXLarge = 4;
    private static float btWeightPotraitMediumNormal = (2f + 2 / 3f);

    private static float btWeightPotraitBigLarge = 2.5f;
    private static float btWeightPotraitBigXLarge = 3;
    private static float btWeightPotraitBigNormal = 2f;

    private static float btWeightLandSmallLarge = 8;
    private static float btWeightLandSmallXLarge = 10;
    private static float btWeightLandNormal = 7;

    private static float btWeightLandMediumLarge = (5f+1/3f);
    private static float btWeightLandMediumXLarge = (6f+2f/3f);
    private static float btWeightLandMediumNormal = (4f + 2f / 3f);

    private static float btWeightLandBigLarge = 4;
    private static float btWeightLandBigXLarge = 5;
    private static float btWeightLandBigNormal = 3.5f;

    private static final int btWeightSumLandNormal = 14;
    private static final int btWeightSumLandXlarge = 20;
    private static final int btWeightSumLandLarge = 16;
    private static final int btWeightSumPotraitNormal = 8;
    private static final int btWeightSumPotraitXlarge = 12;
    private static final int btWeightSumPotraitLarge = 10;

    /**
     * These counts equal the matching weight sum divided by btWeightSmall, e.g. 8 / 2 = 4.
     */
    private static final int btNumberSmallPotraitNormal = 4;
    private static final int btNumberSmallPotraitXlarge = 6;
    private static final int btNumberSmallPotraitLarge = 5;

    private static final int btNumberSmallLandNormal = 7;
    private static final int btNumberSmallLandXlarge = 10;
    private static final int btNumberSmallLandLarge = 8;

    /**
     * @param mContext Context used to read the configuration and display metrics.
     */
    private ScreenDimensions(Context mContext) {
        AppLog.d(TAG,"calc ScreenDimensions");
        mConfig = mContext.getResources().getConfiguration();

        DisplayMetrics dm = new DisplayMetrics();
        dm = mContext.getResources().getDisplayMetrics();

        int screenLayoutMask = mConfig.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // width is the shorter side, height the longer one
        if (width > height) {
            // After the swap the results no longer depend on the orientation at creation time.
            // Portrait widths always split the short side and landscape widths the long side.
            int tp = width;
            width = height;
            height = tp;
        }

        // The percentages are cast to int, and the multiplication happens before the integer
        // division. So 800 px gives a margin of 800 * 2 / 100 = 16 and a submargin of 8.
        btMargin = width * (int) btMarginProcent / 100;
        btSubMargin = width * (int) btSubMarginProcent / 100;

        // Space left after an outer margin on both sides, e.g. 800 - 2 * 16 = 768.
        int widthCalcSum = width - (2 * btMargin);
        int heightCalcSum = height - (2 * btMargin);

        switch (screenLayoutMask) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                // Each button also gives up a margin on both sides: 768 / 5 = 153.6, truncated to
                // 153, minus 32 leaves 121 px.
                btWidthPotraitSmall = (int)((float)widthCalcSum/btWeightPotraitSmallLarge) - 2 * btMargin;
                btWidthPotraitMedium = (int)((float) widthCalcSum / btWeightPotraitMediumLarge) - 2 * btMargin;
                btWidthPotraitBig = (int)((float)widthCalcSum/btWeightPotraitBigLarge) - 2 * btMargin;

                btWidthLandSmall = (int) ((float) heightCalcSum / btWeightLandSmallLarge) - 2 * btMargin;
                btWidthLandMedium = (int) ((float) heightCalcSum / btWeightLandMediumLarge) - 2 * btMargin;
                btWidthLandBig = (int) ((float) heightCalcSum / btWeightLandBigLarge) - 2 * btMargin;

                btWeightSumPotrait = btWeightSumPotraitLarge;
                btWeightSumLand = btWeightSumLandLarge;
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                btWidthPotraitSmall = (int) ((float) widthCalcSum / btWeightPotraitSmallXLarge) - 2 * btMargin;
                btWidthPotraitMedium = (int) ((float) widthCalcSum / btWeightPotraitMediumXLarge) - 2 * btMargin;
                btWidthPotraitBig = (int) ((float) widthCalcSum / btWeightPotraitBigXLarge) - 2 * btMargin;

                btWidthLandSmall = (int) ((float) heightCalcSum / btWeightLandSmallXLarge) - 2 * btMargin;
                btWidthLandMedium = (int) ((float) heightCalcSum / btWeightLandMediumXLarge) - 2 * btMargin;
                btWidthLandBig = (int) ((float) heightCalcSum / btWeightLandBigXLarge) - 2 * btMargin;

                btWeightSumPotrait = btWeightSumPotraitXlarge;
                btWeightSumLand = btWeightSumLandXlarge;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
            // Small, normal and any other size bucket all use the normal weights.
            default:
                btWidthPotraitSmall = (int) ((float) widthCalcSum / btWeightPotraitSmallNormal) - 2 * btMargin;
                btWidthPotraitMedium = (int) ((float) widthCalcSum / btWeightPotraitMediumNormal) - 2 * btMargin;
                btWidthPotraitBig = (int) ((float) widthCalcSum / btWeightPotraitBigNormal) - 2 * btMargin;

                btWidthLandSmall = (int) ((float) heightCalcSum / btWeightLandNormal) - 2 * btMargin;
                btWidthLandMedium = (int) ((float) heightCalcSum / btWeightLandMediumNormal) - 2 * btMargin;
                btWidthLandBig = (int) ((float) heightCalcSum / btWeightLandBigNormal) - 2 * btMargin;

                btWeightSumPotrait = btWeightSumPotraitNormal;
                btWeightSumLand = btWeightSumLandNormal;

                break;
        }
    }

    /**
     * @param context Context used on first creation.
     * @return An instance of screen dimensions.
     */
    public static ScreenDimensions getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenDimensions(context);
        }
        return instance;
    }

    /**
     * @param dm Display metrics
     * @param display Display
     * @return Size of screen in inches
     */
    public static double getScreenSizeInches(DisplayMetrics dm, Display display) {
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        try {
            Point size = new Point();
            // getRealSize is looked up by reflection. Any failure, including the method being
            // absent, leaves the display metrics size in place.
            Display.class.getMethod("getRealSize", Point.class).invoke(display, size);
            width = size.x;
            height = size.y;
        } catch (Exception ignore) {
            // falls back to the display metrics size
        }

        // Pixels divided by dpi give inches per side, and Pythagoras gives the diagonal. For
        // example, 1200 x 1920 at 240 dpi is 5 x 8 in, about 9.43 in.
        return Math.sqrt(
                Math.pow(height / dm.ydpi, 2) +
                Math.pow(width / dm.xdpi, 2)
                );
    }

    /**
     * Saw button widths
     */
    private int btWidthPotraitSmall;
    private int btWidthPotraitMedium;
    private int btWidthPotraitBig;

    private int btWidthLandSmall;
    private int btWidthLandMedium;
    private int btWidthLandBig;

    /**
     * @return the weight sum of buttons, depending on the orientation and
     * size of screen
     */
    public int getBtWeightSum() {
        // Orientation is read from the configuration object held since creation.
        if (mConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return btWeightSumLand;
        }
        return btWeightSumPotrait;
    }

    /**
     * @param type Type of button
     * @return the width of the given type of button, depending on the orientation and
     * size of screen
     */
    public int getBtWidth(int type) {
        int orientation = mConfig.orientation;
        // Types 2 and 1 give big and medium; 0 and any other value give small, matching the
        // categories of getBtWeight.
        switch (type) {
            case 2:
                return orientation == Configuration.ORIENTATION_LANDSCAPE ? btWidthLandBig : btWidthPotraitBig;
            case 1:
                return orientation == Configuration.ORIENTATION_LANDSCAPE ? btWidthLandMedium : btWidthPotraitMedium;
            case 0:
                return orientation == Configuration.ORIENTATION_LANDSCAPE ? btWidthLandSmall : btWidthPotraitSmall;
            default:
                return orientation == Configuration.ORIENTATION_LANDSCAPE ? btWidthLandSmall : btWidthPotraitSmall;
        }
    }

    /**
     * Requires an initialised TableButtonsFragment.cellSize.
     *
     * @param type Type of button
     * @return Width of button in px according to cell size - used for graphs
     */
    public int getGraphicalBtWidth(int type) {
        switch (type) {
            case 0:
                // The cell size is cast to int before multiplying.
                return (int) TableButtonsFragment.cellSize * 4;
            case 1:
                // The 1.5 cell width is truncated before multiplying. A cell size of 25 gives 37 *
                // 4 = 148 rather than 150, against 100 for small and 200 for big.
                return (int)(((double)TableButtonsFragment.cellSize)*1.5)*4;
            case 2:
                return (int) TableButtonsFragment.cellSize * 8;
            default:
                return (int) TableButtonsFragment.cellSize * 4;
        }
    }

    /**
     * @return Margin of button
     */
    public int getMargin() {
        return btMargin;
    }

    /**
     * @return Submargin of button
     */
    public int getSubMargin() {
        return btSubMargin;
    }

    /**
     * @param btCategory Button category
     * @return Button size
     */
    public int getBtWeight(int btCategory) {
        // Unknown categories fall back to the small weight, as in getBtWidth.
        switch (btCategory) {
            case 1:
                return btWeightMedium;//2nd category - middle size
            case 2:
                return btWeightBig;//3rd category - large size
            default:
                return btWeightSmall;//smallest size
        }
    }

}
