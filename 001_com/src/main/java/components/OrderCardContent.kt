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
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import com.velralor.pos.kds.R
import com.velralor.pos.kds.presentation.viewmodel.OrderUiModel
import theme.OrderColors

/**
 * The modifier argument only reaches the inner padded column; the outer column always keeps the
 * surface color and full width.
 */
@Composable
fun ColumnScope.OrderCardContent(
    order: OrderUiModel,
    surfaceColor: Long,
    borderColor: Long,
    highlighted: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    modifier: Modifier = Modifier,
    onDone: () -> Unit,
    onRecall: () -> Unit,
    padding: Dp,
    spacing: Dp,
    title: String,
    cornerRadius: Dp
) {
    Column(
        modifier = Modifier
            .background(MaterialTheme.colorScheme.surface)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            orderCardHeader(
                order = order,
                surfaceColor = surfaceColor,
                borderColor = borderColor,
                highlighted = highlighted,
                onClick = onClick,
                onLongClick = onLongClick,
                onDone = onDone,
                onRecall = onRecall
            )

            // Horizontal course pads go through scaleDp while the vertical ones are used as-is;
            // all are read once and shared by every section.
            val leftPad = scaleDp(dimensionResource(id = R.dimen.width_course_pad_left))
            val rightPad = scaleDp(dimensionResource(id = R.dimen.width_course_pad_right))
            val topPad = dimensionResource(id = R.dimen.height_course_pad_top)
            val bottomPad = dimensionResource(id = R.dimen.height_course_pad_bottom)
            val sectionBg = colorResource(id = R.color.background_course)

            // No bottom padding here: the spacer after each section and the info block's own
            // bottom padding close the card.
            Column(
                modifier = modifier
                    .padding(start = padding, top = padding, end = padding),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                orderMetaRow(tableLabel = order.tableLabel, timeLabel = order.timeLabel)
                // spacing между заголовком/метаданными и секциями
                Spacer(modifier = Modifier.height(spacing))

                // A spacer follows every section, including the last, so an empty list leaves only
                // the gap after the meta row.
                order.sections.forEach { section ->
                    orderSectionBlock(
                        course = section,
                        title = title,
                        startSpacing = leftPad,
                        endSpacing = rightPad,
                        topSpacing = topPad,
                        bottomSpacing = bottomPad,
                        backgroundColor = sectionBg
                    )
                    // spacing между секциями
                    Spacer(modifier = Modifier.height(spacing))
                }

                // The info box appears only when orderInfo is non-null and holds non-whitespace
                // text.
                order.orderInfo?.takeIf { it.isNotBlank() }?.let { info ->
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = padding),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Clipping before background rounds the fill; padding after it keeps the
                        // text inside the tinted area.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(cornerRadius))
                                .background(OrderColors.InfoBackground)
                                .padding(padding),
                            contentAlignment = Alignment.TopStart
                        ) {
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
    }
}
