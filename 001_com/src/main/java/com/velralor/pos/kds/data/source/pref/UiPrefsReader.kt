/*
 * Builds a KdsUiPrefs snapshot by combining the typed getters of KdsPreferences, which clamp or
 * map their values, with three boolean keys read directly from the KDS store. It also offers
 * values to a callbackFlow channel.
 */
package com.velralor.pos.kds.data.source.pref

import kotlinx.coroutines.channels.ProducerScope

/** Reads a full [KdsUiPrefs] snapshot. */
object UiPrefsReader {
    @JvmStatic
    fun read(preferences: KdsPreferences): KdsUiPrefs {
        // The thresholds arrive already clamped; for example, stored values of 0 and 0 give a
        // caution of 1 and a late threshold of 2.
        val (caution, late) = preferences.getThresholds()
        return KdsUiPrefs(
            action = preferences.getIncompleteClickAction(),
            showPanel = preferences.prefs.getBoolean("pref_key_show_incomplete_panel", true),
            showNonActionable = preferences.prefs.getBoolean("pref_key_show_non_actionable_list", true),
            cautionThresholdMinutes = caution,
            lateThresholdMinutes = late,
            orderListDisplayMode = preferences.getOrderListDisplayMode(),
            fontSizeSp = preferences.getFontSizeSp(),
            columnCount = preferences.getColumnCount(),
            useDbStatus = preferences.prefs.getBoolean("pref_key_use_db_status", false),
        )
    }

    /** Offers [value] to the flow without suspending (callable from Java listeners). */
    @JvmStatic
    fun send(scope: ProducerScope<KdsUiPrefs>, value: KdsUiPrefs) {
        // When the channel is full or closed, trySend returns a failure instead of suspending; the
        // result is ignored, so that snapshot is dropped.
        scope.trySend(value)
    }
}
