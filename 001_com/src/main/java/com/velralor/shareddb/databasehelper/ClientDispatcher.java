/*
 * Connects a WLAN client node to the local database layer, the RPC listener and the UI listeners.
 * Packets from the node arrive in paketerhalten, which dispatches on the packet type. Command
 * sequences and full database copies go to the SQL listener, voucher replies are parsed from JSON
 * for the RPC listener, and text messages go to the message listener. Node callbacks such as
 * pairing or server discovery are wrapped in Messages and posted to a Handler, so eventerhalten
 * delivers them on the handler's thread. Locally executed command sequences are serialized and
 * sent to every other paired terminal.
 */
package com.velralor.shareddb.databasehelper;

import app.log.AppLog;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velralor.shareddb.WlanKnoten.ClientKnotenCallback;
import com.velralor.shareddb.WlanKnoten.GrundIdentifier;
import com.velralor.shareddb.WlanKnoten.IdentifierName;
import com.velralor.shareddb.WlanKnoten.Paket;
import com.velralor.shareddb.WlanKnoten.WlanClientKnoten;
import com.velralor.shareddb.printer.PrintService;
import com.velralor.shareddb.smartorderservice.RPCListener;
import com.velralor.shareddb.smartorderservice.ServicePreferencesNew;

import java.nio.ByteBuffer;

