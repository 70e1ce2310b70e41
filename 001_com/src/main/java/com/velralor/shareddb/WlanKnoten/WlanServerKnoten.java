/*
 * Runs the server side of a WLAN node, holding a table of known terminals and taking each one
 * through pairing, data exchange and unpairing. Incoming letters arrive in
 * briefvonsocketverarbeiten, which handles pairing requests (type 30) and unregistrations (type
 * 33) and passes any other type from a paired terminal to the server callback as a Paket. Replies
 * go out as Brief objects through eventbriefsenden, briefversenden or UDPversenden. A Timer,
 * scheduled only by start, drains every terminal's letter queue on each polling tick and can
 * trigger an sFTP copy. Terminal status moves from 0 to 4 on a request, then to 5 when accepted,
 * back to 0 when rejected, and to 7 when pairing ends; bekannteterminals is the shared state and
 * is mostly accessed under its own lock.
 */
package com.velralor.shareddb.WlanKnoten;

import app.log.AppLog;

import android.content.Context;
import android.text.format.Formatter;

import com.google.gson.Gson;
import com.velralor.shareddb.WlanKnoten.tcp.ServerTCPManager;
import com.velralor.shareddb.WlanKnoten.tcp.TCPManagerBase;
import com.velralor.shareddb.databasehelper.CGetVoucherReturn;
import com.velralor.shareddb.databasehelper.CGetVoucherServerIdReturn;
import com.velralor.shareddb.databasehelper.CSetVoucherReturn;
import com.velralor.shareddb.smartorderservice.ServicePreferencesNew;
import com.velralor.shareddb.support.DBSavedTerminals;
import com.velralor.shareddb.support.Support;

import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

public class WlanServerKnoten extends KnotenAbstrakt {
	static final String TAG = "WlanServerKnoten"; // für Log
	/**
	 * Kept separately from the base class callback so that the server-only methods (pairing
	 * requests, print, sFTP) can be called; callbacksetzen updates both.
	 */
	private ServerKnotenCallback mservercallback;
	private Timer timer;
	/**
	 * Built in the constructor but only scheduled in start, with the polling delay as both the
	 * first delay and the period.
	 */
	private TimerTask timerTask = null;
	private boolean mSyncEnabled;
	private String mSyncServerIP;
	private int mSyncServerPort;
	private String mSyncServerUserName;
	private String mSyncServerPWD;
	/**
	 * Held in milliseconds, because the preference value is multiplied by 1000 in the constructor.
	 */
	private int mSyncServerInterval;
	private String mWorkingDir;
	/**
	 * Counts timer ticks while sync is enabled; it starts at 0, so the first tick already copies.
	 */
	private int mOdooSFTPCopyCounter = 0;


	public WlanServerKnoten(int interfaceversion, Context ctx,
			ServicePreferencesNew prefs, ServerKnotenCallback servercallback) {
		super(interfaceversion, ctx, prefs, servercallback);
		AppLog.log(TAG, "Konstruktor");
		// The terminal table gets a reference to this node; every loop over it in this class
		// synchronizes on the table itself.
		bekannteterminals = new DBSavedTerminals(ctx, this);
		mservercallback = servercallback;

		// behandlung von den eingestellten SFTP parametern
		mSyncEnabled = prefs.getSyncEnable(ctx);
		int tmp = prefs.getSyncServerIP(ctx);
		// Byte-Reihenfolge der gespeicherten IP umdrehen
		mSyncServerIP = Formatter.formatIpAddress((tmp << 24) & 0xFF000000 | (tmp >> 24 & 0xFF) | ((tmp >> 8) & 0xFF00) | ((tmp << 8) & 0xFF0000));
		mSyncServerPort = prefs.getSyncServerPort(ctx);
		mSyncServerUserName = prefs.getSyncServerUserName(ctx);
		mSyncServerPWD = prefs.getSyncServerPWD(ctx);
		// Example: a setting of 300 seconds gives 300000 ms.
		mSyncServerInterval = prefs.getSyncServerInterval(ctx) * 1000;
		mWorkingDir = prefs.getSyncWorkingDir(ctx);

		// Timer für die Queueabarbeitung erstellen

		timerTask = new TimerTask() {
			@Override
			public void run() {
				queueabbauen();
				// Counter fuer sFTP Synchronisation
				// initialisiert mit 0, damit er beim Start sofort und dann
				// entsprechend des eingestellten Intervals auslöst.
				if (mSyncEnabled) {
					// The integer quotient is the number of ticks per sync interval. For example,
					// 60000 ms divided by a 500 ms polling delay gives 120, so the copy runs on
					// ticks 0, 120, 240 and so on. The interval needs to be at least one polling
					// delay for the divisor to be nonzero.
					if ((mOdooSFTPCopyCounter % (mSyncServerInterval / basisprefs.getPollingdelay(ctx))) == 0) {
						mservercallback.sFTPCopy(mSyncServerIP, mSyncServerPort, mSyncServerUserName, mSyncServerPWD, mWorkingDir);
					}
					mOdooSFTPCopyCounter++;
				}
			}
		};
	}

