/*
 * Writes the one cash register row. Device brand and model come from android.os.Build, the serial
 * number is derived from the TSE client info, software brand and version come from the
 * configuration string extras, and the base currency code comes from configuration value 5.
 * KEINE_UST_ZUORDNUNG is the fixed text 0. The values go into an array in HEADER's order, prefixed
 * with getBasicData(), and a finally block closes the writer whether or not the row was written.
 */
package com.velralor.exportlib.dsfinvk.Stammdaten;

import android.content.ContentResolver;
import android.os.Build;
import android.os.Bundle;

import com.velralor.exportlib.CSVWriter;
import com.velralor.exportlib.dsfinvk.DSFinVKAbstract;

import java.util.Date;

public class DSFinVK_Cashregister extends DSFinVKAbstract {

    private static final String TAG = DSFinVK_Cashregister.class.getSimpleName();

    private static final String CASHREGISTER__KASSE_BRAND       = "KASSE_BRAND";
    private static final String CASHREGISTER__KASSE_MODELL      = "KASSE_MODELL";
    private static final String CASHREGISTER__KASSE_SERIENNR    = "KASSE_SERIENNR";
    private static final String CASHREGISTER__KASSE_SW_BRAND    = "KASSE_SW_BRAND";
    private static final String CASHREGISTER__KASSE_SW_VERSION  = "KASSE_SW_VERSION";
    private static final String CASHREGISTER__KASSE_BASISWAEH_CODE  = "KASSE_BASISWAEH_CODE";
    private static final String CASHREGISTER__KEINE_UST_ZUORDNUNG    = "KEINE_UST_ZUORDNUNG";

    /**
     * The order of these names is the order in which generate fills cp. A new column needs its
     * value placed at the matching index.
     */
    private static final String[] HEADER = new String[]{CASHREGISTER__KASSE_BRAND,      // . 1 S
                                                        CASHREGISTER__KASSE_MODELL,     // . 2 S
                                                        CASHREGISTER__KASSE_SERIENNR,   // . 3 S
                                                        CASHREGISTER__KASSE_SW_BRAND,   // . 4 S
                                                        CASHREGISTER__KASSE_SW_VERSION, // . 5 S
                                                        CASHREGISTER__KASSE_BASISWAEH_CODE, // . 6 S
                                                        CASHREGISTER__KEINE_UST_ZUORDNUNG   // . 7 S
                                                        };

    public DSFinVK_Cashregister(ContentResolver contentResolver, String dbName, String fileName, boolean isFinished, String DSINVK_TRANSACTION_UID, Date dbdate, Bundle config) {
        super(contentResolver, dbName, fileName, isFinished, DSINVK_TRANSACTION_UID, dbdate, config);
    }

    @Override
    public void generate() {
        FileLoggerD(TAG, "generate() start");

        // A null writer means nothing is written; only the start and end are logged.
        CSVWriter write = getCSVWriter(mFileName, HEADER);
        if (write != null)
        {
            try {
                final int colCount = HEADER.length;
                Object[] cp = new Object[colCount];

                //CASHREGISTER__KASSE_BRAND
                cp[0] = cut(Build.BRAND, 50);

                //CASHREGISTER__KASSE_MODELL
                cp[1] = cut(Build.MODEL, 50);

                //CASHREGISTER__KASSE_SERIENNR
                cp[2] = cut(getKASSE_SERIENNR(getTSEClientInfo()), 70);

                //CASHREGISTER__KASSE_SW_BRAND
                //CASHREGISTER__KASSE_SW_VERSION
                cp[3] = cut(getStringExtra("extra_kasse_sw_brand"), 50);
                // Both software columns come from string extras, under extra_kasse_sw_brand and
                // extra_kasse_sw_version. DSFinVK_Slaves reuses the brand extra for each terminal
                // row.
                cp[4] = cut(getStringExtra("extra_kasse_sw_version"), 50);

                //CASHREGISTER__KASSE_BASISWAEH_CODE
                cp[5] = cut(getCurrencyISO(getKonfigValue(5)), 3);

                //CASHREGISTER__KEINE_UST_ZUORDNUNG
                cp[6] = "0";

                // write
                write.writeNext(concat(getBasicData(), cp));
            } catch (Exception e) {
                // A failure while building the row is logged and the row is dropped, because
                // writeNext is the last step in the try; finally still closes the writer.
                FileLoggerE(TAG, e);
            } finally {
                // A failing close is logged instead of thrown, so a close error does not escape
                // generate.
                try {
                    write.close();
                } catch (Exception e) {
                    FileLoggerE(TAG, e);
                }
            }
        }

        FileLoggerD(TAG, "generate() end");
    }
}
