/*
 * Runs a peer-to-peer messaging node over WLAN, with UDP by default or a TCP manager when the
 * TCPoverUDP preference is set. A listener thread receives datagrams: it answers address requests
 * itself, handles acknowledgements itself, and passes every other letter to a processing thread.
 * The processing thread drops duplicates, reassembles fragments and hands finished letters to the
 * subclass through briefvonsocketverarbeiten. Outgoing letters wait in a per-terminal queue; only
 * the head is sent, and it is resent until an acknowledgement removes it. All sends go through one
 * sender thread, which also runs the server search, and the constructor must finish before start
 * launches the listener.
 */
package com.velralor.shareddb.WlanKnoten;

import app.log.AppLog;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Message;
import android.text.format.Formatter;

import com.velralor.shareddb.WlanKnoten.tcp.TCPManagerBase;
import com.velralor.shareddb.smartorderservice.ServicePreferencesNew;
import com.velralor.shareddb.smartorderservice.ServiceStatesDBOpenHelper;
import com.velralor.shareddb.support.DBSavedTerminals;
import com.velralor.shareddb.support.DBStoredBriefQueue;
import com.velralor.shareddb.support.Support;

import java.io.IOException;
import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Subclasses supply the protocol-specific reactions (unacknowledged replies, processing of
 * accepted letters, time sync, delivery notices) and the service calls; this class owns the
 * sockets, the threads and the reliable delivery.
 */
public abstract class KnotenAbstrakt implements UDPBriefversender{
	
	private static final String TAG = "KnotenAbstrakt" ;
	
	public int interfaceversion;
	
	/**
	 * Largest letter sent as one unit; anything bigger is split into type-36 fragments, and a UDP
	 * fragment must still fit the 65536-byte receive buffer of the listener.
	 */
	public static final int MAX_BRIEF_BYTE_GROESSE_UDP=60000;
	public static final int MAX_BRIEF_BYTE_GROESSE_TCP=50000000;
	
	/**
	 * Reason codes sent as the serialized payload of a type-35 rejection letter; in this class
	 * only the interface version mismatch code is sent.
	 */
	public static final int ABGELEHNGRUND_VOM_ADMINISTRATOR_ABGELEHNT=1;
	public static final int ABGELEHNGRUND_VOM_ADMINISTRATOR_BEENDET=2;
	public static final int ABGELEHNGRUND_FALSCHE_INTERFACEVERSION=3;
	public static final int ABGELEHNGRUND_NICHT_GEPAIRT=4;
	public static final int ABGELEHNGRUND_ABMELDEN_ERFOLGREICH=5;
	public static final int ABGELEHNGRUND_FALSCHE_MAX_CLIENTS=6;
	
	/**
	 * Result codes of UDPversenden and start; RES_OK means the letter was handed to the sender
	 * thread, not that it was delivered.
	 */
	public static final int RES_ERR=0;
	public static final int RES_OK=1;
	
	public static final long SYNCTIME_DELIVER_CORRECTION=5;
	public static final long SYNCTIME_MAX_DEVIATION= 5*60*1000;
	
	/**
	 * A remote peer, keyed by identifier, with its last known address and its outgoing queue; it
	 * is stored in bekannteterminals, and generatestoredbriefqueue must run before any queue
	 * method because briefqueue starts as null.
	 */
	public class Terminal implements Serializable{
	
		private static final long serialVersionUID = 2514013884136424430L;
	
		public static final int TERMINALSTAT_START=0;
		public static final int TERMINALSTAT_SERVERSUCHEN=1;
		public static final int TERMINALSTAT_GEPAIRT=5;
		public static final int TERMINALSTAT_WART_AUF_PAIRINGOK=4;
		public static final int TERMINALSTAT_WART_AUF_PAIRINGENDE=6;
		public static final int TERMINALSTAT_KNOTEN_BEENDET=7;
		
		public String identifier;
		
		/**
		 * Database-backed queue that also records the number of the last letter received from this
		 * peer, which the duplicate check uses; transient, so it is rebuilt rather than
		 * serialized.
		 */
		transient public DBStoredBriefQueue briefqueue=null;
		
		public long status;
		 
		public long letztewarnzeit=0;
				
		/**
		 * Updated by eingangbearbeiten whenever a letter from this identifier arrives from a
		 * different address, so replies follow the peer after an address change.
		 */
		public SocketAddress socketaddr;

		public Terminal(String id,SocketAddress addr){
			identifier=id;
			socketaddr=addr;
			status=TERMINALSTAT_START;		
			
		}
		
		public Terminal(String id,SocketAddress addr,long terminalstatus){
			identifier=id;
			socketaddr=addr;
			status=terminalstatus;
			
		}
		/**
		 * Puts a letter at the head of the queue and tries to send it at once; eventbriefsenden
		 * uses it only when the queue is empty.
		 */
		private void briefaddfirst(Brief brief){
			long systemtime=System.currentTimeMillis();
			AppLog.debug(TAG, "Briefinqueue->"+brief.toString());
			synchronized (briefqueue) {
				briefqueue.addFirst(new StapelBrief(brief,systemtime));			

			}
			queueabbauen(systemtime);

		}
		
