/*
 * Owns one TCP connection: its object streams, a receive thread and a count of letters not yet
 * acknowledged. Each received letter is answered with an Integer acknowledgement and passed to the
 * letter handler. Any received object that is not a letter counts as an acknowledgement and lowers
 * the count. write raises the count and refuses at 8 outstanding letters, which the base class
 * treats as a broken link. start must be called once after construction to begin receiving.
 */
package com.velralor.shareddb.WlanKnoten.tcp;

import app.log.AppLog;

import com.velralor.shareddb.WlanKnoten.Brief;
import com.velralor.shareddb.WlanKnoten.BusyCheckableThreading;
import com.velralor.shareddb.WlanKnoten.KnotenAbstrakt;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class TCPSocketThreadHolder {

	private static final String TAG = "TCPSocketThreadHolder";

	/**
	 * The classes the streams between terminals carry: letters and the Integer that acknowledges one.
	 */
	public static final Class<?>[] STREAM_CLASSES = {Brief.class, byte[].class, Integer.class, Number.class};

	protected Thread m_recivethread = null;
	protected Socket m_socket = null;
	protected BusyCheckableThreading m_empfangshandler = null;
	protected ObjectInputStream m_ois = null;
	protected ObjectOutputStream m_oos = null;
	protected DeliverCheck m_delivercheck = new DeliverCheck();
	/**
	 * Set true in every pass of the receive loop and false after the thread closes the socket;
	 * IsTCPThreadRunning reports it.
	 */
	public boolean TCPThreadRunning = false;

	public class DeliverCheck {

		/**
		 * With 8, at most 7 letters can be outstanding, and the write that would be the 8th is
		 * refused.
		 */
		protected static final int invalidate_at = 8;

		protected int nonchecked = 0;

		/**
		 * Clamps at zero so surplus acknowledgements cannot build up credit for later writes.
		 */
		public synchronized void checkone() {
			nonchecked--;
			AppLog.log(TAG, "Checking checkone " + nonchecked);
			if (nonchecked < 0) {
				nonchecked = 0;
			}
		}

		/**
		 * Example: with 7 outstanding, the count rises to 8, which is not below 8, so it drops
		 * back to 7 and the call returns false.
		 */
		public synchronized boolean trypostone() {
			nonchecked++;
			AppLog.log(TAG, "Checking trypostone " + nonchecked);
			if (nonchecked < invalidate_at) {
				AppLog.log(TAG, "Checking OK");
				return true;
			} else {
				AppLog.log(TAG,"Checking TO MUCH UNCHECKED");
				nonchecked--;
				return false;
			}

		}
	}

	/**
	 * Other stream failures, including SocketTimeoutException, propagate as IOException. A null
	 * object, or one that is not a Brief, gives null, which the receive loop takes as an
	 * acknowledgement.
	 */
	public static Brief readbrief(ObjectInputStream ois) throws IOException {
		AppLog.log(TAG,"readbrief");
		Brief b = null;

		try {
			Object o;
			o = ois.readObject();

			if (o != null) {
				if (o instanceof Brief) {
					b = (Brief) o;
					AppLog.log(TAG,"Brief gelesen " + b.absender + " Typ=" + b.typ + " arraylenght="
							+ b.byteinhalt.length);
				}
			}
		} catch (OptionalDataException e) {
			AppLog.log(TAG, "OptionalDataException");
			AppLog.logException(null, e);
			String msg = e.toString();
			AppLog.log(TAG,msg);
			b = null;
		} catch (ClassNotFoundException e) {
			AppLog.log(TAG, "ClassNotFoundException");
			AppLog.logException(null, e);
			String msg = e.toString();
			AppLog.log(TAG,msg);
			b = null;
		}
		return b;
	}

	public TCPSocketThreadHolder(Socket s, ObjectOutputStream oos, ObjectInputStream ois, BusyCheckableThreading empfangshandler) {
		AppLog.log(TAG,"TCPSocketThreadHolder");
		m_socket = s;
		m_empfangshandler = empfangshandler;

		m_ois = ois;
		m_oos = oos;

		// Loops until interrupted, but an interrupt does not unblock readObject. For that reason
		// stop and terminate also close the socket, and any IOException other than a timeout ends
		// the thread.
		m_recivethread = new Thread() {
			@Override
			public void run() {
				super.run();
				AppLog.log(TAG, "run");
				try {
					Brief b;
					while (!isInterrupted()) // Abbruch über Fehler
					{
						TCPThreadRunning = true;
						try {
							b = readbrief(m_ois);
							if (b != null) {
								AppLog.log(TAG,"Brief erhalten TYP: " + b.typ);
								// The acknowledgement goes out before dispatch, so the sender's
								// count drops as soon as the letter arrives, however long the
								// handler takes.
								sendcheck();
								// The remote address travels with the letter so the handler knows
								// its origin.
								KnotenAbstrakt.BriefundAdresse ri = new KnotenAbstrakt.BriefundAdresse(b, m_socket.getRemoteSocketAddress());
								m_empfangshandler.postmessage(ri, 1);
							} else {
								AppLog.log(TAG,"checkerhalten");
								m_delivercheck.checkone();
							}
						} catch (SocketTimeoutException e) {
							AppLog.log(TAG,"Client Socket Timeout");
						}
					}
				} catch (IOException e) {
					AppLog.logException(null, e);
					String msg = e.toString();
					AppLog.log(TAG,msg);
				}
				try {
					m_socket.close();
				} catch (IOException e) {
					AppLog.logException(null, e);
					String msg = e.toString();
					AppLog.log(TAG,msg);
				}
				TCPThreadRunning = false;
			}
		};
	}

	public void sendcheck() {
		// Locking m_oos serializes acknowledgements from the receive thread with writes from
		// senders, so their objects do not interleave in the stream. Failures are only logged.
		synchronized (m_oos) {
			try {
				m_oos.writeObject(new Integer(1));
			} catch (Exception e) {
				AppLog.logException(null, e);
			}
			AppLog.log(TAG,"Checking sendcheck");
		}

	}

	public void start() {
		AppLog.log(TAG,"start");
		m_recivethread.start();
	}

	/**
	 * Interrupting the receive thread and closing the socket together make a pending readObject
	 * throw, which ends the thread.
	 */
	public void stop() {
		m_recivethread.interrupt();
		try {
			m_socket.close();
		} catch (IOException e) {
			AppLog.logException(null, e);
		}
	}
	public void terminate() {
		m_recivethread.interrupt();
		try {
			m_socket.close();
		} catch (IOException e) {
			AppLog.logException(null, e);
		}
	}

	public boolean write(Object b) {
		AppLog.log(TAG, "write");
		try {
			// The count is raised before writing, and the catch lowers it again so a failed write
			// does not count as outstanding.
			if (!m_delivercheck.trypostone()) {
				AppLog.log(TAG,"check ueberschritten");
				return false;
			}
			synchronized (m_oos) {
				m_oos.writeObject(b);
			}
			AppLog.log(TAG,"write OK");
			return true;
		} catch (IOException e) {
			m_delivercheck.checkone();
			AppLog.logException(null, e);
			return false;
		}
	}
}
