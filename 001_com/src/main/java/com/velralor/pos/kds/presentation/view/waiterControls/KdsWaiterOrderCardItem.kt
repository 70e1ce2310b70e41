/*
 * Draws a waiter order as a flat, bordered card, plus a header row with the order number and
 * creation time. The card hands the order, the lock flag and the callbacks to
 * WaiterOrderCardContent, which lays out the inside. The header takes its text color from its
 * caller.
 */
package com.velralor.pos.kds.presentation.view.waiterControls

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.velralor.pos.kds.R
import com.velralor.pos.kds.presentation.viewmodel.WaiterCourseUiModel
import com.velralor.pos.kds.presentation.viewmodel.WaiterOrderUiModel

import components.OrderNumberText
import components.TextBodySmall

import theme.BorderLight

/**
 * No callback is called here; each is passed on under a new name: pause toggle as primary action,
 * priority toggle as priority action, course click as course view.
 */
@Composable
fun KdsWaiterOrderCardRowItem(
    order: WaiterOrderUiModel,
    isLocked: Boolean,
    onTogglePause: () -> Unit,
    onTogglePriority: () -> Unit,
    onSendCourse: (WaiterCourseUiModel) -> Unit,
    onCourseClick: (WaiterCourseUiModel) -> Unit,
    modifier: Modifier,
) {
    // fillMaxWidth is chained onto the caller's modifier, so the card always spans its parent's
    // width; zero elevation leaves the 1 dp border as its only edge.
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface,
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = BorderStroke(
            1.dp,
            BorderLight,
        ),
    ) {
        WaiterOrderCardContent(
            order = order,
            onPrimaryAction = onTogglePause,
            isLocked = isLocked,
            onPriorityAction = onTogglePriority,
            onCourseView = onCourseClick,
            onCourseSend = onSendCourse,
        )
    }
}

@Composable
internal fun OrderCardHeaderContent(model: WaiterOrderUiModel, textColor: Color) {
    Row(modifier = Modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        // size sets both width and height, so this spacer also gives the row a minimum height.
        Spacer(modifier = Modifier.size(dimensionResource(R.dimen.order_number_padding_start)))
        OrderNumberText(
            text = stringResource(R.string.order_number_format, model.orderNumber),
            textColor,
        )
        Spacer(modifier = Modifier.size(dimensionResource(R.dimen.order_created_time_padding_start)))
        // timeCreated is shown exactly as the model holds it.
        TextBodySmall(text = model.timeCreated)
    }
}
