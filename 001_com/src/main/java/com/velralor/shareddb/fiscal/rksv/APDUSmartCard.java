/*
 * Talks to an ISO 7816 signature card through an AbstractSmartCardReader, sending every command
 * via send, which turns a reader error, a missing response or any status other than 9000 into
 * SmardCardException. The certificate is read in chunks of up to 256 bytes, its total length taken
 * from the DER header, and is kept in mCertificate for every later certificate getter. Signing
 * builds the JWS signing input, hashes it, presents the PIN and asks the card for a 64-byte
 * signature between the reader's start and finish signals.
 */
package com.velralor.shareddb.fiscal.rksv;

import app.log.AppLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;

import javax.security.cert.X509Certificate;

/**
 * RKSV signature card (A-Trust a.sign RK CHIP, ACOS) behind a card reader: reads the signing
 * certificate and signs the JWS "header.payload" with ES256 (SHA-256 hash, PSO COMPUTE DIGITAL
 * SIGNATURE giving r||s).
 */
public class APDUSmartCard implements ICashRegisterSmartCard
{
    private static final String TAG = "APDUSmartCard";
    private static final byte[] AID_DF_SIG = {(byte) 0xD0, 0x40, 0x00, 0x00, 0x17, 0x00, 0x12, 0x01};
    private static final byte[] FID_EF_C_CH_DS = {(byte) 0xC0, 0x00};
    private static final String JWS_HEADER = "{\"alg\":\"ES256\"}";
    private static final int SW_OK = 0x9000;

    private final AbstractSmartCardReader reader;
    /**
     * Set by the first successful readCertificate and never cleared, so later calls don't touch
     * the card.
     */
    private byte[] mCertificate;

    public APDUSmartCard(AbstractSmartCardReader pReader)
    {
        reader = pReader;
    }

    private ResponseAPDU send(CommandAPDU cmd) throws SmardCardException
    {
        try
        {
            ResponseAPDU res = reader.transmit(cmd);
            // The status goes into the message via Integer.toHexString, so for example status 6A82
            // gives "card status 6a82".
            if (res == null || res.getSW() != SW_OK)
            {
                throw new SmardCardException("card status " + (res == null ? "none" : Integer.toHexString(res.getSW())));
            }
            return res;
        } catch (SmardCardReaderException e)
        {
            throw new SmardCardException(e.getMessage());
        }
    }

    private void selectSignatureApplication() throws SmardCardException
    {
        // SELECT by application name, done before reading the certificate and, in doSignatur,
        // before signing.
        send(new CommandAPDU(0x00, 0xA4, 0x04, 0x0C, AID_DF_SIG, -1));
    }

    private byte[] readCertificate() throws SmardCardException
    {
        if (mCertificate != null)
        {
            return mCertificate;
        }
        selectSignatureApplication();
        send(new CommandAPDU(0x00, 0xA4, 0x02, 0x0C, FID_EF_C_CH_DS, -1));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Stays -1 until the first chunk reveals the DER length.
        int total = -1;
        while (total < 0 || out.size() < total)
        {
            int offset = out.size();
            // Before the length is known a full 256 bytes are asked for (sent as Le 00);
            // afterwards only what remains, e.g. 24 bytes at offset 1280 of a 1304-byte
            // certificate.
            int le = total < 0 ? 256 : Math.min(256, total - offset);
            // READ BINARY at the current offset; the top bit of P1 is kept clear because in READ
            // BINARY a set bit selects a short file identifier instead of an offset high byte.
            byte[] data = send(new CommandAPDU(0x00, 0xB0, (offset >> 8) & 0x7f, offset & 0xff, null, le)).getData();
            // An empty chunk ends the loop even if fewer than total bytes have arrived.
            if (data.length == 0)
            {
                break;
            }
            out.write(data, 0, data.length);
            if (total < 0)
            {
                byte[] head = out.toByteArray();
                // DER SEQUENCE with a one, two or three byte length
                int lenByte = head[1] & 0xff;
                // Example: a head of 30 82 05 14 has lenByte 0x82, so n = 2 length bytes give len
                // 0x0514 = 1300 and total = 2 + 2 + 1300 = 1304; a short form such as 30 7F gives
                // total 129.
                if (lenByte < 0x80)
                {
                    total = 2 + lenByte;
                } else
                {
                    int n = lenByte & 0x7f;
                    int len = 0;
                    for (int i = 0; i < n; i++)
                    {
                        len = (len << 8) | (head[2 + i] & 0xff);
                    }
                    total = 2 + n + len;
                }
            }
        }
        byte[] cert = out.toByteArray();
        // The last chunk can run past the end of the DER data, so the extra bytes are cut off at
        // total.
        mCertificate = total > 0 && cert.length > total ? java.util.Arrays.copyOf(cert, total) : cert;
        return mCertificate;
    }

