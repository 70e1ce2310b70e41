package components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.times

/** Base text size of the kitchen display; the font size setting scales texts and spacings by it. */
const val BASE_FONT_SIZE_SP = 14

/** Font size chosen in the KDS settings, in sp. */
val LocalFontSizeSp = compositionLocalOf { BASE_FONT_SIZE_SP }

/** Scale factor of the chosen font size against [BASE_FONT_SIZE_SP] (1.0 at 14 sp). */
object LocalFontScale {
    val current: Float
        @Composable @ReadOnlyComposable
        get() = LocalFontSizeSp.current / BASE_FONT_SIZE_SP.toFloat()
}

/** Multiplies the sp font size and line height of [style] by [scale]; other units stay. */
fun scaleTextStyle(style: TextStyle, scale: Float): TextStyle = style.copy(
    fontSize = if (style.fontSize.isSp) style.fontSize * scale else style.fontSize,
    lineHeight = if (style.lineHeight.isSp) style.lineHeight * scale else style.lineHeight
)

/** A spacing scaled like the texts. */
@Composable
@ReadOnlyComposable
fun scaledDimension(value: Dp): Dp = value * LocalFontScale.current
