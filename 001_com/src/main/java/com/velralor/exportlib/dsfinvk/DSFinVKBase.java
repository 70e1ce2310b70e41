/*
 * Runs the DSFinVK export. generateAll creates the generator class for each entry in ALL_FILES
 * through reflection and calls generate on it. packAll then adds those CSVs and two bundled raw
 * resources to a zip in the export directory, and finally calls clean to remove the loose files.
 * The export directory is the state these steps share: generators write into it, packAll reads
 * from it and writes the archive there, and clean deletes from it. generateAll must run before
 * packAll; otherwise packAll only logs a warning for each missing CSV and packs the rest.
 */
package com.velralor.exportlib.dsfinvk;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;


import app.log.AppLog;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.velralor.exportlib.R;
import com.velralor.exportlib.dsfinvk.Einzelaufzeichnung.DSFinVK_AllocationGroups;
import com.velralor.exportlib.dsfinvk.Einzelaufzeichnung.DSFinVK_Datapayment;
import com.velralor.exportlib.dsfinvk.Einzelaufzeichnung.DSFinVK_Itemamounts;
import com.velralor.exportlib.dsfinvk.Einzelaufzeichnung.DSFinVK_Lines;
import com.velralor.exportlib.dsfinvk.Einzelaufzeichnung.DSFinVK_LinesVAT;
import com.velralor.exportlib.dsfinvk.Einzelaufzeichnung.DSFinVK_Transactions;
import com.velralor.exportlib.dsfinvk.Einzelaufzeichnung.DSFinVK_TransactionsTSE;
import com.velralor.exportlib.dsfinvk.Einzelaufzeichnung.DSFinVK_TransactionsVat;
import com.velralor.exportlib.dsfinvk.Kassenabschluss.DSFinVK_Businesscases;
import com.velralor.exportlib.dsfinvk.Kassenabschluss.DSFinVK_CashPerCurrency;
import com.velralor.exportlib.dsfinvk.Kassenabschluss.DSFinVK_Payment;
import com.velralor.exportlib.dsfinvk.Stammdaten.DSFinVK_Cashpointclosing;
import com.velralor.exportlib.dsfinvk.Stammdaten.DSFinVK_Cashregister;
import com.velralor.exportlib.dsfinvk.Stammdaten.DSFinVK_Location;
import com.velralor.exportlib.dsfinvk.Stammdaten.DSFinVK_Slaves;
import com.velralor.exportlib.dsfinvk.Stammdaten.DSFinVK_Tse;
import com.velralor.exportlib.dsfinvk.Stammdaten.DSFinVK_Vat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.Date;

public class DSFinVKBase {

    private static final String TAG = DSFinVKBase.class.getSimpleName();
    /**
     * Every path in this class is built by appending a separator and a file name to this
     * directory, and the zip is written here as well.
     */
    private final String mDirExportPath;
    private String mZipFileName;
    private final String mDbFileName;
    private final boolean mdbExtInt;
    private final ContentResolver mResolver;
    /**
     * Stays null when the two-argument constructor is used, and is passed unchanged to each
     * generator.
     */
    private Date mDBdate = null;
    private Bundle mExtraInfo;

    public static final String CASHPOINTCLOSING__FILENAME = "cashpointclosing.csv";
    public static final String LOCATION__FILENAME = "location.csv";
    public static final String CASHREGISTER__FILENAME = "cashregister.csv";
    public static final String SLAVES__FILENAME = "slaves.csv";
    public static final String VAT__FILENAME = "vat.csv";
    public static final String TSE__FILENAME = "tse.csv";
    public static final String TRANSACTION__FILENAME = "transactions.csv";
    public static final String TRANSACTIONVAT__FILENAME = "transactions_vat.csv";
    public static final String TRANSACTIONSTSE__FILENAME = "transactions_tse.csv";
    public static final String ALLOCATIONGROUPS__FILENAME = "allocation_groups.csv";
    public static final String DATAPAYMENT__FILENAME = "datapayment.csv";
    public static final String LINES__FILENAME = "lines.csv";
    public static final String LINESVAT__FILENAME = "lines_vat.csv";
    public static final String ITEMAMOUNTS__FILENAME = "itemamounts.csv";
    public static final String BUSINESSCASES__FILENAME = "businesscases.csv";
    public static final String PAYMENT__FILENAME = "payment.csv";
    public static final String PA__FILENAME = "pa.csv";
    public static final String CASHPERCURRENCY__FILENAME = "cash_per_currency.csv";

