/*
 * Runs one of four bodies chosen by kind, casting the three captured values and the argument to
 * the types that body needs, so a value of the wrong type makes its cast throw. Kind 0 turns a
 * sub-order item into a LineItem. Kind 1 passes two strings, an argument array and a database to a
 * helper. Kind 2 registers a list in a lazy list. Every other kind passes completer state, a
 * deferred, a completer and an optional throwable to a task helper.
 */
package app.kds.lambdas

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.room.support.AutoClosingRoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import com.velralor.pos.kds.presentation.view.incompleteProduct.LazyItemLambdas
import com.velralor.pos.kds.presentation.view.waiterControls.ItemContentTypeLambda
import com.velralor.pos.kds.presentation.view.waiterControls.ItemKeyLambda
import com.velralor.pos.kds.presentation.view.waiterControls.NoContentTypeLambda
import com.velralor.pos.kds.presentation.view.waiterControls.WaiterItemLambda
import com.velralor.pos.kds.presentation.viewmodel.SubOrderItemUiModel
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.tasks.TasksKt
import tasks.Completer
import tasks.CompleterState

/**
 * A lambda capturing three values; [kind] selects which body runs on invocation.
 */
class BoundLambda(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int,
) : (Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p: Any?): Any? = when (kind) {
        0 -> {
            // Only modifiers, note and groupQuantity come from the item; product name, order id
            // and section title are the same captured strings for every item this maps.
            val line = p as SubOrderItemUiModel
            LineItem(
                productName = first as String,
                modifiers = line.modifiers,
                note = line.note,
                quantity = line.groupQuantity,
                orderId = second as String,
                sectionTitle = third as String
            )
        }

        1 -> {
            val prefix = first as String
            val suffix = second as String
            val args = third as Array<*>
            AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.K(prefix, suffix, args, p as SupportSQLiteDatabase)
        }
        2 -> {
            val scope = p as LazyListScope
            val keySelector = LazyItemLambdas(16)
            val list = first as List<*>
            val size = list.size
            val key = ItemKeyLambda(keySelector, list)
            val contentType = ItemContentTypeLambda(NoContentTypeLambda.INSTANCE, list)
            val selectedItems = second as Set<*>
            val onSelect = third as Function1<*, *>
            // Registers one lazy item per list element, and each item's composable gets the list,
            // the selected set and the selection callback.
            scope.items(
                size,
                key,
                contentType,
                composableLambdaInstance(-632812321, true, WaiterItemLambda(list, selectedItems, onSelect))
                    as Function4<LazyItemScope, Int, Composer, Int, Unit>
            )
            // The branch returns Unit explicitly because registering items gives the caller no
            // result.
            Unit
        }
        else -> {
            val completer = third as Completer
            // p is cast to a nullable Throwable, so a null argument is accepted and passed on.
            TasksKt.a(first as CompleterState, second as Deferred<*>, completer, p as Throwable?)
        }

    }
}
