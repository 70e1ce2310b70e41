package com.velralor.pos.kds.domain.usecase

import com.velralor.pos.kds.data.model.PagedResult
import com.velralor.pos.kds.data.repository.KdsRepositoryMarker
import com.velralor.pos.kds.data.repositoryimp.KitchenOrderRepositoryImpl

/**
 * Loads one page of kitchen orders and publishes it through the repository's orders flow:
 * page 0 replaces the list, later pages are appended.
 */
class OrderListUseCase(
    val repository: KdsRepositoryMarker,
) {
    suspend operator fun invoke(page: Int, pageSize: Int): PagedResult {
        val repo = repository as KitchenOrderRepositoryImpl
        val result = repo.loadOrdersPage(page * pageSize, pageSize)
        repo.orders.value = if (page == 0) result.orders else repo.orders.value + result.orders
        return result
    }
}
