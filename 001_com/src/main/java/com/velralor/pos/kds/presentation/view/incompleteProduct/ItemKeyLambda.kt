/*
 * Turns a per-item key function into an index-based one: invoke reads items[index] and returns key
 * applied to that item.
 */
package com.velralor.pos.kds.presentation.view.incompleteProduct

import com.velralor.pos.kds.presentation.viewmodel.PrepProductSummaryUiModel

class ItemKeyLambda(val key: (PrepProductSummaryUiModel) -> Any, val items: List<PrepProductSummaryUiModel>) : Function1<Int, Any> {

    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
