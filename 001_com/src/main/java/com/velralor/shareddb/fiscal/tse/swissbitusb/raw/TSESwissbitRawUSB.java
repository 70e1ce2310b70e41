/*
 * Adapts a Swissbit TSE, driven through TSESwissbitCommands, to the TSEAbstractDevice interface.
 * connect runs a setup sequence whose steps are chosen from a single status read. Each transaction
 * method first initializes a transaction. The finishing methods then transfer their process data.
 * Every transaction method finalizes and stops at the first step that fails. Failed steps are
 * reported as false or null.
 */
package com.velralor.shareddb.fiscal.tse.swissbitusb.raw;

import android.content.Context;

import com.velralor.shareddb.fiscal.tse.TSEAbstractDevice;
import com.velralor.shareddb.fiscal.tse.TSEStartTransationReturn;
import com.velralor.shareddb.fiscal.tse.TSEUtils;

import java.util.Map;

import org.apache.commons.collections.map.MultiKeyMap;

public class TSESwissbitRawUSB extends TSEAbstractDevice
{
    private final static String TAG = "TSESwissbitRawUSB";

    /**
     * All device operations in this class go through this one command object.
     */
    private final TSESwissbitCommands mCommands;

    public TSESwissbitRawUSB(Context context)
    {
        super(context);

        mCommands = new TSESwissbitCommands(context);
    }


    @Override
    public boolean connect(String filesystemId, String tseId, String cashboxId, String deviceName, String deviceId, String adminPIN)
    {
        try
        {
            //Get status
            TSESissbitStatus status = mCommands.getStatus();
            // The self test runs before the admin login, and only when the status says it has not
            // passed.
            if (!status.selfTestPassed())
            {
                mCommands.selfTest(tseId);
            }

            //Login Admin
            mCommands.loginUser((byte) 1, adminPIN.getBytes());

            //Initializieren
            if (!status.isCTSSEnabled())
            {
                mCommands.enableCTSS();
            }

            // A state of 0 is taken as not initialized; initializeTSE runs only then, after the
            // admin login.
            if (status.TSE_Initialization_State == 0)
            {
                mCommands.initializeTSE();
            }

            //Set Time
            if (!status.validTime())
            {
                mCommands.updateTime();
            }


            //check if client is registered
            if (!mCommands.listClients().contains(tseId))
            {
                // tseId is registered only when listClients does not already contain it, so
                // repeated connects do not register it again.
                mCommands.registerClient(tseId);
            }

            // True when no step threw.
            return true;
        }
        catch (Exception e)
        {
            TSEUtils.LogE(TAG, "connect()", e);
        }

        return false;
    }

    @Override
    public String getTSEInfo(String tseId)
    {
        return null;
    }

    @Override
    public String getTSEClientInfo(String tseId)
    {
        return null;
    }

    @Override
    public TSEStartTransationReturn startTransaction(String sessionClientId, TSEUtils.ProcessType processType)
    {
        String processTypeString = processType.getProcessType();
        // A negative result from InitializeTransaction counts as failure; a Start transaction is
        // given a data length of 0.
        boolean success = mCommands.InitializeTransaction(sessionClientId, TSESwissbitCommands.TransactionType.Start, 0L, processTypeString, 0L) >= 0;
        if (success)
        {
            success = mCommands.finilizeTransaction().intValue() == 0;
        }

        if (success)
        {
            // The returned object holds null and 0 rather than values read from the device.
            return new TSEStartTransationReturn(null, 0L);
        }

        return null;
    }

    @Override
    public String finishTransactionOrder(String sessionClientId, TSEStartTransationReturn prevTransactionNumber, MultiKeyMap orderMap)
    {
        String processDataBestellung = TSEUtils.getProcessDataBestellungV1(orderMap);
        // When no process data can be built from orderMap, null is returned without any TSE
        // command being sent.
        if (processDataBestellung != null)
        {
            // The length passed is the Java character count of the same string that
            // transferTransaction sends next.
            long transactionNumber = mCommands.InitializeTransaction(sessionClientId, TSESwissbitCommands.TransactionType.Finish, 0L, TSEUtils.ProcessType.BestellungV1.getProcessType(), processDataBestellung.length());
            boolean success = transactionNumber >= 0;
            if (success)
            {
                // The number returned by the initialize step is passed on to the transfer.
                success = mCommands.transferTransaction(sessionClientId, processDataBestellung, transactionNumber);
            }
            if (success)
            {
                success = mCommands.finilizeTransaction().intValue() == 0;
            }

            if (success)
            {
                // On success the caller gets back the process data that was sent, not a signature.
                return processDataBestellung;
            }
        }

        return null;
    }

    @Override
    public String finishTransactionReceipt(String sessionClientId, TSEStartTransationReturn prevTransactionNumber, Map<TSEUtils.PaymentType, Float> mapPayMap, Map<TSEUtils.TaxType, Float> mapTaxesMap, String fiscalDataCompressed)
    {
        // Builds the receipt process data from payments, taxes and the compressed fiscal data; the
        // steps below mirror finishTransactionOrder.
        String processDataKassenbelegData = TSEUtils.getProcessDataKassenbelegV1(mapPayMap, mapTaxesMap, fiscalDataCompressed);
        long transactionNumber = mCommands.InitializeTransaction(sessionClientId, TSESwissbitCommands.TransactionType.Finish, 0L, TSEUtils.ProcessType.KassenbelegV1.getProcessType(), processDataKassenbelegData.length());
        boolean success = transactionNumber >= 0;
        if (success)
        {
            success = mCommands.transferTransaction(sessionClientId, processDataKassenbelegData, transactionNumber);
        }
        if (success)
        {
            success = mCommands.finilizeTransaction().intValue() == 0;
        }

        if (success)
        {
            return processDataKassenbelegData;
        }

        return null;
    }

    @Override
    public void updateTransaction(String sessionClientId)
    {

    }

    @Override
    public void garbageTasks(String mTSEId)
    {

    }
}
