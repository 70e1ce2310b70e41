/*
 * Finds the printer whose record carries a line display and builds a LayoutBuilder for it, but
 * only when the config value lineDisplayMode1 is positive. The printer id is looked up once per
 * process and cached in a static field, so later calls reuse it.
 */
package com.velralor.pos.print;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.velralor.pos.common.CPrinterInfo;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.db.Datenbankzugriff;

public class DisplaySetup
{

    /**
     * -1 means not yet looked up; any other value, including 0 when none was found, is kept and
     * never looked up again.
     */
    private static long mPrinterId = -1;

    private static long getDefaultPrinter(Context context, Datenbankzugriff db) {

        long printerId = 0;
        // With several printers, the name saved under PrinterNameSave picks one; otherwise column
        // 0 of the first printer row is taken, and 0 remains if nothing matches.
        if (db.printerCount > 1) {
            // WENN NUR 1 Drucker, keine Standarddruckereinstellung
            SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);

            // Den Namen des Standarddruckers auslesen

            final String printerName = shared.getString("PrinterNameSave", null);

            if (printerName != null) {

                // DIE ID anhand des Druckernames ermitteln

                printerId = db.getPrinterByName(printerName);
            }
        }
        else {

            // NUR 1 Drucker, ID davon speichern

            Cursor curPrinter = db.getPrinters();

            if (curPrinter != null) {

                if (curPrinter.moveToFirst()) {

                    printerId = curPrinter.getLong(0);
                }
                curPrinter.close();
            }
        }
        return printerId;
    }

    public static LayoutBuilder initDisplay(Context context, Datenbankzugriff db)
    {
        LayoutBuilder layoutBuilder = null;
        ConfigFile config = ConfigFile.getInstance(context);

        int dispMode = config.getIntValue("lineDisplayMode1");
        if (dispMode > 0)
        {
            try
            {
                if (mPrinterId == -1) {      // display printer not yet initialized: find display printer

                    mPrinterId = getDefaultPrinter(context, db);
                }
                // Only a positive id can lead to a display; 0 leaves the result null, as does any
                // exception caught below.
                if (mPrinterId > 0)
                {
                    CPrinterInfo printerInfo = Datenbankzugriff.getPrinter(mPrinterId);

                    // A null or empty display name means this printer has no line display, so no
                    // builder is made.
                    if (printerInfo.DisplayName != null && printerInfo.DisplayName.length() > 0)
                    {
                        layoutBuilder = new LayoutBuilder(context, null, printerInfo);
                    }
                }
            }
            catch (Exception e)
            {
                // no line display available
            }
        }
        return layoutBuilder;
    }
}
