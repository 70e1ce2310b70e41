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
        PosTest.startServer();
        Application ctx = PosTest.ctx;
        DatenbankzugriffLokalAdmin admin = DatenbankzugriffLokalAdmin.getInstanceAndReset(ctx);
        long user = PosTest.user(admin, "Anna", 1234);
        admin.InsertZiel("Tisch 7", 4, admin.InsertZielgruppen("Saal"), 0);
        PosTest.product(admin, "Cola", 3.5f);
        admin.UpdateBezahlart(admin.InsertBezahlart("Karte"), "Karte", 0, null, false);
        admin.InsertRabatte("Kein Rabatt", 0f);
        PosTest.transfer(admin);
        UserSession.getInstance(ctx).setUserId(user);

        // the other app binds the service; the binder reaches it as from another process (no local interface)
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

        // it takes the payment chosen in the pay dialog and keeps it open (false) until it closes the payment
        List<ClosePaymentDlgData> asked = new ArrayList<>();
        pos[0].closePaymentDlg(IPOSServicePaymentDlgCallback.Stub.asInterface(remote(new IPOSServicePaymentDlgCallback.Stub() {
            @Override public boolean closePaymentDlgCallback(ClosePaymentDlgData data) { asked.add(data); return false; }
        })));
        // a Cola on table 7 by Anna, named by the rows' primary keys as the other app reads them
        assertEquals(0, pos[0].newOrder(order(pk("ziel"), pk("user"), pk("produkte"))));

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

        pos[0].closePayment(true, null, closeData("Terminal 4711"));
        settle();
        assertEquals(List.of("3.5|1|Karte"), query("SELECT r_sum, COUNT(*), ba_name FROM rechnungen JOIN bestellungen_produkte ON _r_nummer=rechnungen._id"
                + " AND bp_bezahlt=1 JOIN bezahlart ON bezahlart._id=_ba_bezahlart"));
    }

    /** A binder of another process: no local interface, every call goes through transact. */
    private static IBinder remote(IBinder local) {
        return new Binder() {
            @Override protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
    }

    private static long pk(String table) {
        return Long.parseLong(query("SELECT pk_auto_increment FROM " + table).get(0));
    }

    /** The order as the other app's copy of OrderData writes it: table, user, one item (product, no options/comment/free price), info. */
    private static OrderData order(long table, long user, long product) {
        Parcel p = Parcel.obtain();
        p.writeLong(table);
        p.writeLong(user);
        p.writeInt(1);
        p.writeInt(1);
        p.writeLong(product);
        p.writeLongArray(null);
        p.writeString(null);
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