		/**
		 * Appends a letter, cutting it into fragments first when its byte form exceeds the
		 * transport limit, then tries to send the head.
		 */
		private void briefaddlast(Brief brief){
			long systemtime=System.currentTimeMillis();
			AppLog.debug(TAG, "Briefinqueue->"+brief.toString());
			synchronized (briefqueue) {
				byte[] briefarray=brief.tobytearray();
				ByteBuffer briefbytebuffer= ByteBuffer.wrap(briefarray);
				int wievieleinhaltbytes=0;
				briefbytebuffer.position(0);
				
				if(TCPoverUDP)
					wievieleinhaltbytes=MAX_BRIEF_BYTE_GROESSE_TCP;
				else
					wievieleinhaltbytes=MAX_BRIEF_BYTE_GROESSE_UDP;
				
				// zu grosse Briefe werden in Fragmente (Typ 36) aufgeteilt
				if(briefarray.length>wievieleinhaltbytes){
					// Count and size of the last piece; for example a 130000-byte letter over UDP
					// gives 130000/60000+1 = 3 fragments of 60000, 60000 and 10000 bytes.
					int fragmentanzahl=(briefarray.length/wievieleinhaltbytes)+1;
					int letztes=briefarray.length % wievieleinhaltbytes;
					AppLog.debug(TAG, "briefarray.length: "+briefarray.length+", fragmentanzahl: "+fragmentanzahl);
					byte[] fragmentbytearray=null;
					for(int i=0;i<fragmentanzahl;i++){
						if(i!=fragmentanzahl-1)
							fragmentbytearray=new byte[wievieleinhaltbytes];
						else
							fragmentbytearray=new byte[letztes];
					
						// The buffer advances with each get, so each fragment takes the next slice
						// of the serialized letter.
						briefbytebuffer.get(fragmentbytearray);
						AppLog.debugWithLabel(TAG, "MTB bytes", "Fagment nr:"+i+" bytes:"+fragmentbytearray.length);
						Brief fragmentbrief=new Brief(
								interfaceversion,
								brief.absender,
								brief.empfaenger,
								Brief.rndnum(),
								36,
								null,
								fragmentbytearray,
								basisprefs.getDeviceName(ctx));
						// Every fragment gets its own random number, so each one is acknowledged
						// separately; the index and total let the receiver know when the last
						// piece has arrived.
						fragmentbrief.m_fragmentnummer=i;
						fragmentbrief.m_wievielfragmente=fragmentanzahl;
						briefqueue.addLast(new StapelBrief(fragmentbrief,systemtime));
					}
				}else{				
					briefqueue.addLast(new StapelBrief(brief,systemtime));
				}							
			}
			queueabbauen(systemtime);

		}
		
		/**
		 * Inserts at a given position without fragmenting; eventbriefsenden uses it to place event
		 * letters ahead of ordinary ones.
		 */
		public void briefadd(int index,Brief brief){
			long systemtime=System.currentTimeMillis();
			AppLog.debug(TAG, "Briefinqueue->"+brief.toString());
			synchronized (briefqueue) {
				briefqueue.add(index,new StapelBrief(brief,systemtime));			

			}
			queueabbauen(systemtime);			
		}
		
		public void generatestoredbriefqueue(Context ctx){
			AppLog.debug("###########", "generatestoredbriefqueue");
			briefqueue=new DBStoredBriefQueue(ctx, identifier);
		}
		
		
		
		
		/**
		 * Sends only the head letter, and at most once per 100 ms, so calls from adds, acks and
		 * the outside cannot flood the peer. The head is resent on each later call until
		 * ackempfangen removes it. Returns how long the head has waited, or 0 for an empty queue.
		 */
		public long queueabbauen(long systemtime){
			long inqueuezeit=0;
			synchronized (briefqueue) {
				if(briefqueue.size()>0){
					StapelBrief stbrief=briefqueue.getFirst();
					inqueuezeit=systemtime-stbrief.addzeit;

					if(systemtime-stbrief.letztesendezeit>100){
						stbrief.letztesendezeit=systemtime;
						UDPversenden(briefqueue.getFirst().brief, socketaddr);

					}
				}
			}
			return inqueuezeit;			
		}
		
		/**
		 * An acknowledgement matches only the current head: the ack carries the original number
		 * plus one (see acksenden). For example, head 700 is cleared by ack 701, and a stale ack
		 * 650 is ignored. On a match, the peer's clock reading goes to newSyncTime and the
		 * subclass is told of delivery before removal.
		 */
		public void ackempfangen(Brief ackbrief){
			AppLog.debug(TAG, " ackempfangen von "+identifier+" : "+ackbrief.numm);
			synchronized (briefqueue) {
				if(briefqueue.size()>0){
					Brief ackbriefdbstapel=briefqueue.getFirst().brief;
					if(ackbrief.numm-1==ackbriefdbstapel.numm){
						long odERsynctimeinms=ackbrief.synchTime;
						newSyncTime(odERsynctimeinms);
						briefistangekommen(identifier,ackbriefdbstapel);
						briefqueue.removeFirst();
					}
				}
			}			
		}
		
		public void clearbriefqueue(){
			briefqueue.clear();
			
		}
		
		/**
		 * Time the head letter entered the queue; 0 is returned when getFirst yields null.
		 */
		public long getfirstaddtime(){
			
			StapelBrief firstbrief=briefqueue.getFirst();
			if (firstbrief!=null){
				return firstbrief.addzeit;
			}
			return 0;			
		}
		
		public String getcomponame(){
			return identifier;
			
		}
	}
	

