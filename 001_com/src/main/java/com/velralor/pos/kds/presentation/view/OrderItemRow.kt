/*
 * Draws one order line as a row with a quantity badge, a column holding the product name and one
 * note line per described sub-item, and a check icon when the item is done. A single alpha is
 * worked out once and passed to the badge and to every text colour that is not a done colour. The
 * isDisabled flag strikes through the name and every sub-item text. Sub-items whose
 * hasExtraDescription is false draw nothing, but they still count toward the flavour badge.
 */
package com.velralor.pos.kds.presentation.view

import theme.ColorPalette

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import components.scaledDimension
import components.StrikeThroughText
import components.TextInsideBox
import com.velralor.pos.R
import app.kds.lambdas.OrderUiMapper
import com.velralor.pos.kds.presentation.viewmodel.OrderProductUiModel

/**
 * Item row showing a product's total quantity, its name (with variant) and one line
 * per sub-order item that has an extra description.
 * - Text is struck through when the item is disabled
 * - Content fades to 45% alpha when disabled or not an actual product
 * - Done icon (CheckCircle) when the item is done
 */
@Composable
fun OrderItemRow(
    item: OrderProductUiModel,
    modifier: Modifier
) {
    // Only the vertical padding, the check-icon top padding and the spacing between note lines go
    // through scaledDimension; the row spacing, icon size and icon top spacing use the raw
    // dimension resources.
    val verticalPadding = scaledDimension(dimensionResource(R.dimen.space_xs))
    val rowSpacing = dimensionResource(R.dimen.space_m)
    val checkIconTopPadding = scaledDimension(dimensionResource(R.dimen.space_s))
    val checkIconSize = dimensionResource(R.dimen.space_xxl)
    val doneIconTopSpacing = dimensionResource(R.dimen.space_xxs)
    val strikeThroughSpacing = scaledDimension(dimensionResource(R.dimen.space_xs))
    val colorSecondary = MaterialTheme.colorScheme.onSurfaceVariant
    val isDisabled = item.isDisabled
    // For example, a disabled item or one that is not an actual product gets 0.45, and an enabled
    // actual product gets 1.
    val alpha = if (isDisabled || !item.isActualProduct) 0.45f else 1f

    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                vertical = verticalPadding
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The badge gets the same alpha, so it fades together with the text.
        TextInsideBox(
            text = item.totalQuantity.toString(),
            textColor = ColorPalette.quantityTextColor,
            backgroundColor = ColorPalette.quantityBackgroundColor,
            alpha = alpha
        )
        Spacer(modifier = Modifier.width(rowSpacing))
        // weight(1f) gives the column all the width left after the badge and spacer, which keeps
        // the done icon at the row's end.
        Column(modifier = Modifier.weight(1f).padding(top = checkIconTopPadding), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // For example, name "Pizza" with variant "Large" gives "Pizza (Large)", and a null or
            // blank variant gives just "Pizza".
            val namePlusVariant = if(!item.variantName.isNullOrBlank()) "${item.name} (${item.variantName})" else item.name
            // When the item is done, doneColor replaces the faded colour, so alpha does not apply
            // to it.
            StrikeThroughText(
                text = namePlusVariant,
                color = if (item.isDone) ColorPalette.doneColor else MaterialTheme.colorScheme.onSurface.copy(alpha = alpha),
                style = MaterialTheme.typography.bodyMedium,
                lineThrough = isDisabled
            )

            // This counts every sub-item, including ones that draw no line.
            val needsFlavorBadge = item.subOrderItems.size > 1
            item.subOrderItems.forEachIndexed { index, subItem ->
                val displayNote = stringResource(R.string.without_flavour)
                // When the subtitle built from the note and modifiers is blank, the localized
                // without-flavour text is shown instead.
                var rightNote = OrderUiMapper.buildSubtitle(subItem.note, subItem.modifiers)
                if(rightNote.isBlank()) {
                    rightNote = displayNote
                }

                if (subItem.hasExtraDescription) {
                    // index runs over all sub-items, so if the first sub-item has no description,
                    // the first visible line still gets this top spacer.
                    if (index > 0) {
                        Spacer(modifier = Modifier.height(strikeThroughSpacing))
                    }
                    // For example, a single sub-item with groupQuantity 1 shows no badge,
                    // groupQuantity 3 shows "3x  ", and groupQuantity 1 among two sub-items shows
                    // "1x  ".
                    val needsQuantityBadge = subItem.groupQuantity > 1 || needsFlavorBadge

                    Row(verticalAlignment = Alignment.Top) {
                        if (needsQuantityBadge) {
                            StrikeThroughText(
                                text = "${subItem.groupQuantity}x  ",
                                color = if (subItem.isDone) ColorPalette.doneColor else colorSecondary.copy(alpha = alpha),
                                style = MaterialTheme.typography.bodySmall,
                                lineThrough = isDisabled
                            )
                        }
                        // The colour follows the sub-item's own done state, not the parent item's.
                        StrikeThroughText(
                            text = rightNote,
                            color = if (subItem.isDone) ColorPalette.doneColor else colorSecondary.copy(alpha = alpha),
                            style = MaterialTheme.typography.bodySmall,
                            lineThrough = isDisabled
                        )
                    }
                }
            }
        }


        // Done icon
        if (item.isDone) {
            // padding inside the fixed size moves the icon down and shrinks it within the same
            // box, so the row height does not change.
            Icon(
                imageVector = Icons.Default.CheckCircle,
                contentDescription = null,
                modifier = Modifier
                    .size(checkIconSize)
                    .padding(top = doneIconTopSpacing),
                tint = ColorPalette.doneColor
            )
        }
    }
}
