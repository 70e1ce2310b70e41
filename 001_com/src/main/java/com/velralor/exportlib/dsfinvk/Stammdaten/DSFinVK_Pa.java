/*
 * Writes the one agency row. Every column is a fixed placeholder: AGENTUR_ID is the integer 0, and
 * the other seven text columns are empty strings, each still passed to cut with that column's own
 * number. Only getBasicData() brings in outside data.
 */
package com.velralor.exportlib.dsfinvk.Stammdaten;

import android.content.ContentResolver;
import android.os.Bundle;

import com.velralor.exportlib.CSVWriter;
import com.velralor.exportlib.dsfinvk.DSFinVKAbstract;

import java.util.Date;

public class DSFinVK_Pa extends DSFinVKAbstract {

    private static final String TAG = DSFinVK_Pa.class.getSimpleName();

    private static final String PA__AGENTUR_ID      = "AGENTUR_ID";
    private static final String PA__AGENTUR_NAME    = "AGENTUR_NAME";
    private static final String PA__AGENTUR_STRASSE = "AGENTUR_STRASSE";
    private static final String PA__AGENTUR_PLZ     = "AGENTUR_PLZ";
    private static final String PA__AGENTUR_ORT     = "AGENTUR_ORT";
    private static final String PA__AGENTUR_LAND    = "AGENTUR_LAND";
    private static final String PA__AGENTUR_STNR    = "AGENTUR_STNR";
    private static final String PA__AGENTUR_USTID   = "AGENTUR_USTID";

    private static final String[] HEADER = new String[]{PA__AGENTUR_ID,     // .1 I
                                                        PA__AGENTUR_NAME,   // .2 S
                                                        PA__AGENTUR_STRASSE,// .3 S
                                                        PA__AGENTUR_PLZ,    // .4 S
                                                        PA__AGENTUR_ORT,    // .5 S
                                                        PA__AGENTUR_LAND,   // .6 S
                                                        PA__AGENTUR_STNR,   // .7 S
                                                        PA__AGENTUR_USTID   // .8 S
                                                        };

    public DSFinVK_Pa(ContentResolver contentResolver, String dbName, String fileName, boolean isFinished, String DSINVK_TRANSACTION_UID,  Date dbdate, Bundle config) {
        super(contentResolver, dbName, fileName, isFinished, DSINVK_TRANSACTION_UID, dbdate, config);
    }

    @Override
    public void generate() {
        FileLoggerD(TAG, "generate() start");

        // A null writer skips the whole row; only the start and end are logged.
        CSVWriter write = getCSVWriter(mFileName, HEADER);
        if (write != null)
        {
            try {
                final int colCount = HEADER.length;
                // cp holds one value per HEADER entry, eight in all, filled in HEADER's order
                // below.
                Object[] cp = new Object[colCount];

                //PA__AGENTUR_ID
                cp[0] = 0;

                //PA__AGENTUR_NAME
                cp[1] = cut("", 60);

                //PA__AGENTUR_STRASSE
                cp[2] = cut("", 60);

                //PA__AGENTUR_PLZ
                cp[3] = cut("", 10);

                //PA__AGENTUR_ORT
                cp[4] = cut("", 62);

                //PA__AGENTUR_LAND
                cp[5] = cut("", 3);

                //PA__AGENTUR_STNR
                cp[6] = cut("", 20);

                //PA__AGENTUR_USTID
                cp[7] = cut("", 15);


                // write
                write.writeNext(concat(getBasicData(), cp));

                write.close();
            } catch (Exception e) {
                // Any exception from building or writing the row is logged here, and generate goes
                // on to its end log without rethrowing.
                FileLoggerE(TAG, e);
            }
        }

        FileLoggerD(TAG, "generate() end");
    }
}
