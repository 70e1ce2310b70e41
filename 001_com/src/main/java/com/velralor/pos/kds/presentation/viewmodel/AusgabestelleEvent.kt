/*
 * Defines the closed set of user actions the screen can emit. Object cases carry no data, while
 * data-class cases carry order or item ids, quantities and check states, and the sealed type lets
 * a when over them be exhaustive.
 */
package com.velralor.pos.kds.presentation.viewmodel

sealed interface AusgabestelleEvent {
    object OnListNearEnd : AusgabestelleEvent
    data class OnOrderClicked(val orderId: String) : AusgabestelleEvent
    data class OnToggleHighPriority(val orderId: String) : AusgabestelleEvent
    data class OnStartOrder(val orderId: String) : AusgabestelleEvent
    data class OnPauseOrder(val orderId:String) : AusgabestelleEvent
    data class OnDoneOrder(val orderId: String) : AusgabestelleEvent
    /**
     * Holds a list of ids despite the singular name, so one event can cover several items.
     */
    data class OnItemToggled(val itemId: List<String>) : AusgabestelleEvent
    data class OnItemQuantityChanged(
        val itemId: String,
        val newQ: Int,
        val isChecked: Boolean
    ) : AusgabestelleEvent
    /**
     * Unlike OnItemQuantityChanged, also carries a list of Long ids next to the String item id.
     */
    data class OnSubItemQuantityChanged(
        val itemId: String,
        val itemsId: List<Long>,
        val newQ: Int,
        val isChecked: Boolean
    ) : AusgabestelleEvent
    object OnApplyChanges : AusgabestelleEvent
    object OnApplyAllAndClose : AusgabestelleEvent
    object OnDismissDialog : AusgabestelleEvent
    object OnBackPressed : AusgabestelleEvent
    data class OnOrderAllItemsToggled(val isChecked: Boolean) : AusgabestelleEvent
    object OnToggleCompletionFilter : AusgabestelleEvent

}
