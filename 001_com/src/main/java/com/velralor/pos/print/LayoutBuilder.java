package com.velralor.pos.print;

import android.content.Context;

import com.velralor.pos.common.CPrinterInfo;
import com.velralor.pos.common.PreisRunden;
import com.velralor.shareddb.printer.EpsTMDisplayLine;
import com.velralor.shareddb.printer.PrintData;

import java.util.ArrayList;

/**
 * Builds the print jobs for the customer line display of a printer: two lines, the second one the
 * total when no text is given.
 */
public class LayoutBuilder {
    private final Context context;
    private final CPrinterInfo printer;

    /** owner is not used. */
    public LayoutBuilder(Context context, Object owner, CPrinterInfo printer) {
        this.context = context;
        this.printer = printer;
    }

    public PrintData DisplayText(Float total, String line1, String line2) {
        ArrayList<EpsTMDisplayLine> lines = new ArrayList<>();
        lines.add(new EpsTMDisplayLine(line1 != null ? line1 : ""));
        lines.add(new EpsTMDisplayLine(line2 != null ? line2 : total != null ? PreisRunden.PRunden(total) : ""));
        int printerType = 0;
        try {
            printerType = Integer.parseInt(printer.type);
        } catch (Exception ignored) {
        }
        return new PrintData(printer.Name, printer.ipAddr, printerType, printer.connect_mode, lines, printer.DisplayName,
                printer.control, false, false);
    }
}
