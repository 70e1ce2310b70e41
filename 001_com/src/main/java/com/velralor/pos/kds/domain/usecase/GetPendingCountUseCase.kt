package com.velralor.pos.kds.domain.usecase

import app.kds.prefs.KdsOrderRepository
import com.velralor.pos.kds.data.repositoryimp.WaiterOrderRepository

/**
 * Sends a course of an order through the repository.
 *
 * @return Result wrapping the count returned by the repository
 */
class GetPendingCountUseCase(
    val repository: KdsOrderRepository,
) {
    suspend fun fetchPendingCount( orderId: Long, course: Long): Result<Int> {
        // runCatching turns any exception, including a failed cast to WaiterOrderRepository, into
        // Result.failure.
        return runCatching {
            val count = (repository as WaiterOrderRepository).sendCourse(orderId, course).toInt()
            count
        }
    }
}
