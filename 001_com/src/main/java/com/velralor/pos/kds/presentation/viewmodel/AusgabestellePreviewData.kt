/*
 * Builds hard-coded order data as OrderUiModel values, each grouped into OrderCourseUiModel
 * sections that hold OrderProductUiModel entries. The object keeps no state: orders() constructs
 * the whole list from literals on every call, and completedOrder() takes its result from that list
 * by position. The two therefore agree only while the last entry of orders() is the completed one.
 * Nothing is read from outside the code, so every call yields equal values.
 */
package com.velralor.pos.kds.presentation.viewmodel

import com.velralor.pos.kds.domain.model.OrderStatus

/**
 * Has no fields, so its functions can be called in any order and without any setup beforehand.
 */
object AusgabestellePreviewData {

    /**
     * Each call builds a new list. The entries cover the NEW, CAUTION, LATE and COMPLETED
     * statuses, selected and disabled products, and a course with five products. Every product id
     * starts with its order id, and all ids in the list are distinct.
     */
    fun orders(): List<OrderUiModel> = listOf(
        OrderUiModel("12345", "#12345", "17 min ago", "T 05", "10:30 AM",
            sections = listOf(
                OrderCourseUiModel("Appetizers", 2131231300, listOf(
                    OrderProductUiModel("12345-app-spring-rolls", 2, "Spring Rolls", isSelected = false),
                    OrderProductUiModel("12345-app-garlic-bread", 1, "Garlic Bread", emptyList(), isSelected = true),
                )),
                OrderCourseUiModel("Main Courses", 2131231351, listOf(
                    OrderProductUiModel("12345-main-chicken-curry", 1, "Chicken Curry", isSelected = true),
                )),
            ),
            action = OrderAction.START, status = OrderStatus.NEW, orderInfo = "orderInfo"),
        OrderUiModel("12362", "#12362", "5 min ago", "T 12", "10:42 AM",
            sections = listOf(
                OrderCourseUiModel("Main Courses", 2131231351, listOf(
                    OrderProductUiModel("12362-main-alfredo", 4, "Chicken Alfredo"),
                    OrderProductUiModel("12362-main-pizza", 3, "Margherita Pizza", isDisabled = true),
                )),
                OrderCourseUiModel("Desserts", 2131231351, listOf(
                    OrderProductUiModel("12362-dessert-cheesecake", 2, "Cheesecake"),
                )),
            ),
            action = OrderAction.START, status = OrderStatus.CAUTION),
        OrderUiModel("12346", "#12346", "2 min ago", "T 06", "10:32 AM",
            sections = listOf(
                OrderCourseUiModel("Appetizers", 2131231300, listOf(
                    OrderProductUiModel("12346-app-spring-rolls", 1, "Spring Rolls"),
                    OrderProductUiModel("12346-app-garlic-bread-1", 1, "Garlic Bread"),
                    OrderProductUiModel("12346-app-garlic-bread-2", 1, "Garlic Bread"),
                    OrderProductUiModel("12346-app-garlic-bread-3", 1, "Garlic Bread"),
                    OrderProductUiModel("12346-app-garlic-bread-4", 1, "Garlic Bread"),
                )),
            ),
            action = OrderAction.START, status = OrderStatus.NEW),
        OrderUiModel("12363", "#12363", "18 min ago", "T 12", "10:18 AM",
            sections = listOf(
                OrderCourseUiModel("Drinks", 2131231333, listOf(
                    OrderProductUiModel("12363-drink-cola", 2, "Cola"),
                    OrderProductUiModel("12363-drink-oj", 1, "Orange Juice"),
                )),
            ),
            action = OrderAction.START, status = OrderStatus.CAUTION),
        OrderUiModel("12390", "#12390", "35 min ago", "T 02", "09:55 AM",
            sections = listOf(
                OrderCourseUiModel("Appetizers", 2131231300, listOf(
                    OrderProductUiModel("12390-app-bruschetta", 1, "Bruschetta"),
                )),
                OrderCourseUiModel("Desserts", 2131231330, listOf(
                    OrderProductUiModel("12390-dessert-lava", 1, "Chocolate Lava Cake"),
                )),
            ),
            action = OrderAction.START, status = OrderStatus.LATE),
        OrderUiModel("12401", "#12401", "1 min ago", "T 08", "10:48 AM",
            orderedAt = "2026-03-10 14:30",
            sections = listOf(
                OrderCourseUiModel("Main Courses", 2131231351, listOf(
                    OrderProductUiModel("12401-main-salmon", 1, "Salmon Teriyaki", isDisabled = true),
                )),
            ),
            action = OrderAction.DONE, status = OrderStatus.COMPLETED),
    )

    /**
     * Takes the final entry of a freshly built list, which is order 12401, the only entry with
     * action DONE, status COMPLETED and an orderedAt value. Because the entry is chosen by
     * position, appending, removing or reordering entries in orders() silently changes what this
     * returns. Because the list is rebuilt on each call, the result is a new instance rather than
     * the object held in any earlier orders() result, so it is equal to that object but not
     * identical to it.
     */
    fun completedOrder(): OrderUiModel = orders().last()
}
