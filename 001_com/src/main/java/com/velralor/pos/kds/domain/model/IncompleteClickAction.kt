/*
 * Two options for an incomplete click; no behaviour is attached to them here.
 */
package com.velralor.pos.kds.domain.model

enum class IncompleteClickAction {
    INSTANT_UNDO,
    CONFIRM_BEFORE_APPLY,
}
