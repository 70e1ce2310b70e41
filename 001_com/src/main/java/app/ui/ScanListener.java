/*
 * Appends each character of the scanned data, as its int code, to the order fragment's pending
 * barcode buffer, creating the buffer on first use, and then lets the fragment process the scan.
 */
package app.ui;

import com.velralor.pos.common.SunmiScanner;

import java.util.ArrayList;

public final class ScanListener implements SunmiScanner.OnScanListener {
        public final OrderFragment fragment;

        public ScanListener(OrderFragment fragment) { this.fragment = fragment; }

        @Override
        public void onScanListener(String data) {
            if (fragment.pendingBarcodeChars == null)
                fragment.pendingBarcodeChars = new ArrayList<>();

            for (int i = 0; i < data.length(); i++) {
                fragment.pendingBarcodeChars.add((int) data.charAt(i));
            }
            fragment.processBarcodeScan();
        }
    }
