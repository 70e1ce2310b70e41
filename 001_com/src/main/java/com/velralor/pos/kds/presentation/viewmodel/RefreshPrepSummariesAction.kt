/*
 * Runs the view model's prep summary refresh as a separate suspendable action.
 */
package com.velralor.pos.kds.presentation.viewmodel

/**
 * Refreshes prep summaries.
 */
internal class RefreshPrepSummariesAction(
    private val model: AusgabestelleViewModel,
) {
    suspend fun run() {
        model.refreshPrepSummaries()
    }
}