    /**
     * Pairs an output CSV name with the generator class that writes it. The loops below read both
     * fields directly.
     */
    public static class FileList {
        String mFileName;
        Class<? extends DSFinVKAbstract> mClass;

        public FileList(String mFileName, Class<? extends DSFinVKAbstract> mClass) {
            this.mFileName = mFileName;
            this.mClass = mClass;
        }
    }

    /**
     * The order of this array is the order of generation and of packing. Each class must offer a
     * public constructor taking (ContentResolver, String, String, boolean, String, Date, Bundle),
     * or getConstructor in generateAll throws NoSuchMethodException. clean and packAll only touch
     * names in this array, so a CSV written under any other name is neither packed nor deleted.
     */
    public static final FileList ALL_FILES[] = new FileList[]{
            new FileList(CASHPOINTCLOSING__FILENAME, DSFinVK_Cashpointclosing.class),
            new FileList(LOCATION__FILENAME, DSFinVK_Location.class),
            new FileList(CASHREGISTER__FILENAME, DSFinVK_Cashregister.class),
            new FileList(SLAVES__FILENAME, DSFinVK_Slaves.class),
            new FileList(VAT__FILENAME, DSFinVK_Vat.class),
            new FileList(TSE__FILENAME, DSFinVK_Tse.class),
            new FileList(TRANSACTION__FILENAME, DSFinVK_Transactions.class),
            new FileList(TRANSACTIONVAT__FILENAME, DSFinVK_TransactionsVat.class),
            new FileList(ALLOCATIONGROUPS__FILENAME, DSFinVK_AllocationGroups.class),
            new FileList(DATAPAYMENT__FILENAME, DSFinVK_Datapayment.class),
            new FileList(TRANSACTIONSTSE__FILENAME, DSFinVK_TransactionsTSE.class),
            new FileList(LINES__FILENAME, DSFinVK_Lines.class),
            new FileList(LINESVAT__FILENAME, DSFinVK_LinesVAT.class),
            new FileList(ITEMAMOUNTS__FILENAME, DSFinVK_Itemamounts.class),
            new FileList(BUSINESSCASES__FILENAME, DSFinVK_Businesscases.class),
            new FileList(PAYMENT__FILENAME, DSFinVK_Payment.class),
            new FileList(CASHPERCURRENCY__FILENAME, DSFinVK_CashPerCurrency.class)
    };

    public DSFinVKBase(ContentResolver resolver, String dirExportPathTMP, String dbFileName, boolean dbExtInt, String zipFileName, Date dbDate, Bundle extraInfo) {
        mResolver = resolver;
        mDirExportPath = dirExportPathTMP;
        mDbFileName = dbFileName;
        mZipFileName = zipFileName;
        mdbExtInt = dbExtInt;
        mDBdate = dbDate;
        mExtraInfo = extraInfo;
    }

   /**
    * Leaves the resolver, database file name and extra info null and the date at its null
    * initializer, which suits clean and packAll. generateAll would hand these nulls on to every
    * generator.
    */
   public DSFinVKBase(String dirExportPath, String zipFileName) {
        mDirExportPath = dirExportPath;
        mZipFileName = zipFileName;
        mdbExtInt = false;
        mDbFileName = null;
        mResolver = null;
        mExtraInfo = null;
    }

