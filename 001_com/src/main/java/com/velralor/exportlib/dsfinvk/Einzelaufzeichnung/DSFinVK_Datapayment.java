/*
 * Writes datapayment.csv with one row per bon and payment type. The data comes from a five-branch
 * SQL union over orders, bills, bill voucher entries, bons and bon voucher entries, ordered by bon
 * start time. Each cursor row is expanded once per TSE entry and mapped to six values: the
 * converted payment type, its name, a currency code read from the configuration and two rounded
 * amounts.
 */
package com.velralor.exportlib.dsfinvk.Einzelaufzeichnung;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;

import com.velralor.exportlib.CSVWriter;
import com.velralor.exportlib.dsfinvk.DSFinVKAbstract;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DSFinVK_Datapayment extends DSFinVKAbstract {
    private static final String TAG = DSFinVK_Datapayment.class.getSimpleName();

    private static final String DATAPAYMENT__BON_ID = "BON_ID";
    private static final String DATAPAYMENT__ZAHLART_TYP = "ZAHLART_TYP";
    private static final String DATAPAYMENT__ZAHLART_NAME = "ZAHLART_NAME";
    private static final String DATAPAYMENT__ZAHLWAEH_CODE = "ZAHLWAEH_CODE";
    private static final String DATAPAYMENT__ZAHLWAEH_BETRAG = "ZAHLWAEH_BETRAG";
    private static final String DATAPAYMENT__BASISWAEH_BETRAG = "BASISWAEH_BETRAG";

    private static final String HEADER[] = {DATAPAYMENT__BON_ID, DATAPAYMENT__ZAHLART_TYP, DATAPAYMENT__ZAHLART_NAME, DATAPAYMENT__ZAHLWAEH_CODE, DATAPAYMENT__ZAHLWAEH_BETRAG, DATAPAYMENT__BASISWAEH_BETRAG};

    public DSFinVK_Datapayment(ContentResolver resolver, String dirExportPathTMP, String dbFileName, boolean dbExtInt, String fileName, Date dbDate, Bundle extraInfo) {
        super(resolver, dirExportPathTMP, dbFileName, dbExtInt, fileName, dbDate, extraInfo);
    }

    /**
     *     datapayment enthält die Informationen zu Zahlarten: je BON_ID ein Eintrag pro
     * genutzter Zahlart. Die Anzahl der Zeilen eines Bons kann > 1 sein, wenn mehr als eine
     * Zahlart genutzt wurde.
     */
    @Override
    public void generate(){

        FileLoggerD(TAG, "generate() start");

        CSVWriter writer = getCSVWriter(mFileName, HEADER);
        if (writer == null) {
            FileLoggerD(TAG, "generate() end");
            return;
        }

        try {

            // When false, every branch selects null for _TSE_DATA, and the TSE list below is
            // replaced by a single null, giving exactly one CSV row per cursor row.
            boolean isHaveTSE = hasTSE();

            // The bill and bon branches group by id, payment type index and name. For example, a
            // bill with three lines, two paid in cash and one by card, yields two rows. The
            // voucher branches are not grouped and give one row per gutschein_konto entry of that
            // bill or bon. A bill can therefore carry both a grouped row and a voucher row for the
            // same payment type.
            StringBuilder sql = new StringBuilder();

            // Cursor columns are 0 BON_ID, 1 _ZAHLART_TYP, 2 ZAHLART_NAME, 3 ZAHLWAEH_BETRAG, 4
            // BASISWAEH_BETRAG and 5 _TSE_DATA. Orders (O) get a placeholder row with type -1, an
            // empty name and zero amounts, one per order because DISTINCT folds their products
            // together. Bills (I) and bons (B) give one row per payment type, each carrying the
            // part of r_sum or b_sum of its lines (sumShare). Voucher account rows add gk_diff_sum
            // negated, so a diff of -5.00 is exported as 5.00. ZAHLWAEH_BETRAG is 0 in every branch.
            sql.append("SELECT BON_ID, _ZAHLART_TYP, ZAHLART_NAME, ZAHLWAEH_BETRAG, BASISWAEH_BETRAG, _TSE_DATA FROM (\n")
                    .append("SELECT DISTINCT\n")
                    .append("'O' || bestellungen.pk_auto_increment as BON_ID,\n")
                    .append("-1 as _ZAHLART_TYP,\n")
                    .append("'' as ZAHLART_NAME,\n")
                    .append("0 as ZAHLWAEH_BETRAG,\n")
                    .append("0 as BASISWAEH_BETRAG,\n")
                    .append(isHaveTSE ? "tse_data as _TSE_DATA,\n" : "null as _TSE_DATA,\n")
                    .append("bestellungen.b_zeit as _BON_START\n")
                    .append("FROM bestellungen\n")
                    .append("JOIN bestellungen_produkte ON bestellungen._id=bestellungen_produkte._bp_bestellung\n")
                    .append("LEFT JOIN bezahlart ON bezahlart._id=bestellungen_produkte._ba_bezahlart\n")
                    .append("UNION ALL\n")
                    .append("SELECT\n")
                    .append("'I' || rechnungen.pk_auto_increment as BON_ID,\n")
                    .append("ba_fp_paymentTypeIndex as _ZAHLART_TYP,\n")
                    .append("ba_name as ZAHLART_NAME,\n")
                    .append("0 as ZAHLWAEH_BETRAG,\n")
                    .append(sumShare("r_sum", "bestellungen_produkte l WHERE l._r_nummer=rechnungen._id")).append(" as BASISWAEH_BETRAG,\n")
                    .append(isHaveTSE ? "tse_data as _TSE_DATA,\n" : "null as _TSE_DATA,\n")
                    .append("r_zeit as _BON_START\n")
                    .append("FROM rechnungen\n")
                    .append("JOIN bestellungen_produkte ON bestellungen_produkte._r_nummer=rechnungen._id\n")
                    .append("JOIN bezahlart ON bezahlart._id=bestellungen_produkte._ba_bezahlart\n")
                    .append("GROUP BY rechnungen._id, _ZAHLART_TYP, ZAHLART_NAME\n")
                    .append("UNION ALL\n")
                    .append("SELECT\n")
                    .append("'I' || rechnungen.pk_auto_increment as BON_ID,\n")
                    .append("ba_fp_paymentTypeIndex as _ZAHLART_TYP,\n")
                    .append("ba_name as ZAHLART_NAME,\n")
                    .append("0 as ZAHLWAEH_BETRAG,\n")
                    .append("gk_diff_sum*(-1) as BASISWAEH_BETRAG,\n")
                    .append(isHaveTSE ? "tse_data as _TSE_DATA,\n" : "null as _TSE_DATA,\n")
                    .append("r_zeit as _BON_START\n")
                    .append("FROM rechnungen\n")
                    .append("JOIN bezahlart ON bezahlart._id=gutschein_konto._gk_bezahlart_id\n")
                    .append("JOIN gutschein_konto ON gutschein_konto._gk_rechnung_id=rechnungen._id\n")
                    .append("UNION ALL\n")
                    .append("SELECT\n")
                    .append("'B' || bons.pk_auto_increment as BON_ID,\n")
                    .append("ba_fp_paymentTypeIndex as _ZAHLART_TYP,\n")
                    .append("ba_name as ZAHLART_NAME,\n")
                    .append("0 as ZAHLWAEH_BETRAG,\n")
                    .append(sumShare("b_sum", "bestellungen_produkte_bons lb JOIN bestellungen_produkte l ON l._id=lb._bpb_bestellungen_produkte WHERE lb._bpb_bons=bons._id")).append(" as BASISWAEH_BETRAG,\n")
                    .append(isHaveTSE ? "tse_data as _TSE_DATA,\n" : "null as _TSE_DATA,\n")
                    .append("bons.b_zeit as _BON_START\n")
                    .append("FROM bons\n")
                    .append("JOIN bestellungen_produkte ON bestellungen_produkte_bons._bpb_bons=bons._id\n")
                    .append("JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte\n")
                    .append("JOIN bezahlart ON bezahlart._id=bestellungen_produkte._ba_bezahlart\n")
                    .append("GROUP BY bons._id, _ZAHLART_TYP, ZAHLART_NAME\n")
                    .append("UNION ALL\n")
                    .append("SELECT\n")
                    .append("'B' || bons.pk_auto_increment as BON_ID,\n")
                    .append("ba_fp_paymentTypeIndex as _ZAHLART_TYP,\n")
                    .append("ba_name as ZAHLART_NAME,\n")
                    .append("0 as ZAHLWAEH_BETRAG,\n")
                    .append("gk_diff_sum*(-1) as BASISWAEH_BETRAG,\n")
                    .append(isHaveTSE ? "tse_data as _TSE_DATA,\n" : "null as _TSE_DATA,\n")
                    .append("bons.b_zeit as _BON_START\n")
                    .append("FROM bons\n")
                    .append("JOIN bezahlart ON bezahlart._id=gutschein_konto._gk_bezahlart_id\n")
                    .append("JOIN gutschein_konto ON gutschein_konto._gk_bon_id=bons._id)\n")
                    .append("ORDER BY _BON_START");

            // The outer SELECT drops _BON_START after ordering by it, so only the six listed
            // columns reach the cursor.
            Cursor cursor = query(sql.toString());
            // An empty result writes no data rows; the writer is still closed below.
            if (cursor.moveToFirst()) {
                do {

                    Object[] data = new Object[HEADER.length];

                    List<TSEData> listTseData;

                    if (isHaveTSE) {
                        // Each TSE entry of the row gets its own CSV row and its own index i for
                        // getBON_ID.
                        listTseData = getTSEData(cursor.getString(5), null);
                    } else {
                        listTseData = new ArrayList<TSEData>();
                        listTseData.add(null);
                    }

                    int i = 0;
                    for (TSEData dataTSE : listTseData) {

                        data[0] = getBON_ID(cursor.getString(0), i);
                        // The integer index, including the -1 from the order branch, goes through
                        // convertPaymentTyp, and the text is cut to 25 characters.
                        data[1] = cut(convertPaymentTyp(cursor.getInt(1)), 25);
                        // Order rows carry an empty name here.
                        data[2] = cut(cursor.getString(2), 60);
                        // The currency code is read from the configuration on every row, so all
                        // rows share it. The result is cut to 3 characters.
                        data[3] = cut(getCurrencyISO(getKonfigValue(5)), 3);
                        // Amounts are read as float and rounded to two places. Because the SQL
                        // fixes ZAHLWAEH_BETRAG at 0, this column always holds round2 of 0.
                        data[4] = round2(cursor.getFloat(3));
                        // For order rows this is also round2 of 0, since the order branch has no
                        // amount.
                        data[5] = round2(cursor.getFloat(4));

                        // The basic columns from getBasicData come first, followed by the six
                        // values above.
                        writer.writeNext(concat(getBasicData(), data));

                        i++;
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();

            writer.close();

        } catch (Exception e) {
            // Errors are logged and swallowed after the writer is closed, so the caller sees a
            // normal return and later files are still generated.
            FileLoggerE(TAG, e);
            try {
                writer.close();
            } catch (Exception ignored) {
            }
        }

        FileLoggerD(TAG, "generate() end");
    }
}
