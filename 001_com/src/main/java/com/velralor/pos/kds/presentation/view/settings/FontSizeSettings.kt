/*
 * Renders a settings block for choosing a text size from three preset chips or a slider. It holds
 * no state of its own: the current size arrives as fontSize, and every chip tap or slider move is
 * passed out through onFontSizeChanged. The caller must store the new value and recompose so that
 * the chip highlight and the slider position follow it.
 */
package com.velralor.pos.kds.presentation.view.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DividerDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.velralor.pos.kds.R
import kotlin.math.roundToInt
import components.TextBodyMedium
import components.TextLabelSmall

/**
 * A chip is highlighted only when fontSize equals its preset exactly, so a size such as 15 set
 * from the slider leaves all three chips unselected.
 */
@Composable
fun FontSizeSection(
    fontSize: Int,
    onFontSizeChanged: (Int) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.spacing_medium)),
        horizontalAlignment = Alignment.Start
    ) {
        SectionHeader(
            stringResource(id = R.string.display),
            stringResource(id = R.string.adjust_text_size_for_better_readability)
        )

        // Quick preset buttons
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = dimensionResource(id = R.dimen.triple_ultimate)),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            // Small (12sp)
            FontSizePresetChip(stringResource(id = R.string.small),12, fontSize == 12, { onFontSizeChanged(12) })

            // Medium (14sp)
            FontSizePresetChip(stringResource(id = R.string.medium),14, fontSize == 14, { onFontSizeChanged(14) })

            // Large (18sp)
            FontSizePresetChip(stringResource(id = R.string.large),18, fontSize == 18, { onFontSizeChanged(18) })
        }

        // Fine-tune slider
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = dimensionResource(id = R.dimen.triple_ultimate)),
            horizontalAlignment = Alignment.Start
        ) {
            // The current size is passed as the format argument of the text_size string, so this
            // label changes with every slider step.
            TextBodyMedium(
                text = stringResource(id = R.string.text_size, fontSize),
                fontWeight = FontWeight.Medium
            )

            // With steps = 13 the Slider has 13 stops between its two ends, which makes 15
            // positions in all, spaced (24 - 10) / 14 = 1 apart. roundToInt turns a snapped float
            // such as 14.999 back into the whole size 15 before it is reported.
            Slider(
                value = fontSize.toFloat(),
                onValueChange = { onFontSizeChanged(it.roundToInt()) },
                valueRange = 10f..24f,
                steps = 13 // 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24
            )

            // Size labels
            Row(
                modifier = Modifier.Companion.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Companion.Top
            ) {
                // These end labels are fixed text, so they must be edited by hand if valueRange
                // changes.
                TextLabelSmall(text = "10sp")
                TextLabelSmall(text = "24sp")
            }
        }

        HorizontalDivider(
            modifier = Modifier.padding(top = dimensionResource(id = R.dimen.spacing_medium)),
            thickness = DividerDefaults.Thickness,
            color = DividerDefaults.color
        )
    }
}

/**
 * Each preset label is drawn in its own font size, so the chip shows a preview of the size it
 * selects.
 */
@Composable
fun FontSizePresetChip(label: String, fontSize: Int, selected: Boolean, onClick: () -> Unit) {
    return FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(text = label, fontSize = fontSize.sp) }
    )
}
