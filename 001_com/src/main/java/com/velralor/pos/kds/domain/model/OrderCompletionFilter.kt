/*
 * A filter with two values that selects either active or completed orders.
 */
package com.velralor.pos.kds.domain.model

enum class OrderCompletionFilter {
    ACTIVE,
    COMPLETED,
}
