/*
 * Drives a PSAM or SAM slot on a payment terminal through the pay SDK. connect starts the SDK and
 * polls until the connect callback raises the connected flag. It then starts card detection with a
 * model-dependent call and polls until a detection callback stores the ATR. transmit sends command
 * APDUs through the read-card interface taken from the kernel, or, when a command list exists,
 * only records them. The volatile flag and ATR are written by callbacks and read by the polling
 * loops. mReadCardOptV2 is set only by the connect callback, so connect must succeed before
 * getAtr, transmit or card power-off can reach the card.
 */
package com.velralor.shareddb.fiscal.rksv;

import app.log.AppLog;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.sunmi.pay.hardware.aidl.AidlConstants;
import com.sunmi.pay.hardware.aidlv2.readcard.CheckCardCallbackV2;
import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;

import java.util.ArrayList;
import java.util.List;

import sunmi.paylib.SunmiPayKernel;

public class SunmiPSAM extends AbstractSmartCardReader{

    private SunmiPayKernel mSMPayKernel;
    private Context mCtx;
    /**
     * Control value passed to both checkCardEx and transmitApduExx; connect sets it to
     * TRANSMIT_CTR_OLD or TRANSMIT_CTR_NEW according to the device model.
     */
    private int TRANSMIT_CTR = 0;
    private static final int TRANSMIT_CTR_OLD = 0;
    private static final int TRANSMIT_CTR_NEW = 0x08;

    /**
     * When non-null, transmit appends each command here as hex instead of sending it.
     */
    private List<String> mCommandAPDUList;

    private volatile boolean mDeviceConnected = false;
    private ReadCardOptV2 mReadCardOptV2;
    private int cardType = AidlConstants.CardType.PSAM0.getValue();
    private volatile String mAtr = null;

    /**
     * onConnectPaySDK takes the read-card interface from the kernel before raising
     * mDeviceConnected, so connect's first wait loop sees both together.
     */
    private SunmiPayKernel.ConnectCallback mConnectCallback = new SunmiPayKernel.ConnectCallback() {
        @Override
        public void onConnectPaySDK() {
            RKSVUtils.LogD(TAG, "onConnectPaySDK");
            try {
                mReadCardOptV2 = mSMPayKernel.mReadCardOptV2;
                mDeviceConnected = true;
            } catch (Exception e) {
                AppLog.logException(null, e);
            }
        }

        @Override
        public void onDisconnectPaySDK() {
            RKSVUtils.LogE(TAG, "onDisconnectPaySDK");
            mDeviceConnected = false;
        }
    };

    /**
     * Checking card information using callbacks
     */
    private CheckCardCallbackV2 mCheckCardCallback = new CheckCardCallbackV2Wrapper() {
        @Override
        public void findMagCard(Bundle info) {
            RKSVUtils.LogD(TAG, "findMagCard:" + "track1");
        }

        @Override
        public void findICCard(String atr) {
            RKSVUtils.LogD(TAG, "findICCard: "+atr);
            // Storing the ATR ends connect's second wait loop; this callback serves the checkCard
            // path used on the listed older models.
            mAtr = atr;
        }

        @Override
        public void findRFCard(String uuid) {
            RKSVUtils.LogD(TAG, "findRFCard: "+uuid);
        }

        @Override
        public void onError(int i, String s) {
            RKSVUtils.LogE(TAG, "CheckCard error, code: " + i + ", msg: " + s);
        }
    };

    /**
     * Callback for the checkCardEx path; it reads the ATR from the bundle key "atr".
     */
    private final CheckCardCallbackV2 mReadCardCallback = new CheckCardCallbackV2Wrapper() {
        @Override
        public void findMagCard(Bundle info) {
            RKSVUtils.LogD(TAG, "findMagCard," + "bundle:" + info);
        }

        @Override
        public void findICCardEx(Bundle info) {
            String atr = info.getString("atr");
            RKSVUtils.LogD(TAG, "findICCard" + ", atr:" + atr);
            mAtr = atr;
        }

        @Override
        public void findRFCardEx(Bundle info) {
            String uuid = info.getString("uuid");
            RKSVUtils.LogD(TAG, "findRFCard" + ", uuid:" + uuid);
        }

        @Override
        public void onErrorEx(Bundle info) {
            int code = info.getInt("code");
            String msg = info.getString("message");
            RKSVUtils.LogD(TAG, "check card error,code:" + code + "message:" + msg);
        }
    };