	/**
	 * Walks all terminals under the table lock. Each terminal's queueabbauen returns a delay
	 * value: a nonzero value marks the table as changed, and a value above getMaxbriefdelay either
	 * warns (paired terminals) or empties the queue (terminals whose pairing has ended).
	 */
	private void queueabbauen() {
		boolean terminalchanged = false;

		synchronized (bekannteterminals) {
			// Iteration durch alle frierliebhaber
			for (Enumeration<String> e = bekannteterminals.keys(); e.hasMoreElements();) {
				String key = e.nextElement(); // Auslesen des Keys mit der Id eines Eintrages
				Terminal tmpterm = bekannteterminals.get(key); // Eintrag (Terminal) auslesen
				long akttime = System.currentTimeMillis();
				long delbr = tmpterm.queueabbauen(akttime); // Abarbeiten der Queue
				if (delbr != 0)
					terminalchanged = true;

				if (tmpterm.status == 5L) {
					if (delbr > basisprefs.getMaxbriefdelay(ctx)) {
						// Limits warnings to one per terminal per maxbriefdelay window. With a
						// 10000 ms limit and a last warning at t=0, the next one can come only
						// after t=10000.
						if ((akttime - tmpterm.letztewarnzeit) > basisprefs.getMaxbriefdelay(ctx)) {
							knotencallback.maxdelayueberschritten(key);
							tmpterm.letztewarnzeit = akttime;
							AppLog.log(TAG, "Max Delay \u00fcberschritten Server!!!");
						}
					}
				} else if (tmpterm.status == 7L) {
					// Wenn innerhalb der maximalen Verzögerung nichts zurückkommt,
					// soll die Queue geleert werden
					if (delbr > basisprefs.getMaxbriefdelay(ctx)) {
						tmpterm.clearbriefqueue();
					}
				}

			}

			// Called once after the loop, not once per terminal, however many terminals changed.
			if (terminalchanged)
				printRSSI();

		}

	}

	@Override
	public void briefistangekommen(String identifier, Brief briefcheck) {
		// Types 34 and 35 are the ones this class sends when ending or refusing a pairing; only
		// these are passed to the callback, and other types are ignored.
		if ((briefcheck.typ == 34) || (briefcheck.typ == 35)) {

			if (mservercallback != null) {
				mservercallback.abmeleackempfangen(identifier);
			}

		}

	}

