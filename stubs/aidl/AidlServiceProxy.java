// Stand-in for the binder proxy of the Sunmi T2mini customer LCD service
// (woyou.aidlservice.jiuiv5.IWoyouService). It keeps what it was sent instead of talking to the device.
package aidl;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class AidlServiceProxy implements AidlService {
    public IBinder remote;
    public final List<String> sent = new ArrayList<>();

    @Override
    public IBinder asBinder() {
        return remote;
    }

    public void sendLCDCommand(int flag) throws RemoteException {
        sent.add("cmd:" + flag);
    }

    public void sendText(String text) throws RemoteException {
        sent.add("text:" + text);
    }

    public void sendTextLines(String top, String bottom) throws RemoteException {
        sent.add("lines:" + top + "|" + bottom);
    }

    public void sendLCDTwoLines(String top, String bottom) throws RemoteException {
        sent.add("lines:" + top + "|" + bottom);
    }
}
