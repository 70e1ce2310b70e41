/*
 * Finds Bluetooth printers and opens connections to them. searchPrinter checks location permission
 * and that Bluetooth is on, stops any earlier search, and registers a discovery receiver on the
 * application context. The receiver reports each device whose name has the printer prefix, once
 * per MAC address. The receiver and the found list are static, so only one search is active per
 * process. stopSearchPrinter cancels discovery, unregisters the receiver and empties the list.
 * getDevice and getConnectSocket prepare and open an RFCOMM link to a known address.
 */
package com.sunmi.externalprinterlibrary2.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.sunmi.externalprinterlibrary2.SearchCallback;
import com.sunmi.externalprinterlibrary2.exceptions.IoException;
import com.sunmi.externalprinterlibrary2.exceptions.SearchException;
import com.sunmi.externalprinterlibrary2.printer.CloudPrinter;
import com.sunmi.externalprinterlibrary2.printer.CloudPrinterBuilder;
import com.sunmi.externalprinterlibrary2.printer.CloudPrinterInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 搜索蓝牙打印机等
 */
public class BtHelper {

    /**
     * This is the standard Serial Port Profile UUID, used to open the RFCOMM channel.
     */
    private static final UUID PRINTER_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static BtBroadcastReceiver broadcastReceiver;
    /**
     * Holds the printers reported in the current search. isNewPrinter checks against it to
     * suppress repeat reports.
     */
    private static List<CloudPrinter> cloudPrinters = new ArrayList<>();

    @SuppressLint("MissingPermission")
    public static BluetoothSocket getConnectSocket(BluetoothDevice device) throws IoException {
        BluetoothSocket socket = null;
        try {
            socket = device.createRfcommSocketToServiceRecord(PRINTER_UUID);
            socket.connect();
            return socket;
        } catch (IOException e) {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
            throw new IoException(e.getMessage());
        }
    }

    /**
     * Checks, in order, the hardware, location permission (fine from API 28, coarse below), the
     * manager and whether the adapter is enabled. It then looks the device up by address and
     * starts bonding if it is unbonded. createBond only begins pairing, so the returned device may
     * still be bonding.
     */
    public static BluetoothDevice getDevice(Context context, String addr) throws IoException {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            throw new IoException("Bluetooth hardware not support!");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new IoException("Bluetooth permission is not granted");
            }
        } else {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new IoException("Bluetooth permission is not granted");
            }
        }
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            throw new IoException("BluetoothManager get failed!");
        }
        BluetoothAdapter adapter = bluetoothManager.getAdapter();
        if (!adapter.isEnabled()) {
            throw new IoException("Bluetooth is closed!");
        }
        BluetoothDevice device = adapter.getRemoteDevice(addr);
        if (device.getBondState() == BluetoothDevice.BOND_NONE) {
            boolean isBondSuccess = device.createBond();
            if (!isBondSuccess) {
                throw new IoException("Bluetooth is not bonded!");
            }
        }
        return device;
    }

    @SuppressLint("MissingPermission")
    private static boolean isCloudPrinter(BluetoothDevice device) {
        // Null or empty names are rejected before the prefix test.
        return device != null && !TextUtils.isEmpty(device.getName()) && device.getName().startsWith(CloudPrinterInfo.CLOUD_PRINTER);
    }

    private static boolean isNewPrinter(BluetoothDevice device) {
        for (CloudPrinter printer : cloudPrinters) {
            // Compares MAC addresses, so a device announced in several discovery broadcasts is
            // reported only once per search.
            if (printer.getCloudPrinterInfo().mac.equals(device.getAddress())) {
                return false;
            }
        }
        return true;
    }

    public static void searchPrinter(Context context, SearchCallback searchCallback) throws SearchException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new SearchException("Need to request for permission: access fine location!");
            }
        } else {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new SearchException("Need to request for permission: access fine location!");
            }
        }
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            throw new SearchException("Need to open the bluetooth!");
        }
        // Stopping first unregisters any receiver left from an earlier search, so two receivers
        // never report at the same time. It also repeats the permission check and may throw.
        stopSearchPrinter(context);
        cloudPrinters = new ArrayList<>();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        broadcastReceiver = new BtBroadcastReceiver(searchCallback);
        // Android 13 added the export flag argument to registerReceiver, so older versions use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Registered on the application context so that stopSearchPrinter can unregister it
            // whatever context it is later given.
            context.getApplicationContext().registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            context.getApplicationContext().registerReceiver(broadcastReceiver, intentFilter);
        }
        // Discovery runs asynchronously, and results arrive later as ACTION_FOUND broadcasts to
        // the receiver.
        BluetoothAdapter.getDefaultAdapter().startDiscovery();
    }

    public static void stopSearchPrinter(Context context) throws SearchException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new SearchException("Need to request for permission: access fine location!");
            }
        } else {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new SearchException("Need to request for permission: access fine location!");
            }
        }
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        // The null check makes repeated stop calls harmless, because unregistering happens only
        // once per registration.
        if (broadcastReceiver != null) {
            context.getApplicationContext().unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        // Clearing the list lets the same printers be reported again by the next search.
        cloudPrinters.clear();
    }

    public static class BtBroadcastReceiver extends BroadcastReceiver {

        private final SearchCallback searchCallback;

        public BtBroadcastReceiver(SearchCallback searchCallback) {
            this.searchCallback = searchCallback;
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (isCloudPrinter(device) && isNewPrinter(device)) {
                    CloudPrinter printer = CloudPrinterBuilder.buildPrinter(device.getName(), device.getAddress());
                    // With no Handler given to registerReceiver, onReceive runs on the main
                    // thread, so onFound is called there as well.
                    searchCallback.onFound(printer);
                    // The printer is recorded after the callback, so later broadcasts for the same
                    // MAC address are filtered out.
                    cloudPrinters.add(printer);
                }
            }
        }
    }

}
