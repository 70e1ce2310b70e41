/*
 * Collects the view model's state with lifecycle awareness and hands it to
 * BestelleinstellungenScreen inside the KDS theme. A LaunchedEffect keyed on the view model runs
 * the effects collector and restarts it only when a different view model is passed in. A
 * SnackbarHostState shared between the collector and the scaffold connects the view model's
 * messages to the snackbar.
 */
package com.velralor.pos.kds.presentation.view

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.velralor.pos.kds.presentation.view.settings.BestelleinstellungenScreen
import com.velralor.pos.kds.presentation.view.settings.EffectsCollectingLambda
import com.velralor.pos.kds.presentation.view.settings.IntentHandlerReference
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleSettingViewModel
import theme.KdsTheme

/**
 * Station settings screen: themed surface around [BestelleinstellungenScreen]; the view model's
 * messages are shown as snackbars.
 */
@Composable
fun AusgabestelleSettingScreen(viewModel: AusgabestelleSettingViewModel, onBack: () -> Unit) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so the
    // screen takes no state updates in the background.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // remember keeps one host state across recompositions; the effect collector and the scaffold's
    // snackbar host must share that same instance.
    val snackbarHostState = remember { SnackbarHostState() }
    LaunchedEffect(viewModel) {
        EffectsCollectingLambda(viewModel, snackbarHostState).collect()
    }
    KdsTheme(false) {
        Surface(color = MaterialTheme.colorScheme.background) {
            // The intent handler is remembered per view model, so recompositions keep passing the
            // same instance until the view model changes.
            BestelleinstellungenScreen(
                state = state,
                snackbarHostState = snackbarHostState,
                onIntent = remember(viewModel) { IntentHandlerReference(viewModel) },
                onBack = onBack
            )
        }
    }
}
