/*
 * Turns Android Bluetooth broadcasts into messages for looper-backed subscribers. Each instance is
 * fixed to one kind when it is built, and that kind selects both the action strings getItems
 * reports and the branch handleIntent runs. Every branch reads the intent's extras, packs them
 * into an Object array and posts message what 1 to the handler of each LooperTask that
 * getHandlersFor returns for one handler class, so subscribers get the data on their own threads
 * rather than on the broadcast thread.
 */
package app.bluetooth.events;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import app.ble.BleUtils;
import app.dispatch.AppContextHolder;
import app.tasks.LooperTask;
import ble.notify.DisconnectEventHandler;
import ble.notify.NotifyDispatchHandler;
import ble.notify.NotifyRemoveHandler;
import ble.notify.ReadEventHandler;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public final class BluetoothEventHandler extends BaseController {
    public static final String[] characterChangedActions = new String[]{"action.character_changed"};
    public static final String[] connectStatusActions = new String[]{"action.connect_status_changed"};
    public static final String[] bondStateActions = new String[]{"android.bluetooth.device.action.BOND_STATE_CHANGED"};
    public static final String[] adapterStateActions = new String[]{"android.bluetooth.adapter.action.STATE_CHANGED"};
    /**
     * Selects the behaviour: 0 for characteristic changes, 1 for connect status, 2 for bond state,
     * and any other value for adapter state.
     */
    public final int kind;

    public BluetoothEventHandler(AppContextHolder contextHolder, int i) {
        super(contextHolder);
        this.kind = i;
    }

    @Override
    public final List getItems() {
        // Any kind outside 0 to 2 falls through to the adapter-state actions, which matches the
        // default branch of handleIntent.
        switch (this.kind) {
            case 0:
                return Arrays.asList(characterChangedActions);
            case 1:
                return Arrays.asList(connectStatusActions);
            case 2:
                return Arrays.asList(bondStateActions);
            default:
                return Arrays.asList(adapterStateActions);
        }
    }

    @Override
    public final void handleIntent(Intent intent) {
        switch (this.kind) {
            case 0:
                String stringExtra = intent.getStringExtra("extra.mac");
                UUID serviceUuid = (UUID) intent.getSerializableExtra("extra.service.uuid");
                UUID characterUuid = (UUID) intent.getSerializableExtra("extra.character.uuid");
                byte[] byteArrayExtra = intent.getByteArrayExtra("extra.byte.value");
                // The array is positional (mac, service UUID, characteristic UUID, value bytes),
                // so the order here must match how it is unpacked.
                for (LooperTask looperTask : (List<LooperTask>) getHandlersFor(NotifyDispatchHandler.class)) {
                    looperTask.handler.obtainMessage(1, new Object[]{stringExtra, serviceUuid, characterUuid, byteArrayExtra}).sendToTarget();
                }
                // sendToTarget only queues the message, so handleIntent returns before any
                // subscriber runs.
                return;
            case 1:
                String mac = intent.getStringExtra("extra.mac");
                // Status is 0 when the extra is absent.
                int intExtra = intent.getIntExtra("extra.status", 0);
                BleUtils.log(String.format("onConnectStatusChanged for %s, status = %d", mac, Integer.valueOf(intExtra)));
                for (LooperTask looperTask : (List<LooperTask>) getHandlersFor(NotifyRemoveHandler.class)) {
                    looperTask.handler.obtainMessage(1, new Object[]{mac, Integer.valueOf(intExtra)}).sendToTarget();
                }
                return;
            case 2:
                BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                // A missing bond-state extra becomes -1 and is forwarded unchanged.
                int bondState = intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE", -1);
                // Without a device there is no address to report, so the broadcast is dropped and
                // no subscriber hears of it.
                if (bluetoothDevice != null) {
                    String address = bluetoothDevice.getAddress();
                    for (LooperTask looperTask : (List<LooperTask>) getHandlersFor(ReadEventHandler.class)) {
                        looperTask.handler.obtainMessage(1, new Object[]{address, Integer.valueOf(bondState)}).sendToTarget();
                    }
                    return;
                }
                return;
            default:
                int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", 0);
                int previousState = intent.getIntExtra("android.bluetooth.adapter.extra.PREVIOUS_STATE", 0);
                // previousName stays "unknown" for any code outside 10 to 13. stateName starts as
                // "state_off", so case 10 below needs no assignment and the first switch can reuse
                // it.
                String previousName = "unknown";
                String stateName = "state_off";
                switch (previousState) {
                    case 10:
                        previousName = stateName;
                        break;
                    case 11:
                        previousName = "state_turning_on";
                        break;
                    case 12:
                        previousName = "state_on";
                        break;
                    case 13:
                        previousName = "state_turning_off";
                        break;
                }
                // For example, state 12 after previous state 11 logs "state changed:
                // state_turning_on -> state_on".
                switch (state) {
                    case 10:
                        break;
                    case 11:
                        stateName = "state_turning_on";
                        break;
                    case 12:
                        stateName = "state_on";
                        break;
                    case 13:
                        stateName = "state_turning_off";
                        break;
                    default:
                        stateName = "unknown";
                        break;
                }
                BleUtils.log("state changed: " + previousName + " -> " + stateName);
                for (LooperTask looperTask : (List<LooperTask>) getHandlersFor(DisconnectEventHandler.class)) {
                    // Subscribers receive the raw integer codes, previous state first, not the
                    // names built above for the log.
                    looperTask.handler.obtainMessage(1, new Object[]{Integer.valueOf(previousState), Integer.valueOf(state)}).sendToTarget();
                }
                return;
        }
    }
}
