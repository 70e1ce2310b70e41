/*
 * Builds the TSE backend for a numeric id and connects it. Ids 1 and 2 both give the raw USB
 * Swissbit device, and 0 or any unknown id gives the Fiskaly online device. The result is a
 * connected device or null.
 */
package com.velralor.shareddb.fiscal.tse;

import android.content.Context;

import com.velralor.shareddb.fiscal.tse.fiskaly.TSEFiskalyOnlineDeviceV2;
import com.velralor.shareddb.fiscal.tse.swissbitusb.raw.TSESwissbitRawUSB;

public class TSEDeviceFactory
{
    //tseId:
    //0: fiskaly online device
    //1: swissbit worm device (the same Swissbit TSE, driven through the raw USB file interface)
    //2: swissbit raw usb device
    public static TSEAbstractDevice ConnectDevice(Context pCtx, int pTseId, String pId, String pPin, String pPUK, String pApiKey, String pSecret, String pAdminPin)
    {
        TSEAbstractDevice lDevice = null;

        switch (pTseId)
        {
            case 0:
                lDevice = new TSEFiskalyOnlineDeviceV2(pCtx);
                break;

            case 1:
                lDevice = new TSESwissbitRawUSB(pCtx);
                break;

            case 2:
                lDevice = new TSESwissbitRawUSB(pCtx);
                break;

            default:
                lDevice = new TSEFiskalyOnlineDeviceV2(pCtx);
                break;
        }

        // If connect reports false, the device is dropped and null is returned, so a non-null
        // result means connect succeeded.
        if (lDevice.connect(pId, pApiKey, pPin, pPUK, pSecret, pAdminPin) == false)
        {
            lDevice = null;
        }

        return lDevice;
    }

}
