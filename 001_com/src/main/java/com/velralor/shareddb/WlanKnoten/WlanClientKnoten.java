/*
 * Runs the client side of a WLAN node: it finds servers from their UDP broadcast answers, pairs
 * with one of them, and then sends packets, voucher requests, print jobs and fiscal data to that
 * paired server. A persisted node status drives the flow. A timer task started in start searches
 * for servers while the status is 2 and works the per-terminal send queues in statuses 4, 5 and 6.
 * Sent and received letters move the status: 4 after a pairing letter, 5 once paired, 6 after an
 * unpairing letter, 7 when ended. The terminal map is keyed by sender IP, shared by the timer
 * thread and the receive callbacks, and locked on itself for updates.
 */
package com.velralor.shareddb.WlanKnoten;

import app.log.AppLog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;

import com.google.gson.Gson;
import com.velralor.shareddb.WlanKnoten.tcp.ClientTCPManager;
import com.velralor.shareddb.WlanKnoten.tcp.TCPManagerBase;
import com.velralor.shareddb.databasehelper.CGetVoucher;
import com.velralor.shareddb.databasehelper.CGetVoucherServerId;
import com.velralor.shareddb.databasehelper.CSetVoucher;
import com.velralor.shareddb.smartorderservice.ServicePreferencesNew;
import com.velralor.shareddb.support.DBSavedKnotenStatus;
import com.velralor.shareddb.support.DBSavedTerminals;
import com.velralor.shareddb.support.Support;

import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

public class WlanClientKnoten extends KnotenAbstrakt {
    private static final String TAG = "WlanKnoten";
    /**
     * Persisted node status; its value picks what the timer does and how incoming letters are
     * handled, so it survives restarts of the node.
     */
    protected DBSavedKnotenStatus knotenstatus = null;
    protected Timer timer;
    protected TimerTask tta = null;
    /**
     * Wall-clock milliseconds of the last sign of life from the server, set on acknowledged
     * letters and on dummy answers; queueabbauen compares it with the server seek delay.
     */
    protected long letzterserverkontakt = 0;
    /**
     * Milliseconds the oldest letter of the terminal currently being checked in queueabbauen has
     * waited, or 0 when its queue is empty; each loop pass overwrites it.
     */
    long firstbriefdelay; // Intervall seit dem ersten wartenden Brief
    protected int DUMMYCYCLECOUNT = 60; // alle wieviel Pollingloops ein Dummybrief gesendet wird.

    /**
     * Counts idle timer ticks down to the next dummy letter; at 0 or below queueabbauen sends a
     * dummy and resets it to DUMMYCYCLECOUNT.
     */
    private int m_dummycounter = DUMMYCYCLECOUNT;//Wird zur steuerung des Dummybrief versenden verwendet
    private ClientKnotenCallback clientcallback;
    /**
     * Guards newSyncTime so the kill broadcast goes out at most once per instance.
     */
    public boolean clientAbort = false;   // set to true if time sync abort is in progress

    public WlanClientKnoten(int interfaceversion, Context context,
                            ServicePreferencesNew ServicePreferencesNew, ClientKnotenCallback knotencallback) {
        super(interfaceversion, context, ServicePreferencesNew, knotencallback);
        firstbriefdelay = 0;
        bekannteterminals = new DBSavedTerminals(ctx, this);
        knotenstatus = new DBSavedKnotenStatus(ctx);

        AppLog.log(TAG, "Konstruktor");

        this.clientcallback = knotencallback;

        // The task is built once here and scheduled in start, and a java.util.TimerTask can be
        // scheduled only once, so the timer part of start works once per instance. Statuses not
        // listed (for example 7) make a tick do nothing.
        tta = new TimerTask() {
            @Override
            public void run() {
                switch (knotenstatus.getstatus()) {
                    case 2:
                        wlanserversuchen();
                        break;
                    case 4:
                        queueabbauen();
                        break;
                    case 5:
                        queueabbauen();
                        break;
                    case 6:
                        queueabbauen();
                        break;
                }
            }
        };
    }

