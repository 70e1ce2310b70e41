/*
 * Answers device and file questions for the customer screen: a file's type from its name's guessed
 * MIME type, SUNMI model checks, and whether a second display can be used. isSupported combines
 * the model checks, a scan of attached displays for the presentation flag, and a config switch.
 */
package com.velralor.pos.present;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;

import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.application.orderup;
import com.velralor.pos.common.ConfigFile;

import java.net.URLConnection;

public class CustomerDisplayHelper {
    private static final String TAG = "CustomerDisplayHelper";
    /**
     * Decides from the file name alone through URLConnection's extension table and never reads the
     * file; a name with no known extension gives null and so false.
     */
    public static boolean isImageFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("image");
    }

    public static boolean isVideoFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("video");
    }
    /**
     * The model is matched as a substring and the brand exactly, both case-sensitive.
     */
    public static boolean isT2Mini() {
        return (Build.MODEL.contains("T2mini") && Build.BRAND.equals("SUNMI"));
    }

    /**
     * Only SUNMI devices can pass. A system setting listing sub displays is checked first; when it
     * is missing or the literal "[]", the result falls back to orderup.isSunmiS2Scale and a list
     * of model names.
     */
    public static boolean isT2(Context context) {
        boolean ret = false;
        if(Build.BRAND.equals("SUNMI")) {
            String displayInfo = Settings.Global.getString(context.getContentResolver(), "sub_display_device_info");
            FileLogger.d(TAG, "Sunmi Subdisplay: " + displayInfo, new Object[]{});

            // a non-empty sub display list means a secondary display is attached
            if (displayInfo != null && !displayInfo.equals("[]")) {
                ret = true;
            } else {
                ret = orderup.isSunmiS2Scale() ||
                        Build.MODEL.equals("T2") ||
                        Build.MODEL.equals("T2s") ||
                        Build.MODEL.equals("T2Lite") ||
                        Build.MODEL.equals("D2s_LITE_D") ||
                        Build.MODEL.equals("D2s_PLUS_2nd_STGL") ||
                        Build.MODEL.equals("D3 PRO") ||
                        Build.MODEL.contains("T3 PRO") ||
                        Build.MODEL.contains("T3");
            }
        }
        return ret;
    }
    public static boolean isD2D3mini() {
        return (Build.MODEL.equals("D2mini") || Build.MODEL.equals("D3 MINI")) &&
                Build.BRAND.equals("SUNMI");
    }
    public static boolean isD2mini() {
        return Build.MODEL.equals("D2mini") && Build.BRAND.equals("SUNMI");
    }
    public static boolean isD3mini() {
        return Build.MODEL.equals("D3 MINI") && Build.BRAND.equals("SUNMI");
    }

    /**
     * True for the listed SUNMI models, or when more than one display exists and at least one has
     * the presentation flag. Failing that, the customerDisplayEnable config value accepts any
     * second display, with or without the flag. Exceptions give false.
     */
    public static boolean isSupported(Context context) {
        try {
            DisplayManager mDisplayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            Display[] mDisplay = mDisplayManager.getDisplays();
            if (isT2Mini() || isT2(context) || isD2D3mini() ||
                    (mDisplay != null && mDisplay.length > 1 && getPresentationDisplaysSupported(mDisplay))) {
                return true;
            }
            ConfigFile cf = ConfigFile.getInstance(context);
            if (cf.getBooleanValue("customerDisplayEnable")) {
                return mDisplay != null && mDisplay.length > 1;
            }
        } catch (Exception ex) {
            FileLogger.e(TAG, ex);
        }
        return false;
    }

    /**
     * Scans every display, the default one included, for FLAG_PRESENTATION; an empty array gives
     * false.
     */
    public static boolean getPresentationDisplaysSupported(Display[] mDisplay) {
        for(int i=0; i<mDisplay.length; i++){
            int type = mDisplay[i].getFlags() & Display.FLAG_PRESENTATION;
            if (type != 0) {
                return true;
            }
        }
        return false;
    }
}
