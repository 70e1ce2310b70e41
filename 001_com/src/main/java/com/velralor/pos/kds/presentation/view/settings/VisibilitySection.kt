/*
 * Renders the visibility settings block: a header with a description, then two switch rows that
 * turn the incomplete panel and the non-actionable list on or off, and finally a divider. Each
 * switch reports its new value through its own callback and keeps no state of its own, so the
 * shown position follows the values passed in. The block stays stateless, so a toggle changes on
 * screen only after the caller supplies updated values.
 */
package com.velralor.pos.kds.presentation.view.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import com.velralor.pos.kds.R
import components.SwitchRowComponent

@Composable
internal fun VisibilitySection(
    showIncompletePanel: Boolean,
    showNonActionableList: Boolean,
    onToggleIncomplete: (Boolean) -> Unit,
    onToggleNonActionable: (Boolean) -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.spacing_section_gap)),
    ) {
        SectionHeader(
            text = stringResource(R.string.ausgabestelle_settings_visibility_header),
            description = stringResource(R.string.ausgabestelle_settings_visibility_description),
        )
        // The arguments are positional, so their order must match SwitchRowComponent's parameter
        // list exactly.
        SwitchRowComponent(
            showIncompletePanel,
            onToggleIncomplete,
            Modifier,
            R.string.ausgabestelle_settings_show_incomplete_panel_label,
            R.string.ausgabestelle_settings_show_incomplete_panel_label,
            "",
        )
        SwitchRowComponent(
            showNonActionableList,
            onToggleNonActionable,
            Modifier,
            R.string.ausgabestelle_settings_show_non_actionable_list_label,
            R.string.ausgabestelle_settings_show_non_actionable_list_label,
            "",
        )
        // The divider sits inside the spaced column, so it gets the section gap from the
        // arrangement plus extra top padding of the same size.
        Divider(modifier = Modifier.padding(top = dimensionResource(R.dimen.spacing_section_gap)))
    }
}
