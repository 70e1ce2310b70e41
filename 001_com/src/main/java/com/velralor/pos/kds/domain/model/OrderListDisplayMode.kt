/*
 * Three order-list layout modes, with no behaviour of their own: mixed, horizontal or vertical.
 */
package com.velralor.pos.kds.domain.model

enum class OrderListDisplayMode {
    MIXED,
    HORIZONTAL,
    VERTICAL,
}