    private static final String TAG = "SunmiPSAM";
    private static final boolean SUPPORT_MULTI_APDU = false;

    @Override
    public ArrayList<String> sendRequest(int signatureIntegrationRequest, String url, String fiskalySignatureUUID) {
        return null;
    }

    @Override
    public void disconnect() {
        try {
            RKSVUtils.LogD(TAG, "disconnect()");
            // Clearing the ATR makes getAtr return null after a disconnect.
            mAtr = null;
            mDeviceConnected = false;
            // A failing cardOff is only logged, so destroyPaySDK still runs; if connect never ran,
            // the null read-card interface lands here too.
            try {
                mReadCardOptV2.cardOff(cardType);
            } catch (Exception e) {
                AppLog.logException(null, e);
            }
            mSMPayKernel.destroyPaySDK();
        } catch (Exception e) {
            AppLog.logException(null, e);
            RKSVUtils.LogE(TAG, "disconnect()");
        }
    }

    @Override
    public void signaturStartSignal() {
    }

    @Override
    public ResponseAPDU[] signaturFinishedSignal() {
        return null;
    }

    @Override
    public void connect(Context context, String slot, int timeout, String fiskalySignatureUUID, String fiskalySiftTseApiKey, boolean keepSCReaderOpen) throws SmardCardReaderException {
        // init call backs etc.
        mCtx = context;
        mTimeout = timeout;

        mSMPayKernel = SunmiPayKernel.getInstance();
        mSMPayKernel.initPaySDK(context, mConnectCallback);

        // A null slot selects PSAM0 and "2" selects SAM1; any other value keeps the previous
        // cardType, which starts as PSAM0.
        if (slot == null) {
            cardType = AidlConstants.CardType.PSAM0.getValue();
        }else if (slot.equals("2")) {
            cardType = AidlConstants.CardType.SAM1.getValue();
        }

        long t1 = System.currentTimeMillis();
        long t2 = 0;
        // Polls every 10 ms for up to mTimeout ms and logs every 100th pass, roughly once a
        // second; with a 3000 ms timeout that is about 300 passes logged as 1, 2, 3. A timeout
        // leaves the loop silently, and the null interface then fails in the try below.
        while (((System.currentTimeMillis()) < (t1 + mTimeout))) {
            if (mDeviceConnected) {
                break;
            }
            if ( (t2%100) == 0) {
                RKSVUtils.LogD(TAG, "Wait until connected (" + ((t2/100)+1) + ") ...");
            }
            t2++;
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                // no problem
            }
        }
        try {
            // Any detection still in progress is cancelled before a new one starts; an exception
            // anywhere in this block disconnects and reports no card.
            mReadCardOptV2.cancelCheckCard();
            String model = Build.MODEL;
            // Substring matches on Build.MODEL, so any model name containing one of these strings
            // takes the older checkCard path with TRANSMIT_CTR_OLD.
            if (model.contains("P3H") || model.contains("P2_PRO") || model.contains("P2lite") || model.contains("P2_SE") ||
                    model.contains("P2_LITE_SE")) {
                TRANSMIT_CTR = TRANSMIT_CTR_OLD;
                mReadCardOptV2.checkCard(cardType, mCheckCardCallback, 20); // check card
            } else {
                TRANSMIT_CTR = TRANSMIT_CTR_NEW;
                mReadCardOptV2.checkCardEx(cardType, TRANSMIT_CTR, 0, mReadCardCallback, 5);
            }
        } catch (Exception e) {
            RKSVUtils.LogE(TAG, e.getMessage());
            disconnect();
            throw new SmardCardReaderException("no Card found");
        }

