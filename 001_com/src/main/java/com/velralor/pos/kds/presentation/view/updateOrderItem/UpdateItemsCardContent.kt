/*
 * Builds the body of an item-update card as a ColumnScope extension. It is a white, padded column
 * with a header, a list that fills the remaining height, and an action row, separated by two
 * spacers. The constructor values pass straight through to three composables. UpdateItemsHeader
 * gets the order, courses, cancel and item-select callbacks. UpdateItemsList gets the courses and
 * the course and product callbacks. UpdateItemsActions gets cancel, save, confirm and canEdit.
 */
package com.velralor.pos.kds.presentation.view.updateOrderItem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource

import com.velralor.pos.kds.R
import com.velralor.pos.kds.presentation.viewmodel.OrderCourseUiModel
import com.velralor.pos.kds.presentation.viewmodel.OrderProductUiModel
import com.velralor.pos.kds.presentation.viewmodel.OrderUiModel

class UpdateItemsCardContent(
    val order: OrderUiModel,
    val items: List<OrderCourseUiModel>,
    val onCancel: () -> Unit,
    val onItemSelect: (OrderItemUiModel) -> Unit,
    val onSave: () -> Unit,
    val onConfirm: () -> Unit,
    val canEdit: Boolean,
    val onChange: (OrderCourseUiModel) -> Unit,
    val contentBlock: @Composable (OrderProductUiModel) -> Unit,
    val footerBlock: (
        OrderProductUiModel,
        Boolean,
        (OrderProductUiModel) -> Unit,
        (OrderProductUiModel) -> Unit
    ) -> Unit
) : @Composable ColumnScope.() -> Unit {

    @Composable
    override fun invoke(scope: ColumnScope) {
        // The scope received here is not used; weight below comes from this inner Column's own
        // scope.
        Column(
            modifier = Modifier
                .background(colorResource(R.color.white))
                .padding(dimensionResource(R.dimen.margin_size12)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            UpdateItemsHeader(
                order = order,
                items = items,
                onCancel = onCancel,
                onItemSelect = onItemSelect
            )

            Spacer(modifier = Modifier.height(dimensionResource(R.dimen.margin_size16)))

            // weight(1f) gives the list box all the height left after the header, the spacers and
            // the actions, so the action row stays in view however long the list is.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                UpdateItemsList(
                    items = items,
                    onChange = onChange,
                    contentBlock = contentBlock,
                    footerBlock = { product, selected, onSelect, onRemove ->
                        footerBlock(product, selected, onSelect, onRemove)
                    }
                )
            }

            Spacer(modifier = Modifier.height(dimensionResource(R.dimen.margin_size16)))

            // onConfirm is handed over as onRetry, and canEdit is passed as enableRetry.
            UpdateItemsActions(
                onCancel = onCancel,
                onSave = onSave,
                onRetry = onConfirm,
                enableRetry = canEdit
            )
        }
    }
}
