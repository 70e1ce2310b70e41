/*
 * Returns the fragment's ViewModelStore on each call, scoping view models to that fragment.
 */
package com.velralor.pos.kds.presentation.view

import androidx.lifecycle.ViewModelStore

class ViewModelStoreProviderLambda(
    private val fragment: AusgabestelleSettingComposeFragment
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return fragment.viewModelStore
    }
}
