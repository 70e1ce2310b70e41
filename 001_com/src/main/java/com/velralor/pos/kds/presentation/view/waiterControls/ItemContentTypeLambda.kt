/*
 * Maps a list index to that order's content type; with NoContentTypeLambda, every index yields
 * null.
 */
package com.velralor.pos.kds.presentation.view.waiterControls

import com.velralor.pos.kds.presentation.viewmodel.WaiterOrderUiModel

internal class ItemContentTypeLambda(
    private val contentType: NoContentTypeLambda,
    private val items: List<WaiterOrderUiModel>,
) : (Int) -> Any? {
    override fun invoke(itemIndex: Int): Any? = contentType(items[itemIndex])
}
