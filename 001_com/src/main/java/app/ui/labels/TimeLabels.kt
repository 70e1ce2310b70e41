package app.ui.labels

/** Time texts of one order card: minutes since ordering, order date and order clock time. */
data class TimeLabels(
    val elapsedLabel: String,
    val createdDateLabel: String,
    val timeLabel: String,
)
