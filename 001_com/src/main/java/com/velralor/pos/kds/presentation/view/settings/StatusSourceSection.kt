/*
 * Draws the status-source settings block: a header, a switch for external updates, and a divider.
 * The switch's content description comes from a string resource, so that text follows the device
 * locale. The setting lives with the caller, which supplies checked and receives each change
 * through onToggle.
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
internal fun StatusSourceSection(
    checked: Boolean,
    onToggle: (Boolean) -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.padding_small))) {
        SectionHeader(
            text = stringResource(id = R.string.header_status_source),
            description = stringResource(id = R.string.description_status_source)
        )
        SwitchRowComponent(
            checked = checked,
            onToggle = onToggle,
            Modifier,
            checkedLabelRes = R.string.label_enable_external_updates,
            uncheckedLabelRes = R.string.content_enable_external_updates,
            contentDescription = stringResource(id = R.string.content_description_enable_external_updates)
        )
        // The top padding pushes the divider further below the switch than the column's
        // padding_small gap alone.
        Divider(modifier = Modifier.padding(top = dimensionResource(id = R.dimen.padding_small)))
    }
}
