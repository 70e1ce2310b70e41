/*
 * Holds a KdsOrderRepository given at construction and declares no other members.
 */
package com.velralor.pos.kds.domain.usecase

import app.kds.prefs.KdsOrderRepository

class ItemCountUseCase(
    val repository: KdsOrderRepository,
) {

}
