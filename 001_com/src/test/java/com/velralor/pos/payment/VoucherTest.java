package com.velralor.pos.payment;

import static com.velralor.pos.PosTest.await;
import static com.velralor.pos.PosTest.query;
import static com.velralor.pos.PosTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.app.Application;
import android.content.SyncResult;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import androidx.appcompat.app.AlertDialog;
import app.dialogs.PaymentDialog;
import app.dialogs.TableDialogFragment;
import app.dialogs.VoucherDialog;
import app.dialogs.VoucherInputDialog;
import app.logout.UserSession;
import com.branovex.addons.masterDataSync.providers.MasterDataSyncProvider;
import com.branovex.addons.orderDataSync.services.OrderDataSyncService;
import com.branovex.core.orm.OModel;
import com.branovex.core.orm.OSQLite;
import com.branovex.core.support.OUser;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.common.CVoucherCheck;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.History;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.common.VariantHelper;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.db.OrderUpDBLokalAdmin;
import com.velralor.pos.gui.Bestellung;
import com.velralor.pos.gui.Gutscheine;
import com.velralor.pos.gui.Tische;
import com.velralor.pos.guihelper.MyProdukteCursorListAdapter;
import com.velralor.pos.guihelper.TableButton;
import com.velralor.pos.guihelper.TableSubButton;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import odoo.OdooServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A voucher sold on the order screen and redeemed in a payment: its rest stays on it in the voucher list. */
@RunWith(RobolectricTestRunner.class)
public class VoucherTest {
    private OdooServer odoo;
    private Tische tische;

    @After
    public void stopOdoo() {
        odoo.stop();
    }

