/*
 * Shows a full-width row with a label on the left and a switch at the end. The caller owns the
 * state: it passes checked in and receives each new value through onToggle. The label changes with
 * that state.
 */
package components

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/**
 * contentDescription is attached to the switch only, not to the label.
 */
@Composable
fun SwitchRowComponent(
    checked: Boolean,
    onToggle: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    @StringRes checkedLabelRes: Int,
    @StringRes uncheckedLabelRes: Int,
    contentDescription: String
) {
    // The row is laid out from the caller's modifier.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The label shows checkedLabelRes when checked is true and uncheckedLabelRes otherwise.
        // weight(1f) gives it all leftover width, which pushes the switch to the end of the row.
        Text(
            text = stringResource(id = if (checked) checkedLabelRes else uncheckedLabelRes),
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.weight(1f)
        )
        // The switch does not flip by itself. It moves only when the caller updates checked in
        // response to onToggle. The semantics block gives it its own accessibility description,
        // separate from the visible label.
        Switch(
            checked = checked,
            onCheckedChange = onToggle,
            modifier = Modifier.semantics { this.contentDescription = contentDescription }
        )
    }
}
