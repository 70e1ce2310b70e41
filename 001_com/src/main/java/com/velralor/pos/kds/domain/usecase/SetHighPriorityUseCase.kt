/*
 * Writes the order's priority to the database first, then sets it through the repository's
 * updatePriority and emits on _changeEvents. Both casts must hold: the repository to
 * WaiterOrderRepository and its database to DatabaseRepository. Any Throwable from the casts or
 * the writes is returned as a failed Result.
 */
package com.velralor.pos.kds.domain.usecase

import app.kds.DatabaseRepository
import app.kds.prefs.KdsOrderRepository
import com.velralor.pos.kds.data.model.OrderPriority
import com.velralor.pos.kds.data.repositoryimp.WaiterOrderRepository

/**
 * Toggles HIGH priority for an order: priority 100000 and HIGH when enabling, 0 and NORMAL when disabling.
 */
class SetHighPriorityUseCase(
    private val repository: KdsOrderRepository
) {
    suspend operator fun invoke(orderId: Long, isHighPriority: Boolean): Result<Unit> = try {
        val repo = repository as WaiterOrderRepository
        val dbRepo = repo.database as DatabaseRepository
        val prio = if (isHighPriority) 100000 else 0
        dbRepo.db.updateBestellungChangePriority(
            orderId, prio
        )
        repo.updatePriority(
            orderId,
            if (isHighPriority) OrderPriority.HIGH else OrderPriority.NORMAL
        )
        repo._changeEvents.tryEmit(Unit)
        Result.success(Unit)
    } catch (e: Throwable) {
        Result.failure(e)
    }
}