	/**
	 * Values passed as msg.arg1 to the worker threads to pick the action in handleasbusy.
	 */
	public static final int VERARBEITUNGSHANDLER_MESSAGE_TYPE_EINGANG = 1;
	protected static final int SENDEHANDLER_MESSAGE_TYPE_SERVERSEEK = 1;
	protected static final int SENDEHANDLER_MESSAGE_TYPE_BRIEF_UDP = 2;
	protected static final int SENDEHANDLER_MESSAGE_TYPE_BRIEF_TCP = 3;
	/**
	 * Pause in ms after each server search packet; a full dynamic search of 254 addresses
	 * therefore takes at least about 2.5 s.
	 */
	protected static final int WLANSERVERSUCHEN_STEP_DELAY = 10;
	/**
	 * A receive that returns sooner than this after the call began is discarded by the listener
	 * loop.
	 */
	protected static final int MINIMUM_RECIEVEDELAY = 20;						// ms
	protected static final int NETID_NULL =0;
	protected static final int NETID_OK = 1;	

	protected long syncTimeCorrection = 0;
	
	protected DatagramSocket udpsock;
	public ServicePreferencesNew basisprefs=null;
	public Context ctx=null;
	protected WifiManager wifimanag=null;
	protected ConnectivityManager conectmanag=null;
	protected NetworkRequest request=null;
	ConnectivityManager.NetworkCallback networkCallback=null;
	protected WifiManager.WifiLock wifiLock=null;
	/**
	 * Mode of the Wi-Fi lock; replaced from the preferences in the constructor before any lock is
	 * created by printRSSI.
	 */
	int lockType=WifiManager.WIFI_MODE_FULL;
	private String currentSSID;
	
	protected Thread wlanudplauscher=null;
	protected BusyCheckableThreading wlansenderthread=null;
	protected BusyCheckableThreading verarbeitungsthread=null;
	protected BusyCheckableThreading TCPzwischenThread=null;

	protected LinkedList<BriefundAdresse> versendestapel=new LinkedList<>();
	protected HashMap<String, Brief> mehrteiligebriefe=new HashMap<>();
	
	protected KnotenCallbackbaseinterface knotencallback=null;
	public DBSavedTerminals bekannteterminals=null;
	
	protected int UDPserverPort;
	protected int UDPclientPort;
	protected int TCPserverPort;
	protected int TCPclientPort;
	protected boolean TCPoverUDP;
	
	/**
	 * Server address in the byte order expected by Formatter.formatIpAddress, after the reversal
	 * done in the constructor.
	 */
	protected int serverIP;
	
	protected boolean ipStaticDynamic;
	protected TCPManagerBase m_tcpmanager=null;