        // The timer restarts, so the ATR wait can take another full mTimeout; if it expires,
        // connect goes on with mAtr still null.
        t1 = System.currentTimeMillis();
        t2 = 0;
        while (((System.currentTimeMillis()) < (t1 + mTimeout))) {
            if (mAtr != null) {
                break;
            }
            if ( (t2%100) == 0) {
                RKSVUtils.LogD(TAG, "Wait until ATR (" + ((t2/100)+1) + ") ...");
            }
            t2++;
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                // no problem
            }
        }

        try {
            // The status result is only logged; connect fails here only if the call throws.
            boolean isCard = mReadCardOptV2.getCardExistStatus(cardType) == 0x02;
            RKSVUtils.LogD(TAG, "Exists Status: " + isCard);
        } catch (Exception e) {
            disconnect();
            throw new SmardCardReaderException("no Card found");
        }
    }

    @Override
    public boolean isConnected() {
        // Reports the SDK connection flag, not whether a card was found.
        RKSVUtils.LogD(TAG, "isConnected, mDeviceConnected: " + mDeviceConnected);
        return mDeviceConnected;
    }

    @Override
    public ATR getAtr() throws SmardCardReaderException {
        try {
            RKSVUtils.LogD(TAG, "getAtr()");
            byte[] bData = null;
            // Returns null rather than throwing while no ATR has arrived; only a failed hex
            // conversion or ATR construction throws.
            if(mAtr != null) {
                bData = SmartCardUtil.HexSringToByteArray(mAtr);
            }

            if (bData != null) {
                return new ATR(bData);
            } else {
                RKSVUtils.LogD(TAG, "getAtr() == null");
                return null;
            }
        } catch (Exception e) {
            AppLog.logException(null, e);
            RKSVUtils.LogE(TAG, "getAtr()");
            throw new SmardCardReaderException("SunmiPSAM: getting ATR failed");
        }
    }

    @Override
    public ResponseAPDU transmit(CommandAPDU c) throws SmardCardReaderException {
        if (mCommandAPDUList == null) {
            try {
                // transmitApduExx writes into this buffer and returns the byte count; only that
                // prefix becomes the response.
                byte[] bResponse = new byte[256+4];
                byte[] cmdAPDU;
                int len;

                cmdAPDU = c.getBytes();
                RKSVUtils.LogD(TAG, "len : " + cmdAPDU.length + ", transmit: " + SmartCardUtil.byteArrayToHexString(cmdAPDU));

                len = mReadCardOptV2.transmitApduExx(cardType, TRANSMIT_CTR, cmdAPDU, bResponse);

                // A result of -2801, which the log calls a timeout, gets one retry after 500 ms;
                // if the retry also fails, the negative-length check below handles it.
                if(len == -2801) {
                    RKSVUtils.LogE(TAG, "transmit timeout, retry again... len: " + len);
                    try {
                        Thread.sleep(500);
                    } catch (Exception ex) {
                        // no problem
                    }
                    len = mReadCardOptV2.transmitApduExx(cardType, TRANSMIT_CTR, cmdAPDU, bResponse);
                }

                // Any negative length throws, but the outer catch rewraps it as the generic
                // transmit error, so the length only reaches the log.
                if(len < 0) {
                    throw new SmardCardReaderException("SunmiPSAM: transmit response error, len: " + len);
                }else {
                    // A zero length yields an empty response array.
                    byte[] bData = new byte[len];
                    System.arraycopy(bResponse, 0, bData, 0, len);
                    ResponseAPDU r = new ResponseAPDU(bData);
                    RKSVUtils.LogD(TAG, "response: " + SmartCardUtil.byteArrayToHexString(r.getBytes()));
                    return r;
                }
            } catch (Exception e) {
                AppLog.logException(null, e);
                RKSVUtils.LogE(TAG, "transmit()");
                throw new SmardCardReaderException("SunmiPSAM: transmit error");
            }
        } else {
            try {
                byte[] cmdAPDU;
                cmdAPDU = c.getBytes();
                // Recording mode never touches the card: the command is stored as hex and a fixed
                // response is built below.
                mCommandAPDUList.add(SmartCardUtil.byteArrayToHexString(cmdAPDU));
            } catch (Exception e) {
                AppLog.logException(null, e);
                RKSVUtils.LogE(TAG, "transmit()");
                throw new SmardCardReaderException("SunmiPSAM: transmit error");
            }
            // 90 00 is the ISO 7816 success status word, returned for every recorded command.
            byte[] bData = new byte[2];
            bData[0] = (byte)0x90;
            bData[1] = 0x00;
            return new ResponseAPDU(bData);
        }
    }
}
