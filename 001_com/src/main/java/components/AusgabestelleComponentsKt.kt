/*
 * Builds the Compose UI for an order card and the sections inside it. OrderCard picks a background
 * and accent colour pair from the order status and wraps OrderCardContent in a Card. That Card is
 * clickable only when some line is an actual product. OrderCardHeader shows the order number,
 * priority and paused chips, a time label and, for orders that are not completed, an overflow menu
 * whose open state is owned by the caller. OrderSectionBlock draws one section and keeps its own
 * expand state in remember. SectionItemsContent splits the section's items into those matching the
 * given ausgabestelleName and the rest, and draws the rest dimmed below a dotted line.
 */
package components

import theme.ColorPalette

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp

import com.velralor.pos.kds.R
import com.velralor.pos.kds.domain.model.OrderStatus
import com.velralor.pos.kds.presentation.view.OrderItemRow
import com.velralor.pos.kds.presentation.viewmodel.OrderCourseUiModel
import com.velralor.pos.kds.presentation.viewmodel.OrderProductUiModel
import com.velralor.pos.kds.presentation.viewmodel.OrderUiModel

/**
 * Reads all card dimensions from resources, then passes colours, the menu state and the callbacks
 * unchanged to OrderCardContent. The caller supplies the outer modifier, and the click handling is
 * chained onto it.
 */
@Composable
fun OrderCard(
    order: OrderUiModel,
    onOrderClick: () -> Unit,
    onPauseOrder: () -> Unit,
    onToggleHighPriority: () -> Unit,
    menuExpanded: Boolean,
    onMenuToggle: () -> Unit,
    onMenuDismiss: () -> Unit,
    ausgabestelleName: String? = null,
    modifier: Modifier,
    contentModifier: Modifier = Modifier,
) {
    val cardShape = dimensionResource(R.dimen.dp15)
    val cardElevation = dimensionResource(R.dimen.card_elevation)
    val cardPadding = dimensionResource(R.dimen.card_content_padding)
    val cardItemSpacing = dimensionResource(R.dimen.card_item_spacing)
    val cardBottomSpacing = dimensionResource(R.dimen.section_corner_radius)
    
    // Because `when` is used as an expression over the enum, it must cover every OrderStatus
    // value. Adding a new status will not compile until a colour pair is added here.
    val (bgColor, stroke) = when (order.status) {
        OrderStatus.NEW -> ColorPalette.NewBackground to ColorPalette.NewAccent
        OrderStatus.LATE -> ColorPalette.LateBackground to ColorPalette.LateAccent
        OrderStatus.CAUTION -> ColorPalette.CautionBackground to ColorPalette.CautionAccent
        OrderStatus.COMPLETED -> ColorPalette.CompletedBackground to ColorPalette.CompletedAccent
    }

    // The card is only clickable when some order line is an actual product
    val hasActualProduct = remember(order.sections) {
        // Keyed on order.sections, so the scan over every section and line runs again only when
        // that list changes by equality, not on every recomposition. If no line has
        // isActualProduct set, this is false.
        order.sections.any { section -> section.orders.any { it.isActualProduct } }
    }

    // When hasActualProduct is false the clickable is disabled, so onOrderClick never fires for
    // that card.
    Card(
        modifier = modifier.clickable(
            enabled = hasActualProduct,
            onClick = onOrderClick
        ),
        shape = RoundedCornerShape(cardShape),
        elevation = CardDefaults.cardElevation(
            defaultElevation = cardElevation,
        ),
    ) {
        OrderCardContent(
            order = order,
            backgroundColor = bgColor,
            accentColor = stroke,
            menuExpanded = menuExpanded,
            onMenuToggle = onMenuToggle,
            onMenuDismiss = onMenuDismiss,
            onPauseOrder = onPauseOrder,
            onToggleHighPriority = onToggleHighPriority,
            contentModifier = contentModifier,
            ausgabestelleName = ausgabestelleName,
            padding = cardPadding,
            itemSpacing = cardItemSpacing,
            bottomSpacing = cardBottomSpacing
        )
    }
}

/**
 * Lays out one header row: the number and chips sit at the start, and the bell icon, time label
 * and optional menu are pushed to the end. Menu visibility comes entirely from menuExpanded, so
 * the caller must flip it through onMenuToggle and onMenuDismiss.
 */
