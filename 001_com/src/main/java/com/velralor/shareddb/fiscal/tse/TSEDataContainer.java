/*
 * Serialisable batch of TSEData elements with a refund flag, a currency code and a device id,
 * tagged with the fiscal type held by FiscalData.
 */
package com.velralor.shareddb.fiscal.tse;

import com.velralor.shareddb.fiscal.FiscalData;

import java.io.Serializable;
import java.util.ArrayList;

public class TSEDataContainer extends FiscalData implements Serializable
{
    private static final long serialVersionUID = -6245642614L;

    public ArrayList<TSEData> mTSEElements;
    public boolean mRefund;
    public String mCurrency;
    public String mAndroidId;

    public TSEDataContainer(FiscalType pFiscalType, ArrayList<TSEData> pElements, boolean pRefund, String pCurrency, String pAndroidId)
    {
        super(pFiscalType);
        mTSEElements = pElements;
        mRefund = pRefund;

        // A null or empty currency falls back to "EUR", so mCurrency is never null or empty after
        // construction.
        if ((pCurrency != null) && (pCurrency.length() != 0))
        {
            mCurrency = pCurrency;
        }
        else
        {
            mCurrency = "EUR";
        }

        mAndroidId = pAndroidId;
    }
}
