/*
 * Keeps one TLS socket to the configured host, on which the app subscribes and then waits for
 * update hashes. getNewHash connects if needed, checks the host name and sends a JSON subscribe
 * line once per connection, then reads one line as the new hash. sendHeartbeatAndMetadata writes a
 * newline as a heartbeat. It resends the subscribe line when the shared metadata map differs from
 * the copy last sent. Any failure in either path goes to connectionClear, which closes the socket
 * and resets the subscribe flag so the next getNewHash reconnects.
 */
package com.torveria.android;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

class TcpHandler {

	private Configuration configuration;
	private HashHandler hashHandler;
	/**
	 * Shared map read when building the subscribe line. Changes to it lead to a resend on the next
	 * heartbeat.
	 */
	private HashMap<String, String> globalMetadata;

	private Socket socket;
	private BufferedReader reader;
	/**
	 * Single fair permit guarding connectionClear. Because it uses tryAcquire, a concurrent second
	 * clear is skipped rather than made to wait.
	 */
	private final Semaphore smphr = new Semaphore(1, true);
	/**
	 * True once the subscribe line has been sent on the current socket. It is reset when a new
	 * socket is created or the connection is cleared.
	 */
	private boolean handshakePackageSent = false;

	/**
	 * Starts empty and is updated only in sendHeartbeatAndMetadata. So when the map is non-empty,
	 * the first heartbeat after subscribing resends the metadata.
	 */
	protected HashMap<String, String> lastMetadataSent = new HashMap<String, String>();

	public TcpHandler(Configuration configuration, HashHandler hashHandler, HashMap<String, String> globalMetadata) {
		this.configuration = configuration;
		this.hashHandler = hashHandler;
		this.globalMetadata = globalMetadata;
	}

	/**
	 * Blocks on readLine until the server sends a line. It returns that line, or null when the
	 * stream has ended, no reader exists, or any step throws. The end-of-stream and error cases
	 * also clear the connection.
	 */
	protected String getNewHash() {
		String newHash = null;

		try {
			connectionHandshake();
			if (reader != null) {
				newHash = reader.readLine();
				if (newHash == null) {
					connectionClear(new Exception("Connection reseted by server"));
				}
			}
		} catch (Throwable e) {
			connectionClear(e);
		}

		return newHash;
	}

	protected void sendHeartbeatAndMetadata() {
		try {

			// Does nothing until a socket exists and its subscribe line has been sent.
			if (socket != null && handshakePackageSent) {
				socket.getOutputStream().write("\n".getBytes());
				socket.getOutputStream().flush();

				if (!isMapEquals(lastMetadataSent, globalMetadata)) {
					socket.getOutputStream().write(getSubscribeMessage().getBytes("UTF-8"));
					socket.getOutputStream().flush();
					// A copy is stored so that later changes to the live map are detected.
					lastMetadataSent = new HashMap<String, String>(globalMetadata);
				}
			}

		} catch (Throwable e) {
			connectionClear(e);
		}
	}

	/**
	 * Creates a socket when none exists or the old one is closed, connecting and completing the
	 * TLS handshake before wrapping the input in a UTF-8 reader. It then sends the subscribe line
	 * if it has not yet gone out on this socket.
	 */
	private void connectionHandshake() throws Throwable {
		// If socket hasn't been instantiated yet, or it is shutted down, then
		// create it and execute the connection
		if (socket == null || socket.isClosed()) {
			handshakePackageSent = false;
			socket = SSLSocketFactory.getDefault().createSocket();
			// connect takes milliseconds, so a timeout of 15 seconds becomes 15000.
			socket.connect(new InetSocketAddress(configuration.getTcpHost(), configuration.getTcpPort()),
					1000 * configuration.getConnectionTimeoutInSeconds());
			SSLSocket sslSocket = (SSLSocket) socket;
			sslSocket.startHandshake();
			// An SSLSocket does not check the host name by itself, so the default HTTPS verifier
			// is applied to the session. A mismatch throws, and the caller clears the connection.
			if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(configuration.getTcpHost(), sslSocket.getSession())) {
				throw new SSLPeerUnverifiedException("Hostname verification failed for " + configuration.getTcpHost());
			}
			reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
		}

		// Also runs on a reused socket, so a cleared flag causes the subscribe line to be sent
		// again.
		if (!handshakePackageSent) {
			socket.getOutputStream().write(getSubscribeMessage().getBytes("UTF-8"));
			socket.getOutputStream().flush();
			handshakePackageSent = true;
		}
	}

	/**
	 * Closes and drops the socket and logs the cause at debug level. The reader is left as it is
	 * and is replaced on the next connect.
	 */
	private void connectionClear(Throwable t) {
		if (smphr.tryAcquire()) {
			try {
				if (socket != null) {
					try {
						socket.close();
					} catch (IOException e) {}
				}
				socket = null;
				handshakePackageSent = false;
				Log.d("PUSHLINK", "TcpHandler", t);
			} finally {
				smphr.release();
			}
		}
	}

	/**
	 * Builds the newline-terminated JSON line from device, app, build and metadata fields. The
	 * socket must be set, because localAdress reads its local address.
	 */
	private String getSubscribeMessage() throws JSONException {
		JSONObject jSubscribeMessage = new JSONObject();

		jSubscribeMessage.put("deviceId", this.configuration.getDeviceId());
		jSubscribeMessage.put("apiKey", this.configuration.getApiKey());
		jSubscribeMessage.put("package", this.configuration.getPackageName());
		jSubscribeMessage.put("hash", this.hashHandler.getCurrentInstalledApkHash());
		jSubscribeMessage.put("plVersion", this.configuration.getPushLinkVersion());
		jSubscribeMessage.put("pid", String.valueOf(android.os.Process.myPid()));
		jSubscribeMessage.put("localAdress", socket.getLocalSocketAddress());
		jSubscribeMessage.put("brand", Build.BRAND);
		jSubscribeMessage.put("model", Build.MODEL);
		jSubscribeMessage.put("buildId", Build.ID);
		jSubscribeMessage.put("osVersion", Build.VERSION.RELEASE);
		jSubscribeMessage.put("androidId", this.configuration.getAndroidId());
		// The metadata map is nested as its own JSON object.
		jSubscribeMessage.put("metadata", new JSONObject(this.globalMetadata));
		jSubscribeMessage.put("heartbeatIntervalInSeconds", this.configuration.getHeartbeatIntervalInSeconds());
		jSubscribeMessage.put("lastDownloadHash", this.hashHandler.getLastDownloadHash());
		jSubscribeMessage.put("currentStrategy", this.configuration.getCurrentStrategy().toString());

		// Message has to end with "\n"
		return jSubscribeMessage.toString() + "\n";
	}

	/**
	 * The sizes must match first. Then each key of one must map to equal values in both maps,
	 * where two nulls count as equal.
	 */
	private boolean isMapEquals(Map<String, String> one, Map<String, String> two) {
		if (one.size() != two.size()) {
			return false;
		}

		for (String key : one.keySet()) {
			if (one.get(key) == null && two.get(key) == null) {
				continue;
			}

			if (one.get(key) == null && two.get(key) != null) {
				return false;
			}

			if (one.get(key) != null && two.get(key) == null) {
				return false;
			}

			if (!one.get(key).equals(two.get(key))) {
				return false;
			}
		}

		return true;
	}
}
