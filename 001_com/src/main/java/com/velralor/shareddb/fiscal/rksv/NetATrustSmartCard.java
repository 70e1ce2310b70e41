/*
 * Presents the card interface on top of a NetATrust reader, turning each call into HTTP requests
 * made through sendRequest and read back with parseResponse. The three certificate getters send
 * the same GET and differ only in the key they extract. doSignatur sends the password with every
 * signing request, while doSignaturWithoutSelection signs through the reader's session and logs in
 * again when needed. disconnect ends the server session, and getCertificate and getCIN return
 * null.
 */
package com.velralor.shareddb.fiscal.rksv;

import app.log.AppLog;

import java.util.ArrayList;

import javax.security.cert.X509Certificate;

public class NetATrustSmartCard implements ICashRegisterSmartCard
{
  private static final String TAG = "NetATrustSmartCard";

  protected NetATrust reader;

  public NetATrustSmartCard(AbstractSmartCardReader pReader)
  {
    RKSVUtils.LogD(TAG, "NetATrustSmartCard()");
    // Passing any reader other than a NetATrust fails here with a ClassCastException.
    reader = (NetATrust) pReader;
  }

  @Override
  public X509Certificate getCertificate()
  {
    return null;
  }

  @Override
  public String getCertificateSerialDecimal() throws SmardCardException
  {
    RKSVUtils.LogD(TAG, "getCertificateSerialDecimal()");
    try
    {
      // The path is mUser plus /Certificate, with no Session/ prefix, and the certificate is
      // fetched again on every call.
      ArrayList<String> response = reader.sendRequest(NetATrust.REQUEST_GET, reader.mUser + "/Certificate", null);
      return reader.parseResponse(response, "Zertifikatsseriennummer");
    } catch (Exception e)
    {
      AppLog.logException(null, e);
      // Any exception, runtime ones included, is logged and rethrown as SmardCardException
      // carrying only its message.
      throw new SmardCardException(e.getMessage());
    }
  }

  @Override
  public String getCertificateSerialHex() throws SmardCardException
  {
    RKSVUtils.LogD(TAG, "getCertificateSerialHex()");
    try
    {
      ArrayList<String> response = reader.sendRequest(NetATrust.REQUEST_GET, reader.mUser + "/Certificate", null);
      return reader.parseResponse(response, "ZertifikatsseriennummerHex");
    } catch (Exception e)
    {
      AppLog.logException(null, e);
      throw new SmardCardException(e.getMessage());
    }
  }

  @Override
  public String getCertificateStr() throws SmardCardException
  {
    RKSVUtils.LogD(TAG, "getCertificate()");
    try
    {
      ArrayList<String> response = reader.sendRequest(NetATrust.REQUEST_GET, reader.mUser + "/Certificate", null);
      return reader.parseResponse(response, "Signaturzertifikat");
    } catch (Exception e)
    {
      AppLog.logException(null, e);
      throw new SmardCardException(e.getMessage());
    }
  }

  @Override
  public void disconnect() throws SmardCardException
  {
    try
    {
      // A false result leaves the reader's session fields set and is only logged; errors thrown by
      // the request are rethrown as SmardCardException.
      if (!reader.sessionLogout())
      {
        RKSVUtils.LogE(TAG, "sessionLogout() error");
      }
    } catch (SmardCardReaderException e)
    {
      AppLog.logException(null, e);
      throw new SmardCardException(e.getMessage());
    }
  }

  @Override
  public String getCIN()
  {
    return null;
  }

  @Override
  public String doSignatur(String pPlainData, String pPw) throws SmardCardException
  {
    RKSVUtils.LogD(TAG, "doSignatur()");
    try
    {
      // Signs without a session: the password travels in the body of each POST to mUser plus
      // /Sign/JWS, and the reply's result value is returned.
      String jsonLogin = "{\"password\":\"" + reader.mPwd + "\",\"jws_payload\":\"" + pPlainData + "\"}";
      ArrayList<String> response = reader.sendRequest(NetATrust.REQUEST_POST, reader.mUser + "/Sign/JWS", jsonLogin);
      return reader.parseResponse(response, "result");

    } catch (Exception e)
    {
      AppLog.logException(null, e);
      throw new SmardCardException(e.getMessage());
    }
  }

  @Override
  public String doSignaturWithoutSelection(String pPlainData, String pPw) throws SmardCardException
  {
    String result = null;
    // A stored session is tried first, and a thrown error triggers one new login and one retry. A
    // null result without an error is returned as is, with no retry.
    if (reader.mSessionId != null && reader.mSessionKey != null)
    {
      // 1. try sign with current session
      try
      {
        RKSVUtils.LogD(TAG, "doSignaturWithoutSelection(), sign");
        result = reader.signWithSession(pPlainData);
      } catch (SmardCardReaderException e)
      {
        RKSVUtils.LogD(TAG, "doSignaturWithoutSelection(), session expired => create new one");

        // 2. try create new session

        try
        {
          reader.mSessionId =  null;
          reader.mSessionKey = null;
          reader.sessionLogout();
        } catch (SmardCardReaderException e1)
        {
          AppLog.logException(null, e1);
        }

        try
        {
          if (reader.sessionLogin())
          {
            RKSVUtils.LogD(TAG, "doSignaturWithoutSelection(), new session => sign");
            result = reader.signWithSession(pPlainData);
          }
        } catch (SmardCardReaderException e1)
        {
          AppLog.logException(null, e1);
        }
      }
    } else
    {
      // 2. try create new session
      try
      {
        // Without a stored session it goes straight to a new login, and unlike the branch above
        // any error here is rethrown as SmardCardException.
        reader.mSessionId = null;
        reader.mSessionKey = null;
        reader.sessionLogout();
      } catch (SmardCardReaderException e1)
      {
        AppLog.logException(null, e1);
        throw new SmardCardException(e1.getMessage());
      }

      try
      {
        if (reader.sessionLogin())
        {
          RKSVUtils.LogD(TAG, "doSignaturWithoutSelection(), new session => sign");
          result = reader.signWithSession(pPlainData);
        }
      } catch (SmardCardReaderException e1)
      {
        AppLog.logException(null, e1);
        throw new SmardCardException(e1.getMessage());
      }
    }

    // The result is null when no signature was obtained, e.g. when sessionLogin returned false or
    // the reply had no result value.
    return result;
  }
}
