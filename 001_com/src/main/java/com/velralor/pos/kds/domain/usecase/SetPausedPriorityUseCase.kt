/*
 * Follows the same steps as the high-priority use case with the opposite sign: pausing writes
 * -100000 to the database and PAUSED to the repository, unpausing writes 0 and NORMAL, and a
 * change event is then emitted. Failed casts or writes yield a failed Result.
 */
package com.velralor.pos.kds.domain.usecase

import app.kds.DatabaseRepository
import app.kds.prefs.KdsOrderRepository
import com.velralor.pos.kds.data.model.OrderPriority
import com.velralor.pos.kds.data.repositoryimp.WaiterOrderRepository

/**
 * Sets or clears PAUSED priority for an order and notifies change listeners.
 */
class SetPausedPriorityUseCase(
    private val repository: KdsOrderRepository
) {
    suspend operator fun invoke(orderId: Long, isPaused: Boolean): Result<Unit> = try {
        val repo = repository as WaiterOrderRepository
        val dbRepo = repo.database as DatabaseRepository
        val prio = if (isPaused) -100000 else 0
        dbRepo.db.updateBestellungChangePriority(
            orderId, prio
        )
        repo.updatePriority(
            orderId, if (isPaused) OrderPriority.PAUSED else OrderPriority.NORMAL
        )
        repo._changeEvents.tryEmit(Unit)
        Result.success(Unit)
    } catch (e: Throwable) {
        Result.failure(e)
    }
}
