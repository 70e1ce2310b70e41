/*
 * Turns one domain waiter order into the model the waiter order list draws: a relative age text, a
 * formatted creation time, a title and item preview for each course, mapped status and badge, two
 * action labels and the next course that can be sent. Every user-facing string comes from the
 * injected application context, so the text follows the app's resources. The current clock,
 * default locale and system time zone are read on each call, so mapping the same order later can
 * give different age text.
 */
package app.kds.lambdas

import android.content.Context

import com.velralor.pos.kds.R
import com.velralor.pos.kds.domain.model.CourseStatus
import com.velralor.pos.kds.domain.model.OrderStatus
import com.velralor.pos.kds.domain.model.WaiterOrder
import com.velralor.pos.kds.presentation.viewmodel.WaiterCoursePreviewItem
import com.velralor.pos.kds.presentation.viewmodel.WaiterCourseUiModel
import com.velralor.pos.kds.presentation.viewmodel.WaiterOrderBadgeType
import com.velralor.pos.kds.presentation.viewmodel.WaiterOrderStatusUi
import com.velralor.pos.kds.presentation.viewmodel.WaiterOrderUiModel

import dagger.hilt.android.qualifiers.ApplicationContext

import java.time.ZoneId
import java.time.format.DateTimeFormatter

import java.util.Locale

import javax.inject.Inject

/**
 * Maps [WaiterOrder] domain objects to [WaiterOrderUiModel] presentation models.
 */
class WaiterOrderUiMapper @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * Minutes come from Duration.toMinutes, which truncates toward zero. So 59 seconds and a
     * createdAt slightly in the future both land in the "just now" case.
     */
    fun toUiModel(order: WaiterOrder): WaiterOrderUiModel {
        val now = java.time.Instant.now()
        val duration = java.time.Duration.between(order.createdAt, now)
        val totalMinutes = duration.toMinutes()
        val timeAgo = when {
            totalMinutes < 1 -> context.getString(R.string.orders_time_just_now)
            totalMinutes == 1L -> context.getString(R.string.orders_time_minute_ago)
            totalMinutes < 60 -> context.getString(R.string.orders_time_minutes_ago, totalMinutes.toInt())
            // Integer division puts 60 to 119 minutes in the singular-hour case. For example, 125
            // minutes gives 125 / 60 = 2 and falls to the plural branch.
            totalMinutes / 60 == 1L -> context.getString(R.string.orders_time_hour_ago)
            else -> context.getString(R.string.orders_time_hours_ago, (totalMinutes / 60).toInt())
        }

        // Item flags are copied one to one for each course. isAllCanceled is false for a course
        // with no items, even though all() on an empty list would be true.
        val courseItems = order.courses.map { course ->
            WaiterCourseUiModel(
                id = course.id,
                number = course.number,
                title = if (course.id == 0L) {
                    // A course with id 0 gets the quick-order title, without a number or section
                    // label.
                    context.getString(R.string.orders_quick_order)
                } else {
                    // The section label is appended after a " · " separator only when it is
                    // non-null. A course with no label shows just the numbered title.
                    buildString {
                        append(context.getString(R.string.orders_course_title, course.number))
                        if (course.sectionLabel != null) {
                            append(" · ")
                            append(course.sectionLabel)
                        }
                    }
                },
                previewItems = course.items.map { item ->
                    WaiterCoursePreviewItem(
                        name = item.name,
                        quantity = item.quantity,
                        isDone = item.isDone,
                        isCanceled = item.isCanceled,
                        modifiers = item.modifiers,
                    )
                },
                isSent = course.status == CourseStatus.SENT,
                hasActiveItems = course.items.any { !it.isDone && !it.isCanceled },
                isAllCanceled = course.items.isNotEmpty() && course.items.all { it.isCanceled },
            )
        }

        // Only NOT_SENT courses count, and the lowest number wins. Courses numbered 1 (SENT), 3
        // (NOT_SENT) and 2 (NOT_SENT) give 2. The result is null when no course is unsent.
        val nextCourseNumber = order.courses
            .filter { it.status == CourseStatus.NOT_SENT }
            .minByOrNull { it.number }
            ?.number

        // The primary label reflects the paused state. The priority label offers removal when the
        // order is already high priority, and the high-priority action otherwise.
        return WaiterOrderUiModel(
            id = order.id,
            orderNumber = order.orderNumber,
            timeAgoText = timeAgo,
            timeCreated = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.getDefault())
                .format(order.createdAt.atZone(ZoneId.systemDefault())),
            waiterName = order.waiterName,
            isPaused = order.isPaused,
            isHighPriority = order.isHighPriority,
            orderStatus = when (order.orderStatus) {
                // This when has no else branch, so adding an OrderStatus value stops compilation
                // until it is mapped here. CAUTION maps to ACTION.
                OrderStatus.NEW -> WaiterOrderStatusUi.NEW
                OrderStatus.CAUTION -> WaiterOrderStatusUi.ACTION
                OrderStatus.LATE -> WaiterOrderStatusUi.LATE
                OrderStatus.COMPLETED -> WaiterOrderStatusUi.COMPLETED
            },
            badgeType = when {
                // Paused is checked first, so an order that is both paused and high priority shows
                // only the PAUSED badge.
                order.isPaused -> WaiterOrderBadgeType.PAUSED
                order.isHighPriority -> WaiterOrderBadgeType.HIGH_PRIORITY
                else -> WaiterOrderBadgeType.NONE
            },
            primaryActionLabel = if (order.isPaused)
                context.getString(R.string.paused_by_kitchen)
            else context.getString(R.string.in_kitchen),
            priorityActionLabel = if (order.isHighPriority)
                context.getString(R.string.action_remove)
            else context.getString(R.string.priority_tab_high_priority),
            courses = courseItems,
            nextSendableCourseNumber = nextCourseNumber,
        )
    }
}
