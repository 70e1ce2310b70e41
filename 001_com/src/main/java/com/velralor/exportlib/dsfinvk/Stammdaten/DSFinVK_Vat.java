/*
 * Writes one row for each distinct tax rate used by active products and product options. The query
 * collects each product's p_steuer and p_steuer_sec and each option's po_steuer and po_steuer_sec,
 * for rows whose active flag exceeds 1 and whose value is not NULL. It groups them so each rate
 * appears once. convertVat maps each rate to a key, a rate and a description for the three
 * columns. A finally block closes both the cursor and the writer.
 */
package com.velralor.exportlib.dsfinvk.Stammdaten;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;

import com.velralor.exportlib.CSVWriter;
import com.velralor.exportlib.dsfinvk.DSFinVKAbstract;

import java.util.Date;

public class DSFinVK_Vat extends DSFinVKAbstract {

    private static final String TAG = DSFinVK_Vat.class.getSimpleName();

    private static final String VAT__UST_SCHLUESSEL = "UST_SCHLUESSEL";
    private static final String VAT__UST_SATZ       = "UST_SATZ";
    private static final String VAT__UST_BESCHR     = "UST_BESCHR";

    private static final String[] HEADER = new String[]{VAT__UST_SCHLUESSEL,
                                                        VAT__UST_SATZ,
                                                        VAT__UST_BESCHR
                                                        };

    public DSFinVK_Vat(ContentResolver contentResolver, String dbName, String fileName, boolean isFinished, String DSINVK_TRANSACTION_UID, Date dbdate, Bundle config) {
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
                // UNION ALL keeps duplicates and GROUP BY then merges them. Products with rates 10
                // and 5 and an option with 10 give the groups 5 and 10, hence two rows.
                c = query("SELECT steuer FROM (" +
                                "SELECT p_steuer AS steuer FROM produkte WHERE p_aktiv>1 AND p_steuer NOT NULL" +
                                " UNION ALL SELECT p_steuer_sec AS steuer FROM produkte WHERE p_aktiv>1 AND p_steuer_sec NOT NULL" +
                                " UNION ALL SELECT po_steuer AS steuer FROM produkt_optionen WHERE po_aktiv>1 AND po_steuer NOT NULL" +
                                " UNION ALL SELECT po_steuer_sec AS steuer FROM produkt_optionen WHERE po_aktiv>1 AND po_steuer_sec NOT NULL" +
                            ") GROUP BY steuer");
                // If no active product or option has a tax value, only the empty-check fails and
                // no data row is written.
                if (c.moveToFirst())
                {
                    do
                    {
                        final int colCount = HEADER.length;
                        Object[] cp = new Object[colCount];

                        // The rate is read as a float; the key, stored rate and description all
                        // come from convertVat.
                        VatType vat_type = convertVat(c.getFloat(0));

                        //VAT__UST_SCHLUESSEL
                        cp[0] = vat_type.mId;
                        //VAT__UST_SATZ
                        cp[1] = vat_type.mSatz;
                        //VAT__UST_BESCHR
                        cp[2] = cut(vat_type.mBeschreibung, 55);

                        // write
                        write.writeNext(concat(getBasicData(), cp));
                    } while(c.moveToNext());
                } //c.moveToFirst

            } catch (Exception e) {
                FileLoggerE(TAG, e);
            } finally {
                // c is still null when the query itself threw, which is why it is checked before
                // closing.
                if (c != null) c.close();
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
