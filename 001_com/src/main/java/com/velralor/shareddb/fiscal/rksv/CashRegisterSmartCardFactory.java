/*
 * Maps the configured device type to a reader implementation, connects it, and then wraps a
 * connected reader in the card class that fits it.
 */
package com.velralor.shareddb.fiscal.rksv;

import android.content.Context;

/**
 * Picks the reader for the signature unit setting (pref_ConfigRKSV_Signaturerstellungseinheit):
 * 0 USB reader ACR39T, 1 Bluetooth reader ACR3901U, 2 A-Trust online (NetATrust), 4 Sunmi PSAM slot.
 */
public class CashRegisterSmartCardFactory
{
    public static AbstractSmartCardReader ConnectDevice(Context ctx, int deviceType, String address, int timeout,
            String user, String pwd, boolean standby) throws SmardCardReaderException
    {
        AbstractSmartCardReader reader;
        switch (deviceType)
        {
            case 0:
                reader = new ACR39T();
                break;
            case 1:
                reader = new ACR3901U();
                break;
            case 2:
                reader = new NetATrust();
                break;
            case 4:
                reader = new SunmiPSAM();
                break;
            default:
                // Type 3 and every other unlisted value is rejected before anything is created or
                // connected.
                throw new SmardCardReaderException("Unknown signature device type: " + deviceType);
        }
        // The connect happens here, so the caller receives a reader that is ready to pass to
        // ConnectSmartCard.
        reader.connect(ctx, address, timeout, user, pwd, standby);
        return reader;
    }

    public static ICashRegisterSmartCard ConnectSmartCard(AbstractSmartCardReader reader)
    {
        if (reader instanceof NetATrust)
        {
            return new NetATrustSmartCard(reader);
        }
        // Every reader except NetATrust is driven with APDUs by APDUSmartCard.
        return new APDUSmartCard(reader);
    }
}
