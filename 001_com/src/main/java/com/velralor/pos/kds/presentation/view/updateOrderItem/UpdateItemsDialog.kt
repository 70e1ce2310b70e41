/*
 * Builds a Compose dialog that shows one order's courses and products and sends every user action
 * to a single event callback. UpdateItemsDialog first works out whether bulk apply is possible. It
 * then stacks the header, a lazily built list and the action row inside a rounded surface.
 * UpdateItemsList turns each course into a header item followed by one row per product, and maps
 * quantity changes to item or sub-item events. The action row only forwards clicks, so what is
 * saved or closed depends on how the receiver handles those events.
 */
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
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.res.stringResource
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleEvent
import com.velralor.pos.R
import com.velralor.pos.kds.presentation.viewmodel.OrderCourseUiModel
import com.velralor.pos.kds.presentation.viewmodel.OrderUiModel
import components.SectionTitleText

/**
 * Dialog to mark the items of one order done or undone: header with the all-items checkbox, one
 * block per course, and apply / apply all / close. Every change goes to the view model as an
 * event; the dialog keeps no state of its own.
 */
@Composable
fun UpdateItemsDialog(
    order: OrderUiModel,
    sections: List<OrderCourseUiModel>,
    onEvent: (AusgabestelleEvent) -> Unit
) {
    // True when any enabled product still has a sub item that was not initially done
    val allSectionsHaveEnabledItems = remember(order.id, sections) {
        // The check reruns only when order.id or sections changes. Example: an enabled actual
        // product with two sub items, one initially done and one not, gives true. If every sub
        // item is initially done, or the only product is disabled or not an actual product, the
        // result is false. An empty sections list also gives false.
        sections.flatMap { it.orders }
            .filter { it.isActualProduct && !it.isDisabled }
            .flatMap { it.subOrderItems }
            .any { !it.initialDone }
    }
    // This one lambda serves the dismiss request, the header and the close button, so all three
    // send the same OnDismissDialog event.
    val onDismiss = { onEvent(AusgabestelleEvent.OnDismissDialog) }
    // Back press or a tap outside the dialog calls onDismiss.
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(dimensionResource(R.dimen.card_radius)), color = MaterialTheme.colorScheme.surface) {
            Column(modifier = Modifier.padding(dimensionResource(R.dimen.card_padding))) {
                UpdateItemsHeader(
                    order = order,
                    sections = sections,
                    onDismiss = onDismiss,
                    onOrderAllItemsToggled = { onEvent(AusgabestelleEvent.OnOrderAllItemsToggled(it)) }
                )
                // weight(1f, fill = false) lets the list take only the height it needs, but it
                // shrinks when the content is tall. This leaves room for the header and keeps the
                // action row visible below it.
                UpdateItemsList(
                    list = sections,
                    onEvent = onEvent,
                    modifier = Modifier.weight(1f, fill = false)
                )
                // Close reuses the dismiss lambda, so it behaves like a back press; apply all
                // depends on the flag computed above.
                UpdateItemsActions(
                    onSave = { onEvent(AusgabestelleEvent.OnApplyChanges) },
                    onCancel = onDismiss,
                    onRetry = { onEvent(AusgabestelleEvent.OnApplyAllAndClose) },
                    enableRetry = allSectionsHaveEnabledItems
                )
            }
        }
    }
}

@Composable
private fun UpdateItemsList(
    list: List<OrderCourseUiModel>,
    onEvent: (AusgabestelleEvent) -> Unit,
    modifier: Modifier
) {
    LazyColumn(modifier = modifier) {
        // Items are added section by section in list order, so each course header comes directly
        // before its own products in one scrolling column.
        list.forEach { section ->
            item {
                // The header gets an empty id list and a no-op toggle, so in this list section
                // headers show only the course title.
                UpdateSectionHeader(title = section.title, id = emptyList(), onItemToggled = {})
            }
            // Both row callbacks ignore their second argument and derive the done flag from the
            // quantity alone. For example, quantity 2 sends true and quantity 0 sends false.
            // Sub-item events use the item passed back by the callback for the parent id.
            items(section.orders) { product ->
                UpdateItemRow(
                    item = product,
                    onQuantityChange = { quantity, _ ->
                        onEvent(AusgabestelleEvent.OnItemQuantityChanged(product.id, quantity, quantity > 0))
                    },
                    onSubItemQuantityChanged = { quantity, _, subItem, item ->
                        onEvent(AusgabestelleEvent.OnSubItemQuantityChanged(item.id, subItem.id, quantity, quantity > 0))
                    }
                )
            }
        }
    }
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
            text = title,
            modifier = Modifier
                .padding(
                    top = dimensionResource(R.dimen.intermediate_gap),
                    bottom = dimensionResource(R.dimen.default_gap)
                ),
        )
        // The weighted spacer takes up the rest of the row, which keeps the title pinned to the
        // start.
        Spacer(modifier = Modifier.weight(1f))
    }
}

@Composable
fun UpdateItemsActions(
    onSave: () -> Unit,
    onCancel: () -> Unit,
    onRetry: () -> Unit,
    enableRetry: Boolean
) {
    // SpaceBetween puts "apply all" (onRetry) at the start and groups the other two buttons at the end.
    Row(
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .background(colorResource(R.color.transparent_black))
    ) {
        // "Apply all" can be clicked only while enableRetry is true; the other two buttons are always
        // enabled.
        Button(
            onClick = onRetry,
            enabled = enableRetry,
            content = { Text(text = stringResource(R.string.kds_confirm_bulk_action)) }
        )
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This button applies the changes made so far.
            TextButton(
                onClick = onSave,
                content = { Text(text = stringResource(R.string.kds_action_confirm)) }
            )

            // This fixed gap separates the confirm and close buttons inside the end group.
            Spacer(modifier = Modifier.width(dimensionResource(id = R.dimen.default_gap)))

            Button(
                onClick = onCancel,
                content = { Text(text = stringResource(R.string.dlg_button_close)) }
            )
        }
    }
}
