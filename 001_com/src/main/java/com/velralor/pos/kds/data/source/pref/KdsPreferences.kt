package com.velralor.pos.kds.data.source.pref

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.velralor.pos.kds.domain.model.IncompleteClickAction
import com.velralor.pos.kds.domain.model.OrderListDisplayMode
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * Settings of the kitchen display. [prefs] holds the KDS keys, [dialogPrefs] is the app's default
 * store, which keeps the new-order dialog switch of the older Ausgabestelle screen.
 */
class KdsPreferences @Inject constructor(@ApplicationContext context: Context) {
    @JvmField val prefs: SharedPreferences = context.getSharedPreferences("kds_preferences", Context.MODE_PRIVATE)
    @JvmField val dialogPrefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    fun getIncompleteClickAction(): IncompleteClickAction {
        val value = prefs.getString("pref_key_click_behavior", null)
            ?: prefs.getString("incomplete_click_action", null)
        return if (value == "dialog") IncompleteClickAction.CONFIRM_BEFORE_APPLY else IncompleteClickAction.INSTANT_UNDO
    }

    fun getOrderListDisplayMode(): OrderListDisplayMode = when (prefs.getString("pref_key_list_mode", null)) {
        "mixed" -> OrderListDisplayMode.MIXED
        "horizontal" -> OrderListDisplayMode.HORIZONTAL
        else -> OrderListDisplayMode.VERTICAL
    }

    /** Caution and late thresholds in minutes. */
    fun getThresholds(): Pair<Int, Int> = clampThresholds(
        prefs.getInt("kds_status_caution_threshold_min", DEFAULT_CAUTION_MIN),
        prefs.getInt("kds_status_late_threshold_min", DEFAULT_LATE_MIN)
    )

    fun getFontSizeSp(): Int = prefs.getInt("pref_key_font_size_sp", 14).coerceIn(10, 24)

    fun getColumnCount(): Int = prefs.getInt("pref_key_column_count", 2).coerceIn(1, 6)

    companion object {
        const val DEFAULT_CAUTION_MIN = 15
        const val DEFAULT_LATE_MIN = 30

        /** Keeps caution at 1..240 minutes and late at least one minute after caution. */
        @JvmStatic
        fun clampThresholds(cautionMinutes: Int, lateMinutes: Int): Pair<Int, Int> {
            val caution = cautionMinutes.coerceIn(1, 240)
            val late = lateMinutes.coerceIn(caution + 1, 241)
            return caution to late
        }
    }
}
