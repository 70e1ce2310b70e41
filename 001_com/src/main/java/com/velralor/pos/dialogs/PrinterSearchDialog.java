/*
 * Shows a non-cancelable dialog that searches for receipt printers through several discovery
 * mechanisms at once and lets the user pick one. onCreateDialog builds a list backed by
 * mPrinterList. It then starts Epson ePOS2 discovery, Sunmi cloud printer searches and Bixolon
 * Bluetooth, network and USB searches, walks the attached USB devices, and appends a built-in
 * printer row chosen from the device model. Results arrive through the Bixolon handler, the Epson
 * listener and onFound; each adds a map of name, address and connection mode and refreshes the
 * adapter. Tapping a row stops Epson discovery, hands the row's values to the confirm listener in
 * a Bundle and dismisses. Cancel and onDestroy stop the searches too.
 */
package com.velralor.pos.dialogs;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.DialogFragment;

import com.bixolon.printer.BixolonPrinter;
import com.epson.epos2.Epos2Exception;
import com.epson.epos2.discovery.DeviceInfo;
import com.epson.epos2.discovery.Discovery;
import com.epson.epos2.discovery.DiscoveryListener;
import com.epson.epos2.discovery.FilterOption;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.shareddb.printer.usb.USBHelper;
import com.sunmi.externalprinterlibrary2.SearchCallback;
import com.sunmi.externalprinterlibrary2.SunmiPrinterManager;
import com.sunmi.externalprinterlibrary2.exceptions.SearchException;
import com.sunmi.externalprinterlibrary2.printer.CloudPrinter;
import com.sunmi.externalprinterlibrary2.printer.CloudPrinterInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Implements SearchCallback so the fragment itself can be passed to searchCloudPrinter; onFound is
 * the callback that receives those results.
 */
public class PrinterSearchDialog extends DialogFragment implements SearchCallback {

    public static final String TAG = "PrinterSearchDialog";

    /**
     * Held in static fields rather than fragment arguments, so every instance shares the pair set
     * by the most recent newInstance call. onDestroy nulls them for all instances.
     */
    private static OnDlgConfirmListener mOnDlgConfirmListener;
    private static OnDlgCancelListener mOnDlgCancelListener;

    /**
     * The adapter reads mPrinterList by reference, so every add must be followed by
     * notifyDataSetChanged on the UI thread before the row appears.
     */
    private SimpleAdapter mPrinterListAdapter;
    /**
     * Each entry is one row, keyed by the PRINTER_* constants below. The list is created in
     * onCreateDialog, so no result callback may touch it before that runs.
     */
    private ArrayList<HashMap<String, String>> mPrinterList;

    /**
     * These keys serve both as row map keys and as Bundle keys in the result passed to the confirm
     * listener.
     */
    public static final String PRINTER_NAME = "printer_type_name";
    public static final String PRINTER_ADDRESS = "printer_address";
    public static final String PRINTER_CONNECTION_MODE = "printer_connection_mode";
    public static final String PRINTER_MODEL = "printer_model";
    public static final String DISPLAY_TYPE_NAME = "display_type_name";

