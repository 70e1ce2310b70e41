/*
 * Turns one KitchenOrder into the OrderUiModel that a kitchen card renders. It builds the elapsed,
 * date and clock labels from the ordered-at text, then groups items into sections by label. Within
 * each section, items merge into products by name, variant and cancel flag, and each product
 * splits into sub-rows by comment and modifiers. All time math is measured against the currentTime
 * argument rather than the system clock, so a given instant always yields the same result. The
 * companion helpers build the sub-row grouping key and a display subtitle.
 */
package app.kds.lambdas

import android.content.Context
import app.kds.status.TimeStatusCalculator
import app.log.AppLog
import app.ui.labels.ElapsedTimeFormatter
import app.ui.labels.TimeLabels
import com.velralor.pos.kds.R
import com.velralor.pos.kds.data.model.KitchenItemType
import com.velralor.pos.kds.data.model.KitchenOrder
import com.velralor.pos.kds.data.model.OrderPriority
import com.velralor.pos.kds.domain.model.OrderStatus
import com.velralor.pos.kds.presentation.viewmodel.OrderAction
import com.velralor.pos.kds.presentation.viewmodel.OrderCourseUiModel
import com.velralor.pos.kds.presentation.viewmodel.OrderProductUiModel
import com.velralor.pos.kds.presentation.viewmodel.OrderUiModel
import com.velralor.pos.kds.presentation.viewmodel.SubOrderItemUiModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.Duration
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeParseException
import javax.inject.Inject

/**
 * Keeps no state of its own between calls. Each result depends only on the arguments, the injected
 * formatters and the string resource used for unlabeled items.
 */
