package com.velralor.pos.ipc;

import static com.velralor.pos.PosTest.await;
import static com.velralor.pos.PosTest.tableButton;
import static com.velralor.pos.PosTest.query;
import static com.velralor.pos.PosTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.dialogs.PaymentDialog;
import app.dialogs.TableDialogFragment;
import app.logout.UserSession;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.gui.Tische;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Another app binds POSService: its order shows on Tische, and the payment it closes (with an invoice line) pays the table. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class POSServiceTest {

    @Test
    public void orderOfAnotherAppShowsOnTischeAndItsClosePaymentPaysIt() throws Exception {
        PosTest.transfer(backOffice());
        IPOSService pos = bind();

        // it takes the payment chosen in the pay dialog and keeps it open (false) until it closes the payment
        List<ClosePaymentDlgData> asked = new ArrayList<>();
        pos.closePaymentDlg(IPOSServicePaymentDlgCallback.Stub.asInterface(remote(new IPOSServicePaymentDlgCallback.Stub() {
            @Override public boolean closePaymentDlgCallback(ClosePaymentDlgData data) { asked.add(data); return false; }
        })));
        // a Cola on table 7 by Anna, named by the rows' primary keys as the other app reads them
        assertEquals(0, pos.newOrder(order(pk("ziel"), pk("user"), pk("produkte"), null)));

        Tische tische = Robolectric.buildActivity(Tische.class).setup().get();
        await(() -> PreisRunden.PRunden(3.5).contentEquals(((TextView) tische.findViewById(R.id.total_value)).getText()));
        tableButton(tische.getWindow().getDecorView()).performLongClick();
        settle();
        TableDialogFragment table = (TableDialogFragment) tische.getSupportFragmentManager().findFragmentByTag("TischDialog");
        assertEquals(3.5f, table.totalPrice, 0.001f);
        table.paymentView.performClick();
        settle();
        PaymentDialog pay = (PaymentDialog) tische.getSupportFragmentManager().findFragmentByTag("BezahlenDialog");
        ((AlertDialog) pay.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(1, asked.size());
        assertEquals(List.of(), query("SELECT * FROM rechnungen"));

        pos.closePayment(true, null, closeData("Terminal 4711"));
        settle();
        assertEquals(List.of("3.5|1|Karte"), query("SELECT r_sum, COUNT(*), ba_name FROM rechnungen JOIN bestellungen_produkte ON _r_nummer=rechnungen._id"
                + " AND bp_bezahlt=1 JOIN bezahlart ON bezahlart._id=_ba_bezahlart"));
    }

    @Test
    public void paidRefundOfAnotherAppIsARefundReceiptWithItsReasonAndLeavesTheOpenOrder() throws Exception {
        DatenbankzugriffLokalAdmin admin = backOffice();
        admin.InsertRabatte("Gutschrift", 200f);
        admin.InsertStornogrund("Retoure");
        admin.InsertProduktOption("Eis", 0.5f, -1, true, 20f, null, false, false, false, false, null);
        PosTest.transfer(admin);
        // the waiter's open order on the order screen: a Cola with ice
        Datenbankzugriff db = Datenbankzugriff.getInstance(PosTest.ctx);
        db.HinzufuegenProdukte(id("produkte"), null, List.of(id("produkt_optionen")), 0, null, false, null, 0, 0, 0, null, 0, 0);
        IPOSService pos = bind();

        // the other app books a paid refund of a Cola with ice (no discount given: the refund discount), reason Retoure
        Parcel p = Parcel.obtain();
        p.writeLong(pk("ziel"));
        p.writeLong(pk("user"));
        p.writeInt(1);
        p.writeInt(1);
        p.writeLong(pk("produkte"));
        p.writeLong(0);
        p.writeLong(pk("bezahlart"));
        p.writeLongArray(new long[]{pk("produkt_optionen")});
        p.writeValue(null);
        p.writeString(null);
        p.writeInt(0);
        p.writeParcelable(null, 0);
        p.writeInt(1);
        p.writeLong(pk("stornogrund"));
        p.writeFloat(0f);
        p.writeFloat(0f);
        p.writeLong(pk("printer"));
        p.writeString("Retoure 12");
        assertEquals(0, pos.newPaidOrder(PaidOrderData.CREATOR.createFromParcel(rewind(p))));

        assertEquals(List.of("-4|1|Retoure|1|Karte"), query("SELECT r_sum, r_refund, sg_name, bp_bezahlt, ba_name FROM rechnungen"
                + " JOIN bestellungen_produkte ON _r_nummer=rechnungen._id JOIN stornogrund ON stornogrund._id=_ba_stornogrund"
                + " JOIN bezahlart ON bezahlart._id=_ba_bezahlart"));
        // the open order keeps its line and its option
        assertEquals(List.of("1|1"), query("SELECT (SELECT COUNT(*) FROM bestellungen_produkte_tmp), COUNT(*) FROM bestellungen_produkte_optionen_tmp"));
    }

    @Test
    public void updateOrderOfAnotherAppPaysTheOrderedLineInPlace() throws Exception {
        PosTest.transfer(backOffice());
        IPOSService pos = bind();
        assertEquals(0, pos.newOrder(order(pk("ziel"), pk("user"), pk("produkte"), "ohne Eis")));
        Datenbankzugriff.getInstance(PosTest.ctx).getBackgroundDB().execSQL("UPDATE bestellungen_produkte SET bp_bearbeitet=1"); // the kitchen is done

        // the other app pays that line by card
        Parcel p = Parcel.obtain();
        p.writeLong(pk("ziel"));
        p.writeLong(pk("user"));
        p.writeInt(0);
        p.writeLong(0);
        p.writeInt(1);
        p.writeInt(1);
        p.writeLong(pk("bestellungen_produkte"));
        p.writeLong(0);
        p.writeLong(pk("bezahlart"));
        p.writeLong(pk("printer"));
        p.writeString(null);
        assertEquals(0, pos.updateOrder(UpdateOrderData.CREATOR.createFromParcel(rewind(p))));

        assertEquals(List.of("3.5|0|1|1|ohne Eis|Karte"), query("SELECT r_sum, r_refund, bp_bezahlt, bp_bearbeitet, bp_kommentar, ba_name"
                + " FROM bestellungen_produkte LEFT JOIN rechnungen ON _r_nummer=rechnungen._id LEFT JOIN bezahlart ON bezahlart._id=_ba_bezahlart"));
    }

    /** Back office: Anna, table 7, a Cola 3.50, the payment type Karte, no discount and a printer. */
    private static DatenbankzugriffLokalAdmin backOffice() throws Exception {
        PosTest.startServer();
        DatenbankzugriffLokalAdmin admin = DatenbankzugriffLokalAdmin.getInstanceAndReset(PosTest.ctx);
        UserSession.getInstance(PosTest.ctx).setUserId(PosTest.user(admin, "Anna", 1234));
        admin.InsertZiel("Tisch 7", 4, admin.InsertZielgruppen("Saal"), 0);
        PosTest.product(admin, "Cola", 3.5f);
        admin.UpdateBezahlart(admin.InsertBezahlart("Karte"), "Karte", 0, null, false);
        admin.InsertRabatte("Kein Rabatt", 0f);
        admin.InsertPrinter("Kasse", "");
        return admin;
    }

    /** The other app binds the service; the binder reaches it as from another process (no local interface). */
    static IPOSService bind() {
        Application ctx = PosTest.ctx;
        IBinder service = Robolectric.buildService(POSService.class).create().get().onBind(new Intent());
        ComponentName name = new ComponentName(ctx, POSService.class);
        shadowOf(ctx).setComponentNameAndServiceForBindService(name, remote(service));
        IPOSService[] pos = new IPOSService[1];
        ctx.bindService(new Intent().setComponent(name), new ServiceConnection() {
            @Override public void onServiceConnected(ComponentName n, IBinder b) { pos[0] = IPOSService.Stub.asInterface(b); }
            @Override public void onServiceDisconnected(ComponentName n) { }
        }, Context.BIND_AUTO_CREATE);
        settle();
        assertTrue(pos[0] instanceof IPOSService.Stub.Proxy);
        return pos[0];
    }

    private static Parcel rewind(Parcel p) {
        p.setDataPosition(0);
        return p;
    }

    private static long id(String table) {
        return Long.parseLong(query("SELECT _id FROM " + table).get(0));
    }

    /** A binder of another process: no local interface, every call goes through transact. */
    static IBinder remote(IBinder local) {
        return new Binder() {
            @Override protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
    }

    private static long pk(String table) {
        return Long.parseLong(query("SELECT pk_auto_increment FROM " + table).get(0));
    }

    /** The order as the other app's copy of OrderData writes it: table, user, one item (product, comment; no options/free price), info. */
    private static OrderData order(long table, long user, long product, String comment) {
        Parcel p = Parcel.obtain();
        p.writeLong(table);
        p.writeLong(user);
        p.writeInt(1);
        p.writeInt(1);
        p.writeLong(product);
        p.writeLongArray(null);
        p.writeString(comment);
        p.writeInt(0);
        p.writeValue(null);
        p.writeParcelable(null, 0);
        p.writeString("Lieferung 12");
        p.setDataPosition(0);
        OrderData order = OrderData.CREATOR.createFromParcel(p);
        p.recycle();
        return order;
    }

    /** The close data as the other app's copy writes it: no provider data, tip, printer, customer or extra items; one invoice line. */
    private static ClosePaymentData closeData(String invoiceLine) {
        Parcel p = Parcel.obtain();
        p.writeString(null);
        p.writeFloat(0f);
        p.writeLong(0);
        p.writeLong(0);
        p.writeInt(-1);
        p.writeInt(1);
        p.writeInt(1);
        p.writeString(invoiceLine);
        p.setDataPosition(0);
        ClosePaymentData data = ClosePaymentData.CREATOR.createFromParcel(p);
        p.recycle();
        return data;
    }

}
