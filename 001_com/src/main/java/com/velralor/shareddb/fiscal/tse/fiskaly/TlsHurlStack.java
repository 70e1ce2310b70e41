/*
 * Volley HTTP stack that opens each connection through HurlStack, then gives it a TLSv1.2 context
 * built from the supplied trust managers, wrapped in NoSSLv3SocketFactory, plus a
 * SystemHostnameVerifier. The trust managers are fixed at construction and shared by every
 * connection it creates.
 */
package com.velralor.shareddb.fiscal.tse.fiskaly;

import app.log.AppLog;

import com.android.volley.toolbox.HurlStack;
import com.branovex.core.rpc.wrapper.NoSSLv3SocketFactory;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

class TlsHurlStack extends HurlStack {

	final TSEFiskalyOnlineDeviceV2 owner;
	final TrustManager[] trustManagers;

	public TlsHurlStack(TSEFiskalyOnlineDeviceV2 owner, TrustManager[] trustManagers) {
		this.owner = owner;
		this.trustManagers = trustManagers;
	}

	@Override
	public HttpURLConnection createConnection(URL url) {
		HttpsURLConnection urlConnection = null;
		try {
			// A non-HTTPS URL makes this cast throw, so the method returns null.
			urlConnection = (HttpsURLConnection) super.createConnection(url);
			// TLS 1.2 context, SSLv3 disabled
			SSLContext context = SSLContext.getInstance("TLSv1.2");
			context.init(null, trustManagers, new SecureRandom());
			urlConnection.setSSLSocketFactory(new NoSSLv3SocketFactory(context.getSocketFactory()));
			urlConnection.setHostnameVerifier(new SystemHostnameVerifier(this));
		} catch (Exception ex) {
			// Failures are only logged; if the failure comes after the cast, the connection is
			// returned and may keep its default TLS settings.
			AppLog.logException(null, ex);
		}
		return urlConnection;
	}
}
