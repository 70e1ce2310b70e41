/*
 * Implements an X509 trust manager that forwards client and server certificate checks to the first
 * X509TrustManager produced by the platform's default TrustManagerFactory. That manager is looked
 * up again on every call. A failed lookup comes back as a CertificateException from the check
 * methods, while getAcceptedIssuers reports it as an empty issuer list.
 */
package com.velralor.shareddb.fiscal.tse.fiskaly;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class SystemTrustManager implements X509TrustManager {
	final TSEFiskalyOnlineDeviceV2 owner;

	public SystemTrustManager(TSEFiskalyOnlineDeviceV2 owner) {
		this.owner = owner;
	}

	// Checks are delegated to the platform's default trust manager
	private static X509TrustManager platformTrustManager() throws CertificateException {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory load the platform's default set of trusted CA
			// certificates.
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager)
					return (X509TrustManager) manager;
			}
		} catch (GeneralSecurityException ex) {
			throw new CertificateException(ex);
		}
		// Reached only when the factory yields no X509 manager, so both check methods then reject
		// every chain.
		throw new CertificateException("No X509TrustManager available");
	}
	
	@Override
	public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
		platformTrustManager().checkClientTrusted(certs, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
		platformTrustManager().checkServerTrusted(certs, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		try {
			return platformTrustManager().getAcceptedIssuers();
		} catch (CertificateException ex) {
			// The method declares no checked exception, so a failed lookup is reported as no
			// accepted issuers.
			return new X509Certificate[0];
		}
	}
}
