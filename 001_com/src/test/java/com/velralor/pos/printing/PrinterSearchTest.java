/*
 * Tests printer discovery in two ways. The first opens the printer screen and clicks search, which
 * must leave the Epson Discovery running. It then reports one device through Discovery and reads
 * each row's texts from the dialog's discover_list. The second starts the LAN search and drives
 * ShadowNsdManager by hand: it delivers a found service to the registered discovery listener and
 * waits for a resolve listener for it. It sets host and port, then delivers the resolved service,
 * and the callback collects the reported names. Both tests depend on that order of found,
 * resolve-listener, then resolved.
 */
package com.velralor.pos.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import androidx.fragment.app.DialogFragment;
import com.epson.epos2.discovery.DeviceInfo;
import com.epson.epos2.discovery.Discovery;
import com.sunmi.externalprinterlibrary2.SearchCallback;
import com.sunmi.externalprinterlibrary2.utils.LanHelper;
import com.velralor.pos.PosTest;
import com.velralor.pos.guimenu.MenuPrinterEingabeActivity;
import android.widget.ListView;
import java.lang.ref.Reference;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNsdManager;

/** The printer screen's search dialog lists the printer the Epson discovery reports; the LAN search reports the printer it resolves. */
@RunWith(RobolectricTestRunner.class)
public class PrinterSearchTest {

    @Test
    public void searchListsDiscoveredPrinter() throws Exception {
        PosTest.startServer();
        MenuPrinterEingabeActivity screen = Robolectric.buildActivity(MenuPrinterEingabeActivity.class).setup().get();
        screen.findViewById(com.velralor.pos.R.id.p_konf_search_bt).performClick();
        // Runs queued main-thread work so the search dialog fragment is committed before
        // findFragmentByTag looks it up.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment search = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("PrinterSearchDialog");
        assertTrue(Discovery.isRunning());

        Discovery.report(new DeviceInfo(0, "TCP:127.0.0.1", "TM-T88V", "127.0.0.1", ""));
        // Runs the list update the report posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = search.getDialog().findViewById(com.velralor.pos.R.id.discover_list);
        List<String> shown = new ArrayList<>();
        // Each row is built fresh (null convertView) and all texts are pooled, so the check does
        // not depend on row order.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            shown.addAll(PosTest.texts(list.getAdapter().getView(i, null, list)));
        assertTrue(shown.toString(), shown.contains("TM-T88V") && shown.contains("127.0.0.1"));
    }

    /** The LAN (Sunmi cloud printer) search reports a printer whose service name is shorter than four characters. */
    @Test
    public void lanSearchReportsPrinterWithShortName() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        List<String> found = new ArrayList<>();
        SearchCallback callback = printer -> found.add(printer.getCloudPrinterInfo().name);
        LanHelper.searchPrinter(ctx, callback);
        ShadowNsdManager nsd = shadowOf((NsdManager) ctx.getSystemService(Context.NSD_SERVICE));
        NsdServiceInfo service = new NsdServiceInfo();
        // Two characters, below the four the test title names.
        service.setServiceName("P1");
        service.setServiceType("_afpovertcp._tcp.");
        // Index 0 is the first listener registered for exactly this service type; get(0) fails if
        // the search used another type string.
        nsd.getDiscoveryListeners("_afpovertcp._tcp.").get(0).onServiceFound(service);
        // The resolve request follows the found event, so this waits until a resolve listener
        // exists for this service.
        PosTest.await(() -> nsd.getResolveListeners(service) != null);
        // Host and port are filled before the resolved callback, as a real resolution would
        // deliver them.
        service.setHost(InetAddress.getByName("127.0.0.1"));
        service.setPort(9100);
        nsd.getResolveListeners(service).get(0).onServiceResolved(service);
        assertEquals(List.of("CloudPrint_P1"), found);
        LanHelper.stopSearchPrinter(ctx);
        // Keeps the callback strongly reachable until after the search stops, so it cannot be
        // reclaimed while results may still arrive.
        Reference.reachabilityFence(callback);
    }
}
