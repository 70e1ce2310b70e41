package com.velralor.pos.kds.presentation.view.updateOrderItem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.window.Dialog
import com.velralor.pos.R
import com.velralor.pos.kds.presentation.viewmodel.OrderCourseUiModel
import com.velralor.pos.kds.presentation.viewmodel.OrderUiModel
import widgets.SectionTitleText

/**
 * Shows the order's sections in a modal dialog and forwards every callback unchanged to the dialog
 * content.
 */
@Composable
fun UpdateItemsDialog(
    order: OrderUiModel,
    sections: List<OrderCourseUiModel>,
    onItemQuantityChanged: (List<Long>, Long, Int) -> Unit,
    onSubItemQuantityChanged: (List<Long>, Long, Long, Int) -> Unit,
    onItemToggled: (UniqueItemUi) -> Unit,
    onApplyChanges: () -> Unit,
    onApplyAll: () -> Unit,
    onDismiss: () -> Unit,
    onOrderAllItemsToggled: (List<Long>) -> Unit
) {
    // True when any enabled product still has a sub item that was not initially done
    val allSectionsHaveEnabledItems = remember(order.id) {
        sections.flatMap { it.orders }
            .filter { it.isActualProduct() && !it.isDisabled() }
            .flatMap { it.subOrderItems }
            .any { !it.initialDone }
    }
    // Back press or a tap outside the dialog calls onDismiss, the same callback the content
    // receives.
    Dialog(
        onDismissRequest = onDismiss
    ) {
        UpdateItemsDialogContent(
            order = order,
            onDismiss = onDismiss,
            onSubItemQuantityChanged = onSubItemQuantityChanged,
            onApplyChanges = onApplyChanges,
            onItemQuantityChanged = onItemQuantityChanged,
            sections = sections,
            onApplyAll = onApplyAll,
            allSectionsHaveEnabledItems = allSectionsHaveEnabledItems,
            onItemToggled = onItemToggled,
            onOrderAllItemsToggled = onOrderAllItemsToggled
        )
    }
}

@Composable
private fun UpdateItemsList(
    list: List<OrderCourseUiModel>,
    onItemToggled: (UniqueItemUi) -> Unit,
    onItemQuantityChanged: (List<Long>, Long, Int) -> Unit,
    onSubItemQuantityChanged: (List<Long>, Long, Long, Int) -> Unit
) {
    LazyColumn(
        content = SectionsContentLambda(
            list = list,
            onItemToggled = onItemToggled,
            onItemQuantityChanged = onItemQuantityChanged,
            onSubItemQuantityChanged = onSubItemQuantityChanged
        )
    )
}

@Composable
fun UpdateSectionHeader(
    title: String,
    id: List<Long>,
    onItemToggled: (List<Long>) -> Unit
) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
        modifier = Modifier
            .fillMaxWidth()
    ) {
        SectionTitleText(
            title = title,
            modifier = Modifier
                .padding(
                    top = dimensionResource(R.dimen.intermediate_gap),
                    bottom = dimensionResource(R.dimen.default_gap)
                ),
        )
        // The weighted spacer takes the remaining width, keeping the title at the start of the
        // row.
        Spacer(modifier = Modifier.weight(1f))
    }
}

@Composable
private fun UpdateItemsActions(
    onSave: () -> Unit,
    onCancel: () -> Unit,
    onRetry: () -> Unit,
    enableRetry: Boolean
) {
    // SpaceBetween puts Retry at the start and groups the other two buttons at the end.
    Row(
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .background(colorResource(R.color.transparent_black))
    ) {
        // Retry can be clicked only while enableRetry is true; the other two buttons are always
        // enabled.
        Button(
            onClick = onRetry,
            enabled = enableRetry,
            content = { Text(text = "Retry") }
        )
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The "Collect All" button triggers onSave.
            TextButton(
                onClick = onSave,
                content = { Text(text = "Collect All") }
            )

            // Keeps a default_gap between the two end buttons.
            Spacer(modifier = Modifier.width(dimensionResource(id = R.dimen.default_gap)))

            Button(
                onClick = onCancel,
                content = { Text(text = "Close") }
            )
        }
    }
}
