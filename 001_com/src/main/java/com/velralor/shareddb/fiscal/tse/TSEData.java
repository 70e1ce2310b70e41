/*
 * Serialisable data for one fiscal element. It records where to store signatures for a receipt and
 * an order (table, row id and field name) and holds the order, payment and tax maps that are
 * passed to the device finish methods.
 */
package com.velralor.shareddb.fiscal.tse;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.map.MultiKeyMap;

public class TSEData implements Serializable
{
    /**
     * Fixed so that data already serialised stays readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = -534231631L;

    /**
     * Holds SQL text for a first order; nothing in this class reads it.
     */
    public String mErstbestellung_SQL;

    public String mBelegnummer_SQLTable;
    public long mBelegnummer_SQLID;                    // id in der sqltable
    public String mBelegnummer_SQLSignatureField;    // name des feldes in der datenbank

    public String mBestellung_SQLTable;
    public long mBestellung_SQLID;                    // id in der sqltable
    public String mBestellung_SQLSignatureField;    // name des feldes in der datenbank

    public MultiKeyMap mTSEOrderMap;

    public Map<TSEUtils.PaymentType, Float> mTSEPaymentMap;
    public Map<TSEUtils.TaxType, Float> mTSETaxMap;

    /**
     * Custom deserialisation that restores the fields, then replaces any null map with an empty
     * one. This lets code using a deserialised object iterate all three maps without null checks.
     */
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException
    {
        ois.defaultReadObject();

        if (mTSEOrderMap == null)
        {
            mTSEOrderMap = new MultiKeyMap();
        }

        if (mTSETaxMap == null)
        {
            mTSETaxMap = new HashMap<>();
        }

        if (mTSEPaymentMap == null)
        {
            mTSEPaymentMap = new HashMap<>();
        }
    }
}
