/*
 * Exposes the store of a lazily resolved owner.
 */
package com.velralor.pos.kds.presentation.view

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider(private val owner: Lazy<ViewModelStoreOwner>) : () -> ViewModelStore {
    /**
     * Resolves the owner on first call and returns its store.
     */
    override fun invoke(): ViewModelStore = owner.value.viewModelStore
}
