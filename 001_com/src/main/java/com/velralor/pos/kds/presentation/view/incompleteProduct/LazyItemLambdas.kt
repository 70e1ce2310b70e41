/*
 * Gathers many unrelated one-argument functions into one class. The kind value, fixed at
 * construction, picks which branch invoke runs on each call. Every branch first casts value to the
 * type that kind expects, so a value of any other type throws ClassCastException. The list
 * builders in this package use kind 1 as an item key and kinds 0 and 2 as content types.
 */
package com.velralor.pos.kds.presentation.view.incompleteProduct

import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleEvent
import com.velralor.pos.kds.presentation.viewmodel.OrderProductUiModel
import com.velralor.pos.kds.presentation.viewmodel.OrderUiModel
import com.velralor.pos.kds.presentation.viewmodel.PrepProductSummaryUiModel
import com.velralor.pos.kds.presentation.viewmodel.WaiterOrderUiModel
import kotlin.coroutines.CoroutineContext
import kotlin.time.InstantKt
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.debug.internal.DebugProbesImpl
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialDescriptorsKt
import kotlinx.serialization.json.JsonElementSerializer
import kotlinx.serialization.json.JsonObject

// Shared single-argument lambda bodies, selected by kind.
class LazyItemLambdas(val kind: Int) : (Any?) -> Any {
    override fun invoke(value: Any?): Any {
        // Any kind outside 0 to 28, negative ones included, falls to the else branch and is
        // treated as a Map.Entry.
        return when (kind) {
            // Kinds 0 and 2 ignore the item's fields and return one fixed label, so every row of a
            // list built with them gets the same content type.
            0 -> {
                value as PrepProductSummaryUiModel
                "actual_product"
            }
            1 -> (value as PrepProductSummaryUiModel).key
            2 -> {
                value as PrepProductSummaryUiModel
                "non_actual_product"
            }
            // Kinds 3 to 7 only check the argument's type and return Unit.
            3 -> {
                value as AusgabestelleEvent
                Unit
            }
            4 -> {
                value as AusgabestelleEvent
                Unit
            }
            5 -> {
                value as AusgabestelleEvent
                Unit
            }
            6 -> {
                value as List<*>
                Unit
            }
            7 -> {
                value as Boolean
                Unit
            }
            // Kinds 8, 9 and 11 all return the order's id.
            8 -> (value as OrderUiModel).id
            9 -> (value as OrderUiModel).id
            10 -> {
                value as OrderUiModel
                "order_card"
            }
            11 -> (value as OrderUiModel).id
            12 -> {
                value as OrderUiModel
                "order_card"
            }
            13 -> (value as OrderProductUiModel).id
            14 -> {
                value as OrderProductUiModel
                "product_row"
            }
            // Prefixes a bullet and a space, so "Salt" becomes "• Salt".
            15 -> "\u2022 " + (value as String)
            16 -> (value as WaiterOrderUiModel).id
            // Kinds 17 to 28 and the else branch pass the cast value to a library function and
            // return its result unchanged.
            17 -> InstantKt.f(value as Char)
            18 -> InstantKt.e(value as Char)
            19 -> InstantKt.a(value as Char)
            20 -> InstantKt.d(value as Char)
            21 -> InstantKt.c(value as Char)
            22 -> InstantKt.b(value as Char)
            23 -> CoroutineDispatcher.Key.a(value as CoroutineContext.Element)
            24 -> ExecutorCoroutineDispatcher.Key.a(value as CoroutineContext.Element)
            25 -> DebugProbesImpl.b(value as DebugProbesImpl.CoroutineOwner<*>)
            26 -> SerialDescriptorsKt.a(value as ClassSerialDescriptorBuilder)
            27 -> SerialDescriptorsKt.b(value as ClassSerialDescriptorBuilder)
            28 -> JsonElementSerializer.a(value as ClassSerialDescriptorBuilder)
            else -> JsonObject.b(value as Map.Entry<*, *>)
        }
    }
}
