package com.velralor.pos.kds.data.source.pref

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

/**
 * Body of the callbackFlow over the KDS preferences: sends the current snapshot, then a new one
 * after each change of a KDS key, until the flow is closed.
 */
class PrefsFlowProducer(private val preferences: KdsPreferences) {
    suspend operator fun invoke(scope: ProducerScope<KdsUiPrefs>) {
        scope.trySend(UiPrefsReader.read(preferences))
        val listener = PreferenceChangeListener(scope, preferences)
        preferences.prefs.registerOnSharedPreferenceChangeListener(listener)
        scope.awaitClose { preferences.prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }
}
