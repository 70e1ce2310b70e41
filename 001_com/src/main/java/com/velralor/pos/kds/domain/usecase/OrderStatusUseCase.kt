/*
 * Holds a KdsRepositoryMarker given at construction and declares no other members.
 */
package com.velralor.pos.kds.domain.usecase

import com.velralor.pos.kds.data.repository.KdsRepositoryMarker

class OrderStatusUseCase(
    val repository: KdsRepositoryMarker,
) {

}
