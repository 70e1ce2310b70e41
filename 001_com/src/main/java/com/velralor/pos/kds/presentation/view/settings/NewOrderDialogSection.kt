/*
 * Draws the settings block for the new-order dialog: a header with title and description, one
 * switch row, and a closing divider. No state is kept here. The caller passes the current checked
 * value and receives each change through onToggle, so the switch only moves once the caller
 * recomposes this section with the new value.
 */
package com.velralor.pos.kds.presentation.view.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import com.velralor.pos.kds.R
import components.SwitchRowComponent

@Composable
internal fun NewOrderDialogSection(
    checked: Boolean,
    onToggle: (Boolean) -> Unit
) {
    // Each child sits padding_small apart, and the divider's own top padding adds to that gap.
    Column(verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.padding_small))) {
        SectionHeader(stringResource(R.string.header_new_order_dialog), stringResource(R.string.description_new_order_dialog))
        // The unnamed Modifier fills the third parameter, so checked and onToggle must stay first and
        // second.
        SwitchRowComponent(
            checked = checked,
            onToggle = onToggle,
            Modifier,
            checkedLabelRes = R.string.label_enable_new_order_dialog,
            uncheckedLabelRes = R.string.content_enable_new_order_dialog,
            contentDescription = "Toggle new order dialog"
        )
        Divider(modifier = Modifier.padding(top = dimensionResource(R.dimen.padding_small)))
    }
}
