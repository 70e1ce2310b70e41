/*
 * Shows a Material 3 alert dialog with a title, a message and two text buttons, passing the
 * caller's labels and handlers through unchanged.
 */
package components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/** Yes/no dialog; tapping outside counts as cancel. */
@Composable
fun ConfirmDialog(
    title: String,
    message: String,
    confirmText: String,
    cancelText: String,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
) {
    // The dialog stays up while it is composed; the caller hides it by no longer calling
    // ConfirmDialog after onConfirm or onCancel.
    AlertDialog(
        onDismissRequest = onCancel,
        title = { Text(text = title) },
        text = { Text(text = message) },
        confirmButton = { TextButton(onClick = onConfirm) { Text(text = confirmText) } },
        dismissButton = { TextButton(onClick = onCancel) { Text(text = cancelText) } }
    )
}
