/*
 * Shared connection table and send path for the client and server managers. m_contacts maps a peer
 * name to the holder that owns its socket. send writes through that holder; when the write fails
 * or no holder exists, it calls the subclass's socketinvalid to establish a connection. start sets
 * the terminal getter and letter handler that socketinvalid and new holders use, so it must run
 * first.
 */
package com.velralor.shareddb.WlanKnoten.tcp;

import app.log.AppLog;

import com.velralor.shareddb.WlanKnoten.Brief;
import com.velralor.shareddb.WlanKnoten.BusyCheckableThreading;
import com.velralor.shareddb.WlanKnoten.KnotenAbstrakt;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class TCPManagerBase {

	private static final String TAG = "TCPManagerBase";

	/**
	 * Hält alle verbindungen als Sender hart
	 */
	protected Hashtable<String, TCPSocketThreadHolder> m_contacts = new Hashtable<String, TCPSocketThreadHolder>();
	protected BusyCheckableThreading m_briefhandler;
	protected TerminalGetter m_terminalgetter;

	public abstract void socketinvalid(String empfaenger);

	/**
	 * Reports true when no holder exists for the name, so an unknown peer counts as running.
	 */
	public boolean IsTCPThreadRunning(String username) {
		TCPSocketThreadHolder sth = m_contacts.get(username);
		if (sth != null) {
			return sth.TCPThreadRunning;
		} else {
			// default fall
			return true;
		}
	}

	/**
	 * Sendet einen brief tcp; existiert zu empfaenger noch kein socket,
	 * wird vorher socketinvalid aufgerufen
	 */
	public boolean send(Brief b) {
		AppLog.log(TAG, "send");
		TCPSocketThreadHolder ths = m_contacts.get(b.empfaenger);
		if (ths != null) {

			// write fails on an IO error or when 8 letters are unacknowledged. The holder is then
			// closed and removed and a reconnect is attempted, but this letter is not resent and
			// false is returned.
			if (!ths.write(b)) {
				AppLog.log(TAG,"send, write error");
				ths.terminate();
				m_contacts.remove(b.empfaenger);
				socketinvalid(b.empfaenger);
				return false;
			}
			return true;
		} else {
			// TCP socket nicht vorhanden, nachholen
			socketinvalid(b.empfaenger);
			ths = m_contacts.get(b.empfaenger);
			if (ths != null) {// TODO: komisch
				return ths.write(b);
			}
			return false;
		}
	}

	public void setbriefhandler(BusyCheckableThreading briefhandler) {
		AppLog.log(TAG, "setbriefhandler");
		m_briefhandler = briefhandler;
	}

	public void start(BusyCheckableThreading briefhandler, TerminalGetter terminalgetter) {
		AppLog.log(TAG, "start");
		m_terminalgetter = terminalgetter;
		m_briefhandler = briefhandler;
	}

	public void stop() {
		Enumeration<String> e;
		String key;

		// Each holder is removed from the table and stopped, which interrupts its receive thread
		// and closes its socket.
		for (e = m_contacts.keys(); e.hasMoreElements();) {
			key = e.nextElement();
			TCPSocketThreadHolder ths = m_contacts.remove(key);
			ths.stop();
		}
	}

	/**
	 * Resolves a peer name to its stored terminal; the client uses the terminal's address to
	 * connect.
	 */
	public static interface TerminalGetter {
		public KnotenAbstrakt.Terminal getterminal(String username);
	}
}
