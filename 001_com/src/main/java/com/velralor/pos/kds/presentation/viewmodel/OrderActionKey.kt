/*
 * Identifies one action on one order; data-class equality lets such pairs serve as map or set
 * keys.
 */
package com.velralor.pos.kds.presentation.viewmodel

data class OrderActionKey(
    val orderId: Long,
    val action: ActionType
) {
    enum class ActionType {
        PAUSE, PRIORITY, SEND_COURSE
    }
}