    // Broadcastadresse aus den DHCP-Daten des WLANs
    private Integer getBroadcastAddress() {
        // The DHCP fields are per-byte in one int, so the masking below gives the same bytes
        // whatever the int's byte order.
        AppLog.log(TAG, "\n\nWiFi Status: " + wifimanag.getConnectionInfo().toString());
        DhcpInfo dhcp = wifimanag.getDhcpInfo();
        if (dhcp == null) {
            AppLog.log(TAG, "Could not get dhcp info");
            return null;
        }
        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        // A zero result means no usable address and mask, so null is returned as for missing DHCP
        // data.
        if (broadcast != 0) {
            return broadcast;
        }
        AppLog.log(TAG, "addressbereich=null");
        return null;
    }

    // Stoesst die Serversuche im WLAN an
    public int wlanserversuchen() {
        AppLog.log(TAG, "wlanserversuchen");

        // Message type 1 with no letter asks the sender thread to run a server search; the result
        // only says whether the thread took the request.
        if (wlansenderthread.postmessage(null, 1)) {
            return 1;
        } else {
            return 0;  // Aktion konnte nicht durchgefuehrt werden
        }
    }

    public int getknotenstatus() {
        return knotenstatus.getstatus();
    }

    /**
     * Moves the node to status 7 before the callback, so letters that arrive while the callback
     * runs are already handled as in the ended state.
     */
    private void knotenpairingbeenden(Object o) {
        AppLog.log(TAG, "knotenpairingbeenden");
        knotenstatus.setstatus(7);
        clientcallback.knotenpairingwurdebeendet(o);
    }

    public int serverpairen(String identifier) {
        AppLog.log(TAG, "serverpairen" + identifier);
        // Pairing can start only while the node is searching (status 2); in any other status
        // nothing is sent.
        if (knotenstatus.getstatus() == 2) {
            return pairingbriefversenden(identifier);
        } else {
            return 0; // Aktion konnte nicht durchgefuehrt werden
        }
    }

    private int pairingbriefversenden(String identifier) {
        // The identifier must be a key of the terminal map, which noackbrieferhalten fills with
        // sender IPs; an unknown key returns 0 and leaves the status unchanged.
        Terminal t = bekannteterminals.get(identifier);
        if (t != null) {
            // Type 30 letter with this device's identifier as content and the device name as text,
            // sent as an event letter rather than through the send queue.
            Brief b = new Brief(
                    interfaceversion,
                    basisprefs.getIdentifier(ctx),
                    t.getcomponame(),
                    Brief.rndnum(),
                    30,
                    basisprefs.getIdentifier(ctx),
                    null,
                    basisprefs.getDeviceName(ctx));
            AppLog.log(TAG, "pairingversenden->" + b.toString());
            eventbriefsenden(t, b);
            // Marks this terminal as the one asked for pairing; getpairringrequestterminals finds
            // it by status 4 when the server's type 31 answer arrives.
            t.status = 4L;
            bekannteterminals.neuspeichern(identifier);
            knotenstatus.setstatus(4);
            return 1;
        } else {
            return 0;
        }
    }

    public int pairingendebriefversenden() {
        Terminal t = getpairedserverterminal();
        // Only a paired node (status 5) can send the type 33 unpairing letter. The method returns
        // 1 in status 5 even when no paired terminal exists, and then the status stays 5.
        if (knotenstatus.getstatus() == 5) {
            if (t != null) {
                Brief b = new Brief(
                        interfaceversion,
                        basisprefs.getIdentifier(ctx),
                        t.getcomponame(),
                        Brief.rndnum(),
                        33,
                        basisprefs.getIdentifier(ctx),
                        null,
                        basisprefs.getDeviceName(ctx));
                AppLog.log(TAG, "pairingversenden->" + b.toString());
                eventbriefsenden(t, b);
                // Status 6 makes briefvonsocketverarbeiten ignore every letter until the server's
                // type 34 answer ends the pairing.
                knotenstatus.setstatus(6);
            }
            return 1;
        } else {
            return 0; // Aktion konnte nicht durchgefuehrt werden
        }
    }

    public void setserverterminal(String identifier) {
        // Precondition: the identifier must already be in the terminal map, since the result is
        // used without a null check.
        Terminal t = bekannteterminals.get(identifier);
        t.status = 5L;
        bekannteterminals.neuspeichern(identifier);
        knotenstatus.setstatus(5);
    }

