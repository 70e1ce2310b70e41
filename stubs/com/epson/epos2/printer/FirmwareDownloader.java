// Stand-in for the Epson ePOS2 SDK class com.epson.epos2.printer.FirmwareDownloader (vendor jar + libepos2.so, not on Maven);
// only the members the app and Printer.java use, no device behind it.
package com.epson.epos2.printer;

/** Downloads firmware files; there is no firmware server, so every request answers with an error. */
public abstract class FirmwareDownloader {
    public enum Error { NETWORK, NOT_FOUND, FAILURE }

    public interface OnResultListener {
        void OnFileListGet(FirmwareInfo[] fwInfos);

        void OnSuccess();

        void OnError(Error errorCode);
    }

    public interface OnProgressListener {
        void OnDownloadFirmwareProgress(int receivedData, int fullData);
    }

    protected OnResultListener mResultListener;
    protected OnProgressListener mProgressListener;

    public void setOnResultListener(OnResultListener listener) { mResultListener = listener; }
    public void setOnProgressListener(OnProgressListener listener) { mProgressListener = listener; }

    public void getFileList(String target) {
        if (mResultListener != null) mResultListener.OnError(Error.NETWORK);
    }

    public void getFile(Object output) {
        if (mResultListener != null) mResultListener.OnError(Error.NETWORK);
    }
}
