package components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Print
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.velralor.pos.kds.R
import com.velralor.pos.kds.presentation.viewmodel.OrderUiModel

/**
 * Adds the items to the caller's dropdown column rather than building a menu of its own.
 */
@Composable
internal fun ColumnScope.OrderCardMenu(
    order: OrderUiModel,
    onMarkPrinted: () -> Unit,
    onDismiss: () -> Unit,
    onEditItems: () -> Unit
) {
    // Each item runs its action before onDismiss, so the menu closes only after the callback has
    // been invoked.
    DropdownMenuItem(
        text = {
            MenuItemContent(
                icon = Icons.Default.Print,
                text = stringResource(R.string.action_mark_printed)
            )
        },
        onClick = {
            onMarkPrinted()
            onDismiss()
        }
    )
    DropdownMenuItem(
        text = {
            MenuItemContent(
                icon = Icons.Default.Edit,
                text = stringResource(R.string.action_edit_order)
            )
        },
        onClick = {
            onEditItems()
            onDismiss()
        }
    )
}
