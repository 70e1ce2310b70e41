package com.velralor.pos.cashbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.velralor.pos.PosTest.await;
import static com.velralor.pos.PosTest.rows;
import static org.robolectric.Shadows.shadowOf;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Environment;
import android.widget.Button;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.dialogs.SharedDbOpenHelper;
import app.logout.UserSession;
import app.tutorial.TapTutorials;
import app.ui.CashbookFragment;
import com.branovex.core.account.OdooLogin;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.common.Installation;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.dialogs.CashbookDialog;
import com.velralor.pos.exports.ExportTest;
import com.velralor.pos.gui.Kassenbuch;
import com.velralor.pos.gui.Tische;
import com.velralor.shareddb.databasehelper.SharedDataBaseOpenHelper;
import com.velralor.shareddb.smartorderservice.OrderUpService;
import com.velralor.shareddb.smartorderservice.ServicePreferencesNew;
import com.velralor.shareddb.smartorderservice.ServiceStatesDBOpenHelper;
import com.velralor.shareddb.printer.PrintData;
import com.velralor.shareddb.printer.PrintService;
import com.velralor.shareddb.support.ServiceSupporter;
import escposnet.EscPosNetworkPrinter;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cash book screen: an income booked through its dialog is stored as a bon and shows in list and total. */
@RunWith(RobolectricTestRunner.class)
public class CashbookTest {
    private Application ctx;
    private SharedDataBaseOpenHelper helper;

    @Before
    public void startServer() throws Exception {
        helper = PosTest.startServer();
        ctx = PosTest.ctx;
    }

    /** Anna with the cash book right, cash, the normal discount and (with an address) a receipt printer; the cash book screen, its receipt print on with the printer. */
    private Kassenbuch cashbook(String printerAddress) {
        DatenbankzugriffLokalAdmin admin = DatenbankzugriffLokalAdmin.getInstanceAndReset(ctx);
        long user = PosTest.user(admin, "Anna", 1234);
        long cash = admin.InsertBezahlart("Bar");
        admin.UpdateBezahlart(cash, "Bar", 0, null, false);
        admin.InsertRabatte("Normal", 0f);
        if (printerAddress != null)
            admin.UpdatePrinter(admin.InsertPrinter("Kasse", printerAddress), "Kasse", printerAddress, String.valueOf(PrintData.PRINTER_TYPE_ESC_POS), false, 0, 0, "Kasse", false, null, false);
        assertTrue(admin.copyDB(null, helper, 0, null, null, false, false, p -> { }));

        // logged in as after the PIN; cash book on
        UserSession.getInstance(ctx).setUserId(user);
        OdooLogin.setCashBookEnabled(ctx, true);
        OdooLogin.setCashBookPrintReceipt(ctx, printerAddress != null);
        TapTutorials.markShown(ctx, 10, true);
        Kassenbuch screen = Robolectric.buildActivity(Kassenbuch.class).setup().get();
        await(() -> screen.fragment.totalPvk != Double.MIN_NORMAL);
        return screen;
    }

    /** The income button, the dialog's third income type (its tax fixed at 0), the amount and text typed, OK. */
    private static void income(Kassenbuch screen, String value, String info) {
        book(screen, screen.fragment.buttonLast, 2, value, null, info);
    }

    /** The button, the dialog's type at that place of its list, the amount, the tax rate (if given) and text typed, OK. */
    private static void book(Kassenbuch screen, Button button, int type, String value, String tax, String info) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        CashbookDialog dlg = (CashbookDialog) screen.getSupportFragmentManager().findFragmentByTag("CashbookDialog");
        dlg.mSubTypeSp.setSelection(type);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        dlg.mValueEt.setText(value);
        if (tax != null)
            dlg.mTaxEt.setText(tax);
        dlg.mInfoEt.setText(info);
        ((AlertDialog) dlg.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void incomeBookedInDialogIsStoredAndListed() throws Exception {
        Kassenbuch screen = cashbook(null); // booked without a receipt print
        CashbookFragment book = screen.fragment;
        assertEquals(0, book.adapter.getGroupCount());
        income(screen, "12.50", "Wechselgeld");
        await(() -> book.adapter != null && book.adapter.getGroupCount() == 1);

        int type = ctx.getResources().getIntArray(R.array.cashbook_type_einnahme_vals)[1];
        // stored: one bon with the sum and the booking type, its line on a cash-paid product of that type
        assertEquals(List.of("12.5|" + type), rows(helper.getReadableDatabase().rawQuery("SELECT b_sum, b_type FROM bons", null)));
        assertEquals(List.of(type + "|12.5|1"), rows(helper.getReadableDatabase().rawQuery("SELECT p_type, p_preis, bp_bezahlt"
                + " FROM bestellungen_produkte JOIN produkte ON produkte._id=_bp_produkt JOIN bestellungen_produkte_bons ON _bpb_bestellungen_produkte=bestellungen_produkte._id", null)));
        // shown: the list row (income = type 0) and the cash total
        Cursor c = book.adapter.getCursor();
        c.moveToFirst();
        assertEquals("12.5|Wechselgeld|0", c.getString(c.getColumnIndex("preis")) + "|" + c.getString(c.getColumnIndex("b_info"))
                + "|" + c.getString(c.getColumnIndex("type")));
        List<String> row = PosTest.texts(book.adapter.getGroupView(0, false, null, book.listView));
        assertTrue(row.toString(), row.containsAll(List.of("Wechselgeld", PreisRunden.PRunden(12.5))));
        await(() -> book.totalPvk == 12.5);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < book.totalSwitcher.getChildCount(); i++)
            shown.add(((TextView) book.totalSwitcher.getChildAt(i)).getText().toString());
        assertTrue(shown.toString(), shown.contains(PreisRunden.PRunden(12.5)));
    }

