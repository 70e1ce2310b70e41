package com.velralor.pos.kds.presentation.viewmodel

/**
 * Resets pagination and loads the first page.
 */
internal class ResetPageLoader(
    private val model: AusgabestelleViewModel,
) {
    suspend fun run() {
        // Delegates to the view model, which owns all pagination state.
        model.resetAndLoadFirstPage()
    }
}
