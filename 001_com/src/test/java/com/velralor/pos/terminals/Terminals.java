package com.velralor.pos.terminals;

import static org.robolectric.Shadows.shadowOf;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import app.dialogs.SharedDbOpenHelper;
import com.velralor.pos.PosTest;
import com.velralor.pos.common.Installation;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.shareddb.databasehelper.ClientDispatcher;
import com.velralor.shareddb.databasehelper.ClientDispatcherEventListener;
import com.velralor.shareddb.databasehelper.DBHelperEventListener;
import com.velralor.shareddb.WlanKnoten.KnotenAbstrakt;
import com.velralor.shareddb.WlanKnoten.WlanClientKnoten;
import com.velralor.shareddb.smartorderservice.ServicePreferencesNew;
import java.io.File;
import java.net.DatagramSocket;
import java.net.ServerSocket;

/**
 * Two terminals in one process. The app under Robolectric is the server: its OrderUpService runs the server node
 * on the ports its settings give. A client terminal is the code's own client node and dispatcher
 * (WlanClientKnoten, ClientDispatcher) over its own database directory with its own identity; the app's
 * process-wide singletons (ServicePreferencesNew, ServiceStatesDBOpenHelper) hold one device's identity only.
 */
final class Terminals {
    private Terminals() { }

    /** The server as the start path prepares it, its node started by the service's start command on free ports of 127.0.0.1. */
    static void startServer() throws Exception {
        PosTest.startServer();
        Context ctx = PosTest.ctx;
        // the communication settings LoadDBTask copies into the service settings
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString("pref_Communication_ClientPort", String.valueOf(freeUdp()))
                .putString("pref_Communication_ServerPort", String.valueOf(freeUdp()))
                .putString("pref_Communication_TCPClientPort", String.valueOf(freeTcp()))
                .putString("pref_Communication_TCPServerPort", String.valueOf(freeTcp())).commit();
        ServicePreferencesNew prefs = ServicePreferencesNew.getinstance(ctx);
        android.content.SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(ctx);
        prefs.setUDPClientPort(ctx, Integer.parseInt(p.getString("pref_Communication_ClientPort", null)));
        prefs.setUDPServerPort(ctx, Integer.parseInt(p.getString("pref_Communication_ServerPort", null)));
        prefs.setTCPClientPort(ctx, Integer.parseInt(p.getString("pref_Communication_TCPClientPort", null)));
        prefs.setTCPServerPort(ctx, Integer.parseInt(p.getString("pref_Communication_TCPServerPort", null)));
        prefs.setTCPoverUDP(ctx, true);
        prefs.setDeviceName(ctx, "Kassa");
        Datenbankzugriff.getInstance(ctx).getSharedDB(); // the app's first access makes the schema and sets the interface version
        // this machine's network as the Wi-Fi reports it: 127.0.0.1/24; clients search its hosts
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F;
        dhcp.netmask = 0x00FFFFFF;
        shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        PosTest.service.startCommand(0, 1);
    }

    static String serverId() {
        return Installation.id(PosTest.ctx);
    }

    private static int freeUdp() throws Exception {
        try (DatagramSocket s = new DatagramSocket(0)) { return s.getLocalPort(); }
    }

    private static int freeTcp() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
    }

    /** A client terminal: the client node and dispatcher with its own identity and database directory. */
    static final class Client implements ClientDispatcherEventListener, DBHelperEventListener {
        final String id;
        final Context ctx;
        final SharedDbOpenHelper helper;
        final WlanClientKnoten node;
        final ClientDispatcher dispatcher;
        volatile String found;
        volatile boolean paired;
        volatile Object refused;
        volatile Object ended;
        volatile String maxDelay;
        volatile String database;

        Client(String id) {
            this.id = id;
            File dir = new File(PosTest.ctx.getFilesDir(), id);
            dir.mkdirs();
            ctx = new ContextWrapper(PosTest.ctx) {
                @Override public File getDatabasePath(String name) { return new File(dir, new File(name).getName()); }
            };
            ServicePreferencesNew prefs = new ServicePreferencesNew() {
                @Override public String getIdentifier(Context c) { return Client.this.id; }
                @Override public String getDeviceName(Context c) { return Client.this.id; }
            };
            helper = new SharedDbOpenHelper(ctx, "client.db", 254);
            node = new WlanClientKnoten(prefs.getVersion(ctx), ctx, prefs, null);
            dispatcher = new ClientDispatcher(ctx, this, null);
            dispatcher.SetWlanClientKnoten(node);
            dispatcher.SetDispatcherSQLCommandListener(helper);
            helper.sethelpereventlistener(this);
            node.start();
        }

        /** Paired, the server's database received and every letter to the server acknowledged. */
        boolean settled() {
            KnotenAbstrakt.Terminal server = node.getpairedserverterminal();
            return database != null && server != null && server.briefqueue.size() == 0;
        }

        void stop() {
            node.stop();
        }

        @Override public void servergefunden(String identifier, String name) { found = identifier; }
        @Override public void pairingok() { paired = true; }
        @Override public void pairingabgelehnt(Object reason, int count, String name) { refused = reason; }
        @Override public void knotenpairingwurdebeendet(Object reason) { ended = reason; }
        @Override public void maxdelayueberschritten(String identifier) { maxDelay = identifier; }
        @Override public boolean startdbcheck() { return false; }
        @Override public void onsqlcommandexecuted(Object arg) { }
        @Override public void dbisgettinglegal(boolean ok, String name) { database = name; }
        @Override public void dbisgettingillegal(String name) { }
    }

    /** The activity of the class the app starts next (30 s at most). */
    static Intent awaitStarted(Class<?> cls) {
        Intent[] found = new Intent[1];
        PosTest.await(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(PosTest.ctx).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }
}
