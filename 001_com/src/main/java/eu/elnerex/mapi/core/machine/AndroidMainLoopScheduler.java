/*
 * Runs callbacks on the Android main thread when the Android framework is present, and otherwise
 * runs them immediately on the caller's thread.
 */
package eu.elnerex.mapi.core.machine;

import android.os.Handler;
import android.os.Looper;

public class AndroidMainLoopScheduler {
    private static AndroidMainLoopScheduler instance;

    private Handler handler;

    public static AndroidMainLoopScheduler instance() {
        if (instance == null) {
            instance = new AndroidMainLoopScheduler();
        }
        return instance;
    }

    public void execute(Executable executable) {
        // On Android the call only queues the work and returns before it runs; elsewhere the work
        // finishes before execute returns.
        if (PLATFORM.ANDROID.equals(platform())) {
            if (this.handler == null) {
                this.handler = new Handler(Looper.getMainLooper());
            }
            handler.post(executable::execute);
        } else {
            //Fallback to run on the same thread
            executable.execute();
        }
    }

    /**
     * Detection rests on whether android.os.Build can be loaded, and is checked anew on every
     * call.
     */
    private PLATFORM platform() {
        try {
            Class.forName("android.os.Build");
        } catch (ClassNotFoundException e) {
            return PLATFORM.OTHER;
        }
        return PLATFORM.ANDROID;
    }

    public interface Executable {
        void execute();
    }

    private enum PLATFORM {
        ANDROID, OTHER
    }
}