	private boolean skipSSIDRequest;
	/**
	 * Reads ports, mode and server address from the preferences and builds the worker threads.
	 * Only the TCP intermediate thread is started here; the sender and processing threads are
	 * started by the listener thread when start runs. wlansenderthread is assigned after the
	 * listener object is created, but it is set before the listener can run.
	 */
	public KnotenAbstrakt(int interfaceversion,Context ctx, ServicePreferencesNew sp,KnotenCallbackbaseinterface callback) {
		super();
		this.udpsock = null;
		this.interfaceversion = interfaceversion;
		this.ctx=ctx;
		m_tcpmanager=null;

		wifimanag = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
		conectmanag = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

		// If Wi-Fi is connected now, the lock is taken with the default mode, because lockType is
		// only read from the preferences further down.
		NetworkInfo netInfo = conectmanag.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(netInfo!=null && netInfo.isConnected())
			keepWiFiOn();

			UDPserverPort=sp.getUDPServerPort(ctx);
			UDPclientPort=sp.getUDPClientPort(ctx);
			TCPserverPort=sp.getTCPServerPort(ctx);
			TCPclientPort=sp.getTCPClientPort(ctx);
			
			TCPoverUDP=sp.getTCPoverUDP(ctx);
			lockType = sp.getWIFILockType(ctx)?WifiManager.WIFI_MODE_FULL_HIGH_PERF:WifiManager.WIFI_MODE_FULL;
			// The stored value is read, then its four bytes are swapped end for end, e.g.
			// 0x0A0B0C0D becomes 0x0D0C0B0A, which suits the lowest-byte-first order of
			// formatIpAddress.
			serverIP=sp.getServerIP(ctx);
			// Byte-Reihenfolge umdrehen
			serverIP = (serverIP << 24) & 0xFF000000 |
					(serverIP >> 24) & 0xFF |
					(serverIP >> 8) & 0xFF00 |
					(serverIP << 8) & 0xFF0000;

				// True selects one search packet to the configured server address, false selects a
				// sweep of the local subnet.
				ipStaticDynamic=sp.getStaticDynamic(ctx);

		
		setprefs(sp);
		knotencallback=callback;

			// Processing thread: each message carries a received letter with its address, and
			// eingangbearbeiten runs on this thread one letter at a time.
			verarbeitungsthread=new BusyCheckableThreading("Verarbeitung", 3000) {
				
				@Override
				public void handleasbusy(Message msg) {
					
					switch (msg.arg1){
						case VERARBEITUNGSHANDLER_MESSAGE_TYPE_EINGANG:
							
							eingangbearbeiten((BriefundAdresse)msg.obj);
							
							break;
					
						
					}
					
				}
			};
			
			// In TCP mode, incoming letters are sorted here before processing: type 5 is only
			// acknowledged, type 32 acks are applied to the sender's queue, and everything else
			// goes to the processing thread.
			if(TCPoverUDP){
				TCPzwischenThread=new BusyCheckableThreading("TCPzwischen", 3000) {

					@Override
					public void handleasbusy(Message msg) {
						switch (msg.arg1) {
							case 1:
								if (msg.obj instanceof BriefundAdresse) {

									BriefundAdresse bead = (BriefundAdresse) msg.obj;
									int typ = ((BriefundAdresse) msg.obj).mbrief.typ;

									switch (typ) {
										case 5:
											AppLog.debug("BusyCheckableThreading", "dummy acksend");
											acksenden(bead.mbrief, bead.msocketaddr);
											break;
										case 32:
											AppLog.debug("BusyCheckableThreading", "ackempf " + bead.mbrief.numm);
											Terminal ter = null;
											ter = bekannteterminals.get(bead.mbrief.absender);
											if (ter != null) {
												ter.ackempfangen(bead.mbrief);
												ter.queueabbauen(System.currentTimeMillis());
											}
											break;
										default:
											AppLog.debug("BusyCheckableThreading", "weiterleiten " + bead.mbrief.numm);
											if (verarbeitungsthread != null) {
												verarbeitungsthread.postmessage(bead, VERARBEITUNGSHANDLER_MESSAGE_TYPE_EINGANG);
											} else {
												AppLog.debug("BusyCheckableThreading", "m_verarbeitungshandler==null");
											}
											break;
									}
								}
								break;
						}
					}
				};
				TCPzwischenThread.startthread();
			}
						
			// Listener thread: opens the UDP socket, starts the sender and processing threads,
			// then receives until interrupted. stop interrupts it and closes the socket, which
			// makes the blocked receive throw so the loop can see the interrupt.
			wlanudplauscher=new Thread(){
			
				@Override
				public void run() {
					boolean alles=false;

					// Closes any earlier socket first so the port is free to rebind.
					if(udpsock!=null)
						udpsock.close();
					
					// Port 0 lets the system pick a free port; otherwise the socket binds to the
					// port given to start.
					if (m_socketport == 0) {
						try {
							udpsock = new DatagramSocket();
						} catch (SocketException e1) {
							AppLog.logException(null, e1);
						}
					} else {
						try {
							udpsock = new DatagramSocket(m_socketport);
						} catch (SocketException e1) {
							AppLog.logException(null, e1);
						}
					}

					wlansenderthread.startthread();
					verarbeitungsthread.startthread();
					if(udpsock!=null){						
						while(!Thread.currentThread().isInterrupted()){
							// A fresh 64 KiB buffer for each packet, because the received letter
							// is parsed from it after the next receive would overwrite it.
							byte[] datasuebertragung=new byte[65536];
							DatagramPacket paket=new DatagramPacket(datasuebertragung,datasuebertragung.length);
							alles=false;
							try {
								long receivestart=System.currentTimeMillis();
								// When the receive throws, alles stays false, so the empty packet
								// is skipped.
								udpsock.receive(paket);
								long rvcdelta=System.currentTimeMillis()-receivestart;
								AppLog.debug(TAG, "rcvdel:"+String.valueOf(rvcdelta)+"ms:packet"+paket.getLength());
								if(rvcdelta>=MINIMUM_RECIEVEDELAY)
									alles=true;
								
							} catch (IOException e) {
								AppLog.logException(null, e);
								

							}
							// While the licence is stopped, every packet is read and dropped.
							if(basisprefs.isLizenzgestoppt(ctx))
								alles=false;
							
							if(alles){
								// Only the received length is copied, so trailing buffer bytes do
								// not reach the parser.
								ByteBuffer byteinbuffer= ByteBuffer.wrap(paket.getData());
								byte[] bytearray=new byte[paket.getLength()];
								byteinbuffer.get(bytearray, 0, bytearray.length);
								Brief antwort = Brief.briefausbytearray(bytearray);
								
								SocketAddress socketaddr=paket.getSocketAddress();
								if (antwort!=null) {
									switch (antwort.typ){
									// Address request: a type-2 reply goes straight back to the
									// sender's address, with the request number plus one,
									// bypassing the queue and the sender thread.
									case 1:
										// IP-Anfrage direkt mit Typ 2 beantworten
										byte[] antwb = (new Brief(
												interfaceversion,
												basisprefs.getIdentifier(ctx),
												antwort.absender,
												antwort.numm + 1,
												2, "", null, basisprefs.getDeviceName(ctx)))
												.tobytearray();
										try {
											DatagramPacket packetal;
												packetal = new DatagramPacket(antwb, antwb.length, socketaddr);
												AppLog.debug(TAG, antwort.absender+" : iprequest");
												if(udpsock!=null)
													udpsock.send(packetal);
											
										} catch (SocketException e) {
											AppLog.debug(TAG,e.toString());
											AppLog.logException(null, e);
										} catch (IOException e) {
											AppLog.debug(TAG,e.toString());
											AppLog.logException(null, e);
										}
										
										break;
									// Acks skip the processing thread so the queue head is cleared
									// and the next letter sent with as little delay as possible.
									case 32:
										AppLog.debug(TAG, "UDPlauscherthread ackempf "+antwort.numm);
										Terminal ter=null;
										ter=bekannteterminals.get(antwort.absender);
										if(ter!=null){
											ter.ackempfangen(antwort);
											ter.queueabbauen(System.currentTimeMillis());
										}
										break;
									default:
										if(verarbeitungsthread!=null)
											verarbeitungsthread.postmessage(new BriefundAdresse(antwort, socketaddr),VERARBEITUNGSHANDLER_MESSAGE_TYPE_EINGANG);
										else
											AppLog.debug(TAG, "m_verarbeitungshandler==null");
										break;
									}
								}
							}
						}
						
						// After the loop the socket is released and the helper threads are
						// stopped, so a later restart needs a new instance of this listener.
						if(udpsock!=null)
							udpsock.close();
						udpsock=null;
				
						wlansenderthread.interrupt();
						if(verarbeitungsthread!=null)
							verarbeitungsthread.interrupt();
						if(TCPzwischenThread!=null)
							TCPzwischenThread.interrupt();
					}
					
				}
			};
			
			
			// Sender thread: serializes every outgoing packet, the server search and TCP hand-offs
			// so only one thread writes to the socket.
			wlansenderthread=new BusyCheckableThreading("Sender", 3000) {
				
				@Override
				public void handleasbusy(Message msg) {
					switch (msg.arg1) {
					case SENDEHANDLER_MESSAGE_TYPE_SERVERSEEK:
						// Search letters are type 1 with an empty recipient and a random number; a
						// server answers with type 2, which eingangbearbeiten passes to
						// noackbrieferhalten.
						if(ipStaticDynamic){
							try {
								byte[]serverserch=(new Brief(
										interfaceversion,
										basisprefs.getIdentifier(ctx),
										"",
										Brief.rndnum(),
										1,
										"\n",
										null,
										basisprefs.getDeviceName(ctx))).tobytearray();
								
								String ip=Formatter.formatIpAddress(serverIP);
								InetSocketAddress addr=new InetSocketAddress(ip,UDPserverPort);
								DatagramPacket paket=new DatagramPacket(serverserch,serverserch.length,addr);
								AppLog.debug("BusyCheckableThreading", "serverseek->"+addr.toString());
								if(udpsock!=null){
									udpsock.send(paket);
								}
								// Waits on the handler object itself only as a timed pause between
								// packets.
								synchronized (this) {
								    wait(WLANSERVERSUCHEN_STEP_DELAY);
								}

							}catch (java.io.IOException e) {
								AppLog.debug("BusyCheckableThreading", "ERROR 1");
								
							}catch (InterruptedException e) {
								AppLog.debug("BusyCheckableThreading", "InterruptedException");
								
							} 
							AppLog.debug("BusyCheckableThreading", "serverseek statisch");
						}else{
							int ipnetint=getnetmask();
							int startofrepeat=1;
							int endofrepeat=255;
							// alle Hostadressen des Subnetzes abfragen
							for(int i = startofrepeat; i < endofrepeat; i++){
								try {
									
									byte[]serverserch=(new Brief(
											interfaceversion,
											basisprefs.getIdentifier(ctx),
											"",
											Brief.rndnum(),
											1,
											"\n",
											null,
											basisprefs.getDeviceName(ctx))).tobytearray();
									String ip=Formatter.formatIpAddress((i<<24)|(ipnetint & 0xFFFFFF));
									InetSocketAddress addr=new InetSocketAddress(ip,UDPserverPort);
									DatagramPacket paket=new DatagramPacket(serverserch,serverserch.length,addr);
									AppLog.debug("BusyCheckableThreading", "serverseek->"+addr.toString());
									if(udpsock!=null)
										udpsock.send(paket);
									synchronized (this) {
									    wait(WLANSERVERSUCHEN_STEP_DELAY);
									}


								}catch (java.io.IOException e) {
									AppLog.debug("BusyCheckableThreading", "ERROR 2");
									
									
								}catch (InterruptedException e) {
									AppLog.debug("BusyCheckableThreading", "InterruptedException");
									
								}
							}
							AppLog.debug("BusyCheckableThreading", "serverseek dynamisch");
						}
						break;
					// The packet was built by UDPversenden; send errors are only logged, and the
					// queue's resend on a later queueabbauen call retries it.
					case SENDEHANDLER_MESSAGE_TYPE_BRIEF_UDP:
						try {
							AppLog.debug("BusyCheckableThreading", ((DatagramPacket)msg.obj).getAddress().toString());
							printRSSI();
							udpsock.send((DatagramPacket)msg.obj);
							
							AppLog.debug("BusyCheckableThreading", "OK");

						} catch (Exception e) {
							AppLog.debug("BusyCheckableThreading", "ERROR 3");
							AppLog.logException(null, e);
						} 						  
						break;
					// The TCP manager receives the letter itself and ignores any socket address;
					// without a manager the letter is dropped here.
					case SENDEHANDLER_MESSAGE_TYPE_BRIEF_TCP:
						Brief brief = (Brief)msg.obj;

	                    if(m_tcpmanager!=null) {
                            m_tcpmanager.send(brief);
                        }
						break;
					}
					
				}

			};
		} 
	
