/*
 * Exercises the sync between an in-process Odoo server and the POS database by calling the sync
 * adapters on the test thread. Before each test, the server side and the POS schema are set up,
 * the Odoo test server is started, the provider of the local Odoo tables is registered and the
 * cloud login is made, so each adapter runs with the current user's account. Master-data tests put
 * JSON records on the server, call sync and read the POS tables back. The order test books a paid
 * receipt locally and uploads it, and two further tests check a configuration push and a date
 * conversion.
 */
package com.velralor.pos.sync;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import app.dialogs.SharedDbOpenHelper;
import app.storage.ColumnType;
import com.branovex.addons.masterDataSync.providers.MasterDataSyncProvider;
import com.branovex.addons.masterDataSync.services.MasterDataSyncService;
import com.branovex.core.orm.OModel;
import com.branovex.core.orm.OSQLite;
import com.branovex.core.support.OUser;
import com.branovex.core.utils.ODateUtils;
import com.branovex.core.utils.OPreferenceManager;
import app.logout.UserSession;
import com.branovex.addons.orderDataSync.services.OrderDataSyncService;
import com.branovex.core.account.OdooLogin;
import com.velralor.pos.POSModel;
import com.velralor.pos.PosTest;
import com.velralor.pos.common.History;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import odoo.OdooServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The master data sync the app requests (CloudSupporter.syncMasterDataManually): Odoo server to POS database. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * These fields are set anew for each test in the setup method.
     */
    private Application ctx;
    private OdooServer odoo;
    /**
     * The shared POS database helper that startServer returns; the option-group join query reads
     * it directly.
     */
    private SharedDbOpenHelper posDb;

    /** The server side as the start path prepares it (PosTest), then the Odoo login through OdooLogin. */
    @Before
    public void startServerAndLogin() throws Exception {
        // Cleared first, before startServer and the login below use OSQLite.
        OSQLite.clear();
        posDb = (SharedDbOpenHelper) PosTest.startServer();
        ctx = PosTest.ctx;
        Datenbankzugriff.getInstance(ctx).getSharedDB(); // the app's first access makes the schema

        // A new server for each test, stopped after it in stopOdoo.
        odoo = new OdooServer("kassa@example.com", "geheim");
        // the local Odoo tables (manifest provider of the models' authority)
        Robolectric.setupContentProvider(MasterDataSyncProvider.class, OModel.BASE_AUTHORITY);
        // Logs in against the test server, so OUser.current has the account that the adapters sync
        // with.
        PosTest.cloudLogin(odoo);
    }

    @After
    public void stopOdoo() {
        // Runs after every test, including failed ones, so no server outlives its test.
        odoo.stop();
    }

    @Test
    public void productFromOdooArrivesInPosDatabase() throws Exception {
        odoo.records("product.product").add(new JSONObject().put("id", 31).put("name", "Almdudler")
                .put("htspos_short_name", "ALM").put("list_price", 3.2).put("price_extra", 0.3)
                .put("hts_tax_value", 20.0).put("sale_ok", true).put("htspos_available_in_pos", true)
                .put("is_product_option", false).put("htspos_machines_ids", new JSONArray().put(4).put("Kassa 1"))
                .put("write_date", "2026-12-16 03:00:00"));
        // a product of another machine set stays on the server
        odoo.records("product.product").add(new JSONObject().put("id", 32).put("name", "Fremd")
                .put("htspos_available_in_pos", true).put("is_product_option", false)
                .put("htspos_machines_ids", new JSONArray().put(9).put("Kassa 9")).put("write_date", "2026-12-16 03:00:00"));

        sync();
        // Almdudler carries machine set 4 and arrives with price 3.2 plus 0.3 extra, which is 3.5,
        // short name ALM, tax 20 and a server id. Fremd carries machine 9 and is left out.
        assertEquals(List.of("Almdudler|ALM|3.5|20|true"), posProducts());

        // the price changed on the server reaches the POS product on the next sync
        Thread.sleep(1100);
        // The pause above puts this write date, the current UTC time, after the first sync's time.
        odoo.records("product.product").get(0).put("list_price", 4.2).put("write_date", ODateUtils.getUTCDate());
        sync();
        // The new list price 4.2 plus the unchanged 0.3 extra gives 4.5.
        assertEquals(List.of("Almdudler|ALM|4.5|20|true"), posProducts());

        // a product this device does not hold yet arrives although it was written before the last sync (create-date check)
        odoo.records("product.product").add(new JSONObject().put("id", 33).put("name", "Zipfer").put("htspos_short_name", "ZIP")
                .put("list_price", 4.0).put("hts_tax_value", 20.0).put("sale_ok", true).put("htspos_available_in_pos", true)
                .put("is_product_option", false).put("htspos_machines_ids", new JSONArray().put(4).put("Kassa 1")).put("write_date", "2026-12-16 03:00:00"));
        sync();
        // Two rows: Almdudler and the new Zipfer, while Fremd still stays out.
        assertEquals(2, posProducts().size());
    }

    @Test
    public void optionGroupsOfAProductArriveWithTheirOptions() throws Exception {
        JSONArray kassa1 = new JSONArray().put(4).put("Kassa 1");
        // Set 50 is the option group set the product refers to; group 70 links to it and lists
        // option 60.
        odoo.records("product.option_groups_set").add(new JSONObject().put("id", 50).put("name", "Beilagen")
                .put("active_record", true).put("htspos_machines_ids", kassa1).put("write_date", "2026-12-16 03:00:00"));
        odoo.records("product.options").add(new JSONObject().put("id", 60).put("name", "Pommes").put("list_price", 2.5)
                .put("active", true).put("is_product_option", true).put("htspos_machines_ids", kassa1).put("write_date", "2026-12-16 03:00:00"));
        // the group lists its options in the many-to-many field its join model keeps
        odoo.records("product.options_groups").add(new JSONObject().put("id", 70).put("name", "Beilage").put("active_record", true)
                .put("htspos_machines_ids", kassa1).put("product_option_group_set_id", new JSONArray().put(50).put("Beilagen"))
                .put("set_product_option_id", new JSONArray().put(60)).put("write_date", "2026-12-16 03:00:00"));
        // The product points at set 50, so that set's group and the group's option must follow it
        // into the POS tables.
        odoo.records("product.product").add(new JSONObject().put("id", 31).put("name", "Schnitzel").put("list_price", 12.0)
                .put("sale_ok", true).put("htspos_available_in_pos", true).put("is_product_option", false)
                .put("htspos_machines_ids", kassa1).put("product_option_group_set_id", new JSONArray().put(50).put("Beilagen"))
                .put("write_date", "2026-12-16 03:00:00"));

        sync();
        // The query joins product to group through the master option id, then group to option
        // through the join table; exactly one row, Schnitzel with Beilage and Pommes, is expected.
        assertEquals(List.of("Schnitzel|Beilage|Pommes"), com.velralor.pos.PosTest.rows(posDb.getReadableDatabase().rawQuery(
                "SELECT p.p_name, g.pog_name, o.po_name FROM produkte p JOIN produkt_optionen_gruppe g ON g._pog_master_produkt_optionen_id = p._p_master_produkt_optionen_id"
                        + " JOIN produkt_optionen_produkt_optionen_gruppe j ON j._popog_produkt_optionen_gruppe_id = g._id"
                        + " JOIN produkt_optionen o ON o._id = j._popog_produkt_optionen_id", null)));
    }

    @Test
    public void receiptPaidOnThePosArrivesWithItsLines() throws Exception {
        // Fresh local admin data is built: a user, a table, two products at 3.5 and 4, a cash
        // payment type and a zero discount. It is then moved to the POS database.
        DatenbankzugriffLokalAdmin admin = DatenbankzugriffLokalAdmin.getInstanceAndReset(ctx);
        long anna = PosTest.user(admin, "Anna", 1234);
        long table = admin.InsertZiel("Tisch 7", 4, admin.InsertZielgruppen("Saal"), 0);
        long cola = PosTest.product(admin, "Cola", 3.5f), bier = PosTest.product(admin, "Bier", 4f);
        long bar = admin.InsertBezahlart("Bar");
        admin.UpdateBezahlart(bar, "Bar", 0, null, false);
        long normal = admin.InsertRabatte("Normal", 0f);
        PosTest.transfer(admin);
        sync(); // the POS's own master data gets its cloud rows
        // two lines paid in cash as the pay screen books them (Day.pay)
        UserSession.getInstance(ctx).setUserId(anna);
        Datenbankzugriff db = Datenbankzugriff.getInstance(ctx);
        // Books one line per product with the cash payment type and the zero discount, then closes
        // the order on the table for Anna.
        for (long p : new long[]{cola, bier}) db.HinzufuegenProdukte(p, null, null, 0, null, false, null, bar, normal, 1, null, 0, 0);
        db.NeueBestellTransaktionAbschliessen(table, 0, 0, new History(), false, false, 0L, anna, null, null, false, true, null, 0L);

        // the order-data sync the app requests (CloudSupporter.syncOrderDataManually)
        OrderDataSyncService service = Robolectric.buildService(OrderDataSyncService.class).create().get();
        // Runs the order-data adapter directly for the current account; the server's records are
        // read once it returns.
        service.getSyncAdapter(service, ctx).onPerformSync(OUser.current(ctx).getAccount(), new Bundle(), OrderDataSyncService.AUTHORITY, null, new SyncResult());
        List<JSONObject> receipts = odoo.records("htspos.invoice");
        assertEquals(1, receipts.size());
        // The receipt total is 3.5 plus 4.0, which is 7.5.
        assertEquals(7.5, receipts.get(0).getDouble("amount"), 0.001);
        List<String> lines = new ArrayList<>();
        for (JSONObject line : odoo.records("htspos.order_product"))
            lines.add(line.get("htspos_invoice_id") + "|" + line.getDouble("price_unit") + "|" + line.get("paid_status"));
        // Both lines point at the uploaded receipt's server id, in booking order, with their unit
        // prices and paid status 1.
        assertEquals(List.of(receipts.get(0).get("id") + "|3.5|1", receipts.get(0).get("id") + "|4.0|1"), lines);
        // order, invoice and lines carry the login's machine set and this device's random id (the models' runtime defaults)
        OPreferenceManager pref = new OPreferenceManager(ctx, true);
        String device = pref.getInt("posMachineInsertID", 0) + "|" + pref.getInt("random_device_id", 0);
        // The machine part must be 4, the set the login gave; the random id may be any value.
        assertEquals("4|", device.substring(0, 2));
        List<String> sent = new ArrayList<>();
        for (String model : new String[]{"htspos.order", "htspos.invoice", "htspos.order_product"})
            for (JSONObject row : odoo.records(model)) sent.add(model + ":" + row.get("htspos_machines_ids") + "|" + row.get("random_device_id"));
        // Order, receipt and both lines each carry the same machine and random-id pair, in model
        // order.
        assertEquals(List.of("htspos.order:" + device, "htspos.invoice:" + device, "htspos.order_product:" + device, "htspos.order_product:" + device), sent);
    }

    @Test
    public void settingChangedOnThePosReachesTheServer() throws Exception {
        // the start screen's cash book switch (StartScreenEinstellungenFragment): the POS configuration is sent at once
        OdooLogin.setCashBookEnabled(ctx, true);
        assertEquals(true, OdooLogin.getCashBookEnabled(ctx));
        // The setter stores the flag and sends it at once: the server's first pos.config record
        // already has cash_book true.
        assertEquals(true, odoo.records("pos.config").get(0).opt("cash_book"));
    }

    @Test
    public void numericTimestampSentToADateTimeFieldIsServerDateTimeText() {
        // a long POS column mapped to a server date-time field (POSModel.convertPOSToOdooTypes, as the upload calls it)
        long stamp = 1765854000000L;
        // A one-row cursor with the long in column 0, moved onto that row before the conversion
        // reads it.
        MatrixCursor cursor = new MatrixCursor(new String[]{"b_zeit"});
        cursor.addRow(new Object[]{stamp});
        cursor.moveToFirst();
        ContentValues values = new ContentValues();
        // Converts column 0 from a long to date-time text stored under invoice_time.
        new POSModel(ctx).convertPOSToOdooTypes(values, "invoice_time", cursor, 0, ColumnType.TLong, ColumnType.TDatetime);
        // Parsing the text back must give the same Date; the stamp ends in 000, a whole second, so
        // it survives the text form.
        assertEquals(new Date(stamp), ODateUtils.createDateObject(values.getAsString("invoice_time"), ODateUtils.DEFAULT_FORMAT, false));
    }

    /** As the SyncManager runs the service of the authority CloudSupporter.syncMasterDataManually requests. */
    private void sync() {
        // A plain instance, not built through Robolectric; only its sync adapter is used.
        MasterDataSyncService service = new MasterDataSyncService();
        Bundle extras = new Bundle();
        extras.putBoolean("extra_pos_first", true);
        // Runs the master-data adapter on the test thread with the current account and no provider
        // client, so the POS tables hold the result when it returns.
        service.getSyncAdapter(service, ctx).onPerformSync(OUser.current(ctx).getAccount(), extras, MasterDataSyncService.AUTHORITY, null, new SyncResult());
    }

    private List<String> posProducts() {
        // Products are read through the POS content provider URI, not from the database helper.
        Cursor c = ctx.getContentResolver().query(Uri.parse("content://com.velralor.pos.ipc.POSDataProvider/produkte"),
                new String[]{"p_name", "p_kurzname", "p_preis", "p_steuer", "odoo_id"}, null, null, null);
        List<String> rows = new ArrayList<>();
        // The price gets one decimal in the root locale, so 3.5 reads 3.5 whatever the default
        // locale. The last field is true when the row holds a server id.
        while (c.moveToNext())
            rows.add(c.getString(0) + "|" + c.getString(1) + "|" + String.format(java.util.Locale.ROOT, "%.1f", c.getFloat(2)) + "|" + c.getString(3) + "|" + (c.getLong(4) > 0));
        // Closes the cursor once every row has been read.
        c.close();
        return rows;
    }
}
