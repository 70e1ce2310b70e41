/*
 * Keeps the settings screen state for the order display in step with SharedPreferences. On
 * creation and on a Load intent it reads every value on the IO dispatcher into one StateFlow.
 * Every other intent writes its value with apply() and then updates only the matching state
 * fields. Every preference access casts the injected PreferencesRepository to
 * ColumnCountRepository, so any other implementation throws ClassCastException. List mode and
 * column count are coupled, and one-off messages leave through a buffered channel as effects.
 */
package com.velralor.pos.kds.presentation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velralor.pos.kds.data.repository.ColumnCountRepository
import com.velralor.pos.kds.data.source.pref.KdsPreferences
import com.velralor.pos.kds.domain.model.IncompleteClickAction
import com.velralor.pos.kds.domain.model.OrderListDisplayMode
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.log.AppLog
import app.kds.prefs.PreferencesRepository

/**
 * ViewModel for the Ausgabestelle settings. Loads all settings from SharedPreferences and
 * writes each change back immediately.
 */
@HiltViewModel
class AusgabestelleSettingViewModel @Inject constructor(
    private val prefsRepo: PreferencesRepository,
    private val ioDispatcher: CoroutineDispatcher
) : ViewModel() {

    companion object {
        private const val TAG = "AusgabestelleSettingsVM"
    }

    /**
     * Holds the default-constructed state until loadPreferences replaces it as a whole; handlers
     * change it field by field through update.
     */
    private val _state = MutableStateFlow(AusgabestelleSettingsState())
    val state: StateFlow<AusgabestelleSettingsState> = _state.asStateFlow()

    /**
     * With a buffered channel, send seldom suspends, and receiveAsFlow hands each effect to a
     * single collector with no replay to later collectors.
     */
    private val _effects = Channel<AusgabestelleSettingsEffect>(Channel.BUFFERED)
    val effects: Flow<AusgabestelleSettingsEffect> = _effects.receiveAsFlow()

    /**
     * The state loads as soon as the ViewModel is built, so the screen does not need to send Load
     * first.
     */
    init {
        viewModelScope.launch(ioDispatcher) {
            loadPreferences()
        }
    }

    /**
     * Only Load is moved to ioDispatcher; every other handler runs on the caller's thread, and its
     * apply() writes reach disk in the background.
     */
    fun handleIntent(intent: AusgabestelleSettingsIntent) {
        when (intent) {
            AusgabestelleSettingsIntent.Load -> viewModelScope.launch(ioDispatcher) {
                loadPreferences()
            }
            is AusgabestelleSettingsIntent.ToggleNotifications -> onToggleNotifications(intent.enabled)
            is AusgabestelleSettingsIntent.ToggleNewOrderDialog -> onToggleNewOrderDialog(intent.enabled)
            is AusgabestelleSettingsIntent.SelectClickBehavior -> onSelectClickBehavior(intent.behavior)
            is AusgabestelleSettingsIntent.SelectListMode -> onSelectListMode(intent.mode)
            is AusgabestelleSettingsIntent.ToggleShowIncompletePanel -> onToggleShowIncompletePanel(intent.enabled)
            is AusgabestelleSettingsIntent.ToggleShowNonActionableList -> onToggleShowNonActionableList(intent.enabled)
            is AusgabestelleSettingsIntent.UpdateStatusThresholds -> onUpdateStatusThresholds(intent.cautionMinutes, intent.lateMinutes)
            is AusgabestelleSettingsIntent.UpdateFontSize -> onUpdateFontSize(intent.sizeSp)
            is AusgabestelleSettingsIntent.UpdateColumnCount -> onUpdateColumnCount(intent.columns)
            is AusgabestelleSettingsIntent.ToggleUseDbStatus -> onToggleUseDbStatus(intent.enabled)
        }
    }

    private fun emitEffect(message: String) {
        // Launched on viewModelScope's own dispatcher rather than ioDispatcher; the buffered
        // channel holds messages until a collector reads them.
        viewModelScope.launch { _effects.send(AusgabestelleSettingsEffect.ShowMessage(message)) }
    }

    /**
     * The defaults apply when a key is missing: true for notifications, the new-order dialog and
     * both panels, false for useDbStatus. The dialog flag lives in the separate dialogPrefs store,
     * not in prefs.
     */
    private fun loadPreferences() {
        val customPrefs = (prefsRepo as ColumnCountRepository).preferences
        val notifications = customPrefs.prefs.getBoolean("pref_key_notifications_enabled", true)
        val newOrderDialog = customPrefs.dialogPrefs.getBoolean("pref_BenachrichtigungNeueBestellungt_Dlg_Enable", true)
        val clickAction = customPrefs.getIncompleteClickAction()
        val listMode = customPrefs.getOrderListDisplayMode()
        val showIncomplete = customPrefs.prefs.getBoolean("pref_key_show_incomplete_panel", true)
        val showNonActionable = customPrefs.prefs.getBoolean("pref_key_show_non_actionable_list", true)
        val (caution, late) = customPrefs.getThresholds()
        val fontSize = customPrefs.getFontSizeSp()
        val columns = customPrefs.getColumnCount()
        val useDbStatus = customPrefs.prefs.getBoolean("pref_key_use_db_status", false)

        AppLog.info(TAG, "Settings loaded: notifications=$notifications newOrderDialog=$newOrderDialog clickAction=$clickAction listMode=$listMode showIncomplete=$showIncomplete showNonActionable=$showNonActionable caution=$caution late=$late fontSizeSp=$fontSize columns=$columns useDbStatus=$useDbStatus")

        // Assigns a complete new state, so isLoading turns false and every field reflects the
        // stored values at once.
        _state.value = AusgabestelleSettingsState(
            isLoading = false,
            notificationsEnabled = notifications,
            newOrderDialogEnabled = newOrderDialog,
            clickBehavior = clickAction.toBehavior(),
            listMode = listMode,
            showIncompletePanel = showIncomplete,
            showNonActionableList = showNonActionable,
            cautionThresholdMinutes = caution,
            lateThresholdMinutes = late,
            fontSizeSp = fontSize,
            columnCount = columns,
            useDbStatus = useDbStatus
        )
    }

    private fun onToggleNotifications(enabled: Boolean) {
        AppLog.info(TAG, "Setting: notificationsEnabled=$enabled")
        (prefsRepo as ColumnCountRepository).preferences.prefs.edit().putBoolean("pref_key_notifications_enabled", enabled).apply()
        _state.update { it.copy(notificationsEnabled = enabled) }
        // This is the only setting change that sends a user-visible message.
        emitEffect(if (enabled) "Notifications enabled" else "Notifications disabled")
    }

    private fun onToggleNewOrderDialog(enabled: Boolean) {
        AppLog.info(TAG, "Setting: newOrderDialogEnabled=$enabled")
        (prefsRepo as ColumnCountRepository).preferences.dialogPrefs.edit().putBoolean("pref_BenachrichtigungNeueBestellungt_Dlg_Enable", enabled).apply()
        // Writes to dialogPrefs, the same store loadPreferences reads this flag from.
        _state.update { it.copy(newOrderDialogEnabled = enabled) }
    }

    /**
     * The behavior goes through toAction and back before it is stored. For example, UNDO_SNACKBAR
     * becomes INSTANT_UNDO, then UNDO_SNACKBAR again, and is saved as "undo_snackbar".
     */
    private fun onSelectClickBehavior(behavior: IncompleteClickBehavior) {
        AppLog.info(TAG, "Setting: clickBehavior=$behavior")
        val customPrefs = (prefsRepo as ColumnCountRepository).preferences
        val action = behavior.toAction()
        val storedBehavior = when (action) {
            IncompleteClickAction.CONFIRM_BEFORE_APPLY -> IncompleteClickBehavior.DIALOG
            IncompleteClickAction.INSTANT_UNDO -> IncompleteClickBehavior.UNDO_SNACKBAR
        }
        val value = when (storedBehavior) {
            IncompleteClickBehavior.DIALOG -> "dialog"
            IncompleteClickBehavior.UNDO_SNACKBAR -> "undo_snackbar"
        }
        // Written under both the current and the older key
        customPrefs.prefs.edit()
            .putString("pref_key_click_behavior", value)
            .putString("incomplete_click_action", value)
            .apply()
        // The state keeps the behavior as passed in, which equals the stored one because the two
        // mappings are inverses.
        _state.update { it.copy(clickBehavior = behavior) }
    }

    /**
     * The mode is stored as a lowercase string: "mixed", "horizontal" or "vertical".
     */
    private fun onSelectListMode(mode: OrderListDisplayMode) {
        AppLog.info(TAG, "Setting: listMode=$mode")
        val customPrefs = (prefsRepo as ColumnCountRepository).preferences
        val value = when (mode) {
            OrderListDisplayMode.MIXED -> "mixed"
            OrderListDisplayMode.HORIZONTAL -> "horizontal"
            OrderListDisplayMode.VERTICAL -> "vertical"
        }
        customPrefs.prefs.edit().putString("pref_key_list_mode", value).apply()
        // Vertical mode uses a single column; the other modes need at least two
        when (mode) {
            OrderListDisplayMode.VERTICAL -> {
                (prefsRepo as ColumnCountRepository).setColumnCount(1)
                _state.update { it.copy(listMode = mode, columnCount = 1) }
            }
            else -> {
                // The column count is read from the current state, not from preferences. For
                // example, with a current count of 1, choosing MIXED stores 2 and shows 2. With a
                // current count of 3, the count stays unchanged.
                val current = _state.value.columnCount
                if (current <= 1) {
                    (prefsRepo as ColumnCountRepository).setColumnCount(2)
                    _state.update { it.copy(listMode = mode, columnCount = 2) }
                } else {
                    _state.update { it.copy(listMode = mode) }
                }
            }
        }
    }

    private fun onToggleShowIncompletePanel(enabled: Boolean) {
        AppLog.info(TAG, "Setting: showIncompletePanel=$enabled")
        (prefsRepo as ColumnCountRepository).preferences.prefs.edit().putBoolean("pref_key_show_incomplete_panel", enabled).apply()
        _state.update { it.copy(showIncompletePanel = enabled) }
    }

    private fun onToggleShowNonActionableList(enabled: Boolean) {
        AppLog.info(TAG, "Setting: showNonActionableList=$enabled")
        (prefsRepo as ColumnCountRepository).preferences.prefs.edit().putBoolean("pref_key_show_non_actionable_list", enabled).apply()
        _state.update { it.copy(showNonActionableList = enabled) }
    }

    private fun onToggleUseDbStatus(enabled: Boolean) {
        AppLog.info(TAG, "Setting: useDbStatus=$enabled")
        (prefsRepo as ColumnCountRepository).preferences.prefs.edit().putBoolean("pref_key_use_db_status", enabled).apply()
        _state.update { it.copy(useDbStatus = enabled) }
    }

    private fun onUpdateStatusThresholds(cautionMinutes: Int, lateMinutes: Int) {
        AppLog.info(TAG, "Setting: statusThresholds caution=$cautionMinutes late=$lateMinutes")
        val customPrefs = (prefsRepo as ColumnCountRepository).preferences
        // The stored values are the pair returned by clampThresholds, not the raw input.
        val (caution, late) = KdsPreferences.clampThresholds(cautionMinutes, lateMinutes)
        customPrefs.prefs.edit()
            .putInt("kds_status_caution_threshold_min", caution)
            .putInt("kds_status_late_threshold_min", late)
            .apply()
        // Reads back through getThresholds, so the state shows exactly what the preferences layer
        // will return. apply() updates the in-memory values immediately, so the read sees the new
        // pair.
        val (newCaution, newLate) = customPrefs.getThresholds()
        _state.update { it.copy(cautionThresholdMinutes = newCaution, lateThresholdMinutes = newLate) }
    }

    private fun onUpdateFontSize(sizeSp: Int) {
        AppLog.info(TAG, "Setting: fontSizeSp=$sizeSp")
        val customPrefs = (prefsRepo as ColumnCountRepository).preferences
        // The size is clamped to 10..24 before writing, so 30 is saved as 24 and 8 as 10. The
        // state then takes the value getFontSizeSp returns.
        customPrefs.prefs.edit().putInt("pref_key_font_size_sp", sizeSp.coerceIn(10, 24)).apply()
        val fontSize = customPrefs.getFontSizeSp()
        _state.update { it.copy(fontSizeSp = fontSize) }
    }

    private fun onUpdateColumnCount(columns: Int) {
        AppLog.info(TAG, "Setting: columnCount=$columns")
        // setColumnCount returns the count it actually stored, and the state uses that value
        // rather than the requested one.
        val actual = (prefsRepo as ColumnCountRepository).setColumnCount(columns)
        _state.update { it.copy(columnCount = actual) }
    }
}

/**
 * Maps the stored action to the UI behavior; it is the exact inverse of toAction. Because the when
 * is exhaustive, a new enum constant will not compile until this mapping covers it.
 */
private fun IncompleteClickAction.toBehavior(): IncompleteClickBehavior = when (this) {
    IncompleteClickAction.CONFIRM_BEFORE_APPLY -> IncompleteClickBehavior.DIALOG
    IncompleteClickAction.INSTANT_UNDO -> IncompleteClickBehavior.UNDO_SNACKBAR
}

/**
 * Maps the UI behavior back to the stored action; onSelectClickBehavior relies on this being the
 * inverse of toBehavior.
 */
private fun IncompleteClickBehavior.toAction(): IncompleteClickAction = when (this) {
    IncompleteClickBehavior.DIALOG -> IncompleteClickAction.CONFIRM_BEFORE_APPLY
    IncompleteClickBehavior.UNDO_SNACKBAR -> IncompleteClickAction.INSTANT_UNDO
}
