/*
 * Renders one waiter order as a stacked card: a colored header whose colors follow the order
 * status, a body with the ordering line and two action buttons, and a list of course rows with
 * dividers between them. The composable keeps no state of its own. Everything shown is read from
 * the order model, and clicks only go out through the callbacks it receives. isLocked is applied
 * as enabled to both action buttons and to every course row. Course callbacks receive the model of
 * the clicked course, so the caller knows which course was meant.
 */
package com.velralor.pos.kds.presentation.view.waiterControls

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.velralor.pos.kds.R
import theme.ColorPalette
import components.KdsOutlinedButton
import components.StatusChip
import components.TextBodySmall

/**
 * Card content for a waiter order: a status header, the order info with its actions,
 * and one row per course.
 */
@Composable
fun WaiterOrderCardContent(
    order: com.velralor.pos.kds.presentation.viewmodel.WaiterOrderUiModel,
    onPrimaryAction: () -> Unit,
    isLocked: Boolean,
    onPriorityAction: () -> Unit,
    onCourseView: (com.velralor.pos.kds.presentation.viewmodel.WaiterCourseUiModel) -> Unit,
    onCourseSend: (com.velralor.pos.kds.presentation.viewmodel.WaiterCourseUiModel) -> Unit
) {
                    // The outer column fills the card width and stacks the colored header above
                    // the padded body.
                    androidx.compose.foundation.layout.Column(
                        modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                        verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
                        horizontalAlignment = androidx.compose.ui.Alignment.Start
                    ) {
                        // The status picks both the header background and the text color passed to
                        // OrderCardHeaderContent, so the two always match. The when is exhaustive, so a
                        // new status value must be given a color pair here before it compiles.
                        val (top, statusTextColor) = when (order.orderStatus) {
                            com.velralor.pos.kds.presentation.viewmodel.WaiterOrderStatusUi.NEW -> ColorPalette.newStatusContainer to ColorPalette.newStatusContent
                            com.velralor.pos.kds.presentation.viewmodel.WaiterOrderStatusUi.ACTION -> ColorPalette.actionStatusContainer to ColorPalette.actionStatusContent
                            com.velralor.pos.kds.presentation.viewmodel.WaiterOrderStatusUi.LATE -> ColorPalette.lateStatusContainer to ColorPalette.lateStatusContent
                            com.velralor.pos.kds.presentation.viewmodel.WaiterOrderStatusUi.COMPLETED -> ColorPalette.completedStatusContainer to ColorPalette.completedStatusContent
                        }
                        // Background is applied before padding, so the status color also fills the
                        // padded area around the header content.
                        Row(
                            modifier = androidx.compose.ui.Modifier
                                .fillMaxWidth()
                                .background(top)
                                .padding(
                                    horizontal = dimensionResource(R.dimen.spacing_lg),
                                    vertical = dimensionResource(R.dimen.spacing)
                                ),
                            horizontalArrangement = androidx.compose.foundation.layout.Arrangement.SpaceBetween,
                            verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
                        ) {
                            // SpaceBetween keeps the header content at the start and pushes any
                            // badge chip to the far end of the row. When the badge type is NONE,
                            // the header content is the only child.
                            OrderCardHeaderContent(order, statusTextColor)
                            // The badge is chosen from badgeType, separately from orderStatus, so
                            // an order can show a status color and a badge that differ. For
                            // example, HIGH_PRIORITY reuses the late status content color as the
                            // chip background whatever the status is.
                            when (order.badgeType) {
                                com.velralor.pos.kds.presentation.viewmodel.WaiterOrderBadgeType.PAUSED ->
                                    StatusChip(stringResource(R.string.paused), MaterialTheme.colorScheme.outlineVariant, MaterialTheme.colorScheme.onSurface)

                                com.velralor.pos.kds.presentation.viewmodel.WaiterOrderBadgeType.HIGH_PRIORITY ->
                                    StatusChip(
                                        stringResource(R.string.priority),
                                        ColorPalette.lateStatusContent,
                                        MaterialTheme.colorScheme.onErrorContainer
                                    )
                                // No chip is emitted, so the header row holds only the status
                                // content.
                                com.velralor.pos.kds.presentation.viewmodel.WaiterOrderBadgeType.NONE -> {}
                            }
                        }

                        Column(
                                modifier = androidx.compose.ui.Modifier
                                .fillMaxWidth()
                                .padding(dimensionResource(R.dimen.spacing_lg)),
                            verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
                            horizontalAlignment = androidx.compose.ui.Alignment.Start
                        ) {
                            // timeAgoText and waiterName are passed to the ordered_by string as
                            // format arguments in that order, so the placeholders in the resource
                            // must match this order.
                            TextBodySmall(text = stringResource(R.string.ordered_by, order.timeAgoText, order.waiterName))
                            // This gap is a fixed 10.dp, while the other spacings in the card come
                            // from dimension resources.
                            Spacer(modifier = androidx.compose.ui.Modifier.height(10.dp))

                            Row(
                                horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(
                                    dimensionResource(R.dimen.spacing_sm)
                                ),
                                verticalAlignment = androidx.compose.ui.Alignment.Top
                            ) {
                                // The primary action is disabled while the card is locked. A
                                // paused order draws both the container and the content in
                                // pausedAction. Otherwise the container uses outline and the
                                // content uses onSurfaceVariant.
                                KdsOutlinedButton(
                                    text = order.primaryActionLabel,
                                    onClick = onPrimaryAction,
                                    enabled = !isLocked,
                                    containerColor = if (order.isPaused) {
                                        ColorPalette.pausedAction
                                    } else {
                                        MaterialTheme.colorScheme.outline
                                    },
                                    contentColor = if (order.isPaused) {
                                        ColorPalette.pausedAction
                                    } else {
                                        MaterialTheme.colorScheme.onSurfaceVariant
                                    }
                                )
                                // The priority button takes the same color for container and
                                // content, picked by isHighPriority: highPriorityAction when true
                                // and priorityAction when false.
                                KdsOutlinedButton(
                                    text = order.priorityActionLabel,
                                    onClick = onPriorityAction,
                                    enabled = !isLocked,
                                    containerColor = if (order.isHighPriority)
                                        ColorPalette.highPriorityAction
                                    else ColorPalette.priorityAction,
                                    contentColor = if (order.isHighPriority)
                                        ColorPalette.highPriorityAction
                                    else ColorPalette.priorityAction
                                )
                            }

                            // Adds space between the action buttons and the header divider above
                            // the course list.
                            Spacer(modifier = androidx.compose.ui.Modifier.height(dimensionResource(R.dimen.spacing)))

                            HorizontalDivider(color = ColorPalette.headerDivider)

                            // Each course gets one row, in list order. With an empty course list,
                            // the card ends at the divider above.
                            order.courses.forEach { course ->
                                KdsWaiterCourseRow(
                                    course = course,
                                    onClick = { onCourseView(course) },
                                    // Only unsent courses that still have active items can be sent
                                    onCancel = if (course.isSent || !course.hasActiveItems) null else ({ onCourseSend(course) }),
                                    enabled = !isLocked
                                )
                                // last() cannot throw here because the loop only runs on a
                                // non-empty list. The check uses equality, so a course equal to
                                // the final one is also left without a divider. For a three-course
                                // list, dividers follow only the first and second rows.
                                if (course != order.courses.last()) {
                                    HorizontalDivider(color = ColorPalette.courseDivider)
                                }
                            }
                        }
                    }
}
