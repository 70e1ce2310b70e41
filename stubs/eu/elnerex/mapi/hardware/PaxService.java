// Stand-in for the MAPI SDK's PaxService (camera barcode scanning on PAX A920/A960 devices; not in this
// source tree, not on Maven). There is no PAX camera here: a scan reports CAMERA_INITIALIZATION_FAILED.
package eu.elnerex.mapi.hardware;

import android.app.Activity;
import android.view.SurfaceView;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.hardware.interfaces.barcodeScanner.BarcodeScannerDelegate;

public class PaxService {

    public void scanBarcode(SurfaceView preview, BarcodeScannerDelegate delegate, Activity activity) {
        delegate.onError(new Error(MAPIError.CAMERA_INITIALIZATION_FAILED));
    }

    public void stopScanBarcode() {
    }
}
