/*
 * Writes one TSE row from getTSEInfo(): the id, serial, signature algorithm, time format, data
 * encoding, public key and two certificate parts. When getTSEInfo returns null, the array keeps
 * its null entries and the row is still written with only the getBasicData() values set. The
 * writer is closed after writeNext on success, and a close is attempted again in the catch.
 */
package com.velralor.exportlib.dsfinvk.Stammdaten;

import android.content.ContentResolver;
import android.os.Bundle;

import com.velralor.exportlib.CSVWriter;
import com.velralor.exportlib.dsfinvk.DSFinVKAbstract;

import java.util.Date;

public class DSFinVK_Tse extends DSFinVKAbstract {

    private static final String TAG = DSFinVK_Tse.class.getSimpleName();

    private static final String TSE__TSE_ID             = "TSE_ID";
    private static final String TSE__TSE_SERIAL         = "TSE_SERIAL";
    private static final String TSE__TSE_SIG_ALGO       = "TSE_SIG_ALGO";
    private static final String TSE__TSE_ZEITFORMAT     = "TSE_ZEITFORMAT";
    private static final String TSE__TSE_PD_ENCODING    = "TSE_PD_ENCODING";
    private static final String TSE__TSE_PUBLIC_KEY     = "TSE_PUBLIC_KEY";
    private static final String TSE__TSE_ZERTIFIKAT_I   = "TSE_ZERTIFIKAT_I";
    private static final String TSE__TSE_ZERTIFIKAT_II  = "TSE_ZERTIFIKAT_II";

    private static final String[] HEADER = new String[]{TSE__TSE_ID,            //  1 I
                                                        TSE__TSE_SERIAL,        //  2 S
                                                        TSE__TSE_SIG_ALGO,      //  3 S
                                                        TSE__TSE_ZEITFORMAT,    //  4 S
                                                        TSE__TSE_PD_ENCODING,   //  5 S
                                                        TSE__TSE_PUBLIC_KEY,    //  6 S
                                                        TSE__TSE_ZERTIFIKAT_I,  //  7 S
                                                        TSE__TSE_ZERTIFIKAT_II  //  8 S
                                                        };

    public DSFinVK_Tse(ContentResolver contentResolver, String dbName, String fileName, boolean isFinished, String DSINVK_TRANSACTION_UID, Date dbdate, Bundle config) {
        super(contentResolver, dbName, fileName, isFinished, DSINVK_TRANSACTION_UID, dbdate, config);
    }

    @Override
    public void generate() {
        FileLoggerD(TAG, "generate() start");

        CSVWriter write = getCSVWriter(mFileName, HEADER);
        if (write != null)
        {
            try {
                final int colCount = HEADER.length;
                Object[] cp = new Object[colCount];

                // A new Object array holds only nulls, so a null info leaves all eight columns
                // null. How they appear in the file is up to CSVWriter.
                TSEInfo info = getTSEInfo();
                // TSE_ID goes in unchanged as the integer column. The seven text fields pass
                // through cut with numbers from 5 up to 1000, and each certificate part gets 1000.
                if (info != null) {
                    //TSE__TSE_ID
                    cp[0] = info.mTSE_ID;
                    //TSE__TSE_SERIAL
                    cp[1] = cut(info.mTSE_SERIAL, 68);
                    //TSE__TSE_SIG_ALGO
                    cp[2] = cut(info.mTSE_SIG_ALGO, 21);
                    //TSE__TSE_ZEITFORMAT
                    cp[3] = cut(info.mTSE_ZEITFORMAT, 31);
                    //TSE__TSE_PD_ENCODING
                    cp[4] = cut(info.mTSE_PD_ENCODING, 5);
                    //TSE__TSE_PUBLIC_KEY
                    cp[5] = cut(info.mTSE_PUBLIC_KEY, 512);
                    //TSE__TSE_ZERTIFIKAT_I
                    cp[6] = cut(info.mTSE_ZERTIFIKAT_I, 1000);
                    //TSE__TSE_ZERTIFIKAT_II
                    cp[7] = cut(info.mTSE_ZERTIFIKAT_II, 1000);
                }

                // write
                write.writeNext(concat(getBasicData(), cp));

                write.close();
            } catch (Exception e) {
                // The exception is logged, and a close is still attempted; if that close fails as
                // well, the error is ignored.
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
