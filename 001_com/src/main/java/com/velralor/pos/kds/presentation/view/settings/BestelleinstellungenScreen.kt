/*
 * Lays out the station settings in a Scaffold: SettingsTopBar on top, a snackbar host fed by the
 * caller's SnackbarHostState, and SettingsScreenContent below it, which gets the state and
 * forwards user actions through onIntent.
 */
package com.velralor.pos.kds.presentation.view.settings

import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleSettingsState
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleSettingsIntent

/**
 * A null onBack is handed straight to SettingsTopBar, which then shows no back arrow.
 */
@Composable
fun BestelleinstellungenScreen(
    state: AusgabestelleSettingsState,
    snackbarHostState: SnackbarHostState,
    onIntent: (AusgabestelleSettingsIntent) -> Unit,
    onBack: (() -> Unit)?
) {
    // The scaffold's padding is passed to the content so it isn't drawn under the top bar.
    Scaffold(
        topBar = { SettingsTopBar(onBack = onBack) },
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) }
    ) { paddingValues ->
        SettingsScreenContent(
            state = state,
            onIntent = onIntent,
            innerPadding = paddingValues
        )
    }
}
