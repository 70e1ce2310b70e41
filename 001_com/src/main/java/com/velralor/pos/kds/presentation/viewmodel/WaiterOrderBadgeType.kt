/*
 * Badge kinds for a waiter order; each order model holds exactly one.
 */
package com.velralor.pos.kds.presentation.viewmodel

enum class WaiterOrderBadgeType {
    NONE,
    PAUSED,
    HIGH_PRIORITY
}