	private int getnetmask(){
		AppLog.debug(TAG, "\n\nWiFi Status: " + wifimanag.getConnectionInfo().toString());
		DhcpInfo dhcpInfo = wifimanag.getDhcpInfo();

		if(dhcpInfo == null) {
			AppLog.debug(TAG, "Could not get dhcp info");
			return 0;
		}

		int netmask = dhcpInfo.netmask;
		if(netmask == 0){
			netmask = 0xFFFFFF;
		}
		int ip = dhcpInfo.ipAddress;
		int bcaddr = (ip & netmask) | ~netmask;
		return bcaddr;
	}
	
	
	/* 
	 * wird aufgerufen, nachdem ein Brief empfangen worden ist. Konkrete Funktionen werden hiermit nicht durchgeführt.
	 */
	public void eingangbearbeiten(BriefundAdresse briefundadresse){
		// Letters without a sender address are ignored, since neither an ack nor a reply could be
		// sent.
		Brief antwort=briefundadresse.mbrief;
		SocketAddress socketaddr=briefundadresse.msocketaddr;
		if(socketaddr==null)
			return;
		String senderidentifier=antwort.absender;
		String senderdevicename = antwort.deviceName;

		AppLog.debug("KnotenAbstrakt", "eingangbearbeiten "+antwort.toString());

		   	// Type 2, a reply to an address request, is passed on without an ack and without
		   	// checking the interface version.
		   	if(antwort.typ==2){
		   		noackbrieferhalten(senderidentifier,senderdevicename,antwort,socketaddr);
		   	}else if(antwort.typ==30 && antwort.senderinterfaceversion!=interfaceversion){
					byte[]falscheversb= (new Brief(
							antwort.senderinterfaceversion,
							basisprefs.getIdentifier(ctx),
							antwort.absender,
							antwort.numm + 1,
							35,
							"",
							Support.serializeobject(ABGELEHNGRUND_FALSCHE_INTERFACEVERSION),
							basisprefs.getDeviceName(ctx))).tobytearray();
					try {
						DatagramPacket packetal=new DatagramPacket(falscheversb,falscheversb.length,socketaddr);
						AppLog.debug(TAG, antwort.absender+" : iprequest, falsche Interface Number, sender interface: "+antwort.senderinterfaceversion+", my interface: "+interfaceversion);
						if(udpsock!=null)
							udpsock.send(packetal);
						
					} catch (SocketException e) {
						AppLog.debug(TAG,e.toString());
						AppLog.logException(null, e);
					} catch (IOException e) {
						AppLog.debug(TAG,e.toString());
						AppLog.logException(null, e);
					}
	    	}else if(antwort.senderinterfaceversion==interfaceversion){
				
		    	switch (antwort.typ) {
			    	case 32:
			    		// Ack-Brief
			    		Terminal ter=bekannteterminals.get(senderidentifier);
				    	if(ter!=null){
				    			ter.ackempfangen(antwort);
				    			ter.queueabbauen(System.currentTimeMillis());
					    }
				    	printRSSI();
				    	break;
					
					default:
						// Letters not addressed to this node's identifier are logged and dropped
						// without an ack, so the sender keeps resending them.
						if(antwort.empfaenger.equals(basisprefs.getIdentifier(ctx))){
							
							// Unknown senders are registered on first contact, and an address
							// change is saved under the lock on bekannteterminals.
							Terminal sender=getorgenerateterminal(senderidentifier,socketaddr);
							if(!socketaddr.equals(sender.socketaddr)){
								synchronized (bekannteterminals) {
									sender.socketaddr=socketaddr;
									bekannteterminals.neuspeichern(senderidentifier);
								}
							}
							
							
							// A letter repeating the last accepted number is a retransmission
							// whose ack was lost; it is only acknowledged again, not processed
							// twice.
							if(istBriefzubearbeiten(senderidentifier,antwort)){
								switch (antwort.typ){
							    case 36:
							    	// Fragment eines mehrteiligen Briefs sammeln
							    	ServiceStatesDBOpenHelper baseopenhelper=ServiceStatesDBOpenHelper.getinstance(ctx);
							    	byte[] inst;
							    	// Fragment 0 starts an empty buffer; later fragments are
							    	// appended to the partial letter stored in the database for
							    	// this sender. If that stored data is null, nothing is done
							    	// and no ack is sent, so the sender resends.
							    	if(antwort.m_fragmentnummer==0){
							    		inst=new byte[0];
							    	}
							    	else{
							    		inst=baseopenhelper.getincomingstack(senderidentifier);
							    	}
									
									if(inst!=null){
										ByteBuffer byteb=ByteBuffer.allocate(inst.length+antwort.byteinhalt.length);
										byteb.position(0);
										try{
											byteb.put(inst);
										}catch(Exception e){
											AppLog.logException(null, e);
										}
										try {
											byteb.put(antwort.byteinhalt);
										}catch (Exception e) {
											AppLog.logException(null, e);
										}
										if(byteb.capacity()==0){
											AppLog.debug(TAG, "(buffer.capacity() == 0");
										}

										// On the last fragment the joined bytes are parsed and
										// processed, and the ack is sent only if the subclass
										// reports success; earlier fragments are acked once their
										// bytes are stored.
										if(antwort.m_fragmentnummer==antwort.m_wievielfragmente-1){
											if(briefvonsocketverarbeiten(sender,senderidentifier,senderdevicename,Brief.briefausbytearray(byteb.array()))){
												setBriefbearbeitet(senderidentifier,antwort);
											}else{
												AppLog.debug(TAG, "ausf\u00fchrung nicht elfolgreich");
											}
										}else{
											int updated=baseopenhelper.setincomingstack(senderidentifier,byteb.array());
											if(updated!=0){
												setBriefbearbeitet(senderidentifier,antwort);
											}
											else{
												AppLog.debug(TAG, "update fehlgeschlagen->kein ack");
											}
										}									
									}							    	
							    	break;
								case 32:
									    
									break;
								// Ordinary letters are marked and acked before processing, so a
								// slow or failing handler does not trigger a resend.
								default:
									setBriefbearbeitet(senderidentifier,antwort);
									briefvonsocketverarbeiten(sender,senderidentifier,senderdevicename,antwort);
									break;
								}
							}else{
								AppLog.debug(TAG, "wurde schon bearbeitet, nur acksenden");
								Terminal endter=bekannteterminals.get(senderidentifier);
								if(endter!=null){
									acksenden(antwort,endter.socketaddr);
								}
							}
						}else
							AppLog.debug(TAG, "illegaler namen");
						break;
				}
		    }else{
		    	AppLog.w(TAG,"falsche Interface Version, sender: "+antwort.senderinterfaceversion+", dieses Ger\u00e4t: "+interfaceversion);
		    }

	}

