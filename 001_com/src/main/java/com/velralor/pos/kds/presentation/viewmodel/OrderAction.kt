package com.velralor.pos.kds.presentation.viewmodel

/**
 * Order lifecycle action that can be in flight.
 */
enum class OrderAction { START, DONE }
