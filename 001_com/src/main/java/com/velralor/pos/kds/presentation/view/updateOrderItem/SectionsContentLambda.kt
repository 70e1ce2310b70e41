/*
 * Chooses its behaviour by kind and casts subject, the three args and input to the types that
 * branch expects, so each kind must be paired with matching arguments or a ClassCastException is
 * thrown. Kind 0 needs a LazyListScope as input; for each course it adds one header item followed
 * by one item per order product, then returns Unit. Any other kind needs MutablePreferences as
 * input, edits them in place and returns null.
 */
package com.velralor.pos.kds.presentation.view.updateOrderItem

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

import com.google.firebase.datastorage.f
import com.velralor.pos.kds.presentation.view.incompleteProduct.LazyItemLambdas
import com.velralor.pos.kds.presentation.viewmodel.OrderCourseUiModel
import com.velralor.pos.kds.presentation.viewmodel.OrderProductUiModel

import storage.PreferenceCounter

// Shared lambda body: kind 0 fills a LazyColumn with course sections,
// any other kind records a value in the given preferences.
class SectionsContentLambda(
    val kind: Int,
    val subject: Any?,
    val firstArg: Any?,
    val secondArg: Any?,
    val thirdArg: Any?
) : (Any?) -> Any? {
    override operator fun invoke(input: Any?): Any? {
        when (kind) {
            0 -> {
                val scope = input as LazyListScope
                val sections = subject as List<OrderCourseUiModel>
                // Header keys join title and position, so two courses both titled Starters still
                // get distinct keys, header-Starters-0 and header-Starters-1.
                sections.forEachIndexed { index, section ->
                    val onChange = firstArg as (OrderCourseUiModel) -> Unit
                    scope.item(
                        key = "header-${section.title}-$index",
                        contentType = "section_header"
                    ) {
                        CourseLazyItem(
                            courseItem = section,
                            onChange = onChange
                        )
                    }
                    val orders = section.orders
                    val productContent = secondArg as @Composable (OrderProductUiModel) -> Unit
                    val onProductUpdate = thirdArg as (
                        OrderProductUiModel,
                        Boolean,
                        (OrderProductUiModel) -> Unit,
                        (OrderProductUiModel) -> Unit
                    ) -> Unit
                    // Product keys and content types come from LazyItemLambdas built with 13 and
                    // 14. These keys share one LazyListScope with the headers, and Compose
                    // requires keys to be unique across the whole list.
                    scope.items(
                        items = orders,
                        key = LazyItemLambdas<OrderProductUiModel>(13),
                        contentType = LazyItemLambdas<OrderProductUiModel>(14)
                    ) { product ->
                        ProductItem(
                            product = product,
                            content = productContent,
                            onUpdate = onProductUpdate
                        )
                    }
                }
                return Unit
            }
            else -> {
                val counter = subject as PreferenceCounter
                val value = firstArg as String
                val keyName = secondArg as String
                val setKey = thirdArg as Preferences.Key<Set<String>>
                val preferences = input as MutablePreferences
                val lastValueKey = PreferenceCounter.lastValueKey
                // This branch runs when the value stored under lastValueKey equals value. The
                // entry is moved only if counter.findKey returns a key whose name differs from
                // keyName; otherwise nothing changes.
                if ((f.a(preferences, lastValueKey, "") as String) == value) {
                    val key = counter.findKey(preferences, value)
                    if (key != null && key.name != keyName) {
                        // Locking on the counter keeps the removal and the set update together
                        // against any other code that synchronizes on the same counter.
                        synchronized(counter) {
                            counter.removeValue(preferences, value)
                            // The stored set is copied into a new HashSet before the add, and the
                            // copy is written back. Adding a value that is already present leaves
                            // the set unchanged.
                            val set = HashSet(f.a(preferences, setKey, HashSet<String>()) as Collection<String>)
                            set.add(value)
                            preferences[setKey] = set
                        }
                    }
                } else {
                    // A value that differs from the last one is added to the set. The count then
                    // goes up by one, and the value becomes the new last value.
                    val countKey = PreferenceCounter.countKey
                    val count = f.a(preferences, countKey, 0L) as Long
                    // Once the stored count is about to reach 30, old entries are pruned first.
                    val newCount = if (count + 1L == 30L) counter.prune(preferences) else count
                    val set = HashSet(f.a(preferences, setKey, HashSet<String>()) as Collection<String>)
                    set.add(value)
                    preferences[setKey] = set
                    // With a stored count of 29, prune runs and its result plus one is stored.
                    // With a stored count of 5, 6 is stored.
                    preferences[countKey] = newCount + 1L
                    preferences[lastValueKey] = value
                }
                // The preferences branch returns null; its only effect is the edits made to input.
                return null
            }
        }
    }
}
