/*
 * Adapts a per-item content-type function into an index-based one: invoke reads items[index] and
 * passes that item to contentType.
 */
package com.velralor.pos.kds.presentation.view.incompleteProduct

import com.velralor.pos.kds.presentation.viewmodel.PrepProductSummaryUiModel

class ItemContentTypeLambda(val contentType: (PrepProductSummaryUiModel) -> Any, val items: List<PrepProductSummaryUiModel>) : Function1<Int, Any> {

    override fun invoke(index: Int): Any {
        return contentType.invoke(
            items[index]
        )
    }

}
