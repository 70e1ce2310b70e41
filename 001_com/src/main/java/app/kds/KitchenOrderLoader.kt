package app.kds

import android.database.Cursor
import com.velralor.pos.kds.data.model.Accumulator
import com.velralor.pos.kds.data.model.DbKitchenOrderRow
import com.velralor.pos.kds.data.model.KitchenItem
import com.velralor.pos.kds.data.model.KitchenItemType
import com.velralor.pos.kds.data.model.KitchenOrder
import com.velralor.pos.kds.data.model.OrderPriority
import com.velralor.pos.kds.domain.model.GangMode
import javax.inject.Inject

/**
 * Shared logic for building [KitchenOrder] lists from a Bestellungen cursor.
 *
 * Two-phase child loading: When the parent cursor has a single row, its items are loaded
 * directly. For more rows, a single batch query fetches all children at once.
 * Falls back to per-row loading if the batch cursor is unavailable.
 *
 * Option merging: OPTION children matching a PRODUCT name+variant are merged into the
 * PRODUCT as modifiers and dropped as standalone items.
 */
class KitchenOrderLoader @Inject constructor(
    private val database: OrderDataSource
) {

    internal companion object {
        /**
         * Read all needed columns from the current cursor row.
         * Centralized here — all callers go through this single point.
         */
        private fun readItem(
            cursor: Cursor,
            sectionLabelText: String?
        ): KitchenItem? {
            // Any failure, such as a required column missing from getColumnIndexOrThrow, returns
            // null. Callers then skip that row without notice.
            return try {
                val idColIdx = cursor.getColumnIndexOrThrow("_id")
                val produktColIdx = cursor.getColumnIndexOrThrow("Produkt")
                val bearbeitetColIdx = cursor.getColumnIndexOrThrow("Bearbeitet")
                val kommentarColIdx = cursor.getColumnIndexOrThrow("Kommentar")
                val stornoColIdx = cursor.getColumnIndexOrThrow("Storniert")
                val produktOptionIdColIdx = cursor.getColumnIndexOrThrow("produkt_option_id")
                val typeColIdx = cursor.getColumnIndexOrThrow("type")
                val ausgabestelleColIdx = cursor.getColumnIndex("ausgabestelle_name")
                val variantColIdx = cursor.getColumnIndex("variant_name")

                // Parse "Modifier (Product)" → name = text in the trailing parentheses,
                // modifiers = the text before them
                val rawName = cursor.getString(produktColIdx)?.trim() ?: ""
                val modifiers: List<String>
                val name: String

                // Only split parentheses for OPTION children — PRODUCT names with
                // parenthetical modifiers (e.g. "Kolaflasche (Zero)") should show
                // as a single line.
                val itemType = KitchenItemType.fromDbCode(cursor.getInt(typeColIdx))
                // Only an OPTION whose name ends in ')' is split. Every other item keeps its
                // trimmed raw name and gets no modifiers.
                if (itemType == KitchenItemType.OPTION && rawName.endsWith(')')) {
                    // Find the last '(' that matches this trailing ')'
                    var depth = 0
                    var lastOpenParen = -1
                    // Walks back from the trailing ')' and counts nesting, so inner parentheses
                    // stay inside the name. Example: "Extra (Cheese (mild))" gives name "Cheese
                    // (mild)" and modifier "Extra".
                    for (i in rawName.length - 1 downTo 0) {
                        val ch = rawName[i]
                        if (ch == ')') depth++
                        else if (ch == '(') {
                            depth--
                            if (depth == 0) {
                                lastOpenParen = i
                                break
                            }
                        }
                    }
                    // -1 means the parentheses are unbalanced. 0 means nothing comes before '('.
                    // In both cases the raw text is kept as the name.
                    if (lastOpenParen > 0) {
                        val parsedModifier = rawName.substring(0, lastOpenParen).trim()
                        val parsedName = rawName.substring(lastOpenParen + 1, rawName.length - 1).trim()
                        // If either side of the split is empty, for example "Extra ()", the raw
                        // text is kept.
                        if (parsedModifier.isNotEmpty() && parsedName.isNotEmpty()) {
                            name = parsedName
                            modifiers = listOf(parsedModifier)
                        } else {
                            name = rawName; modifiers = emptyList()
                        }
                    } else {
                        name = rawName; modifiers = emptyList()
                    }
                } else {
                    name = rawName; modifiers = emptyList()
                }

                // Each DB row is one unit, so quantity is always 1. gangId and zielId are left at
                // 0 here and set by callers through copy.
                KitchenItem(
                    id = cursor.getLong(idColIdx),
                    name = name,
                    quantity = 1,
                    modifiers = modifiers,
                    comment = cursor.getString(kommentarColIdx),
                    sectionLabel = sectionLabelText,
                    isStorno = cursor.getInt(stornoColIdx) != 0,
                    isDone = cursor.getInt(bearbeitetColIdx) != 0,
                    type = itemType,
                    produktOptionId = cursor.getLong(produktOptionIdColIdx),
                    gangId = 0L,
                    zielId = 0L,
                    1,
                    ausgabestelleName = if (ausgabestelleColIdx >= 0) {
                        cursor.getString(ausgabestelleColIdx)?.ifBlank { null }
                    } else null,
                    variantName = if (variantColIdx >= 0) {
                        cursor.getString(variantColIdx)?.ifBlank { null }
                    } else null
                )
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * Load a single child cursor for [id]. Fallback for when batch loading
     * is unavailable.
     */
    fun loadItems(id: Long, gangId: Long, zielId: Long, sectionLabelText: String?, gangMode: GangMode, showWaiterSplit: Boolean): ArrayList<KitchenItem> {
        val items = ArrayList<KitchenItem>()
        // showWaiterSplit selects the query, and the same flag is passed down to the batch path.
        val rawCursor = if (showWaiterSplit)
            database.ladeBestellungenChildsKdsWaiter(id, gangId, gangMode.value)
        else
            database.ladeBestellungen_ChildsNewVeraionKDS(id, gangId, gangMode.value)

        // A null cursor yields an empty list. The cursor is closed after reading.
        rawCursor?.use { c ->
            while (c.moveToNext()) {
                readItem(c, sectionLabelText)?.let {
                    items.add(it.copy(
                        gangId = gangId,
                        zielId = zielId
                    ))
                }
            }
        }
        return items
    }

    /**
     * Build a list of [KitchenOrder] from a positioned cursor.
     * Iterates all rows once and produces a small [KdsOrderRow] per row,
     * then aggregates the child items per order.
     */
    fun buildOrders(cursor: Cursor, gangMode: GangMode, showWaiterSplit: Boolean): ArrayList<KitchenOrder> {
        // Insertion order keeps the orders in the order they are first seen, and the results come
        // back in that same order.
        val resultList = LinkedHashMap<Long, Accumulator>()

        // Phase 1: Load all children, batched where possible.
        // Falls back to per-row loading if the batch query is unavailable.

        // Read all rows from the current cursor position into KdsOrderRow structs.
        val rows = ArrayList<KdsOrderRow>()

        // Reads the rows after the current position, so a fresh cursor (position -1) yields all of
        // them. The cursor is not closed here.
        while (cursor.moveToNext()) {
            // Optional columns may be absent, with index -1. They then default to null, -1 for
            // waiterUserId and zielSplit, and 0 for gangOrder.
            val bInfoColIdx = cursor.getColumnIndex("b_info")
            val waiterNameColIdx = cursor.getColumnIndex("waiter_name")
            val waiterUserIdColIdx = cursor.getColumnIndex("waiter_user_id")
            val zielSplitColIdx = cursor.getColumnIndex("ziel_split")
            val tableNameCI = cursor.getColumnIndex("table_name")
            val orderNrCI = cursor.getColumnIndex("orderNr")
            val sectionNameCI = cursor.getColumnIndex("section_name")
            val gangOrderCI = cursor.getColumnIndex("gang_order")

            val dbRow = DbKitchenOrderRow(
                cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                cursor.getString(cursor.getColumnIndexOrThrow("Zeit")),
                tableNameCI.takeIf { it >= 0 }?.let { cursor.getString(it)?.ifBlank { null } },
                orderNrCI.takeIf { it >= 0 }?.let { cursor.getString(it) },
                sectionNameCI.takeIf { it >= 0 }?.let { cursor.getString(it)?.ifBlank { null } },
                cursor.getLong(cursor.getColumnIndexOrThrow("GangId")),
                cursor.getLong(cursor.getColumnIndexOrThrow("zielId")),
                cursor.getInt(cursor.getColumnIndexOrThrow("priority")),
                cursor.getLong(cursor.getColumnIndexOrThrow("actual_course")),
                cursor.getInt(cursor.getColumnIndexOrThrow("status")),
                bInfoColIdx.takeIf { it >= 0 }?.let { cursor.getString(it)?.ifBlank { null } },
                waiterNameColIdx.takeIf { it >= 0 }?.let { cursor.getString(it)?.ifBlank { null } },
                if (waiterUserIdColIdx >= 0) cursor.getLong(waiterUserIdColIdx) else -1L,
                if (zielSplitColIdx >= 0) cursor.getInt(zielSplitColIdx) else -1,
                gangOrderCI.takeIf { it >= 0 }?.let { cursor.getInt(it) } ?: 0
            )

            rows.add(
                KdsOrderRow(
                    rawId = dbRow.rawId,
                    sectionLabel = dbRow.sectionLabel,
                    orderNr = dbRow.orderNr,
                    tableName = dbRow.tableName,
                    zeit = dbRow.zeit,
                    gangId = dbRow.gangId,
                    zielId = dbRow.zielId,
                    priority = dbRow.priority,
                    actualCourse = dbRow.actualCourse,
                    status = dbRow.status,
                    bInfo = dbRow.bInfo,
                    waiterName = dbRow.waiterName,
                    waiterUserId = dbRow.waiterUserId,
                    zielSplit = dbRow.zielSplit,
                    gangOrder = dbRow.gangOrder
                )
            )
        }

        // Load child items per row, keyed by rawId
        val odMap: Map<Long, List<KitchenItem>> = if (rows.isEmpty()) {
            emptyMap()
        } else if (rows.size == 1) {
            // Single group → no batching needed (no cross-contamination possible)
            val key = rows.first()
            // In gang mode rawId packs the gangId into its upper 32 bits; the query takes the bare order id.
            val id = if (gangMode == GangMode.ENABLED) key.rawId - (key.gangId shl 32) else key.rawId
            val list = loadItems(id, key.gangId, key.zielId, key.sectionLabel, gangMode, showWaiterSplit)
            mapOf(key.rawId to list)
        } else {
            // Multi-group → one batch query for all orderNr/gangId pairs
            val nrs = LongArray(rows.size)
            val gangIds = LongArray(rows.size)
            for (i in rows.indices) {
                val key = rows[i]
                // With gangs enabled, rawId carries the gangId in its upper 32 bits, so
                // subtracting gangId shl 32 gives the bare order number the batch query expects.
                // Example: gangId 2 and rawId 8589934597 give 8589934597 - 8589934592 = 5.
                nrs[i] = if (gangMode == GangMode.ENABLED) {
                    key.rawId - ((key.gangId shl 32))
                } else {
                    key.rawId
                }
                gangIds[i] = key.gangId
            }
            // Map(KdsOrderRow.rawId --> sectionLabel)
            val sectionLabelMap = LinkedHashMap<Long, String?>()
            for (key in rows) {
                // If a rawId appears more than once, the label of the last such row wins.
                sectionLabelMap[key.rawId] = key.sectionLabel
            }

            val batchCursor = if (showWaiterSplit) {
                database.ladeBestellungenChildsKdsWaiterBatch(nrs, gangIds, gangMode.value)
            } else {
                database.ladeBestellungenChildsKdsBatch(nrs, gangIds, gangMode.value, false)
            }

            // A null cursor, or one without _kds_batch_oid (which is closed and yields null),
            // falls through to the per-row loading below.
            batchCursor?.let { rawBatchCursor ->
                val orIdx = rawBatchCursor.getColumnIndex("_kds_batch_oid")
                val ggIdx = rawBatchCursor.getColumnIndex("_kds_batch_gid")
                if (orIdx >= 0) {
                    val groups = LinkedHashMap<Long, ArrayList<KitchenItem>>()
                    // Every row is pre-seeded with an empty list, so rows without children map to
                    // an empty list instead of being absent.
                    rows.forEach { key -> groups[key.rawId] = ArrayList() }

                    rawBatchCursor.use { c ->
                        while (c.moveToNext()) {
                            val optId = c.getLong(orIdx)
                            // Without the gid column the key is just optId. In gang mode it then
                            // matches only rows whose gangId is 0.
                            val gId = if (ggIdx >= 0) c.getLong(ggIdx) else 0L
                            val key = if (gangMode == GangMode.ENABLED) {
                                // Rebuilds the packed rawId from the batch columns so each child
                                // lands in the group of the parent row it belongs to. Example:
                                // optId 5 and gId 2 give 8589934597.
                                optId + (gId shl 32)
                            } else {
                                optId
                            }
                            // A key that matches no row gets a null label and a group that Phase 2
                            // never reads.
                            val sectionLabelText = sectionLabelMap[key]
                            readItem(c, sectionLabelText)?.let { item ->
                                groups.getOrPut(key) { ArrayList() }.add(item)
                            }
                        }
                    }
                    groups
                } else {
                    // Column identifiers missing — treat as failure, fall back to safe N+1
                    rawBatchCursor.close()
                    null
                }
            } ?: run {
                // Fallback N+1: per-row loading (still better than dropping children)
                val fallbackGroups = LinkedHashMap<Long, List<KitchenItem>>()
                for (key in rows) {
                    val id = if (gangMode == GangMode.ENABLED) key.rawId - (key.gangId shl 32) else key.rawId
                    fallbackGroups[key.rawId] = loadItems(id, key.gangId, key.zielId, key.sectionLabel, gangMode, showWaiterSplit).toMutableList()
                }
                fallbackGroups
            }
        }

        // Phase 2: Build orders from row structs
        for (key in rows) {
            // The same unpacking as the batch keys, so in gang mode rows of different gangs with
            // the same order number share one Accumulator and end up as a single KitchenOrder.
            val tokenForLookup = if (gangMode == GangMode.ENABLED) {
                key.rawId - (key.gangId shl 32)
            } else {
                key.rawId
            }
            val items = odMap[key.rawId] ?: emptyList()
            // Skip rows without children unless the waiter split is shown
            if (items.isEmpty() && !showWaiterSplit) continue
            // A null orderNr gives just "#".
            val prefixedLabel = "#${key.orderNr ?: ""}"
            val tableLabelText = key.tableName ?: ""

            val order = resultList.getOrPut(tokenForLookup) {
                Accumulator(
                    orderNumber = prefixedLabel,
                    tableLabel = tableLabelText ?: "",
                    orderedAt = key.zeit,
                    zielId = key.zielId,
                    priority = key.priority,
                    actualCourse = key.actualCourse,
                    status = key.status,
                    items = ArrayList(),
                    orderInfo = key.bInfo,
                    waiterName = key.waiterName,
                    waiterUserId = key.waiterUserId,
                    zielSplit = key.zielSplit
                )
            }

            // Update meta fields that might be null on the first row but present on later rows
            if (order.orderInfo == null && key.bInfo != null) order.orderInfo = key.bInfo
            if (order.waiterName == null && key.waiterName != null) order.waiterName = key.waiterName
            // -1 marks an absent user id, so the first real id seen is kept.
            if (order.waiterUserId == -1L && key.waiterUserId != -1L) order.waiterUserId = key.waiterUserId

            // Each item is stamped with the gang, ziel and gangOrder of its own source row. Merged
            // orders therefore keep per-course data.
            items.forEach { item ->
                val namedItem = item.copy(
                    gangId = key.gangId,
                    zielId = key.zielId,
                    gangOrder = key.gangOrder
                )
                order.items.add(namedItem)
            }
        }

        // Phase 3: Collect all items of all orders
        val chlMap = ArrayList<KitchenItem>()
        // Holds only the items kept in Phase 2, so skipped rows trigger no option lookups.
        resultList.values.forEach { order -> chlMap.addAll(order.items) }

        // Option modifiers as subChilds2 (product modifiers)
        // Batch-load all option modifiers to avoid N+1 (one query per option item)
        val optionIds = chlMap.map { it.produktOptionId }.filter { optId -> optId != 0L }.distinct().toLongArray()
        val subChilds2: Map<Long, List<String>> = if (optionIds.isEmpty()) {
            emptyMap()
        } else {
            val subChildsCursor = database.Produkte_SubChilds2_Batch_Alle(optionIds)
            if (subChildsCursor != null) {
                subChildsCursor.use { c ->
                    val groups = LinkedHashMap<Long, ArrayList<String>>()
                    // A missing option_key column throws out of buildOrders. use still closes the
                    // cursor.
                    val optionKeyColIdx = c.getColumnIndexOrThrow("option_key")
                    val poNameColIdx = c.getColumnIndex("po_name")
                    while (c.moveToNext()) {
                        val optId = c.getLong(optionKeyColIdx)
                        val optionName = if (poNameColIdx >= 0) {
                            c.getString(poNameColIdx) ?: ""
                        } else {
                            // Without po_name, the first column is taken as the name.
                            c.getString(0) ?: ""
                        }
                        groups.getOrPut(optId) { ArrayList() }.add(optionName)
                    }
                    groups
                }
            } else {
                // Batch query unavailable — load per option id
                val fallbackGroups = LinkedHashMap<Long, List<String>>()
                for (optId in optionIds) {
                    val optionNames: List<String> = if (optId == 0L) {
                        emptyList()
                    } else {
                        val loaded = ArrayList<String>()
                        database.Produkte_SubChilds2(optId)?.use { c ->
                            while (c.moveToNext()) {
                                loaded.add(c.getString(0) ?: "")
                            }
                        }
                        loaded
                    }
                    // Ids with no names are left out, so the later lookup falls back to an empty
                    // list.
                    if (optionNames.isNotEmpty()) {
                        fallbackGroups[optId] = optionNames
                    }
                }
                fallbackGroups
            }
        }

        // Phase 4: Convert to KitchenOrder entities, aggregating the items of each order
        return resultList.mapTo(ArrayList<KitchenOrder>(resultList.size)) { (orderKey, entry) ->
            // Apply subChilds2: option-linked items take the loaded option names as modifiers
            val withSubChilds2 = entry.items.map { item ->
                if (item.produktOptionId != 0L) {
                    // This replaces rather than appends. A modifier parsed from the name in
                    // readItem is dropped, and an id with no loaded names ends up with no
                    // modifiers.
                    val childs2 = subChilds2[item.produktOptionId] ?: emptyList()
                    item.copy(modifiers = childs2)
                } else {
                    item
                }
            }

            // Option items → product-specific modifiers
            val optionMap = LinkedHashMap<Pair<String, String>, ArrayList<KitchenItem>>()
            val consumedPairs = LinkedHashSet<Pair<String, String>>()

            for (item in withSubChilds2) {
                // A null variant is keyed as "", so a null variant and an empty variant match each
                // other.
                val pair = item.name to (item.variantName ?: "")
                if (item.type == KitchenItemType.OPTION) {
                    optionMap.getOrPut(pair) { ArrayList() }.add(item)
                }
            }

            // Build final items with options merged as modifiers
            val aggregatedItems = ArrayList<KitchenItem>()
            for (item in withSubChilds2) {
                val pair = item.name to (item.variantName ?: "")

                when (item.type) {
                    KitchenItemType.PRODUCT -> {
                        val opts = optionMap[pair] ?: emptyList()
                        // This applies only when the waiter split is off. One option at a
                        // different ausgabestelle (null vs a name counts as different) blocks the
                        // whole merge. With the waiter split on, matching options are always
                        // merged.
                        val gangFilterRejected = opts.isNotEmpty() &&
                            (!showWaiterSplit &&
                                    opts.any { itm -> itm.ausgabestelleName != item.ausgabestelleName })
                        if (opts.isNotEmpty() && !gangFilterRejected) {
                            // Marks the pair so OPTION items with the same name and variant are
                            // skipped, wherever they stand in the list. If several PRODUCT items share a
                            // pair, each one receives all of its options' modifiers.
                            consumedPairs.add(pair)
                            // All matching options are merged into one PRODUCT item. Each
                            // OPTION was its own DB row (own _id, own Bearbeitet), so the
                            // item is only done once ALL of them are done/stornoed.
                            val optModifiers = kotlin.collections.ArrayList<String>()
                            opts.forEach { option ->
                                optModifiers.addAll(option.modifiers)
                            }
                            // Example: ["No onion"] plus ["Extra cheese", "", "Extra cheese"]
                            // gives ["No onion", "Extra cheese"].
                            val allModifiers = (item.modifiers + optModifiers).filter { it.isNotBlank() }.distinct()
                            // Storno counts as resolved. The product stays done only if it is done
                            // itself and every merged option is done or stornoed.
                            val allResolved = opts.all { itm -> itm.isDone || itm.isStorno }
                            aggregatedItems.add(item.copy(
                                modifiers = allModifiers,
                                isDone = item.isDone && allResolved
                            ))
                        } else {
                            // No options OR options at another ausgabestelle: keep product as-is
                            aggregatedItems.add(item)
                        }
                    }
                    KitchenItemType.OPTION -> {
                        // Skip options that were already merged into a product
                        if (pair in consumedPairs) {
                            // Already merged as modifier into a product — skip
                        } else {
                            // Option without matching product — keep as standalone
                            aggregatedItems.add(item)
                        }
                    }
                }
            }

            // Drop standalone options whose pair was merged by a PRODUCT later in the list
            aggregatedItems.removeAll { it.type == KitchenItemType.OPTION && (it.name to (it.variantName ?: "")) in consumedPairs }

            // The id is the lookup token, which in gang mode is the bare order number, not a row's
            // rawId.
            KitchenOrder(
                id = orderKey,
                orderNumber = entry.orderNumber,
                tableLabel = entry.tableLabel,
                orderedAt = entry.orderedAt,
                0L,
                zielId = entry.zielId,
                isHighPriority = when {
                    // Example: priority 2 gives HIGH, -1 gives PAUSED, and 0 gives NORMAL.
                    entry.priority > 0 -> OrderPriority.HIGH
                    entry.priority < 0 -> OrderPriority.PAUSED
                    else -> OrderPriority.NORMAL
                },
                activeCourse = entry.actualCourse,
                status = entry.status,
                items = aggregatedItems,
                orderInfo = entry.orderInfo,
                waiterName = entry.waiterName,
                waiterUserId = entry.waiterUserId,
                zielSplit = entry.zielSplit
            )
        }
    }

}
