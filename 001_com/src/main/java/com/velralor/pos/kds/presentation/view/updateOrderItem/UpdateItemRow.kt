/*
 * Renders one order product as a rounded, full-width row: a header with the total quantity, the
 * name and an optional variant, then one line per sub-order item showing its group quantity and a
 * subtitle built from its note and modifiers. The row keeps no state of its own. Each checkbox
 * reports through one of the two callbacks, and its checked state changes only when the caller
 * passes back an updated item. Disabled items are dimmed and struck through, and show no
 * checkboxes. Enabled checkboxes call back only when the item is an actual product.
 */
package com.velralor.pos.kds.presentation.view.updateOrderItem

import theme.ColorPalette

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import app.kds.lambdas.OrderUiMapper
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import components.CustomCheckbox
import components.StrikeThroughText
import com.velralor.pos.R
import com.velralor.pos.kds.presentation.viewmodel.OrderProductUiModel
import com.velralor.pos.kds.presentation.viewmodel.SubOrderItemUiModel

/**
 * onQuantityChange always receives two equal values, either the full total or 0.
 * onSubItemQuantityChanged receives the new selected quantity, the group quantity, the sub item
 * and its parent product.
 */
@Composable
fun UpdateItemRow(
    item: OrderProductUiModel,
    onQuantityChange: (Int, Int) -> Unit,
    onSubItemQuantityChanged: (Int, Int, SubOrderItemUiModel, OrderProductUiModel) -> Unit
) {
    val paddingSmall = dimensionResource(R.dimen.card_padding)
    val roundedCornerRadius = dimensionResource(R.dimen.card_radius)


    // This one flag gates the product checkbox and every sub-item checkbox in the row.
    val isProductToggleEnabled = item.isActualProduct && !item.isDisabled
    val quantityTotal = item.totalQuantity
    // Clamps the selection to the valid range, so a selected quantity of 7 with a total of 5
    // becomes 5, and -1 becomes 0.
    val selectedQuantity = item.selectedQuantity.coerceIn(0, quantityTotal)


    // Determine background color based on selection and disabled state
    val backgroundColor = if(item.isDisabled) {
        colorResource(R.color.item_unselected_background)
    }else {
        // Any partial selection highlights the row. For example, 2 of 5 selected gives the
        // selected background even though the checkbox stays unchecked.
        if (selectedQuantity > 0) colorResource(R.color.item_selected_background) else colorResource(R.color.item_unselected_background)
    }

    // Disabled text uses this colour at half alpha instead of the normal onSurface colour.
    val contentColor = MaterialTheme.colorScheme.onSurfaceVariant

    // The outer padding is applied before the clip, so it spaces rows apart outside the rounded
    // background. The inner padding insets the content within it.
    Row(
        modifier = Modifier
            .padding(vertical = paddingSmall)
            .clip(RoundedCornerShape(roundedCornerRadius))
            .background(backgroundColor)
            .padding(paddingSmall)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Product details column (item name and sub items)
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = paddingSmall),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            var itemText = item.name

            // The variant is appended only when it is non-blank. For example, "Latte" with variant
            // "Large" gives the header "2 x Latte (Large)".
            if(!item.variantName.isNullOrBlank()) {
                itemText += " (${item.variantName})"
            }

            Row (
                verticalAlignment = Alignment.CenterVertically
            ){
                StrikeThroughText(
                    text = "${item.totalQuantity}" + " x " + itemText,
                    modifier = Modifier.padding(
                        top = dimensionResource(R.dimen.card_padding),
                        bottom = dimensionResource(R.dimen.spacing_extra_small)
                    ),
                    color = if(item.isDisabled) contentColor.copy(alpha = 0.5f) else MaterialTheme.colorScheme.onSurface,
                    lineThrough = item.isDisabled
                )
                // Spacer to push checkbox to the end
                Spacer(modifier = Modifier.weight(1f))

                // Checkbox
                if (!item.isDisabled) {
                    // The box shows as checked only when every unit is selected. With 3 of 5
                    // selected it appears unchecked, and tapping it sends (5, 5).
                    CustomCheckbox(
                        checked = selectedQuantity == quantityTotal,
                        onCheckedChange = { newValue ->
                            if (isProductToggleEnabled) {
                                onQuantityChange(
                                    if (newValue) quantityTotal else 0,
                                    if (newValue) quantityTotal else 0
                                )
                            }
                        },
                        enabled = isProductToggleEnabled // Enabled only for actual products that are not disabled
                    )
                }
            }

            // Each sub item gets its own line, in list order, beneath the product header.
            item.subOrderItems.forEach { subOrder ->
                val noVariationText = stringResource(R.string.no_variation)
                // When the note and modifiers build a blank subtitle, the no-variation string is
                // shown instead.
                val itemTextBrief = OrderUiMapper.buildSubtitle(subOrder.note, subOrder.modifiers).ifBlank { noVariationText }
                Row(
                    modifier = Modifier.padding(
                        dimensionResource(R.dimen.spacing_extra_extra_small)
                    ),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Colour priority: a disabled parent dims the text first, then a done sub item
                    // uses the done colour, and otherwise the note colour applies.
                    val subOrderTextColor = if (item.isDisabled) contentColor.copy(alpha = 0.5f) else if (subOrder.isDone) ColorPalette.doneTextColor else colorResource(
                        R.color.item_note_text
                    )
                    // Both texts align by baseline, so the quantity prefix and the subtitle sit on
                    // the same line.
                    StrikeThroughText(
                        text = "${subOrder.groupQuantity}x ",
                        modifier = Modifier.alignByBaseline(),
                        color = subOrderTextColor,
                        style = MaterialTheme.typography.bodySmall,
                        lineThrough = item.isDisabled
                    )
                    // Item note and modifiers
                    StrikeThroughText(
                        text = itemTextBrief,
                        modifier = Modifier.alignByBaseline(),
                        color = subOrderTextColor,
                        style = MaterialTheme.typography.bodySmall,
                        lineThrough = item.isDisabled
                    )
                    // Spacer to push checkbox to the end
                    Spacer(modifier = Modifier.weight(1f))

                    // Checkbox

                    if (!item.isDisabled) {
                        val subOrderItemQuantity = subOrder.groupQuantity
                        // The same clamping as the product applies, here against the sub item's
                        // group quantity.
                        val selectedSubOrderItemQuantity = subOrder.selectedQuantity.coerceIn(0, subOrderItemQuantity)
                        // The offset moves the box 30dp right when drawn but not in layout, so the
                        // spacer still measures as if it were unshifted.
                        CustomCheckbox(
                            checked = selectedSubOrderItemQuantity == subOrderItemQuantity,
                            onCheckedChange = { isChecked ->
                                if (isProductToggleEnabled) {
                                    // The sub-item toggle is gated by the parent's flag, not by
                                    // anything on the sub item. Passing both the sub item and its
                                    // parent lets the caller update them together.
                                    onSubItemQuantityChanged(
                                        if (isChecked) subOrderItemQuantity else 0,
                                        subOrderItemQuantity,
                                        subOrder,
                                        item
                                    )
                                }
                            },
                            modifier = Modifier.offset(x = 30.dp),
                            enabled = isProductToggleEnabled // Enabled only for actual products that are not disabled
                        )
                    }
                }
            }
        }
    }
}
