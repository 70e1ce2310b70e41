/*
 * Shows a padded column aligned to the top and start, holding one section header titled
 * "Appetizers". Its item list is empty, so the header renders with no items and the id-based key
 * lambda is never called.
 */
package com.velralor.pos.kds.presentation.view.updateOrderItem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
private fun AppetizersSectionContent() {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Section header
        UpdateSectionHeader(
            title = "Appetizers",
            items = emptyList(),
            itemKey = { it.id }
        )
    }
}