	@Override
	public boolean briefvonsocketverarbeiten(Terminal terminal, String identifier, String ip, Brief brief) {
		AppLog.log("WlanServerKnoten", "briefvonsocketverarbeiten " + brief.toString());
		// Returning false tells the caller the letter was not handled here.
		if (!brief.empfaenger.equals(basisprefs.getIdentifier(ctx))) { // Brief ist fuer einen anderen Empfaenger
			return false;
		}
		if (terminal == null) { // Terminal unbekannt
			return false;
		}
		SocketAddress socketaddr = terminal.socketaddr;

		switch (brief.typ) {
		case 30: // Pairinganfrage
			long stat = terminal.status;
			// A fresh request from an unknown or unpaired terminal restarts it at status 0, so the
			// status checks below start the pairing again.
			if ((stat == 0L) || (stat == 7L)) { // Unbekannt oder Pairing beendet: Terminal zuruecksetzen
				terminal.status = 0L;
				terminal.identifier = identifier;
				terminal.socketaddr = socketaddr;
				synchronized (bekannteterminals) {
					bekannteterminals.neuspeichern(identifier);
				}
			}

			// By status, 0 becomes 4 and asks the callback for approval, 4 clears the queue and
			// asks again, and 5 (already paired) resends the confirmation through pairingok. Case
			// 30 returns true even when the identifier does not match.
			if (terminal.identifier.equals(identifier)) {
				if (terminal.status == 0L) {
					terminal.status = 4L;
					synchronized (bekannteterminals) {
						bekannteterminals.neuspeichern(identifier);
					}
					if (mservercallback != null) {

						// Starte Pairingabfrage
						mservercallback.clientpairinganfrage(identifier, ip);
					}
				} else if (terminal.status == 4L) {
					terminal.clearbriefqueue();
					if (mservercallback != null) {

						// Starte Pairingabfrage
						mservercallback.clientpairinganfrage(identifier, ip);
					}
				} else if (terminal.status == 5L) {
					terminal.clearbriefqueue();
					pairingok(identifier);
				}
			}

			return true;

			// Wenn ein Client vom Server weg möchte
		case 33:
			// Sets status 7 and replies with type 34 carrying the serialized value 5. The reply
			// number is brief.numm + 1, which ties it to the request. The method returns true only
			// when a callback is set to be told of the unregistration.
			if (terminal.identifier.equals(identifier)) {
				terminal.status = 7L;
				synchronized (bekannteterminals) {
					bekannteterminals.neuspeichern(identifier);
				}
				byte[] data = Support.serializeobject(5);
				Brief br = new Brief(interfaceversion, basisprefs.getIdentifier(ctx), brief.absender, brief.numm + 1, 34, "", data, basisprefs.getDeviceName(ctx));

				eventbriefsenden(terminal, br);
				if (mservercallback != null) {
					mservercallback.clientabgemeldet(identifier);
					return true;
				}

				return false;
			} else {
				return false;
			}
		default:

			// The status is read under the table lock, as the timer and the pairing methods write
			// it from other threads.
			long stat2;
			synchronized (bekannteterminals) {
				stat2 = terminal.status;
			}
			if (stat2 != 5L) {
				// Dieses Terminal ist noch nicht gepaired
				byte[] data = Support.serializeobject(4);

				Brief bnichtpaired = new Brief(interfaceversion, basisprefs.getIdentifier(ctx), terminal.getcomponame(), Brief.rndnum(), 34, "", data, basisprefs.getDeviceName(ctx));

				eventbriefsenden(terminal, bnichtpaired);
				synchronized (bekannteterminals) {
					terminal.status = 7L;
					bekannteterminals.neuspeichern(terminal.identifier);
				}
				return true;
			}

			// The entry is fetched again by identifier because it may have been removed in the
			// meantime. Only a matching identifier lets the packet reach the callback, whose
			// return value is passed on.
			terminal = bekannteterminals.get(identifier); // Frierliebhaber holen
			if (terminal != null) { // Auf null prüfen, es könnte gelöscht worden sein
				if (terminal.identifier.equals(identifier)) {
					if (mservercallback != null) {
						Paket paket = new Paket(brief);
						return mservercallback.einkommendespaket(paket);
					} else {
						return false;
					}
				} else {
					// Kommt, wenn das Terminal mit der falschen Kennung mit
					// dem Server redet
					return false;
				}

			} else {
				// Das Terminal wurde inzwischen gelöscht
				return false;
			}
		}
	}

	public void callbacksetzen(ServerKnotenCallback servercallback) {
		AppLog.log(TAG, "callbacksetzen");
		super.callbacksetzen(servercallback);
		this.mservercallback = servercallback;
	}

	/**
	 * Returns the removed terminal, or null when none had this identifier.
	 */
	public Terminal clientloeschen(String identifier) {
		synchronized (bekannteterminals) {
			Terminal terminal = bekannteterminals.remove(identifier);

			return terminal;
		}

	}

	/**
	 * Sends a type 34 letter carrying 2, then sets status 7 and saves it; returns false only when
	 * the identifier is unknown.
	 */
	public boolean clientpairingbeenden(String identifier) {
		Terminal terminal = bekannteterminals.get(identifier);
		if (terminal == null) // Kein Terminal mit dieser Kennung in der Kollektion
			return false;
		byte[] data = Support.serializeobject(2);
		Brief br = new Brief(interfaceversion, basisprefs.getIdentifier(ctx), terminal.getcomponame(), Brief.rndnum(), 34, "", data, basisprefs.getDeviceName(ctx));
		eventbriefsenden(terminal, br);
		terminal.status = 7L;
		bekannteterminals.neuspeichern(identifier);
		return true;
	}

	@Override
	public int directPrint(String voucherId, byte[] fileContent) {
		mservercallback.print(voucherId, fileContent);
		return 1;
	}

	@Override
	public int print(String voucherId, byte[] fileContent) {
		mservercallback.print(voucherId, fileContent);
		return 1;
	}

	@Override
	public int fiscalSignature(byte[] fileContent) {
		mservercallback.fiscalSignature(fileContent);
		return 1;
	}

