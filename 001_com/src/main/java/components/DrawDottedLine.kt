/*
 * Draws a dotted horizontal rule as one dashed line across the full canvas width.
 */
package components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.unit.dp

/** A horizontal dotted line, 2 dp high, dots 4 dp apart. */
@Composable
fun DrawDottedLine(modifier: Modifier = Modifier, color: Color = MaterialTheme.colorScheme.outlineVariant) {
    Canvas(modifier = modifier.height(2.dp)) {
        // One dot plus one gap spans one step, so each is step / 2. At density 2 the step is 8 px,
        // giving 4 px dots and 4 px gaps. The stroke is as wide as the canvas is high and is
        // centered on it, so the dots fill the 2 dp height.
        val step = 4.dp.toPx()
        drawLine(
            color = color,
            start = Offset(0f, size.height / 2),
            end = Offset(size.width, size.height / 2),
            strokeWidth = size.height,
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(step / 2, step / 2))
        )
    }
}
