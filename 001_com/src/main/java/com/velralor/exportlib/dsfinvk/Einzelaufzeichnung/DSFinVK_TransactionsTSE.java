/*
 * Builds the "Transactions_TSE" CSV with one line per TSE entry of every order, invoice and bon.
 * When hasTSE() is true, one query reads each record's raw TSE data together with a fixed process
 * type, ordered by time. getTSEData then expands each row into entries, which are cut to column
 * limits and written after getBasicData(). Without TSE the writer is opened and closed with no
 * data rows. Exceptions are logged and the writer is closed on both the normal and the error path.
 */
package com.velralor.exportlib.dsfinvk.Einzelaufzeichnung;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;

import com.velralor.exportlib.CSVWriter;
import com.velralor.exportlib.dsfinvk.DSFinVKAbstract;

import java.util.Date;
import java.util.List;

/**
 * File "Transactions_TSE"
 *
 */
public class DSFinVK_TransactionsTSE extends DSFinVKAbstract {
    /**
     * Tag used for every debug and error log line of this export.
     */
    private static final String TAG = DSFinVK_TransactionsTSE.class.getSimpleName();

    private static final String TRANSACTIONSTSE__BON_ID = "BON_ID";
    private static final String TRANSACTIONSTSE__TSE_ID = "TSE_ID";
    private static final String TRANSACTIONSTSE__TSE_TANR = "TSE_TANR";
    private static final String TRANSACTIONSTSE__TSE_TA_START = "TSE_TA_START";
    private static final String TRANSACTIONSTSE__TSE_TA_ENDE = "TSE_TA_ENDE";
    private static final String TRANSACTIONSTSE__TSE_TA_VORGANGSART = "TSE_TA_VORGANGSART";
    private static final String TRANSACTIONSTSE__TSE_TA_SIGZ = "TSE_TA_SIGZ";
    private static final String TRANSACTIONSTSE__TSE_TA_SIG = "TSE_TA_SIG";
    private static final String TRANSACTIONSTSE__TSE_TA_FEHLER = "TSE_TA_FEHLER";
    private static final String TRANSACTIONSTSE__TSE_VORGANGSDATEN = "TSE_VORGANGSDATEN";

    /**
     * The order here fixes obj slots 0 to 9 in generate(); obj is sized from HEADER.length.
     */
    private static final String[] HEADER = {
            TRANSACTIONSTSE__BON_ID, TRANSACTIONSTSE__TSE_ID, TRANSACTIONSTSE__TSE_TANR, TRANSACTIONSTSE__TSE_TA_START, TRANSACTIONSTSE__TSE_TA_ENDE,
            TRANSACTIONSTSE__TSE_TA_VORGANGSART, TRANSACTIONSTSE__TSE_TA_SIGZ, TRANSACTIONSTSE__TSE_TA_SIG, TRANSACTIONSTSE__TSE_TA_FEHLER,
            TRANSACTIONSTSE__TSE_VORGANGSDATEN
    };

    public DSFinVK_TransactionsTSE(ContentResolver contentResolver, String uuid, String getFilename, boolean hasTSE, String exportVersion, Date toDate, Bundle options) {
        super(contentResolver, uuid, getFilename, hasTSE, exportVersion, toDate, options);
    }