    /** The list shows an expense's (negative) amount in the negative colour, an income's in the positive one. */
    @Test
    public void expenseRowShowsTheNegativeColour() throws Exception {
        Kassenbuch screen = cashbook(null);
        CashbookFragment book = screen.fragment;
        income(screen, "25.50", "Trinkgeld");
        await(() -> book.adapter != null && book.adapter.getGroupCount() == 1);
        book(screen, book.buttonFirst, 1, "9.60", "10", "Reinigung"); // paid from the cash the income brought
        await(() -> book.adapter.getGroupCount() == 2);
        for (int i = 0; i < 2; i++) {
            android.view.View row = book.adapter.getGroupView(i, false, null, book.listView);
            int colour = ((TextView) row.findViewById(2131361897)).getCurrentTextColor();
            assertEquals(PosTest.texts(row).toString(), PosTest.texts(row).contains("Reinigung") ? book.colorNegative : book.colorPositive, colour);
        }
    }

    /**
     * With the receipt print on, an income of a type whose tax the dialog fixes at 0 and an expense with 10 % typed reach
     * the receipt printer with their lines and those rates; Tische's DSFinV-K export books them at those rates.
     */
    @Test
    public void bonsPrintedAndExportedWithTheDialogsRates() throws Exception {
        try (EscPosNetworkPrinter printer = new EscPosNetworkPrinter()) {
            PosTest.service.startCommand(0, 1); // the server node, through which print jobs reach PrintService
            Kassenbuch screen = cashbook(printer.address());
            income(screen, "25.50", "Trinkgeld");
            print(printer, "MwSt 0.0% von 25.50 0.00");
            book(screen, screen.fragment.buttonFirst, 1, "9.60", "10", "Reinigung"); // the first expense type takes a rate
            print(printer, "MwSt 10.0% von -9.60 -0.87");
            String product = ctx.getResources().getStringArray(R.array.cashbook_type_einnahme_entries)[1];
            String bon = printer.text("CP858").replaceAll(" +", " ");
            assertTrue(bon, bon.contains(product + " 25.50") && bon.contains("SUMME 25.50"));

            ExportTest.dayDatabase();
            Tische tische = Robolectric.buildActivity(Tische.class).setup().get();
            PosTest.settle();
            ExportTest.export(tische, 2, "");
            File zip = new File(Environment.getExternalStorageDirectory(), "micropos/export").listFiles((d, n) -> n.endsWith("_DSFinV_K.zip"))[0];
            // USt-Schluessel 5 (not taxable, 0 %) for the income, the key of 10 % (vat.csv) for the expense
            String lines = ExportTest.entry(zip, "lines_vat.csv"), vat = ExportTest.entry(zip, "vat.csv");
            assertTrue(lines, lines.contains(";5;25,5;25,5;0") && lines.contains(";2000;-9,6;-8,73;-0,87"));
            assertTrue(vat, vat.contains(";2000;10,0;"));
        }
    }

    /** The print job the booking started runs in PrintService until the printer has the text. */
    private void print(EscPosNetworkPrinter printer, String text) {
        Intent[] job = new Intent[1];
        await(() -> (job[0] = shadowOf(ctx).getNextStartedService()) != null && PrintService.class.getName().equals(job[0].getComponent().getClassName()));
        Robolectric.buildService(PrintService.class, job[0]).create().startCommand(0, 1);
        await(() -> printer.text("CP858").replaceAll(" +", " ").contains(text));
    }
}
