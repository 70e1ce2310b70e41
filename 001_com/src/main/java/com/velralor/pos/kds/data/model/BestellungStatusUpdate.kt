/*
 * Pairs a bestellungId with the status value it should receive.
 */
package com.velralor.pos.kds.data.model

data class BestellungStatusUpdate(
    val bestellungId: Long,
    val status: Int,
)