@Composable
fun OrderCardHeader(
    order: OrderUiModel,
    backgroundColor: Color,
    accentColor: Color,
    menuExpanded: Boolean,
    onMenuToggle: () -> Unit,
    onMenuDismiss: () -> Unit,
    onPauseOrder: () -> Unit,
    onToggleHighPriority: () -> Unit,
) {
    val headerPaddingStart = dimensionResource(R.dimen.card_header_padding_start)
    val headerPaddingVertical = dimensionResource(R.dimen.card_header_padding_vertical)
    val minHeaderHeight = dimensionResource(R.dimen.dp48)
    val spacingSmall = dimensionResource(R.dimen.dp6)
    val iconSize = dimensionResource(R.dimen.dp16)

    Row(
        modifier = Modifier
            .sizeIn(minHeight = minHeaderHeight)
            .fillMaxWidth()
            .background(backgroundColor)
            .padding(start = headerPaddingStart, top = headerPaddingVertical, bottom = headerPaddingVertical),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
            OrderNumberText(
            text = order.orderNumber,
                color = accentColor,
            )
        // The chips appear in a fixed order, high priority first and then paused. Each chip brings
        // its own leading spacer, so no gap is left when a flag is false.
        if (order.isHighPriority) {
            Spacer(Modifier.width(spacingSmall))
            StatusChip(
                text = stringResource(R.string.order_tag_high),
                backgroundColor = ColorPalette.LateAccent,
                textColor = MaterialTheme.colorScheme.onErrorContainer,
            )
        }

        if (order.isPaused) {
            Spacer(Modifier.width(spacingSmall))
            val pausedText = stringResource(R.string.order_card_paused_label)
            StatusChip(
                text = pausedText,
                backgroundColor = MaterialTheme.colorScheme.outlineVariant,
                textColor = MaterialTheme.colorScheme.onSurface
            )
        }

        // The weighted spacer takes all remaining width, which right-aligns everything after it.
        Spacer(Modifier.weight(1f))

        // This one flag drives four differences below: the bell tint, which label is shown, extra
        // end padding, and whether the menu exists at all.
        val isCompleted = order.status == OrderStatus.COMPLETED

        Icon(
            imageVector = Icons.Filled.Notifications,
            contentDescription = null,
            modifier = Modifier.size(iconSize),
            tint = if (isCompleted) accentColor else MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.width(dimensionResource(R.dimen.dp2)))

        // A completed order shows createdDateLabel in the accent colour, and any other order shows
        // elapsedLabel with an unspecified colour. The end padding is added only in the completed
        // case, where no menu button follows the label.
        ElapsedTimeText(
            text = if (isCompleted) order.createdDateLabel else order.elapsedLabel,
            modifier = if (isCompleted) Modifier.padding(end = headerPaddingVertical) else Modifier,
            color = if (isCompleted) accentColor else Color.Unspecified
        )
        // Completed orders get no overflow menu, so the pause and priority actions cannot be
        // reached from their header.
        if (!isCompleted) {
            // The Box wraps the button and the DropdownMenu together, so the menu is placed from
            // the button's position.
            Box(contentAlignment = Alignment.TopStart) {
            IconButton(onClick = onMenuToggle) {
                    Icon(imageVector = Icons.Filled.MoreVert, contentDescription = null)
            }

            // Dismissal only calls onMenuDismiss. The menu stays open until the caller sets
            // menuExpanded back to false.
            DropdownMenu(
                expanded = menuExpanded,
                onDismissRequest = onMenuDismiss,
            ) {
                    // onMenuDismiss is also handed in as onDismiss, so the menu content can close
                    // the menu through the same callback.
                    OrderCardMenu(
                        onPauseOrder = onPauseOrder,
                        onDismiss = onMenuDismiss,
                        onToggleHighPriority = onToggleHighPriority,
                        order = order,
                    )
                }
            }
        }
    }
}

/**
 * Shows a table icon with tableLabel at the start and timeLabel pushed to the far end by the
 * weighted spacer.
 */
@Composable
fun OrderMetaRow(
    tableLabel: String,
    timeLabel: String,
) {
    val iconSize = dimensionResource(R.dimen.meta_icon_size)
    val spacingSmall = dimensionResource(R.dimen.dp5)

    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_table),
            contentDescription = null,
            modifier = Modifier.size(iconSize),
            tint = MaterialTheme.colorScheme.primary
        )
        Spacer(Modifier.width(spacingSmall))

        TableLabelText(
            text = tableLabel,
        )

        Spacer(Modifier.weight(1f))

        TimeLabelText(text = timeLabel)
    }
}

