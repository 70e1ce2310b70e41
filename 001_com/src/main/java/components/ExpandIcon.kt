/*
 * Shows an expand or collapse arrow whose rotation and transparency the caller controls, so the
 * caller can animate it.
 */
package components

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import com.velralor.pos.kds.R

@Composable
internal fun ExpandIcon(expanded: Boolean, rotationDegrees: Float, iconAlpha: Float) {
    // The drawable is chosen by expanded. The rotation is applied on top of that choice, and
    // iconAlpha replaces the alpha of the theme's onSurfaceVariant tint.
    Icon(
        painter = painterResource(id = if (expanded) R.drawable.ic_expand_less else R.drawable.ic_expand_more),
        contentDescription = null,
        modifier = Modifier.rotate(rotationDegrees),
        tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = iconAlpha)
    )
}
