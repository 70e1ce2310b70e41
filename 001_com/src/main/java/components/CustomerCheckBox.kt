/*
 * Draws a checkbox from two drawables and reports taps to the caller. It keeps no checked state of
 * its own: the caller owns checked and must pass the new value back in before the icon changes.
 */
package components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.velralor.pos.kds.R

@Composable
internal fun CustomCheckbox(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean,
    size: Dp = 36.dp
) {
    // When enabled is false, nothing is emitted at all, so the checkbox takes up no space rather
    // than showing a greyed-out state.
    if(enabled) {
        // The interaction source is remembered so it stays the same across recompositions. Passing
        // it together with indication = null below removes the ripple effect on tap.
        val interactionSource = remember { MutableInteractionSource() }

        Box(
            modifier = modifier
                .size(size)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = { onCheckedChange(!checked) }
                ),
            contentAlignment = Alignment.Center
        ) {
            val drawableRes = if (checked) {
                R.drawable.ic_checkbox_checked
            } else {
                R.drawable.ic_checkbox_unchecked
            }

            // The icon fills the square Box, which is size by size and 36 dp by default. A null
            // contentDescription means screen readers skip the icon.
            Icon(
                painter = painterResource(id = drawableRes),
                contentDescription = null,
                modifier = Modifier.fillMaxWidth().fillMaxHeight()
            )
        }
    }

}
