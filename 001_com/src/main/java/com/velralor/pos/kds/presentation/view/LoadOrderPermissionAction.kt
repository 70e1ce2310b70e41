package com.velralor.pos.kds.presentation.view

import app.logout.UserSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun AusgabestelleComposeFragment.loadOrderPermission() {
    try {
        val session = UserSession.getInstance(requireActivity().applicationContext).userId
        val enabled = UserSession.hasPermission(session, "u_per_bestellen")
        // Only the menu flag touches the view, so only that step switches to Main; a null item is
        // skipped.
        withContext(Dispatchers.Main) {
            newOrderItem?.isEnabled = enabled
        }
    } catch (e: Exception) {
    }
}
