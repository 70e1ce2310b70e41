/*
 * Draws one course of a waiter's order as a tappable block. A shaded header shows the course title
 * and a sent or waiting status, and below it are the course's preview items with their modifiers,
 * next to an optional cancel button. Every value shown is read from the WaiterCourseUiModel passed
 * in, and the function keeps no state of its own. User actions leave only through the onClick and
 * onCancel callbacks.
 */
package com.velralor.pos.kds.presentation.view.waiterControls

import theme.ColorPalette

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow

import com.velralor.pos.kds.R
import com.velralor.pos.kds.presentation.viewmodel.WaiterCourseUiModel


import components.TextBodySmall
import components.KdsOutlinedButton
import components.SectionTitleText
import components.StrikeThroughText

/**
 * The enabled flag is passed only to the cancel button, so the row's own click still fires while
 * enabled is false. A null onCancel hides the button entirely.
 */
@Composable
fun KdsWaiterCourseRow(
    course: WaiterCourseUiModel,
    onClick: () -> Unit,
    onCancel: (() -> Unit)?,
    enabled: Boolean,
    modifier: Modifier = Modifier,
) {
    // The clickable modifier sits on the outer Column, so a tap anywhere in the header or item
    // list calls onClick. The cancel button is the exception, because it has its own onClick.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clickable { onClick() },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Course header
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(ColorPalette.headerBackground)
                .padding(
                    horizontal = dimensionResource(R.dimen.padding_small),
                    vertical = dimensionResource(R.dimen.padding_extra_small)
                ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The course title is inserted as the format argument of the header string resource.
            SectionTitleText(
                text = stringResource(R.string.waiter_course_header, course.title)
            )

            // When every item is canceled, the header shows only the title with no status label.
            // Otherwise isSent chooses between the green sent label and the waiting label.
            if (!course.isAllCanceled) {
                if (course.isSent) {
                    TextBodySmall(
                        text = stringResource(R.string.waiter_status_sent),
                        color = ColorPalette.successColor
                    )
                } else {
                    TextBodySmall(
                        text = stringResource(R.string.waiter_status_waiting),
                        color = ColorPalette.waitingColor
                    )
                }
            }
        }

        // Course content and action button
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = dimensionResource(R.dimen.padding_small),
                    vertical = dimensionResource(R.dimen.padding_extra_small)
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Course items
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The large start padding indents the item list under the header so it reads as
                // belonging to the course.
                Column(
                    modifier = Modifier.padding(start = dimensionResource(R.dimen.padding_large)),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Each preview item produces one line for its name, followed by one indented
                    // line per modifier. An empty previewItems list leaves only the header and the
                    // button area.
                    course.previewItems.forEach { item ->
                        val isItemStruck = item.isCanceled || item.isDone

                        // isItemStruck is computed once per item so that the name line and its
                        // modifier lines are all dimmed together.
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(
                                dimensionResource(R.dimen.padding_tiny)
                            ),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Status icon
                            when {
                                // The when checks isCanceled before isDone, so an item that is
                                // both canceled and done shows the close icon, not the check.
                                item.isCanceled -> {
                                    Icon(
                                        imageVector = Icons.Filled.Close,
                                        contentDescription = null,
                                        modifier = Modifier
                                            .size(dimensionResource(R.dimen.padding_small)),
                                        tint = ColorPalette.canceledColor
                                    )
                                }

                                item.isDone -> {
                                    Icon(
                                        imageVector = Icons.Filled.Check,
                                        contentDescription = null,
                                        modifier = Modifier
                                            .size(dimensionResource(R.dimen.padding_small)),
                                        tint = ColorPalette.successColor
                                    )
                                }

                                else -> {
                                    // The spacer uses the same size as the icons, so names of
                                    // pending items line up with names that have a status icon.
                                    Spacer(
                                        modifier = Modifier.size(
                                            dimensionResource(R.dimen.padding_small)
                                        )
                                    )
                                }
                            }

                            // The label joins quantity and name, so a quantity of 2 and a name of
                            // Soup gives "2x Soup". The line-through follows isCanceled only,
                            // which means done items are dimmed but not struck through.
                            StrikeThroughText(
                                text = "${item.quantity}x ${item.name}",
                                lineThrough = item.isCanceled,
                                style = MaterialTheme.typography.bodyLarge,
                                color = if (isItemStruck) {
                                    // Canceled or done items are drawn at 40 percent opacity of
                                    // the surface text color.
                                    MaterialTheme.colorScheme.onSurface.copy(alpha = 0.4f)
                                } else {
                                    MaterialTheme.colorScheme.onSurface
                                },
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                        }

                        // Modifiers
                        item.modifiers.forEach { mod ->
                            Row(
                                modifier = Modifier
                                    .padding(start = dimensionResource(R.dimen.padding_small)),
                                horizontalArrangement = Arrangement.spacedBy(
                                    dimensionResource(R.dimen.padding_tiny)
                                ),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Each modifier line takes the strike and dim state of its parent
                                // item. The two leading spaces plus the row's start padding indent
                                // it below the item name.
                                StrikeThroughText(
                                    text = "  + $mod",
                                    lineThrough = item.isCanceled,
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = if (isItemStruck) {
                                        MaterialTheme.colorScheme.onSurface.copy(alpha = 0.4f)
                                    } else {
                                        // Active modifiers use onSurfaceVariant rather than
                                        // onSurface, so they read as secondary to the item name.
                                        MaterialTheme.colorScheme.onSurfaceVariant
                                    },
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis
                                )
                            }
                        }
                    }
                }
            }

            // Action button
            Row(
                horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.padding_large)),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The cancel button appears only when a callback is supplied and the course has
                // not been sent. Once isSent is true, this row offers no cancel action.
                if (onCancel != null && !course.isSent) {
                    KdsOutlinedButton(
                        text = stringResource(R.string.waiter_action_cancel),
                        onClick = onCancel,
                        enabled = enabled
                    )
                }
            }
        }
    }
}