    @Override
    public void generate() {
        FileLoggerD(TAG, "generate() start");

        // A null writer skips everything except the start and end debug lines.
        CSVWriter writer = getCSVWriter(mFileName, HEADER);
        if (writer != null) {
            try {
                Cursor cursor;
                String sql;

                // Without TSE no query runs, and the writer is closed right away below.
                if (hasTSE()) {
                    // The 'O', 'I' and 'B' prefixes match those of the Transactions export, so
                    // BON_IDs refer to the same records. The outer SELECT drops _BON_START, which
                    // only serves the sort, leaving columns 0 BON_ID, 1 _TSE_DATA and 2
                    // TSE_TA_VORGANGSART. No tables are joined, so each record yields exactly one
                    // row.
                    sql = "SELECT BON_ID, _TSE_DATA, TSE_TA_VORGANGSART FROM (\n" +
                            "SELECT \n" +
                            "'O' || bestellungen.pk_auto_increment as BON_ID,\n" +
                            "tse_data as _TSE_DATA,\n" +
                            "'Bestellung-V1' as TSE_TA_VORGANGSART,\n" +
                            "b_zeit as _BON_START\n" + // temp Spalte!
                            "FROM bestellungen\n" +
                            "UNION ALL\n" +
                            "SELECT \n" +
                            "'I' || rechnungen.pk_auto_increment as BON_ID,\n" +
                            "tse_data as _TSE_DATA,\n" +
                            "'Kassenbeleg-V1' as TSE_TA_VORGANGSART,\n" +
                            "r_zeit as _BON_START\n" + // temp Spalte!
                            "FROM rechnungen\n" +
                            "UNION ALL\n" +
                            "SELECT \n" +
                            "'B' || bons.pk_auto_increment as BON_ID,\n" +
                            "tse_data as _TSE_DATA,\n" +
                            "'Kassenbeleg-V1' as TSE_TA_VORGANGSART,\n" +
                            "bons.b_zeit as _BON_START\n" + // temp Spalte!
                            "FROM bons)\n" +
                            "ORDER BY _BON_START";

                    cursor = query(sql);
                    // The inner try/finally closes the cursor before any exception reaches the
                    // outer catch.
                    try {
                    if (cursor.moveToFirst()) {
                        do {
                            Object[] obj = new Object[HEADER.length];

                            // mehrfach, bei neuen, alten, echten, unechten TSE-Daten
                            final List<TSEData> tseDataList = getTSEData(cursor.getString(1), cursor.getString(2));

                            // Same running-index scheme as in Transactions, starting at 0 per
                            // cursor row, so both files derive their BON_IDs the same way.
                            int i = 0;
                            for (final TSEData tsed : tseDataList) {
                                obj[0] = getBON_ID(cursor.getString(0), i++);   // BON_ID
                                // TSE_ID, TSE_TANR, TSE_TA_SIGZ and TSE_VORGANGSDATEN are written
                                // as returned; only the string fields below are cut, e.g. the
                                // signature to 512 and the error text to 200.
                                obj[1] = tsed.mTSE_ID;                          // TSE_ID
                                obj[2] = tsed.mTSE_TANR;                        // TSE_TANR
                                obj[3] = cut(tsed.mTSE_TA_START, 30);           // TSE_TA_START
                                obj[4] = cut(tsed.mTSE_TA_ENDE, 30);            // TSE_TA_ENDE
                                obj[5] = cut(tsed.mTSE_TA_VORGANGSART, 30);     // TSE_TA_VORGANGSART
                                obj[6] = tsed.mTSE_TA_SIGZ;                     // TSE_TA_SIGZ
                                obj[7] = cut(tsed.mTSE_TA_SIG, 512);            // TSE_TA_SIG
                                obj[8] = cut(tsed.mTSE_TA_FEHLER, 200);         // TSE_TA_FEHLER
                                obj[9] = tsed.mTSE_TA_VORGANGSDATEN;            // TSE_VORGANGSDATEN

                                // Each line is the base columns from getBasicData() followed by
                                // these ten TSE values.
                                writer.writeNext(concat(getBasicData(), obj));
                            }
                        } while (cursor.moveToNext());
                    }
                    } finally {
                        cursor.close();
                    }
                }

                // Closed here only on success; if anything above throws, the catch block closes it
                // instead.
                writer.close();
            } catch (Exception ex) {
                // One failing record aborts all following ones; lines already written remain.
                FileLoggerE(TAG, ex);
                try {
                    writer.close();
                } catch (Exception closeEx) {
                    FileLoggerE(TAG, closeEx);
                }
            }
        }

        FileLoggerD(TAG, "generate() end");
    }
}