	@Override
	public int getVoucherOnServer(String sender, int aId, String identifier) {

		// The server side does nothing here and returns 0; it answers these requests through the
		// matching ...Return methods.
		return 0;
	}

	/**
	 * Null data still sends a type 60 packet, but with a null JSON body. The result is that of
	 * paketversenden, which is 0 when the sender is not a known terminal.
	 */
	public int getVoucherOnServerReturn(String sender, CGetVoucherReturn data) {
		Gson gson = new Gson();
		String json = null;
		if (data != null) {
			json = gson.toJson(data);
		}
		Paket p = new Paket(sender, 60, json, null);
		AppLog.log("WlanServerKnoten", "getVoucherOnServerReturn(), absender: " + sender + ", data: " + (data == null));
		return paketversenden(p);
	}

	@Override
	public int getVoucherServerIdOnServer(long orderId) {

		return 0;
	}

	/**
	 * Wraps the id as JSON in a type 62 packet addressed to the sender.
	 */
	public int getVoucherServerIdOnServerReturn(String sender, long id) {
		Gson gson = new Gson();
		CGetVoucherServerIdReturn result = new CGetVoucherServerIdReturn(id);
		String json = gson.toJson(result);
		Paket p = new Paket(sender, 62, json, null);
		AppLog.log("WlanServerKnoten", "getVoucherServerIdOnServerReturn(), absender: " + sender + ", data: " + (false));
		return paketversenden(p);
	}

	@Override
	public String[] getpairedterminals() {
		ArrayList<Terminal> list = new ArrayList<Terminal>();
		synchronized (bekannteterminals) {
			for (Enumeration<String> e = bekannteterminals.keys(); e.hasMoreElements();) {
				Terminal term = bekannteterminals.get(e.nextElement());
				if (term.status == 5L)
					list.add(term);
			}
		}
		String[] liste = new String[list.size()];

		for (int i = 0; i < liste.length; i++) {
			liste[i] = list.get(i).identifier;
		}
		return liste;
	}

	@Override
	public void noackbrieferhalten(String sender, String empfaender, Brief brief, SocketAddress socketaddr) {
		AppLog.log("WlanServerKnoten", "noackbrieferhalten typ: " + brief.typ);
		if (1 == brief.typ) {

			Brief antwortbrief = new Brief(interfaceversion, basisprefs.getIdentifier(ctx), brief.absender, brief.numm + 1, 2, "", null, basisprefs.getDeviceName(ctx));
			// Die Bestätigung geht immer per verbindungslosem
			// Verfahren an die Adresse zurück, die uns den Brief geschickt hat
			UDPversenden(antwortbrief, socketaddr);
		}
	}

	@Override
	public long getSyncTime() {
		return System.currentTimeMillis();
	}

	@Override
	public void newSyncTime(long time) {
	}

	@Override
	public int setVoucherOnServer(long orderId, String datum, int productCount, String productBarcode, float productPrice, String device) {

		return 0;
	}

	/**
	 * Sends a type 35 letter carrying the serialized value of x, then resets status to 0 so the
	 * terminal can ask again through case 30.
	 */
	public void pairingablehnen(String identifier, Object x) {
		Terminal terminal;
		synchronized (bekannteterminals) {
			terminal = bekannteterminals.get(identifier);
		}
		if (terminal == null) // Kein Terminal mit dieser Kennung in der Kollektion
			return;

		String pairable = basisprefs.getIdentifier(ctx);
		byte[] data1 = Support.serializeobject(x);
		Brief br = new Brief(interfaceversion, pairable, terminal.getcomponame(), Brief.rndnum(), 35, "", data1, basisprefs.getDeviceName(ctx));
		eventbriefsenden(terminal, br);

		synchronized (bekannteterminals) {
			terminal.status = 0L;
			bekannteterminals.neuspeichern(identifier);
		}

	}

	/**
	 * Lists the identifiers of terminals at status 4, the ones still waiting for approval.
	 */
	public String[] pairinganfragende() { // Holt die Liste der anfragenden Pairer
		ArrayList<Terminal> list = new ArrayList<Terminal>();
		synchronized (bekannteterminals) {
			for (Enumeration<String> e = bekannteterminals.keys(); e.hasMoreElements();) {
				Terminal term = bekannteterminals.get(e.nextElement());
				if (term.status == 4L)
					list.add(term);
			}
		}
		String[] liste = new String[list.size()];

		for (int i = 0; i < liste.length; i++) {
			liste[i] = list.get(i).identifier;
		}

		return liste;

	}

