/*
 * Stands in for a card reader by talking to a remote signing service over HTTPS. connect stores
 * the address and credentials and may open a session. sendRequest sends JSON and returns the reply
 * as text lines, and parseResponse pulls quoted values out of those lines. sessionLogin,
 * sessionLogout and signWithSession chain these two and share mSessionId and mSessionKey, which
 * isConnected reads. The APDU and ATR methods return null or do nothing.
 */
package com.velralor.shareddb.fiscal.rksv;

import app.log.AppLog;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class NetATrust extends AbstractSmartCardReader
{
  private static final String TAG = "NetATrust";

  public static final int REQUEST_POST = 0;
  public static final int REQUEST_PUT = 1;
  public static final int REQUEST_DELETE = 2;
  public static final int REQUEST_GET = 3;

  public String mSessionId;
  public String mSessionKey;

  public NetATrust()
  {
    mSessionId = null;
    mSessionKey = null;
  }

  @Override
  public ATR getAtr()
  {
    return null;
  }

  @Override
  public void connect(Context pCx, String pAddress, int pTimeout, String pUser, String pPwd, boolean pForceReconnection) // with timeout
  {
    // A www host in the address is replaced by the rksv host before it is stored, so every later
    // request goes to that host.
    if (pAddress.contains("www.a-trust.at"))
    {
      pAddress = pAddress.replace("www.a-trust.at", "rksv.a-trust.at");
    }

    RKSVUtils.LogD(TAG, "connect(), address: " + pAddress);

    // These inherited fields are read later by sendRequest and the session methods, and mTimeout
    // serves as both the connect and the read timeout.
    mDeviceAdress = pAddress;
    mTimeout = pTimeout;
    mUser = pUser;
    mPwd = pPwd;

    // Any earlier session is dropped first, so isConnected reports false until a login succeeds.
    mSessionId = null;
    mSessionKey = null;
    // With pForceReconnection true no login is tried here, and the session must be opened later
    // through sessionLogin.
    if (pForceReconnection == false)
    {
      try
      {
        sessionLogin();
      } catch (SmardCardReaderException e)
      {
        // A failed login is only logged, so connect does not throw for it and the session fields
        // stay null.
        AppLog.logException(null, e);
        RKSVUtils.LogE(TAG, "connect() Session creation error");
      }
    }
  }

  @Override
  public void disconnect()
  {
    RKSVUtils.LogD(TAG, "disconnect()");
    // Only local state is cleared; no request reaches the server, which is what sessionLogout
    // does.
    mSessionId = null;
    mSessionKey = null;
    mDeviceAdress = null;
    mUser = null;
    mPwd = null;
  }

  @Override
  public ResponseAPDU transmit(CommandAPDU pCommand)
  {
    return null;
  }

  @Override
  public void signaturStartSignal()
  {
  }

  @Override
  public ResponseAPDU[] signaturFinishedSignal()
  {
    return null;
  }

  @Override
  public boolean isConnected()
  {
    RKSVUtils.LogD(TAG, "isConnected()");
    // sessionLogin sets both values together and sessionLogout clears them together, so either one
    // being null means there is no usable session.
    return mSessionId != null && mSessionKey != null;
  }

  @Override
  public ArrayList<String> sendRequest(int pRequestType, String pUrl, String pJson) throws SmardCardReaderException
  {
    RKSVUtils.LogD(TAG, "sendRequest()");
    HttpURLConnection urlConnection = null;
    try
    {
      // TLS 1.2 only, using the platform's default trust managers
      SSLContext sc = SSLContext.getInstance("TLSv1.2");
      sc.init(null, null, new SecureRandom());
      // This replaces the default factory for every HttpsURLConnection created afterwards in the
      // process, not just this one, and it is set again on each call.
      HttpsURLConnection.setDefaultSSLSocketFactory(new Tls12SocketFactory(sc.getSocketFactory()));

      // Address and path are joined with one slash, e.g. address X and pUrl Session/u give
      // X/Session/u.
      final String urlStr = mDeviceAdress + "/";

      URL url = new URL(urlStr + pUrl);

      urlConnection = (HttpURLConnection) url.openConnection();

      switch (pRequestType)
      {
      case REQUEST_POST:
        urlConnection.setRequestMethod("POST");
        urlConnection.setDoOutput(true);
        break;

      case REQUEST_DELETE:
        urlConnection.setRequestMethod("DELETE");
        urlConnection.setDoOutput(true);
        break;

      case REQUEST_PUT:
        urlConnection.setRequestMethod("PUT");
        urlConnection.setDoOutput(true);
        break;

      case REQUEST_GET:
        urlConnection.setRequestMethod("GET");
        urlConnection.setDoOutput(false);
        break;

      default:
        throw new SmardCardReaderException("Wrong Request Type");
      }

      urlConnection.setConnectTimeout(mTimeout);
      urlConnection.setReadTimeout(mTimeout);
      urlConnection.setDoInput(true);
      urlConnection.setUseCaches(false);
      urlConnection.setAllowUserInteraction(false);
      urlConnection.setRequestProperty("Content-Type", "application/json");

      // A body is written only when pJson is not null; in these files only the REQUEST_GET calls
      // pass null.
      if (null != pJson)
      {
        OutputStream response = urlConnection.getOutputStream();
        Writer writer = new OutputStreamWriter(response, "UTF-8");
        writer.write(pJson);
        writer.close();
        response.close();
      }

      // Only 200 counts as success; any other status, including other 2xx codes, becomes an
      // exception that carries the status message.
      if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK)
      {
        int responseCode = urlConnection.getResponseCode();
        String responseMessage = urlConnection.getResponseMessage();

        RKSVUtils.LogE(TAG, "sendRequest() ERROR CODE: " + responseCode + ", msg: " + responseMessage);
        throw new SmardCardReaderException(responseMessage);
      }

      BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

      String str = null;
      ArrayList<String> responseStr = new ArrayList<String>();
      // Each element is one reply line without its terminator, so a one-line JSON reply gives a
      // list of size one.
      while ((str = br.readLine()) != null)
      {
        responseStr.add(str);
      }

      br.close();
      urlConnection.disconnect();

      return responseStr;
    } catch (Exception e)
    {
      RKSVUtils.LogE(TAG, "sendRequest() ERROR: " + e.getMessage());
      throw new SmardCardReaderException(e.getMessage());
    } finally
    {
      if (urlConnection != null)
      {
        urlConnection.disconnect();
      }
    }
  }

  // Returns the first quoted value following the last occurrence of pTag in a response line
  public String parseResponse(ArrayList<String> pResponse, String pTag)
  {
    String result = null;
    // Lines are scanned in order and the first one that yields a value wins, using the last
    // occurrence of the tag within that line; an empty list or no match gives null.
    for (String string : pResponse)
    {
      if (string.contains(pTag))
      {
        int tagStart = string.lastIndexOf(pTag);

        if (tagStart != -1)
        {
          // cut tag
          String check = string.substring(tagStart);

          // The search for the opening quote starts pTag.length() + 1 into check, which skips the
          // quote that closes the key. Example: line {"sessionid":"abc"} with tag sessionid gives
          // check sessionid":"abc"}, the search starts at 10 and finds the quote at 11, the
          // closing quote is at 15, and the result is abc.
          int valueStart = check.indexOf('\"',pTag.length() + 1);

          if (valueStart != -1)
          {
            int valueEnd = check.indexOf('\"',valueStart+1);

            if (valueEnd != -1)
            {
              result = check.substring(valueStart+1, valueEnd);

              return result;
            }
          }
        }
      }
    }
    return result;
  }

  /**
   * Sends PUT to Session/ plus mUser with the password. Both sessionid and sessionkey must be
   * found in the reply, otherwise both fields are cleared and false is returned. If sendRequest
   * throws, the fields keep their earlier values.
   */
  public boolean sessionLogin() throws SmardCardReaderException
  {
    String jsonLogin = "{\"password\":\"" + mPwd + "\"}";
    ArrayList<String> response = sendRequest(REQUEST_PUT,"Session/" + mUser, jsonLogin);
    String tempSessionId = parseResponse(response,"sessionid");
    String tempSessionKey = parseResponse(response,"sessionkey");



    if (tempSessionId == null || tempSessionKey == null)
    {
      mSessionId = null;
      mSessionKey = null;
      return false;
    } else
    {
      mSessionId = tempSessionId;
      mSessionKey = tempSessionKey;
      return true;
    }
  }

  /**
   * Sends DELETE to Session/ plus the session id and clears the session only when the result value
   * is true in any letter case; otherwise the fields are kept. With no session id it returns false
   * without sending a request.
   */
  public boolean sessionLogout() throws SmardCardReaderException
  {
    if (mSessionId != null)
    {
      String jsonLogin = "{\"password\":\"" + mPwd + "\"}";
      ArrayList<String> response = sendRequest(REQUEST_DELETE,"Session/" + mSessionId, jsonLogin);

      String result = parseResponse(response,"result");

      if (null != result && result.toLowerCase().equals("true"))
      {
        mSessionId = null;
        mSessionKey = null;
        return true;
      }
    }
    return false;
  }

  /**
   * Posts the session key and pPlainData to the session's Sign/JWS path and returns the result
   * value, or null if the reply has none. It expects a prior successful sessionLogin.
   */
  public String signWithSession(String pPlainData) throws SmardCardReaderException
  {
    String jsonSign = "{\"sessionkey\":\"" + mSessionKey + "\",\"jws_payload\":\"" + pPlainData + "\"}";
    ArrayList<String> response = sendRequest(REQUEST_POST, "Session/" + mSessionId + "/Sign/JWS", jsonSign);
    return parseResponse(response, "result");
  }

  /**
   * Every createSocket overload delegates to the wrapped factory and passes the new socket through
   * patch, while cipher suite queries are forwarded unchanged.
   */
  public static class Tls12SocketFactory extends SSLSocketFactory
  {

    final SSLSocketFactory delegate;
    private final String[] TLS_V12_ONLY = { "TLSv1.2" };

    public Tls12SocketFactory(SSLSocketFactory base)
    {
      this.delegate = base;
    }

    @Override
    public String[] getDefaultCipherSuites()
    {
      return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites()
    {
      return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException
    {
      return patch(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException
    {
      return patch(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException
    {
      return patch(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException
    {
      return patch(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException
    {
      return patch(delegate.createSocket(address, port, localAddress, localPort));
    }

    private Socket patch(Socket s)
    {
      // Only SSL sockets are limited to TLSv1.2; a plain socket is returned as it came.
      if (s instanceof SSLSocket)
      {
        ((SSLSocket) s).setEnabledProtocols(TLS_V12_ONLY);
      }
      return s;
    }
  }
}
