package app.dialogs;

import com.velralor.pos.common.CStartBelegData;

/**
 * What FonWebserviceDialog hands to FonUploadTask: the FinanzOnline login (participant id,
 * user id, PIN), the cash register's registration data, the receipt to send (as QR code text or
 * as start receipt) and its type.
 */
public final class FonRequest {
    public final String serviceUrl;
    public final String username;
    public final String password;
    public final String kassenId;
    public final String aesKey;
    public final String vda;
    public final long certNumber;
    public final String qrCode;
    public final CStartBelegData startBeleg;
    public final int certType;

    public FonRequest(String tid, String benId, String pin, String kassenId, String aesKey, String vda, int certNumber, String qrCode, CStartBelegData startBeleg, int certType) {
        this.serviceUrl = tid;
        this.username = benId;
        this.password = pin;
        this.kassenId = kassenId;
        this.aesKey = aesKey;
        this.vda = vda;
        this.certNumber = certNumber;
        this.qrCode = qrCode;
        this.startBeleg = startBeleg;
        this.certType = certType;
    }
}
