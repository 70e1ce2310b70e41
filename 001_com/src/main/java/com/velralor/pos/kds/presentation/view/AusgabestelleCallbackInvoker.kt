/*
 * Routes a three-argument call to one of three handlers picked by selector, casting target and the
 * arguments to the types that branch expects. Each cast is unchecked, so a selector paired with
 * the wrong target or argument types throws ClassCastException.
 */
package com.velralor.pos.kds.presentation.view

import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleViewModel
import kotlinx.coroutines.selects.SelectInstance
import kotlinx.coroutines.sync.MutexImpl
import kotlinx.coroutines.sync.SemaphoreAndMutexImpl
import kotlin.coroutines.CoroutineContext

class AusgabestelleCallbackInvoker(
    val target: Any?,
    val selector: Int,
) : (Any?, Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (selector) {
            // Selector 0 turns a prep summary click into a view model call: area name, item name
            // and how much to decrement.
            0 -> {
                val prepArea: String = p1 as String
                val itemName: String = p2 as String
                val decrement: Int = p3 as Int
                ((target) as AusgabestelleViewModel).onPrepSummaryItemClicked(prepArea, itemName, decrement)
                // Returns Unit so that this branch, like the others, yields a non-null result.
                return Unit
            }

            // Selector 1 passes the select instance and the two remaining arguments through
            // unchanged.
            1 -> {
                return MutexImpl.c(
                    (target) as MutexImpl,
                    p1 as SelectInstance<*>,
                    p2,
                    p3
                )
            }

            else -> {
                // Any selector other than 0 or 1 lands here, including negative values.
                return SemaphoreAndMutexImpl.a(
                    (target) as SemaphoreAndMutexImpl,
                    p1 as Throwable,
                    p2 as Unit,
                    p3 as CoroutineContext
                )
            }
        }
    }
}
