/*
 * Each mode carries an integer code, and toLong widens that code, so ENABLED gives 1L.
 */
package com.velralor.pos.kds.domain.model

enum class GangMode(val value: Int) {
    DISABLED(0),
    ENABLED(1);

    fun toLong(): Long = value.toLong()
}
