/*
 * Collects UI state for the fragment's view only while that view is at least STARTED.
 */
package com.velralor.pos.kds.presentation.view

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

suspend fun AusgabestelleComposeFragment.collectFragmentLifecycle() {
    // Restarts the block each time STARTED is reached, and cancels it when the view drops below
    // that state.
    viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
        UiStateCollector()
    }
}