    private java.security.cert.X509Certificate parseCertificate() throws SmardCardException
    {
        try
        {
            return (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(readCertificate()));
        } catch (java.security.cert.CertificateException e)
        {
            throw new SmardCardException(e.getMessage());
        }
    }

    @Override
    public X509Certificate getCertificate() throws SmardCardException
    {
        try
        {
            // Builds the javax type the interface demands; the serial getters parse the same
            // cached bytes with java.security.cert instead.
            return X509Certificate.getInstance(readCertificate());
        } catch (javax.security.cert.CertificateException e)
        {
            throw new SmardCardException(e.getMessage());
        }
    }

    @Override
    public String getCertificateSerialDecimal() throws SmardCardException
    {
        return parseCertificate().getSerialNumber().toString();
    }

    @Override
    public String getCertificateSerialHex() throws SmardCardException
    {
        // BigInteger.toString(16) gives lowercase hex without leading zeros.
        return parseCertificate().getSerialNumber().toString(16);
    }

    @Override
    public String getCertificateStr() throws SmardCardException
    {
        // Standard Base64 with padding of the raw DER bytes.
        return RKSVUtils.base64Encode(readCertificate(), false);
    }

    @Override
    public void disconnect() throws SmardCardException
    {
        reader.disconnect();
    }

    /**
     * The card identification number is not read from the card.
     */
    @Override
    public String getCIN()
    {
        return null;
    }

    @Override
    public String doSignatur(String pPlainData, String pPw) throws SmardCardException
    {
        selectSignatureApplication();
        return doSignaturWithoutSelection(pPlainData, pPw);
    }

    @Override
    public String doSignaturWithoutSelection(String pPlainData, String pPw) throws SmardCardException
    {
        // JWS signing input, base64url(header) + "." + base64url(payload), both unpadded; the card
        // only ever sees its SHA-256 hash.
        String signingInput = RKSVUtils.base64Encode(JWS_HEADER.getBytes(StandardCharsets.UTF_8), true) + "."
                + RKSVUtils.base64Encode(pPlainData.getBytes(StandardCharsets.UTF_8), true);
        try
        {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(signingInput.getBytes(StandardCharsets.UTF_8));
            // The start and finish signals bracket the PIN and signature commands; if the reader
            // hands back responses it queued meanwhile, the last one stands for the signature.
            reader.signaturStartSignal();
            // Any status other than 9000 here makes send throw before the signature is requested.
            send(new CommandAPDU(0x00, 0x20, 0x00, 0x81, pinBlock(pPw), -1));
            ResponseAPDU res = send(new CommandAPDU(0x00, 0x2A, 0x9E, 0x9A, hash, 256));
            ResponseAPDU[] queued = reader.signaturFinishedSignal();
            if (queued != null && queued.length > 0)
            {
                res = queued[queued.length - 1];
            }
            byte[] signature = res.getData();
            // An ES256 signature is r||s with 32 bytes each; any other length is logged and null
            // is returned instead of a JWS.
            if (signature.length != 64)
            {
                RKSVUtils.LogE(TAG, "doSignatur(): signature length " + signature.length);
                return null;
            }
            return signingInput + "." + RKSVUtils.base64Encode(signature, true);
        } catch (java.security.NoSuchAlgorithmException e)
        {
            AppLog.logException(null, e);
            throw new SmardCardException(e.getMessage());
        }
    }

    /**
     * ISO 9564 format 2 PIN block: 0x2N, the digits as BCD, padded with F.
     */
    private static byte[] pinBlock(String pin)
    {
        byte[] block = new byte[8];
        java.util.Arrays.fill(block, (byte) 0xFF);
        // Example: "1234" gives 24 12 34 FF FF FF FF FF; an odd length such as "123" leaves the
        // low nibble of its last digit byte at F, giving 23 12 3F FF FF FF FF FF.
        block[0] = (byte) (0x20 | pin.length());
        for (int i = 0; i < pin.length(); i++)
        {
            int digit = pin.charAt(i) - '0';
            int pos = 1 + i / 2;
            if (i % 2 == 0)
            {
                block[pos] = (byte) ((digit << 4) | 0x0F);
            } else
            {
                block[pos] = (byte) ((block[pos] & 0xF0) | digit);
            }
        }
        return block;
    }
}
