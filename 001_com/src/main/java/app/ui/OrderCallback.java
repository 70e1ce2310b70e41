/*
 * Passes export results and errors back to an OrderFragment: a result opens the fragment's option
 * dialog for the product, and an error is logged and stops scanning.
 */
package app.ui;

import app.dialogs.ExportResultCallback;
import app.dispatch.TaskDispatcher;
import app.log.AppLog;

import com.velralor.pos.common.CProduktNameTyp;

import errors.TerminalError;

public final class OrderCallback implements ExportResultCallback {

    public final OrderFragment fragment;

    public OrderCallback(final OrderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(final String produktNameTyp
            , final long printerId
            , final long gangId
            , final long produktId
            , final Float preis
            , final Float netto
            , final String ingredients) {
        // Only the name type, printer, gangId and product ids and the ingredients are passed
        // through; both flags are false, the other slots null, and preis and netto are wrapped
        // into one CProduktNameTyp.
        fragment.showOptionDialog(
                fragment.getActivity().getApplicationContext(),
                produktNameTyp,
                printerId,
                gangId,
                false,
                ingredients,
                produktId,
                false,
                null,
                null,
                new CProduktNameTyp(preis, netto),
                null);
    }

    public void showError(final TaskDispatcher error) {
        // error.target is cast to TerminalError, so this expects a dispatcher whose target is one.
        AppLog.debug("BestellungFragment", "error: " + ((TerminalError) error.target).getDescription());
        fragment.stopScanning();
    }
}
