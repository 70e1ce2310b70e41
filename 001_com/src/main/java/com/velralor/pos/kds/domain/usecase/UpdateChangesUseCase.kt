package com.velralor.pos.kds.domain.usecase

import com.velralor.pos.kds.data.model.KitchenItemDoneChange
import com.velralor.pos.kds.data.repository.KdsRepositoryMarker
import com.velralor.pos.kds.data.repositoryimp.KitchenOrderRepositoryImpl

/**
 * Passes changes for an order to the repository.
 *
 * The changes list must not be empty.
 */
class UpdateChangesUseCase(
    val repository: KdsRepositoryMarker,
) {
    /**
     * @param orderId  Order to update
     * @param changes  One or more changes
     * @return Result with [Unit] on success, or the failure
     */
    suspend fun updateChanges(
        orderId: Long,
        changes: List<KitchenItemDoneChange>,
    ): Result<Unit> {
        return try {
            // Inside the try, so an empty list becomes Result.failure with
            // IllegalArgumentException instead of throwing. A failed repository cast is wrapped
            // the same way.
            require(changes.isNotEmpty()) { "No changes provided" }
            (repository as KitchenOrderRepositoryImpl).setItemsDone(orderId, changes)
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
