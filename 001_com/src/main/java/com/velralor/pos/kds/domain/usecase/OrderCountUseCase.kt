/*
 * Casts the repository to WaiterOrderRepository, calls sendNextCourse for the order and returns
 * its Int in a Result; any Throwable, including a failed cast, becomes a failure.
 */
package com.velralor.pos.kds.domain.usecase

import app.kds.prefs.KdsOrderRepository
import com.velralor.pos.kds.data.repositoryimp.WaiterOrderRepository

class OrderCountUseCase(
    private val repository: KdsOrderRepository
) {
    suspend operator fun invoke(orderId: Long): Result<Int> {
        return try {
            val courseCount = (repository as WaiterOrderRepository).sendNextCourse(orderId)
            Result.success(courseCount)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }
}
