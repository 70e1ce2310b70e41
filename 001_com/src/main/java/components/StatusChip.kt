/*
 * Draws a small pill-shaped label in caller-chosen text and background colors, with fixed
 * horizontal and vertical insets taken from dimension resources.
 */
package components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import com.velralor.pos.kds.R

@Composable
fun StatusChip(
    text: String,
    backgroundColor: Color,
    textColor: Color
) {
    // RoundedCornerShape(50) is a 50% radius, so the ends are fully round at any text length. clip
    // comes before background so the color follows that shape, and padding comes last so the text
    // sits inside it.
    Text(
        text = text,
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(backgroundColor)
            .padding(
                horizontal = dimensionResource(id = R.dimen.space_8),
                vertical = dimensionResource(id = R.dimen.space_4)
            ),
        style = MaterialTheme.typography.labelSmall,
        color = textColor
    )
}
