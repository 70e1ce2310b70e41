/*
 * Fills a lazy list (kind 0) or a lazy staggered grid (any other kind) with one item per order
 * from the UI state. While pagination reports that more items are loading, a loading footer
 * follows the orders. Each item's content gets the order list, the event-callback state, the
 * shared pending-value state, the full UI state and its own index. Keys and content types are
 * looked up by index in the same list.
 */
package com.velralor.pos.kds.presentation.view.updateOrderItem

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.velralor.pos.kds.presentation.view.incompleteProduct.LazyItemLambdas
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleEvent
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleUiState
import com.velralor.pos.kds.presentation.viewmodel.PaginationUiState

class OrdersListContent(
    private val state: AusgabestelleUiState,
    private val pagination: PaginationUiState,
    private val onEventState: State<(AusgabestelleEvent) -> Unit>,
    private val pendingState: MutableState<String?>,
    private val kind: Int
) : (Any) -> Unit {
    override fun invoke(arg: Any) {
        when (kind) {
            0 -> {
                // The scope passed in must match kind; a grid scope passed with kind 0 throws
                // ClassCastException.
                val scope = arg as LazyListScope
                // The order list is read once, so the count, the key and type lookups and the item
                // content all index the same list.
                val orders = state.orders
                scope.items(
                    orders.size,
                    ItemKeyResolver(LazyItemLambdas(11), orders),
                    ItemContentTypeLookup(LazyItemLambdas(12), orders)
                ) { index ->
                    LazyItemContent(
                        orders,
                        onEventState,
                        pendingState,
                        state,
                        index
                    )
                }
                // The footer is added after every order, so it appears only at the end and only
                // while isLoadingMore is true.
                if (pagination.isLoadingMore) {
                    // This fixed key must differ from every order key, because a lazy layout
                    // requires unique keys.
                    scope.item(key = "loading_footer", contentType = "loading") {
                        PaginationFooter()
                    }
                }
            }
            else -> {
                val scope = arg as LazyStaggeredGridScope
                val orders = state.orders
                // A null span keeps each order card one lane wide.
                scope.items(
                    orders.size,
                    ItemKeyLookup(LazyItemLambdas(8), orders),
                    OrderCardTypeLambda(orders),
                    null
                ) { index ->
                    StaggeredGridItemContent(
                        orders,
                        onEventState,
                        pendingState,
                        state,
                        index
                    )
                }
                if (pagination.isLoadingMore) {
                    scope.item(
                        key = "loading_footer",
                        contentType = "loading"
                    ) {
                        PaginationFooter()
                    }
                }
            }
        }
    }
}
