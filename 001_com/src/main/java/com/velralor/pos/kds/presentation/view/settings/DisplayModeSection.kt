/*
 * Lets the user pick one of three order-list display modes, MIXED, HORIZONTAL or VERTICAL, each
 * shown as a titled button with a description. The caller holds the selection. Each button is
 * marked selected by comparing its mode with selected. A tap only reports that button's mode
 * through onSelect, so the highlight moves after the caller passes the new mode back.
 */
package com.velralor.pos.kds.presentation.view.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DividerDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import com.velralor.pos.kds.R
import com.velralor.pos.kds.domain.model.OrderListDisplayMode
import components.LabeledButton

@Composable
internal fun DisplayModeSection(
    selected: OrderListDisplayMode,
    onSelect: (OrderListDisplayMode) -> Unit
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.dimen_8dp)),
        horizontalAlignment = Alignment.Start
    ) {
        SectionHeader(
            text = stringResource(R.string.lbl_display_mode),
            description = stringResource(R.string.msg_display_mode_subtitle)
        )

        // Each button compares selected with its own mode by equality, so at most one of the three
        // is marked at a time.
        LabeledButton(
            title = stringResource(R.string.lbl_mixed_cards),
            description = stringResource(R.string.desc_mixed_cards),
            selected = selected == OrderListDisplayMode.MIXED,
            onSelect = { onSelect(OrderListDisplayMode.MIXED) },
        )

        // If selected is HORIZONTAL, only this button shows as selected. Tapping it again still
        // calls onSelect(HORIZONTAL), so the caller also sees repeated picks.
        LabeledButton(
            title = stringResource(R.string.lbl_horizontal_cards),
            description = stringResource(R.string.desc_horizontal_cards),
            selected = selected == OrderListDisplayMode.HORIZONTAL,
            onSelect = { onSelect(OrderListDisplayMode.HORIZONTAL) },
        )

        // Same pattern for VERTICAL: the flag is true only when selected equals VERTICAL.
        LabeledButton(
            title = stringResource(R.string.lbl_vertical_cards),
            description = stringResource(R.string.desc_vertical_cards),
            selected = selected == OrderListDisplayMode.VERTICAL,
            onSelect = { onSelect(OrderListDisplayMode.VERTICAL) },
        )

        // The divider closes off the section from the settings that follow.
        HorizontalDivider(
            modifier = Modifier.padding(top = dimensionResource(R.dimen.dimen_8dp)),
            thickness = DividerDefaults.Thickness,
            color = DividerDefaults.color
        )
    }
}
