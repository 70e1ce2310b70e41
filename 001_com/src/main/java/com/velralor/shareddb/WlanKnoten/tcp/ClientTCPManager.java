/*
 * Opens outgoing TCP connections to peers on demand. When the base class has no usable holder for
 * a recipient, socketinvalid looks the recipient up through the terminal getter and connects to
 * that host on the server port, allowing 3000 ms. It then replaces any existing holder for that
 * name and starts a new one. Finally it sends an identity letter, so that the server side files
 * the connection under this node's name.
 */
package com.velralor.shareddb.WlanKnoten.tcp;

import app.log.AppLog;

import com.velralor.shareddb.WlanKnoten.Brief;
import com.velralor.shareddb.WlanKnoten.KnotenAbstrakt;
import com.velralor.shareddb.support.AllowedClassesObjectInputStream;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ClientTCPManager extends TCPManagerBase {

	private static final String TAG = "ClientTCPManager";
	protected int m_clientport; // Client
	protected int m_serverport; // Server
	private String m_componame;

	public ClientTCPManager(int clientport, int serverport, String componame) {
		AppLog.log(TAG, "ClientTCPManager, Client Port: " + clientport + ", Server Port: " + serverport);
		m_clientport = clientport;
		m_serverport = serverport;
		m_componame = componame;
	}

	protected static final int TCPSOCKET_CONNECTING_TIMEOUT = 3000;

	@Override
	public void socketinvalid(String empfaenger) {
		AppLog.log(TAG, "socketinvalid");
		Socket s = new Socket();
		try {
			// If the terminal is unknown, nothing happens, and the send that triggered this call
			// finds no holder and returns false.
			KnotenAbstrakt.Terminal t = m_terminalgetter.getterminal(empfaenger);
			if (t != null) {
				// Only the IP of the stored address is used; its port is replaced by m_serverport.
				// A socketaddr that is not an InetSocketAddress throws ClassCastException, which
				// the outer catch handles by closing the socket.
				s.connect(new InetSocketAddress(((InetSocketAddress) t.socketaddr).getAddress(), m_serverport),
						TCPSOCKET_CONNECTING_TIMEOUT);

				if (s.isConnected()) {
					AppLog.log(TAG, "Newconnect connected");
					// Vor dem neu erzeugen nochmal entfernen
					TCPSocketThreadHolder ths = m_contacts.remove(empfaenger);
					if (ths != null)
						ths.m_recivethread.interrupt();

					AppLog.log(TAG, "Socket buffer size: " + s.getSendBufferSize());
					// The output stream is created and flushed before the input stream because the
					// ObjectInputStream constructor blocks until it reads the peer's stream
					// header. The server uses the same order, so neither side waits on the other.
					ObjectOutputStream oos = new ObjectOutputStream(s.getOutputStream());
					oos.flush();
					ObjectInputStream ois = new AllowedClassesObjectInputStream(s.getInputStream(), TCPSocketThreadHolder.STREAM_CLASSES);

					ths = new TCPSocketThreadHolder(s, oos, ois, m_briefhandler);
					m_contacts.put(empfaenger, ths);
					// After start, an identity letter of type 5 with m_componame as sender goes
					// out through send, which now finds this holder. The server reads it as the
					// first object to learn the peer's name.
					ths.start();

					// Identitybrief senden an zweite seite
					send(new Brief(0, m_componame, empfaenger, 0L, 5, 0L, null));
				} else {
					AppLog.log(TAG,"Newconnect non connected");
					// Moegliche blockierte release
					try {
						s.close();
					} catch (IOException e1) {
						AppLog.logException(null, e1);
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including a connect timeout, is logged and the socket is closed. No
			// holder is registered, so the caller sees none.
			AppLog.logException(null, e);
			String msg = e.toString();
			AppLog.log(TAG,msg);
			try {
				s.close();
			} catch (Exception e1) {
				AppLog.logException(null, e1);
				msg = e1.toString();
				AppLog.log(TAG,msg);
			}
		}
	}

	@Override
	public void stop() {
		super.stop();
	}
}
