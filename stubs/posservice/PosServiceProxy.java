// Stand-in for the binder proxy of the Ciontek POS printer service (ICiontekPosService.Stub.Proxy,
// on the device only, not on Maven). The service is not present here, so every call fails with
// RemoteException.
package posservice;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Every printer call here throws RemoteException at once, unlike a proxy generated from AIDL,
 * which writes its arguments into a Parcel and sends them through the remote binder's transact, so
 * nothing reaches a printer.
 */
public class PosServiceProxy implements RefreshTask {
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        // remote starts null and is set by no code here, so asBinder gives null until a caller
        // assigns the field.
        return remote;
    }

    private static RemoteException absent() {
        return new RemoteException("Ciontek POS service not present");
    }

    @Override
    public int checkStatus() throws RemoteException {
        throw absent();
    }

    @Override
    public int cutQrCodeStr(String a0, String a1, int a2, int a3, int a4, String a5) throws RemoteException {
        throw absent();
    }

    @Override
    public int feedPaper(int a0) throws RemoteException {
        throw absent();
    }

    @Override
    public int getFont(byte[] a0, byte[] a1, byte[] a2) throws RemoteException {
        throw absent();
    }

    @Override
    public void getVersion(byte[] a0) throws RemoteException {
        throw absent();
    }

    @Override
    public int init() throws RemoteException {
        throw absent();
    }

    @Override
    public int isCharge(int a0) throws RemoteException {
        throw absent();
    }

    @Override
    public int printBarcode(int a0, int a1, String a2, String a3) throws RemoteException {
        throw absent();
    }

    @Override
    public int printBitmap(Bitmap a0) throws RemoteException {
        throw absent();
    }

    @Override
    public int printLogo(byte[] a0) throws RemoteException {
        throw absent();
    }

    @Override
    public int qrCodeCut(int a0, int a1, String a2, String a3) throws RemoteException {
        throw absent();
    }

    @Override
    public int setAlign(int a0) throws RemoteException {
        throw absent();
    }

    @Override
    public int setBold(int a0) throws RemoteException {
        throw absent();
    }

    @Override
    public int setCharSpace(int a0) throws RemoteException {
        throw absent();
    }

    @Override
    public int setFont(byte a0, byte a1, byte a2) throws RemoteException {
        throw absent();
    }

    @Override
    public int setGray(int a0) throws RemoteException {
        throw absent();
    }

    @Override
    public int setLeftIndent(int a0) throws RemoteException {
        throw absent();
    }

    @Override
    public int setLeftSpace(int a0) throws RemoteException {
        throw absent();
    }

    @Override
    public int setLinPixelDis(char a0) throws RemoteException {
        throw absent();
    }

    @Override
    public int setLineSpace(int a0) throws RemoteException {
        throw absent();
    }

    @Override
    public int setMode(int a0) throws RemoteException {
        throw absent();
    }

    @Override
    public int setReverse(int a0) throws RemoteException {
        throw absent();
    }

    @Override
    public int setSpace(byte a0, byte a1) throws RemoteException {
        throw absent();
    }

    @Override
    public int setSpeed(int a0) throws RemoteException {
        throw absent();
    }

    @Override
    public int setUnderline(int a0) throws RemoteException {
        throw absent();
    }

    @Override
    public int setVoltage(int a0) throws RemoteException {
        throw absent();
    }

    @Override
    public int start() throws RemoteException {
        throw absent();
    }

    @Override
    public int step(int a0) throws RemoteException {
        throw absent();
    }

    @Override
    public int str(String a0) throws RemoteException {
        throw absent();
    }
}
