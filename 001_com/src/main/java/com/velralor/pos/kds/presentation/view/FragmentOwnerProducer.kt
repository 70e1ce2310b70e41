/*
 * Hands back the fragment itself as the view model owner.
 */
package com.velralor.pos.kds.presentation.view

class FragmentOwnerProducer(private val fragment: AusgabestelleComposeFragment) : () -> Any {
    override fun invoke(): Any = fragment
}
