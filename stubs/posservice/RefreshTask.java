// Stand-in for the AIDL interface com.ciontek.ciontekposservice.ICiontekPosService of the
// Ciontek POS printer service (on the device only, not on Maven); here under the name the code uses.
package posservice;

import android.graphics.Bitmap;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Unlike an AIDL-generated interface, this one has no nested Stub class with asInterface and no
 * Default class; it declares only the printer methods beside IInterface's asBinder.
 */
public interface RefreshTask extends IInterface {
    int checkStatus() throws RemoteException;
    int cutQrCodeStr(String a0, String a1, int a2, int a3, int a4, String a5) throws RemoteException;
    int feedPaper(int a0) throws RemoteException;
    int getFont(byte[] a0, byte[] a1, byte[] a2) throws RemoteException;
    void getVersion(byte[] a0) throws RemoteException;
    int init() throws RemoteException;
    int isCharge(int a0) throws RemoteException;
    int printBarcode(int a0, int a1, String a2, String a3) throws RemoteException;
    int printBitmap(Bitmap a0) throws RemoteException;
    int printLogo(byte[] a0) throws RemoteException;
    int qrCodeCut(int a0, int a1, String a2, String a3) throws RemoteException;
    int setAlign(int a0) throws RemoteException;
    int setBold(int a0) throws RemoteException;
    int setCharSpace(int a0) throws RemoteException;
    int setFont(byte a0, byte a1, byte a2) throws RemoteException;
    int setGray(int a0) throws RemoteException;
    int setLeftIndent(int a0) throws RemoteException;
    int setLeftSpace(int a0) throws RemoteException;
    int setLinPixelDis(char a0) throws RemoteException;
    int setLineSpace(int a0) throws RemoteException;
    int setMode(int a0) throws RemoteException;
    int setReverse(int a0) throws RemoteException;
    int setSpace(byte a0, byte a1) throws RemoteException;
    int setSpeed(int a0) throws RemoteException;
    int setUnderline(int a0) throws RemoteException;
    int setVoltage(int a0) throws RemoteException;
    int start() throws RemoteException;
    int step(int a0) throws RemoteException;
    int str(String a0) throws RemoteException;
}
