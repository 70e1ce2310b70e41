package com.velralor.pos.kds.data.repositoryimp

import kotlinx.coroutines.flow.collectLatest

/**
 * Collects change events and reloads orders; a newer event cancels a reload still running.
 */
class ObservedChangesCollector(private val repository: WaiterOrderRepository) {

    suspend fun collect() {
        // Runs until changeEvents completes; cancel the calling coroutine to stop.
        repository.changeEvents.collectLatest {
            repository.reloadOrders()
        }
    }
}
