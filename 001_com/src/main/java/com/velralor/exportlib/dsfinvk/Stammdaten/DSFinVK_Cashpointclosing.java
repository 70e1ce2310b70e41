/*
 * Builds the single cash point closing row of the export. The row holds the booking day, a fixed
 * taxonomy version, the first and last order ids, the business name, address and tax ids from
 * configuration values 1 to 3, and two payment totals summed in the database. generate opens the
 * writer with HEADER, fills one Object array column by column in HEADER's order, puts
 * getBasicData() in front and writes that as one line. Query cursors are opened and closed one
 * after another. On success and on an exception alike, the writer is closed before the method
 * ends.
 */
package com.velralor.exportlib.dsfinvk.Stammdaten;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;

import com.velralor.exportlib.CSVWriter;
import com.velralor.exportlib.dsfinvk.DSFinVKAbstract;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DSFinVK_Cashpointclosing extends DSFinVKAbstract {

    private static final String TAG = DSFinVK_Cashpointclosing.class.getSimpleName();

    private static final String CASHPOINTCLOSING__Z_BUCHUNGSTAG       = "Z_BUCHUNGSTAG";
    private static final String CASHPOINTCLOSING__TAXONOMIE_VERSION  = "TAXONOMIE_VERSION";
    private static final String CASHPOINTCLOSING__Z_START_ID          = "Z_START_ID";
    private static final String CASHPOINTCLOSING__Z_ENDE_ID           = "Z_ENDE_ID";
    private static final String CASHPOINTCLOSING__NAME                = "NAME";
    private static final String CASHPOINTCLOSING__STRASSE             = "STRASSE";
    private static final String CASHPOINTCLOSING__PLZ                = "PLZ";
    private static final String CASHPOINTCLOSING__ORT                 = "ORT";
    private static final String CASHPOINTCLOSING__LAND                = "LAND";
    private static final String CASHPOINTCLOSING__STNR                = "STNR";
    private static final String CASHPOINTCLOSING__USTID               = "USTID";
    private static final String CASHPOINTCLOSING__Z_SE_ZAHLUNGEN     = "Z_SE_ZAHLUNGEN";
    private static final String CASHPOINTCLOSING__Z_SE_BARZAHLUNGEN  = "Z_SE_BARZAHLUNGEN";

    /**
     * Each name's position here is the index its value must take in cp inside generate. The
     * trailing S or F marks a text or a numeric column, which matches the strings written at
     * indexes 0 to 10 and the two rounded sums at 11 and 12.
     */
    private static final String[] HEADER = new String[]{CASHPOINTCLOSING__Z_BUCHUNGSTAG,      // . 1 S
                                                        CASHPOINTCLOSING__TAXONOMIE_VERSION,  // . 2 S
                                                        CASHPOINTCLOSING__Z_START_ID,         // . 3 S
                                                        CASHPOINTCLOSING__Z_ENDE_ID,          // . 4 S
                                                        CASHPOINTCLOSING__NAME,               // . 5 S
                                                        CASHPOINTCLOSING__STRASSE,            // . 6 S
                                                        CASHPOINTCLOSING__PLZ,                // . 7 S
                                                        CASHPOINTCLOSING__ORT,                // . 8 S
                                                        CASHPOINTCLOSING__LAND,               // . 9 S
                                                        CASHPOINTCLOSING__STNR,               // .10 S
                                                        CASHPOINTCLOSING__USTID,              // .11 S
                                                        CASHPOINTCLOSING__Z_SE_ZAHLUNGEN,     // .12 F
                                                        CASHPOINTCLOSING__Z_SE_BARZAHLUNGEN   // .13 F
                                                        };


    /**
     * All arguments go unchanged to DSFinVKAbstract; mFileName and mDBdate, read in generate, come
     * from there.
     */
    public DSFinVK_Cashpointclosing(ContentResolver contentResolver, String dbName, String fileName, boolean isFinished, String DSINVK_TRANSACTION_UID, Date dbdate, Bundle config) {
        super(contentResolver, dbName, fileName, isFinished, DSINVK_TRANSACTION_UID, dbdate, config);
    }

    @Override
    public void generate() {
        FileLoggerD(TAG, "generate() start");

        // With a null writer nothing is written and only the start and end of generate are logged.
        CSVWriter write = getCSVWriter(mFileName, HEADER);
        if (write != null)
        {
            try {
                final int colCount = HEADER.length;
                Object[] cp = new Object[colCount];

                //CASHPOINTCLOSING__Z_BUCHUNGSTAG
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // The booking day comes from mDBdate, formatted as year-month-day with dashes in
                // the device's default time zone. The taxonomy version after it is the fixed text
                // 2.2.
                cp[0] = cut(sdf.format(mDBdate), 25);

                //CASHPOINTCLOSING__TAXONOMIE_VERSION
                cp[1] = cut("2.2", 10);

                //CASHPOINTCLOSING__Z_START_ID
                //CASHPOINTCLOSING__Z_ENDE_ID
                Cursor c = query("SELECT MIN(pk_auto_increment), MAX(pk_auto_increment) FROM bestellungen");
                // MIN and MAX without GROUP BY return one row even when bestellungen is empty,
                // with NULL in both columns. The else branch therefore runs only when the cursor
                // holds no row at all.
                if (c.moveToFirst()) {
                    String min = String.valueOf(c.getLong(0));
                    // The end id's suffix starts as _0 and becomes _1 only when the last order's
                    // TSE data has more than one entry; the start id always ends in _0.
                    String second = "_0";


                        boolean hasTSE = hasTSE();
                        if (hasTSE)
                        {
                            // The end order's id comes from getLong, so it is always digits with at
                            // most a leading minus sign.
                            Cursor tseCursor = query("SELECT tse_data FROM bestellungen where pk_auto_increment="+c.getLong(1));
                            // If no order has that id, or the list below is null or has at most
                            // one entry, the suffix stays _0.
                            if (tseCursor.moveToFirst())
                            {
                                List<TSEData> tseArr = getTSEData(tseCursor.getString(0), null);

                                if (tseArr != null && tseArr.size() > 1) {
                                    second = "_1";
                                }
                            }
                            // The TSE cursor is closed here, before the min/max cursor c is closed
                            // further down.
                            tseCursor.close();
                        }


                    // Order ids get an O prefix. With MIN 5, MAX 42 and two TSE entries on order
                    // 42, the columns read O5_0 and O42_1.
                    cp[2] = cut("O"+min+"_0", 40);
                    cp[3] = cut("O"+String.valueOf(c.getLong(1))+second, 40);
                } else {
                    // Empty strings keep both columns present, so the row still has HEADER.length
                    // values.
                    cp[2] = "";
                    cp[3] = "";
                    FileLoggerW(TAG, "NO Z_START_ID, Z_ENDE_ID");
                }
                c.close();

                //CASHPOINTCLOSING__NAME
                cp[4] = cut(getKonfigValue(1), 60);

                //CASHPOINTCLOSING__STRASSE
                //CASHPOINTCLOSING__PLZ
                //CASHPOINTCLOSING__ORT
                //CASHPOINTCLOSING__LAND
                Address address = parseAddress(getKonfigValue(2));
                // Configuration value 2 is split by parseAddress into street, postal code, city
                // and country code. DSFinVK_Location fills its address columns from the same
                // values with the same cut arguments.
                cp[5] = cut(address.street, 60);
                cp[6] = cut(address.plz, 10);
                cp[7] = cut(address.city, 62);
                cp[8] = cut(address.code, 3);

                //CASHPOINTCLOSING__STNR
                //CASHPOINTCLOSING__USTID
                String tax_id = getKonfigValue(3);
                // One configured tax id fills both STNR and USTID, passed to cut with 20 and 15
                // respectively.
                cp[9] = cut(tax_id, 20);
                cp[10] = cut(tax_id, 15);

                //CASHPOINTCLOSING__Z_SE_ZAHLUNGEN
                float s = 0;
                // Adds the total r_sum of all bills to the total b_sum of all bons. The outer SUM
                // skips the NULL an empty table yields, so bills summing to 100.50 with no bons
                // give 100.50, which then goes through round2.
                c = query("SELECT SUM(total) FROM (" +
                              " SELECT SUM(r_sum) as total FROM rechnungen" +
                              " UNION ALL SELECT SUM(b_sum) as total FROM bons" +
                          ")");
                if (c.moveToFirst())
                {
                    s = c.getFloat(0);
                }
                c.close();
                cp[11] = round2(s);

                //CASHPOINTCLOSING__Z_SE_BARZAHLUNGEN
                float cash_total = 0;
                // Only rows whose payment type has ba_fp_paymentTypeIndex 0 count, a bill or bon with
                // its cash lines' part of its sum (sumShare). The WHERE on bezahlart drops rows with
                // no matching payment type despite the LEFT JOIN.
                // Voucher account rows are negated, so a gk_diff_sum of 10.00 adds -10.00.
                c = query("SELECT SUM(total) FROM (" +
                        " SELECT " + sumShare("r_sum", "bestellungen_produkte l WHERE l._r_nummer=rechnungen._id") + " AS total, rechnungen._id as rb_id FROM rechnungen JOIN bestellungen_produkte ON bestellungen_produkte._r_nummer=rechnungen._id LEFT JOIN bezahlart ON bestellungen_produkte._ba_bezahlart=bezahlart._id WHERE bezahlart.ba_fp_paymentTypeIndex=0 GROUP BY rb_id" +
                        " UNION ALL SELECT " + sumShare("b_sum", "bestellungen_produkte_bons lb JOIN bestellungen_produkte l ON l._id=lb._bpb_bestellungen_produkte WHERE lb._bpb_bons=bons._id") + " AS total, bons._id as rb_id FROM bons JOIN bestellungen_produkte_bons ON bestellungen_produkte_bons._bpb_bons=bons._id JOIN bestellungen_produkte ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte LEFT JOIN bezahlart ON bestellungen_produkte._ba_bezahlart=bezahlart._id WHERE bezahlart.ba_fp_paymentTypeIndex=0 GROUP BY rb_id" +
                        " UNION ALL SELECT gk_diff_sum * -1 AS total, gutschein_konto._id as rb_id FROM gutschein_konto LEFT JOIN bezahlart ON gutschein_konto._gk_bezahlart_id=bezahlart._id WHERE bezahlart.ba_fp_paymentTypeIndex=0" +
                        ")");
                // The outer SUM returns one row, so cash_total keeps its starting 0 only when the
                // cursor has no row.
                if (c.moveToFirst())
                {
                    cash_total = c.getFloat(0);
                }
                c.close();
                cp[12] = round2(cash_total);

                // write
                write.writeNext(concat(getBasicData(), cp));

                // Closing here on success, and in the catch on failure, releases the writer on
                // both paths.
                write.close();
            } catch (Exception e) {
                // A failing query or write is logged and generate returns without rethrowing; an
                // error from the close in the catch is swallowed.
                FileLoggerE(TAG, e);
                try {
                    write.close();
                } catch (Exception ignored) {
                }
            }
        }

        FileLoggerD(TAG, "generate() end");
    }
}