/**
 * The default radii pass their resource values through scaledDimension, while padding and
 * cornerRadius use the raw resource values. ausgabestelleName is only forwarded, to decide which
 * items count as belonging here.
 */
@Composable
fun OrderSectionBlock(
    section: OrderCourseUiModel,
    ausgabestelleName: String? = null,
    modifier: Modifier = Modifier,
    iconEndRadius: Dp = scaledDimension(dimensionResource(R.dimen.dp5)),
    itemStartRadius: Dp = scaledDimension(dimensionResource(R.dimen.dp8)),
    padding: Dp = dimensionResource(R.dimen.section_padding),
    cornerRadius: Dp = dimensionResource(R.dimen.section_corner_radius),
    bgColor: Color = colorResource(R.color.gray_leve_3),
) {
    val hasActualProduct = section.orders.any { it.isActualProduct }
    // A section is drawn at full opacity if any line is an actual product or the section itself is
    // an actual course. Otherwise its icon, title and toggle are dimmed to 0.45. For example,
    // isActualCourse false with no actual products gives 0.45.
    val alpha = when {
        hasActualProduct -> 1f
        section.isActualCourse -> 1f
        else -> 0.45f
    }

    // The expand state starts open for actual courses and closed otherwise. Because it is keyed on
    // title and isActualCourse, a change to either one resets it to isActualCourse and drops any
    // toggle the user made.
    val (expanded, setExpanded) = remember(section.title, section.isActualCourse) { 
        mutableStateOf(section.isActualCourse) 
    }

    // The angle animates toward 180 when expanded and back to 0 when collapsed, and ExpandIcon
    // uses it to turn.
    val rotation = animateFloatAsState(
        if (expanded) 180f else 0f
    ).value

    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(cornerRadius))
            .background(bgColor)
            .padding(padding)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Icon(
                painter = painterResource(section.icon),
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary.copy(alpha = alpha)
            )
            Spacer(Modifier.width(iconEndRadius))

            SectionTitleText(
                text = section.title,
                alpha = alpha
            )

            Spacer(Modifier.weight(1f))
            // The toggle is offered only when no line is an actual product. In the other case the
            // items are always visible, so the remembered state has no effect there.
            if (!hasActualProduct) {
                IconButton(onClick = { setExpanded(!expanded) }) {
                    ExpandIcon(
                        rotationDegrees = rotation,
                        iconAlpha = alpha,
                        expanded = expanded
                    )
                }
            }
        }

        if (hasActualProduct) {
            // Sections with actual products are always shown, without the expand toggle
            SectionItemsContent(
                items = section.orders,
                ausgabestelleName = ausgabestelleName,
                iconEndRadius = iconEndRadius,
                itemStartRadius = itemStartRadius,
                cornerRadius = cornerRadius,
                padding = padding
            )
        } else {
            // Collapsing shrinks and fades the items out; expanding grows and fades them in.
            AnimatedVisibility(
                visible = expanded,
                enter = expandVertically() + fadeIn(),
                exit = shrinkVertically() + fadeOut()
            ) {
                SectionItemsContent(
                    items = section.orders,
                    ausgabestelleName = ausgabestelleName,
                    iconEndRadius = iconEndRadius,
                    itemStartRadius = itemStartRadius,
                    cornerRadius = cornerRadius,
                    padding = padding
                )
            }
        }
    }
}

/**
 * Draws an item that belongs to another issue place: a dimmed quantity badge, a label naming that
 * place, and the item name. If item.ausgabestelleName is null, the early return leaves this
 * composable with nothing drawn.
 */
