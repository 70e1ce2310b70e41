/*
 * Stands in for com.sunmi.peripheral.printer.SunmiPrinterService of the Sunmi printer library
 * (the built-in printer's AIDL service; device SDK, not served on Maven Central). Only the calls
 * the app makes.
 */
package com.sunmi.peripheral.printer;

import android.os.RemoteException;

public interface SunmiPrinterService {
    void printerInit(InnerResultCallback callback) throws RemoteException;

    int updatePrinterState() throws RemoteException;

    void lineWrap(int n, InnerResultCallback callback) throws RemoteException;

    void setAlignment(int alignment, InnerResultCallback callback) throws RemoteException;

    void sendRAWData(byte[] data, InnerResultCallback callback) throws RemoteException;

    void printTextWithFont(String text, String typeface, float fontsize, InnerResultCallback callback) throws RemoteException;

    void printQRCode(String data, int modulesize, int errorlevel, InnerResultCallback callback) throws RemoteException;

    void printBarCode(String data, int symbology, int height, int width, int textposition, InnerResultCallback callback) throws RemoteException;

    void openDrawer(InnerResultCallback callback) throws RemoteException;

    void cutPaper(InnerResultCallback callback) throws RemoteException;
}
