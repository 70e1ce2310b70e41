/*
 * Reacts to a discovered printer by saving it and closing the check screen. It logs the printer
 * name and target, then stores both through the database singleton obtained from the check's
 * application context. Finally it finishes the check's activity.
 */
package app.pos.misc;

import app.log.AppLog;

import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.print.USBBTPrinterCheck;
import com.velralor.shareddb.printer.TMPrinterSearchHelper;

public final class PrinterDiscoveryListener implements TMPrinterSearchHelper.DeviceDiscoveryListener {
    public final USBBTPrinterCheck printerCheck;

    public PrinterDiscoveryListener(USBBTPrinterCheck printerCheck) {
        this.printerCheck = printerCheck;
    }

    @Override
    public final void onDeviceDiscoveryListener(String printerName, String target) {
        USBBTPrinterCheck printerCheck = this.printerCheck;
        Datenbankzugriff database = Datenbankzugriff.getInstance(printerCheck.getApplicationContext());
        AppLog.info("USBPrinterCheck", "onDiscovery, printerName: " + printerName + ", target: " + target);
        database.changeUSBPrinter(printerName, target);
        printerCheck.activity.finish();
    }
}
