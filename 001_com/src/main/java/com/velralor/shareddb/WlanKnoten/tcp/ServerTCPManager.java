/*
 * Accepts incoming TCP connections on the server port in a background thread. Each connection is
 * registered under the sender name carried by the first letter the client sends. The outer loop
 * rebuilds and rebinds the ServerSocket after any error, pausing a second between attempts, until
 * stop sets mThreadStop. Accepted sockets get a TCPSocketThreadHolder in the shared m_contacts
 * table, so later sends to that name reuse the connection.
 */
package com.velralor.shareddb.WlanKnoten.tcp;

import app.log.AppLog;

import com.velralor.shareddb.WlanKnoten.Brief;
import com.velralor.shareddb.WlanKnoten.BusyCheckableThreading;
import com.velralor.shareddb.support.AllowedClassesObjectInputStream;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class ServerTCPManager extends TCPManagerBase {

	private static final String TAG = "ServerTCPManager";

	protected int m_serverport;
	ServerSocket m_ss = null;
	private Thread m_serversocketthread;
	public ServerTCPManager(int serverport) {
		AppLog.log(TAG, "ServerTCPManager, Server Port: " + serverport);
		m_serverport = serverport;
	}

	/**
	 * The server side never dials out. A send to a name with no holder therefore reaches this
	 * method, changes nothing and returns false.
	 */
	@Override
	public void socketinvalid(String empfaenger) {// Server, hier ist nichts
		// zutun
		AppLog.log(TAG, "socketinvalid: "+empfaenger);
	}

	@Override
	public void start(BusyCheckableThreading empfangs_handler, com.velralor.shareddb.WlanKnoten.tcp.TCPManagerBase.TerminalGetter terminalgetter) {
		super.start(empfangs_handler, terminalgetter);
		AppLog.log(TAG, "start");
		// cs tracks the client socket that is currently being set up, so error paths can close it.
		// It is reset to null once a holder owns it.
		m_serversocketthread = new Thread() {

			private Socket cs = null;

			private void closeClientSocket() {
				if (cs != null) {
					try {
						cs.close();
					} catch (IOException e) {
						AppLog.logException(null, e);
					}
					cs = null;
				}
			}

			@Override
			public void run() {
				// Each pass creates and binds a fresh ServerSocket. A failure in bind or accept
				// falls to the outer catch, the socket is closed, and after 1000 ms the next pass
				// retries.
				while (!mThreadStop) {
					try {
						AppLog.log(TAG, "run");
						m_ss = new ServerSocket();
						// The 10 s accept timeout makes accept return regularly with
						// SocketTimeoutException, so the inner loop can recheck interruption.
						m_ss.setSoTimeout(10000);// 10 Sekunden Warten auf eine
						// Address reuse is set before bind so a rebind after a restart can succeed
						// while old connections on the port still linger.
						m_ss.setReuseAddress(true);
						// Verbindung
						// BindException
						InetSocketAddress isAddr = new InetSocketAddress(m_serverport);
						m_ss.bind(isAddr);

						while (!isInterrupted()) {
							try {
								cs = null;
								cs = m_ss.accept();
								// This 10 s read timeout also limits the wait for the identity
								// letter; a client silent that long is closed in the
								// SocketTimeoutException branch. The holder's read loop later
								// ignores these timeouts.
								cs.setSoTimeout(10000);// 10 Sekunden Warten auf
								// einen Client

								AppLog.log(TAG,"accepted");
								AppLog.log(TAG, "Socket buffer size: " + cs.getSendBufferSize());
								// Same stream order as the client: the output header is flushed
								// first so the two input constructors do not block each other.
								ObjectOutputStream oos = new ObjectOutputStream(cs.getOutputStream());
								oos.flush();
								ObjectInputStream ois = new AllowedClassesObjectInputStream(cs.getInputStream(), TCPSocketThreadHolder.STREAM_CLASSES);

								// Auf initialpaket warten mit id
								Brief b;
								try {
									// readbrief yields null for any object that is not a Brief,
									// such as an Integer acknowledgement, and such a connection is
									// closed.
									b = TCPSocketThreadHolder.readbrief(ois);// Sonderfall: Hier wird auf das erste Paket
									// gewartet mit ClientID
								} catch (IOException e) {
									AppLog.logException(null, e);
									b = null;
								}
								if (b != null) {

									// A reconnect from the same sender replaces its earlier
									// holder, whose receive thread is interrupted.
									TCPSocketThreadHolder oldhead = m_contacts.remove(b.absender);
									if (oldhead != null)
										oldhead.m_recivethread.interrupt();

									AppLog.log(TAG, "Identitydummy erhalten " + b.absender);
									TCPSocketThreadHolder ths = new TCPSocketThreadHolder(cs, oos, ois, m_briefhandler);
									m_contacts.put(b.absender, ths);
									ths.start();
									// Clearing cs hands the socket to the holder, so later catch
									// paths in this loop do not close it.
									cs = null;
								} else {
									// Brief ist null, entweder fehler oder
									// KeepAlive
									AppLog.log(TAG,"Close Client Socket");
									cs.close();
								}
							} catch (SocketTimeoutException e) {
								AppLog.log(TAG,"SocketTimeoutException");
								closeClientSocket();
							} catch (Exception e) {
								// A null cs means the failure came from accept itself rather than
								// from a client. Rethrowing reaches the outer catch, which rebinds
								// the server socket.
								if (cs == null)
									throw e;
								AppLog.logException(null, e);
								closeClientSocket();
							}
						}
						// Reached only when this thread is interrupted.
						m_ss.close();
						AppLog.log(TAG,"Serversocket close 1");
					} catch (Exception e) {
						AppLog.logException(null, e);
						AppLog.log(TAG, "Serversocket FEHLER " + e.toString());
					}
					// Closes the server socket on the error path as well; closing an already
					// closed ServerSocket has no effect.
					if(m_ss != null) {
						try {
							m_ss.close();
							AppLog.log(TAG,"Serversocket close 2");
						} catch (IOException e) {
							AppLog.logException(null, e);
						}
					}
					try {
						// The pause keeps a repeatedly failing bind from spinning.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		};
		m_serversocketthread.start();
	}
	
	/**
	 * volatile so the value stop writes from another thread is seen by the accept thread.
	 */
	private volatile boolean mThreadStop = false;

	@Override
	public void stop() {
		AppLog.log(TAG, "stop");
		try {
			m_serversocketthread.interrupt();
			AppLog.log(TAG,"Serversocket close new 1");
		} catch (Exception e1) {
			AppLog.logException(null, e1);
		}
		try {
			mThreadStop = true;
			AppLog.log(TAG,"Serversocket close new 2");
		} catch (Exception e1) {
			AppLog.logException(null, e1);
		}

		try {
			m_ss.close();
			AppLog.log(TAG,"Serversocket close new 3");
		} catch (IOException e) {
			AppLog.logException(null, e);
		}
		super.stop();
	}
}
