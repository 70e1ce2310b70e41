package app.ui.labels

import android.content.Context
import android.text.format.DateFormat
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.format.DateTimeFormatter
import java.util.Locale
import javax.inject.Inject

/** Parses the order time stored in the database ("Zeit") and formats it for the kitchen display. */
class ElapsedTimeFormatter @Inject constructor(@ApplicationContext context: Context) {
    val parser: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ROOT)
    val clockFormatter: DateTimeFormatter =
        DateTimeFormatter.ofPattern(if (DateFormat.is24HourFormat(context)) "HH:mm" else "h:mm a", Locale.getDefault())

    fun dateFormatter(): DateTimeFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy", Locale.getDefault())

    /** "17 min": the number comes first, the card header reads it back. */
    fun formatElapsed(minutes: Long): String = "$minutes min"
}
