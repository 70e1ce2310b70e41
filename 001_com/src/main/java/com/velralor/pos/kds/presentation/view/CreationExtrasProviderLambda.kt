/*
 * Supplies view-model creation extras for AusgabestelleSettingComposeFragment: extrasProducer's
 * result when it yields non-null, otherwise the fragment's defaults.
 */
package com.velralor.pos.kds.presentation.view

import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProviderLambda(
    private val fragment: AusgabestelleSettingComposeFragment
) : () -> CreationExtras {

    private val extrasProducer: (() -> CreationExtras?)? = null

    override fun invoke(): CreationExtras {
        if (extrasProducer != null) {
            val producedExtras = extrasProducer.invoke()
            if (producedExtras != null) {
                return producedExtras
            }
        }
        // Also reached when the producer returns null.
        return fragment.defaultViewModelCreationExtras
    }
}
