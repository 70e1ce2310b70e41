/*
 * Draws the header row for editing an order's items. It shows a title from the order and table
 * labels, a subtitle with elapsed minutes and time, a checkbox and a close button. The checkbox is
 * checked when every sub-item in every section is done. The checkbox and the button only pass
 * events to the caller's callbacks, which own the state.
 */
package com.velralor.pos.kds.presentation.view.updateOrderItem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource

import com.velralor.pos.kds.R
import com.velralor.pos.kds.presentation.viewmodel.OrderCourseUiModel
import com.velralor.pos.kds.presentation.viewmodel.OrderUiModel

import components.CustomCheckbox
import components.TextBodySmall
import components.TextTitle

// ─────────────────── Header ───────────────────
@Composable
fun UpdateItemsHeader(
    order: OrderUiModel,
    sections: List<OrderCourseUiModel>,
    onDismiss: () -> Unit,
    onOrderAllItemsToggled: (Boolean) -> Unit
) {
    // Leading number of the elapsed label, or null when it is not numeric
    val parsedMinutes = order.elapsedLabel.split(" ").firstOrNull()?.toLongOrNull()
    // The 0 fallback is never displayed, because the subtitle uses minutesRemaining only when
    // parsedMinutes is non-null; for example "12 min" gives 12.
    val minutesRemaining = parsedMinutes ?: 0L
    val timeDisplay = order.timeLabel

    // This is recomputed only when the sections list changes; with no sections or no sub-items,
    // all() returns true and the box shows checked.
    val allItemsDone = remember(sections) {
        sections.flatMap { it.orders }.flatMap { it.subOrderItems }.all { item -> item.isDone }
    }

    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The prefixes are stripped before formatting, so "#105" and "T 4" pass "105" and "4"
            // into the string format.
            TextTitle(
                text = stringResource(
                    R.string.order_id_table_number_format, order.orderNumber.removePrefix("#"),
                    order.tableLabel.removePrefix("T ")
                )
            )
            Spacer(modifier = Modifier.height(dimensionResource(R.dimen.half_margin)))
            // A label whose first word is not a number, such as "Just now", falls back to the raw
            // label joined to the time with a dash.
            TextBodySmall(
                text = if (parsedMinutes != null)
                    stringResource(R.string.minutes_remaining_time_now, minutesRemaining, timeDisplay)
                else "${order.elapsedLabel} - $timeDisplay"
            )
        }

        // Toggling only forwards the new value; the box changes once the caller updates sections.
        CustomCheckbox(
            checked = allItemsDone,
            onCheckedChange = onOrderAllItemsToggled,
            enabled = true
        )

        IconButton(
            onClick = onDismiss
        ) {
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = null
            )
        }
    }
}
