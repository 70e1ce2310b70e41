/*
 * Signs order and receipt data with a TSE device and writes the resulting signatures into the
 * shared database. Each intent carries a serialized container of entries plus device settings.
 * onHandleIntent connects a reader if the bound OrderUpService has none cached, and stores the
 * device and client info in the konfiguration table. For each entry it then starts and finishes
 * transactions, merges each result into the JSON already stored for that row through
 * marhallSignature, and writes both results with storeSignature inside one command sequence.
 * Failures set errorCount or mSignatureLost, and either leads to a single failure broadcast at the
 * end.
 */
package com.velralor.shareddb.fiscal.tse;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.branovex.core.account.OdooLogin;
import com.velralor.shareddb.databasehelper.DispatcherSQLCommandListener;
import com.velralor.shareddb.databasehelper.SQLArgs;
import com.velralor.shareddb.databasehelper.ServerDispatcher;
import com.velralor.shareddb.smartorderservice.OrderUpService;
import com.velralor.shareddb.support.ServiceSupporter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * As an IntentService it handles intents one at a time on a worker thread, so the instance field
 * below describes only the intent currently being handled.
 */
public class TSESignatureService extends IntentService {
    public static final String TAG = "TSESignatureService";
    public static final String TSE_SERVICE_DATA_EXTRA = "SigData";
    public static final String TSE_SERVICE_TSE_DEVICETYPE = "TSEDeviceType";
    public static final String TSE_SERVICE_TSE_API_KEY = "TSEApiKey";
    public static final String TSE_SERVICE_TSE_API_SECRET = "TSEApiSecret";
    public static final String TSE_SERVICE_TSE_API_PUK = "TSEApiPUK";
    public static final String TSE_SERVICE_TSE_API_PIN = "TSEApiPIN";
    public static final String TSE_SERVICE_TSE_ERROR = "TSE ERROR";
    public static final String TSE_SERVICE_TSE_ID = "TSEId";
    /**
     * Set by marhallSignature when an exception occurs and by storeSignature when a command
     * sequence cannot start. It is read once at the end of onHandleIntent to decide on the failure
     * broadcast.
     */
    private boolean mSignatureLost = false;
    public TSESignatureService() {
        super("TSESignatureService");
    }

    /**
     * Returns the SQL listener of the bound service's dispatcher, or null when the service is not
     * bound or has no dispatcher. onHandleIntent treats null as a failed intent.
     */
    private DispatcherSQLCommandListener getCommandListener(OrderUpService boundService, Context context)
    {

        if( boundService != null )
        {
            ServerDispatcher dispatcher = boundService.getServerDispatcher();
            if( dispatcher != null )
            {
                return dispatcher.sqllistener;
            }
        }
        return null;
    }

    /**
     * Builds the JSON stored in a signature column. It first reads that column from row id of
     * table tt and deserializes any previous value into TSEFinishTransationReturn, otherwise it
     * creates a new one for deviceType. It then appends signature to fiscalData, so repeated
     * signings of one row accumulate entries. It returns null when signature is null, and on any
     * exception, which also sets mSignatureLost.
     */
    private String marhallSignature(DispatcherSQLCommandListener commandListener,
                                    final int deviceType, final String signature,
                                    final String tt, final String ts, final long id,
                                    final String order_and_id_q)
    {
        String str = null;

        try
        {
            if( signature != null )
            {
                String signature_prev = null;
                final String id_s = String.valueOf(id);
                // The first column of the result is taken as the previous JSON; a missing row or a
                // null column starts a fresh object.
                Cursor cur = commandListener.SQLQuery(tt, ts, "_id", id_s);
                if( cur != null )
                {
                    if( cur.moveToFirst() && !cur.isNull(0) )
                        signature_prev = cur.getString(0);

                    cur.close();
                }

                // Stays empty when no query is given, as on the order path, or when the query
                // returns no row, and that empty string then replaces any firstOrder held in the
                // previous JSON.
                String firstOrder = "";
                if( order_and_id_q != null )
                {
                    // The raw query has one placeholder bound to the row id, and its first column
                    // must be a "yyyy-MM-dd HH:mm:ss" timestamp.
                    cur = commandListener.SQLQueryRaw( order_and_id_q, new String[]{ id_s });
                    if( cur != null )
                    {
                        try
                        {
                            if( cur.moveToFirst() )
                            {
                                // A null column or an unparseable string throws here, the outer
                                // catch returns null, and the signature for this row is lost.
                                String dateStr = cur.getString(0);
                                final SimpleDateFormat sourceDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                // Only the field order and separators change: year-month-day with
                                // dashes becomes day.month.year with dots, and the time is kept as
                                // is.
                                final SimpleDateFormat targetDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                                Date parsed = sourceDateFormat.parse(dateStr);
                                firstOrder = targetDateFormat.format(parsed);
                            }
                        }
                        finally
                        {
                            // Closes the cursor even when parsing throws, before the exception
                            // reaches the outer catch.
                            cur.close();
                        }
                    }
                }

                ObjectMapper mapper = new ObjectMapper();

                TSEFinishTransationReturn tfinretobj = null;

                if (signature_prev == null) {
                    tfinretobj = new TSEFinishTransationReturn(deviceType);
                } else {
                    tfinretobj = mapper.readValue(signature_prev, TSEFinishTransationReturn.class);
                }

                // Stored JSON may lack the list, so it is created before the append.
                if (tfinretobj.fiscalData == null) {
                    tfinretobj.fiscalData = new ArrayList<>();
                }

                tfinretobj.firstOrder = firstOrder;
                tfinretobj.fiscalData.add(signature);

                str = mapper.writeValueAsString(tfinretobj);
            }
            else
            {
                TSEUtils.LogE(TAG, "ret == null");
            }
        }
        catch (Exception e)
        {
            TSEUtils.LogE(TAG, "marhallReturn()", e);
            mSignatureLost = true;
        }

        return str;
    }

