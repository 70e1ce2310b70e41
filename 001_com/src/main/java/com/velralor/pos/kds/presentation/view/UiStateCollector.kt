package com.velralor.pos.kds.presentation.view

/**
 * Collects the view model's UI state and hands every emission to the fragment.
 * Never returns, since the shared flow never completes.
 */
internal suspend fun AusgabestelleComposeFragment.UiStateCollector() {
    // onUiState runs in the collecting coroutine, one emission at a time.
    viewModel.uiState.collect { state ->
        onUiState(state)
    }
}
