package com.velralor.shareddb.printer;

import android.app.Service;

import com.branovex.core.rpc.helper.ODomain;
import com.branovex.core.service.SyncData;

import java.util.List;

import app.log.AppLog;

/**
 * Small shared helpers of the print service and the Odoo sync services. The print-service ones add
 * the text to the prefix and log the line at debug level, as PrintService.LogD does.
 */
public final class Logger2 {

    private Logger2() {
    }

    public static void appendAndLog(StringBuilder prefix, String text, Service service, String tag) {
        AppLog.debug(tag, prefix.append(text).toString());
    }

    public static void logEposError(StringBuilder prefix, String text, Service service, String tag) {
        AppLog.debug(tag, prefix.append(text).toString());
    }

    public static void logPrintTask(StringBuilder prefix, String text, Service service, String tag) {
        AppLog.debug(tag, prefix.append(text).toString());
    }

    public static void addSyncData(Class odooModel, ODomain domain, Class posModel, List<SyncData> list) {
        list.add(new SyncData(odooModel, domain, posModel));
    }
}
