// Stand-in for the MAPI SDK's PaxService (camera barcode scanning on PAX A920/A960 devices; not in this
// source tree, not on Maven). There is no PAX camera here: a scan reports CAMERA_INITIALIZATION_FAILED.
package eu.elnerex.mapi.hardware;

import android.app.Activity;
import android.view.SurfaceView;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.hardware.interfaces.barcodeScanner.BarcodeScannerDelegate;

public class PaxService {

    public PaxService() {
    }

    // The app's voucher dialogs build it as a camera decoder (flag as given by them, unused here).
    public PaxService(boolean flag) {
    }

    // No PAX camera here: nothing is shown and no result is ever delivered.
    public void startPreview(SurfaceView preview, Object callback, Activity activity) {
    }

    public void stop() {
    }

    public void release() {
    }

    public void scanBarcode(SurfaceView preview, BarcodeScannerDelegate delegate, Activity activity) {
        delegate.onError(new Error(MAPIError.CAMERA_INITIALIZATION_FAILED));
    }

    public void stopScanBarcode() {
    }
}
