package app.tasks;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A listener for Bluetooth events: message 1 on its handler (main looper) carries the event's
 * arguments as an Object[] and runs process with them. Subscribers are grouped by getName().
 */
public abstract class LooperTask implements Handler.Callback {
    public final Handler handler = new Handler(Looper.getMainLooper(), this);

    public abstract String getName();

    public abstract void process(Object... params);

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            process((Object[]) msg.obj);
        }
        return true;
    }
}
