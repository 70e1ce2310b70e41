/*
 * ServiceConnection used by two owners, picked by handleResult. With 1 it fills in the manager's
 * service and bound on connect, then shows the main presentation; on disconnect it clears bound.
 * With 0 it wraps the binder as an AidlService, stores it on CustomerDislpayService and sends LCD
 * commands 1, 2 and 4 in that order; on disconnect it clears that reference.
 */
package app.display;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import aidl.AidlConstants2;
import aidl.AidlService;
import aidl.AidlServiceProxy;

import app.log.AppLog;

import com.velralor.pos.present.CustomerDislpayService;


/**
 * One class serves two owners, chosen by handleResult. 0 means result is a
 * CustomerDislpayService, 1 a CustomerDisplayManager. A mismatched result fails at the cast.
 */
public final class DisplayServiceConnection implements ServiceConnection {

    public DisplayServiceConnection(Object result, int handleResult) {
        this.handleResult = handleResult;
        this.result = result;
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        switch (handleResult) {
            case 0: ((CustomerDislpayService) result).displayService = null; break;
            case 1: AppLog.info("CustomerDisplay", "onServiceDisconnected"); ((CustomerDisplayManager) result).bound = false; break;
        }
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        switch (handleResult) {
            case 0:
                AidlService displayAlidlService = null;
                int interfaceCode = AidlConstants2.interfaceCode;
                if (service != null) {
                    // A binder in the same process returns its local AidlService; otherwise a
                    // proxy is built over the remote binder.
                    IInterface iInterface = service.queryLocalInterface("woyou.aidlservice.jiuiv5.IWoyouService");
                    if (iInterface == null || !(iInterface instanceof AidlService)) {
                        AidlServiceProxy proxy = new AidlServiceProxy();
                        displayAlidlService = proxy;
                        proxy.remote = service;
                    } else {
                        displayAlidlService = (AidlService) iInterface;
                    }
                }
                (((CustomerDislpayService) result)).displayService = displayAlidlService;
                AppLog.info("CustomerDislpayService", "T2mini AIDL Service connected");
                // A RemoteException stops the remaining commands and is only logged; the stored
                // service reference stays in place.
                try {
                    ((AidlServiceProxy) ((CustomerDislpayService) result).displayService).sendLCDCommand(1);
                    ((AidlServiceProxy) ((CustomerDislpayService) result).displayService).sendLCDCommand(2);
                    ((AidlServiceProxy) ((CustomerDislpayService) result).displayService).sendLCDCommand(4);
                } catch (RemoteException e) { AppLog.error("CustomerDislpayService", e);  }
                break;
            case 1:
                // The binder is cast to the in-process LocalBinder to reach the service object.
                // bound is set before showVideoDisplay because that method does nothing while
                // bound is false.
                AppLog.info("CustomerDisplay", "onServiceConnected");
                ((CustomerDisplayManager) result).service = ((LocalBinder) service).service;
                ((CustomerDisplayManager) result).bound = true;
                ((CustomerDisplayManager) result).showVideoDisplay();
                break;
        }
    }

    public final int handleResult;
    public final Object result;
}
