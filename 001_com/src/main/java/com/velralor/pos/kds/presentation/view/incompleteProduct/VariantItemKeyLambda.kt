/*
 * Maps a list index to a row key by reading items[index] and returning key applied to that item.
 */
package com.velralor.pos.kds.presentation.view.incompleteProduct

import com.velralor.pos.kds.presentation.viewmodel.PrepProductSummaryUiModel

class VariantItemKeyLambda(val key: (PrepProductSummaryUiModel) -> Any, val items: List<PrepProductSummaryUiModel>) : Function1<Int, Any> {

    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
