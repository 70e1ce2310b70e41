package app.display;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.view.Display;

import app.log.AppLog;

import java.io.Serializable;

/**
 * Detects the connected displays (singleton via getInstance) and queues pending callbacks.
 */
public final class DisplayHelper {

    public static DisplayHelper instance = null;
    /**
     * In the singleton this is the class's simple name, and findPresentationDisplay also uses it
     * as the log tag.
     */
    public final Object mLock;

    /**
     * Holds the Display array after detectDisplays.
     */
    public Serializable data = null;

    /**
     * detectDisplays sets this when more than one display exists.
     */
    public boolean hasSecondDisplay = false;


    /**
     * Mode 1 uses a private Object as the lock. Any other mode uses the class's simple name
     * string.
     */
    public DisplayHelper(int mode) {
        switch (mode) {
            case 1:
                // own lock object for the callback queue
                mLock = new Object();
                return;
            default:
                mLock = DisplayHelper.class.getSimpleName();
                data = null;
                return;
        }
    }

    /**
     * Lazily creates the shared instance in mode 0.
     */
    public static DisplayHelper getInstance() {

        if (instance == null) {
            synchronized (DisplayHelper.class) {
                if (instance == null) // if is not double-checked it can be occur two instance in multithreads enviroment
                    instance = new DisplayHelper(0);
            }
        }

        return instance;
    }

    /**
     * Returns the first display that has FLAG_PRESENTATION, or null. detectDisplays must have run
     * first, because data is read as a Display array.
     */
    public Display findPresentationDisplay() {
        Display preferredDisplay = null;
        for (int i = 0; i < ((Display[]) data).length; i++) {

            Display display = ((Display[]) data)[i];
            int flags = display.getFlags();
            AppLog.logFormatted((String) mLock, "Display: " + ((Display[]) data)[i] + ", flags: " + flags);
            if ((flags &
                    Display.FLAG_PRESENTATION) != 0 // Display, das fuer Presentations geeignet ist
            ) {
                preferredDisplay = ((Display[]) data)[i];
                AppLog.logFormatted((String) mLock, "supported Display: " + ((Display[]) data)[i]);
                break;
            }
        }
        return preferredDisplay;
    }


    // Ermittelt die vorhandenen Displays
    public void detectDisplays(Context context) {
        // Get the display manager service.
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);


        // Get the displays.
        Display[] displays = displayManager.getDisplays();

        // Stored even when null.
        data = displays;

        if (displays != null) {
            // at least two displays means a second screen is present
            if (displays.length > 1) {
                Rect r1 = new Rect();
                displays[0].getRectSize(r1);
                Rect r2 = new Rect();
                displays[1].getRectSize(r2);

                hasSecondDisplay = true;
            }

        }
    }


    /**
     * Sets all fields directly. The given string becomes the lock and the log tag.
     */
    public DisplayHelper(String lock, String data, boolean hasSecondDisplay) {
        this.mLock = lock;
        this.data = data;
        this.hasSecondDisplay = hasSecondDisplay;
    }


}
