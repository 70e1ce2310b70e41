/*
 * Draws the notification settings block: a header, one switch row for notification alerts, and a
 * divider, spaced like the new-order section. The caller owns the setting by supplying checked and
 * handling every toggle through onToggle.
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
internal fun NotificationSection(
    checked: Boolean,
    onToggle: (Boolean) -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.padding_small))) {
        SectionHeader(stringResource(R.string.header_notification), stringResource(R.string.description_notification))
        // Only the label resource ids and the content description differ from the new-order
        // switch. The onToggle handler is forwarded unchanged.
        SwitchRowComponent(
            checked = checked,
            onToggle = onToggle,
            Modifier,
            checkedLabelRes = R.string.label_enable_notification,
            uncheckedLabelRes = R.string.content_enable_notification,
            contentDescription = "Toggle KDS notification alerts"
        )
        Divider(modifier = Modifier.padding(top = dimensionResource(R.dimen.padding_small)))
    }
}