    //setup Bixolon
    private final Handler mHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {

            try {

                // Messages with no payload, and any msg.what other than the three cases, are
                // ignored and still reported as handled.
                if(msg.obj != null)
                    switch (msg.what) {
                        case 7: // Bluetooth devices found

                            Set<BluetoothDevice> btDevices = (Set<BluetoothDevice>) msg.obj;

                            for (BluetoothDevice btDevice : btDevices) {

                                String printerName = btDevice.getName();
                                String macAddress = btDevice.getAddress();

                                // Only Bluetooth devices whose name contains "SPP-" are listed,
                                // and devices with a null name are skipped. For example, a device
                                // named "SPP-R200" passes, while an unnamed device does not.
                                if (printerName != null && printerName.contains("SPP-")) {
                                    HashMap<String, String> map = new HashMap<>();

                                    map.put(PRINTER_NAME, printerName);
                                    map.put(PRINTER_ADDRESS, macAddress);
                                    map.put(PRINTER_CONNECTION_MODE,
                                            getActivity().getResources().getString(R.string.txt_printer_connection_mode_bluetooth));

                                    mPrinterList.add(map);
                                    mPrinterListAdapter.notifyDataSetChanged();
                                }
                            }


                            break;

                        case 10: // USB devices found

                            Set<UsbDevice> usbDevices = (Set<UsbDevice>) msg.obj;

                            for (UsbDevice usbDevice : usbDevices) {

                                // Only USB devices with this vendor id are listed. The device node
                                // path serves as both the display name and the address.
                                if (usbDevice.getVendorId() == 5380) {
                                    HashMap<String, String> map = new HashMap<>();

                                    map.put(PRINTER_NAME, usbDevice.getDeviceName());
                                    map.put(PRINTER_ADDRESS, usbDevice.getDeviceName());
                                    map.put(PRINTER_CONNECTION_MODE,
                                            getActivity().getResources().getString(R.string.txt_printer_connection_mode_usb));

                                    mPrinterList.add(map);
                                    mPrinterListAdapter.notifyDataSetChanged();
                                }
                            }
                            break;

                        case 12: // network devices found

                            Set<String> ipAddresses = (Set<String>) msg.obj;

                            for (String ipAddress : ipAddresses) {

                                // Network results carry only an IP address, so the same string
                                // fills both the name and address columns.
                                String printerName = ipAddress;
                                String macAddress = ipAddress;


                                HashMap<String, String> map = new HashMap<>();

                                map.put(PRINTER_NAME, printerName);
                                map.put(PRINTER_ADDRESS, macAddress);
                                map.put(PRINTER_CONNECTION_MODE,
                                        getActivity().getResources().getString(R.string.txt_printer_connection_mode_tcp));

                                mPrinterList.add(map);
                                mPrinterListAdapter.notifyDataSetChanged();

                            }
                            break;
                    }
            } catch (Exception ex) {
                FileLogger.e(TAG, ex);
            }

            return true;
        }
    });


    //setup Epson
    private DiscoveryListener mDiscoveryListener = new DiscoveryListener() {
        @Override
        public void onDiscovery(final DeviceInfo deviceInfo) {
            PrinterSearchDialog.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                synchronized public void run() {

                    String printerName = deviceInfo.getDeviceName();
                    String target = deviceInfo.getTarget();
                    String macAddress = deviceInfo.getIpAddress();
                    String bdAddress = deviceInfo.getBdAddress();
                    int deviceType = deviceInfo.getDeviceType();

                    // The target has the form "TYPE:address". Only the first colon splits it, so
                    // "BT:AA:BB:CC:DD:EE:FF" gives the type "BT" and the address
                    // "AA:BB:CC:DD:EE:FF". A target without a colon is only logged, never listed.
                    int position = target.indexOf(":", 0);
                    if (position != -1) {

                        String[] printerConnectionModeList =
                                PrinterSearchDialog.this.getActivity().getResources().getStringArray(R.array.printer_connection_mode_entries);

                        String connectionType = target.substring(0, position);
                        String address = (connectionType.equals("TCP") && macAddress != null && macAddress.length() > 0) ? macAddress : target.substring(position + 1, target.length());

                        // The mode comes from printer_connection_mode_entries by index: TCP maps
                        // to 0, USB to 1 and BT to 2. Any other type stays an empty string but is
                        // still listed.
                        String mode = "";
                        if (connectionType.equals("BT")) {

                            mode = printerConnectionModeList[2];
                        } else if (connectionType.equals("TCP")) {

                            mode = printerConnectionModeList[0];
                        } else if (connectionType.equals("USB")) {

                            mode = printerConnectionModeList[1];
                        }

                        HashMap<String, String> map = new HashMap<>();

                        map.put(PRINTER_NAME, printerName);
                        map.put(PRINTER_ADDRESS, address);
                        map.put(PRINTER_CONNECTION_MODE, mode);

                        mPrinterList.add(map);

                        mPrinterListAdapter.notifyDataSetChanged();
                    }

                    // Logged for every discovered device, including ones skipped because their
                    // target has no colon.
                    FileLogger.d(TAG, "onDiscovery" + ", printerName: " + printerName + ", target: " + target + ", ipAddress: " + macAddress + ", bdAddress: " + bdAddress + ", deviceType: " + deviceType);
                }
            });
        }
    };

    /**
     * Creates a fresh fragment but stores the listeners in the shared static fields. A later call
     * replaces them for any instance still showing.
     */
    public static PrinterSearchDialog newInstance(OnDlgConfirmListener onDlgConfirmListener, OnDlgCancelListener onDlgCancelListener) {
        PrinterSearchDialog dialog = new PrinterSearchDialog();

        mOnDlgConfirmListener = onDlgConfirmListener;
        mOnDlgCancelListener = onDlgCancelListener;

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle bdlSavedInstance) {
        FileLogger.d(TAG, "onCreateDialog()");

        // Back and outside touches cannot close the dialog, so it closes only by selecting a row
        // or pressing Cancel. Both paths stop Epson discovery first.
        setCancelable(false);

        LayoutInflater inflater = getActivity().getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.dialog_printer_search, null);

        // A new list is created each time the dialog is built. The adapter below is bound to this
        // exact object, which the callbacks later append to.
        mPrinterList = new ArrayList<HashMap<String, String>>();

        ListView printerList = (ListView) dialogView.findViewById(R.id.dlg_printer_search_list);

        // Binds name, address and mode to the three TextViews of each row. PRINTER_MODEL is stored
        // in some rows but never displayed.
        mPrinterListAdapter = new SimpleAdapter(this.getActivity()
                , mPrinterList
                , R.layout.dialog_printer_search_list_items
                , new String[]{
                PRINTER_NAME,
                PRINTER_ADDRESS,
                PRINTER_CONNECTION_MODE
        }
                , new int[]{
                R.id.PrinterTypeName,
                R.id.PrinterAddress,
                R.id.PrinterConnectionMode
        }

        );

        printerList.setAdapter(mPrinterListAdapter);
        printerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // The position indexes mPrinterList directly; the ListView has no header rows, so
                // positions match list indexes.
                HashMap<String, String> map = mPrinterList.get(pos);

                String printerName = map.get(PRINTER_NAME);
                String printerAddress = map.get(PRINTER_ADDRESS);
                String printerConnectionMode = map.get(PRINTER_CONNECTION_MODE);
                // In the code shown, only rows added by onFound carry a model, so this is null for
                // every other source and is then left out of the Bundle.
                String printerModel = map.get(PRINTER_MODEL);

                Bundle bundle = new Bundle();

                bundle.putString(PRINTER_NAME, printerName);
                bundle.putString(PRINTER_ADDRESS, printerAddress);
                bundle.putString(PRINTER_CONNECTION_MODE, printerConnectionMode);

                if (printerModel != null)
                    bundle.putString(PRINTER_MODEL, printerModel);
                // Epson discovery is stopped before the result is delivered. Failures are only
                // logged, so the selection still reaches the listener.
                try {
                    Discovery.stop();
                } catch (Epos2Exception e) {
                    FileLogger.d(TAG, "stop");
                    FileLogger.e(TAG, e);
                } catch (Exception ex) {
                    FileLogger.d(TAG, "stop Exception");
                    FileLogger.e(TAG, ex);
                }
                if (mOnDlgConfirmListener != null)
                    mOnDlgConfirmListener.onDlgConfirm(TAG, bundle);


                // Dismissing removes the fragment, which leads to onDestroy. That method stops
                // every search again and clears the listeners.
                PrinterSearchDialog.this.dismiss();
            }
        });

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme);
        builder.setTitle(getResources().getText(R.string.txt_printer_search_title_txt));
        builder.setView(dialogView);
        builder.setNegativeButton(R.string.txt_dlg_printersearch_antwort_abbrechen,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel stops Epson discovery, notifies the cancel listener, then stops
                        // the Sunmi searches under all three codes, including one that
                        // onCreateDialog never starts.
                        try {
                            Discovery.stop();
                        } catch (Epos2Exception e) {
                            FileLogger.d(TAG, "stop");
                            FileLogger.e(TAG, e);
                        } catch (Exception ex) {
                            FileLogger.d(TAG, "stop Exception");
                            FileLogger.e(TAG, ex);
                        }
                        if (mOnDlgCancelListener != null)
                            mOnDlgCancelListener.onDlgCancel(TAG);
                        try {
                            SunmiPrinterManager.getInstance().stopSearch(getContext(), 2000);
                            SunmiPrinterManager.getInstance().stopSearch(getContext(), 1000);
                            SunmiPrinterManager.getInstance().stopSearch(getContext(), 3000);
                        } catch (SearchException e) {
                            e.printStackTrace();
                        }
                    }

                });


        FilterOption option = new FilterOption();
        option.setDeviceModel(0);
        option.setDeviceType(0);
        option.setEpsonFilter(0);
        option.setPortType(0);

        // Discovery is driven through static methods, so a run left from an earlier instance is
        // stopped before the new one starts. A failure here is logged and the start is attempted
        // anyway.
        try {
            FileLogger.d(TAG, "stop and finish");
            Discovery.stop();

        } catch (Epos2Exception e) {
            FileLogger.d(TAG, "stop");
            FileLogger.e(TAG, e);
        } catch (Exception ex) {
            FileLogger.d(TAG, "stop Exception");
            FileLogger.e(TAG, ex);
        }

        try {
            FileLogger.d(TAG, "start Epson");

            // A start failure is only logged, and the Sunmi and Bixolon searches below still run.
            Discovery.start(getActivity(), option, mDiscoveryListener);
        } catch (Exception ex) {

            FileLogger.e(TAG, ex);
        }

        try {
            FileLogger.d(TAG, "start Sunmi");
            // Two Sunmi searches with different codes both report to this fragment's onFound. One
            // SearchException skips whichever of these calls has not run yet.
            SunmiPrinterManager.getInstance().searchCloudPrinter(getContext(), 2000, this);
            SunmiPrinterManager.getInstance().searchCloudPrinter(getContext(), 1000, this);
        } catch (SearchException e) {
            FileLogger.e(TAG, e);
        }

        // The Bixolon instance is not kept in a field; its three searches report back only through
        // mHandler, as the message kinds handled above.
        BixolonPrinter bixolonPrinter = new BixolonPrinter(getActivity(), mHandler, null);

        bixolonPrinter.findBluetoothPrinters();
        bixolonPrinter.findNetworkPrinters(5000);
        bixolonPrinter.findUsbPrinters();


        // UsbDevice.getManufacturerName and getProductName exist only from API 21, which is why
        // this enumeration depends on the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsbManager manager = (UsbManager) getActivity().getSystemService(Context.USB_SERVICE);
            Map<String, UsbDevice> devices = manager.getDeviceList();

            for (UsbDevice usbDevice : devices.values()) {

                // If the permission request returns false the loop breaks, so that device and any
                // not yet visited are left out on this pass. The single notify after the loop
                // still runs.
                if (!USBHelper.requestPermission(getActivity().getApplicationContext(), manager, usbDevice))
                    break;

                HashMap<String, String> map = new HashMap<>();

                String manufacturerName = usbDevice.getManufacturerName();
                String productName = usbDevice.getProductName();

                if (manufacturerName != null && manufacturerName.length() > 0) {
                    // For example, the manufacturer "Acme" and the product "Printer" are combined
                    // into the name "Acme Printer". An empty or null manufacturer leaves the
                    // product name alone.
                    productName = manufacturerName + " " + productName; // combine manufacturer and product name
                }

                map.put(PRINTER_NAME, productName);
                // A resolved USB serial becomes the address; when none is found, the device node
                // path is used instead.
                String usbSerialId = USBHelper.resolveUsbSerial(manager, usbDevice);
                FileLogger.d(TAG, "USB serial found: " + usbSerialId + " device node: " + usbDevice.getDeviceName() + ", device name: " + productName);
                if (usbSerialId != null) {
                    map.put(PRINTER_ADDRESS, usbSerialId);
                } else {
                    map.put(PRINTER_ADDRESS, usbDevice.getDeviceName());
                }
                map.put(PRINTER_CONNECTION_MODE,
                        getActivity().getResources().getString(R.string.txt_printer_connection_mode_usb));

                mPrinterList.add(map);
            }
            mPrinterListAdapter.notifyDataSetChanged();
        }
        FileLogger.d(TAG, "Build Model: " + Build.MODEL);
        // At most one built-in printer row is added, from the first branch that matches. Only this
        // first test upper-cases the model; the later ones compare Build.MODEL as is. A model
        // containing "V3_MIX" also contains "V3", but it takes the earlier branch and gets the
        // non-57mm label.
        if (Build.MODEL.toUpperCase().contains("POS H14") || Build.MODEL.toUpperCase().contains("POS H10") || Build.MODEL.toUpperCase().contains("CITAQ V8")) {
            HashMap<String, String> map = new HashMap<>();

            map.put(PRINTER_NAME, getActivity().getResources().getString(R.string.txt_printer_h10_h14_internal));
            // The internal printer on these models is listed as a serial device at a fixed device
            // path.
            map.put(PRINTER_ADDRESS, "/dev/ttyS1");
            map.put(PRINTER_CONNECTION_MODE,
                    getActivity().getResources().getString(R.string.txt_printer_connection_mode_serial));

            mPrinterList.add(map);
            mPrinterListAdapter.notifyDataSetChanged();
        } else if (Build.MODEL.contains("V3_MIX") || Build.MODEL.contains("P3_MIX") || Build.MODEL.equals("D3 MINI")
                || Build.MODEL.contains("T1mini-G") || Build.MODEL.contains("T2mini") || Build.MODEL.contains("T3 PRO MAX")
                || Build.MODEL.contains("T2") || Build.MODEL.contains("D2s_PLUS_2nd_STGL") || orderup.isSunmiS2Scale()) {

            HashMap<String, String> map = new HashMap<>();
            map.put(PRINTER_NAME, getActivity().getResources().getString(R.string.txt_printer_sunmi_internal));
            // The Sunmi internal printer is given a fixed Bluetooth-style address and the
            // Bluetooth mode label. The 57mm branch below uses the same values.
            map.put(PRINTER_ADDRESS, "00:11:22:33:44:55");
            map.put(PRINTER_CONNECTION_MODE,
                    getActivity().getResources().getString(R.string.txt_printer_connection_mode_bluetooth));

            mPrinterList.add(map);
            mPrinterListAdapter.notifyDataSetChanged();
        } else if (Build.MODEL.contains("P2_SE") || Build.MODEL.contains("P3H") || Build.MODEL.contains("P2_PRO")
                || Build.MODEL.contains("V2_PRO") || Build.MODEL.contains("D2mini") || Build.MODEL.contains("V2s") || Build.MODEL.contains("V3")) {
            HashMap<String, String> map = new HashMap<>();

            map.put(PRINTER_NAME, getActivity().getResources().getString(R.string.txt_printer_sunmi_internal_57mm));
            map.put(PRINTER_ADDRESS, "00:11:22:33:44:55");
            map.put(PRINTER_CONNECTION_MODE,
                    getActivity().getResources().getString(R.string.txt_printer_connection_mode_bluetooth));

            mPrinterList.add(map);
            mPrinterListAdapter.notifyDataSetChanged();
        } else if (Build.MODEL.contains("PT7003")) {
            HashMap<String, String> map = new HashMap<>();

            map.put(PRINTER_NAME, getActivity().getResources().getString(R.string.txt_printer_pt7003_internal));
            // The address and mode stay empty strings rather than null, so the Bundle carries
            // empty values for this row.
            map.put(PRINTER_ADDRESS, "");
            map.put(PRINTER_CONNECTION_MODE, "");

            mPrinterList.add(map);
            mPrinterListAdapter.notifyDataSetChanged();
        } else if (Build.MODEL.contains("A920") || Build.MODEL.contains("A960")) {
            HashMap<String, String> map = new HashMap<>();

            map.put(PRINTER_NAME, getActivity().getResources().getString(R.string.txt_printer_pax_a920_internal));
            map.put(PRINTER_ADDRESS, "");
            // The mode here is the literal "HTML" rather than a resource string, unlike every
            // other row.
            map.put(PRINTER_CONNECTION_MODE, "HTML");

            mPrinterList.add(map);
            mPrinterListAdapter.notifyDataSetChanged();
        } else if (Build.MODEL.contains("CS50") && Build.BRAND.equals("Ciontek")) {
            HashMap<String, String> map = new HashMap<>();

            map.put(PRINTER_NAME, getActivity().getResources().getString(R.string.txt_printer_cs50_internal));
            map.put(PRINTER_ADDRESS, "");
            map.put(PRINTER_CONNECTION_MODE, "");

            mPrinterList.add(map);
            mPrinterListAdapter.notifyDataSetChanged();
        }

        // All searches are already running when the dialog is returned, so results may arrive
        // before it is shown; the list and adapter already exist by then.
        return builder.create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        FileLogger.d(TAG, "onDestroy");

        // Discovery.stop is retried while it throws an Epos2Exception with error status 6, or any
        // non-Epos2 exception. It exits on success or on any other Epos2Exception status.
        while (true) {
            try {
                Discovery.stop();
            } catch (Epos2Exception e) {
                if (e.getErrorStatus() == 6) {
                    continue;
                }
            } catch (Exception ex) {
                FileLogger.d(TAG, "stop Exception");
                FileLogger.e(TAG, ex);
                continue;
            }
            break;
        }

        // Stops the Sunmi searches under all three codes. The first SearchException skips the
        // remaining stop calls.
        try {
            SunmiPrinterManager.getInstance().stopSearch(getContext(), 2000);
            SunmiPrinterManager.getInstance().stopSearch(getContext(), 1000);
            SunmiPrinterManager.getInstance().stopSearch(getContext(), 3000);
        } catch (SearchException e) {
            e.printStackTrace();
        }


        // Drops the Epson listener reference and clears the static listeners, which affects every
        // instance of this dialog.
        mDiscoveryListener = null;
        mOnDlgConfirmListener = null;
        mOnDlgCancelListener = null;
    }

    /**
     * Sunmi calls this for each cloud printer found. The row is built on the UI thread because the
     * list and adapter are touched only there.
     */
    @Override
    public void onFound(CloudPrinter cloudPrinter) {
        FileLogger.d(TAG, "Found: " + cloudPrinter.getCloudPrinterInfo().toString());

        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            synchronized public void run() {
                CloudPrinterInfo cloudPrinterInfo = cloudPrinter.getCloudPrinterInfo();
                String printerName = cloudPrinterInfo.name;
                String target = cloudPrinterInfo.address;
                int port = cloudPrinterInfo.port;
                String macAddress = cloudPrinterInfo.mac;

                HashMap<String, String> map = new HashMap<>();

                map.put(PRINTER_NAME, printerName);
                // A positive port marks the printer as reachable over TCP at its address.
                // Otherwise a non-empty MAC marks it as Bluetooth. With neither, the row has only
                // a name and a model, and the click handler reads a null address and mode.
                if (port > 0) {
                    map.put(PRINTER_ADDRESS, target);
                    map.put(PRINTER_CONNECTION_MODE,
                            getActivity().getResources().getString(R.string.txt_printer_connection_mode_tcp));
                } else if (macAddress != null && macAddress.length() > 0) {
                    map.put(PRINTER_ADDRESS, macAddress);
                    map.put(PRINTER_CONNECTION_MODE,
                            getActivity().getResources().getString(R.string.txt_printer_connection_mode_bluetooth));
                }

                // Every Sunmi cloud row gets its model from printer_type_entries at a fixed index,
                // and this model is passed to the confirm listener.
                map.put(PRINTER_MODEL, getActivity().getResources().getStringArray(R.array.printer_type_entries)[29]);

                mPrinterList.add(map);

                mPrinterListAdapter.notifyDataSetChanged();
                // Every Sunmi search is stopped as soon as one printer is reported, so each dialog
                // lists Sunmi cloud printers from the first report only.
                try {
                    SunmiPrinterManager.getInstance().stopSearch(getContext(), 2000);
                    SunmiPrinterManager.getInstance().stopSearch(getContext(), 1000);
                    SunmiPrinterManager.getInstance().stopSearch(getContext(), 3000);
                } catch (SearchException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
