/*
 * Defines the waiter kitchen display screen's contract: argument keys, one immutable state
 * snapshot for rendering, the intents a user can raise and one-shot effects. Intents name an
 * order, and sometimes a course, by id.
 */
package com.velralor.pos.kds.presentation.viewmodel

import androidx.compose.runtime.Stable

/**
 * MVI contract for Waiter KDS.
 */
object KdsWaiterContract {

    /**
     * Each key is a distinct literal, so values stored under them never overwrite one another.
     */
    object Args {
        const val KEY_ZIEL_ID = "zielId"
        const val KEY_TABLE_LABEL = "tableLabel"
        const val KEY_ZIEL_SPLIT = "zielSplit"
        const val KEY_ZIEL_SPLIT_MAX = "zielSplitMax"
        const val KEY_SHOW_ONLY_MINE = "showOnlyMine"
        const val KEY_CURRENT_USER_ID = "currentUserId"
    }

    /**
     * Defaults describe the first frame: loading is on and there are no orders yet.
     */
    @Stable
    data class State(
        val isLoading: Boolean = true,
        val tableLabel: String = "",
        val showOnlyMyOrders: Boolean = false,
        val orders: List<WaiterOrderUiModel> = emptyList(),
        val itemsProgress: ItemsProgressUi = ItemsProgressUi(0, 0),
        val inFlightActions: Set<OrderActionKey> = emptySet(),
        val pendingSendCourseConfirm: PendingSendCourseConfirm? = null,
        val errorMessage: String? = null
    ) {
        /**
         * Computed on every read from orders, so it can never disagree with the list.
         */
        val ordersCount: Int get() = orders.size
    }

    sealed interface Intent {
        data object OnScreenShown : Intent
        data object OnRefresh : Intent
        data class OnOrderClicked(val orderId: Long) : Intent
        data class OnTogglePause(val orderId: Long) : Intent
        data class OnTogglePriority(val orderId: Long) : Intent
        data class OnCourseClicked(val orderId: Long, val courseId: Long) : Intent
        data class OnSendNextCourse(val orderId: Long) : Intent
        data class OnSendCourse(val orderId: Long, val courseId: Long) : Intent
        /**
         * This carries no ids, so whatever it confirms must already be known from earlier state.
         */
        data object OnConfirmSendCourse : Intent
        data object OnDismissSendCourse : Intent
    }

    sealed interface Effect {
        data class NavigateToOrderDetails(val orderId: Long) : Effect
        data class ShowSnackbar(val messageRes: Int, val formatArgs: Array<Any>? = null) : Effect {
            // Format arguments are compared by content, not by reference.
            override fun equals(other: Any?): Boolean =
                other is ShowSnackbar &&
                    messageRes == other.messageRes &&
                    formatArgs.contentEquals(other.formatArgs)

            /**
             * This stays consistent with equals because equal contents give equal content hashes.
             * For example, messageRes 7 with null args gives 7 * 31 + 0 = 217.
             */
            override fun hashCode(): Int =
                messageRes * 31 + (formatArgs?.contentHashCode() ?: 0)
        }
    }
}
