/*
 * Non-cancelable dialog that gathers printers from several sources into one list and hands the
 * chosen row to the printer edit screen. onCreateDialog restarts Epson discovery and starts two
 * Sunmi cloud searches whose results arrive later through callbacks, sends Bluetooth and USB
 * findings as messages to handlers of a new PrinterController while restarting its device watcher
 * thread, then directly adds permitted USB devices and at most one fixed entry chosen by
 * Build.MODEL. Each row is a HashMap with the keys the SimpleAdapter binds. A click stops Epson
 * discovery, copies the row into a Bundle for the PrinterEditFragment in the static
 * printerDataStore and dismisses; onDestroy stops both searches and drops callbackHolder.
 */
package app.dialogs;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import connection.Connections;
import com.epson.epos2.Epos2Exception;
import com.epson.epos2.discovery.Discovery;
import com.epson.epos2.discovery.FilterOption;
import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.shareddb.printer.usb.USBHelper;
import com.sunmi.externalprinterlibrary2.SearchCallback;
import com.sunmi.externalprinterlibrary2.SunmiPrinterManager;
import com.sunmi.externalprinterlibrary2.exceptions.SearchException;
import com.sunmi.externalprinterlibrary2.printer.CloudPrinter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import app.dispatch.AppContextHolder;
import app.menu.PrinterEditFragment;
import printer3.PrinterResponseHandler;
import app.ui.helpers.MessageRouter;
import app.log.AppLog;
import printer.PrinterController;
import watcher.DeviceWatcherThread;
import app.wrapper.WrapperHolder;

