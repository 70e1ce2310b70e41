/*
 * Writes allocation_groups.csv with one row per bon and target name, taken from orders, bills and
 * bons that the SQL merges into one list ordered by start time. For each cursor row, the TSE data
 * string is expanded into a list, and one CSV row is written per list entry. getBON_ID receives
 * the index of that entry.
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

public class DSFinVK_AllocationGroups extends DSFinVKAbstract {
    private static final String TAG = DSFinVK_AllocationGroups.class.getSimpleName();

    private static final String ALLOCATIONGROUPS__BON_ID = "BON_ID";
    private static final String ALLOCATIONGROUPS__ABRECHNUNGSKREIS = "ABRECHNUNGSKREIS";

    private static final String HEADER[] = {ALLOCATIONGROUPS__BON_ID, ALLOCATIONGROUPS__ABRECHNUNGSKREIS};

    public DSFinVK_AllocationGroups(ContentResolver resolver, String dirExportPathTMP, String dbFileName, boolean dbExtInt, String fileName, Date dbDate, Bundle extraInfo) {
        super(resolver, dirExportPathTMP, dbFileName, dbExtInt, fileName, dbDate, extraInfo);
    }

    /**
     *     Allocationgroups beinhaltet die Abrechnungskreise (Ziele) je BON_ID.
     * Ein BON kann zu mehr als einem Datensatz in allocationgroups führen, wenn die zugehörigen
     * Bestellungen an verschiedene Ziele gesendet wurden.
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

            // Decides whether the query reads tse_data at all. Without TSE, each branch selects
            // null in its place, so the cursor columns stay 0 to 2.
            boolean isHaveTSE = hasTSE();

            StringBuilder sql = new StringBuilder();

            // Each order gives one row, and it needs a matching ziel row because of the inner
            // join. Bills and bons reach their target through their products' orders, and DISTINCT
            // folds repeated rows. So a bill whose products came from orders sent to two targets
            // yields two rows, one per target name.
            sql.append("SELECT BON_ID, ABRECHNUNGSKREIS, _TSE_DATA FROM (\n")
                    .append("SELECT \n")
                    .append("'O' || bestellungen.pk_auto_increment as BON_ID,\n")
                    .append("z_name as ABRECHNUNGSKREIS,\n")
                    .append(isHaveTSE ? "tse_data as _TSE_DATA,\n" : "null as _TSE_DATA,\n")
                    .append("bestellungen.b_zeit as _BON_START\n")
                    .append("FROM bestellungen\n")
                    .append("JOIN ziel ON ziel._id=bestellungen._b_ziel_id\n")
                    .append("UNION ALL\n")
                    .append("SELECT DISTINCT\n")
                    .append("'I' || rechnungen.pk_auto_increment as BON_ID,\n")
                    .append("z_name as ABRECHNUNGSKREIS,\n")
                    .append(isHaveTSE ? "rechnungen.tse_data as _TSE_DATA,\n" : "null as _TSE_DATA,\n")
                    .append("r_zeit as _BON_START\n")
                    .append("FROM rechnungen\n")
                    .append("JOIN bestellungen_produkte ON bestellungen_produkte._r_nummer=rechnungen._id\n")
                    .append("JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung\n")
                    .append("JOIN ziel ON ziel._id=bestellungen._b_ziel_id\n")
                    .append("UNION ALL\n")
                    .append("SELECT DISTINCT\n")
                    .append("'B' || bons.pk_auto_increment as BON_ID,\n")
                    .append("z_name as ABRECHNUNGSKREIS,\n")
                    .append(isHaveTSE ? "bons.tse_data as _TSE_DATA,\n" : "null as _TSE_DATA,\n")
                    .append("bons.b_zeit as _BON_START\n")
                    .append("FROM bons\n")
                    .append("JOIN bestellungen_produkte ON bestellungen_produkte_bons._bpb_bons=bons._id\n")
                    .append("JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte\n")
                    .append("JOIN bestellungen ON bestellungen._id=bestellungen_produkte._bp_bestellung\n")
                    .append("JOIN ziel ON ziel._id=bestellungen._b_ziel_id)\n")
                    .append("ORDER BY _BON_START");

            Cursor cursor = query(sql.toString());
            // An empty result skips the loop, so no data rows are written.
            if (cursor.moveToFirst()) {
                do {

                    Object[] data = new Object[HEADER.length];

                    List<TSEData> listTseData;

                    if (isHaveTSE) {
                        listTseData = getTSEData(cursor.getString(2), null);
                    } else {
                        // A list holding one null makes the loop below run exactly once per cursor
                        // row when there is no TSE.
                        listTseData = new ArrayList<TSEData>();
                        listTseData.add(null);
                    }

                    int i = 0;
                    // With TSE, the number of rows written for a cursor row equals the size of the
                    // list from getTSEData, and an empty list writes none.
                    for (TSEData dataTSE : listTseData) {

                        // i counts this cursor row's TSE entries from 0, so a row with two entries
                        // calls getBON_ID with 0 and then with 1.
                        data[0] = getBON_ID(cursor.getString(0), i);
                        data[1] = cut(cursor.getString(1), 50);

                        writer.writeNext(concat(getBasicData(), data));

                        i++;
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();

            writer.close();

        } catch (Exception e) {
            // Failures inside the try are logged and the writer is closed. generate then returns
            // normally, so generateAll goes on to the next file.
            FileLoggerE(TAG, e);
            try {
                writer.close();
            } catch (Exception ignored) {
            }
        }

        FileLoggerD(TAG, "generate() end");
    }
}
