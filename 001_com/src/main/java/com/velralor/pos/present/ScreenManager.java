/*
 * Lazily created singleton that holds the device's display list and a small-screen flag. init
 * queries DisplayManager and must run before getPresentationDisplays, which reads the stored
 * array. isMinScreen becomes true only when init finds at least two displays; otherwise it keeps
 * its default false. The presentation classes read that flag to choose layouts.
 */
package com.velralor.pos.present;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.view.Display;

import com.velralor.loggerlib.FileLogger;

public class ScreenManager {
    public static ScreenManager manager;

    private final String TAG = "ScreenManager";
    boolean isMinScreen;

    private ScreenManager() {
    }


    public static ScreenManager getInstance() {
        if (manager == null) {
            // The null check is repeated inside the lock so two threads racing past the first
            // check still create only one instance.
            synchronized (ScreenManager.class) {
                if (manager == null) {
                    manager = new ScreenManager();
                }
            }
        }
        return manager;
    }

    public boolean isMinScreen() {
        return isMinScreen;
    }

    public boolean init(Context context) {

        DisplayManager manager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        // Stored before the length check, so getDisplays returns the queried array even when init
        // reports false.
        displays = manager.getDisplays();
        // With zero or one display, init returns false and leaves isMinScreen unchanged.
        if (displays == null || displays.length < 2) return false;

        Rect boundary = new Rect();
        displays[0].getRectSize(boundary);
        Rect boundary2 = new Rect();
        displays[1].getRectSize(boundary2);
        isMinScreen = true;

        return true;
    }

    private Display[] displays = null;

    public Display[] getDisplays() {
        return displays;
    }

    public Display getPresentationDisplays() {
        // Requires init to have run, because displays starts as null. Returns the first display in
        // array order that carries FLAG_PRESENTATION, or null when none does.
        for (int i = 0; i < displays.length; i++) {
            int flag = displays[i].getFlags();
            FileLogger.d(TAG, "Display: " + displays[i] + ", flags: " + flag, new Object[0]);
            if ((flag & Display.FLAG_PRESENTATION) != 0) {
                FileLogger.d(TAG, "supported Display: " + displays[i], new Object[0]);
                return displays[i];
            }
        }
        return null;
    }

}
