/*
 * Shows a column-count picker for the settings screen that fades and slides in or out with the
 * visible flag. The caller owns the selected count. It passes the count in as changed and receives
 * each pick through onColumnCountChanged, so the section keeps no state of its own.
 */
package com.velralor.pos.kds.presentation.view.settings

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DividerDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import com.velralor.pos.kds.R

@Composable
internal fun ColumnsSection(
    visible: Boolean,
    changed: Int,
    onColumnCountChanged: (Int) -> Unit
) {
    // When visible turns false, the content fades and shrinks away instead of vanishing at once,
    // and once hidden it takes no room in the layout.
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn() + expandVertically(),
        exit = fadeOut() + shrinkVertically()
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.dimen_8dp)),
            horizontalAlignment = Alignment.Start
        ) {
            SectionHeader(
                text = stringResource(R.string.lbl_columns_per_page),
                description = stringResource(R.string.msg_columns_per_page_subtitle)
            )

            // FlowRow wraps the chips onto further lines when the width runs out, spaced by the
            // 12dp dimension and inset by the 16dp padding.
            FlowRow(
                modifier = Modifier.fillMaxWidth().padding(horizontal = dimensionResource(R.dimen.dimen_16dp)),
                horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.dimen_12dp))
            ) {
                // The highlighted chip follows changed, and a chosen number is passed straight up.
                // A new pick shows here only after the caller feeds it back as changed.
                ColumnChipsContent(selectedColumn = changed) { col -> onColumnCountChanged(col) }
            }

            // The divider separates this section from the settings below it.
            HorizontalDivider(
                modifier = Modifier.padding(top = dimensionResource(R.dimen.dimen_8dp)),
                thickness = DividerDefaults.Thickness,
                color = DividerDefaults.color
            )
        }
    }
}
