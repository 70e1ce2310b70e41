/*
 * Enables or disables the new order menu item according to the signed-in user's order permission.
 */
package com.velralor.pos.kds.presentation.view

import app.log.AppLog
import app.logout.UserSession
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun AusgabestelleComposeFragment.loadOrderPermission() {
    try {
        // The user id is read through the application context, not the activity itself.
        val session = UserSession.getInstance(requireActivity().applicationContext).userId
        val enabled = UserSession.hasPermission(session, "u_per_bestellen")
        // The lookup runs on the caller's dispatcher; only the menu item update is moved to the
        // main thread.
        withContext(Dispatchers.Main) {
            // If the menu item does not exist yet, the safe call skips the update.
            newOrderItem?.isEnabled = enabled
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so that the generic catch below does not swallow it.
        throw e
    } catch (e: Exception) {
        AppLog.w("Ausgabestelle", "Order permission lookup failed", e)
        withContext(Dispatchers.Main) {
            // Any lookup failure leaves ordering disabled rather than enabled.
            newOrderItem?.isEnabled = false
        }
    }
}