    // Start Knoten
    public int start() {
        AppLog.log(TAG, "knoten start");
        // If the base class fails to start on the UDP client port, no timer or TCP manager is
        // created and 0 is returned.
        int erg = super.start(UDPclientPort);

        if (erg == 0)
            return 0;

        erg = knotenstatus.getstatus();
        AppLog.log(TAG, "knoten status: " + (erg));

        // A fresh status (0) or an ended one (7) restarts the server search; statuses 2, 4, 5 and
        // 6 are kept, so a node paired before a restart resumes in that state.
        if ((erg == 0) ||
                (erg == 7))
            knotenstatus.setstatus(2);

        timer = new Timer();

        // Daten Versenden braucht kein eigener Timer (wird in der Timerschleife zusammen gehandelt)
        int timerdelay = basisprefs.getPollingdelay(ctx);
        AppLog.log(TAG, "timer delay: " + (timerdelay));
        // The polling delay serves as both the first delay and the period, so the first tick comes
        // one full interval after start.
        timer.schedule(tta, timerdelay, timerdelay);

        if (TCPoverUDP) {
            m_tcpmanager = new ClientTCPManager(TCPclientPort, TCPserverPort,
                    basisprefs.getIdentifier(ctx));
            // The TCP manager resolves terminals through the shared map, so terminals added or
            // removed here are seen by the TCP side as well.
            m_tcpmanager.start(TCPzwischenThread, new TCPManagerBase.TerminalGetter() {
                @Override
                public Terminal getterminal(String identifier) {
                    return bekannteterminals.get(identifier);
                }
            });
        }

        setknotengestartet();
        return 1;
    }

    // Stop Knoten
    @Override
    public void stop() {
        AppLog.log(TAG, "knoten stoppen");
        super.stop();
        // Cancelling the timer stops future ticks; purge then drops the cancelled task from the
        // timer's queue.
        timer.cancel();
        timer.purge();
        setknotenbeendet();
        knotenstatus.setstatus(7);

        // Known terminals are forgotten; after a new start they are found again through broadcast
        // answers.
        bekannteterminals.clear();
    }

    /*  Methods usually for the client */

    public boolean istgepairt() {
        return knotenstatus.istgepairt();
    }

    @Override
    public String[] getpairedterminals() {
        Enumeration<String> keys = bekannteterminals.keys();
        ArrayList<Terminal> servergepairtaktive = new ArrayList<Terminal>();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            Terminal t = bekannteterminals.get(key);
            // Terminal status 5 marks the paired server; the result holds identifiers in the map's
            // enumeration order and is empty when none is paired.
            if ((t.status == 5L)) {
                servergepairtaktive.add(t);
            }
        }

