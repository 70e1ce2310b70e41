package com.velralor.pos.peripherals;

import static com.velralor.pos.PosTest.await;
import static com.velralor.pos.PosTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.MediaPlayer;
import android.view.Display;
import androidx.appcompat.app.AlertDialog;
import app.dialogs.PaymentDialog;
import app.display.CustomerDisplayManager;
import app.display.PlaybackState;
import app.display.TextDisplay;
import app.display.VideoDisplay;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.VariantHelper;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.gui.Bestellung;
import com.velralor.pos.present.CustomerDislpayService;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A second display: the order's items and total show on it, then the payment's amount and its change. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land") // a landscape till: the display service makes its presentations only then
public class CustomerDisplayTest {
    @After
    public void dropManager() {
        CustomerDisplayManager.instance = null; // the process's manager; each test is a new start
    }

    /** A second presentation display, and the display service that the app's bind reaches. */
    private static CustomerDislpayService secondDisplay(Application ctx) {
        int second = ShadowDisplayManager.addDisplay("w1920dp-h1080dp");
        shadowOf(ctx.getSystemService(DisplayManager.class).getDisplay(second)).setFlags(Display.FLAG_PRESENTATION);
        // Robolectric creates no service for bindService: the display service as the system creates it for the app's bind
        CustomerDislpayService service = Robolectric.buildService(CustomerDislpayService.class).create().get();
        shadowOf(ctx).setComponentNameAndServiceForBindServiceForIntent(new Intent(ctx, CustomerDislpayService.class),
                new ComponentName(ctx, CustomerDislpayService.class), service.onBind(null));
        return service;
    }

    @Test
    public void orderThenPaymentShowOnSecondDisplay() throws Exception {
        Application ctx = PeripheralsSetup.ctx();
        CustomerDislpayService service = secondDisplay(ctx);

        Bestellung screen = PeripheralsSetup.orderScreen(office -> { });
        com.velralor.pos.order.OrderEntryTest.clickProduct(screen, "Bier");
        com.velralor.pos.order.OrderEntryTest.clickProduct(screen, "Bier");
        com.velralor.pos.order.OrderEntryTest.clickProduct(screen, "Käse");
        VideoDisplay menu = service.auxPresentation;
        await(() -> menu.shown && menu.mlv.getCount() == 2);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < menu.mlv.getCount(); i++)
            rows.add(String.join(" ", PosTest.texts(menu.mlv.getAdapter().getView(i, null, menu.mlv))));
        assertEquals(List.of("2 Bier " + PreisRunden.PRunden(7f), "1 Käse " + PreisRunden.PRunden(20f)), rows);
        assertEquals(PreisRunden.PRunden(27f), menu.titleView.getText().toString());

        screen.findViewById(R.id.bt_ProduktBezahlen).performClick();
        settle();
        TextDisplay pay = service.secondaryPresentation;
        assertTrue(pay.shown);
        assertEquals(ctx.getString(R.string.title_order_t) + " " + PreisRunden.PRunden(27f), pay.pTitle.getText() + " " + pay.pAmount.getText());
        PaymentDialog dlg = (PaymentDialog) screen.getSupportFragmentManager().findFragmentByTag("BezahlenDialog");
        dlg.givenEdit.setValue(3000);
        ((AlertDialog) dlg.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(ctx.getString(R.string.uberschrityte_pay) + " " + ctx.getString(R.string.memo) + " " + PreisRunden.PRunden(3f),
                pay.pTitle.getText() + " " + pay.pTime.getText());
    }

    /** A display call that fails just after the bind (the payment dialog then reinitialises) leaves the display bound again. */
    @Test
    public void failedCallSoonAfterBindBindsAgain() {
        Application ctx = PeripheralsSetup.ctx();
        secondDisplay(ctx);
        CustomerDisplayManager display = CustomerDisplayManager.initialise(ctx);
        await(() -> display.bound);
        display.reinitialise();
        await(() -> display.bound);
    }

    /** The display service destroyed (as the manager's stop before a new bind does): the presentation it showed leaves the second display. */
    @Test
    public void destroyedServiceDismissesItsPresentation() {
        CustomerDislpayService service = secondDisplay(PeripheralsSetup.ctx());
        PlaybackState shown = service.mainPresentation;
        assertTrue(shown.isShowing());
        service.onDestroy();
        assertFalse(shown.isShowing());
    }

    /** A video as the display's background: the display service destroyed releases the video's player with its presentation. */
    @Test
    public void destroyedServiceReleasesTheVideo() throws Exception {
        Application ctx = PeripheralsSetup.ctx();
        File clip = new File(VariantHelper.getExternalPath(ctx), "micropos/clip.mp4");
        clip.getParentFile().mkdirs();
        Files.writeString(clip.toPath(), "");
        Files.writeString(new File(clip.getParentFile(), "config.cfg").toPath(), "customerDisplayBackgroundFile=clip.mp4\n");
        Field loaded = ConfigFile.class.getDeclaredField("mInstance");
        loaded.setAccessible(true);
        loaded.set(null, null); // read anew, as after the app's start
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        CustomerDislpayService service = secondDisplay(ctx);
        MediaPlayer player = service.mainPresentation.renderer.mediaPlayer;
        assertTrue(player.isPlaying());
        service.onDestroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
