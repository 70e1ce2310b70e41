/*
 * Turns the owner producer's result into a ViewModelStoreOwner.
 */
package com.velralor.pos.kds.presentation.view

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreOwnerProducer(private val ownerProducer: FragmentOwnerProducer) :
    () -> ViewModelStoreOwner {
    /**
     * The cast throws ClassCastException if the produced object is not a store owner.
     */
    override fun invoke(): ViewModelStoreOwner = ownerProducer() as ViewModelStoreOwner
}
