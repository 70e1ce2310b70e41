/*
 * Runnable run on the UI thread that turns one discovery result into a row map, appends it to
 * PrinterSearchDialog's printerList and refreshes its adapter. kind 0 treats target as a Sunmi
 * CloudPrinter and owner as the dialog itself; any other kind treats target as an Epson DeviceInfo
 * and owner as a WrapperHolder around the dialog. Rows use the three keys the dialog's
 * SimpleAdapter binds, and cloud rows add printer_model.
 */
package app.dialogs;

import com.epson.epos2.discovery.DeviceInfo;
import com.sunmi.externalprinterlibrary2.SunmiPrinterManager;
import com.sunmi.externalprinterlibrary2.exceptions.SearchException;
import com.sunmi.externalprinterlibrary2.printer.CloudPrinter;
import com.sunmi.externalprinterlibrary2.printer.CloudPrinterInfo;
import com.velralor.pos.R;

import app.log.AppLog;
import app.wrapper.WrapperHolder;

import java.util.HashMap;

// Adds a found printer to the search dialog's list on the UI thread.
public final class PrinterDiscoveryTask implements Runnable {
    public final Object owner;
    public final Object target;
    /**
     * Chooses the branch in run(): 0 for a cloud printer, any other value for an Epson device.
     */
    public final int kind;

    public PrinterDiscoveryTask(Object o, Object t, int k) {
        this.kind = k;
        this.owner = o;
        this.target = t;
    }

    @Override
    public final void run() {
        switch(kind) {
            case 0: addCloudPrinter(); break;
            default: onDeviceDiscovered(); break;
        }
    }

    private final synchronized void addCloudPrinter() {
        CloudPrinterInfo cloudPrinterInfo = ((CloudPrinter)target).getCloudPrinterInfo();
        String printerName = cloudPrinterInfo.name;
        String ipAddress = cloudPrinterInfo.address;
        String btAddress = cloudPrinterInfo.mac;
        HashMap registry = new HashMap();
        registry.put("printer_type_name", printerName);
        // A positive port gives a network entry with the IP address; otherwise a non-empty MAC
        // gives a Bluetooth entry; with neither, the row has no address or connection mode and
        // those cells show empty text.
        if (cloudPrinterInfo.port > 0) {
            registry.put("printer_address", ipAddress);
            registry.put("printer_connection_mode", ((PrinterSearchDialog)owner).getActivity().getResources().getString(2131953963));
        } else if(btAddress != null && btAddress.length() > 0) {
            registry.put("printer_address", btAddress);
            registry.put("printer_connection_mode", ((PrinterSearchDialog)owner).getActivity().getResources().getString(R.string.txt_printer_connection_mode_bluetooth));
        }
        String[] ids = ((PrinterSearchDialog)owner).getActivity().getResources().getStringArray(R.array.printer_type_entries);
        // Every cloud printer gets entry 29 of printer_type_entries as its model, which the
        // dialog's click handler passes on as printer_model.
        registry.put("printer_model", ids[29]);
        ((PrinterSearchDialog)owner).printerList.add(registry);
        ((PrinterSearchDialog)owner).adapter.notifyDataSetChanged();
        // One found cloud printer ends the Sunmi search: 2000 and 1000 were started by the dialog,
        // 3000 is stopped as well, and a SearchException skips the remaining calls.
        try {
            SunmiPrinterManager.getInstance().stopSearch(((PrinterSearchDialog)owner).getContext(), 2000);
            SunmiPrinterManager.getInstance().stopSearch(((PrinterSearchDialog)owner).getContext(), 1000);
            SunmiPrinterManager.getInstance().stopSearch(((PrinterSearchDialog)owner).getContext(), 3000);
        } catch (SearchException ex) { ex.printStackTrace(); }
    }

    private final synchronized void onDeviceDiscovered() {
        String printerName = ((DeviceInfo)target).getDeviceName();
        String target0 = ((DeviceInfo)target).getTarget();
        String ipAddress = ((DeviceInfo)target).getIpAddress();
        String bdAddress = ((DeviceInfo)target).getBdAddress();
        int deviceType   = ((DeviceInfo)target).getDeviceType();
        // Only targets with a colon add a row, split at the first colon: for example "BT:AA:BB"
        // gives type BT and address AA:BB. Targets without a colon are only logged.
        int idx = target0.indexOf(":", 0);
        if (idx != -1) {
            String[] details = ((PrinterSearchDialog)((WrapperHolder)owner).getTarget()).getActivity().getResources().getStringArray(R.array.printer_connection_mode_entries);
            String typeString = target0.substring(0, idx);
            String address = "";
            // TCP prefers the reported IP address and falls back to the target suffix when that
            // address is null or empty.
            if(typeString.equals("TCP") && ipAddress != null && ipAddress.length() > 0) {
                address = ipAddress;
            } else {
                address = target0.substring(idx + 1, target0.length());
            }
            String connectionMode = "";
            // Entries 0, 1 and 2 of printer_connection_mode_entries serve as the TCP, USB and
            // Bluetooth labels; any other type leaves the mode empty.
            if(typeString.equals("BT")) {
                connectionMode = details[2];
            } else if(typeString.equals("TCP")) {
                connectionMode = details[0];
            } else if(typeString.equals("USB")) {
                connectionMode = details[1];
            }
            HashMap registry = new HashMap();
            registry.put("printer_type_name", printerName);
            registry.put("printer_address", address);
            registry.put("printer_connection_mode", connectionMode);
            ((PrinterSearchDialog)((WrapperHolder)owner).getTarget()).printerList.add(registry);
            ((PrinterSearchDialog)((WrapperHolder)owner).getTarget()).adapter.notifyDataSetChanged();
        }
        // Logged for every result, including ones that added no row.
        String s = "onDiscovery, printerName: " + printerName + ", target: " + target0 + ", ipAddress: " + ipAddress + ", bdAddress: " + bdAddress + ", deviceType: " + deviceType;
        AppLog.log("PrinterSearchDialog", s);
    }
}
