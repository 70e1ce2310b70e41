package com.velralor.pos.ipc;

import static com.velralor.pos.PosTest.await;
import static com.velralor.pos.PosTest.query;
import static com.velralor.pos.PosTest.settle;
import static com.velralor.pos.PosTest.tableButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.app.Application;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import app.dialogs.PaymentDialog;
import app.dialogs.TableDialogFragment;
import app.logout.UserSession;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.common.History;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.db.OrderUpDBLokalAdmin;
import com.velralor.pos.gui.BezahlenStornieren;
import com.velralor.pos.gui.OrderUpActivity;
import com.velralor.pos.gui.StartPath;
import com.velralor.shareddb.smartorderservice.OrderUpService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A payment app registered over POSService is asked with the lines being paid: the ticked ones of the pay screen, then all open ones from the table dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class PaymentAppItemsTest {

    @Test
    public void paymentAppGetsThePaidLines() throws Exception {
        OrderUpActivity act = StartPath.launch();
        Application ctx = RuntimeEnvironment.getApplication();
        // back office: Hugo 4.00, Brezn 2.40 with the option Butter 0.60, card, no discount
        DatenbankzugriffLokalAdmin admin = DatenbankzugriffLokalAdmin.getInstanceAndReset(ctx);
        long hugo = PosTest.product(admin, "Hugo", 4f), brezn = PosTest.product(admin, "Brezn", 2.4f);
        long side = admin.newProduktGruppe(admin.getCreateMasterProduktOptionen(brezn).mpoId, "Beilage");
        long butter = admin.InsertProduktOption("Butter", 0.6f, -1, true, 20f, null, false, false, false, false, null);
        OrderUpDBLokalAdmin.getInstance(ctx, false).getWritableDatabase().execSQL("INSERT INTO produkt_optionen_produkt_optionen_gruppe_tmp"
                + " (_popog_produkt_optionen_gruppe_id, _popog_produkt_optionen_id, popog_order) VALUES (?, ?, 1)", new Object[]{side, butter});
        admin.UpdateBezahlart(admin.InsertBezahlart("Karte"), "Karte", 0, null, false);
        long none = admin.InsertRabatte("Kein Rabatt", 0f);
        FragmentActivity tische = StartPath.toTische(act, 1234); // the start and Anna's PIN login
        PosTest.ctx = ctx;
        PosTest.helper = OrderUpService.m_sdhlpr;
        // on Tisch 7: a Hugo at the typed price 4.60 "ohne Eis", a Brezn with Butter, a Hugo
        long user = UserSession.getInstance(ctx).userId, table = Long.parseLong(query("SELECT _id FROM ziel").get(0));
        Datenbankzugriff db = Datenbankzugriff.getInstance(ctx);
        db.HinzufuegenProdukte(hugo, "ohne Eis", null, 0, 4.6f, false, null, 0, 0, 0, null, 0, 0);
        db.HinzufuegenProdukte(brezn, null, List.of(butter), 0, null, false, null, 0, 0, 0, null, 0, 0);
        db.HinzufuegenProdukte(hugo, null, null, 0, null, false, null, 0, 0, 0, null, 0, 0);
        db.NeueBestellTransaktionAbschliessen(table, -1, 0, new History(), false, false, 0L, user, null, null, false, false, null, 0L);
        // the booked Hugo at 4.60 is a priced copy of Hugo: its product id names the price
        long hugo460 = Long.parseLong(query("SELECT _id FROM produkte WHERE p_name='Hugo' AND p_preis>4.5").get(0));

        // the payment app registers for the pay dialog and keeps it open until it closes the payment
        IPOSService pos = POSServiceTest.bind();
        List<String> asked = new ArrayList<>();
        pos.closePaymentDlg(IPOSServicePaymentDlgCallback.Stub.asInterface(POSServiceTest.remote(new IPOSServicePaymentDlgCallback.Stub() {
            @Override public boolean closePaymentDlgCallback(ClosePaymentDlgData data) { asked.add(read(data)); return false; }
        })));

        // table dialog -> pay open items: Brezn ticked and paid
        TableDialogFragment dlg = tableDialog(tische);
        dlg.btnPaySingle.performClick();
        BezahlenStornieren screen = Robolectric.buildActivity(BezahlenStornieren.class, shadowOf(tische).getNextStartedActivity()).setup().get();
        await(() -> screen.cancelFragment.adapter != null && screen.cancelFragment.adapter.getGroupCount() == 3);
        View row = PosTest.views(screen.cancelFragment.Liste, R.id.Bezahl_Checkbox).get(1);
        assertTrue(PosTest.texts((View) row.getParent()).contains("Brezn"));
        row.performClick();
        screen.cancelFragment.payButton.performClick();
        settle();
        pay((PaymentDialog) screen.getSupportFragmentManager().findFragmentByTag("BezahlenDialog"));
        assertEquals(List.of("3.0 [" + brezn + " [" + butter + "] null " + none + " null]"), asked);
        pos.closePayment(true, null, null);
        await(() -> screen.cancelFragment.adapter.getGroupCount() == 2);

        // table dialog -> Payment: both Hugos
        tableDialog(tische).paymentView.performClick();
        settle();
        pay((PaymentDialog) tische.getSupportFragmentManager().findFragmentByTag("BezahlenDialog"));
        assertEquals("8.6 [" + hugo460 + " [] null " + none + " ohne Eis, " + hugo + " [] null " + none + " null]", asked.get(1));
        pos.closePayment(true, null, null);
        settle();
        assertEquals(List.of("3|Brezn", "8.6|Hugo", "8.6|Hugo"), query("SELECT r_sum, p_name FROM rechnungen JOIN bestellungen_produkte ON _r_nummer=rechnungen._id"
                + " JOIN produkte ON produkte._id=_bp_produkt ORDER BY rechnungen._id, p_name"));
    }

    /** Tische: a long click on the table opens its dialog. */
    private static TableDialogFragment tableDialog(FragmentActivity tische) {
        tableButton(tische.getWindow().getDecorView()).performLongClick();
        settle();
        return (TableDialogFragment) tische.getSupportFragmentManager().findFragmentByTag("TischDialog");
    }

    /** Pay in the pay dialog (card, the only type): the payment app is asked. */
    private static void pay(PaymentDialog pay) {
        ((AlertDialog) pay.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The amount and the lines (product, options, free price, discount, comment) as the payment app's copy of ClosePaymentDlgData reads them. */
    private static String read(ClosePaymentDlgData data) {
        Parcel p = Parcel.obtain();
        data.writeToParcel(p, 0);
        p.setDataPosition(0);
        p.readLong();
        float amount = p.readFloat();
        p.readInt(); p.readLong(); p.readFloat(); p.readInt(); p.readFloat(); p.readInt(); p.readString(); // type, second method, tip, refund, provider data
        List<String> lines = new ArrayList<>();
        for (ShopCartDataItems i : p.createTypedArrayList(ShopCartDataItems.CREATOR))
            lines.add(i.getProductId() + " " + Arrays.toString(i.getProductOptions()) + " " + i.getFreePrice() + " " + i.getDiscountId() + " " + i.getComment());
        p.recycle();
        return Math.round(amount * 100) / 100f + " " + lines;
    }
}
