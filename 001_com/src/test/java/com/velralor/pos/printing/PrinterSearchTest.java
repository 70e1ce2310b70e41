package com.velralor.pos.printing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;
import androidx.fragment.app.DialogFragment;
import com.epson.epos2.discovery.DeviceInfo;
import com.epson.epos2.discovery.Discovery;
import com.velralor.pos.PosTest;
import com.velralor.pos.guimenu.MenuPrinterEingabeActivity;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The printer screen's search dialog lists the printer the Epson discovery reports. */
@RunWith(RobolectricTestRunner.class)
public class PrinterSearchTest {

    @Test
    public void searchListsDiscoveredPrinter() throws Exception {
        PosTest.startServer();
        MenuPrinterEingabeActivity screen = Robolectric.buildActivity(MenuPrinterEingabeActivity.class).setup().get();
        screen.findViewById(com.velralor.pos.R.id.p_konf_search_bt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment search = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("PrinterSearchDialog");
        assertTrue(Discovery.isRunning());

        Discovery.report(new DeviceInfo(0, "TCP:127.0.0.1", "TM-T88V", "127.0.0.1", ""));
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = search.getDialog().findViewById(com.velralor.pos.R.id.discover_list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            shown.addAll(PosTest.texts(list.getAdapter().getView(i, null, list)));
        assertTrue(shown.toString(), shown.contains("TM-T88V") && shown.contains("127.0.0.1"));
    }
}
