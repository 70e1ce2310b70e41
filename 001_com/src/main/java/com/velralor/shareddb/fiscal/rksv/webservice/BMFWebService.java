package com.velralor.shareddb.fiscal.rksv.webservice;

import app.log.AppLog;
import app.log.DeviceHelper;
import app.task.BackgroundTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * <code>BMFWebService</code> sends data from this application to Austrian
 * 'Bundesministerium für Finanz' (BMF) web service to be authorized according
 * to Austrian fiscal rules
 */
public class BMFWebService {

	/**
	 * Sign unit type: signature card
	 */
	public static final int SIGNATURKARTE = 0;

	/**
	 * Sign unit type: own HSM
	 */
	public static final int EIGENES_HSM = 1;

	/**
	 * Sign unit type: HSM service provider
	 */
	public static final int HSM_DIENSTLEISTER = 2;

	/**
	 * Log tag
	 */
	private static final String TAG = "BMFWebService";

	/**
	 * SOAP timeout in seconds
	 */
	private static final int TIMEOUT = 15;

	/**
	 * Enabling or disabling HTTP SOAP output debugging
	 */
	private static final boolean HHTP_DEBUG_SOAP = true;

	/**
	 * Art der Übermittlung.
	 */
	private static final String ART_DER_UEBERMITTLUNG = "P";

	/**
	 * SOAP namespace for Session Service: Login/Logout
	 */
	private static final String SESSION_NAMESPACE = "https://finanzonline.bmf.gv.at/fon/ws/session";

	/**
	 * SOAP namespace for Registrierkassen Datenbank (RKSV-SV-Database):
	 * Registration of CashBox to Austrian Tax Office
	 */
	private static final String RKDB_NAMESPACE = "https://finanzonline.bmf.gv.at/rkdb";

	/**
	 * Address of the FinanzOnline web services; the endpoints below lie under it
	 */
	public static final String SERVICE_ADDRESS = "https://finanzonline.bmf.gv.at/fonws/ws";

	/**
	 * SOAP endpoint for Session Service: Login/Logout
	 */
	private final String SESSION_URL;

	/**
	 * SOAP endpoint for Registrierkassen Datenbank (RKSV-SV-Database):
	 * Registration of CashBox to Austrian Tax Office
	 */
	private final String RKDB_URL;

	/**
	 * Teilnehmeridentifikation.
	 */
	private final String mTid;

	/**
	 * Benutzeridentifikation.
	 */
	private final String mBenid;

	/**
	 * Session PIN.
	 */
	private final String mPin;

	/**
	 * Manufacturer id sent with the login request
	 */
	private static final String OCTOBOX_UID = "YOUR_HERSTELLER_UID";

	/**
	 * interface OnWebServiceListener
	 */
	public static interface OnWebServiceListener {

		/**
		 * Response to a request.
		 * 
		 * @param id parsed response
		 */
		public void onWebServiceResponse(String id);

	}

	/**
	 * interface OnAsyncListener
	 */
	public static interface OnAsyncListener {

		/**
		 * Make an asynchronous soap request. This will be invoked from within a
		 * background task.
		 * 
		 * @return SOAP object envelopes
		 */
		public SoapSerializationEnvelope onAsyncTransmit();

		/**
		 * This is invoked after the background transmission.
		 * 
		 * @param envelope SOAP object envelope
		 */
		public void onAsyncResponse(SoapSerializationEnvelope envelope);

	}

	/**
	 * Constructs the web service client with the FinanzOnline credentials
	 * 
	 * @param tid teilnehmeridentifikation
	 * @param benid benutzeridentifikation
	 * @param pin PIN
	 */
	public BMFWebService(String tid, String benid, String pin) {
		this(tid, benid, pin, SERVICE_ADDRESS);
	}

	/**
	 * The same against the web services at serviceAddress (sessionService and rkdb under it)
	 */
	public BMFWebService(String tid, String benid, String pin, String serviceAddress) {
		// The credentials are stored without checks and sent with every login, logout and rkdb
		// request.
		mTid = tid;
		mBenid = benid;
		mPin = pin;
		SESSION_URL = serviceAddress + "/sessionService";
		RKDB_URL = serviceAddress + "/rkdb";
	}

	/**
	 * DOC Session 1. Schritt: Login.
	 * 
	 * @return SOAP object envelopes containing session id
	 */
	private SoapSerializationEnvelope _loginSession() {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);
		// ksoap2 settings repeated for every request: implicitTypes leaves out xsi:type
		// attributes, dotNet changes how the body elements are namespaced, and no id/root
		// adornments are written. All request builders must keep the same settings.
		envelope.implicitTypes = true;
		envelope.dotNet = true;
		envelope.setAddAdornments(false);

		SoapObject request = new SoapObject(SESSION_NAMESPACE,
				"loginRequest");
		request.addProperty("tid", mTid);
		request.addProperty("benid", mBenid);
		request.addProperty("pin", mPin);
		request.addProperty("herstellerid", OCTOBOX_UID);

		envelope.setOutputSoapObject(request);

