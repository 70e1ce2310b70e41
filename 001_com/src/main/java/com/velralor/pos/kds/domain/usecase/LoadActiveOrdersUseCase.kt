package com.velralor.pos.kds.domain.usecase

import app.kds.DatabaseRepository
import app.log.AppLog
import com.branovex.core.orm.OModel
import com.velralor.pos.kds.data.repository.KdsRepositoryMarker
import com.velralor.pos.kds.data.repositoryimp.KitchenOrderRepositoryImpl
import com.velralor.pos.kds.data.model.KitchenOrder

/**
 * Loads all active kitchen orders (not paginated) from the local database,
 * at the repository's current gang mode.
 */
class LoadActiveOrdersUseCase(
    val repository: KdsRepositoryMarker,
) {
    /**
     * Returns the active orders, or an empty list when no cursor is available.
     * Failures are logged and rethrown.
     */
    operator fun invoke(): List<KitchenOrder> {
        // The cast sits outside the try, so a repository of another type throws ClassCastException
        // here without being logged.
        val repo = repository as KitchenOrderRepositoryImpl
        AppLog.info(OModel.TAG, "loadAllActiveOrders gangMode=${repo.currentGangMode}")
        try {
            val cursor = (repo.dataSource as DatabaseRepository).db.ladeBestellungen(repo.currentGangMode.toLong(), repo.smallScreen, false)
            // use closes the cursor even if loading throws. A null cursor yields an empty list
            // rather than an error.
            return cursor?.use { c -> repo.kitchenOrderLoader.buildOrders(c, repo.currentGangMode, false) } ?: emptyList()
        } catch (e: Exception) {
            AppLog.warn(OModel.TAG, "loadAllActiveOrders failed", e)
            // Rethrown after logging, so callers still see the failure.
            throw e
        }
    }
}
