/*
 * Callback built from a ShowBulkUndoSnackbar event that hands the event's BulkDoneSnapshot to the
 * view model. Mode 0 sends it as an undo request, and any other mode reports it as a timeout.
 */
package com.velralor.pos.kds.presentation.view;

import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleUiEvent;
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleViewModel;
import com.velralor.pos.kds.presentation.viewmodel.BulkDoneSnapshot;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class BulkUndoAction implements Function0 {
    public final AusgabestelleUiEvent event;
    // 0 requests the undo, anything else reports the timeout
    public final int mode;
    public final AusgabestelleViewModel viewModel;

    public BulkUndoAction(AusgabestelleViewModel ausgabestelleViewModel, AusgabestelleUiEvent ausgabestelleUiEvent, int mode) {
        this.mode = mode;
        this.event = ausgabestelleUiEvent;
        this.viewModel = ausgabestelleViewModel;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                // The event must be a ShowBulkUndoSnackbar; any other AusgabestelleUiEvent throws
                // ClassCastException at this cast.
                BulkDoneSnapshot snapshot = ((AusgabestelleUiEvent.ShowBulkUndoSnackbar) this.event).getSnapshot();
                this.viewModel.onUndoBulkDoneRequested(snapshot);
                return Unit.INSTANCE;
            default:
                // Reports the same snapshot, so the undo path and the timeout path both act on the
                // one batch the event carried.
                BulkDoneSnapshot snapshot2 = ((AusgabestelleUiEvent.ShowBulkUndoSnackbar) this.event).getSnapshot();
                this.viewModel.onBulkDoneTimeout(snapshot2);
                return Unit.INSTANCE;
        }
    }
}
