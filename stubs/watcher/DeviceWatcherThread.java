// Stand-in for watcher.DeviceWatcherThread of the Bixolon printer SDK (vendor jar, not on Maven): the thread
// that watches for printers being attached. There are no such devices here, so it ends at once and reports nothing.
package watcher;

import android.content.Context;
import android.os.Handler;

public class DeviceWatcherThread extends Thread {
    public final Context context;
    public final Handler handler;

    public DeviceWatcherThread(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void run() {
    }
}
