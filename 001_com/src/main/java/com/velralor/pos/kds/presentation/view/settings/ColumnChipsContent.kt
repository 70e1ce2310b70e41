/*
 * Draws six chips for choosing a column count, highlights the one matching selectedColumn, and
 * reports the tapped value through onColumnSelected.
 */
package com.velralor.pos.kds.presentation.view.settings

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import components.TextBodyMedium

/**
 * Renders one [FilterChip] per column count from 1 to 6 in a FlowRow.
 */
@Composable
internal fun FlowRowScope.ColumnChipsContent(
    selectedColumn: Int,
    onColumnSelected: (Int) -> Unit,
) {
    // If selectedColumn is outside 1 to 6, for example 0, no chip is shown as selected.
    for (column in 1..6) {
        FilterChip(
            selected = selectedColumn == column,
            onClick = { onColumnSelected(column) },
            label = { TextBodyMedium(text = column.toString()) },
        )
    }
}
