/*
 * Resolves a key by index by applying the given key function to items[index].
 */
package com.velralor.pos.kds.presentation.view.updateOrderItem

import com.velralor.pos.kds.presentation.view.incompleteProduct.LazyItemLambdas

class ItemKeyResolver<T>(private val key: LazyItemLambdas<T>, private val items: List<T>) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = key(items[index])
}