    @Test
    public void voucherOf20RedeemedFor15KeepsItsRest() throws Exception {
        long table = backOfficeAndOdoo();
        // order screen: the voucher product asks for amount and code (a new code), the line goes to the table
        tische = Robolectric.buildActivity(Tische.class).setup().get();
        settle();
        ((ViewGroup) tableButton(tische.getWindow().getDecorView(), TableButton.class)).getChildAt(0).performClick();
        settle();
        Bestellung order = Robolectric.buildActivity(Bestellung.class, shadowOf(PosTest.ctx).getNextStartedActivity()).setup().get();
        com.velralor.pos.order.OrderEntryTest.clickProduct(order, "Gutschein");
        VoucherInputDialog sell = (VoucherInputDialog) order.getSupportFragmentManager().findFragmentByTag("GutscheinInputDialog");
        sell.optionsList.performItemClick(null, 0, 0); // a code of our own
        sell.codeInput.setText("GS-20");
        sell.codeInput.onEditorAction(6);
        sell.amountInput.setText("20"); // its free price
        ((AlertDialog) sell.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        order.findViewById(R.id.bt_ProduktAbschicken).performClick();
        settle();
        // the voucher line paid in cash from the table dialog: the voucher of 20 is kept and synced to the server
        payAll(1, 2000);
        assertEquals(List.of("GS-20|20.00"), query("SELECT g_code, printf('%.2f', g_amount) FROM gutschein"));
        long receipt = Long.parseLong(query("SELECT _id FROM rechnungen").get(0));
        assertTrue(PosTest.rows(Datenbankzugriff.getInstance(PosTest.ctx).getRechnungenProdukte(receipt, null)).get(0).endsWith("|1|Gutschein|20")); // its line
        orderDataSync();
        assertEquals(20.0, odoo.records("htspos.voucher").get(0).getDouble("amount"), 0.001);

        // a menu of 15 paid by voucher: an unknown code is refused, GS-20 is taken with its 20 and the rest stays on it
        Datenbankzugriff db = Datenbankzugriff.getInstance(PosTest.ctx);
        db.HinzufuegenProdukte(menu, null, null, 0, null, false, null, 0, 0, 0, null, 0, 0);
        db.NeueBestellTransaktionAbschliessen(table, -1, 0, new History(), false, false, 0L, user, null, null, false, false, null, 0L);
        VoucherDialog redeem = payAll(2, 1500);
        checkCode(redeem, "XX-99");
        assertEquals(PosTest.ctx.getString(R.string.p_err_voucher_notfound), ShadowToast.getTextOfLatestToast());
        checkCode(redeem, "GS-20");
        assertEquals(PreisRunden.PRunden(5f), redeem.titleLabel.getText().toString()); // the rest
        assertEquals(2, ((CVoucherCheck) redeem.tags.get(0)).mType); // checked as the payment type's voucher type
        ((AlertDialog) redeem.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(List.of("GS-20|5.00|null"), query("SELECT g_code, printf('%.2f', g_amount), g_used_at FROM gutschein"));
        // after the next sync the server holds the rest: a second check offers only it
        orderDataSync();
        assertEquals(5.0, odoo.records("htspos.voucher").get(0).getDouble("amount"), 0.001);
        db.HinzufuegenProdukte(menu, null, null, 0, null, false, null, 0, 0, 0, null, 0, 0);
        db.NeueBestellTransaktionAbschliessen(table, -1, 0, new History(), false, false, 0L, user, null, null, false, false, null, 0L);
        VoucherDialog again = payAll(2, 1500);
        checkCode(again, "GS-20");
        assertEquals(PreisRunden.PRundenSimple(5f), again.amountInput.getText().toString());

        // Gutscheine lists the voucher with its rest
        Gutscheine list = Robolectric.buildActivity(Gutscheine.class).setup().get();
        await(() -> list.fragment.adapter.getItemCount() == 1);
        androidx.recyclerview.widget.RecyclerView rv = list.fragment.recyclerView;
        rv.measure(800, 1280);
        rv.layout(0, 0, 800, 1280);
        List<String> shown = PosTest.texts(rv.getChildAt(0));
        assertTrue(shown.toString(), shown.contains("GS-20") && shown.contains(PreisRunden.PRunden(5f)));
    }

    private long user, menu;

    /** Back office (waiter, table, voucher product at a free price (type 203), a menu of 15, cash and voucher payment), an Odoo account, the rest option "stays on the voucher". */
    private long backOfficeAndOdoo() throws Exception {
        OSQLite.clear();
        PosTest.startServer();
        Application ctx = PosTest.ctx;
        Datenbankzugriff.getInstance(ctx).getSharedDB();
        DatenbankzugriffLokalAdmin admin = DatenbankzugriffLokalAdmin.getInstanceAndReset(ctx);
        user = PosTest.user(admin, "Anna", 1234);
        long table = admin.InsertZiel("Tisch 7", 4, admin.InsertZielgruppen("Saal"), 0);
        long voucher = PosTest.product(admin, "Gutschein", 20f);
        menu = PosTest.product(admin, "Menü", 15f);
        long food = admin.InsertProduktgruppe("Speisen", 20f);
        admin.UpdateBezahlart(admin.InsertBezahlart("Bar"), "Bar", 0, null, false);
        long pay = admin.InsertBezahlart("Gutschein");
        admin.UpdateBezahlart(pay, "Gutschein", 40, null, false);
        admin.InsertRabatte("Kein Rabatt", 0f);
        SQLiteDatabase office = OrderUpDBLokalAdmin.getInstance(ctx, false).getWritableDatabase();
        office.execSQL("UPDATE produkte_tmp SET _p_produktgruppe_id=?, p_type=203, p_preis=NULL WHERE _id=?", new Object[]{food, voucher});
        office.execSQL("UPDATE bezahlart_tmp SET ba_generic_config='{\"voucherType\":2}' WHERE _id=?", new Object[]{pay});
        PosTest.transfer(admin);
        UserSession.getInstance(ctx).setUserId(user);
        File config = new File(VariantHelper.getExternalPath(ctx), "micropos/config.cfg");
        config.getParentFile().mkdirs();
        Files.writeString(config.toPath(), "defaultVoucherOptionPositive=2\n");
        java.lang.reflect.Field loaded = ConfigFile.class.getDeclaredField("mInstance");
        loaded.setAccessible(true);
        loaded.set(null, null); // read anew, as after the app's start

        odoo = new OdooServer("kassa@example.com", "geheim");
        Robolectric.setupContentProvider(MasterDataSyncProvider.class, OModel.BASE_AUTHORITY);
        PosTest.cloudLogin(odoo);
        return table;
    }

    /** Tische's table dialog pays all open lines: payment type row, given amount, confirm; returns the voucher dialog if one opened. */
    private VoucherDialog payAll(int paymentRow, int given) {
        tische = Robolectric.buildActivity(Tische.class).setup().get();
        settle();
        tableButton(tische.getWindow().getDecorView(), TableSubButton.class).performLongClick();
        settle();
        TableDialogFragment dlg = (TableDialogFragment) tische.getSupportFragmentManager().findFragmentByTag("TischDialog");
        assertEquals(given / 100f, dlg.totalPrice, 0.001f); // the table's open lines at their prices
        dlg.paymentView.performClick();
        settle();
        PaymentDialog pay = (PaymentDialog) tische.getSupportFragmentManager().findFragmentByTag("BezahlenDialog");
        pay.bezahlartList.performItemClick(null, paymentRow - 1, pay.bezahlartList.getItemIdAtPosition(paymentRow - 1));
        pay.givenEdit.setValue(given);
        ((AlertDialog) pay.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        return (VoucherDialog) tische.getSupportFragmentManager().findFragmentByTag("GutscheinDialog");
    }

    /** Types the code into the voucher dialog and lets the server check it. */
    private static void checkCode(VoucherDialog dialog, String code) {
        dialog.codeInput.setText(code);
        dialog.codeInput.onEditorAction(6);
        settle();
        settle();
    }

    /** As the SyncManager runs the order-data sync the app requests (CloudSupporter.syncOrderDataManually). */
    private static void orderDataSync() {
        OrderDataSyncService service = Robolectric.buildService(OrderDataSyncService.class).create().get();
        service.getSyncAdapter(service, PosTest.ctx).onPerformSync(OUser.current(PosTest.ctx).getAccount(), new Bundle(), OrderDataSyncService.AUTHORITY, null, new SyncResult());
    }


    @SuppressWarnings("unchecked")
    private static <T extends View> T tableButton(View v, Class<T> type) {
        if (type.isInstance(v)) return (T) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T b = tableButton(((ViewGroup) v).getChildAt(i), type);
            if (b != null) return b;
        }
        return null;
    }
}
