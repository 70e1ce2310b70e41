/*
 * Shows a panel of incomplete products in two sections. The first section holds products that can
 * be tapped to mark them complete. The second section is read-only and sits under the
 * held_and_heated title. IncompleteProductsPanel chooses between an empty-state message and the
 * lists, then passes each PrepProductSummaryUiModel to ActualProductRow or NonActualProductRow.
 * Both row types draw the same quantity-and-name header and leave the per-variant lines to
 * ProductVariantBreakdown. A tap on an actual row sends the product's name, total quantity and
 * variants to the onMarkComplete callback given to the panel.
 */
package com.velralor.pos.kds.presentation.view.incompleteProduct

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import components.scaledDimension
import components.TextBodyLarge
import components.TextBodySmall
import components.TextTitle
import com.velralor.pos.kds.R
import com.velralor.pos.kds.presentation.viewmodel.PrepProductSummaryUiModel
import com.velralor.pos.kds.presentation.viewmodel.PrepVariantUiModel

/**
 * Draws one completable product as a quantity prefix such as "3× " and the name, which fills the
 * remaining row width. Its variant lines and a faint divider follow below. The whole column,
 * padding included, is the tap target.
 */
@Composable
fun ActualProductRow(
    model: PrepProductSummaryUiModel,
    itemVerticalPadding: Dp,
    onVariantClicked: (String, Int, List<PrepVariantUiModel>) -> Unit,
) {
    // Tracks the newest callback, so the remembered lambda below never calls a stale function
    // after recomposition passes a different one.
    val onClick by rememberUpdatedState(onVariantClicked)
    // Rebuilds the click lambda only when model changes, so the clickable argument stays stable
    // across recompositions while still reading the current model's name, total quantity and
    // variants.
    val localClick = remember(model) { { onClick(model.name, model.totalQuantity, model.variants) } }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = itemVerticalPadding / 2)
            .clickable(onClick = localClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            TextBodyLarge(
                text = "${model.totalQuantity}× ",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface
            )
            TextBodyLarge(
                modifier = Modifier.weight(1f),
                text = model.name,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface
            )
        }

        ProductVariantBreakdown(model)
        // Puts half the item padding between the variant lines and the divider; the column's own
        // bottom padding adds the other half below it.
        Spacer(modifier = Modifier.height(itemVerticalPadding / 2))
        Divider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.4f))
    }
}

/**
 * Uses the same layout as ActualProductRow but has no click handling, so these products cannot be
 * marked complete from the panel.
 */
@Composable
fun NonActualProductRow(
    model: PrepProductSummaryUiModel,
    itemVerticalPadding: Dp,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                vertical = itemVerticalPadding / 2
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            TextBodyLarge(
                text = "${model.totalQuantity}× ",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface
            )
            TextBodyLarge(
                modifier = Modifier.weight(1f),
                text = model.name,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface
            )
        }

        ProductVariantBreakdown(model)
        Spacer(modifier = Modifier.height(itemVerticalPadding / 2))
        Divider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.4f))
    }
}

@Composable
fun ProductVariantBreakdown(model: PrepProductSummaryUiModel) {
    // Shows variant lines only when at least one variant has a non-blank description; an empty
    // list or all-blank descriptions draw nothing.
    val hasAnyVariant = model.variants.any { it.description.isNotBlank() }
    if (hasAnyVariant){
        // Once the lines are shown, every variant is listed, blank ones included. For variants
        // ("", 2) and ("no ice", 1) this prints "2× " with the no_description string, then "1× no
        // ice".
        model.variants.forEach { variant ->
            val desc = variant.description.ifBlank { stringResource(R.string.no_description) }
            TextBodySmall(
                modifier = Modifier.fillMaxWidth(),
                text = "${variant.quantity}× $desc"
            )
        }
    }
}
/**
 * Only the first list's rows deliver taps to onMarkComplete; rows from nonActualCourseProducts are
 * display-only.
 */
@Composable
internal fun IncompleteProductsPanel(
    actualProducts: List<PrepProductSummaryUiModel>,
    nonActualCourseProducts: List<PrepProductSummaryUiModel>,
    modifier: Modifier,
    onMarkComplete: (String, Int, List<PrepVariantUiModel>) -> Unit,
) {
    val outerPadding = dimensionResource(id = R.dimen.padding_16)
    // Scales the row spacing through scaledDimension, while the outer padding keeps the fixed
    // resource value.
    val itemVerticalPadding = scaledDimension(dimensionResource(id = R.dimen.padding_8))

    Column(
        modifier = modifier
            .fillMaxHeight()
            .background(MaterialTheme.colorScheme.surface)
            .padding(horizontal = outerPadding, vertical = outerPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TextTitle(
            text = stringResource(R.string.incomplete_products)
        )
        Spacer(modifier = Modifier.height(itemVerticalPadding))
        Divider(
            color = MaterialTheme.colorScheme.outlineVariant
        )
        Spacer(modifier = Modifier.height(itemVerticalPadding))

        // Shows the empty-state text only when both lists are empty. If just actualProducts is
        // empty, the first LazyColumn is still placed and still takes its weighted share of the
        // height.
        if (actualProducts.isEmpty() && nonActualCourseProducts.isEmpty()) {
            TextBodyLarge(
                text = stringResource(R.string.no_incomplete_products),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        } else {
            // weight(1f) makes this list fill the height left after the title and dividers and
            // scroll within it. When the second section is present, both lists carry weight 1f, so
            // they split the leftover height equally and scroll on their own.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
            ) {
                items(actualProducts) { product ->
                    ActualProductRow(product, itemVerticalPadding, onMarkComplete)
                }
            }
            // Adds the second heading, its divider and its list only when there are non-actual
            // products.
            if (nonActualCourseProducts.isNotEmpty()) {
                Spacer(modifier = Modifier.height(itemVerticalPadding))
                TextTitle(text = stringResource(R.string.held_and_heated))
                Spacer(modifier = Modifier.height(itemVerticalPadding / 2))
                Divider(
                    color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.8f)
                )
                Spacer(modifier = Modifier.height(itemVerticalPadding / 2))
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                ) {
                    items(nonActualCourseProducts) { product ->
                        NonActualProductRow(product, itemVerticalPadding)
                    }
                }
            }
        }
    }
}
