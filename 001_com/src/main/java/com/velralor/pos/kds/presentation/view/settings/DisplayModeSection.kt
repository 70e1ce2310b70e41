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
import components.LabeledButtonComponent

@Composable
internal fun DisplayModeSection(
    selected: OrderListDisplayMode,
    onSelect: (OrderListDisplayMode) -> Unit
) {
    // A click only calls onSelect. The highlight moves only when the caller passes a new selected,
    // and any value other than these three leaves no option highlighted.
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.dimen_8dp)),
        horizontalAlignment = Alignment.Start
    ) {
        sectionHeader(
            title = stringResource(R.string.lbl_display_mode),
            subtitle = stringResource(R.string.msg_display_mode_subtitle)
        )

        // The trailing null and false are positional after named arguments. Kotlin accepts this
        // only while label, subLabel, selected and onClick stay the first four parameters in that
        // order.
        LabeledButtonComponent(
            label = stringResource(R.string.lbl_mixed_cards),
            subLabel = stringResource(R.string.desc_mixed_cards),
            selected = selected == OrderListDisplayMode.MIXED,
            onClick = { onSelect(OrderListDisplayMode.MIXED) },
            null,
            false,
        )

        LabeledButtonComponent(
            label = stringResource(R.string.lbl_horizontal_cards),
            subLabel = stringResource(R.string.desc_horizontal_cards),
            selected = selected == OrderListDisplayMode.HORIZONTAL,
            onClick = { onSelect(OrderListDisplayMode.HORIZONTAL) },
            null,
            false,
        )

        LabeledButtonComponent(
            label = stringResource(R.string.lbl_vertical_cards),
            subLabel = stringResource(R.string.desc_vertical_cards),
            selected = selected == OrderListDisplayMode.VERTICAL,
            onClick = { onSelect(OrderListDisplayMode.VERTICAL) },
            null,
            false,
        )

        HorizontalDivider(
            modifier = Modifier.padding(top = dimensionResource(R.dimen.dimen_8dp)),
            thickness = DividerDefaults.Thickness,
            color = DividerDefaults.color
        )
    }
}