class OrderUiMapper @Inject constructor(
    val timeFormatter: ElapsedTimeFormatter,
    val statusCalculator: TimeStatusCalculator,
    @ApplicationContext val context: Context
) {

    /**
     * cautionMin and lateMin are minute thresholds, read only when useDbStatus is false.
     * isCompletedView decides which sections survive the filter below.
     */
    fun toOrderUiModel(
        order: KitchenOrder, 
        cautionMin: Int, 
        lateMin: Int,
        useDbStatus: Boolean,
        currentTime: Instant,
        isCompletedView: Boolean
    ): OrderUiModel {
        val orderedAt = order.orderedAt
        val times = try {
            // orderedAt is parsed as a local date-time and placed in the device's default zone. A
            // negative gap is clamped to zero, so an order stamped 12:10 seen at 12:05 reads as 0
            // minutes.
            val time = LocalDateTime.parse(orderedAt, timeFormatter.parser)
            val elapsed = timeFormatter.formatElapsed(
                Duration.between(time.atZone(ZoneId.systemDefault()).toInstant(), currentTime).toMinutes().coerceAtLeast(0L)
            )
            TimeLabels(elapsed, time.format(timeFormatter.dateFormatter()), time.format(timeFormatter.clockFormatter))
        } catch (e: DateTimeParseException) {
            AppLog.w("OrderTimeFormatter", "Failed to parse date for time labels: $orderedAt")
            TimeLabels("", orderedAt, orderedAt)
        } catch (e: Exception) {
            AppLog.w("OrderTimeFormatter", "Unexpected error formatting time labels")
            TimeLabels("", orderedAt, orderedAt)
        }
        
        val groupedItems = order.items
        val activeGangId = order.activeCourse
        val noSectionLabel = context.getString(R.string.order_card_no_section_label)

        // Null or blank labels share one bucket named by the resource string. Sections are ordered
        // by their smallest gangOrder: "Main" holding orders 2 and 1 comes before "Dessert"
        // holding 3. minOf cannot throw here because groupBy never creates an empty group.
        val courses = groupedItems.groupBy { it.sectionLabel?.takeIf { s -> s.isNotBlank() } ?: noSectionLabel }.entries
            .sortedBy { (_, items) -> items.minOf { it.gangOrder } }
            .map { (label, items) ->
                
                val hasActiveOrUnfinished = items.any { !it.isStorno && !it.isDone }
                val hasNonStorno = items.any { !it.isStorno }
                // gangId 0 is treated as unassigned. A course counts as active if any of its items
                // carries the order's activeCourse id.
                val isActiveCourse = items.any { it.gangId == activeGangId }
                val hasUnassigned = items.any { it.gangId == 0L }
                
                // All non-cancelled items done, or the course is active or unassigned
                val isPartiallyCompleted = (hasNonStorno && !hasActiveOrUnfinished) || isActiveCourse || hasUnassigned
                
                // Options with modifiers are kept apart per modifier set
                val rawProducts = items.groupBy { 
                    // Every key ends with the storno flag, so a cancelled copy and a live copy of
                    // the same product become separate entries. Option modifiers are joined in
                    // their given order, so ["a","b"] and ["b","a"] produce different keys.
                    if (it.type == KitchenItemType.OPTION && it.modifiers.isNotEmpty()) {
                        it.name + "\t" + (it.variantName ?: "") + "\t" + "${it.modifiers.joinToString("|")}\t${it.isStorno}"
                    } else {
                        it.name + "\t" + (it.variantName ?: "") + "\t${it.isStorno}"
                    }
                }.map { (productKey, productItems) ->
                    val firstItem = productItems.first()
                    
                    val areAllItemsOptions = productItems.all { it.type == KitchenItemType.OPTION }
                    // Only a group made entirely of options with exactly one non-blank modifier
                    // gets a combined name, for example "Extra(Cheese)". Two or more modifiers
                    // make singleOrNull return null, and the plain name is used.
                    val modifierName = if (areAllItemsOptions) {
                        firstItem.modifiers.singleOrNull()?.takeIf { it.isNotBlank() }
                    } else null
                    val displayName = if (modifierName != null) "$modifierName(${firstItem.name})" else firstItem.name
                    
                    val variant = firstItem.variantName?.takeIf { it.isNotBlank() }
                    // True if any item has a non-blank comment or, for non-option products, any
                    // modifiers. The same flag is copied into every sub-row of the product.
                    val hasProductLevelComment = productItems.any { 
                        (it.comment != null && it.comment.isNotBlank()) || (!areAllItemsOptions && it.modifiers.isNotEmpty())
                    }

                    // For all-option products, modifiers are left out of the sub-row key because
                    // they are already part of the product key, so rows split only by comment.
                    // Each row sums its quantities and collects all underlying item ids.
                    val subItems = productItems.groupBy { 
                        val mods = if (areAllItemsOptions) emptyList() else it.modifiers
                        buildGroupKey(it.comment, mods)
                    }.map { (_, subItemsList) ->
                        SubOrderItemUiModel(
                            id = subItemsList.map { it.id },
                            groupQuantity = subItemsList.sumOf { it.quantity },
                            modifiers = if (areAllItemsOptions) emptyList() else subItemsList.first().modifiers,
                            note = subItemsList.first().comment,
                            isDone = subItemsList.all { it.isDone },
                            hasExtraDescription = hasProductLevelComment,
                            initialDone = subItemsList.all { it.isDone },
                            ausgabestelleName = subItemsList.first().ausgabestelleName
                        )
                    }

                    // isActualProduct is true when every item is done, any item is unassigned, or
                    // any item belongs to the active course.
                    OrderProductUiModel(
                        id = "$label|$displayName|${variant ?: ""}|${firstItem.isStorno}",
                        totalQuantity = productItems.sumOf { it.quantity },
                        name = displayName,
                        subOrderItems = subItems,
                        isDone = productItems.all { it.isDone },
                        isDisabled = productItems.all { it.isDone },
                        isActualProduct = productItems.all { it.isDone } ||
                            productItems.any { it.gangId == 0L } ||
                            productItems.any { it.gangId == activeGangId },
                        ausgabestelleName = productItems.firstOrNull()?.ausgabestelleName,
                        variantName = variant
                    )
                }.sortedBy { it.name.lowercase() }
                
                // In the completed view, a course appears only if some product is
                // done or disabled. Otherwise it appears only if some product is still open. A
                // course failing the test is dropped.
                val shouldShowCourse = if (isCompletedView) {
                    rawProducts.any { it.isDone || it.isDisabled }
                } else {
                    rawProducts.any { !it.isDone && !it.isDisabled }
                }
                
                // Returning null here drops the section through filterNotNull, so an order can end
                // up with no sections at all.
                if (!shouldShowCourse) return@map null

                OrderCourseUiModel(
                    title = label,
                    icon = 2131231351,
                    orders = rawProducts,
                    isActualCourse = isPartiallyCompleted
                )
            }.filterNotNull()
        
        // Cancelled items are ignored. An order with no items, or only cancelled ones, counts as
        // all done, because all() on an empty list is true.
        val allDone = order.items.filterNot { it.isStorno }.all { it.isDone }
        
        val statusUi = if (useDbStatus) {
                // With the status read from the database, an order that is not fully done never
                // shows COMPLETED, even if its stored status says so. It falls back to NEW.
                if (allDone) OrderStatus.COMPLETED else OrderStatus.fromDbCode(order.status).let {
                    if (it == OrderStatus.COMPLETED) OrderStatus.NEW else it
                }
            } else {
                val statusOrderedAt = order.orderedAt
                val currentStatus = OrderStatus.NEW
                // With cautionMin 10 and lateMin 20, 5 minutes gives NEW, 12 gives CAUTION and 25
                // gives LATE. Parsing here uses statusCalculator's parser, not timeFormatter's,
                // and the result is passed through updateIfHigher with NEW as the base.
                if (allDone) OrderStatus.COMPLETED else try {
                    val elapsedMinutes = Duration.between(
                        LocalDateTime.parse(statusOrderedAt, statusCalculator.formatter.parser)
                            .atZone(ZoneId.systemDefault()).toInstant(),
                        currentTime
                    ).toMinutes().coerceAtLeast(0L)
                    val computedStatus = if (elapsedMinutes < cautionMin) currentStatus
                        else if (elapsedMinutes < lateMin) OrderStatus.CAUTION else OrderStatus.LATE
                    OrderStatus.updateIfHigher(currentStatus, computedStatus)
                } catch (e: Exception) {
                    // Any failure, including a parse error, falls back to NEW.
                    AppLog.e("OrderStatusCalculator", "Failed to calculate status for orderedAt: $statusOrderedAt")
                    OrderStatus.NEW
                }
            }
        
        val buttonAction = if (allDone) OrderAction.DONE else OrderAction.START
        // Split index 0 is shown as "a", 1 as "b", ...
        val displayTableLabel = if (order.zielSplit >= 0) "${order.tableLabel}/${('a' + order.zielSplit)}" else order.tableLabel
            
        // isPaused and isHighPriority both read the same isHighPriority field, compared against
        // different OrderPriority values.
        return OrderUiModel(
            id = order.id.toString(),
            orderNumber = order.orderNumber,
            timeLabel = times.timeLabel, 
            tableLabel = displayTableLabel,
            status = statusUi,
            isPaused = order.isHighPriority == OrderPriority.PAUSED,
            isHighPriority = order.isHighPriority == OrderPriority.HIGH,
            createdDateLabel = times.createdDateLabel,
            elapsedLabel = times.elapsedLabel,
            orderInfo = order.orderInfo,
            action = buttonAction,
            orderedAt = order.orderedAt,
            sections = courses
        )
    }

    companion object {
        /**
         * Blank modifiers are dropped and the rest sorted, so ["b","a"] and ["a","b"," "] both
         * become "a|b". A null comment and an empty comment yield the same key, for example
         * "a|b::".
         */
        fun buildGroupKey(comment: String?, rawModifiers: List<String>): String {
            val modifiersSorted = rawModifiers.filter { it.isNotBlank() }.sorted().joinToString("|")
            return "$modifiersSorted::${comment ?: ""}"
        }

        /**
         * Modifiers ["Onion","Bacon"] with comment "no salt" give "Bacon, Onion • no salt". A
         * blank comment counts as absent, and with neither part present the result is an empty
         * string.
         */
        fun buildSubtitle(comment: String?, modifiers: List<String>): String {
            val modsDisplay = modifiers.filter { it.isNotBlank() }.sorted().joinToString(", ")
            val comm = comment?.takeIf { it.isNotBlank() }
            
            return when {
                modsDisplay.isNotBlank() && comm != null -> "$modsDisplay • $comm"
                modsDisplay.isNotBlank() -> modsDisplay
                comm != null -> comm
                else -> ""
            }
        }
    }
}
