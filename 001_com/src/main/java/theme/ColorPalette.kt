package theme

import androidx.compose.ui.graphics.Color

/** Colours of the kitchen display (order states, waiter cards, status thresholds). */
object ColorPalette {
    // Order cards of the kitchen display, per order status
    val NewBackground = Color(0xFFE3F2FD)
    val NewAccent = Color(0xFF1E88E5)
    val CautionBackground = Color(0xFFFFF8E1)
    val CautionAccent = Color(0xFFFFA000)
    val LateBackground = Color(0xFFFFEBEE)
    val LateAccent = Color(0xFFE53935)
    val CompletedBackground = Color(0xFFE8F5E9)
    val CompletedAccent = Color(0xFF43A047)
    val DoneTint = Color(0xFF43A047)
    val InfoBackground = Color(0xFFFFF3E0)

    // Item rows
    val doneColor = Color(0xFF43A047)
    val doneTextColor = Color(0xFF2E7D32)
    val quantityTextColor = Color(0xFFFFFFFF)
    val quantityBackgroundColor = Color(0xFF455A64)

    // Status threshold bar in the settings
    val FreshStatusColor = Color(0xFF66BB6A)
    val ExpiredStatusColor = Color(0xFFEF5350)

    // Waiter cards
    val newStatusContainer = Color(0xFFE3F2FD)
    val newStatusContent = Color(0xFF0D47A1)
    val actionStatusContainer = Color(0xFFFFF8E1)
    val actionStatusContent = Color(0xFFE65100)
    val lateStatusContainer = Color(0xFFFFEBEE)
    val lateStatusContent = Color(0xFFB71C1C)
    val completedStatusContainer = Color(0xFFE8F5E9)
    val completedStatusContent = Color(0xFF1B5E20)
    val pausedAction = Color(0xFF757575)
    val priorityAction = Color(0xFF1E88E5)
    val highPriorityAction = Color(0xFFD32F2F)
    val headerBackground = Color(0xFFF5F5F5)
    val headerDivider = Color(0xFFBDBDBD)
    val courseDivider = Color(0xFFE0E0E0)
    val successColor = Color(0xFF43A047)
    val waitingColor = Color(0xFFFFA000)
    val canceledColor = Color(0xFF9E9E9E)
}

/** Outline of the waiter cards. */
val BorderLight = Color(0xFFE0E0E0)