        int s = servergepairtaktive.size();
        String[] router = new String[s];
        for (int i = 0; i < s; i++) {
            router[i] = servergepairtaktive.get(i).identifier;
        }
        return router;
    }

    public String[] getpairringrequestterminals() {
        Enumeration<String> keys = bekannteterminals.keys();
        ArrayList<Terminal> servergepairtaktive = new ArrayList<Terminal>();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            Terminal t = bekannteterminals.get(key);
            // Same scan as getpairedterminals, but for terminals asked for pairing (status 4).
            if ((t.status == 4L))
                servergepairtaktive.add(t);
        }

        int s = servergepairtaktive.size();
        String[] router = new String[s];
        for (int i = 0; i < s; i++) {
            router[i] = servergepairtaktive.get(i).identifier;
        }
        return router;
    }

    public Terminal getpairedserverterminal() {
        // Gibt den Terminalpointer zum Server, mit dem dieser Client gepairt ist, zurueck
        String[] key = getpairedterminals();
        if (key.length == 0) {
            // No paired terminal yields null, so callers must check before using the result.
            return null;
        }

        // (es kann ja nur einen erwachsenen Partner geben)
        return bekannteterminals.get(key[0]);
    }

    @Override
    public int paketversenden(Paket p) {
        AppLog.log(TAG, "paketversenden->" + p.toString());
        Terminal t = getpairedserverterminal();

        // Packets are accepted only while paired; in any other status nothing is queued and 0 is
        // returned.
        if (knotenstatus.getstatus() == 5) {
            // The packet is addressed to the paired server's component name, whatever recipient
            // the caller set.
            p.mit = t.getcomponame();

            // Pakettransportbrief binden
            Brief b = new Brief(interfaceversion, p,
                    basisprefs.getIdentifier(ctx),
                    basisprefs.getDeviceName(ctx));

            // Unlike pairing letters, packets go through the terminal's send queue and are sent by
            // queueabbauen on later timer ticks.
            briefversenden(t, b); // Brief in die Sendqueue laden
            AppLog.log(TAG, "Briefinqueue->" + b.toString());

            return 1;
        } else
            return 0;
    }

    /*
     * Methoden fuer die CallbackEmpfangsfunktionen
     */
    // Eigener Comporttbrief in der Antwort wird kommuniziert
    @Override
    public void noackbrieferhalten(String absenderip,
                                   String absenderidentifier, Brief b, SocketAddress absenderport) {

        // Als Client:
        // jeder Broadcastantwortbrief wird verarbeitet
        AppLog.log(TAG, "noackbrieferhalten von " + absenderip + "  " + (b.typ));

        // While paired, an answer is trusted only if it comes from a known IP whose stored
        // component name matches the letter's sender; its socket address is then refreshed and
        // counted as server contact.
        switch (knotenstatus.getstatus()) {
            case 5:
                // dann kann er nur ein Dummybrief sein
                // seinen Komport (ip/port) muessen wir speichern
                Terminal t = bekannteterminals.get(absenderip);
                if (t != null) {
                    if (t.getcomponame().equals(b.absender)) {
                        synchronized (bekannteterminals) {
                            t.socketaddr = absenderport;
                            bekannteterminals.neuspeichern(absenderip);
                            letzterserverkontakt = System.currentTimeMillis();
                        }
                    }
                } else {
                    AppLog.log(TAG, "ERROR terminal == null");
                }
                break;

            case 2:
                // Only type 2 answers are taken as server announcements during the search. A new
                // IP gets a new terminal entry; for a known IP the entry is updated only when the
                // component name matches.
                if (b.typ == 2) {
                    if (!bekannteterminals.containsKey(absenderip)) {
                        synchronized (bekannteterminals) {
                            bekannteterminals.put(absenderip,
                                    new Terminal(absenderip, absenderport));
                        }
                        // Anwender informieren
                        clientcallback.servergefunden(absenderip,
                                absenderidentifier);
                    } else { // absenderip ist bereits bekannt, trotzdem Information ans
                        // Ui geben
                        Terminal t2 = bekannteterminals.get(absenderip);
                        if (t2.getcomponame().equals(b.absender)) {
                            // This compares references, not addresses, so an equal but new
                            // SocketAddress object still replaces the stored one.
                            if (t2.socketaddr != absenderport) {
                                synchronized (bekannteterminals) {
                                    t2.socketaddr = absenderport;
                                    bekannteterminals.neuspeichern(absenderip);
                                }
                            }
                            clientcallback.servergefunden(absenderip,
                                    absenderidentifier);
                        }
                    }
                }
                break;
        }

        knotenstatus.getstatus();

        // bei falscher Interfaceversion: Pairing ablehnen
        if (b.senderinterfaceversion != interfaceversion) {
            AppLog.log(TAG, "Falsche Interface empfangen");
            clientcallback.pairingabgelehnt(3,
                    b.senderinterfaceversion, absenderip);
        }

    }

    @Override
    public boolean briefvonsocketverarbeiten(Terminal t, String socketaddrip,
                                             String absender, Brief b) {
        // Matching habe ich schon gehabt
        if (b == null)
            return false;
        AppLog.log(TAG, "briefverarbeiten" + b.toString());

        // Letters not addressed to this device's identifier return false and are left to other
        // handling.
        if (!b.empfaenger.equals(basisprefs.getIdentifier(ctx)))
            return false;

        // gerade epfangener Brief ist fuer mich (denn Empfaenger ist Identifier
        // dieses Devices)

        SocketAddress socketaddr = t.socketaddr;

        switch (knotenstatus.getstatus()) {
            // After the pairing has ended, every letter addressed to this device is taken as
            // handled and dropped.
            case 7:
                return true;

            case 6:
                if (b.typ == 34) {
                    // The server's type 34 answer to the unpairing letter ends the pairing with
                    // reason 5; other letters in status 6 are swallowed.
                    knotenpairingbeenden(5);
                } else {
                    return true;
                }
                break;


            case 5:
                Terminal pt = getpairedserverterminal();
                // Only the paired server may talk to this node while paired; letters from any
                // other terminal return false. Here the paired server must exist, as its result is
                // used without a null check.
                if (!pt.getcomponame().equals(t.getcomponame())) {
                    return false;
                }

                switch (b.typ) {
                    case 31:
                        //hier nichts tun

                        break;

                    case 34:
                        // A type 34 letter from the server ends the pairing; its byte content is
                        // deserialized into the Integer reason passed to the callback.
                        knotenpairingbeenden((Integer) Support.deserializearray(b.byteinhalt, Integer.class, Number.class));
                        break;

                    case 2:
                        return false;

                    default:
                        // Hier kann der Brief weiter getched werden
                        if (!socketaddr.equals(pt.socketaddr)) {
                            synchronized (bekannteterminals) {
                                // Socket wurde geaendert im Laufe der Zeit
                                // -> neu bekannt geben
                                pt.socketaddr = socketaddr;
                                bekannteterminals.neuspeichern(socketaddrip);
                            }
                        }

                        // Brieftransport: Benutzerbriefe gehen als Paket an den Callback
                        if (b.typ >= 30) {
                            // wird in der Service Klasse noch verarbeitet
                            // zum Empfangen

                            return ((clientcallback != null) && clientcallback
                                    .einkommendespaket(new Paket(b)));

                        }
                        break;
                }
                break;

            case 4:

                switch (b.typ) {
                    case 31:
                        // Pairing is confirmed only when the first terminal asked for pairing has
                        // the sender's key; if no terminal is in status 4 the index 0 access
                        // fails.
                        if (getpairringrequestterminals()[0].equals(socketaddrip)) {

                            setserverterminal(socketaddrip);
                            knotenstatus.setstatus(5);
                            clientcallback.pairingok(1);
                        } else
                            return false;

                        break;

                    case 35:
                        // A type 35 refusal is applied only if this terminal is the one asked; it
                        // and the node both go to status 7, and the deserialized reason goes to
                        // pairingabgelehnt.
                        if (t.status == 4L) {
                            t.status = 7L;
                            bekannteterminals.neuspeichern(socketaddrip);
                            knotenstatus.setstatus(7);
                            Object ineinerrichtigenklasse = Support.deserializearray(b.byteinhalt, Integer.class, Number.class);
                            clientcallback.pairingabgelehnt(ineinerrichtigenklasse, b.senderinterfaceversion, socketaddrip);
                        }
                        break;
                }
                break;

            // Statuses 0 and 2 handle no socket letters here, so they return false.
            default:
                return false;
        }

        return true;
    }

    @Override
    public void briefistangekommen(String empf, Brief b) {
        // Any acknowledged letter counts as server contact and delays the next forced server
        // search.
        letzterserverkontakt = System.currentTimeMillis();
    }

    // Die Dummybrief Warteschlange wird gefuettert (und galleert)
    private void queueabbauen() {
        // The whole pass runs under the map's lock, so receive callbacks cannot change terminals
        // while queues are worked and entries removed.
        synchronized (bekannteterminals) {
            Enumeration<String> keys = bekannteterminals.keys();
            boolean warte = false;
            Terminal t = null;
            while (keys.hasMoreElements()) {
                // // Terminaldurchlauf:
                String key = keys.nextElement();
                t = bekannteterminals.get(key);

                // Die warteliste wird abgearbeitet
                long ztdiff = System.currentTimeMillis();

                long zt = t.getfirstaddtime();
                // A non-zero first add time means letters are waiting for this terminal; the delay
                // is measured from the oldest one.
                if (zt != 0) {
                    // wenn bei irgendeinem Terminal Zeit gestoppt ist, ist
                    // warte TRUE
                    warte = true;
                    firstbriefdelay = ztdiff - zt;
                } else {
                    firstbriefdelay = 0;
                    // With DUMMYCYCLECOUNT 60 the counter drops once per idle tick, reaches 0
                    // after 60 idle ticks, and the next tick sends one dummy and resets it. Only
                    // the first idle terminal met in that tick gets the dummy, since the reset
                    // blocks the others.
                    if (m_dummycounter <= 0) {
                        m_dummycounter = DUMMYCYCLECOUNT;

                        // Dummybrief versenden
                        Brief b = new Brief(interfaceversion,
                                basisprefs.getIdentifier(ctx), t.identifier,
                                Brief.rndnum(), 5,
                                null, null, null);

                        briefversenden(t, b);
                    }
                }

                /*
                 * Server neu suchen, wenn Briefe zu lange warten und der Server sich
                 * zu lange nicht gemeldet hat
                 */
                if ((firstbriefdelay > basisprefs
                        .getServerseekdelay(ctx))
                        && ((ztdiff - letzterserverkontakt) > basisprefs
                        .getServerseekdelay(ctx))) {
                    wlanserversuchen();
                }

                // Gives the terminal the current time so it can send or retry its waiting letters.
                t.queueabbauen(ztdiff);

                /* Diese Warnmeldung kommt, wenn ein Brief zu lange wartet - vielleicht gab es
                 * Netzwerkprobleme.
                 */
                if ((firstbriefdelay > basisprefs.getMaxbriefdelay(ctx))
                        && ((ztdiff - t.letztewarnzeit) > basisprefs
                        .getMaxbriefdelay(ctx))) {
                    knotencallback.maxdelayueberschritten(key);
                    t.letztewarnzeit = ztdiff;
                    AppLog.log(TAG, "Max Delay überschritten Client!!!");
                }

                /* Ist der Knoten gepairt, werden nicht gepairte Terminals aus der Liste entfernt.
                 */
                if ((t.status != 5L) && (knotenstatus.getstatus() == 5)) {
                    bekannteterminals.remove(key);
                }
            }

            // wenn brief in Queue warten, dann ausgangssignal
            if (warte) {
                // Waiting letters keep the dummy counter full, so no dummy is sent while real
                // traffic is pending.
                printRSSI();
                m_dummycounter = DUMMYCYCLECOUNT;
            } else {
                AppLog.log(TAG, "Dummy Brief CNT: " + m_dummycounter);
                m_dummycounter--;
                // Only the last terminal of the loop is checked; if its TCP thread is not running,
                // the counter is set to 0 so the next tick sends a dummy at once.
                if ((m_tcpmanager != null) && (t != null)) {
                    if (!m_tcpmanager.IsTCPThreadRunning(t.identifier)) {
                        m_dummycounter = 0;
                        AppLog.log(TAG, "Dummy Brief CNT reset");
                    }
                }
            }
        }
    }

    /**
     * Setting 0 forces a dummy letter on the next idle tick; a larger value delays it by that many
     * idle ticks.
     */
    public void resetDummyBriefCounter(int val) {
        m_dummycounter = val;
    }

    // forward request to server
    @Override
    public int getVoucherOnServer(String code, int validFor, String posIdentifier)
    {
        Brief b = null;
        CGetVoucher getVoucher = null;
        // With a null code no request object is made, and Gson turns null into the JSON literal
        // null, which is still sent.
        if (code != null)
            getVoucher = new CGetVoucher(code, validFor,posIdentifier);
        String gsonVoucher = new Gson().toJson(getVoucher);

        // Type 59 letter carrying the JSON as text; the recipient left null here is set to the
        // paired server by paketversenden, which also returns 0 unless paired.
        b = new Brief(interfaceversion, basisprefs.getIdentifier(ctx), null,
                Brief.rndnum(), 59, gsonVoucher, null, basisprefs.getDeviceName(ctx));
        Paket paket = new Paket(b);
        AppLog.log(TAG, "getVoucherOnServer(), code: " + code);
        return paketversenden(paket);
    }

    @Override
    public int setVoucherOnServer(long serverId, String usedAt, int usedBillId, String usedByBrand,
                                  float usedAmount, String usedInfo)
    {
        Brief b = null;
        CSetVoucher setVoucher = null;
        // Same pattern as getVoucherOnServer with type 57: a null usedAt sends the JSON literal
        // null instead of a request object.
        if (usedAt != null)
            setVoucher = new CSetVoucher(serverId, usedAt, usedBillId, usedByBrand, usedAmount, usedInfo);
        String gsonVoucher = new Gson().toJson(setVoucher);

        b = new Brief(interfaceversion, basisprefs.getIdentifier(ctx), null,
                Brief.rndnum(), 57, gsonVoucher, null, basisprefs.getDeviceName(ctx));
        Paket paket = new Paket(b);
        AppLog.log(TAG, "setVoucherOnServer(), serverId: " + serverId + ", usedAt: " + usedAt);
        return paketversenden(paket);
    }

    /**
     * Requests the server id for the voucher with localId
     * @param localId - voucher local id
     * @return - 1 if the request was queued, else 0
     */
    @Override
    public int getVoucherServerIdOnServer(long localId) {
        // Type 61 request carrying the local id as JSON; it is queued only while paired.
        String gsonGetVoucherGuid = new Gson().toJson(new CGetVoucherServerId(localId));

        Brief b = new Brief(interfaceversion, basisprefs.getIdentifier(ctx), null,
                Brief.rndnum(), 61, gsonGetVoucherGuid, null, basisprefs.getDeviceName(ctx));

        Paket paket = new Paket(b);
        AppLog.log(TAG, "getVoucherServerIdOnServer(), localId: " + localId);
        return paketversenden(paket);
    }

    // send fiscal signature to server
    @Override
    public int fiscalSignature(byte[] byteinhalt)
    {
        // Type 56 letter carrying the signature as byte content and no text; result 1 means
        // queued, not delivered.
        Brief b = new Brief(interfaceversion, basisprefs.getIdentifier(ctx), null,
                Brief.rndnum(), 56, null, byteinhalt, basisprefs.getDeviceName(ctx));

        Paket paket = new Paket(b);
        return paketversenden(paket);
    }

    @Override
    public int print(String printName, byte[] byteinhalt)
    {
        // Type 55 letter with the printer name as text and the print data as bytes, sent to the
        // server like any packet.
        Brief b = new Brief(interfaceversion, basisprefs.getIdentifier(ctx), null,
                Brief.rndnum(), 55, printName, byteinhalt, basisprefs.getDeviceName(ctx));

        Paket paket = new Paket(b);
        return paketversenden(paket);
    }


    @Override
    public int directPrint(String printerName, byte[] byteinhalt)
    {
        // directly call printThread
        clientcallback.directPrint(ctx, printerName, byteinhalt);
        return 1;
    }

    /**
     * computes the time for the client using its time sync correction.
     */
    @Override
    public long getSyncTime() {
        // Adds the stored offset and 5 ms to local time; with local 1,000,000 ms and offset +500
        // ms the result is 1,000,505 ms.
        return System.currentTimeMillis() + syncTimeCorrection + 5;
    }

    @Override
    public void newSyncTime(long serverTimeMillis)
    {
        // receive system time from server and compute offset that is to be applied when sending data

        syncTimeCorrection = serverTimeMillis - System.currentTimeMillis();
        // 5*60*1000 = 300,000 ms. The check runs after the assignment, so syncTimeCorrection holds
        // the new offset in both branches.
        if (Math.abs(syncTimeCorrection) > 5*60*1000)      // => 5 min deviation
        {
            // time sync offset is too large
            // ask the app to terminate
            AppLog.log(TAG, "Time Sync Correction: " + syncTimeCorrection + "ms => Zeit OFFSET verworfen!");
            if ((ctx != null) && !clientAbort)
            {
                clientAbort = true;
                Intent intent = new Intent();
                // Sends an explicit broadcast to the named receiver in this app's package, with a
                // flag extra marking a time error.
                intent.setComponent(new ComponentName(ctx.getPackageName(), "com.velralor.pos.broadcastreceiver.FinishReceiver"));
                intent.setAction("com.velralor.killApp");
                intent.putExtra("timeerror_kill", true);
                ctx.sendBroadcast(intent);
            }
        }
        AppLog.log(TAG, "Time Sync Correction: " + syncTimeCorrection + "ms");
    }


    /*** change Callback */
    public void callbacksetzen(ClientKnotenCallback neucallback) {
        AppLog.log(TAG, "callbacksetzen");
        // The base class and this class each keep a reference to the callback, so both are
        // replaced to keep them pointing to the same object.
        super.callbacksetzen(neucallback);
        clientcallback = neucallback;
    }


}
