/*
 * A process-wide broadcast receiver registers itself for every action the four
 * BluetoothEventHandler instances list, and routes each incoming intent to the first one whose
 * list contains the action. It also keeps a name-keyed registry of LooperTask subscribers. That
 * registry is filled only on the main looper through handleMessage, so additions run one at a time
 * on one thread.
 */
package app.bluetooth.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.ble.BleUtils;
import app.dispatch.AppContextHolder;
import app.log.AppLog;
import app.tasks.LooperTask;
import com.dravozo.wormapi.ApiCompat;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public final class BluetoothReceiver extends BroadcastReceiver implements ReceiverRegistry, Handler.Callback {
    public static BluetoothReceiver instance;
    /**
     * Maps a LooperTask name to a LinkedList of tasks with that name. Duplicates are kept, so
     * adding the same task twice stores it twice.
     */
    public final HashMap subscribers;
    public final BaseController[] handlers;
    public final Handler handler;

    public BluetoothReceiver() {
        AppContextHolder contextHolder = new AppContextHolder(this);
        this.handlers = new BaseController[]{
                new BluetoothEventHandler(contextHolder, 3),
                new BluetoothEventHandler(contextHolder, 2),
                new BluetoothEventHandler(contextHolder, 1),
                new BluetoothEventHandler(contextHolder, 0)
        };
        this.subscribers = new HashMap();
        // The callback is this object, so messages posted here run handleMessage on the main
        // thread.
        this.handler = new Handler(Looper.getMainLooper(), this);
        IntentFilter intentFilter = new IntentFilter();
        for (BaseController baseController : this.handlers) {
            for (String action : (List<String>) baseController.getItems()) {
                intentFilter.addAction(action);
            }
        }
        // From API 33 registration goes through the ApiCompat helper, and older releases use the
        // plain Context call. Because this happens in the constructor, the first getInstance call
        // starts listening.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ApiCompat.registerReceiver(AppLog.context, this, intentFilter);
        } else {
            AppLog.context.registerReceiver(this, intentFilter);
        }
    }

    /**
     * Lazily creates the single instance, with a second null check under the class lock.
     */
    public static ReceiverRegistry getInstance() {
        if (instance == null) {
            synchronized (BluetoothReceiver.class) {
                if (instance == null) {
                    instance = new BluetoothReceiver();
                }
            }
        }
        return instance;
    }

    @Override
    public final boolean handleMessage(Message message) {
        // Only what 1 registers a subscriber; other codes are consumed and ignored.
        if (message.what != 1) {
            return true;
        }
        LooperTask looperTask = (LooperTask) message.obj;
        if (looperTask != null) {
            List list = (List) this.subscribers.get(looperTask.getName());
            if (list == null) {
                list = new LinkedList();
                this.subscribers.put(looperTask.getName(), list);
            }
            list.add(looperTask);
        }
        return true;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        BleUtils.log("BluetoothReceiver onReceive: " + action);
        for (BaseController baseController : this.handlers) {
            boolean matches = false;
            List<String> items = baseController.getItems();
            // The shown action lists do not overlap, so at most one handler matches, and the loop
            // stops at the first match.
            if (!(items == null || items.size() <= 0 || TextUtils.isEmpty(action))) {
                matches = items.contains(action);
            }
            if (matches) {
                baseController.handleIntent(intent);
                return;
            }
        }
    }
}
