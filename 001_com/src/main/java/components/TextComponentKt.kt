/*
 * Composable text helpers that wrap Material 3 Text. Each one passes a theme typography style, or
 * a style given by the caller, through scaleTextStyle with the current LocalFontScale value. They
 * then adjust the weight, spacing, colour, decoration or line height. Each derived style is cached
 * with remember and keyed on every input it reads, so it is rebuilt only when one of those inputs
 * changes.
 */
package components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun StrikeThroughText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color,
    style: TextStyle = MaterialTheme.typography.bodyMedium,
    lineThrough: Boolean,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip
) {
    val fontScale = LocalFontScale.current
    // The cache keys are the style, the scale and the flag, because the decoration comes from
    // lineThrough. Colour is passed straight to Text, so it needs no key.
    val resolvedStyle = remember(style, fontScale, lineThrough) {
        val scaledStyle = scaleTextStyle(style, fontScale)
        val scaledFontSize = scaledStyle.fontSize
        // The line height is tied to the scaled size only when that size is in sp. For example,
        // 14.sp gives 14 × 1.45 = 20.3.sp. A size in em, or an unspecified size, keeps the style's
        // own lineHeight, since an sp value can't be derived from it.
        val lineHeight = if (scaledFontSize.isSp) {
            (scaledFontSize.value * 1.45f).sp
        } else {
            scaledStyle.lineHeight
        }
        // Passing TextDecoration.None when the flag is false clears any decoration the incoming
        // style already carried.
        scaledStyle.copy(
            textDecoration = if (lineThrough) TextDecoration.LineThrough else TextDecoration.None,
            lineHeight = lineHeight
        )
    }

    Text(
        text = text,
        modifier = modifier,
        color = color,
        style = resolvedStyle,
        maxLines = maxLines,
        overflow = overflow
    )
}

@Composable
fun TextInsideBox(
    text: String,
    modifier: Modifier = Modifier,
    minSize: Dp = 24.dp,
    cornerRadius: Dp = 8.dp,
    backgroundColor: Color,
    textColor: Color,
    alpha: Float,
    borderColor: Color? = null,
    borderWidth: Dp = 1.dp,
    textStyle: TextStyle? = null
) {
    val labelMedium = MaterialTheme.typography.labelMedium
    val fontScale = LocalFontScale.current
    // A supplied style is used as is; only the default label style is scaled.
    val resolvedTextStyle = remember(textStyle, labelMedium, fontScale) {
        // The bold weight is added only on the default path, so a caller's style keeps whatever
        // weight it has.
        if (textStyle != null) textStyle else scaleTextStyle(labelMedium, fontScale).copy(fontWeight = FontWeight.Bold)
    }
    val shape = RoundedCornerShape(cornerRadius)
    // With no border colour, the empty Modifier adds nothing to the chain. In that case
    // borderWidth is ignored.
    val borderModifier = if (borderColor != null) {
        Modifier.border(borderWidth, borderColor, shape)
    } else {
        Modifier
    }
    // Order matters here. The 2.dp padding sits outside the border and background, so both are
    // inset from the minimum-size bounds. Alpha comes before border, background and text, so it
    // fades all three together.
    Box(
        modifier = modifier
            .defaultMinSize(minWidth = minSize, minHeight = minSize)
            .padding(horizontal = 2.dp)
            .alpha(alpha)
            .then(borderModifier)
            .background(backgroundColor, shape),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            style = resolvedTextStyle,
            color = textColor
        )
    }
}

@Composable
fun TableLabelText(text: String) {
    val titleSmall = MaterialTheme.typography.titleSmall
    val fontScale = LocalFontScale.current
    val style = remember(titleSmall, fontScale) {
        scaleTextStyle(titleSmall, fontScale).copy(
            fontWeight = FontWeight.SemiBold
        )
    }
    Text(
        text = text,
        style = style
    )
}

@Composable
fun ActionLabelText(text: String) {
    val labelLarge = MaterialTheme.typography.labelLarge
    val fontScale = LocalFontScale.current
    val style = remember(labelLarge, fontScale) {
        scaleTextStyle(labelLarge, fontScale).copy(
            letterSpacing = 1.sp
        )
    }
    Text(
        text = text,
        style = style
    )
}

@Composable
fun OrderNumberText(text: String, color: Color) {
    val titleMedium = MaterialTheme.typography.titleMedium
    val fontScale = LocalFontScale.current
    // The colour is baked into the cached style, so it has to be a remember key. Without it, a new
    // colour would keep showing the old one.
    val style = remember(color, titleMedium, fontScale) {
        scaleTextStyle(titleMedium, fontScale).copy(
            color = color,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.2.sp
        )
    }
    Text(
        text = text,
        style = style
    )
}

@Composable
fun SectionTitleText(text: String, modifier: Modifier = Modifier, alpha: Float = 1f) {
    val titleSmall = MaterialTheme.typography.titleSmall
    val fontScale = LocalFontScale.current
    val style = remember(titleSmall, fontScale) {
        scaleTextStyle(titleSmall, fontScale).copy(
            fontWeight = FontWeight.SemiBold
        )
    }
    Text(
        text = text,
        modifier = modifier,
        color = MaterialTheme.colorScheme.onSurface.copy(alpha = alpha),
        style = style
    )
}

