/*
 * Fills the printable signature fields of TSESignaturePrint from a finish-transaction JSON result.
 * Jackson maps the JSON to TSEFinishTransationReturn. Its first fiscalData entry is parsed again
 * as a TSE data object, whose times, counters, certificate and signature values are copied into
 * the inherited fields. An entry equal to TSE ERROR leaves mSignature null. Any exception is
 * logged, and fields not yet set keep their prior values.
 */
package com.velralor.shareddb.fiscal.tse.swissbitusb.raw;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.velralor.shareddb.fiscal.tse.TSEFinishTransationReturn;
import com.velralor.shareddb.fiscal.tse.TSESignaturePrint;
import com.velralor.shareddb.fiscal.tse.TSEUtils;
import com.velralor.shareddb.fiscal.tse.fiskaly.TSEFiskalyTSEDataClassV1;
import com.velralor.shareddb.fiscal.tse.fiskaly.TSEFiskalyTSESignaturClassV1;

import java.util.TimeZone;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class TSESwissbitRawUSBSignaturePrint extends TSESignaturePrint
{
    public static final String TAG = "TSESwissbitRawUSBSignaturePrint";

    public TSESwissbitRawUSBSignaturePrint(JSONObject json)
    {
        try
        {
            ObjectMapper mapper = new ObjectMapper();

            // The org.json object is turned back into a string so Jackson can map it.
            TSEFinishTransationReturn finishTransactionReturn = mapper.readValue(json.toString(), TSEFinishTransationReturn.class);

            mOrderTime = finishTransactionReturn.firstOrder;

            // Only the first fiscal data entry is used; an empty list throws and ends in the
            // catch.
            String fiscalDataRaw = finishTransactionReturn.fiscalData.get(0);
            if (fiscalDataRaw.equals("TSE ERROR"))
            {
                mSignature = null;
            }
            else
            {
                TSEFiskalyTSEDataClassV1 tseData = mapper.readValue(fiscalDataRaw, TSEFiskalyTSEDataClassV1.class);
                if (tseData != null)
                {
                    long time_start = tseData.time_start;
                    long time_end = tseData.time_end;

                    mTimeFormat = tseData.log.timestamp_format;

                    // Times are printed in UTC with day first, then month and year.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

                    // time_start and time_end are seconds and are multiplied by 1000 for the Date
                    // constructor; for example, 0 becomes 01.01.1970 00:00:00.
                    mStart = sdf.format(new Date(time_start * 1000));
                    mFinish = sdf.format(new Date(time_end * 1000));
                    mTransactionNr = String.valueOf(tseData.number);

                    mCertSerialnummer = tseData.certificate_serial;
                    mClientSerialNr = tseData.client_serial_number;
                    mQRCode = tseData.qr_code_data;

                    TSEFiskalyTSESignaturClassV1 signature = tseData.signature;
                    // A null signature object throws here and is caught below, leaving the public
                    // key, counter and algorithm unset.
                    mSignature = signature.value;
                    mPublicKey = signature.public_key;
                    mSignatureCount = String.valueOf(signature.counter);
                    mAlgorithm = tseData.signature.algorithm;
                }
            }
        }
        catch (Exception e)
        {
            TSEUtils.LogE(TAG, "TSESwissbitRawUSBSignaturePrint()", e);
        }
    }
}
