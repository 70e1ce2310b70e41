/*
 * Picks the factory used to create a view model.
 */
package com.velralor.pos.kds.presentation.view

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelFactoryProvider(
    private val fragment: AusgabestelleComposeFragment,
    private val owner: Lazy<ViewModelStoreOwner>
) : () -> ViewModelProvider.Factory {
    /**
     * Prefers the owner's default factory; if the owner offers none, the fragment's own default
     * factory is used instead.
     */
    override fun invoke(): ViewModelProvider.Factory {
        // Resolves the lazy owner on first use.
        val factory = owner.value as? HasDefaultViewModelProviderFactory
        return factory?.defaultViewModelProviderFactory ?: fragment.defaultViewModelProviderFactory
    }
}