    /**
     * Deletes the CSVs named in ALL_FILES, index.xml and the PDF from the export directory.
     * Missing files are skipped, and a failed delete is not reported. The zip's name is not among
     * these, so the archive itself survives.
     */
    public void clean() {

        String directoryPath = mDirExportPath + File.separator;

        // 1. delete CSV-Files
        for (DSFinVKBase.FileList fileDescriptor : ALL_FILES) {
            File file = new File(directoryPath + fileDescriptor.mFileName);
            if (file.exists()) {
                file.delete();
            }
        }

        // 2. delete index.xml
        File file = new File(directoryPath + "index.xml");
        if (file.exists()) {
            file.delete();
        }

        // 3. delete pdf
        file = new File(directoryPath + "Verfahrensdokumentation.pdf");
        if (file.exists()) {
            file.delete();
        }
    }

    public void generateAll(){
        // The try encloses the whole loop, so the first generator that throws stops all later
        // files. The exception is logged and rethrown to the caller.
        try {
            for (DSFinVKBase.FileList fileDescriptor : ALL_FILES) {
                // The descriptor's file name goes into the fifth slot, where the generator takes
                // its own output name. The other six arguments are the same for every generator.
                Constructor cons = fileDescriptor.mClass.getConstructor(ContentResolver.class, String.class, String.class, boolean.class, String.class, Date.class, Bundle.class);
                DSFinVKAbstract obj = (DSFinVKAbstract) cons.newInstance(mResolver, mDirExportPath, mDbFileName, mdbExtInt, fileDescriptor.mFileName, mDBdate, mExtraInfo);

                obj.generate();
            }
        } catch(Exception e) {
            AppLog.logException(TAG, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * The Context is needed only to open the two raw resources. Any failure is logged and wrapped
     * in a RuntimeException, and in that case clean is never reached, so the loose files stay in
     * the directory.
     */
    public void packAll(Context context) {
        ZipParameters parameters = new ZipParameters();
        parameters.setCompressionMethod(CompressionMethod.DEFLATE);
        parameters.setCompressionLevel(CompressionLevel.NORMAL);

        try {
            // The archive path is the export directory plus mZipFileName, so the zip sits next to
            // the files it takes in.
            ZipFile archive = new ZipFile(mDirExportPath + File.separator + mZipFileName);

            // 1. pack CSV-Files
            for (DSFinVKBase.FileList fileDescriptor : ALL_FILES) {
                File file = new File(mDirExportPath + File.separator + fileDescriptor.mFileName);
                // A missing CSV only produces a warning, so the zip can lack files without packAll
                // failing.
                if (file.exists()) {
                    archive.addFile(file, parameters);
                } else {
                    AppLog.w(TAG, "File not exists: " + fileDescriptor.mFileName);
                }
            }

            // 2. pack index.xml
            File file = new File(mDirExportPath, "index.xml");
            // The raw resource is first copied to a real file in the export directory because
            // archive.addFile takes a File. The copy is overwritten on each run.
            InputStream fileInputStream = context.getResources().openRawResource(R.raw.index);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // Copies in 4096-byte chunks. read returns -1 at end of stream, and only the first len
            // bytes of each chunk are written, so a short final read adds no stale bytes from the
            // previous chunk.
            byte[] buf = new byte[4096];
            int len;
            while ((len = fileInputStream.read(buf)) != -1){
                fileOutputStream.write(buf, 0, len);
            }
            fileOutputStream.close();
            fileInputStream.close();
            archive.addFile(file, parameters);

            // 3. pdf
            file = new File(mDirExportPath, "Verfahrensdokumentation.pdf");
            fileInputStream = context.getResources().openRawResource(R.raw.verfahrensdokumentation);
            fileOutputStream = new FileOutputStream(file);
            buf = new byte[4096];
            while ((len = fileInputStream.read(buf)) != -1){
                fileOutputStream.write(buf, 0, len);
            }
            fileOutputStream.close();
            fileInputStream.close();
            archive.addFile(file, parameters);

            // Runs only after every addFile has succeeded. It deletes the packed CSVs and both
            // copied resource files, leaving only the zip.
            clean();

        } catch (Exception e) {
            AppLog.logException(TAG, e);
            throw new RuntimeException(e);
        }
    }
}
