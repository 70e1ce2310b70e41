/*
 * Lists the one-off messages the screen can receive: a bulk undo snackbar, a no-remaining message
 * and a back-key toast.
 */
package com.velralor.pos.kds.presentation.viewmodel

sealed class AusgabestelleUiEvent {

    data class ShowBulkUndoSnackbar(
        val productName: String,
        val affectedCount: Int,
        val snapshot: BulkDoneSnapshot,
    ) : AusgabestelleUiEvent()

    data class ShowNoRemainingMessage(val productName: String) : AusgabestelleUiEvent()

    /**
     * A singleton object, since this toast carries no data.
     */
    object ShowBackKeyNoUndoToast : AusgabestelleUiEvent()
}
