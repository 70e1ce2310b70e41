/*
 * Supplies the CreationExtras used to build a view model, trying three sources in turn.
 */
package com.velralor.pos.kds.presentation.view

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProvider(private val owner: Lazy<ViewModelStoreOwner>) : () -> CreationExtras {
    val extrasProducer: (() -> CreationExtras?)? = null

    /**
     * A non-null producer result wins; otherwise the owner's default extras are used, or Empty if
     * the owner has no default factory.
     */
    override fun invoke(): CreationExtras {
        val extrasProducerValue = extrasProducer?.invoke()
        if (extrasProducerValue != null) return extrasProducerValue
        // Reading owner.value resolves the lazy owner here if it has not been resolved yet.
        val factory = owner.value as? HasDefaultViewModelProviderFactory
        return factory?.defaultViewModelCreationExtras ?: CreationExtras.Empty
    }
}
