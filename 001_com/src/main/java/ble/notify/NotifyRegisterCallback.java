/*
 * Completes a notify or unnotify request for one device characteristic and keeps the manager's
 * notifyResponses registry in step. The constructor taking a NotifyResponse sets mode 0: on code 0
 * it adds the callback under the device name and notifyKey(service, characteristic), creating the
 * inner map and list as needed, then reports the code. The constructor taking an UnnotifyResponse
 * sets mode 1: it removes the whole list for that key whatever the code, then reports the code.
 */
package ble.notify;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import ble.response.CodeResponse;
import ble.response.NotifyResponse;
import ble.response.ResponseHandler;
import ble.response.UnnotifyResponse;

public final class NotifyRegisterCallback extends ResponseHandler
{
    public final BluetoothManager2 handler;
    public final String name;
    public final UUID serviceUuid;
    public final UUID characteristicUuid;
    /**
     * Declared as CodeResponse so one field serves both constructors; each mode casts it back to
     * the type its own constructor accepted.
     */
    public final CodeResponse callback;

    public final int mode;

    public NotifyRegisterCallback(BluetoothManager2 handler, final String name, UUID service, UUID character, final UnnotifyResponse callback)
    {
        super();
        mode = 1;
        this.handler = handler;
        this.name = name;
        this.serviceUuid = service;
        this.characteristicUuid = character;
        this.callback = callback;
    }

    @Override
    public final void handleResponse(int code, Bundle data)
    {
        switch (mode)
        {
            case 0:
            {
                handler.checkRuntime();

                CodeResponse c = (NotifyResponse) callback;
                if (c != null)
                {
                    // Only code 0 registers the callback; any other code is still reported to the
                    // callback but leaves the registry unchanged.
                    if (code == 0)
                    {
                        handler.checkRuntime();
                        HashMap<String, HashMap<String, List<NotifyResponse>>> bleNotifyResponses = handler.notifyResponses;
                        HashMap<String, List<NotifyResponse>> notifyMap = bleNotifyResponses.get(name);
                        if (notifyMap == null)
                        {
                            notifyMap = new HashMap<String, List<NotifyResponse>>();
                            bleNotifyResponses.put(name, notifyMap);
                        }

                        String uuid = BluetoothManager2.notifyKey(serviceUuid, characteristicUuid);
                        List<NotifyResponse> callbacks = notifyMap.get(uuid);
                        if (callbacks == null)
                        {
                            callbacks = new ArrayList<NotifyResponse>();
                            notifyMap.put(uuid, callbacks);
                        }
                        // Duplicates are not checked, so registering the same callback twice makes
                        // it notified twice for each event.
                        callbacks.add((NotifyResponse) callback);
                    }

                    c.onResponse(code);
                }

                break;
            }
            default:
            {
                handler.checkRuntime();
                handler.checkRuntime();
                // Removal drops every callback registered for this characteristic, not only this
                // request's, and an inner map left empty stays in place.
                HashMap<String, List<NotifyResponse>> map = handler.notifyResponses.get(name);

                if (map != null)
                {
                    String uuid = BluetoothManager2.notifyKey(serviceUuid, characteristicUuid);
                    map.remove(uuid);
                }

                UnnotifyResponse c = (UnnotifyResponse) callback;
                if (c != null)
                {
                    c.onResponse(code);
                }

                break;
            }
        }
    }

    public NotifyRegisterCallback(BluetoothManager2 handler, final NotifyResponse callback, final String name, UUID service, UUID character)
    {
        super();
        mode = 0;
        this.handler = handler;
        this.callback = callback;
        this.name = name;
        this.serviceUuid = service;
        this.characteristicUuid = character;
    }
}
