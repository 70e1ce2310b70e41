// Stand-in for the AIDL interface com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2 of the Sunmi
// pay SDK (the pay hardware service, on Sunmi devices only; not on Maven).
package com.sunmi.pay.hardware.aidlv2.readcard;

import android.os.IInterface;
import android.os.RemoteException;

public interface ReadCardOptV2 extends IInterface {
    void checkCard(int cardType, CheckCardCallbackV2 callback, int timeout) throws RemoteException;

    void checkCardEx(int cardType, int ctrCode, int stopOnError, CheckCardCallbackV2 callback, int timeout) throws RemoteException;

    void cancelCheckCard() throws RemoteException;

    int cardOff(int cardType) throws RemoteException;

    int getCardExistStatus(int cardType) throws RemoteException;

    int transmitApduExx(int cardType, int ctrCode, byte[] send, byte[] recv) throws RemoteException;
}