	/**
	 * Records the number as last received, which the duplicate check compares against, and acks to
	 * the stored address; unknown terminals get nothing.
	 */
	public void setBriefbearbeitet(String terminalname,Brief brief){
		Terminal ter=bekannteterminals.get(terminalname);
		if(ter!=null){
			ter.briefqueue.setletztempfangenebriefid(brief.numm);
			acksenden(brief,ter.socketaddr);
		}
	}
	
	/**
	 * True when the letter's number differs from the last accepted one from that peer; an unknown
	 * peer gives false.
	 */
	public boolean istBriefzubearbeiten(String terminalname,Brief brief){
		Terminal ter=bekannteterminals.get(terminalname);
		boolean isdone=false;
		if(ter!=null){
			synchronized (bekannteterminals) {
				
				if(ter.briefqueue.getletztempfangenebriefid()!=brief.numm){
					isdone=true;
				}
			}
		}
		return isdone;
	}

	/**
	 * Hands a letter to the sender thread. In TCP mode the letter object is posted and the address
	 * is not used; in UDP mode it is serialized into a datagram, but only while a socket exists
	 * and serialization returns bytes.
	 */
	@Override
	public int UDPversenden(Brief breiffuerandere,SocketAddress empfsocketaddr){
		int erfolgreich=RES_ERR;
		if(TCPoverUDP){
			try{
				wlansenderthread.postmessage(breiffuerandere, SENDEHANDLER_MESSAGE_TYPE_BRIEF_TCP);
				erfolgreich=RES_OK;
			}catch(Exception e){
				AppLog.logException(null, e);
			}
		}else {
			if (udpsock != null) {
				byte[] breiffverais = breiffuerandere.tobytearray();
				if (breiffverais != null) {
					try {
						DatagramPacket packtosend = null;
						packtosend = new DatagramPacket(breiffverais, breiffverais.length, empfsocketaddr);
						wlansenderthread.postmessage(packtosend, SENDEHANDLER_MESSAGE_TYPE_BRIEF_UDP);
						erfolgreich = RES_OK;

					} catch (Exception e) {
						AppLog.logException(null, e);
					}
				}
			}
		}

		return erfolgreich;
	}
	
