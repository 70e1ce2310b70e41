/*
 * Renders the settings section for the two status time thresholds, in minutes on a 0 to 60 scale.
 * Both thresholds arrive as parameters and leave only through onThresholdsChanged, so the caller
 * holds the state and must pass new values back before the slider moves. A coloured three-part
 * bar, a RangeSlider and a row of value labels are stacked in one Box, and all of them size
 * themselves from the same fractions of 60. Slider drags go through ThresholdRangeChangeHandler,
 * which rounds and clamps them before calling back.
 */
package com.velralor.pos.kds.presentation.view.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RangeSlider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.velralor.pos.kds.R
import theme.ColorPalette
import components.TextBodyLarge

/**
 * Shows a minute value as a small rounded pill with inverted colours: the on-surface-variant
 * colour fills it and the background colour draws the text.
 */
@Composable
fun SliderValueLabel(label: String) {
    Surface(
        shape = RoundedCornerShape(dimensionResource(R.dimen.spacing_xs)),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.background,
            modifier = Modifier.padding(
                horizontal = dimensionResource(R.dimen.spacing_sm),
                vertical = dimensionResource(R.dimen.spacing_2xs)
            )
        )
    }
}

/**
 * The bar and labels draw values outside 0 to 60 at the ends of the scale.
 */
@Composable
internal fun StatusThresholdSection(
    low: Int,
    high: Int,
    onThresholdsChanged: (Int, Int) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.spacing_lg)),
        horizontalAlignment = Alignment.Start
    ) {
        SectionHeader(
            text = stringResource(R.string.settings_statuszeitgrenzen),
            description = stringResource(R.string.settings_statuszeitgrenzen_desc)
        )

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            TextBodyLarge(text = stringResource(R.string.status_frech))
            TextBodyLarge(text = stringResource(R.string.status_warnung))
            TextBodyLarge(text = stringResource(R.string.status_abgelaufen))
        }

        // These are fractions of the 60-minute scale. For example, low 10 and high 45 give 0.167
        // and 0.75, which leaves 0.25 for the expired part and 0.583 for the warning part.
        val frischPct    = (low.toFloat()  / 60f).coerceIn(0f, 1f)
        val warnungPct   = (high.toFloat() / 60f).coerceIn(0f, 1f)
        val exp_Pct      = 1f - warnungPct

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = dimensionResource(R.dimen.spacing_lg))
        ) {
            Row(
                modifier = Modifier
                    .align(Alignment.Center)
                    .fillMaxWidth()
                    .height(dimensionResource(R.dimen.spacing_xs))
                    .clip(RoundedCornerShape(2.dp)),
                verticalAlignment = Alignment.Top
            ) {
                // Compose rejects a weight of zero or below, so each weight is raised to a tiny
                // minimum, and an empty or negative segment then takes almost no width.
                Spacer(Modifier.weight(frischPct.coerceAtLeast(0.0001f)).background(ColorPalette.FreshStatusColor))
                Spacer(Modifier.weight((warnungPct - frischPct).coerceAtLeast(0.0001f)).background(MaterialTheme.colorScheme.outline.copy(alpha = 0.3f)))
                Spacer(Modifier.weight(exp_Pct.coerceAtLeast(0.0001f)).background(ColorPalette.ExpiredStatusColor))
            }

            RangeSlider(
                value = low.toFloat()..high.toFloat(),
                onValueChange = remember(low, high, onThresholdsChanged) { ThresholdRangeChangeHandler(low, high, onThresholdsChanged) },
                valueRange = 0f..60f,
                steps = 60f.toInt() - 1,
                modifier = Modifier.align(Alignment.Center).fillMaxWidth()
            )

            // This row uses the same weights as the bar, so each label sits above the boundary it
            // names.
            Row(
                modifier = Modifier.align(Alignment.TopCenter).fillMaxWidth(),
                verticalAlignment = Alignment.Bottom
            ) {
                Spacer(Modifier.weight(frischPct.coerceAtLeast(0.0001f)))
                SliderValueLabel("$low min")
                Spacer(Modifier.weight((warnungPct - frischPct).coerceAtLeast(0.0001f)))
                SliderValueLabel("$high min")
                Spacer(Modifier.weight(exp_Pct.coerceAtLeast(0.0001f)))
            }
        }
    }
    // It sits after the Column, below the whole section, with its own top padding.
    Divider(
        Modifier.padding(top = dimensionResource(R.dimen.spacing_lg))
    )
}
