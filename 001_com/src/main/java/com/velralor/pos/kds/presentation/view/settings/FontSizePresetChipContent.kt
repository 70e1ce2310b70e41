package com.velralor.pos.kds.presentation.view.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import components.TextBodyLarge
import components.TextLabelSmall

//Font Size Preset;
@Composable
internal fun FontSizePresetChipContent(label: String, fontSize: Int) {
    // Centred so the size line sits under the label.
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        TextBodyLarge(text = label)
        // The unit comes after the number, so a fontSize of 14 reads "14sp".
        TextLabelSmall(text = "${fontSize}sp")
    }
}