	/**
	 * An ack swaps sender and recipient, carries the acked number plus one (which ackempfangen
	 * checks) and the current time in ms for the peer's clock sync.
	 */
	public void acksenden(Brief brief,SocketAddress empfaenger){
		AppLog.debug(TAG,"acksenden "+brief.typ+"  "+brief.numm);
		UDPversenden(new Brief(
				interfaceversion,
				brief.empfaenger,
				brief.absender,
				brief.numm + 1,
				32,
				System.currentTimeMillis(),
				basisprefs.getDeviceName(ctx)),
				empfaenger);
			
	}
	
	/**
	 * Normal sending path: the letter joins the end of the terminal's queue, fragmented if needed.
	 */
	public void briefversenden(Terminal terminal,Brief brief){
		terminal.briefaddlast(brief);
	}
	
	/**
	 * Inserts an event letter ahead of ordinary letters without displacing the head, which may
	 * already be in flight. Types 30, 31, 33, 34 and 35 are stepped over, and an ordinary letter
	 * at index 1 or later gets the new letter placed before it. For example, queue [40, 31, 50]
	 * gives [40, 31, new, 50], [40] gives [40, new], and [30, 31] gives [30, 31, new].
	 */
	public void eventbriefsenden(Terminal terminal,Brief brief){
		int anzahl;
		synchronized (terminal.briefqueue) {
			anzahl = terminal.briefqueue.size();
			if(anzahl==0){
				terminal.briefaddfirst(brief);
			}else{
				for(int i=0;anzahl>i;i++){
					StapelBrief sb=terminal.briefqueue.get(i);
					if(sb!=null){
						switch (sb.brief.typ) {
						case 31:
						case 35:
						case 34:
						case 33:
						case 30:
							if(anzahl-1==i)
								terminal.briefaddlast(brief);
							break;

						default:
							if(i!=0){
								terminal.briefadd(i, brief);
							}else if(anzahl==1)
								terminal.briefaddlast(brief);
							else
								continue; 
							return; 
						}
					}
				}
				
			}
		}
		
	}

	/**
	 * Called for type-2 replies; no ack is sent for these.
	 */
	public abstract void noackbrieferhalten(String identifier, String deviceName,Brief brief, SocketAddress socketadresse);
	
	public void callbacksetzen(KnotenCallbackbaseinterface callback){
		this.knotencallback=callback;	
	}

    /**
     * Processes an accepted letter; the boolean result only controls whether the last fragment of
     * a split letter is acknowledged.
     */
    public abstract boolean briefvonsocketverarbeiten(Terminal sender,String senderidentifier, String deviceName, Brief brief);
	
	public void setprefs(ServicePreferencesNew sp){
		AppLog.debug(TAG,"setprefs");
		basisprefs=sp;
	}
	
	public ServicePreferencesNew getprefs(){
		return basisprefs;
	}

