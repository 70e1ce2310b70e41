/*
 * Stores the display's column count in shared preferences and returns the value that
 * KdsPreferences reads back.
 */
package com.velralor.pos.kds.data.repository

import androidx.core.content.edit
import com.velralor.pos.kds.data.source.pref.KdsPreferences
import javax.inject.Inject
import app.kds.prefs.PreferencesRepository

class ColumnCountRepository @Inject constructor(
    @JvmField val preferences: KdsPreferences
) : PreferencesRepository {
    fun setColumnCount(columnCount: Int): Int {
        preferences.prefs.edit {
            // Values outside 1 to 6 are clamped first, so 0 is stored as 1 and 9 as 6.
            putInt("pref_key_column_count", columnCount.coerceIn(1, 6))
        }
        return preferences.getColumnCount()
    }
}
