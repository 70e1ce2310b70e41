/*
 * Defines the operations every TSE backend must provide, each keyed by the client serial number:
 * connecting with credentials, reading device and client info, and starting and finishing
 * transactions. The handle returned by startTransaction is passed back into one of the finish
 * methods, which return a string result. TSEDeviceFactory picks the concrete subclass and calls
 * connect before handing the device out.
 */
package com.velralor.shareddb.fiscal.tse;

import android.content.Context;

import java.util.Map;

import org.apache.commons.collections.map.MultiKeyMap;

public abstract class TSEAbstractDevice
{
    /**
     * Android context kept for subclasses; set once by the constructor.
     */
    protected Context mCtx = null;

    public TSEAbstractDevice(Context pCtx)
    {
        mCtx = pCtx;
    }

    public abstract boolean connect(String pClientSerialNr, String pApiKey, String pClientSecret, String pPUK, String pSerialNr, String pAdminPIN);

    public abstract String getTSEInfo(String pClientSerialNr);

    public abstract String getTSEClientInfo(String pClientSerialNr);

    public abstract TSEStartTransationReturn startTransaction(String pClientSerialNr, TSEUtils.ProcessType pProcessType);

    /**
     * Finishes a transaction started with startTransaction, using the order lines held in a
     * multi-key map.
     */
    public abstract String finishTransactionOrder(String pClientSerialNr, TSEStartTransationReturn pStartReturn, MultiKeyMap pOrderMap);

    /**
     * Finishes a transaction as a receipt, from amounts per payment type and per tax type plus a
     * currency code.
     */
    public abstract String finishTransactionReceipt(String pClientSerialNr, TSEStartTransationReturn pStartReturn, Map<TSEUtils.PaymentType, Float> pPaymentMap, Map<TSEUtils.TaxType, Float> pTaxTypeMap, String pCurrency);

    public abstract void garbageTasks(String pClientSerialNr);

    public abstract void updateTransaction(String pClientSerialNr);
}
