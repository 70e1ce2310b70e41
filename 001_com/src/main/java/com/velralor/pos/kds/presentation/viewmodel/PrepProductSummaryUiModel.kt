/*
 * Immutable UI model grouping a product's name, total quantity, variants and string key.
 */
package com.velralor.pos.kds.presentation.viewmodel

import androidx.compose.runtime.Immutable

@Immutable
data class PrepProductSummaryUiModel(
  val name: String,
  val totalQuantity: Int,
  val variants: List<PrepVariantUiModel>,
  val key: String
)
