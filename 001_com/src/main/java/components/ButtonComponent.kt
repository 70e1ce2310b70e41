/*
 * Draws a rounded outlined button whose label is a themed text. KdsOutlinedButton sets the shape,
 * border and padding and hands the label to a private helper, OutlinedButtonLabel, which applies
 * the colour and label typography.
 */
package components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The containerColor parameter only sets the colour of the 1 dp border; the inside of the button
 * is not filled with it. The enabled parameter has no default, so every caller must pass it.
 */
@Composable
fun KdsOutlinedButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean,
    containerColor: Color = MaterialTheme.colorScheme.outline,
    contentColor: Color = MaterialTheme.colorScheme.onSurfaceVariant
) {
    // The padding is 12 dp on the left and right and 4 dp on the top and bottom, which keeps the
    // 20 dp rounded pill short.
    val contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp)
    OutlinedButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = RoundedCornerShape(20.dp),
        border = BorderStroke(1.dp, containerColor),
        contentPadding = contentPadding
    ) {
        OutlinedButtonLabel(text = text, contentColor = contentColor)
    }
}

/**
 * The label text takes the colour from contentColor and the labelLarge style from the current
 * MaterialTheme.
 */
@Composable
private fun OutlinedButtonLabel(text: String, contentColor: Color) {
    Text(text = text, color = contentColor, style = MaterialTheme.typography.labelLarge)
}
