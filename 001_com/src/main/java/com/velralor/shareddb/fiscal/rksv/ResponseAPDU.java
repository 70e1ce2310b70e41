package com.velralor.shareddb.fiscal.rksv;

/**
 * A response APDU: data followed by the status words SW1 SW2 (shaped like
 * javax.smartcardio.ResponseAPDU).
 */
public class ResponseAPDU
{
    private final byte[] mApdu;

    public ResponseAPDU(byte[] apdu)
    {
        mApdu = apdu.clone();
    }

    public byte[] getBytes()
    {
        return mApdu.clone();
    }

    public byte[] getData()
    {
        byte[] data = new byte[Math.max(0, mApdu.length - 2)];
        System.arraycopy(mApdu, 0, data, 0, data.length);
        return data;
    }

    public int getSW()
    {
        return mApdu.length < 2 ? 0 : ((mApdu[mApdu.length - 2] & 0xff) << 8) | (mApdu[mApdu.length - 1] & 0xff);
    }
}