public class PrinterSearchDialog extends DialogFragment implements SearchCallback {
    /**
     * Rows shown by adapter, one HashMap per printer; recreated in onCreateDialog and filled both
     * there and later by PrinterDiscoveryTask on the UI thread.
     */
    public ArrayList printerList;
    public SimpleAdapter adapter;
    /**
     * Passed to Discovery.start as the Epson callback in place of this; PrinterDiscoveryTask gets
     * the dialog back through getTarget(). Set to null in onDestroy.
     */
    public WrapperHolder callbackHolder = new WrapperHolder(this);
    /**
     * Given to the PrinterController built in onCreateDialog; its messages go to a MessageRouter
     * bound to this dialog.
     */
    public final Handler handler = new Handler(new MessageRouter(this, 5));
    /**
     * Static and never assigned in this class; its context must be a PrinterEditFragment when a
     * row is clicked, and while it is null a pick is dropped and the dialog simply closes.
     */
    public static AppContextHolder printerDataStore;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AppLog.log("PrinterSearchDialog", "onCreateDialog()");
        // Back and outside touches do not close the dialog; it ends through the negative button or
        // a list pick.
        setCancelable(false);
        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.activity_printer_discover, null);
        this.printerList = new ArrayList();
        ListView listView = (ListView) view.findViewById(R.id.discover_list);
        FragmentActivity activity = this.getActivity();
        FragmentActivity context = activity;
        ArrayList data = this.printerList;
        // Keys pair by position with the TextView ids below: name, address, connection mode. A row
        // missing a key shows empty text in that view.
        String[] from = new String[]{"printer_type_name", "printer_address", "printer_connection_mode"};
        int[] to = new int[]{R.id.PrinterType_name
                            , R.id.PrinterType_address
                            , R.id.PrinterType_connection};
        // SimpleAdapter keeps a reference to printerList, not a copy, so later add calls show once
        // notifyDataSetChanged runs.
        this.adapter = new SimpleAdapter(context, data, R.layout.printeritem,from, to);
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener((parent, itemView, pos, id) -> {
            // pos indexes printerList directly, because the adapter shows exactly that list.
            HashMap map = (HashMap) this.printerList.get(pos);
            Bundle bundle = new Bundle();
            bundle.putString("printer_type_name", (String) map.get("printer_type_name"));
            bundle.putString("printer_address", (String) map.get("printer_address"));
            bundle.putString("printer_connection_mode", (String) map.get("printer_connection_mode"));
            // Only entries from the Sunmi search carry a model.
            String printerModel = (String) map.get("printer_model");
            if (printerModel != null) {
                bundle.putString("printer_model", printerModel);
            }
            // Discovery is stopped before the result is handed on; failures are only logged.
            try {
                Discovery.stop();
            } catch (Epos2Exception e) {
                AppLog.log("PrinterSearchDialog", "stop");
                AppLog.logException("PrinterSearchDialog", e);
            } catch (Exception ex) {
                AppLog.log("PrinterSearchDialog", "stop Exception");
                AppLog.logException("PrinterSearchDialog", ex);
            }
            // The edit fragment is filled before dismiss().
            if (printerDataStore != null) {
                ((PrinterEditFragment) printerDataStore.context).onPrinterSelected(bundle);
            }
            this.dismiss();
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity(), R.style.MyAlertDialogTheme);
        builder.setTitle(this.getResources().getText(R.string.txt_printer_search_title_txt));
        builder.setView(view);
        builder.setNegativeButton(R.string.txt_dlg_printersearch_antwort_abbrechen, new DialogClickListener2(this, 2));
        FilterOption filterOption = new FilterOption();
        filterOption.setDeviceModel(0);
        filterOption.setDeviceType(0);
        filterOption.setEpsonFilter(0);
        filterOption.setPortType(0);
        try {
            AppLog.log("PrinterSearchDialog", "stop and finish");
            // Any discovery still running is stopped before start; a failure is only logged, and
            // start is attempted regardless.
            Discovery.stop();
        } catch (Epos2Exception e2) {
            AppLog.log("PrinterSearchDialog", "stop");
            AppLog.logException("PrinterSearchDialog", e2);
        }
        catch (Exception e) {
            AppLog.log("PrinterSearchDialog", "stop Exception");
            AppLog.logException("PrinterSearchDialog", e);
        }

        try {
            AppLog.log("PrinterSearchDialog", "start Epson");
            // A failing start is only logged, so the Sunmi, Bluetooth, USB and model-based entries
            // are still gathered.
            Discovery.start(this.getActivity(), filterOption, callbackHolder);
        } catch (Exception e) {
            AppLog.logException("PrinterSearchDialog", e);
        }

        try {
            AppLog.log("PrinterSearchDialog", "start Sunmi");
            // Two cloud searches, 2000 and 1000, report to onFound; a SearchException from the
            // first skips the second.
            SunmiPrinterManager.getInstance().searchCloudPrinter(this.getContext(), 2000, this);
            SunmiPrinterManager.getInstance().searchCloudPrinter(this.getContext(), 1000, this);
        } catch (SearchException e2) {
            AppLog.logException("PrinterSearchDialog", e2);
        }

        // Built anew for each dialog; its service.connections supplies the Bluetooth and USB
        // handlers and the watcher thread used below.
        PrinterController printerController = new PrinterController(this.getActivity(), this.handler, null);

        // Bluetooth: report the bonded printers, or why none can be listed
        Connections btDiscovery = printerController.service.connections;
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        btDiscovery.bluetoothAdapter = defaultAdapter;
        Handler btHandler = btDiscovery.handler;
        // Message 5 carries a toast text in its data and covers both a missing and a disabled
        // adapter; only an enabled adapter sends message 7.
        if (defaultAdapter == null) {
            Message message = btHandler.obtainMessage(5);
            Bundle messageData = new Bundle();
            messageData.putString("toast", "Bluetooth is not available");
            message.setData(messageData);
            btHandler.sendMessage(message);
        } else if (defaultAdapter.isEnabled()) {
            Set<BluetoothDevice> bondedDevices = btDiscovery.bluetoothAdapter.getBondedDevices();
            // Bonded devices passing Connections.isPrinterAddress are collected; message 7 carries
            // this set, or null when none matched, so its receiver has to accept null.
            HashSet btPrinters = new HashSet();
            if (bondedDevices.size() > 0) {
                for (BluetoothDevice device : bondedDevices) {
                    if (Connections.isPrinterAddress(device.getAddress())) {
                        btPrinters.add(device);
                    }
                }
            }
            (btPrinters.size() > 0 ? btHandler.obtainMessage(7, btPrinters) : btHandler.obtainMessage(7, null)).sendToTarget();
        } else {
            Message message = btHandler.obtainMessage(5);
            Bundle messageData = new Bundle();
            messageData.putString("toast", "Requested that Bluetooth be enabled");
            message.setData(messageData);
            btHandler.sendMessage(message);
        }

        // Restart the watcher thread
        Connections watcherOwner = printerController.service.connections;
        // An existing watcher is interrupted and unlinked before the new DeviceWatcherThread,
        // built from the same context and handler, is stored and started, so connections refers to
        // one watcher at a time.
        Thread runningWatcher = (DeviceWatcherThread) watcherOwner.watcher;
        if (runningWatcher != null) {
            runningWatcher.interrupt();
            watcherOwner.watcher = null;
        }
        PrinterResponseHandler watcherHandler = watcherOwner.handler;
        Context watcherContext = watcherOwner.context;
        Thread watcherThread = new DeviceWatcherThread(watcherContext, watcherHandler);
        watcherOwner.watcher = watcherThread;
        watcherThread.start();

        // USB: collect devices offering a bidirectional printer interface (class 7, subclass 1, protocol 2)
        Connections usbDiscovery = printerController.service.connections;
        UsbManager usbManager = (UsbManager) usbDiscovery.context.getSystemService(Context.USB_SERVICE);
        // A device with several matching interfaces is added repeatedly, but the HashSet keeps it
        // once; message 10 gets the set, or null when no device matched.
        HashSet usbPrinters = new HashSet();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            int interfaceCount = device.getInterfaceCount();
            for (int i = 0; i < interfaceCount; i++) {
                UsbInterface usbInterface = device.getInterface(i);
                if (usbInterface.getInterfaceClass() == 7 && usbInterface.getInterfaceSubclass() == 1 && usbInterface.getInterfaceProtocol() == 2) {
                    usbPrinters.add(device);
                }
            }
        }
        int usbPrinterCount = usbPrinters.size();
        Handler usbHandler = usbDiscovery.handler;
        (usbPrinterCount > 0 ? usbHandler.obtainMessage(10, usbPrinters) : usbHandler.obtainMessage(10, null)).sendToTarget();

        UsbManager activityUsbManager = (UsbManager) this.getActivity().getSystemService(Context.USB_SERVICE);
        // This pass lists every attached USB device, not only printer-class ones; the first device
        // for which requestPermission returns false ends the loop, so later devices are not
        // listed.
        for (UsbDevice device : activityUsbManager.getDeviceList().values()) {
            if (!USBHelper.requestPermission(this.getActivity().getApplicationContext(), activityUsbManager, device)) {
                break;
            }
            HashMap registry = new HashMap();
            String manufacturerName = device.getManufacturerName();
            String productName = device.getProductName();
            // For manufacturer "Maker" and product "Model 1" the name becomes "Maker Model 1"; a
            // null or empty manufacturer leaves the product name, possibly null, unchanged.
            if (manufacturerName != null && manufacturerName.length() > 0) {
                productName = manufacturerName + " " + productName;
            }
            registry.put("printer_type_name", productName);
            String usbSerial = USBHelper.resolveUsbSerial(activityUsbManager, device);
            AppLog.log("PrinterSearchDialog",
                    new StringBuilder("USB serial found: ").append(usbSerial).append(" device node: ").append(device.getDeviceName())
                    .append(", device name: ").append(productName).toString());
            // The resolved serial is preferred as the address; without one, the device node from
            // getDeviceName is stored.
            if (usbSerial != null) {
                registry.put("printer_address", usbSerial);
            } else {
                registry.put("printer_address", device.getDeviceName());
            }
            registry.put("printer_connection_mode", this.getActivity().getResources().getString(2131953964));
            this.printerList.add(registry);
        }
        // A single refresh after the loop shows all USB rows at once.
        this.adapter.notifyDataSetChanged();

        String model = Build.MODEL;
        AppLog.log("PrinterSearchDialog", "Build Model: " + model);
        String buildModel = model;
        // Only this first group is matched case-insensitively; it lists a serial entry at
        // /dev/ttyS1, the path ItemSelectionListener fills for spinner position 11.
        if (buildModel.toUpperCase().contains("POS H14") || buildModel.toUpperCase().contains("POS H10") || buildModel.toUpperCase().contains("CITAQ V8")) {
            HashMap registry = new HashMap();
            registry.put("printer_type_name", this.getActivity().getResources().getString(R.string.txt_printer_h10_h14_internal));
            registry.put("printer_address", "/dev/ttyS1");
            registry.put("printer_connection_mode", this.getActivity().getResources().getString(R.string.txt_printer_connection_mode_serial));
            this.printerList.add(registry);
            this.adapter.notifyDataSetChanged();
        } else if (!buildModel.contains("V3_MIX") && !buildModel.contains("P3_MIX") && !buildModel.equals("D3 MINI") && !buildModel.contains("T1mini-G") && !buildModel.contains("T2mini") && !buildModel.contains("T3 PRO MAX") && !buildModel.contains("T2") && !buildModel.contains("D2s_PLUS_2nd_STGL") && !orderup.isSunmiS2Scale()) {
            // The checks below are tried in order and stop at the first match, so a model adds at
            // most one entry here; this group gets the fixed Bluetooth-labelled address.
            if (buildModel.contains("P2_SE") || buildModel.contains("P3H") || buildModel.contains("P2_PRO") || buildModel.contains("V2_PRO") || buildModel.contains("D2mini") || buildModel.contains("V2s") || buildModel.contains("V3")) {
                HashMap registry = new HashMap();
                registry.put("printer_type_name", this.getActivity().getResources().getString(R.string.txt_printer_sunmi_internal_57mm));
                registry.put("printer_address", "00:11:22:33:44:55");
                registry.put("printer_connection_mode", this.getActivity().getResources().getString(R.string.txt_printer_connection_mode_bluetooth));
                this.printerList.add(registry);
                this.adapter.notifyDataSetChanged();
            } else if (buildModel.contains("PT7003")) {
                HashMap registry = new HashMap();
                registry.put("printer_type_name", this.getActivity().getResources().getString(R.string.txt_printer_pt7003_internal));
                registry.put("printer_address", "");
                registry.put("printer_connection_mode", "");
                this.printerList.add(registry);
                this.adapter.notifyDataSetChanged();
            } else if (buildModel.contains("A920") || buildModel.contains("A960")) {
                HashMap registry = new HashMap();
                registry.put("printer_type_name", this.getActivity().getResources().getString(R.string.txt_printer_pax_a920_internal));
                registry.put("printer_address", "");
                // This entry's connection mode is the literal text HTML rather than a resource
                // string.
                registry.put("printer_connection_mode", "HTML");
                this.printerList.add(registry);
                this.adapter.notifyDataSetChanged();
            } else if (buildModel.contains("CS50") && Build.BRAND.equals("Ciontek")) {
                HashMap registry = new HashMap();
                registry.put("printer_type_name", this.getActivity().getResources().getString(R.string.txt_printer_cs50_internal));
                registry.put("printer_address", "");
                registry.put("printer_connection_mode", "");
                this.printerList.add(registry);
                this.adapter.notifyDataSetChanged();
            }
        } else {
            // Excluded models share this entry: the same fixed address and Bluetooth label as the
            // group above, with a name taken from a numeric resource id.
            HashMap registry = new HashMap();
            registry.put("printer_type_name", this.getActivity().getResources().getString(2131954089));
            registry.put("printer_address", "00:11:22:33:44:55");
            registry.put("printer_connection_mode", this.getActivity().getResources().getString(R.string.txt_printer_connection_mode_bluetooth));
            this.printerList.add(registry);
            this.adapter.notifyDataSetChanged();
        }

        // The dialog is returned while Epson, Sunmi, Bluetooth and USB results may still arrive
        // and append to printerList.
        return builder.create();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        AppLog.log("PrinterSearchDialog", "onDestroy");
        // Stopping is attempted once on destroy; a failure with error status 6 or an unexpected
        // exception is only logged, so the UI thread is not held
        while (true) {
            try {
                Discovery.stop();
                break;
            } catch (Epos2Exception e) {
                if (e.getErrorStatus() != 6) {
                    break;
                }
                AppLog.log("PrinterSearchDialog", "stop still processing");
                AppLog.logException("PrinterSearchDialog", e);
                break;
            } catch (Exception ex) {
                AppLog.log("PrinterSearchDialog", "stop Exception");
                AppLog.logException("PrinterSearchDialog", ex);
                break;
            }
        }

        try {
            // Mirrors the searches started in onCreateDialog, also stopping 3000; the first
            // SearchException skips the remaining stops and is only printed.
            SunmiPrinterManager.getInstance().stopSearch(this.getContext(), 2000);
            SunmiPrinterManager.getInstance().stopSearch(this.getContext(), 1000);
            SunmiPrinterManager.getInstance().stopSearch(this.getContext(), 3000);
        } catch (SearchException e2) {
            e2.printStackTrace();
        }

        // Cleared only after both searches were asked to stop.
        this.callbackHolder = null;
    }

    @Override
    public final void onFound(CloudPrinter cloudPrinter) {
        // Building the row is deferred to runOnUiThread because the task touches printerList and
        // adapter; getCloudPrinterInfo() is read here only for the log.
        AppLog.log("PrinterSearchDialog", "Found: " + cloudPrinter.getCloudPrinterInfo().toString());
        this.getActivity().runOnUiThread(new PrinterDiscoveryTask(this, cloudPrinter, 0));
    }
}