	/**
	 * New terminals start in state START and are persisted at once; an existing entry is returned
	 * unchanged, including its old address.
	 */
	public Terminal getorgenerateterminal(String identifier,SocketAddress socketaddress){
		Terminal ter=bekannteterminals.get(identifier);
		if(ter==null){
			ter=new Terminal(identifier, socketaddress);
			ter.status=Terminal.TERMINALSTAT_START;
			synchronized (bekannteterminals) {
				bekannteterminals.put(identifier, ter);
				bekannteterminals.neuspeichern(identifier);
			}
		}
		return ter;
	}

	public void setknotengestartet(){
		basisprefs.setKnotengestartet(ctx,true);
		AppLog.debug(TAG,"setknotengestartet(), pid=" + android.os.Process.myPid());

	}

	public void setknotenbeendet(){
		basisprefs.setKnotengestartet(ctx,false);
		AppLog.debug(TAG, "setknotenbeendet(), pid=" + android.os.Process.myPid());

	}
	protected int m_socketport=0;
	/**
	 * Starts the listener thread, which opens the socket on the given port; a Thread can be
	 * started only once, so each instance supports one start.
	 */
	public int start(int socketport){

		int erfolgreich=RES_ERR;
		m_socketport=socketport;
		wlanudplauscher.start();
		erfolgreich=RES_OK;
		return erfolgreich;
	}
	
	/**
	 * Closing the socket here, not just interrupting, is what wakes the listener from a blocked
	 * receive.
	 */
	public  void stop(){
		wlanudplauscher.interrupt();

		if(udpsock!=null)
			udpsock.close();

		try {
			if(m_tcpmanager!=null){
				m_tcpmanager.stop();
			}
		} catch (Exception e) {
			AppLog.logException(null, e);
		}
	}
	
	/**
	 * The lock is created once and is not reference counted, so repeated acquires while held are
	 * skipped and one release would free it.
	 */
	public void keepWiFiOn(){
		try {
			if (wifiLock == null) {
				if (wifimanag != null) {
					wifiLock = wifimanag.createWifiLock(lockType, TAG);
					wifiLock.setReferenceCounted(false);
				}
			}
			if (wifiLock != null) {
				if (!wifiLock.isHeld()) {
					wifiLock.acquire();
					AppLog.debug(TAG, "Aquired WiFi lock");
				}
			}
		}catch (Exception e) {
			AppLog.logException(null, e);
		}
	}

	/**
	 * Reports only the listener thread; the sender and processing threads are stopped when it
	 * ends.
	 */
	public boolean laufendiethreads(){
		return wlanudplauscher.isAlive();
	}
	
	public abstract int paketversenden(Paket paket);
	
	public abstract long getSyncTime();
	
	public abstract void newSyncTime(long newSyncTimeInMs);

    public abstract void briefistangekommen(String senderidentifier, Brief brief);

    public abstract String[] getpairedterminals();

    public abstract int getVoucherOnServer(String identifier,int nummer,String bedingung);
	
	public abstract int setVoucherOnServer(long zahlungergaenzid,String serverid,int nummer,String gutscheincode,float betrag,String einloesezeitraum);
	
	public abstract int getVoucherServerIdOnServer(long nominalvalue);

    public abstract int directPrint(String identifier,byte[] bytetoprint);
	
	public abstract int print(String identifier,byte[] bytetoprint);
	
	public abstract int fiscalSignature(byte[] bytefiscalsignature);

    /**
     * Pairs a received letter with the address it came from, so replies and address updates can
     * use it.
     */
    public static class BriefundAdresse{
        public Brief mbrief;
        public SocketAddress msocketaddr;

        public BriefundAdresse(Brief brief, SocketAddress addr){
            mbrief = brief;
            msocketaddr = addr;
        }
    }

	/**
	 * Logs Wi-Fi signal, state and SSID, then takes the Wi-Fi lock again and requests the network
	 * with the stored request and callback; the sender thread calls it before each UDP datagram.
	 * Exceptions are logged as warnings so sending continues.
	 */
	public void printRSSI(){
		try{
			NetworkInfo netInfo = conectmanag.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(netInfo!=null && netInfo.isConnected()){
				int value = wifimanag.getConnectionInfo().getRssi();
				// Maps the RSSI to a 0 to 99 scale for the log.
				int level=WifiManager.calculateSignalLevel(value, 100);
				int state=wifimanag.getWifiState();

				// From Android Q on, the SSID is not read here and the log shows the last stored
				// value.
				if(android.os.Build.VERSION.SDK_INT< Build.VERSION_CODES.Q) {
					currentSSID = wifimanag.getConnectionInfo().getSSID().replace("\"", "");
				}
				AppLog.debug("KnotenAbstrakt", "WIFI Status: (" + level + "/100), "+ "RSSI: "+ value+ ", State: "+ state+ ", SSID: "+ currentSSID);
				keepWiFiOn();
				conectmanag.requestNetwork(request,networkCallback);
			}
		} catch(Exception e){
			AppLog.w("KnotenAbstrakt", "printRSSI(), msg: "+ e.getMessage());
		}
		try{
			// Ethernet state is only logged; it does not affect the Wi-Fi lock or sending.
			NetworkInfo netInfo2 = conectmanag.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
			if(netInfo2!=null && netInfo2.isConnected()){
				AppLog.debug("KnotenAbstrakt", "Ethernet Status: "
						+ "Available: "+netInfo2.isAvailable()
						+ ", Connected: "+netInfo2.isConnected()
						+ ", Connecting: "+netInfo2.isConnectedOrConnecting());
			}
		}catch (Exception ex){
			AppLog.logException(null, ex);
		}

	}

}
