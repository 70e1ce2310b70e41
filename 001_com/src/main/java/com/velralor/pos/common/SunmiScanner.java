/*
 * Launches the device's barcode scanner app and hands every code it returns to a listener. Each
 * sunmiScan call registers a one-shot launcher in the host activity's result registry under a
 * fresh key and launches the scan intent. When the result arrives, the launcher is unregistered
 * and onResult reads the returned list of maps, passing each non-null "VALUE" entry to
 * OnScanListener. hasScanner lets a caller check first that the scanner package is installed.
 */
package com.velralor.pos.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Scans a barcode with the camera scanner app of Sunmi devices and hands each code read to the
 * listener.
 */
public class SunmiScanner {

    public interface OnScanListener {
        void onScanListener(String code);
    }

    private static final String SCAN_ACTION = "com.summi.scan";
    private static final String SCAN_PACKAGE = "com.sunmi.sunmiqrcodescanner";

    private final Fragment fragment;
    private final OnScanListener listener;
    /**
     * Appended to the registry key, so every sunmiScan call registers under a key of its own, even
     * while an earlier scan is still waiting for its result.
     */
    private int requestCount = 0;

    public SunmiScanner(Fragment fragment, OnScanListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    /** True when the Sunmi scanner app is installed on this device. */
    public static boolean hasScanner(Context context) {
        // A null context counts as no scanner.
        if (context == null) return false;
        try {
            context.getPackageManager().getPackageInfo(SCAN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Starts the scanner app; the codes it returns go to the listener. */
    public void sunmiScan() {
        // Without an attached activity there is no result registry, so the call does nothing.
        if (fragment.getActivity() == null) return;
        Intent intent = new Intent(SCAN_ACTION);
        intent.setPackage(SCAN_PACKAGE);
        // A one-element array lets the callback reach its own launcher, which is only assigned
        // after register returns.
        final ActivityResultLauncher<Intent>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = fragment.requireActivity().getActivityResultRegistry().register(
                "SunmiScanner#" + System.identityHashCode(this) + "#" + (requestCount++),
                new ActivityResultContracts.StartActivityForResult(),
                (ActivityResult result) -> {
                    // Unregistering inside the callback frees the key, so each launcher serves
                    // exactly one scan.
                    launcher[0].unregister();
                    onResult(result);
                });
        launcher[0].launch(intent);
    }

    private void onResult(ActivityResult result) {
        // A cancelled scan, or a result without data or extras, reaches no listener.
        if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null
                || result.getData().getExtras() == null) return;
        Serializable data = result.getData().getExtras().getSerializable("data");
        if (!(data instanceof List)) return;
        // Entries that are not maps, or maps without "VALUE", are skipped; a result with several
        // entries gives several callbacks, in list order.
        for (Object entry : (List<?>) data) {
            if (entry instanceof Map) {
                Object value = ((Map<?, ?>) entry).get("VALUE");
                if (value != null && listener != null) listener.onScanListener(value.toString());
            }
        }
    }
}
