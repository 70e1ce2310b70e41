/*
 * Provides three actions on a shared nullable selection, chosen by mode. Mode 0 reports whether
 * target is selected. Mode 1 toggles target on or off. Any other mode clears the selection only
 * when it equals target, so a different selection is left alone.
 */
package com.velralor.pos.kds.presentation.view.updateOrderItem

import androidx.compose.runtime.MutableState

class SelectedValueAction(private val valueState: MutableState<String?>, private val target: String, private val mode: Int) :
    () -> Any {

    override fun invoke(): Any {
        return when (this.mode) {
            0 -> this.valueState.value == this.target
            1 -> run {
                valueState.value = if (valueState.value == target) null else target
                Unit
            }
            else -> run {
                if (valueState.value == target) {
                    valueState.value = null
                }
                Unit
            }
        }
    }
}
