/*
 * Service callbacks publish the bound POS service into the static orderup.mService and clear it
 * again on disconnect, logging each event.
 */
package com.velralor.pos.application;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.log.AppLog;

import com.velralor.pos.ipc.IPOSService;

public final class PosServiceConnection implements ServiceConnection {

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName name, IBinder service) {
    	AppLog.log("orderup", "POSService, onServiceConnected()");
    	orderup.mService = IPOSService.Stub.asInterface(service);
    }
    
    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName name) {
    	AppLog.log("orderup", "POSService, onServiceDisconnected()");
    	// Cleared so code reading orderup.mService sees null instead of a dead binder proxy.
    	orderup.mService = null;
    }
}
