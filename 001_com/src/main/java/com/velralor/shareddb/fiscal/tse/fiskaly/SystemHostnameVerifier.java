/*
 * Checks a server hostname against its TLS session by passing each call to the default hostname
 * verifier that HttpsURLConnection holds at that moment.
 */
package com.velralor.shareddb.fiscal.tse.fiskaly;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class SystemHostnameVerifier implements HostnameVerifier {
	final TlsHurlStack owner;

	public SystemHostnameVerifier(TlsHurlStack owner) {
		this.owner = owner;
	}

	@Override
	public boolean verify(String hostname, SSLSession session) {
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}
}
