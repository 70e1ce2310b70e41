/*
 * Activity that sets a ComposeView holding the settings screen as its content, passing a
 * Hilt-provided view model and a back callback that finishes the activity, returning to the screen
 * that launched it.
 */
package com.velralor.pos.kds.presentation.view

import android.os.Bundle
import androidx.activity.viewModels
import androidx.compose.ui.platform.ComposeView
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleSettingViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class AusgabestelleSettingComposeFragment : InjectedActivityBase() {
    private val viewModel: AusgabestelleSettingViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(ComposeView(this).apply {
            setContent {
                AusgabestelleSettingScreen(
                    viewModel = viewModel, onBack = {
                        finish()
                    })
            }
        })
    }
}
