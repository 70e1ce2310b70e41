// Stand-in for the scale service of the Sunmi S2 (package com.sunmi.electronicscaleservice, action com.sunmi.scaleservice,
// on the device only): a scale that reports the net weight it is set to as a stable reading; the ScaleService members.
package com.sunmi.electronicscaleservice;

import android.os.RemoteException;

/** The S2's load cell: net grams as set, no preset tare, calibrated and sealed. */
public class S2ScaleService extends ScaleService.Stub {
    /** Net weight in grams reported to every getData callback. */
    public int net;
    private String unitPrice = "0";

    @Override
    public void getData(ScaleCallback callback) throws RemoteException {
        callback.getData(net, 0, 1); // status bit 1: stable
    }

    @Override public void cancelGetData() { }
    @Override public void tare() { }
    @Override public void digitalTare(int weight) { }
    @Override public void zero() { net = 0; }
    @Override public int getCalStatus() { return 0; }
    @Override public int getFirmwareVersion() { return 11051; }
    @Override public int getUnit() { return 0; }
    @Override public void setUnit(int unit) { }
    @Override public String getUnitPrice() { return unitPrice; }
    @Override public void setUnitPrice(String price) { unitPrice = price; }
    @Override public int[] readAcceleData() { return new int[3]; }
    @Override public int readSealState() { return 0; }
    @Override public void restart() { }
}
