/*
 * Returns the fragment's default view-model factory, read at each invocation rather than at
 * construction.
 */
package com.velralor.pos.kds.presentation.view

import androidx.lifecycle.ViewModelProvider

class DefaultFactoryProviderLambda(
    private val fragment: AusgabestelleSettingComposeFragment
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return fragment.defaultViewModelProviderFactory
    }
}
