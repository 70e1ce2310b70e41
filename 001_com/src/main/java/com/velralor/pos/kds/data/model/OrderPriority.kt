/*
 * Lists three priority states for an order: normal, high or paused.
 */
package com.velralor.pos.kds.data.model

enum class OrderPriority {
    NORMAL,
    HIGH,
    PAUSED
}
