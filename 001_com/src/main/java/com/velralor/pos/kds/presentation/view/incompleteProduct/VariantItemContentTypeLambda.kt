/*
 * Maps a list index to a content type by reading items[index] and applying contentType; an index
 * outside items throws.
 */
package com.velralor.pos.kds.presentation.view.incompleteProduct

import com.velralor.pos.kds.presentation.viewmodel.PrepProductSummaryUiModel

class VariantItemContentTypeLambda(val contentType: (PrepProductSummaryUiModel) -> Any, val items: List<PrepProductSummaryUiModel>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return contentType.invoke(item)
    }
}
