/*
 * Fills the printable signature fields of the base class from a finished-transaction JSON object
 * that holds firstOrder and a fiscalData array. Three decodings are tried in order: Jackson with
 * the V1 data class, Jackson with the V2 data class, then direct org.json reading. Each one that
 * throws hands over to the next, and the first to finish returns. A first fiscalData entry of "TSE
 * ERROR" leaves mSignature null. An exception in the last decoding is logged, and the fields keep
 * whatever values were assigned before it.
 */
package com.velralor.shareddb.fiscal.tse.fiskaly;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.velralor.shareddb.fiscal.tse.TSEFinishTransationReturn;
import com.velralor.shareddb.fiscal.tse.TSESignaturePrint;
import com.velralor.shareddb.fiscal.tse.TSEUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class TSEFiskalySignaturePrint extends TSESignaturePrint {
    public static final String TAG = "TSEFiskalySignaturePrint";

    public TSEFiskalySignaturePrint(JSONObject jsonObject) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            try {
                TSEFinishTransationReturn tseFinishTransationReturn = mapper.readValue(jsonObject.toString(), TSEFinishTransationReturn.class);

                mOrderTime = tseFinishTransationReturn.firstOrder;
                // The first fiscalData entry is itself a JSON string and is decoded a second time;
                // an empty list throws here and moves on to the next decoding.
                String obj_str = tseFinishTransationReturn.fiscalData.get(0);

                if(obj_str.equals("TSE ERROR")) {
                    mSignature = null;
                } else {
                    // Jackson by default rejects properties the target class lacks, so a payload
                    // carrying fields V1 does not declare fails here and falls through.
                    TSEFiskalyTSEDataClassV1 json_obj = mapper.readValue(obj_str, TSEFiskalyTSEDataClassV1.class);
                    if (json_obj != null) {
                        long time_start = json_obj.time_start;
                        long time_end = json_obj.time_end;

                        mTimeFormat = json_obj.log.timestamp_format;

                        // Times arrive in seconds, are multiplied to milliseconds and shown in
                        // UTC: time_start 90061 gives "02.01.1970 01:01:01".
                        DateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                        df.setTimeZone(TimeZone.getTimeZone("UTC"));

                        mStart = df.format(new Date(time_start * 1000));
                        mFinish = df.format(new Date(time_end * 1000));

                        mTransactionNr = String.valueOf(json_obj.number);

                        mCertSerialnummer = json_obj.certificate_serial;
                        mClientSerialNr = json_obj.client_serial_number;
                        mQRCode = json_obj.qr_code_data;
                        TSEFiskalyTSESignaturClassV1 sig = json_obj.signature;

                        mSignature = sig.value;;
                        mPublicKey = sig.public_key;
                        mSignatureCount = String.valueOf(sig.counter);
                        mAlgorithm = json_obj.signature.algorithm;
                    }
                }
                return;
            } catch (Exception e1) {
                // fallback to v2
            }

            // Fields a failed V1 attempt already set, such as mOrderTime, are assigned again here.
            try {
                TSEFinishTransationReturn tseFinishTransationReturn = mapper.readValue(jsonObject.toString(), TSEFinishTransationReturn.class);

                mOrderTime = tseFinishTransationReturn.firstOrder;
                String obj_str = tseFinishTransationReturn.fiscalData.get(0);

                if(obj_str.equals("TSE ERROR")) {
                    mSignature = null;
                } else {
                    TSEFiskalyTSEDataClassV2 json_obj = mapper.readValue(obj_str, TSEFiskalyTSEDataClassV2.class);
                    if (json_obj != null) {
                        long time_start = json_obj.time_start;
                        long time_end = json_obj.time_end;

                        mTimeFormat = json_obj.log.timestamp_format;

                        DateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                        df.setTimeZone(TimeZone.getTimeZone("UTC"));

                        mStart = df.format(new Date(time_start * 1000));
                        mFinish = df.format(new Date(time_end * 1000));

                        mTransactionNr = String.valueOf(json_obj.number);

                        // In this layout the certificate serial comes from tss_serial_number.
                        mCertSerialnummer = json_obj.tss_serial_number;
                        mClientSerialNr = json_obj.client_serial_number;
                        mQRCode = json_obj.qr_code_data;
                        // The signature block reuses the V1 signature class.
                        TSEFiskalyTSESignaturClassV1 sig = json_obj.signature;

                        mSignature = sig.value;;
                        mPublicKey = sig.public_key;
                        mSignatureCount = String.valueOf(sig.counter);
                        mAlgorithm = json_obj.signature.algorithm;
                    }
                }
                return;
            } catch (Exception e1) {
                // fallback to plain JSON parsing
            }

            // Here the first fiscalData entry must be a JSON object rather than a string; a
            // missing key makes getJSONArray or getString throw into the outer catch.
            JSONArray array = jsonObject.getJSONArray("fiscalData");

            mOrderTime = jsonObject.getString("firstOrder");

            // opt returns null for an empty array instead of throwing, so this check works on any
            // array; getJSONObject below still throws if the array is empty.
            if ("TSE ERROR".equals(array.opt(0))) {
                mSignature = null;
                return;
            }
            JSONObject json_obj = array.getJSONObject(0);
            if (json_obj != null) {

                if(json_obj.equals("TSE ERROR")) {
                    mSignature = null;
                    return;
                }

                // A missing key from here on throws, leaving the earlier fields set and the rest
                // unchanged.
                long time_start = json_obj.getLong("time_start");
                long time_end = json_obj.getLong("time_end");

                JSONObject json_log = json_obj.getJSONObject("log");
                mTimeFormat = json_log.getString("timestamp_format");

                DateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                df.setTimeZone(TimeZone.getTimeZone("UTC"));

                mStart = df.format(new Date(time_start * 1000));
                mFinish = df.format(new Date(time_end * 1000));

                mTransactionNr = String.valueOf(json_obj.getLong("number"));

                mCertSerialnummer = json_obj.getString("certificate_serial");
                mClientSerialNr = json_obj.getString("client_serial_number");
                mQRCode = json_obj.getString("qr_code_data");

                JSONObject json_obj_sig = json_obj.getJSONObject("signature");

                mSignature = json_obj_sig.getString("value");
                mPublicKey = json_obj_sig.getString("public_key");
                mSignatureCount = String.valueOf(json_obj_sig.getLong("counter"));
                mAlgorithm = json_obj_sig.getString("algorithm");
            }
        } catch (Exception e2) {
            TSEUtils.LogE(TAG, "TSEFiskalySignaturePrint()", e2);
        }
    }
}
