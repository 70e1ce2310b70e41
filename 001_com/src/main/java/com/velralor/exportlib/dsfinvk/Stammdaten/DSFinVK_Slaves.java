/*
 * Writes one row for each terminal that has placed an order, apart from the one whose id equals a
 * chosen cluster username. The first query reads p_username from the id_cluster_assignment_table
 * row with the lowest p_clusternummer. The second selects the distinct g_unique_id of devices
 * linked to bestellungen that differ from it. Each row gets the terminal id and the configured
 * software brand, and all other columns are empty. Cursor c is reused for both queries and is
 * closed on the error path if still open.
 */
package com.velralor.exportlib.dsfinvk.Stammdaten;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;

import com.velralor.exportlib.CSVWriter;
import com.velralor.exportlib.dsfinvk.DSFinVKAbstract;

import java.util.Date;

public class DSFinVK_Slaves extends DSFinVKAbstract {

    private static final String TAG = DSFinVK_Slaves.class.getSimpleName();

    private static final String SLAVES__TERMINAL_ID         = "TERMINAL_ID";
    private static final String SLAVES__TERMINAL_BRAND      = "TERMINAL_BRAND";
    private static final String SLAVES__TERMINAL_MODELL     = "TERMINAL_MODELL";
    private static final String SLAVES__TERMINAL_SERIENNR   = "TERMINAL_SERIENNR";
    private static final String SLAVES__TERMINAL_SW_BRAND   = "TERMINAL_SW_BRAND";
    private static final String SLAVES__TERMINAL_SW_VERSION = "TERMINAL_SW_VERSION";

    private static final String[] HEADER = new String[]{SLAVES__TERMINAL_ID,
                                                        SLAVES__TERMINAL_BRAND,
                                                        SLAVES__TERMINAL_MODELL,
                                                        SLAVES__TERMINAL_SERIENNR,
                                                        SLAVES__TERMINAL_SW_BRAND,
                                                        SLAVES__TERMINAL_SW_VERSION
                                                        };

    public DSFinVK_Slaves(ContentResolver contentResolver, String dbName, String fileName, boolean isFinished, String DSINVK_TRANSACTION_UID,Date dbdate, Bundle config) {
        super(contentResolver, dbName, fileName, isFinished, DSINVK_TRANSACTION_UID, dbdate, config);
    }

    @Override
    public void generate() {
        FileLoggerD(TAG, "generate() start");

        CSVWriter write = getCSVWriter(mFileName, HEADER);
        if (write != null)
        {
            Cursor c = null;
            try {
                // ORDER BY with LIMIT 1 picks the lowest p_clusternummer; when the table has no
                // rows, uuid stays the empty string.
                c = query("SELECT p_username FROM id_cluster_assignment_table ORDER BY p_clusternummer LIMIT 1");
                String uuid = "";
                if (c.moveToFirst()) { uuid = c.getString(0); }
                c.close();

                // sqlEscapeString quotes the value as a SQL string literal, and a null username
                // becomes the text null rather than SQL NULL. Devices whose g_unique_id is NULL
                // never pass the <> test, since comparing with NULL is not true. GROUP BY lists
                // each device once, however many orders it has.
                c = query("SELECT g_unique_id FROM bestellungen JOIN geraete ON geraete._id=bestellungen._b_geraete_id WHERE g_unique_id<>" + DatabaseUtils.sqlEscapeString(uuid == null ? "null" : uuid) + " GROUP BY g_unique_id");
                // When no other device matches, no data row is written.
                if (c.moveToFirst())
                {
                    do
                    {
                        final int colCount = HEADER.length;
                        // A fresh array for each device keeps values from the previous row out of
                        // the next.
                        Object[] cp = new Object[colCount];

                        //SLAVES__TERMINAL_ID
                        cp[0] = cut(c.getString(0), 50);

                        //SLAVES__TERMINAL_BRAND
                        cp[1] = cut("", 50);

                        //SLAVES__TERMINAL_MODELL
                        cp[2] = cut("", 50);

                        //SLAVES__TERMINAL_SERIENNR
                        cp[3] = cut("", 70);

                        //SLAVES__TERMINAL_SW_BRAND
                        cp[4] = cut(getStringExtra("extra_kasse_sw_brand"), 50);

                        //SLAVES__TERMINAL_SW_VERSION
                        cp[5] = cut("", 50);

                        // write
                        write.writeNext(concat(getBasicData(), cp));
                    } while(c.moveToNext());
                } //c.moveToFirst

                c.close();

                write.close();
            } catch (Exception e) {
                // An exception ends this file's export; it is logged and open resources are closed.
                FileLoggerE(TAG, e);
                // If the second query throws, c still points at the first cursor, which is already
                // closed, so isClosed prevents a second close.
                if (c != null && !c.isClosed()) { c.close(); }
                try { write.close(); } catch (Exception ignored) { }
            }
        }

        FileLoggerD(TAG, "generate() end");
    }
}
