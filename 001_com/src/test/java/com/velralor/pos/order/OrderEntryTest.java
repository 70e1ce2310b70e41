package com.velralor.pos.order;

import static com.velralor.pos.PosTest.await;
import static com.velralor.pos.PosTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import app.dialogs.OptionsGroupFragment;
import app.dialogs.TableDialogFragment;
import app.logout.UserSession;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.common.CZiel;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.db.OrderUpDBLokalAdmin;
import com.velralor.pos.gui.BezahlenStornieren;
import com.velralor.pos.gui.Bestellung;
import com.velralor.pos.gui.Tische;
import com.velralor.pos.guihelper.MyProdukteCursorListAdapter;
import com.velralor.pos.guihelper.OptionsGruppeVariantAdapterEingabe;
import com.velralor.pos.guihelper.TableButton;
import com.velralor.shareddb.printer.EpsTMPrintLine;
import com.velralor.shareddb.printer.PrintData;
import com.velralor.shareddb.printer.PrintService;
import com.velralor.shareddb.support.ServiceSupporter;
import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Order entry from Tische: on table 7 two products and one with an option are sent; Tische shows the table occupied with the sum. */
@RunWith(RobolectricTestRunner.class)
public class OrderEntryTest {
    @Test
    public void productsSentOnTable7ShowOnTische() throws Exception {
        Tische tische = tischeWithBackOffice();
        Bestellung screen = openOrder(tische, "Tisch 7");
        await(() -> tile(screen.getWindow().getDecorView(), "Bier") != null); // the tile shows the product's name and price
        assertTrue(PosTest.texts(tile(screen.getWindow().getDecorView(), "Bier")).contains(PreisRunden.PRunden(3.5)));
        clickProduct(screen, "Bier");
        clickProduct(screen, "Schnitzel"); // has an option set: the options dialog opens
        Dialog options = ShadowDialog.getLatestDialog();
        ListView list = (ListView) PosTest.views(options.getWindow().getDecorView(), R.id.po_items_list).get(0);
        View fries = list.getAdapter().getView(0, null, list);
        assertEquals(List.of("Pommes", "+" + PreisRunden.PRunden(2.5)), PosTest.texts(fries));
        fries.performClick(); // the one group's choice saves the dialog
        clickProduct(screen, "Wein");
        await(() -> PosTest.texts(screen.findViewById(R.id.ProduktAuswahlSumme)).contains(PreisRunden.PRunden(22)));
        // the basket's lines: + and - on Bier's line; Schnitzel's line opened shows its option
        basket(screen, "Bier").findViewById(R.id.SpalteAddBt).performClick();
        await(() -> PosTest.texts(basket(screen, "Bier")).contains("2"));
        basket(screen, "Bier").findViewById(R.id.SpalteDeleteBt).performClick();
        await(() -> PosTest.texts(basket(screen, "Bier")).contains("1"));
        basket(screen, "Wein");
        basket(screen, "Schnitzel").findViewById(R.id.SpalteExpandBt).performClick();
        basket(screen, "Pommes\n");
        await(() -> PosTest.texts(screen.findViewById(R.id.ProduktAuswahlSumme)).contains(PreisRunden.PRunden(22)));

        screen.findViewById(R.id.bt_ProduktAbschicken).performClick();
        settle();
        assertTrue(screen.isFinishing());
        // the order starts when its first product went into the basket
        assertEquals(List.of(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date(screen.orderFragment.syncTime))),
                PosTest.query("SELECT b_zeit_start FROM bestellungen"));
        assertEquals(List.of("Bier|1|", "Schnitzel|1|Pommes", "Wein|1|"), PosTest.query("SELECT p_name, z_name='Tisch 7', IFNULL(po_name, '')"
                + " FROM bestellungen_produkte JOIN produkte ON produkte._id=_bp_produkt JOIN bestellungen ON bestellungen._id=_bp_bestellung JOIN ziel ON ziel._id=_b_ziel_id"
                + " LEFT JOIN bestellungen_produkte_optionen ON _bpo_bestellungen_produkte_produkte_optionen=_ba_bestellungen_produkte_produkte_optionen"
                + " LEFT JOIN produkt_optionen ON produkt_optionen._id=_bpo_produkte_optionen WHERE bp_bezahlt=0 ORDER BY p_name"));
        // Tische: table 7 occupied, the open sum in the header
        await(() -> table(tische, "Tisch 7").bestellungVorhanden
                && PreisRunden.PRunden(22).contentEquals(((TextView) tische.findViewById(R.id.total_value)).getText()));
        assertTrue(!table(tische, "Tisch 8").bestellungVorhanden);
    }

    /** Options dialog: of a group only the ticked option is ordered; a group to be ordered whole comes with all its options. */
    @Test
    public void optionsOrderedAsTicked() throws Exception {
        Tische tische = tischeWithBackOffice();
        DatenbankzugriffLokalAdmin admin = DatenbankzugriffLokalAdmin.getInstanceAndReset(PosTest.ctx);
        String[] side = PosTest.query("SELECT _pog_master_produkt_optionen_id, _id FROM produkt_optionen_gruppe").get(0).split("\\|"); // Schnitzel's set, Beilage
        long sauce = admin.newProduktGruppe(Long.parseLong(side[0]), "Sauce"); // ordered whole
        admin.setOrderAll(sauce, true);
        Object[][] more = {{"Reis", side[1]}, {"Ketchup", sauce}, {"Mayo", sauce}};
        for (Object[] o : more)
            OrderUpDBLokalAdmin.getInstance(PosTest.ctx, false).getWritableDatabase().execSQL("INSERT INTO produkt_optionen_produkt_optionen_gruppe_tmp"
                    + " (_popog_produkt_optionen_gruppe_id, _popog_produkt_optionen_id, popog_order) VALUES (?, ?, 2)",
                    new Object[]{o[1], admin.InsertProduktOption((String) o[0], 1f, -1, true, 20f, null, false, false, false, false, null)});
        PosTest.transfer(admin);
        Bestellung screen = openOrder(tische, "Tisch 7");
        clickProduct(screen, "Schnitzel");
        Dialog options = ShadowDialog.getLatestDialog();
        TextView title = options.findViewById(R.id.indicator); // the title over the groups' pages: the first on opening, the second after a swipe
        await(() -> "Beilage".contentEquals(title.getText()));
        swipeLeft(options.findViewById(R.id.pager));
        assertEquals("Sauce", title.getText().toString());
        for (View list : PosTest.views(options.getWindow().getDecorView(), R.id.po_items_list)) // the tabs' lists, Beilage ticked as the user does
            for (int i = 0; i < ((ListView) list).getChildCount(); i++)
                if (PosTest.texts(((ListView) list).getChildAt(i)).contains("Pommes")) ((ListView) list).getChildAt(i).performClick();
        options.findViewById(R.id.saveSupplement).performClick();
        screen.findViewById(R.id.bt_ProduktAbschicken).performClick();
        settle();
        assertEquals(List.of("Ketchup", "Mayo", "Pommes"), PosTest.query("SELECT po_name FROM bestellungen_produkte_optionen"
                + " JOIN produkt_optionen ON produkt_optionen._id=_bpo_produkte_optionen ORDER BY po_name"));
    }

    /** Options list of a group with one choice: a tap on an option that is not available keeps the option ticked before it. */
    @Test
    public void unavailableOptionKeepsTickedOption() {
        MatrixCursor rows = new MatrixCursor(new String[]{"_id", "po_name", "po_preis", "po_verfuegbarkeit"}); // column 3: available when above 0
        rows.addRow(new Object[]{1, "Pommes", 2.5f, 1});
        rows.addRow(new Object[]{2, "Reis", 1f, 0});
        OptionsGruppeVariantAdapterEingabe adapter = new OptionsGruppeVariantAdapterEingabe(RuntimeEnvironment.getApplication(), R.layout.produkt_optionen_eingabe_item,
                OptionsGroupFragment.optionColumns, OptionsGroupFragment.optionViewIds, OptionsGroupFragment.optionCheckDefaults,
                false, false, false, (id, available) -> { }, 3);
        adapter.swapCursor(rows);
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        adapter.getView(0, null, list).performClick();
        adapter.getView(1, null, list).performClick();
        assertEquals(List.of(1L), new ArrayList<>(adapter.mChecked.values()));
    }

    /** On a tablet (font size "1", the big tiles) the tiles show name and price and take taps into the basket. */
    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void tabletTilesTakeTaps() throws Exception {
        Bestellung screen = openOrder(tischeWithBackOffice(), "Tisch 7");
        await(() -> tile(screen.getWindow().getDecorView(), "Wein") != null);
        assertTrue(PosTest.texts(tile(screen.getWindow().getDecorView(), "Wein")).contains(PreisRunden.PRunden(4)));
        clickProduct(screen, "Bier");
        clickProduct(screen, "Wein");
        basket(screen, "Bier");
        basket(screen, "Wein");
    }

    /**
     * Bier is made at a print-only station (mode 1) with a printer: sending the order prints the station bon with the table and the line;
     * where the screen stays open after sending (retail), discarding cancels the sent lines and prints the station's cancel bon.
     */
    @Test
    public void sentOrderPrintsStationBon() throws Exception {
        Tische tische = tischeWithBackOffice();
        PosTest.service.startCommand(0, 1); // the server node, through which print jobs reach PrintService
        ServiceSupporter.getinstance(PosTest.ctx).setAusgabestelleId(0);
        SQLiteDatabase sql = Datenbankzugriff.getInstance(PosTest.ctx).getBackgroundDB();
        sql.execSQL("INSERT INTO printer (_id, pr_name, pr_addr, pr_type, pr_connect_mode) VALUES (2, 'Schank', '127.0.0.1', ?, 0)",
                new Object[]{String.valueOf(PrintData.PRINTER_TYPE_ESC_POS)});
        sql.execSQL("INSERT INTO erzeugerstandort (_id, e_name, e_gang_mode, e_mode, _e_printer_id) VALUES (3, 'Schank', 0, 1, 2)");
        sql.execSQL("UPDATE produkte SET _p_erzeugerstandort_id=3 WHERE p_name='Bier'");
        Bestellung screen = openOrder(tische, "Tisch 7");
        clickProduct(screen, "Bier");
        clickProduct(screen, "Wein");
        // system type retail: the order screen stays open after sending
        PreferenceManager.getDefaultSharedPreferences(PosTest.ctx).edit().putInt("pref_systemType", 1).commit();
        screen.findViewById(R.id.bt_ProduktAbschicken).performClick();
        settle();
        List<String> bon = printed();
        assertTrue(bon.toString(), bon.get(0).endsWith("Tisch 7") && bon.contains("1 x Bier") && !bon.toString().contains("Wein"));

        // discarding then cancels the sent lines: cancelling user, storno rows, the station's cancel bon
        shadowOf(screen).clickMenuItem(R.id.opt_ProduktVerwerfen);
        settle();
        assertEquals(List.of("Bier|2|1", "Wein|2|1"), PosTest.query("SELECT p_name, bp_bezahlt, _bp_bezahlt_user_id=_b_user_id FROM bestellungen_produkte"
                + " JOIN produkte ON produkte._id=_bp_produkt JOIN bestellungen ON bestellungen._id=_bp_bestellung ORDER BY p_name"));
        assertEquals(List.of("1|Bier", "1|Wein"), PosTest.query("SELECT bps_qty, p_name FROM bestellungen_produkte_storno JOIN produkte ON produkte._id=_bps_produkt ORDER BY p_name"));
        bon = printed();
        assertTrue(bon.toString(), bon.get(0).startsWith("STORNO ") && bon.get(0).endsWith("Tisch 7") && bon.contains("STORNO 1 x Bier"));
        PosTest.service.get().stoppeknotenundservice();
    }

    /** The pay screen's "add order" reorders on the table: when the order screen returns, the pay screen shows the new line. */
    @Test
    public void reorderFromPayScreenShowsThere() throws Exception {
        Tische tische = tischeWithBackOffice();
        Bestellung screen = openOrder(tische, "Tisch 7");
        clickProduct(screen, "Bier");
        screen.findViewById(R.id.bt_ProduktAbschicken).performClick();
        settle();
        find(tische.getWindow().getDecorView(), "Tisch 7").getChildAt(0).performLongClick();
        settle();
        ((TableDialogFragment) tische.getSupportFragmentManager().findFragmentByTag("TischDialog")).btnPaySingle.performClick();
        BezahlenStornieren pay = Robolectric.buildActivity(BezahlenStornieren.class, shadowOf(tische).getNextStartedActivity()).setup().get();
        await(() -> pay.cancelFragment.adapter != null && pay.cancelFragment.adapter.getGroupCount() == 1);
        shadowOf(pay).clickMenuItem(R.id.opt_BezahlenAddOrder);
        Intent reorder = shadowOf(pay).getNextStartedActivity();
        WindowManagerGlobal.getInstance().setStoppedState(pay.getActivityToken(), true); // covered by the order screen: no layout, as Activity.performStop does
        Bestellung again = Robolectric.buildActivity(Bestellung.class, reorder).setup().get();
        clickProduct(again, "Wein");
        again.findViewById(R.id.bt_ProduktAbschicken).performClick();
        settle();
        WindowManagerGlobal.getInstance().setStoppedState(pay.getActivityToken(), false);
        shadowOf(pay).receiveResult(reorder, Activity.RESULT_OK, new Intent());
        await(() -> pay.cancelFragment.adapter.getGroupCount() == 2);
    }

    /** The lines of the print jobs sent to PrintService since the last call. */
    static List<String> printed() throws Exception {
        List<String> bon = new ArrayList<>();
        for (Intent i; (i = shadowOf(PosTest.ctx).getNextStartedService()) != null; )
            if (PrintService.class.getName().equals(i.getComponent().getClassName()))
                for (EpsTMPrintLine l : ((PrintData) new ObjectInputStream(new ByteArrayInputStream(i.getByteArrayExtra("PRINTDATA"))).readObject()).mEpsTMPrintLine)
                    bon.add(l.mLineText);
        return bon;
    }

    /** Back office: tables 7 and 8, a product group with Bier 3.50, Wein 4.00 and Schnitzel 12.00 with the option Pommes 2.50, cash, no discount; a logged-in user on Tische. */
    static Tische tischeWithBackOffice() throws Exception {
        return tischeWithBackOffice(admin -> { });
    }

    /** The same back office with more of it (more) before the transfer. */
    static Tische tischeWithBackOffice(java.util.function.Consumer<DatenbankzugriffLokalAdmin> more) throws Exception {
        PosTest.startServer();
        DatenbankzugriffLokalAdmin admin = DatenbankzugriffLokalAdmin.getInstanceAndReset(PosTest.ctx);
        long user = PosTest.user(admin, "Anna", 1234);
        long saal = admin.InsertZielgruppen("Saal");
        admin.InsertZiel("Tisch 7", 4, saal, 0);
        admin.InsertZiel("Tisch 8", 4, saal, 0);
        long food = admin.InsertProduktgruppe("Speisen", 20f);
        long schnitzel = PosTest.product(admin, "Schnitzel", 12f);
        SQLiteDatabase office = OrderUpDBLokalAdmin.getInstance(PosTest.ctx, false).getWritableDatabase();
        for (long p : new long[]{PosTest.product(admin, "Bier", 3.5f), PosTest.product(admin, "Wein", 4f), schnitzel})
            office.execSQL("UPDATE produkte_tmp SET _p_produktgruppe_id=? WHERE _id=?", new Object[]{food, p});
        long side = admin.newProduktGruppe(admin.getCreateMasterProduktOptionen(schnitzel).mpoId, "Beilage");
        long fries = admin.InsertProduktOption("Pommes", 2.5f, -1, true, 20f, null, false, false, false, false, null);
        office.execSQL("INSERT INTO produkt_optionen_produkt_optionen_gruppe_tmp (_popog_produkt_optionen_gruppe_id, _popog_produkt_optionen_id, popog_order)"
                + " VALUES (?, ?, 1)", new Object[]{side, fries});
        // the waiter may also move lines onto a table with open orders (no restricted table change)
        office.execSQL("UPDATE user_tmp SET u_per_ext_tischwechsel=0 WHERE _id=?", new Object[]{user});
        admin.UpdateBezahlart(admin.InsertBezahlart("Bar"), "Bar", 0, null, false);
        admin.InsertRabatte("Kein Rabatt", 0f);
        more.accept(admin);
        PosTest.transfer(admin);
        UserSession.getInstance(PosTest.ctx).setUserId(user);
        Tische tische = Robolectric.buildActivity(Tische.class).setup().get();
        await(() -> find(tische.getWindow().getDecorView(), "Tisch 7") != null);
        return tische;
    }

    /** A click on the table opens the order screen the way Tische starts it. */
    static Bestellung openOrder(Tische tische, String table) {
        ((ViewGroup) find(tische.getWindow().getDecorView(), table)).getChildAt(0).performClick();
        settle();
        Bestellung screen = Robolectric.buildActivity(Bestellung.class, shadowOf(PosTest.ctx).getNextStartedActivity()).setup().get();
        assertEquals(table, ((TextView) screen.findViewById(R.id.ProduktTischNummer)).getText().toString());
        return screen;
    }

    /** Taps the tile of the product with the name on the order screen's product grid, as a user does. */
    public static void clickProduct(Bestellung screen, String name) {
        View[] tile = new View[1];
        await(() -> (tile[0] = tile(screen.getWindow().getDecorView(), name)) != null);
        tap(tile[0]);
    }

    /** The product's (or group's) tile a user sees on the order screen: a shown row of a tile list. */
    static View tile(View v, String name) {
        Rect seen = new Rect();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View c = ((ViewGroup) v).getChildAt(i);
            if (v instanceof AbsListView && ((AbsListView) v).getAdapter() instanceof MyProdukteCursorListAdapter) {
                if (c.getGlobalVisibleRect(seen) && PosTest.texts(c).contains(name)) return c;
            } else if ((c = tile(c, name)) != null) return c;
        }
        return null;
    }

    /** A finger's tap on the middle of what shows of the view, through the window's touch dispatch. */
    public static void tap(View v) {
        Rect seen = new Rect();
        v.getGlobalVisibleRect(seen);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, seen.exactCenterX(), seen.exactCenterY(), 0));
        settle();
    }

    /** A finger's swipe to the left across what shows of the view, through the window's touch dispatch. */
    static void swipeLeft(View v) {
        Rect seen = new Rect();
        v.getGlobalVisibleRect(seen);
        for (int i = 0; i <= 4; i++)
            v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, i * 50, i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP
                    : MotionEvent.ACTION_MOVE, seen.right - seen.width() * (0.1f + 0.2f * i), seen.exactCenterY(), 0));
        settle();
    }

    /** The basket's row showing the text as the waiter finds it: the basket opened with its handle and scrolled on until the row shows. */
    static View basket(Bestellung screen, String text) {
        ExpandableListView lines = screen.orderFragment.getView().findViewById(R.id.Produktliste);
        if (!lines.isShown()) tap(screen.findViewById(R.id.handle_button));
        View[] row = new View[1];
        await(() -> {
            for (int i = 0; i < lines.getChildCount(); i++)
                if (PosTest.texts(lines.getChildAt(i)).contains(text)) return (row[0] = lines.getChildAt(i)) != null;
            lines.setSelection((lines.getFirstVisiblePosition() + 1) % Math.max(1, lines.getCount()));
            return false;
        });
        return row[0];
    }

    /** The state of the table's button on Tische. */
    static CZiel table(Tische tische, String name) {
        return (CZiel) ((ViewGroup) find(tische.getWindow().getDecorView(), name)).getChildAt(0).getTag();
    }

    public static TableButton find(View v, String name) {
        if (v instanceof TableButton && PosTest.texts(v).contains(name)) return (TableButton) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TableButton b = find(((ViewGroup) v).getChildAt(i), name);
            if (b != null) return b;
        }
        return null;
    }
}
