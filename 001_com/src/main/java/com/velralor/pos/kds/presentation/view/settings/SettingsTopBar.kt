/*
 * Draws a Material 3 top app bar whose title text comes from a string resource and whose
 * navigation slot holds a back-arrow button wired to onBack.
 */
package com.velralor.pos.kds.presentation.view.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/** Title bar of the station settings; the back arrow shows only when [onBack] is given. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SettingsTopBar(onBack: (() -> Unit)?) {
    // TopAppBar is experimental in Material 3, which is why the opt-in annotation is needed.
    TopAppBar(
        title = { Text(text = stringResource(id = 2131951887)) },
        navigationIcon = {
            if (onBack != null) {
                // With a null onBack nothing is composed here, and the navigation slot stays
                // empty.
                IconButton(onClick = onBack) {
                    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                }
            }
        }
    )
}
