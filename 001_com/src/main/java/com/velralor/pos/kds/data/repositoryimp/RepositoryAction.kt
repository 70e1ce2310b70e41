/*
 * Puts three actions of KitchenOrderRepositoryImpl behind one function object, chosen by the
 * caseIndex fixed at construction. Each case returns a different result type, so callers cast
 * according to the index they used.
 */
package com.velralor.pos.kds.data.repositoryimp

import android.content.res.Configuration
import com.velralor.pos.db.Datenbankzugriff
import com.velralor.pos.kds.domain.model.GangMode
import app.kds.DatabaseBinding
import kotlinx.coroutines.launch

class RepositoryAction(@JvmField val owner: KitchenOrderRepositoryImpl, @JvmField val caseIndex: Int) : () -> Any? {
    // 0: reloads the orders, 1: gang mode of the current station, else: whether the screen is small or normal
    override fun invoke(): Any? = when (caseIndex) {
        0 -> {
            // Starts the reload in the owner's scope and returns Unit at once, without waiting for
            // reloadOrders to finish.
            owner.scope.launch {
                owner.reloadOrders()
            }
            Unit
        }
        1 -> {
            val binding = owner.databaseProvider as DatabaseBinding
            val ausgabestelleId = Datenbankzugriff.ausgabestelleId
            val gangMode = binding.datenbankzugriff.getGangMode(ausgabestelleId)

            // Any nonzero stored value counts as enabled, and only 0 means disabled.
            if (gangMode != 0) {
                GangMode.ENABLED
            } else {
                GangMode.DISABLED
            }
        }
        else -> {
            // Keeps only the size bits of screenLayout, so large and xlarge screens yield false.
            val screenSize = owner.screenSizeDetector.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
            (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL || screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL)
        }
    }
}
