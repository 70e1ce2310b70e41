/*
 * Renders one course as a lazy-list section header by handing the course title, its order ids and
 * the change callback to UpdateSectionHeader.
 */
package com.velralor.pos.kds.presentation.view.updateOrderItem

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.velralor.pos.kds.presentation.viewmodel.OrderCourseUiModel

class CourseLazyItem(
    val course: OrderCourseUiModel,
    val onProductsChanged: (List<String>) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        val title = course.title
        val orders = course.orders
        // Only the ids reach the header, in the same order as course.orders.
        val list = orders.map { order -> order.id }
        UpdateSectionHeader(title, list, onProductsChanged)
    }
}
