// Stand-in for the native part of the Epson ePOS2 SDK (libepos2.so, not on Maven) behind the SDK's
// Java class com.epson.epos2.printer.Printer: a Robolectric shadow of Printer's native methods that a
// test names in @Config(shadows = Epos2Native.class). No device behind it: a connect to any target
// succeeds, the printer reports online, and each sendData keeps the job's commands (the command
// buffer of CommonPrinter) with the target, then reports the job printed (code 0) as the SDK does,
// from another thread.
package com.epson.epos2.printer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(Printer.class)
public class Epos2Native {
    /** The jobs sent, each "target\ncommands". */
    public static final List<String> sent = new ArrayList<>();

    @RealObject
    private Printer printer;
    private String target;

    @Implementation
    protected int nativeEpos2CreateHandle(int printerSeries, int lang, long[] printerHandle) {
        printerHandle[0] = 1;
        return 0;
    }

    @Implementation
    protected int nativeEpos2Connect(long handle, String target, long timeout, Object context) {
        this.target = target;
        return 0;
    }

    @Implementation
    protected int nativeEpos2Disconnect(long prn) {
        target = null;
        return 0;
    }

    @Implementation
    protected int nativeEpos2DestroyHandle(long prn) {
        return 0;
    }

    @Implementation
    protected PrinterStatusInfo nativeEpos2GetStatus(long handle) {
        PrinterStatusInfo status = new PrinterStatusInfo();
        status.connection = target != null ? Printer.TRUE : Printer.FALSE;
        status.online = status.connection;
        return status;
    }

    @Implementation
    protected int nativeEpos2SendData(long handle, long timeout, String data, int dataLength) {
        if (target == null)
            return 1; // not connected
        synchronized (sent) {
            sent.add(target + "\n" + printer.getCommandBuffer());
        }
        PrinterStatusInfo status = nativeEpos2GetStatus(handle);
        new Thread(() -> {
            try {
                Thread.sleep(50);
                Method receive = Printer.class.getDeclaredMethod("onPtrReceive", int.class, PrinterStatusInfo.class, String.class);
                receive.setAccessible(true);
                receive.invoke(printer, 0, status, "");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
        return 0;
    }
}
