// Stand-in for the barcode scanner callback of the MAPI SDK's PAX hardware part
// (eu.elnerex.mapi.hardware, camera scanning on PAX A920/A960 devices; not in this source tree, not on Maven).
package eu.elnerex.mapi.hardware.interfaces.barcodeScanner;

import eu.elnerex.mapi.core.api.response.result.Error;

public interface BarcodeScannerDelegate {
    void onSuccess(String barcodeScannerResult);

    void onError(Error error);
}
