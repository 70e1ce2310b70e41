package com.velralor.pos.kds.presentation.viewmodel

import androidx.compose.runtime.Immutable

/**
 * The defaults describe an active, unselected product with no selected quantity and no sub-items.
 */
@Immutable
data class OrderProductUiModel(
    val id: String,
    val totalQuantity: Int,
    val name: String,
    val subOrderItems: List<SubOrderItemUiModel> = emptyList(),
    val isDisabled: Boolean = false,
    val isDone: Boolean = false,
    val selectedQuantity: Int = 0,
    val isSelected: Boolean = false,
    val isActualProduct: Boolean = true,
    val ausgabestelleName: String? = null,
    val variantName: String? = null
) {
    /**
     * Prüft, ob dieses Produkt zur aktuellen Ausgabestelle gehört.
     * Produkte ohne Ausgabestelle gehören zu jeder Ausgabestelle.
     *
     * @param currentIssuePlaceName Name der aktuellen Ausgabestelle
     * @return true, wenn das Produkt zur Ausgabestelle gehört
     */
    fun belongsToIssuePlace(currentIssuePlaceName: String?): Boolean {
        // When currentIssuePlaceName is null, only products whose ausgabestelleName is also null
        // match.
        return ausgabestelleName == null ||
                ausgabestelleName == currentIssuePlaceName
    }
}