		try {
			HttpTransportSE transport;
			// TIMEOUT is in seconds, while HttpTransportSE takes milliseconds, so 15 becomes
			// 15000.
			transport = getHttpTransport(SESSION_URL, TIMEOUT * 1000);

			// The SOAP action is the namespace, a slash and the operation name, for example
			// SESSION_NAMESPACE + "/loginRequest".
			transport.call(SESSION_NAMESPACE + "/loginRequest", envelope);
			if (HHTP_DEBUG_SOAP) {
				// the request dump holds the PIN and is not logged
				AppLog.log(
						TAG,
						"RESPONSE:\n" + transport.responseDump);
			}

		} catch (Exception e) {
			// Any exception from the call, network or parsing alike, is logged and turns into a
			// null envelope. Callers treat that as failure.
			AppLog.logException(null, e);
			envelope = null;
		}

		return envelope;
	}

	/**
	 * DOC Session 3. Schritt: Logout.
	 * 
	 * @param idSession session id
	 * @return SOAP object envelopes
	 */
	private SoapSerializationEnvelope _logoutSession(
			String idSession) {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = true;
		envelope.setAddAdornments(false);

		SoapObject request = new SoapObject(SESSION_NAMESPACE,
				"logoutRequest");
		request.addProperty("tid", mTid);
		request.addProperty("benid", mBenid);
		request.addProperty("id", idSession);

		envelope.setOutputSoapObject(request);

		try {
			HttpTransportSE transport;
			transport = getHttpTransport(SESSION_URL, TIMEOUT * 1000);

			transport.call(SESSION_NAMESPACE + "/logoutRequest", envelope);
			// Dumps are logged only after a call that did not throw. A failed call is logged only
			// as its exception.
			if (HHTP_DEBUG_SOAP) {
				AppLog.log(
						TAG,
						"REQUEST:\n" + transport.requestDump);
				AppLog.log(
						TAG,
						"RESPONSE:\n" + transport.responseDump);
			}
		} catch (Exception e) {
			AppLog.logException(null, e);
			envelope = null;
		}

		return envelope;
	}

	/**
	 * Sends cash box registration to Austrian Tax Office
	 * 
	 * @param idSession session id
	 * @param fastnr
	 * @param kassenID cashbox id
	 * @param aes encrypted AESKey with Austrian Tax Office certificate
	 *        (AESKey_ENCRYPTED(base64))
	 * @return SOAP object envelopes
	 */
	private SoapSerializationEnvelope _registrierungKassa(
			String idSession, String fastnr, String kassenID, String aes) {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = true;
		envelope.setAddAdornments(false);

		SoapObject request = new SoapObject(RKDB_NAMESPACE, "rkdbRequest");
		request.addProperty("tid", mTid);
		request.addProperty("benid", mBenid);
		request.addProperty("id", idSession);
		request.addProperty("art_uebermittlung", ART_DER_UEBERMITTLUNG);
		request.addProperty("erzwinge_asynchron", "false");
		final SoapObject rkdb = new SoapObject(RKDB_NAMESPACE, "rkdb");
		// fastnr is optional. When it is null, the element is left out instead of being sent
		// empty.
		if (fastnr != null) {
			rkdb.addProperty("fastnr", fastnr);
		}
		// Each request carries exactly one packet holding one record, so paket_nr and satznr are
		// always "1".
		rkdb.addProperty("paket_nr", "1");
		Calendar calendar = Calendar.getInstance();
		final SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss");
		// Creation time in the device's default time zone, formatted to whole seconds with no zone
		// offset. A new SimpleDateFormat is built for each call, so no formatter is shared between
		// threads.
		final String isoDate = sdf.format(calendar.getTime());
		rkdb.addProperty("ts_erstellung", isoDate);

		final SoapObject rkdb_reg = new SoapObject(RKDB_NAMESPACE,
				"registrierung_kasse");
		rkdb_reg.addProperty("satznr", "1");
		rkdb_reg.addProperty("kassenidentifikationsnummer", kassenID);
		rkdb_reg.addProperty("benutzerschluessel", aes);
		// The registration record is nested inside rkdb, which is nested inside the request. This
		// gives rkdbRequest > rkdb > registrierung_kasse.
		rkdb.addSoapObject(rkdb_reg);

		request.addSoapObject(rkdb);

		envelope.setOutputSoapObject(request);

		try {
			HttpTransportSE transport = getHttpTransport(RKDB_URL, TIMEOUT * 1000);

			transport.call(RKDB_NAMESPACE + "/rkdbRequest", envelope);
			if (HHTP_DEBUG_SOAP) {
				AppLog.log(
						TAG,
						"REQUEST:\n" + transport.requestDump);
				AppLog.log(
						TAG,
						"RESPONSE:\n" + transport.responseDump);
			}
		} catch (final Exception e) {
			AppLog.logException(null, e);
			envelope = null;
		}

		return envelope;
	}

	/**
	 * Sends SE registration to Austrian Tax Office
	 * 
	 * @param idSession session id
	 * @param fastnr
	 * @param vda VDA identification
	 * @param zertifikat Serienummer des Signaturzertifikats
	 * @param type sign unit type: SIGNATURKARTE, EIGENES_HSM or HSM_DIENSTLEISTER
	 * @return SOAP object envelopes
	 */
	private SoapSerializationEnvelope _registrierungSE(
			String idSession, String fastnr, String vda, long zertifikat,
			int type) {
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = true;
		envelope.setAddAdornments(false);

		final SoapObject request = new SoapObject(RKDB_NAMESPACE, "rkdbRequest");
		request.addProperty("tid", mTid);
		request.addProperty("benid", mBenid);
		request.addProperty("id", idSession);
		request.addProperty("art_uebermittlung", ART_DER_UEBERMITTLUNG);
		request.addProperty("erzwinge_asynchron", "false");
		final SoapObject rkdb = new SoapObject(RKDB_NAMESPACE, "rkdb");
		if (fastnr != null) {
			rkdb.addProperty("fastnr", fastnr);
		}
		rkdb.addProperty("paket_nr", "1");
		final Calendar calendar = Calendar.getInstance();
		final SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss");
		final String isoDate = sdf.format(calendar.getTime());
		rkdb.addProperty("ts_erstellung", isoDate);

		final SoapObject rkdb_reg = new SoapObject(RKDB_NAMESPACE, "registrierung_se");
		rkdb_reg.addProperty("satznr", "1");
		// A type other than the three constants leaves out art_se entirely, and the request is
		// still sent.
		switch (type) {
		case SIGNATURKARTE:
			rkdb_reg.addProperty("art_se", "SIGNATURKARTE");
			break;
		case EIGENES_HSM:
			rkdb_reg.addProperty("art_se", "EIGENES_HSM");
			break;
		case HSM_DIENSTLEISTER:
			rkdb_reg.addProperty("art_se", "HSM_DIENSTLEISTER");
			break;
			default:
				break;
		}
		rkdb_reg.addProperty("vda_id", vda);
		// The certificate serial number is sent as its decimal string.
		rkdb_reg.addProperty("zertifikatsseriennummer", String.valueOf(zertifikat));
		rkdb.addSoapObject(rkdb_reg);

		request.addSoapObject(rkdb);

		envelope.setOutputSoapObject(request);

		try {
			final HttpTransportSE transport = getHttpTransport(RKDB_URL, TIMEOUT
					* 1000);

			transport.call(RKDB_NAMESPACE + "/rkdbRequest", envelope);
			if (HHTP_DEBUG_SOAP) {
				AppLog.log(
						TAG,
						"REQUEST:\n" + transport.requestDump);
				AppLog.log(
						TAG,
						"RESPONSE:\n" + transport.responseDump);
			}
		} catch (Exception e) {
			AppLog.logException(null, e);
			// On failure this returns null directly, because envelope is final here.
			return null;
		}

		return envelope;
	}

	/**
	 * Sends status of cash box to Austrian Tax Office
	 * 
	 * @param idSession session id
	 * @param fastnr
	 * @param kassenID cashbox id
	 * @return SOAP object envelopes
	 */
	private SoapSerializationEnvelope _statusKassa(
			String idSession, String fastnr, String kassenID) {
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = true;
		envelope.setAddAdornments(false);

		final SoapObject request = new SoapObject(RKDB_NAMESPACE, "rkdbRequest");
		request.addProperty("tid", mTid);
		request.addProperty("benid", mBenid);
		request.addProperty("id", idSession);
		request.addProperty("art_uebermittlung", ART_DER_UEBERMITTLUNG);
		request.addProperty("erzwinge_asynchron", "false");
		// Unlike the registration requests, the status element replaces rkdb, and its record
		// fields (satznr, id) sit directly inside it.
		final SoapObject rkdb = new SoapObject(RKDB_NAMESPACE, "status_kasse");
		if (fastnr != null) {
			rkdb.addProperty("fastnr", fastnr);
		}
		rkdb.addProperty("paket_nr", "1");
		final Calendar calendar = Calendar.getInstance();
		final SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss");
		final String isoDate = sdf.format(calendar.getTime());
		rkdb.addProperty("ts_erstellung", isoDate);

		rkdb.addProperty("satznr", "1");
		rkdb.addProperty("kassenidentifikationsnummer", kassenID);
		request.addSoapObject(rkdb);

		envelope.setOutputSoapObject(request);

		try {
			final HttpTransportSE transport = getHttpTransport(RKDB_URL, TIMEOUT
					* 1000);

			transport.call(RKDB_NAMESPACE + "/rkdbRequest", envelope);
			if (HHTP_DEBUG_SOAP) {
				AppLog.log(
						TAG,
						"REQUEST:\n" + transport.requestDump);
				AppLog.log(
						TAG,
						"RESPONSE:\n" + transport.responseDump);
			}
		} catch (Exception e) {
			AppLog.logException(null, e);
			return null;
		}

		return envelope;
	}

	/**
	 * Sends status of sign unit to Austrian Tax Office
	 * 
	 * @param idSession session id
	 * @param fastnr
	 * @param serienummer Zertifikatsseriennummer
	 * @return SOAP object envelopes
	 */
	private SoapSerializationEnvelope _statusSE(
			String idSession, String fastnr, int serienummer) {
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = true;
		envelope.setAddAdornments(false);

		final SoapObject request = new SoapObject(RKDB_NAMESPACE, "rkdbRequest");
		request.addProperty("tid", mTid);
		request.addProperty("benid", mBenid);
		request.addProperty("id", idSession);
		request.addProperty("art_uebermittlung", ART_DER_UEBERMITTLUNG);
		request.addProperty("erzwinge_asynchron", "false");
		// The element name "status_see" is sent exactly as written.
		final SoapObject rkdb = new SoapObject(RKDB_NAMESPACE, "status_see");
		if (fastnr != null) {
			rkdb.addProperty("fastnr", fastnr);
		}
		rkdb.addProperty("paket_nr", "1");
		final Calendar calendar = Calendar.getInstance();
		final SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss");
		final String isoDate = sdf.format(calendar.getTime());
		rkdb.addProperty("ts_erstellung", isoDate);

		rkdb.addProperty("satznr", "1");
		// The int serial number is sent as its decimal string.
		rkdb.addProperty("zertifikatsseriennummer", String.valueOf(serienummer));
		request.addSoapObject(rkdb);

		envelope.setOutputSoapObject(request);

		try {
			final HttpTransportSE transport = getHttpTransport(RKDB_URL, TIMEOUT
					* 1000);

			transport.call(RKDB_NAMESPACE + "/rkdbRequest", envelope);
			if (HHTP_DEBUG_SOAP) {
				AppLog.log(
						TAG,
						"REQUEST:\n" + transport.requestDump);
				AppLog.log(
						TAG,
						"RESPONSE:\n" + transport.responseDump);
			}
		} catch (Exception e) {
			AppLog.logException(null, e);
			return null;
		}

		return envelope;
	}

	/**
	 * Sends receipt to Austrian Tax Office
	 * 
	 * @param idSession session id
	 * @param fastnr
	 * @param qrCodeData receipt data
	 * @return SOAP object envelopes
	 */
	private SoapSerializationEnvelope _uerbermittlungBeleg(
			String idSession, String fastnr, String qrCodeData) {
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = true;
		envelope.setAddAdornments(false);

		final SoapObject request = new SoapObject(RKDB_NAMESPACE, "rkdbRequest");
		request.addProperty("tid", mTid);
		request.addProperty("benid", mBenid);
		request.addProperty("id", idSession);
		request.addProperty("art_uebermittlung", ART_DER_UEBERMITTLUNG);
		request.addProperty("erzwinge_asynchron", "false");
		final SoapObject rkdb = new SoapObject(RKDB_NAMESPACE, "rkdb");
		if (fastnr != null) {
			rkdb.addProperty("fastnr", fastnr);
		}
		rkdb.addProperty("paket_nr", "1");
		final Calendar calendar = Calendar.getInstance();
		final SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss");
		final String isoDate = sdf.format(calendar.getTime());
		rkdb.addProperty("ts_erstellung", isoDate);

		// The receipt data goes in as one string in "beleg" inside a belegpruefung record.
		final SoapObject rkdb_reg = new SoapObject(RKDB_NAMESPACE, "belegpruefung");
		rkdb_reg.addProperty("satznr", "1");
		rkdb_reg.addProperty("beleg", qrCodeData);
		rkdb.addSoapObject(rkdb_reg);

		request.addSoapObject(rkdb);

		envelope.setOutputSoapObject(request);

		try {
			final HttpTransportSE transport = getHttpTransport(RKDB_URL, TIMEOUT
					* 1000);

			transport.call(RKDB_NAMESPACE + "/rkdbRequest", envelope);
			if (HHTP_DEBUG_SOAP) {
				AppLog.log(
						TAG,
						"REQUEST:\n" + transport.requestDump);
				AppLog.log(
						TAG,
						"RESPONSE:\n" + transport.responseDump);
			}
		} catch (Exception e) {
			AppLog.logException(null, e);
			return null;
		}

		return envelope;
	}

	/**
	 * Returns a configured instance of HttpTransportSE with request/response
	 * dumps enabled.
	 * 
	 * @param endpoint SOAP endpoint
	 * @param timeout SOAP timeout in milliseconds
	 * @return transport for the endpoint
	 */
	private HttpTransportSE getHttpTransport(String endpoint, int timeout) {
		final HttpTransportSE transport = new HttpTransportSE(endpoint, timeout);

		// debug must be true, or requestDump and responseDump stay empty and the HHTP_DEBUG_SOAP
		// logging has nothing to print.
		transport.debug = true;

		return transport;
	}

	/**
	 * Returns session id
	 * 
	 * @param envelope SOAP object envelopes
	 * @return session id, or null
	 */
	private String loginSessionParseResponse(
			SoapSerializationEnvelope envelope) {
		String id = null;

		try {
			// A null envelope (transport failure), a fault, or a body without an "id" property all
			// leave id as null.
			if (envelope != null && envelope.bodyIn != null) {
				if (envelope.bodyIn instanceof SoapFault) {
					SoapFault fault = (SoapFault) envelope.bodyIn;
					AppLog.log(
							TAG,
							"SoapFault: " + fault);
				} else if (envelope.bodyIn instanceof SoapObject) {
					SoapObject response = (SoapObject) envelope.bodyIn;
					if (response != null) {
						String responseStatus = response.toString();
						AppLog.log(
								TAG,
								"responseStatus: " + responseStatus);
						if (responseStatus != null) {
							if (response.hasProperty("id")) {
								id = response.getPropertyAsString("id"); // get the node value

								// An empty id is turned into null, so callers see a single "no
								// session" value. They still check the length again before using
								// the id.
								if (id == null || id.length() <= 0) {
									id = null;
									AppLog.log(
											TAG,
											"Parse error, Response: " + responseStatus);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			AppLog.logException(null, e);
		}

		return id;
	}

	/**
	 * Returns "OK" if the logout response could be read
	 * 
	 * @param envelope SOAP object envelopes
	 * @return "OK", or null
	 */
	private String logoutSessionParseResponse(
			SoapSerializationEnvelope envelope) {
		String responseStatus = null;

		try {
			if (envelope.bodyIn instanceof SoapFault) {
				SoapFault fault = (SoapFault) envelope.bodyIn;
				AppLog.log(
						TAG,
						"SoapFault: " + fault);
			} else if (envelope.bodyIn instanceof SoapObject) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				if (response != null) {
					responseStatus = response.toString();
					AppLog.log(
							TAG,
							"responseStatus: " + responseStatus);

					// Any SoapObject body counts as a successful logout, whatever it contains. A
					// fault body gives null. A null envelope throws inside the try, is logged, and
					// also gives null.
					responseStatus = "OK";
				}
			}
		} catch (Exception e) {
			AppLog.logException(null, e);
		}

		return responseStatus;
	}

	/**
	 * Returns the return code and message of the response, or null
	 * 
	 * @param envelope SOAP object envelopes
	 * @return "rc - msg" with an optional detailed message, otherwise null
	 */
	private String registrierungRKDBParseResponse(
			SoapSerializationEnvelope envelope) {
		String message = null;

		try {
			if (envelope != null && envelope.bodyIn != null) {
				if (envelope.bodyIn instanceof SoapFault) {
					SoapFault fault = (SoapFault) envelope.bodyIn;
					AppLog.log(
							TAG,
							"SoapFault: " + fault);
					// A SOAP fault returns null, the same value as a transport failure, so callers
					// cannot tell the two apart from the result.
					return null;
				} else if (envelope.bodyIn instanceof SoapObject) {
					SoapObject response = (SoapObject) envelope.bodyIn;
					if (response != null) {
						String responseStatus = response.toString();
						AppLog.log(
								TAG,
								"responseStatus: " + responseStatus);

						if (responseStatus == null) {
							return null;
						}

						// Each cast to SoapObject assumes the node has child elements. If a node
						// arrives as a primitive value, the ClassCastException is caught below and
						// null is returned.
						if (response.hasProperty("result")) {
							// <result>
							SoapObject result = (SoapObject) response.getProperty("result");
							String resultMsg = null;
							if (result.hasProperty("verificationResultList")) {
								// <result>
								// <verificationResultList>
								SoapObject verificationResultList = (SoapObject) result.getProperty("verificationResultList");
								if (verificationResultList.hasProperty("verificationResult")){
									// <result>
									// <verificationResultList>
									// <verificationResult>
									SoapObject verificationResult = (SoapObject) verificationResultList.getProperty("verificationResult");
									if (verificationResult.hasProperty("verificationResultDetailedMessage")) {
										resultMsg = verificationResult.getPropertyAsString("verificationResultDetailedMessage");
										AppLog.log(
												TAG,
												"msg: "
														+ resultMsg);
									}
								}
							}

							// rkdbMessage is read after verificationResultList so that resultMsg
							// is ready to append. Keep this order if the parsing changes.
							if (result.hasProperty("rkdbMessage")) {
								// <result>
								// <rkdbMessage>
								SoapObject rkdbMessage = (SoapObject) result.getProperty("rkdbMessage");
								if (rkdbMessage.hasProperty("rc") && rkdbMessage.hasProperty("msg")) {
									String rc = rkdbMessage.getPropertyAsString("rc"); // Return-Code
									String msg = rkdbMessage.getPropertyAsString("msg"); // Return-Message
									if (rc != null && rc.length() > 0 && msg != null && msg.length() > 0) {
										// Produces "rc - msg", and adds a newline and the detailed
										// verification message when one was found. For example, rc
										// "0", msg "OK" and detail "d" give "0 - OK\nd". If rc or
										// msg is missing or empty, the result stays null, even
										// when a detailed message was read.
										message = rc
												+ " - "
												+ msg
												+ ((resultMsg != null) ? "\n" + resultMsg : "");
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			AppLog.logException(null, e);
		}

		return message;
	}

	/**
	 * Checks a parsed response for an error
	 * 
	 * @param result parsed response, starting with the return code
	 * @return false if the return code is 0, otherwise true
	 */
	public boolean errorParser(String result) {
		// Expects the format built by registrierungRKDBParseResponse, with the return code before
		// the first space. Null, empty, a string without a space, or a non-numeric code all count
		// as errors. For example, "0 - OK" returns false, while "12 - msg", "0" and "x - y" return
		// true.
		if (result != null && result.length() > 0) {
			int index1 = result.indexOf(" ", 0);
			if (index1 != -1) {
				// Return-Code gefunden
				int rc = -1;
				String str_rc = result.substring(0, index1);
				try {
					// If parsing fails, rc keeps -1, so the input is reported as an error and
					// never as success.
					rc = Integer.parseInt(str_rc);
				} catch (Exception e) {
				}

				if (rc == 0) {
					// Return-Code 0: kein Fehler
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Returns session id if parsing was successful, otherwise null
	 * 
	 * @return session id, otherwise null
	 */
	public String loginSession() {
		AppLog.log(
				TAG,
				"loginSession() START");

		final SoapSerializationEnvelope envelope = _loginSession();
		final String id = loginSessionParseResponse(envelope);

		AppLog.log(
				TAG,
				"loginSession() END, idSession: " + id);

		return id;
	}

	/**
	 * Request session id if parsing was successful asynchronously, the callback
	 * is invoked performing response parsing
	 * 
	 * @param listener OnWebServiceListener to response to a request
	 */
	public void loginSessionAsync(final OnWebServiceListener listener) {
		/*
		 * Session Start
		 */
		OnAsyncListener onAsyncListener = new OnAsyncListener() {

			@Override
			public SoapSerializationEnvelope onAsyncTransmit() {
				// Parsing happens in onAsyncResponse, after the background call has finished.
				return _loginSession();
			}

			@Override
			public void onAsyncResponse(SoapSerializationEnvelope envelope) {
				String id = loginSessionParseResponse(envelope);

				if (listener != null) {
					// The listener receives the session id, or null when login failed.
					listener.onWebServiceResponse(id);
				}
			}
		};
		new sendAsync(onAsyncListener).execute();
	}

	/**
	 * Performs logout if parsing was successful, otherwise null is returned
	 * 
	 * @param idSession session id
	 * @return null if error occurs, otherwise nonzero value
	 */
	public String logoutSession(String idSession) {
		AppLog.log(
				TAG,
				"logoutSession() START");

		final SoapSerializationEnvelope envelope = _logoutSession(idSession);
		final String statusLogout = logoutSessionParseResponse(envelope);

		AppLog.log(
				TAG,
				"logoutSession() END, idSession: " + statusLogout);

		return statusLogout;
	}

	/**
	 * Request logout if parsing was successful asynchronously, the callback is
	 * invoked performing response parsing
	 * 
	 * @param idSession session id
	 * @param listener OnWebServiceListener to response to a request
	 */
	public void logoutSessionAsync(final String idSession, final OnWebServiceListener listener) {
		/*
		 * Session logout
		 */
		OnAsyncListener onAsyncListener = new OnAsyncListener() {

			@Override
			public SoapSerializationEnvelope onAsyncTransmit() {
				return _logoutSession(idSession);
			}

			@Override
			public void onAsyncResponse(SoapSerializationEnvelope envelope) {
				String statusLogout = logoutSessionParseResponse(envelope);

				if (listener != null) {
					// The listener receives "OK", or null.
					listener.onWebServiceResponse(statusLogout);
				}
			}
		};
		new sendAsync(onAsyncListener).execute();
	}

	/**
	 * Sends cash box registration to Austrian Tax Office
	 * 
	 * @param fastnr
	 * @param kassenID cashbox id
	 * @param aes encrypted AESKey with Austrian Tax Office certificate
	 *        (AESKey_ENCRYPTED(base64))
	 * @return parsed response, otherwise null
	 */
	public String registrierungKassa(String fastnr, String kassenID,
			String aes) {
		// Blocks the calling thread for up to three sequential SOAP calls (login, request,
		// logout), each limited by TIMEOUT. Login happens before the START log line is written.
		String idSession = loginSession(); // Login

		AppLog.log(
				TAG,
				"registrierungKassa() START, fastnr: "
						+ fastnr + ", kassenId: " + kassenID + ", aes: " + aes);

		String message = null;
		if (idSession != null && idSession.length() > 0) {
			SoapSerializationEnvelope envelope = _registrierungKassa(idSession,
					fastnr, kassenID, aes);
			message = registrierungRKDBParseResponse(envelope);
			// Logout runs after the response is parsed and its result is ignored, so the returned
			// message reflects only the registration call. Without a session, no request or logout
			// is sent and null is returned.
			logoutSession(idSession); // Logout
		}

		AppLog.log(
				TAG,
				"registrierungKassa() END");

		return message;
	}

	/**
	 * Request cash box registration if parsing was successful asynchronously, the
	 * callback is invoked performing response parsing
	 * 
	 * @param listener OnWebServiceListener to response to a request
	 * @param fastnr
	 * @param kassenID cashbox id
	 * @param aes encrypted AESKey with Austrian Tax Office certificate
	 *        (AESKey_ENCRYPTED(base64))
	 */
	public void registrierungKassaAsync(final OnWebServiceListener listener,
			final String fastnr, final String kassenID, final String aes) {
		/*
		 * Registrierkasse Start
		 */
		OnAsyncListener onAsyncListener = new OnAsyncListener() {

			@Override
			public SoapSerializationEnvelope onAsyncTransmit() {
				// Login, request and logout all run in the background task, so onAsyncResponse
				// only ever sees the request envelope. If login fails, nothing is sent, no logout
				// happens, and the listener receives null.
				final SoapSerializationEnvelope envelopLogin = _loginSession();
				final String idSession = loginSessionParseResponse(envelopLogin); // Login
				if (idSession != null && idSession.length() > 0) {
					SoapSerializationEnvelope envelope = _registrierungKassa(
							idSession, fastnr, kassenID,
							aes);
					// Logout runs even when the request envelope is null. Its result is ignored,
					// so a failed logout still returns the request envelope.
					_logoutSession(idSession); // Logout

					return envelope;
				}

				return null;
			}

			@Override
			public void onAsyncResponse(SoapSerializationEnvelope envelope) {
				String statusRegistrationKassa = null;
				if (envelope != null) {
					statusRegistrationKassa = registrierungRKDBParseResponse(envelope);
				}

				if (listener != null) {
					listener.onWebServiceResponse(statusRegistrationKassa);
				}
			}
		};
		new sendAsync(onAsyncListener).execute();
	}

	/**
	 * Sends SE registration to Austrian Tax Office
	 * 
	 * @param fastnr
	 * @param vda
	 * @param zertifikat
	 * @param type
	 * @return parsed response, otherwise null
	 */
	public String registrierungSE(String fastnr, String vda,
			long zertifikat, int type) {
		String idSession = loginSession(); // Login

		AppLog.log(
				TAG,
				"registrierungSE() START, fastnr: "
						+ fastnr + ", vda: " + vda + ", zertifikat: " + zertifikat + ", type: " + type);

		String message = null;
		if (idSession != null && idSession.length() > 0) {
			SoapSerializationEnvelope envelope = _registrierungSE(idSession,
					fastnr, vda, zertifikat, type);
			message = registrierungRKDBParseResponse(envelope);
			// Logout runs after parsing and its result is ignored. A failed login skips both the
			// request and the logout.
			logoutSession(idSession); // Logout
		}

		AppLog.log(
				TAG,
				"registrierungSE() END");

		return message;
	}

	/**
	 * Request SE registration if parsing was successful asynchronously, the
	 * callback is invoked performing response parsing
	 * 
	 * @param listener OnWebServiceListener to response to a request
	 * @param fastnr
	 * @param vda
	 * @param zertifikat
	 * @param type
	 */
	public void registrierungSEAsync(final OnWebServiceListener listener,
			final String fastnr, final String vda, final int zertifikat,
			final int type) {
		/*
		 * Registrierkasse Start
		 */
		OnAsyncListener onAsyncListener = new OnAsyncListener() {

			@Override
			public SoapSerializationEnvelope onAsyncTransmit() {
				final SoapSerializationEnvelope envelopLogin = _loginSession();
				final String idSession = loginSessionParseResponse(envelopLogin); // Login
				if (idSession != null && idSession.length() > 0) {
					SoapSerializationEnvelope envelope = _registrierungSE(
							idSession, fastnr, vda,
							zertifikat, type);
					// The same login, request and logout sequence as registrierungKassaAsync.
					// zertifikat widens from int to the long parameter of _registrierungSE.
					_logoutSession(idSession); // Logout

					return envelope;
				}

				return null;
			}

			@Override
			public void onAsyncResponse(SoapSerializationEnvelope envelope) {
				String statusRegistrationKassa = null;
				if (envelope != null) {
					statusRegistrationKassa = registrierungRKDBParseResponse(envelope);
				}

				if (listener != null) {
					listener.onWebServiceResponse(statusRegistrationKassa);
				}
			}
		};
		new sendAsync(onAsyncListener).execute();
	}

	/**
	 * Sends status of cash box to Austrian Tax Office
	 * 
	 * @param fastnr
	 * @param kassenID cashbox ID
	 * @return parsed response, otherwise null
	 */
	public String statusKassa(String fastnr, String kassenID) {
		String idSession = loginSession(); // Login

		String message = null;
		if (idSession != null && idSession.length() > 0) {
			SoapSerializationEnvelope envelope = _statusKassa(idSession, fastnr,
					kassenID);
			message = registrierungRKDBParseResponse(envelope);
			// Status responses share the parser used for registrations, so they are also returned
			// as "rc - msg".
			logoutSession(idSession); // Logout
		}

		return message;
	}

	/**
	 * Request cash box status if parsing was successful asynchronously, the
	 * callback is invoked performing response parsing
	 * 
	 * @param listener OnWebServiceListener to response to a request
	 * @param fastnr
	 * @param kassenID cashbox ID
	 */
	public void statusKassaAsync(final OnWebServiceListener listener,
			final String fastnr, final String kassenID) {
		/*
		 * Registrierkasse Start
		 */
		OnAsyncListener onAsyncListener = new OnAsyncListener() {

			@Override
			public SoapSerializationEnvelope onAsyncTransmit() {
				final SoapSerializationEnvelope envelopLogin = _loginSession();
				final String idSession = loginSessionParseResponse(envelopLogin); // Login
				if (idSession != null && idSession.length() > 0) {
					SoapSerializationEnvelope envelope = _statusKassa(
							idSession, fastnr, kassenID);
					// The logout result is ignored, and the status envelope is returned whatever
					// the logout outcome.
					_logoutSession(idSession); // Logout

					return envelope;
				}

				return null;
			}

			@Override
			public void onAsyncResponse(SoapSerializationEnvelope envelope) {
				String message = null;
				if (envelope != null) {
					message = registrierungRKDBParseResponse(envelope);
				}

				if (listener != null) {
					listener.onWebServiceResponse(message);
				}
			}
		};
		new sendAsync(onAsyncListener).execute();
	}

	/**
	 * Sends status of sign unit to Austrian Tax Office
	 * 
	 * @param fastnr
	 * @param serienummer Zertifikatsserienummer
	 * @return parsed response, otherwise null
	 */
	public String statusSE(String fastnr, int serienummer) {
		String idSession = loginSession(); // Login

		String message = null;
		if (idSession != null && idSession.length() > 0) {
			SoapSerializationEnvelope envelope = _statusSE(idSession, fastnr,
					serienummer);
			message = registrierungRKDBParseResponse(envelope);
			// Status responses share the parser used for registrations, so they are also returned
			// as "rc - msg".
			logoutSession(idSession); // Logout
		}

		return message;
	}

	/**
	 * Request status of sign unit if parsing was successful asynchronously, the
	 * callback is invoked performing response parsing
	 * 
	 * @param listener OnWebServiceListener to response to a request
	 * @param fastnr
	 * @param serienummer Zertifikatsserienummer
	 */
	public void statusSEAsync(final OnWebServiceListener listener,
			final String fastnr, final int serienummer) {
		/*
		 * Registrierkasse Start
		 */
		OnAsyncListener onAsyncListener = new OnAsyncListener() {

			@Override
			public SoapSerializationEnvelope onAsyncTransmit() {
				final SoapSerializationEnvelope envelopLogin = _loginSession();
				final String idSession = loginSessionParseResponse(envelopLogin); // Login
				if (idSession != null && idSession.length() > 0) {
					SoapSerializationEnvelope envelope = _statusSE(idSession,
							fastnr, serienummer);
					// The logout result is ignored, and the status envelope is returned whatever
					// the logout outcome.
					_logoutSession(idSession); // Logout

					return envelope;
				}

				return null;
			}

			@Override
			public void onAsyncResponse(SoapSerializationEnvelope envelope) {
				String message = null;
				if (envelope != null) {
					message = registrierungRKDBParseResponse(envelope);
				}

				if (listener != null) {
					listener.onWebServiceResponse(message);
				}
			}
		};
		new sendAsync(onAsyncListener).execute();
	}

	/**
	 * Sends receipt to Austrian Tax Office
	 * 
	 * @param fastnr
	 * @param beleg
	 * @return parsed response, otherwise null
	 */
	public String uerbermittlungBeleg(String fastnr, String beleg) {
		String idSession = loginSession(); // Login

		AppLog.log(
				TAG,
				"uerbermittlungBeleg() START, fastnr: "
						+ fastnr + ", belegData: " + beleg);

		String message = null;
		if (idSession != null && idSession.length() > 0) {
			SoapSerializationEnvelope envelope = _uerbermittlungBeleg(idSession,
					fastnr, beleg);
			message = registrierungRKDBParseResponse(envelope);
			// The receipt check response is parsed like a registration response. Logout follows,
			// and its result is ignored.
			logoutSession(idSession); // Logout
		}

		AppLog.log(
				TAG,
				"uerbermittlungBeleg() END");

		return message;
	}

	/**
	 * Request receipt if parsing was successful asynchronously, the callback is
	 * invoked performing response parsing
	 * 
	 * @param listener OnWebServiceListener to response to a request
	 * @param fastnr
	 * @param beleg
	 */
	public void uerbermittlungBelegAsync(final OnWebServiceListener listener,
			final String fastnr,
			final String beleg) {
		/*
		 * Registrierkasse Start
		 */
		OnAsyncListener onAsyncListener = new OnAsyncListener() {

			@Override
			public SoapSerializationEnvelope onAsyncTransmit() {
				final SoapSerializationEnvelope envelopLogin = _loginSession();
				final String idSession = loginSessionParseResponse(envelopLogin); // Login
				if (idSession != null && idSession.length() > 0) {
					SoapSerializationEnvelope envelope = _uerbermittlungBeleg(
							idSession, fastnr, beleg);
					// The logout result is ignored, and the receipt envelope is returned whatever
					// the logout outcome.
					_logoutSession(idSession); // Logout

					return envelope;
				}

				return null;
			}

			@Override
			public void onAsyncResponse(SoapSerializationEnvelope envelope) {
				String message = null;
				if (envelope != null) {
					message = registrierungRKDBParseResponse(envelope);
				}

				if (listener != null) {
					listener.onWebServiceResponse(message);
				}
			}
		};
		new sendAsync(onAsyncListener).execute();
	}

	/**
	 * <code>sendAsync</code> is an asynchronous SoapSerializationEnvelope
	 * transmission
	 */
	public class sendAsync extends
			BackgroundTask<Void, Void, SoapSerializationEnvelope> {

		/**
		 * Listener to invoke for and after transmission
		 */
		private final OnAsyncListener mListener;

		/**
		 * Constructs the object to transmit asynchronously a SoapSerializationEnvelope
		 * 
		 * @param onAsyncListener async transmission listener
		 */
		public sendAsync(OnAsyncListener onAsyncListener) {
			mListener = onAsyncListener;
		}

		@Override
		public void onBackgroundError(Exception e) {
			// Only logs. mListener is not called from here.
			AppLog.log(
					TAG,
					"onBackgroundError", e);
		}

		@Override
		public SoapSerializationEnvelope doInBackground(
				Void unused) {
			// The transmit callback runs off the calling thread. A null listener produces a null
			// response.
			if (mListener != null) {
				return mListener.onAsyncTransmit();
			}
			return null;
		}

		@Override
		public void onPostExecute(SoapSerializationEnvelope response) {
			// Receives the envelope from doInBackground, which may be null when login or the
			// request failed.
			if (mListener != null) {
				mListener.onAsyncResponse(response);
			}
		}
	}

	/**
	 * Host name verifier that applies the platform's default host name check
	 */
	public class NullHostNameVerifier implements HostnameVerifier {

		/**
		 * Platform default verifier at the time this verifier was created
		 */
		private final HostnameVerifier mDefaultVerifier = HttpsURLConnection
				.getDefaultHostnameVerifier();

		@Override
		public boolean verify(String hostname, SSLSession session) {
			// Returns true only when a platform default verifier existed when this object was
			// built, that default is not this same object, and the default accepts the host. A
			// null default therefore rejects every host, and the identity check keeps the verifier
			// from delegating to itself.
			final boolean verified = mDefaultVerifier != null
					&& mDefaultVerifier != this
					&& mDefaultVerifier.verify(hostname, session);
			// Every rejection is logged under the tag "RestUtilImpl" rather than TAG, so these
			// entries do not show up under this class's tag.
			if (!verified) {
				DeviceHelper.logError("RestUtilImpl",
						"Rejecting certificate for " + hostname);
			}
			return verified;
		}
	}

}