	/**
	 * Used both by the approving caller and by case 30 for a terminal that is already paired. It
	 * sets status 5, saves it, and sends a type 31 confirmation; an unknown identifier only logs.
	 */
	public void pairingok(String identifier) {
		AppLog.log(TAG, "pairingok->" + identifier);
		Terminal terminal = null;

		synchronized (bekannteterminals) {
			terminal = bekannteterminals.get(identifier);
		}
		if (terminal != null) {
			terminal.status = 5L;
			synchronized (bekannteterminals) {
				bekannteterminals.neuspeichern(identifier);
			}
			// Pairing war ok
			Brief quittung = new Brief(interfaceversion, basisprefs.getIdentifier(ctx), terminal.getcomponame(), Brief.rndnum(), 31, "", null, basisprefs.getDeviceName(ctx));
			eventbriefsenden(terminal, quittung);
		}
		AppLog.log(TAG, "pairingok->finished");

	}

	@Override
	public int paketversenden(Paket paket) {
		AppLog.log(TAG, "paketversenden->" + paket.toString());
		Terminal terminal = null;
		synchronized (bekannteterminals) {
			// The target terminal is the one keyed by paket.mit; an unknown target returns 0
			// without sending.
			terminal = bekannteterminals.get(paket.mit); // Sucht den Frierliebhaber
		}
		if (terminal == null)
			return 0;
		Brief inhaltbrief = new Brief(interfaceversion, paket, basisprefs.getIdentifier(ctx), basisprefs.getDeviceName(ctx));
		inhaltbrief.empfaenger = terminal.getcomponame();
		AppLog.log(TAG, "Briefinqueue->" + inhaltbrief.toString());
		briefversenden(terminal, inhaltbrief);
		// Works through the terminal's queue right away instead of waiting for the next timer
		// tick.
		terminal.queueabbauen(System.currentTimeMillis());
		return 1;
	}

	public int setVoucherOnServerReturn(String sender, boolean ret, String errMsg) {
		Gson gson = new Gson();
		CSetVoucherReturn result = new CSetVoucherReturn(ret, errMsg);
		String json = gson.toJson(result);
		// Type 58 carries the set result and error message back to the sender.
		Paket p = new Paket(sender, 58, json, null);
		AppLog.log("WlanServerKnoten", "setVoucherOnServerReturn(), absender: " + sender + ", ret: " + ret);
		return paketversenden(p);
	}

	public int start() {

		// If the base start fails, the method returns 0 before the timer or the TCP manager exist.
		if (super.start(UDPserverPort) == 0)
			return 0;

		timer = new Timer();

		timer.schedule(timerTask, basisprefs.getPollingdelay(ctx), basisprefs.getPollingdelay(ctx));

		if (TCPoverUDP) {
			// TCP Zugriffe abarbeiten
			m_tcpmanager = new ServerTCPManager(TCPserverPort);
			// The TCP manager finds terminals in the same table, keyed by the identifier it calls
			// imei.
			m_tcpmanager.start(TCPzwischenThread, new TCPManagerBase.TerminalGetter() {
				@Override
				public Terminal getterminal(String imei) {
					AppLog.log("WlanServerKnoten", "getterminal: " + imei);
					return bekannteterminals.get(imei);
				}
			});
		}
		setknotengestartet();
		return 1;

	}

	@Override
	public void stop() {
		// The timer is cancelled before the final sFTP copy, so no tick copies at the same time.
		// sFTPClose runs whether sync was enabled or not, and the terminal table is cleared last.
		super.stop();
		AppLog.log("WlanServerKnoten", "knoten stoppen");
		timer.cancel();
		timer.purge();
		if (mSyncEnabled) {
			// letzte Synchronisation vor dem beenden
			AppLog.log("WlanServerKnoten", "letzte sFTP \u00dcbertragung");
			mservercallback.sFTPCopy(mSyncServerIP, mSyncServerPort, mSyncServerUserName, mSyncServerPWD, mWorkingDir);
		}
		AppLog.log("WlanServerKnoten", "sFTP \u00dcbertragung beenden");
		mservercallback.sFTPClose();
		setknotenbeendet();
		bekannteterminals.clear();
	}

	/**
	 * Loads the given terminals into the table before starting, so the first tick already sees
	 * them. Returns 0 without changes when the preferences say the node is already started.
	 */
	public int start(Terminal[] terminals) {
		if (!basisprefs.isKnotengestartet(ctx)) {
			for (int i = 0; i < terminals.length; i++) {
				bekannteterminals.put(terminals[i].identifier, terminals[i]); // Frierliebhaber anlegen/updaten
			}
			return start();
		}
		return 0;
	}

}
