package com.velralor.pos.kds.presentation.viewmodel

import androidx.compose.runtime.Immutable

/**
 * UI model for a grouped sub-order item.
 */
@Immutable
data class SubOrderItemUiModel(
  val id: List<Long>,
  val groupQuantity: Int,
  val modifiers: List<String> = emptyList(),
  val note: String? = null,
  val isDone: Boolean = false,
  val selectedQuantity: Int = 0,
  val isSelected: Boolean = false,
  val hasExtraDescription: Boolean = true,
  val initialDone: Boolean = false,
  val ausgabestelleName: String? = null
)
