/*
 * Writes one location row: the business name, street, postal code, city, country code and VAT id,
 * read from configuration values 1, 2 and 3. parseAddress splits value 2 into the four address
 * parts. The same configuration values and cut arguments feed the matching columns of
 * DSFinVK_Cashpointclosing, so both files carry one address. A finally block closes the writer.
 */
package com.velralor.exportlib.dsfinvk.Stammdaten;

import android.content.ContentResolver;
import android.os.Bundle;

import com.velralor.exportlib.CSVWriter;
import com.velralor.exportlib.dsfinvk.DSFinVKAbstract;

import java.util.Date;

public class DSFinVK_Location extends DSFinVKAbstract {

    private static final String TAG = DSFinVK_Location.class.getSimpleName();

    private static final String LOCATION__LOC_NAME    = "LOC_NAME";
    private static final String LOCATION__LOC_STRASSE = "LOC_STRASSE";
    private static final String LOCATION__LOC_PLZ     = "LOC_PLZ";
    private static final String LOCATION__LOC_ORT     = "LOC_ORT";
    private static final String LOCATION__LOC_LAND    = "LOC_LAND";
    private static final String LOCATION__LOC_USTID   = "LOC_USTID";

    /**
     * Unlike the other tables, these names carry no type markers. Each name's position is still
     * the index of its value in cp.
     */
    private static final String[] HEADER = new String[]{LOCATION__LOC_NAME,
                                                        LOCATION__LOC_STRASSE,
                                                        LOCATION__LOC_PLZ,
                                                        LOCATION__LOC_ORT,
                                                        LOCATION__LOC_LAND,
                                                        LOCATION__LOC_USTID
                                                        };


    public DSFinVK_Location(ContentResolver contentResolver, String dbName, String fileName, boolean isFinished, String DSINVK_TRANSACTION_UID, Date dbdate, Bundle config) {
        super(contentResolver, dbName, fileName, isFinished, DSINVK_TRANSACTION_UID, dbdate, config);
    }

    @Override
    public void generate() {
        FileLoggerD(TAG, "generate() start");

        // With a null writer no file content is produced; only the start and end are logged.
        CSVWriter write = getCSVWriter(mFileName, HEADER);
        if (write != null)
        {
            try {
                final int colCount = HEADER.length;
                Object[] cp = new Object[colCount];

                //LOCATION__LOC_NAME
                cp[0] = cut(getKonfigValue(1), 60);

                //LOCATION__LOC_STRASSE
                //LOCATION__LOC_PLZ
                //LOCATION__LOC_ORT
                //LOCATION__LOC_LAND
                Address address = parseAddress(getKonfigValue(2));
                // An exception from parseAddress or any cut ends the try before writeNext, so no
                // partial row is written.
                cp[1] = cut(address.street, 60);
                cp[2] = cut(address.plz, 10);
                cp[3] = cut(address.city, 62);
                cp[4] = cut(address.code, 3);

                //LOCATION__LOC_USTID
                cp[5] = cut(getKonfigValue(3), 15);

                // write
                write.writeNext(concat(getBasicData(), cp));
            } catch (Exception e) {
                // The failure is logged and not rethrown; the finally block below still closes the
                // writer.
                FileLoggerE(TAG, e);
            } finally {
                try {
                    write.close();
                } catch (Exception e) {
                    // A failing close is logged, so generate still reaches its end log.
                    FileLoggerE(TAG, e);
                }
            }
        }

        FileLoggerD(TAG, "generate() end");
    }
}
