/*
 * Shows the products of one course by passing the course's orders and its spacing and corner sizes
 * to OrderProductList.
 */
package components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.velralor.pos.kds.presentation.viewmodel.OrderCourseUiModel

/**
 * The AnimatedVisibilityScope receiver ties calls to animated-visibility content, although the
 * body does not use it.
 */
@Composable
internal fun AnimatedVisibilityScope.sectionItemsContent(
    course: OrderCourseUiModel,
    courseName: String,
    horizontalPadding: Dp,
    verticalSpacing: Dp,
    itemSpacing: Dp,
    cornerRadius: Dp
) {
    OrderProductList(course.orders, courseName, horizontalPadding, verticalSpacing, itemSpacing, cornerRadius)
}
