/*
 * Lays out the update-items dialog: a full-size Box centres an elevated card, and
 * UpdateItemsCardContent builds the card's content from every value this class holds. Nothing is
 * changed on the way, so this class only adds the centred card around that content.
 */
package com.velralor.pos.kds.presentation.view.updateOrderItem

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.ElevatedCard
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.velralor.pos.kds.presentation.viewmodel.OrderProductUiModel
import com.velralor.pos.kds.presentation.viewmodel.OrderUiModel

class UpdateItemsDialogContent(
    val order: OrderUiModel,
    val items: List<OrderProductUiModel>,
    val onDismiss: () -> Unit,
    val onItemChanged: (String) -> Unit,
    val onConfirm: () -> Unit,
    val onCancel: () -> Unit,
    val isEditable: Boolean,
    val onSubItemChanged: (String) -> Unit,
    val onItemQuantityChanged: (String, Int, Boolean) -> Unit,
    val onSubItemQuantityChanged: (String, List<String>, Int, Boolean) -> Unit,
) {
    @Composable
    operator fun invoke() {
        Box(modifier = Modifier.fillMaxSize()) {
            // align comes from the Box scope, and it centres the card only because the Box fills
            // the whole space.
            ElevatedCard(modifier = Modifier.align(Alignment.Center)) {
                // The arguments are positional and must stay in this order, since several
                // callbacks share the same type and would swap silently; the trailing () invokes
                // the result.
                UpdateItemsCardContent(
                    order,
                    items,
                    onDismiss,
                    onItemChanged,
                    onConfirm,
                    onCancel,
                    isEditable,
                    onSubItemChanged,
                    onItemQuantityChanged,
                    onSubItemQuantityChanged,
                )()
            }
        }
    }
}
