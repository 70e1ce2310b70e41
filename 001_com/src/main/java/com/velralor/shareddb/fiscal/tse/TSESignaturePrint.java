/*
 * Base type for the TSE signature block on a receipt, built from JSON by newInstance. Its fields
 * hold the signature values as strings. getPrintData lays them out as fixed-width lines, each a
 * 12-character title column followed by content wrapped to the rest of the line, under a centred
 * "TSE" header. newInstance picks the subclass from the same ids TSEDeviceFactory uses.
 */
package com.velralor.shareddb.fiscal.tse;

import app.log.AppLog;

import android.content.Context;

import androidx.annotation.NonNull;

import com.velralor.shareddb.R;
import com.velralor.shareddb.fiscal.tse.fiskaly.TSEFiskalySignaturePrint;
import com.velralor.shareddb.fiscal.tse.swissbitusb.raw.TSESwissbitRawUSBSignaturePrint;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TSESignaturePrint
{
    public static final String TAG = "TSESignaturePrint";

    /**
     * Width of the title column; getPrintData gives each line pLineLen minus this to the content.
     */
    private static final int TITLE_MAX_LEN = 12;

    public String mQRCode;
    public String mTransactionNr;
    public String mStart;
    public String mFinish;
    public String mCertSerialnummer;
    public String mSignatureCount;
    public String mSignature;
    public String mTimeFormat;
    public String mAlgorithm;
    public String mPublicKey;
    public String mClientSerialNr;
    public String mOrderTime;

    /**
     * Used when no signature is available: one line holding the localised print error text.
     */
    public static List<String> getErrorPrintData(Context pCtx)
    {
        List<String> lList = new ArrayList<>();

        lList.add((String) pCtx.getText(R.string.tse_print_error));

        return lList;
    }

    /**
     * Returns null when the JSON cannot be parsed or has no integer fiscalType. Type 0 or any
     * unknown value gives the Fiskaly layout, while 1 and 2 give the raw USB Swissbit layout.
     */
    public static TSESignaturePrint newInstance(String pJSON)
    {
        TSESignaturePrint lPrint = null;

        try
        {
            JSONObject lJSONObject = new JSONObject(pJSON);

            int fiscalType = lJSONObject.getInt("fiscalType");

            switch (fiscalType)
            {
                case 0:
                    lPrint = new TSEFiskalySignaturePrint(lJSONObject);
                    break;

                case 1:
                    lPrint = new TSESwissbitRawUSBSignaturePrint(lJSONObject);
                    break;

                case 2:
                    lPrint = new TSESwissbitRawUSBSignaturePrint(lJSONObject);
                    break;

                default:
                    lPrint = new TSEFiskalySignaturePrint(lJSONObject);
                    break;
            }

            TSEUtils.LogD(TAG, lPrint.toString());
        }
        catch (JSONException e)
        {
            AppLog.logException(null, e);
        }

        return lPrint;
    }

    /**
     * Left-justifies to at least length characters with spaces and never truncates. For example
     * "Start" with 12 gives "Start" plus seven spaces, and a 15-character title stays 15 long.
     */
    private String padRight(String inputString, int length)
    {
        if (length > 0)
        {
            return String.format("%1$-" + length + "s", inputString);
        }

        return inputString;
    }

    /**
     * Wraps pContent into chunks of pLength, putting the padded title before the first chunk and
     * 12 spaces before each later one. For example 70 characters with pLength 30 give chunks 0-30,
     * 30-60 and 60-70, and the last is padded to 30. pLength must be above zero for the loop to
     * advance. An empty string gives no lines, not even the title.
     */
    private List<String> splitString(Context pCtx, int pTitle, String pContent, int pLength)
    {
        List<String> lList = null;
        String lTitle = pCtx.getString(pTitle);

        if (pContent != null)
        {
            lList = new ArrayList<>();

            for (int i = 0; i < pContent.length(); i = i + pLength)
            {
                if (i == 0)
                {
                    lList.add(padRight(lTitle, TITLE_MAX_LEN) + padRight(pContent.substring(i, Math.min(pContent.length(), i + pLength)), pLength));
                }
                else
                {
                    lList.add(padRight("", TITLE_MAX_LEN) + padRight(pContent.substring(i, Math.min(pContent.length(), i + pLength)), pLength));
                }
            }
        }
        else
        {
            // A missing value still prints its title, with the localised field error text as
            // content.
            lList = new ArrayList<>();
            lList.add(padRight(lTitle, TITLE_MAX_LEN) + padRight((String) pCtx.getText(R.string.tse_print_field_error), pLength));
        }

        return lList;
    }

    /**
     * pLineLen must be at least 5 for the delimiter array size not to go negative, and above
     * TITLE_MAX_LEN for content to fit.
     */
    public List<String> getPrintData(Context pCtx, int pLineLen)
    {
        List<String> lList = new ArrayList<>();

        int lContentLen = pLineLen - TITLE_MAX_LEN;

        // Builds a run of '=' by creating (pLineLen - 5) / 2 zero chars and replacing them.
        String lDelimiter = new String(new char[(pLineLen - 5) / 2]).replace('\0', '=');

        // Centres " TSE " in the line. For 42 columns there are 18 '=' on each side, giving 41,
        // and the even width adds one more to reach 42. For 41 columns, 18 + 5 + 18 already fills
        // the line.
        lList.add(lDelimiter + " TSE " + lDelimiter + ((pLineLen % 2 == 0) ? "=" : ""));

        lList.addAll(splitString(pCtx, R.string.tse_print_transaction_nr, mTransactionNr, lContentLen));
        lList.addAll(splitString(pCtx, R.string.tse_print_start, mStart, lContentLen));
        lList.addAll(splitString(pCtx, R.string.tse_print_finish, mFinish, lContentLen));
        lList.addAll(splitString(pCtx, R.string.tse_print_cert_serialnummer, mCertSerialnummer, lContentLen));
        lList.addAll(splitString(pCtx, R.string.tse_print_signature_count, mSignatureCount, lContentLen));
        lList.addAll(splitString(pCtx, R.string.tse_print_signature, mSignature, lContentLen));
        lList.addAll(splitString(pCtx, R.string.tse_print_timeformat, mTimeFormat, lContentLen));
        lList.addAll(splitString(pCtx, R.string.tse_print_algorithm, mAlgorithm, lContentLen));
        lList.addAll(splitString(pCtx, R.string.tse_print_publickey, mPublicKey, lContentLen));
        lList.addAll(splitString(pCtx, R.string.tse_print_clientserial_nr, mClientSerialNr, lContentLen));
        lList.addAll(splitString(pCtx, R.string.tse_print_ordertime, mOrderTime, lContentLen));

        return lList;
    }

    public String getQRCode()
    {
        return mQRCode;
    }

    /**
     * The base class logs nothing useful in newInstance, since this returns an empty string.
     */
    @Override
    public @NonNull
    String toString()
    {
        return "";
    }
}
