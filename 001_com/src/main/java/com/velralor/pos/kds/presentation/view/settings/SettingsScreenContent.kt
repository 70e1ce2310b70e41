/*
 * Lays out the settings screen as one scrolling column of sections. Each section gets a value from
 * the state and a callback that wraps the user's input in the matching intent and passes it to
 * onIntent. Data flows one way here: state comes in and intents go out. Nothing is stored in this
 * composable, so the screen changes only when the caller supplies a new state.
 */
package com.velralor.pos.kds.presentation.view.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import com.velralor.pos.kds.R
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleSettingsIntent
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleSettingsState

/**
 * innerPadding is applied first and the page padding is added inside it, so both insets add up.
 */
@Composable
internal fun SettingsScreenContent(
    state: AusgabestelleSettingsState,
    onIntent: (AusgabestelleSettingsIntent) -> Unit,
    innerPadding: PaddingValues,
) {
    // The scroll modifier comes after the padding modifiers, so the padding stays fixed at the
    // edges while the content scrolls inside it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .padding(
                horizontal = dimensionResource(R.dimen.spacing_page_padding),
                vertical = dimensionResource(R.dimen.spacing_section_gap),
            )
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.spacing_section_separator)),
    ) {
        NotificationSection(
            checked = state.notificationsEnabled,
            onToggle = { onIntent(AusgabestelleSettingsIntent.ToggleNotifications(it)) },
        )
        NewOrderDialogSection(
            checked = state.newOrderDialogEnabled,
            onToggle = { onIntent(AusgabestelleSettingsIntent.ToggleNewOrderDialog(it)) },
        )
        IncompleteBehaviorSection(
            selected = state.clickBehavior,
            onSelect = { onIntent(AusgabestelleSettingsIntent.SelectClickBehavior(it)) },
        )
        FontSizeSection(
            fontSize = state.fontSizeSp,
            onFontSizeChanged = { onIntent(AusgabestelleSettingsIntent.UpdateFontSize(it)) },
        )
        DisplayModeSection(
            selected = state.listMode,
            onSelect = { onIntent(AusgabestelleSettingsIntent.SelectListMode(it)) },
        )
        // The column count is passed even while isColumnsEnabled hides the section, so the section
        // always gets the current value.
        ColumnsSection(
            visible = state.isColumnsEnabled,
            changed = state.columnCount,
            onColumnCountChanged = { onIntent(AusgabestelleSettingsIntent.UpdateColumnCount(it)) },
        )
        // Turning this switch on removes the threshold section below on the next state update,
        // because that section depends on the same useDbStatus value.
        StatusSourceSection(
            checked = state.useDbStatus,
            onToggle = { onIntent(AusgabestelleSettingsIntent.ToggleUseDbStatus(it)) },
        )
        // Thresholds are only shown when the database status is not used.
        if (!state.useDbStatus) {
            // Both thresholds come back in one intent, with low as caution and high as late, so a
            // single change replaces both values together.
            StatusThresholdSection(
                low = state.cautionThresholdMinutes,
                high = state.lateThresholdMinutes,
                onThresholdsChanged = { caution, late ->
                    onIntent(AusgabestelleSettingsIntent.UpdateStatusThresholds(caution, late))
                },
            )
        }
        VisibilitySection(
            showIncompletePanel = state.showIncompletePanel,
            showNonActionableList = state.showNonActionableList,
            onToggleIncomplete = { onIntent(AusgabestelleSettingsIntent.ToggleShowIncompletePanel(it)) },
            onToggleNonActionable = { onIntent(AusgabestelleSettingsIntent.ToggleShowNonActionableList(it)) },
        )
    }
}
