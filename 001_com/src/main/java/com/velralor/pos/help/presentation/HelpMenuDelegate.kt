package com.velralor.pos.help.presentation

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.velralor.pos.help.R
import kotlinx.coroutines.launch

/**
 * Helper class representing all Help UIComponent.
 *
 * It provides the Help item for the main Overflow menu, by overriding:
 * - [onCreateOptionsMenu] to add the Help item over the menu;
 * - [onOptionsItemSelected] to perform an action for click on the Help item.
 *
 * Additionally, the delegate should be connected to the hosting Activity lifecycle using [onAttach] method.
 *
 * Follows the MVI concept but in simplified way (an intent handler and effects for a SingleLiveEvent use case).
 *
 * If the Help URL is blank, entry should not be displayed.
 */
class HelpMenuDelegate(private val activity: AppCompatActivity) {

    /**
     * Lazy so the ViewModelStore is not read while the delegate is built, which may be before the
     * activity is attached.
     */
    private val viewModel by lazy { createViewModel() }

    /**
     * Connect the delegate to the hosting Activity lifecycle.
     */
    fun onAttach() {
        // Call once: every call launches another collector, and each channel effect reaches only
        // one of them.
        with(activity) {
            lifecycleScope.launch {
                // Collects only while STARTED, so an effect sent while stopped waits in the buffer
                // and opens the page on return.
                repeatOnLifecycle(Lifecycle.State.STARTED) {
                    viewModel.effects.collect { handleEffect(it) }
                }
            }
        }
    }

    /**
     * Add the Help item over the main menu. Should be called within onCreateOptionsMenu().
     */
    fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // With a blank URL the item is never inflated, so menuHelp never reaches
        // onOptionsItemSelected.
        if (viewModel.isAvailable()) {
            inflater.inflate(R.menu.help_menu, menu)
        }
    }

    /**
     * Perform an action for click on the Help item. Should be called within onOptionsItemSelected().
     */
    fun onOptionsItemSelected(item: MenuItem): Boolean {
        // False lets the host handle every other item.
        return when (item.itemId) {
            R.id.menuHelp -> {
                viewModel.onIntent(HelpContract.Intent.OnHelpClicked)
                true
            }

            else -> false
        }
    }

    private fun handleEffect(effect: HelpContract.Effect) {
        when (effect) {
            is HelpContract.Effect.OpenHelpUrl -> WebHelpActivity.start(activity, effect.url)
        }
    }

    fun createViewModel(): HelpMenuViewModel {
        return ViewModelProvider(
            owner = activity,
            factory = HelpMenuViewModel.Factory(activity.applicationContext),
        )[HelpMenuViewModel::class.java]
    }
}