public class ClientDispatcher implements DBHelperCommandListener,
		ClientKnotenCallback {
	private static final String TAG = "ClientDispatcher";

	public WlanClientKnoten m_wlanclientknoten = null;

	public ClientDispatcherEventListener eventlistener = null;
	public DispatcherSQLCommandListener sqllistener = null;
	public DispatcherNachrichtenListener nachrlistener = null;
	/**
	 * Fallback receiver used by eventerhalten only while eventlistener is null.
	 */
	public ClientDispatcherEventListener reserveeventlistener;
	public RPCListener rpcListener;

	private Context ctx;

	public static final int EVENT_MAXDELAYUEBERSCHRITTEN = 1;
	public static final int EVENT_CLIENTPAIRINGANFRAGE = 2;
	public static final int EVENT_CLIENTDEVICEWECHSEL = 3;
	public static final int EVENT_CLIENTPABGEMELDET = 4;
	private static final int EVENT_SERVERGEFUNDEN = 5;
	private static final int EVENT_PAIRINGOK = 6;
	private static final int EVENT_PAIRINGWURDEBEENDET = 7;
	private static final int EVENT_PAIRINGABGELEHNT = 8;

	private static final String DEFAULT_NAME = "clientdispatcherdefaultname";

	private Handler eventempfaenger;

	public ClientDispatcher(Context ctx,
			ClientDispatcherEventListener reserveeventlistener,
			RPCListener listener) {
		this.ctx = ctx;
		this.reserveeventlistener = reserveeventlistener;
		this.rpcListener = listener;

		// Handler() with no Looper binds to the constructing thread's Looper, so the constructor
		// must run on a thread that has one. All listener events are delivered there.
		eventempfaenger = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				eventerhalten(msg);
			}

		};

	}

	public void SetDispatcherEventListener(ClientDispatcherEventListener list) {
		eventlistener = list;
	}

	/**
	 * Keeps a two-way link: the new listener gets this dispatcher as its command listener. Only a
	 * null argument detaches the previous listener.
	 */
	public void SetDispatcherSQLCommandListener(
			DispatcherSQLCommandListener sqllist) {
		if (sqllist == null) {
			if (sqllistener != null) {
				sqllistener.setdbhelpercommandlistener(null);
			}
		}
		sqllistener = sqllist;
		if (sqllist != null) {
			sqllist.setdbhelpercommandlistener(this);
		}
	}

	/**
	 * Registers this dispatcher as the node's callback. Passing null also clears the callback on
	 * the node held until then.
	 */
	public void SetWlanClientKnoten(WlanClientKnoten wck) {
		if (wck == null) {
			if (m_wlanclientknoten != null) {
				m_wlanclientknoten.callbacksetzen(null);
			}
		}
		m_wlanclientknoten = wck;
		if (wck != null) {
			wck.callbacksetzen(this);
		}
	}

	/**
	 * Dispatches a posted event by msg.arg1 to eventlistener, or to reserveeventlistener when no
	 * primary listener is set. Only the five codes posted by this class are handled; other values
	 * do nothing.
	 */
	public void eventerhalten(Message msg) {
		Object objobj;

		if (eventlistener != null) {
			switch (msg.arg1) {
			case EVENT_MAXDELAYUEBERSCHRITTEN:
				objobj = msg.obj;
				eventlistener.maxdelayueberschritten((String) objobj);
				break;
			case EVENT_PAIRINGOK:
				eventlistener.pairingok();
				break;
			case EVENT_PAIRINGWURDEBEENDET:
				AppLog.log(TAG, "knotenpairingwurdebeendet-handler");
				objobj = msg.obj;
				eventlistener.knotenpairingwurdebeendet(objobj);
				break;
			case EVENT_SERVERGEFUNDEN:
				objobj = msg.obj;
				IdentifierName identname = (IdentifierName) objobj;
				eventlistener.servergefunden(identname.mIdentifier,
						identname.mName);
				break;
			case EVENT_PAIRINGABGELEHNT:
				// arg2 carries the lookup result, and obj carries the reason and identifier packed
				// in a GrundIdentifier.
				int ergebnis = msg.arg2;
				try {
					objobj = msg.obj;
					GrundIdentifier grundident = (GrundIdentifier) objobj;
					eventlistener.pairingabgelehnt(grundident.grund, ergebnis,
							grundident.identifier);
				} catch (Exception e) {
					AppLog.logException(TAG, e);
				}

				break;
			}

		} else if (reserveeventlistener != null) {
			switch (msg.arg1) {
			case EVENT_MAXDELAYUEBERSCHRITTEN:
				objobj = msg.obj;
				reserveeventlistener.maxdelayueberschritten((String) objobj);
				break;
			case EVENT_PAIRINGOK:
				reserveeventlistener.pairingok();
				break;
			case EVENT_PAIRINGWURDEBEENDET:
				objobj = msg.obj;
				reserveeventlistener.knotenpairingwurdebeendet(objobj);
				break;
			case EVENT_SERVERGEFUNDEN:
				objobj = msg.obj;
				IdentifierName identname = (IdentifierName) objobj;
				reserveeventlistener.servergefunden(identname.mIdentifier,
						identname.mName);
				break;
			case EVENT_PAIRINGABGELEHNT:
				int ergebnis = msg.arg2;
				try {
					objobj = msg.obj;
					GrundIdentifier grundident = (GrundIdentifier) objobj;
					reserveeventlistener.pairingabgelehnt(grundident.grund,
							ergebnis, grundident.identifier);
				} catch (Exception e) {
					AppLog.logException(TAG, e);
				}
				break;
			}
		}
	}

	@Override
	public void pairingok(int crypto) {

		m_wlanclientknoten.paketversenden(new Paket(null, 51, null, null));

		Message m = Message.obtain(eventempfaenger);
		m.arg1 = EVENT_PAIRINGOK;
		m.sendToTarget();

	}

	@Override
	public boolean einkommendespaket(Paket pak) {
		return paketerhalten(pak);
	}

	/**
	 * Returns true when the packet type was handled. It returns false for unknown types, for a
	 * type-50 payload that cannot be parsed, and whenever no SQL listener is set; that last case
	 * also covers RPC and message packets.
	 */
	public boolean paketerhalten(Paket pak) {
		if (sqllistener != null) {
			int mTyp = pak.typ;
			byte[] buffer;
			int len;
			byte[] buffer1;
			ByteBuffer bb;
			ByteBuffer bb1;
			switch (mTyp) {
			case 53:
				return true;
			case 52:
				bb = ByteBuffer.wrap(pak.bytes);
				bb.position(0);

				// Länge des Dateinamens, 0 = kein Dateiname
				int namelen = bb.getInt();
				String filename = null;

				if (namelen != 0) {
					buffer = new byte[namelen];
					bb.get(buffer);
					// The name bytes are decoded with the platform default charset.
					filename = new String(buffer);
				}

				// The rest of the payload is the database image. Example: a 1034-byte payload with
				// namelen 10 leaves 1034 - 4 - 10 = 1020 bytes.
				len = pak.bytes.length - 4 - namelen;
				buffer = new byte[len];
				bb.get(buffer);
				AppLog.log(TAG, "onsetkomplettedb len: " + len);
				sqllistener.onsetkomplettedb(filename, buffer);
				return true;
			case 51:
				return true;
			case 50:
				buffer1 = pak.bytes;
				// The payload is copied into a new array before parsing; a null parse result
				// breaks out of the switch and the method returns false.
				byte[] dupkandbuffer = new byte[buffer1.length];

				bb1 = ByteBuffer.wrap(buffer1);
				bb1.position(0);
				bb1.get(dupkandbuffer);

				SQLCommandSequence sequencepartner = SQLCommandSequence
						.arraytoCommandSequence(dupkandbuffer);
				if (sequencepartner == null)
					break;

				// pak.mit identifies the sending terminal, and the listener's result becomes this
				// method's result.
				return sqllistener.incomingcommandsequence(pak.mit,
						sequencepartner);
			case 60:
				AppLog.log(TAG, "PAKET_GETVOUCHER_RETURN, pak.mit: " + pak.mit);
				if (rpcListener != null) {
					// The three voucher reply types carry JSON in pak.string; each is parsed into
					// its reply class before the RPC listener is called.
					Gson gson = new Gson();
					CGetVoucherReturn f = gson.fromJson(pak.string,
							CGetVoucherReturn.class);
					rpcListener.getVoucherReturn(f);
				}
				return true;
			case 62:
				AppLog.log(TAG, "PAKET_GETVOUCHER_SERVERID_RETURN, pak.mit: "
						+ pak.mit);
				if (rpcListener != null) {
					Gson gson = new Gson();
					CGetVoucherServerIdReturn f = gson.fromJson(pak.string,
							CGetVoucherServerIdReturn.class);
					rpcListener.getVoucherServerIdReturn(f);
				}
				return true;
			case 58:
				AppLog.log(TAG, "PAKET_SETVOUCHER_RETURN, pak.mit: " + pak.mit);
				if (rpcListener != null) {
					Gson gson = new Gson();
					CSetVoucherReturn f = gson.fromJson(pak.string,
							CSetVoucherReturn.class);
					rpcListener.setVoucherReturn(f.ret, f.extra);
				}
				return true;
			case 54:
				if (nachrlistener != null) {
					String test = pak.string;
					nachrlistener.incomingnachricht(test);
				}
				return true;
			}
		}

		return false;
	}

	@Override
	public String getknotenname() {
		if (m_wlanclientknoten != null) {
			return m_wlanclientknoten
					.getprefs()
					.getIdentifier(m_wlanclientknoten.ctx);
		}
		return DEFAULT_NAME;
	}

	@Override
	public void servergefunden(String identifier, String name) {
		Message m = Message.obtain(eventempfaenger);
		m.arg1 = EVENT_SERVERGEFUNDEN;
		m.obj = new IdentifierName(identifier, name);
		m.sendToTarget();

	}

	@Override
	public void pairingabgelehnt(Object grund, int lookupergebnis,
			String identifier) {
		Message m = Message.obtain(eventempfaenger);
		m.arg1 = EVENT_PAIRINGABGELEHNT;
		m.arg2 = lookupergebnis;
		m.obj = new GrundIdentifier(grund, identifier);
		m.sendToTarget();

	}

	@Override
	public void knotenpairingwurdebeendet(Object grund) {
		AppLog.log(TAG, "knotenpairingwurdebeendet");
		Message m = Message.obtain(eventempfaenger);
		m.arg1 = EVENT_PAIRINGWURDEBEENDET;
		m.obj = grund;
		m.sendToTarget();

	}

	@Override
	public void execcommand(SQLCommandSequence commandsequence) {
		// Using this terminal's own name as the excluded identifier keeps the sequence from being
		// sent back to itself.
		this.sharecommandtoallterminals(this.getknotenname(), commandsequence);
	}

	@Override
	public long getSyncTime() {
		// Without a node the local clock is used as the sync time.
		if (m_wlanclientknoten != null) {
			return m_wlanclientknoten.getSyncTime();
		}
		return System.currentTimeMillis();
	}

	@Override
	public void maxdelayueberschritten(String identifier) {
		Message m = Message.obtain(eventempfaenger);
		m.arg1 = EVENT_MAXDELAYUEBERSCHRITTEN;
		m.obj = identifier;
		m.sendToTarget();

	}

	/**
	 * Serializes the sequence once and sends a type-50 packet to each paired terminal except
	 * identifier. Example: paired A, B, C and identifier B sends to A and C only.
	 */
	public void sharecommandtoallterminals(String identifier,
			SQLCommandSequence commandsequence) {

		if (m_wlanclientknoten != null) {

			byte[] kann = commandsequence.toarray();
			byte[] naendkann;

			String[] aktterminals = m_wlanclientknoten.getpairedterminals();
			for (int i = 0; i < aktterminals.length; i++) {
				if (!aktterminals[i].equals(identifier)) {
					// allocate(...).put(...).array() gives each packet its own copy of the
					// serialized bytes.
					naendkann = ByteBuffer.allocate(kann.length).put(kann)
							.array();

					m_wlanclientknoten.paketversenden(new Paket(
							aktterminals[i], 50,
							null, naendkann));

				}
			}

		}

	}
	
	@Override
	public void directPrint(Context c, String addrType, byte[] data) {
		ServicePreferencesNew spn = ServicePreferencesNew.getinstance(c);
		Intent intent = new Intent(c, PrintService.class);
		intent.putExtra("PRINTCLIENT", true);
		intent.putExtra("PRINTADDRTYPE", addrType);
		intent.putExtra("PRINTDATA", data);
		intent.putExtra("RKSVQRSIZE", spn.getRKSVSignatureQRSize(c));
		intent.putExtra("PRINT_CONNECT_TIMEOUT", spn.getPrintConnectTimeout(c));
		intent.putExtra("PRINT_STATUS_TIMEOUT", spn.getPrintStatusTimeout(c));
		intent.putExtra("PRINT_FAST_CONNECT_MODE",
				spn.getPrintFastConnectMode(c));
		intent.putExtra("RKSV_PRINT_CONNECT_TIMEOUT",
				spn.getRKSVSignatureDeviceTimeout(c));
		c.startService(intent);
	}
}
