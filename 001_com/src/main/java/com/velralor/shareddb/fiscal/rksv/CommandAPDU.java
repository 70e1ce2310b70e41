package com.velralor.shareddb.fiscal.rksv;

import java.io.ByteArrayOutputStream;

/**
 * A command APDU (shaped like javax.smartcardio.CommandAPDU, short length form only).
 */
public class CommandAPDU
{
    private final byte[] mApdu;

    public CommandAPDU(byte[] apdu)
    {
        mApdu = apdu.clone();
    }

    /**
     * ne is the expected response length: -1 for none, 256 is sent as Le 00.
     */
    public CommandAPDU(int cla, int ins, int p1, int p2, byte[] data, int ne)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(cla);
        out.write(ins);
        out.write(p1);
        out.write(p2);
        if (data != null && data.length > 0)
        {
            out.write(data.length);
            out.write(data, 0, data.length);
        }
        if (ne >= 0)
        {
            out.write(ne == 256 ? 0 : ne);
        }
        mApdu = out.toByteArray();
    }

    public byte[] getBytes()
    {
        return mApdu.clone();
    }
}
