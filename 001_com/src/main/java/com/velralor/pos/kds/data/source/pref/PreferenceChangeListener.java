package com.velralor.pos.kds.data.source.pref;

import android.content.SharedPreferences;

import kotlinx.coroutines.channels.ProducerScope;

/**
 * Listens to changes of KDS-related SharedPreferences and sends freshly read
 * [KdsUiPrefs] values into the given producer scope.
 *
 * @param $producerScope The producer scope of the channel-based flow.
 * @param $changeFlow The KDS preferences the values are read from.
 */
public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final ProducerScope $producerScope;
    public final KdsPreferences $changeFlow;

    public PreferenceChangeListener(ProducerScope $producerScope, KdsPreferences $changeFlow) {
        this.$producerScope = $producerScope;
        this.$changeFlow = $changeFlow;
    }

    /**
     * A null key emits nothing. Otherwise only the keys listed below lead to a fresh read.
     */
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences $noName_0, String key) {
        if (key != null) {
            // Only KDS keys trigger a new value; every other key is ignored.
            switch (key) {
                // The listed keys all fall through to the read. A new KDS preference must have its
                // key added here, or its changes are never sent.
                case "pref_key_show_incomplete_panel":
                    break;
                case "pref_key_use_db_status":
                    break;
                case "pref_key_font_size_sp":
                    break;
                case "kds_status_late_threshold_min":
                    break;
                case "pref_key_list_mode":
                    break;
                case "pref_key_column_count":
                    break;
                case "pref_key_click_behavior":
                    break;
                case "kds_status_caution_threshold_min":
                    break;
                case "pref_key_show_non_actionable_list":
                    break;
                default:
                    return;
            }
            // Every preference is re-read, not just the changed key, so each value sent is a full
            // snapshot.
            KdsUiPrefs uiPrefs = UiPrefsReader.read($changeFlow);
            // trySend does not suspend this callback. Its result is ignored, so a value the
            // channel refuses is dropped.
            UiPrefsReader.send($producerScope, uiPrefs);
        }
    }
}
