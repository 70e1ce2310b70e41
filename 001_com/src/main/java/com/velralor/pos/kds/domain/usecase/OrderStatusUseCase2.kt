package com.velralor.pos.kds.domain.usecase

import com.velralor.pos.kds.data.repository.KdsRepositoryMarker

/**
 * Holds the KDS repository; exposes no operations of its own.
 */
class OrderStatusUseCase2(
    val repository: KdsRepositoryMarker
)
