/*
 * Adapts a per-item content-type function to an index-based one by applying it to items[index].
 */
package com.velralor.pos.kds.presentation.view.updateOrderItem

import com.velralor.pos.kds.presentation.view.incompleteProduct.LazyItemLambdas

class ItemContentTypeLookup<T>(private val contentType: LazyItemLambdas<T>, private val items: List<T>) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
