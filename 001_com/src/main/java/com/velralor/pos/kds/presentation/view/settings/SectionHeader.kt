/*
 * Draws a full-width title with a smaller description line beneath it, split by a padding_micro
 * spacer. The three switch sections call it first with strings they have already resolved, so it
 * takes plain text rather than resource ids.
 */
package com.velralor.pos.kds.presentation.view.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import com.velralor.pos.kds.R
import components.TextBodySmall
import components.TextTitle

@Composable
internal fun SectionHeader(text: String, description: String) {
    Column(modifier = Modifier.fillMaxWidth()) {
        TextTitle(
            text = text
        )
        Spacer(modifier = Modifier.height(dimensionResource(R.dimen.padding_micro)))
        TextBodySmall(
            text = description
        )
    }
}
