package com.velralor.pos.print;

import android.content.Context;

import com.velralor.pos.common.CPrinterInfo;
import com.velralor.pos.common.PreisRunden;
import com.velralor.shareddb.printer.EpsTMDisplayLine;
import com.velralor.shareddb.printer.PrintData;

import java.util.ArrayList;

/**
 * Builds the print jobs for the customer line display of a printer: line 1 the payment type and/or
 * the discount the caller chose by lineDisplayMode2, line 2 the amount due; all null clears it.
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
        String info = line1 == null ? line2 : line2 == null ? line1 : line1 + " " + line2;
        lines.add(new EpsTMDisplayLine(info != null ? info : ""));
        lines.add(new EpsTMDisplayLine(total != null ? PreisRunden.PRunden(total) : ""));
        lines.get(0).mCursorPos = new EpsTMDisplayLine.CursorPos(1, 1);
        lines.get(1).mCursorPos = new EpsTMDisplayLine.CursorPos(1, 2);
        int printerType = 0;
        try {
            printerType = Integer.parseInt(printer.type);
        } catch (Exception ignored) {
        }
        return new PrintData(printer.Name, printer.ipAddr, printerType, printer.connect_mode, lines, printer.DisplayName,
                printer.control, false, false);
    }
}
