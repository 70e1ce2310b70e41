package com.velralor.pos.kds.presentation.view.waiterControls

import com.velralor.pos.kds.presentation.viewmodel.WaiterOrderUiModel

/**
 * Content type provider for the orders list; every item gets a null content type.
 */
internal object NoContentTypeLambda : (WaiterOrderUiModel) -> Any? {
    /**
     * Null for every order puts all items in one content type, so any item's composition can be
     * reused for another.
     */
    override fun invoke(order: WaiterOrderUiModel): Any? {
        return null
    }
}
