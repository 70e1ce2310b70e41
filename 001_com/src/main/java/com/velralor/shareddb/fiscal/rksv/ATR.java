package com.velralor.shareddb.fiscal.rksv;

/**
 * Answer-to-reset of a smart card (shaped like javax.smartcardio.ATR, which Android lacks).
 */
public class ATR
{
    private final byte[] mAtr;

    public ATR(byte[] atr)
    {
        mAtr = atr.clone();
    }

    public byte[] getBytes()
    {
        return mAtr.clone();
    }
}