@Composable
fun TimeLabelText(text: String) {
    val bodySmall = MaterialTheme.typography.bodySmall
    val fontScale = LocalFontScale.current
    val muted = MaterialTheme.colorScheme.onSurfaceVariant
    // The muted colour goes into the style and Text gets no colour argument, so it applies. It is
    // a key so that a theme change takes effect.
    val style = remember(bodySmall, fontScale, muted) {
        scaleTextStyle(bodySmall, fontScale).copy(
            color = muted
        )
    }
    Text(
        text = text,
        style = style
    )
}

@Composable
fun ElapsedTimeText(text: String, modifier: Modifier, color: Color) {
    // Color.Unspecified stands for "use the default", which is onSurfaceVariant. It is resolved
    // before the remember call, so the cache key is always a concrete colour.
    val resolvedColor = if (color == Color.Unspecified) MaterialTheme.colorScheme.onSurfaceVariant else color
    val bodySmall = MaterialTheme.typography.bodySmall
    val fontScale = LocalFontScale.current
    val style = remember(bodySmall, fontScale, resolvedColor) {
        scaleTextStyle(bodySmall, fontScale).copy(
            color = resolvedColor
        )
    }
    Text(
        text = text,
        style = style,
        modifier = modifier,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis
    )
}

@Composable
fun TextBodyMedium(
    modifier: Modifier = Modifier,
    text: String,
    style: TextStyle = MaterialTheme.typography.bodyMedium,
    color: Color = MaterialTheme.colorScheme.onSurface,
    fontWeight: FontWeight? = null
) {
    val fontScale = LocalFontScale.current
    // The cache is keyed only on style and scale, because colour and fontWeight go straight to
    // Text. A null fontWeight leaves the style's own weight in place.
    val resolvedStyle = remember(style, fontScale) {
        val scaled = scaleTextStyle(style, fontScale)
        scaled.copy(
            lineHeight = if (scaled.fontSize.isSp) {
                (scaled.fontSize.value * 1.4f).sp
            } else {
                scaled.lineHeight
            }
        )
    }
    Text(
        modifier = modifier,
        text = text,
        style = resolvedStyle,
        color = color,
        fontWeight = fontWeight
    )
}

@Composable
fun TextBodyLarge(
    modifier: Modifier = Modifier,
    text: String,
    style: TextStyle = MaterialTheme.typography.bodyLarge,
    color: Color = MaterialTheme.colorScheme.onSurfaceVariant
) {
    val fontScale = LocalFontScale.current
    val resolvedStyle = remember(style, fontScale) {
        val scaled = scaleTextStyle(style, fontScale)
        // Uses the same 1.4 sp rule as TextBodyMedium, applied to the caller's style, which
        // defaults to bodyLarge.
        scaled.copy(
            lineHeight = if (scaled.fontSize.isSp) {
                (scaled.fontSize.value * 1.4f).sp
            } else {
                scaled.lineHeight
            }
        )
    }
    Text(
        modifier = modifier,
        text = text,
        style = resolvedStyle,
        color = color
    )
}

@Composable
fun TextBodySmall(
    modifier: Modifier = Modifier,
    text: String,
    color: Color = MaterialTheme.colorScheme.onSurfaceVariant
) {
    val bodySmall = MaterialTheme.typography.bodySmall
    val fontScale = LocalFontScale.current
    // The style here is always the theme's bodySmall and can't be overridden, so only the
    // typography and the scale are keys.
    val style = remember(bodySmall, fontScale) {
        val base = scaleTextStyle(bodySmall, fontScale)
        base.copy(
            lineHeight = if (base.fontSize.isSp) {
                (base.fontSize.value * 1.4f).sp
            } else {
                base.lineHeight
            }
        )
    }
    Text(
        modifier = modifier,
        text = text,
        style = style,
        color = color
    )
}

@Composable
fun TextLabelSmall(
    modifier: Modifier = Modifier,
    text: String,
    color: Color = MaterialTheme.colorScheme.onSurfaceVariant
) {
    val labelSmall = MaterialTheme.typography.labelSmall
    val fontScale = LocalFontScale.current
    // The label style is used as returned by scaleTextStyle, with its own line height unchanged.
    val style = remember(labelSmall, fontScale) {
        scaleTextStyle(labelSmall, fontScale)
    }
    Text(
        modifier = modifier,
        text = text,
        style = style,
        color = color
    )
}

@Composable
fun TextTitle(
    modifier: Modifier = Modifier,
    text: String,
    style: TextStyle = MaterialTheme.typography.titleMedium,
    color: Color = MaterialTheme.colorScheme.onSurface
) {
    val fontScale = LocalFontScale.current
    val scaledStyle = remember(style, fontScale) {
        scaleTextStyle(style, fontScale)
    }
    Text(
        modifier = modifier,
        text = text,
        style = scaledStyle,
        fontWeight = FontWeight.SemiBold,
        color = color
    )
}
