/*
 * Lays out the icon and label content of a button inside a row: a notification icon, then a spacer
 * whose width comes from a dimension resource, then an action label whose text comes from a string
 * resource.
 */
package com.velralor.pos.kds.presentation.view.updateOrderItem

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.velralor.pos.kds.R
import components.ActionLabelText

@Composable
private fun RowScope.ButtonIconLabelContent() {
    // With a null content description the icon is treated as decorative, so accessibility services
    // announce only the label text beside it.
    Icon(
        painter = painterResource(id = R.drawable.ic_notification),
        contentDescription = null,
    )
    Spacer(
        modifier = Modifier.width(
            dimensionResource(id = R.dimen.component_dimension_8),
        ),
    )
    ActionLabelText(
        text = stringResource(id = R.string.add_notification_to_shop),
    )
}
