/*
 * Renders the body of one order card: a full-width surface column holding the header, then a
 * padded inner column with the table and time row, one block per section and an optional info
 * note. The composable keeps no state of its own. Whether the menu is open arrives as
 * menuExpanded, and each menu action is passed straight up through its lambda. The gaps inside the
 * inner column come from the padding, itemSpacing and bottomSpacing arguments.
 */
package components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import com.velralor.pos.kds.R
import com.velralor.pos.kds.presentation.viewmodel.OrderUiModel
import theme.ColorPalette

/**
 * Header, meta row, course sections and the info box of one order card. contentModifier only
 * reaches the inner padded column; the outer column always keeps the surface color and full width.
 */
@Composable
fun ColumnScope.OrderCardContent(
    order: OrderUiModel,
    backgroundColor: Color,
    accentColor: Color,
    menuExpanded: Boolean,
    onMenuToggle: () -> Unit,
    onMenuDismiss: () -> Unit,
    onPauseOrder: () -> Unit,
    onToggleHighPriority: () -> Unit,
    contentModifier: Modifier = Modifier,
    ausgabestelleName: String?,
    padding: Dp,
    itemSpacing: Dp,
    bottomSpacing: Dp
) {
    Column(
        modifier = Modifier
            .background(MaterialTheme.colorScheme.surface)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The header sits outside the inner column, so neither contentModifier nor the padding
        // argument insets it, and it spans the full card width.
        OrderCardHeader(
            order = order,
            backgroundColor = backgroundColor,
            accentColor = accentColor,
            menuExpanded = menuExpanded,
            onMenuToggle = onMenuToggle,
            onMenuDismiss = onMenuDismiss,
            onPauseOrder = onPauseOrder,
            onToggleHighPriority = onToggleHighPriority
        )

        // Padding is set on start, top and end only. Space at the bottom comes from the trailing
        // spacer of the last section or from the info box's own bottom padding.
        Column(
            modifier = contentModifier
                .padding(start = padding, top = padding, end = padding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            OrderMetaRow(tableLabel = order.tableLabel, timeLabel = order.timeLabel)
            Spacer(modifier = Modifier.height(itemSpacing))

            // Every section, including the last one, is followed by a spacer. For example, two
            // sections with itemSpacing 4dp give: meta row, 4dp, section, 4dp, section, 4dp.
            order.sections.forEach { section ->
                OrderSectionBlock(section = section, ausgabestelleName = ausgabestelleName)
                Spacer(modifier = Modifier.height(itemSpacing))
            }

            // A null or blank note, such as "  ", skips the box entirely. In the box, the bottom
            // padding comes before clip, so that gap stays outside the tinted area. bottomSpacing
            // serves only as the corner radius here, and the final padding(padding) insets the
            // text inside the tint.
            order.orderInfo?.takeIf { it.isNotBlank() }?.let { info ->
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = padding)
                        .clip(RoundedCornerShape(bottomSpacing))
                        .background(ColorPalette.InfoBackground)
                        .padding(padding),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The text fills the box width, so long notes wrap inside the tinted area.
                    TextBodySmall(
                        text = info,
                        modifier = Modifier.fillMaxWidth(),
                        color = MaterialTheme.colorScheme.onSurface
                    )
                }
            }
        }
    }
}