@Composable
fun OtherIssuePlaceItemRow(
    item: OrderProductUiModel,
    modifier: Modifier = Modifier,
) {
    val ausgabestelleName = item.ausgabestelleName ?: return
    val itemVerticalPadding = scaledDimension(dimensionResource(R.dimen.item_vertical_padding))
    val badgeEndMargin = dimensionResource(R.dimen.quantity_badge_end_margin)
    val badgeTopPadding = scaledDimension(dimensionResource(R.dimen.item_text_top_padding))
    val doneIconSize = dimensionResource(R.dimen.done_icon_size)
    val doneIconTopPadding = dimensionResource(R.dimen.done_icon_top_padding)

    val onSurfaceVariant = MaterialTheme.colorScheme.onSurfaceVariant

    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = itemVerticalPadding),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        // The badge always uses the completed colours at 0.45 alpha, whatever the item's state.
        TextInsideBox(
            text = item.totalQuantity.toString(),
            backgroundColor = ColorPalette.CompletedBackground,
            textColor = MaterialTheme.colorScheme.onSurface,
            borderColor = ColorPalette.CompletedAccent,
            alpha = 0.45f
        )
        Spacer(Modifier.width(badgeEndMargin))
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(top = badgeTopPadding)
        ) {
           // The place label is never struck through. It turns DoneTint when the item is done and
           // uses onSurfaceVariant otherwise, and both colours are kept at 0.45 alpha.
           StrikeThroughText(
               text = stringResource(R.string.other_issue_place_label, ausgabestelleName),
               color = if (item.isDone) ColorPalette.DoneTint.copy(alpha = 0.45f) else onSurfaceVariant.copy(alpha = 0.45f),
               style = MaterialTheme.typography.bodySmall,
               lineThrough = false
           )
           // The name is struck through when isDisabled is set, which is separate from isDone.
           // isDone only changes the colour.
           StrikeThroughText(
               text = item.name,
               color = if (item.isDone) ColorPalette.DoneTint.copy(alpha = 0.45f) else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.45f),
               style = MaterialTheme.typography.bodyMedium,
               lineThrough = item.isDisabled
           )
        }

        // The check icon appears only for done items; other rows end after the text column.
        if (item.isDone) {
            Icon(
                imageVector = Icons.Filled.CheckCircle,
                contentDescription = null,
                modifier = Modifier
                    .size(doneIconSize)
                    .padding(top = doneIconTopPadding),
                tint = ColorPalette.DoneTint
            )
        }
    }
}

/**
 * Draws a section's items: the matching ones first, as full OrderItemRows, then the others inside
 * a tinted, rounded box. The spacers at the top and bottom use the section's radius values as
 * vertical gaps.
 */
@Composable
fun SectionItemsContent(
    items: List<OrderProductUiModel>,
    ausgabestelleName: String?,
    iconEndRadius: Dp,
    itemStartRadius: Dp,
    cornerRadius: Dp,
    padding: Dp
) {
    Column {
        Spacer(Modifier.height(iconEndRadius))
        
        // Splits the items in one pass using belongsToIssuePlace, and each group keeps its input
        // order. For example, with [A, B, C] where only B matches, the result is [B] and [A, C].
        // The split is remembered and runs again only when items or ausgabestelleName change.
        val (ausgabestelleItems, otherItems) = remember(items, ausgabestelleName) {
            val belongingToAusgabestelle = mutableListOf<OrderProductUiModel>()
            val excluded = mutableListOf<OrderProductUiModel>()
            items.forEach { item ->
                if (item.belongsToIssuePlace(ausgabestelleName)) {
                    belongingToAusgabestelle.add(item)
                } else {
                    excluded.add(item)
                }
            }
            belongingToAusgabestelle to excluded
        }

        // Matching items use the full OrderItemRow with no extra modifier.
        ausgabestelleItems.forEach {
            OrderItemRow(
                item = it,
                modifier = Modifier,
            )
        }
        // The box for the other items appears only if at least one item did not match. An item
        // here with a null ausgabestelleName draws nothing in OtherIssuePlaceItemRow, but it still
        // counts toward showing the box and the dotted line.
        if (otherItems.isNotEmpty()) {
            Spacer(Modifier.height(itemStartRadius))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(cornerRadius))
                    .background(
                        MaterialTheme.colorScheme.surfaceVariant.copy(
                            alpha = 0.4f
                        )
                    )
                    .padding(padding)
            ) {
                Column(modifier = Modifier.fillMaxWidth()) {
                    DrawDottedLine(modifier = Modifier.fillMaxWidth())
                    Spacer(Modifier.height(itemStartRadius))
                    otherItems.forEach { others ->
                        OtherIssuePlaceItemRow(
                            item = others,
                        )
                    }
                }
            }
        }
        // The bottom gap is added whether or not the box was drawn.
        Spacer(Modifier.height(itemStartRadius))
    }
}
