package com.velralor.pos.kds.presentation.viewmodel

import com.velralor.pos.kds.data.model.KitchenOrder
import kotlinx.coroutines.flow.FlowCollector
import app.log.AppLog

/**
 * Collector for new kitchen orders from the database.
 * Detects new orders and plays an audio alert.
 */
internal class KitchenOrdersCollector(
    private val model: AusgabestelleViewModel,
) : FlowCollector<List<KitchenOrder>> {
    override suspend fun emit(value: List<KitchenOrder>) {
        // Detect new orders and alert
        val currentIds = value.map { it.id }.toSet()
        val newIds = currentIds - model.previousOrderIds
        // The initial load never reaches this collector (the view model drops the flow's first value
        // and loadFirstPage sets previousOrderIds), so each new order beeps once, even if the list
        // was empty before.
        if (newIds.isNotEmpty()) {
            val newOrders = value.filter { it.id in newIds }
            newOrders.forEach {
                val notifier = model.orderBeepNotifier ?: return@forEach
                // Beep only while notifications are enabled and the tone player is still usable
                if (!notifier.settings.prefs.getBoolean("pref_key_notifications_enabled", true)) return@forEach
                val tonePlayer = notifier.tonePlayer
                if (tonePlayer.released) return@forEach
                tonePlayer.toneGenerator.startTone(24, 150)
            }
        }
        // This is stored on every emission, including the first, so later emissions alert only on
        // IDs not seen before.
        model.previousOrderIds = currentIds

        // Database changes reset pagination to page 1.
        AppLog.log("AusgabestelleVM", "DB changed, resetting pagination. count=${value.size}")
        model.requestPageReset()
    }
}
