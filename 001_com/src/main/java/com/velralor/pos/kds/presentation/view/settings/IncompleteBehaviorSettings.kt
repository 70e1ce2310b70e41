/*
 * Renders a settings block with two options for what happens when an incomplete order is tapped: a
 * confirmation dialog or an undo snackbar. It holds no state: the option that matches selected is
 * highlighted, and a tap reports the chosen IncompleteClickBehavior through onSelect for the
 * caller to store.
 */
package com.velralor.pos.kds.presentation.view.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import com.velralor.pos.kds.R
import com.velralor.pos.kds.presentation.viewmodel.IncompleteClickBehavior
import components.LabeledButton

@Composable
fun IncompleteBehaviorSection(
    selected: IncompleteClickBehavior,
    onSelect: (IncompleteClickBehavior) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.spacing_medium)),
        horizontalAlignment = Alignment.Start
    ) {
        SectionHeader(
            stringResource(id = R.string.incomplete_order_behavior),
            stringResource(id = R.string.control_what_happens_when_you_tap_on_an_incomplete_order)
        )

        // Each option is highlighted by comparing it with selected, so a selected value other than
        // DIALOG or UNDO_SNACKBAR would leave neither option marked.
        LabeledButton(
            title = stringResource(id = R.string.show_confirmation_dialog),
            description = stringResource(id = R.string.require_confirmation_before_completing_orderto_prevent_accidental_actions),
            selected = selected == IncompleteClickBehavior.DIALOG,
            onSelect = { onSelect(IncompleteClickBehavior.DIALOG) },
        )

        LabeledButton(
            title = stringResource(id = R.string.undo_snackbar),
            description = stringResource(id = R.string.quick_action_with_undo_option_shown_briefly),
            selected = selected == IncompleteClickBehavior.UNDO_SNACKBAR,
            onSelect = { onSelect(IncompleteClickBehavior.UNDO_SNACKBAR) },
        )

        // The divider's top padding adds spacing_medium on top of the column's own spacing, which
        // sets this block further apart from what follows.
        Divider(modifier = Modifier.padding(top = dimensionResource(id = R.dimen.spacing_medium)))
    }
}