    /**
     * Broadcasts the fiscal-failure action with status, error type and two ids packed into a
     * serializable SQLArgs under "arg_0". The only caller passes false, null and the current time
     * for both ids.
     */
    private void sendLocalIntent(boolean ok, String errortype, long orderID, long receiptId)
    {
        Intent localIntent = new Intent();
        localIntent.setAction("com.velralor.fiscalfailure");

        Bundle arguments = new Bundle();
        SQLArgs arg = new SQLArgs();
        arg.status = ok;
        arg.deviceId = errortype;
        arg.id1 = orderID;
        arg.id2 = receiptId;
        arguments.putSerializable("arg_0", arg);

        localIntent.putExtras(arguments);
        // Naming the component makes the broadcast explicit, so it goes only to that receiver
        // class in this app's package.
        localIntent.setComponent(new ComponentName(getPackageName(), "com.velralor.pos.broadcastreceiver.SQLActionReceiver"));
        getApplicationContext().sendBroadcast(localIntent);
    }

    /**
     * Writes sig1 into column tsb of row idb in table ttb, and sig2 into column tsr of row idr in
     * table ttr, with both inside one startCommandSeq/closeCommandSeq bracket. It does nothing
     * when both are null. If the sequence cannot start, neither value is written and
     * mSignatureLost is set.
     */
    private void storeSignature(DispatcherSQLCommandListener commandListener,
                                final String sig1, final String ttb, final String tsb, final long idb,
                                final String sig2, final String ttr, final String tsr, final long idr)
    {
        if( sig1 != null || sig2 != null )
        {
            if( commandListener.startCommandSeq() )
            {
                if( sig1 != null )
                {
                    final ContentValues values = new ContentValues();
                    values.put(tsb, sig1);
                    commandListener.SQLSharedUpdate(ttb, "_id", String.valueOf(idb), values);
                }

                if( sig2 != null )
                {
                    final ContentValues values = new ContentValues();
                    values.put(tsr, sig2);
                    commandListener.SQLSharedUpdate(ttr, "_id", String.valueOf(idr), values);
                }

                commandListener.closeCommandSeq();

                TSEUtils.LogD(TAG, "store DB ok");
            }
            else
            {
                TSEUtils.LogE(TAG, "store DB error");
                mSignatureLost = true;
            }
        }
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        TSEUtils.LogD(TAG, "onHandleIntent(), Prio: -1");

        int errorCount = 0;
        // Reset for each intent because the field outlives a single intent on the same instance.
        mSignatureLost = false;
        try
        {
            Bundle bundle = intent.getExtras();
            final TSEDataContainer dataObj = (TSEDataContainer) bundle.getSerializable(TSE_SERVICE_DATA_EXTRA);
            final ArrayList<TSEData> tseMap = dataObj.mTSEElements;

            final String tseIDStr  = intent.getStringExtra(TSE_SERVICE_TSE_ID);
            final String apiKey    = intent.getStringExtra(TSE_SERVICE_TSE_API_KEY);
            final String apiSecret = intent.getStringExtra(TSE_SERVICE_TSE_API_SECRET);
            final String apiPUK    = intent.getStringExtra(TSE_SERVICE_TSE_API_PUK);
            final String apiPIN    = intent.getStringExtra(TSE_SERVICE_TSE_API_PIN);
            final String tseDevice = intent.getStringExtra(TSE_SERVICE_TSE_DEVICETYPE);

            OrderUpService boundService = ServiceSupporter.getinstance(getApplicationContext()).mBoundService;
            DispatcherSQLCommandListener commandListener = getCommandListener(boundService, getApplicationContext());

            if( commandListener != null )
            {
                // A missing or non-numeric device type leaves 0, since parseInt throws
                // NumberFormatException for both.
                int deviceType = 0;
                try {
                    deviceType = Integer.parseInt(tseDevice);
                } catch (NumberFormatException e) {
                }

                TSEUtils.LogD(TAG, "TSE ID: " + tseIDStr);
                TSEUtils.LogD(TAG, "TSE Device: " + deviceType);
                TSEUtils.LogD(TAG, "Refund: " + dataObj.mRefund);
                TSEUtils.LogD(TAG, "Currency: " + dataObj.mCurrency);

                // The ANDROID_ID is used as the client id in every reader call.
                String clientId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                // The reader is cached on the bound service. Connecting, reading the info and
                // updating the config therefore happen only while no reader exists yet.
                if (boundService.mTSEReader == null) {
                    TSEUtils.LogD(TAG, "Connecting device...");
                    boundService.mTSEReader = TSEDeviceFactory.ConnectDevice(getApplicationContext(), deviceType, tseIDStr, apiKey, apiSecret, clientId, apiPUK, apiPIN);

                    // Errors in this block are logged and swallowed, so signing below still runs.
                    try {
                        String info = boundService.mTSEReader.getTSEInfo(clientId);
                        String clientInfo = boundService.mTSEReader.getTSEClientInfo(clientId);

                        if (info != null && clientInfo != null) {
                            String infoStr = null;
                            String clientInfoStr = null;

                            ObjectMapper mapper = new ObjectMapper();

                            // Each info string is wrapped like a signature: a
                            // TSEFinishTransationReturn holding one fiscalData entry, serialized
                            // with Jackson.
                            TSEFinishTransationReturn tfinretobj = new TSEFinishTransationReturn(deviceType);
                            tfinretobj.fiscalData = new ArrayList<>();
                            tfinretobj.fiscalData.add(info);
                            infoStr = mapper.writeValueAsString(tfinretobj);

                            tfinretobj = new TSEFinishTransationReturn(deviceType);
                            tfinretobj.fiscalData = new ArrayList<>();
                            tfinretobj.fiscalData.add(clientInfo);
                            clientInfoStr = mapper.writeValueAsString(tfinretobj);

                            // The two wrapped JSON strings are nested as plain string values under
                            // "info" and "clientInfo".
                            JSONObject json = new JSONObject();
                            json.put("info", infoStr);
                            json.put("clientInfo", clientInfoStr);
                            final String tseInfo = json.toString();
                            OdooLogin.setTSEInfo(getApplicationContext(), tseInfo, false);

                            ContentValues values;

                            values = new ContentValues();
                            values.put("k_konfigurations_typ", "tseInfo");
                            values.put("k_konfigurations_wert", infoStr);
                            values.put("k_konfigurations_wert_opt", clientInfoStr);

                            // Only an existing konfiguration row of type tseInfo is updated, using
                            // its first column as _id. If none exists, nothing is inserted and the
                            // miss is only logged.
                            Cursor cur = commandListener.SQLQuery("konfiguration", "k_konfigurations_typ", "tseInfo");
                            if( cur.moveToFirst() )
                            {
                                final long cfg_ID = cur.getLong(0);
                                if( commandListener.startCommandSeq() )
                                {
                                    commandListener.SQLSharedUpdate("konfiguration", "_id", String.valueOf(cfg_ID), values);
                                    commandListener.closeCommandSeq();
                                    TSEUtils.LogD(TAG, "store config DB ok");
                                }
                                else
                                {
                                    TSEUtils.LogE(TAG, "store config DB Error");
                                }
                            }
                            else
                            {
                                TSEUtils.LogE(TAG, "store config not found");
                            }

                            cur.close();
                        }
                    }
                    catch (Exception e)
                    {
                        TSEUtils.LogE(TAG, "On get TSE Data", e);
                    }
                }

                if( tseMap != null )
                {
                    for( TSEData tseEntry : tseMap )
                    {
                        final long startTime = System.currentTimeMillis();
                        TSEUtils.LogD(TAG, ">>>>>> start sign >>>>>>");

                        // Order signing needs only the order map; receipt signing needs both the
                        // payment map and the tax map.
                        boolean canOrderOnly = ((tseEntry.mTSEOrderMap  != null));
                        boolean canReceiptOnly = ( (tseEntry.mTSEPaymentMap != null) && (tseEntry.mTSETaxMap != null) );

                        // Logs when either side lacks its maps, but the loop still signs whichever
                        // side is available.
                        if( !canOrderOnly || !canReceiptOnly ) {
                            TSEUtils.LogE(TAG, "tseEntry has null map(s) - probable client/server version skew. "
                                    + "orderMap="   + (tseEntry.mTSEOrderMap   != null)
                                    + " paymentMap=" + (tseEntry.mTSEPaymentMap != null)
                                    + " taxMap="     + (tseEntry.mTSETaxMap     != null)
                                    + " bestellungId=" + tseEntry.mBestellung_SQLID
                                    + " belegId="      + tseEntry.mBelegnummer_SQLID
                                    + " belegTable="   + tseEntry.mBelegnummer_SQLTable);
                        }

                        String orderSignature = null;
                        // An empty map skips order signing. If the start call returns null, the
                        // error marker is appended to the row's JSON instead and errorCount is
                        // set. If the finish call returns null, marhallSignature returns null and
                        // that side is not written, without setting either error flag.
                        if( canOrderOnly && (tseEntry.mTSEOrderMap.size() > 0) )
                        {
                            TSEStartTransationReturn orderLastTransaction = boundService.mTSEReader.startTransaction(clientId, TSEUtils.ProcessType.BestellungV1);
                            if( orderLastTransaction != null )
                            {
                                orderSignature = marhallSignature(commandListener, deviceType, boundService.mTSEReader.finishTransactionOrder(clientId, orderLastTransaction, tseEntry.mTSEOrderMap), tseEntry.mBestellung_SQLTable, tseEntry.mBestellung_SQLSignatureField, tseEntry.mBestellung_SQLID, null);
                            }
                            else
                            {
                                TSEUtils.LogE(TAG, "orderLastTransaction == null");
                                orderSignature = marhallSignature(commandListener, deviceType, TSE_SERVICE_TSE_ERROR, tseEntry.mBestellung_SQLTable, tseEntry.mBestellung_SQLSignatureField, tseEntry.mBestellung_SQLID, null);
                                errorCount = 1;
                            }
                        }

                        String receiptSignature = null;
                        // Unlike the order path, the receipt path passes the first-order query, so
                        // the formatted first-order time is stored with the receipt signature.
                        if( canReceiptOnly && (tseEntry.mTSEPaymentMap.size() > 0) && (tseEntry.mTSETaxMap.size() > 0) )
                        {
                            TSEStartTransationReturn receiptLastTransaction = boundService.mTSEReader.startTransaction(clientId, TSEUtils.ProcessType.KassenbelegV1);
                            if( receiptLastTransaction != null )
                            {
                                receiptSignature = marhallSignature(commandListener ,deviceType, boundService.mTSEReader.finishTransactionReceipt(clientId, receiptLastTransaction, tseEntry.mTSEPaymentMap, tseEntry.mTSETaxMap, dataObj.mCurrency), tseEntry.mBelegnummer_SQLTable, tseEntry.mBelegnummer_SQLSignatureField, tseEntry.mBelegnummer_SQLID, tseEntry.mErstbestellung_SQL);
                            }
                            else
                            {
                                TSEUtils.LogE(TAG, "receiptLastTransaction == null");
                                receiptSignature = marhallSignature(commandListener, deviceType, TSE_SERVICE_TSE_ERROR, tseEntry.mBelegnummer_SQLTable, tseEntry.mBelegnummer_SQLSignatureField, tseEntry.mBelegnummer_SQLID, tseEntry.mErstbestellung_SQL);
                                // errorCount is set rather than summed, because only whether it is
                                // nonzero matters at the end.
                                errorCount = 1;
                            }
                        }

                        // The entry's order and receipt results are written together in one
                        // command sequence; a null side is skipped.
                        storeSignature(commandListener, orderSignature, tseEntry.mBestellung_SQLTable, tseEntry.mBestellung_SQLSignatureField, tseEntry.mBestellung_SQLID, receiptSignature, tseEntry.mBelegnummer_SQLTable, tseEntry.mBelegnummer_SQLSignatureField, tseEntry.mBelegnummer_SQLID);
                        // Runs after every entry, whether or not anything was signed.
                        boundService.mTSEReader.garbageTasks(clientId);

                        final long endTime = System.currentTimeMillis();
                        TSEUtils.LogD(TAG, "<<<<< end sign <<<<<, time: " + (endTime-startTime) + "ms");
                    }
                }
            }
            else
            {
                // Without a listener nothing can be read or stored, so the whole intent counts as
                // failed.
                errorCount = 1;
            }
        }
        catch (Exception e)
        {
            TSEUtils.LogE(TAG, "onHandleIntent()", e);
            errorCount = 1;
        }

        // At most one failure broadcast per intent, with the current time standing in both id
        // slots.
        if( errorCount != 0 || mSignatureLost )
        {
            long timestamp = System.currentTimeMillis();
            sendLocalIntent(false, null, timestamp, timestamp);
        }
    }
}
