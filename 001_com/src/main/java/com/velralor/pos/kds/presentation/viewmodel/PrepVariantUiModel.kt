/*
 * Immutable UI model pairing a quantity with a description text.
 */
package com.velralor.pos.kds.presentation.viewmodel

import androidx.compose.runtime.Immutable

@Immutable
data class PrepVariantUiModel(
  val quantity: Int,
  val description: String
)
