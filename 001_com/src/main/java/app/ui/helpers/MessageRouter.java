/*
 * Handler callback that turns a printer-search result message into rows of the PrinterSearchDialog
 * list. The message code decides whether the payload set holds Bluetooth devices, USB devices or
 * plain strings. Each accepted item becomes a map with a type name, an address and a
 * connection-mode label, is appended to the dialog's printerList, and is followed by an adapter
 * refresh. Every path returns true, so the message always counts as handled.
 */
package app.ui.helpers;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Message;
import com.velralor.pos.R;

import app.dialogs.PrinterSearchDialog;
import app.log.AppLog;

import java.util.HashMap;
import java.util.Set;

/**
 * Handler callback of the printer search: adds the Bluetooth, USB and network printers a
 * message carries to the PrinterSearchDialog target.
 */
public final class MessageRouter implements Handler.Callback {

    public final int mode;
    public final Object target;

    /**
     * The first argument becomes the target and must be a PrinterSearchDialog when a message
     * arrives; the int is kept as mode.
     */
    public MessageRouter(Object context, int resId) {
        this.mode = resId;
        this.target = context;
    }

    /**
     * Handles the message according to the kind of target this router was created for.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Every mode value reaches the default branch, so mode does not change the handling.
        switch (this.mode) {
            default:
                Object payload;
                int searchWhat;
                try {
                    payload = msg.obj;
                    // A message without a payload is consumed without touching the dialog.
                    if (payload == null) {
                        return true;
                    }
                    searchWhat = msg.what;
                } catch (Exception e) {
                    AppLog.error("PrinterSearchDialog", e);
                    return true;
                }
                PrinterSearchDialog dialog = (PrinterSearchDialog) this.target;
                try {
                    // Code 7 reads the payload as Bluetooth devices, 10 as USB devices and 12 as
                    // strings; any other code adds nothing.
                    if (searchWhat != 7) {
                        if (searchWhat != 10) {
                            if (searchWhat == 12) {
                                // A payload of the wrong element type throws ClassCastException
                                // here, which the outer catch logs before returning true.
                                for (String str : (Set<String>) payload) {
                                    HashMap printerEntry = new HashMap();
                                    printerEntry.put("printer_type_name", str);
                                    // A string entry serves as both the shown name and the
                                    // address.
                                    printerEntry.put("printer_address", str);
                                    printerEntry.put("printer_connection_mode", dialog.getActivity().getResources().getString(2131953963));
                                    dialog.printerList.add(printerEntry);
                                    // The adapter is refreshed after each added row, so a set of
                                    // three strings gives three notifications.
                                    dialog.adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            for (UsbDevice usbDevice : (Set<UsbDevice>) payload) {
                                // USB devices with any other vendor id are skipped.
                                if (usbDevice.getVendorId() == 5380) {
                                    HashMap printerEntry = new HashMap();
                                    printerEntry.put("printer_type_name", usbDevice.getDeviceName());
                                    printerEntry.put("printer_address", usbDevice.getDeviceName());
                                    printerEntry.put("printer_connection_mode", dialog.getActivity().getResources().getString(2131953964));
                                    dialog.printerList.add(printerEntry);
                                    dialog.adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    } else {
                        for (BluetoothDevice bluetoothDevice : (Set<BluetoothDevice>) payload) {
                            // Devices with no name are skipped before the contains check, so a
                            // null name cannot throw; only names containing SPP- are listed.
                            if (bluetoothDevice.getName() != null && bluetoothDevice.getName().contains("SPP-")) {
                                HashMap printerEntry = new HashMap();
                                printerEntry.put("printer_type_name", bluetoothDevice.getName());
                                printerEntry.put("printer_address", bluetoothDevice.getAddress());
                                printerEntry.put("printer_connection_mode", dialog.getActivity().getResources().getString(R.string.txt_printer_connection_mode_bluetooth));
                                dialog.printerList.add(printerEntry);
                                dialog.adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    return true;
                } catch (Exception e) {
                    AppLog.error("PrinterSearchDialog", e);
                    return true;
                }
        }
    }
}
