/*
 * Display status values for a waiter order, held in WaiterOrderUiModel.orderStatus.
 */
package com.velralor.pos.kds.presentation.viewmodel

enum class WaiterOrderStatusUi {
    NEW,
    ACTION,
    LATE,
    COMPLETED
}
