/*
 * Decides whether the Help entry is shown and turns a Help click into a one-shot effect carrying
 * the help URL. Both checks read help_url through the context of the availability, cast to
 * ContextAvailability; a blank string hides the entry and ignores clicks.
 */
package com.velralor.pos.help.presentation

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import availability.EntryPointHolder
import availabilityimpl.ContextAvailability
import com.velralor.pos.help.R
import com.velralor.pos.help.di.HelpFeatureEntryPoint
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class HelpMenuViewModel(
    private val availability: EntryPointHolder,
) : ViewModel() {

    /**
     * The buffered channel lets send return without suspending while no collector runs, until the
     * buffer fills; receiveAsFlow delivers each effect to one collector only once.
     */
    private val _effects = Channel<HelpContract.Effect>(Channel.BUFFERED)
    val effects: Flow<HelpContract.Effect> = _effects.receiveAsFlow()

    /**
     * Help is available if help url string is not blank.
     */
    fun isAvailable() = (availability as ContextAvailability).context.getString(R.string.help_url).isNotBlank()

    fun onIntent(intent: HelpContract.Intent) {
        when (intent) {
            HelpContract.Intent.OnHelpClicked -> onHelpClicked()
        }
    }

    private fun onHelpClicked() {
        // Blankness is checked again at click time, so a blank URL emits no effect.
        if ((availability as ContextAvailability).context.getString(R.string.help_url).isBlank()) {
            return
        }

        viewModelScope.launch {
            _effects.send(
                HelpContract.Effect.OpenHelpUrl(
                    (availability as ContextAvailability).context.getString(R.string.help_url),
                ),
            )
        }
    }

    class Factory(appContext: Context) : ViewModelProvider.Factory {

        /**
         * Resolved once per factory from the application's singleton component, because this view
         * model is built without injection.
         */
        private val availability = EntryPointAccessors.fromApplication(
            appContext.applicationContext,
            HelpFeatureEntryPoint::class.java,
        ).getAvailability()

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Only HelpMenuViewModel or a supertype passes; any other class throws
            // IllegalArgumentException.
            require(modelClass.isAssignableFrom(HelpMenuViewModel::class.java)) {
                "Unexpected ViewModel class: $modelClass"
            }
            return HelpMenuViewModel(availability) as T
        }
    }
}
