/*
 * Provides the two entries of an order card's dropdown menu. Each entry runs its action and then
 * closes the menu.
 */
package components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.velralor.pos.kds.R
import com.velralor.pos.kds.presentation.viewmodel.OrderUiModel

/**
 * The ColumnScope receiver means this must be called from inside a column-scoped content block,
 * such as a DropdownMenu's content.
 */
@Composable
internal fun ColumnScope.OrderCardMenu(
    order: OrderUiModel,
    onPauseOrder: () -> Unit,
    onDismiss: () -> Unit,
    onToggleHighPriority: () -> Unit
) {
    DropdownMenuItem(
        text = { Text(text = stringResource(R.string.paused)) },
        onClick = {
            onPauseOrder()
            onDismiss()
        }
    )
    DropdownMenuItem(
        text = { Text(text = stringResource(R.string.priority)) },
        onClick = {
            onToggleHighPriority()
            onDismiss()
        }
    )
}
