/*
 * Item kinds paired with their stored integer codes.
 */
package com.velralor.pos.kds.data.model

enum class KitchenItemType(val dbCode: Int) {
    PRODUCT(0),
    OPTION(1);

    companion object {
        /**
         * Unknown codes, such as 7, become PRODUCT.
         */
        fun fromDbCode(code: Int): KitchenItemType = if (code == OPTION.dbCode) {
            OPTION
        } else {
            PRODUCT
        }
    }
}
