/*
 * Keeps the waiter view's order list in ordersState. The init block launches
 * ObservedChangesCollector on an IO scope; when the injected observer is an OrderChangeObserver,
 * it also routes that observer's debounced database changes into changeEvents. sendCourse emits
 * into the same flow after its write. A reload runs the waiter query, lets KitchenOrderLoader
 * build KitchenOrders and turns each one into a WaiterOrder whose courses are grouped by gang id.
 * updatePriority edits only the published list, so the next reload replaces its change.
 */
package com.velralor.pos.kds.data.repositoryimp

import app.di.ConfigProvider
import app.di.DatabaseProvider
import app.di.ResourcesHolder
import app.kds.DatabaseBinding
import app.kds.KitchenOrderLoader
import app.kds.OrderDataSource
import app.kds.prefs.ChangeObserver
import app.kds.prefs.KdsOrderRepository
import com.velralor.pos.db.Datenbankzugriff
import com.velralor.pos.kds.data.model.KitchenOrder
import com.velralor.pos.kds.data.model.OrderPriority
import com.velralor.pos.kds.data.source.observer.OrderChangeObserver
import com.velralor.pos.kds.domain.model.CourseStatus
import com.velralor.pos.kds.domain.model.GangMode
import com.velralor.pos.kds.domain.model.OrderStatus
import com.velralor.pos.kds.domain.model.WaiterCourse
import com.velralor.pos.kds.domain.model.WaiterCourseItem
import com.velralor.pos.kds.domain.model.WaiterKitchenItem
import com.velralor.pos.kds.domain.model.WaiterOrder
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Orders of the waiter view (one table or all tables), with the courses the waiter sends to the
 * kitchen. [changeEvents] asks for a reload; the database observer feeds it as well.
 */
class WaiterOrderRepository @Inject constructor(
    val database: OrderDataSource,
    private val kitchenOrderLoader: KitchenOrderLoader,
    private val databaseProvider: DatabaseProvider,
    private val configProvider: ConfigProvider,
    private val resourcesHolder: ResourcesHolder,
    private val changeObserver: ChangeObserver?,
) : KdsOrderRepository {

    /**
     * Starts empty, so collectors see an empty list until the first reload publishes.
     */
    val ordersState = MutableStateFlow<List<WaiterOrder>>(emptyList())
    // replay 1: the view model's first event, sent before the collector below listens, still loads the orders
    val _changeEvents = MutableSharedFlow<Unit>(replay = 1, extraBufferCapacity = 1)
    /**
     * Exposes the mutable flow itself, so outside callers can emit reload requests too.
     */
    val changeEvents: MutableSharedFlow<Unit> get() = _changeEvents

    /** Target (table) whose orders are shown; -1 shows all. */
    var orderIdFilter: Long = -1L
    /** Split of the target; -1 shows all splits. */
    var zielSplitFilter: Int = -1

    /**
     * Under SupervisorJob a failing child does not cancel the scope or the other coroutines in it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Computed on first use and then reused by every reload, so a later change of the station's
     * gang setting is not seen by this instance. Any nonzero stored value enables gang mode. The
     * injected DatabaseProvider must be a DatabaseBinding, or the first access throws
     * ClassCastException.
     */
    private val gangMode: GangMode by lazy {
        val ausgabestelleId = Datenbankzugriff.ausgabestelleId
        if ((databaseProvider as DatabaseBinding).datenbankzugriff.getGangMode(ausgabestelleId) != 0) GangMode.ENABLED
        else GangMode.DISABLED
    }

    init {
        // Runs on the IO scope, so init returns at once; a null or differently typed
        // changeObserver skips the database hookup on the next line.
        scope.launch { ObservedChangesCollector(this@WaiterOrderRepository).collect() }
        (changeObserver as? OrderChangeObserver)?.start { _changeEvents.tryEmit(Unit) }
    }

    /** Loads the active orders with the waiter split and publishes them in [ordersState]. */
    fun reloadOrders() {
        // use closes the cursor once the loader has built the orders; a null cursor yields an
        // empty list, which still replaces the published one.
        val orders = database.db.ladeBestellungenKdsWaiter(gangMode.toLong(), false)?.use { cursor ->
            kitchenOrderLoader.buildOrders(cursor, gangMode, true)
        } ?: emptyList()
        // A new list reaches StateFlow collectors only if it differs by equality from the current
        // one.
        ordersState.value = orders.map { toWaiterOrder(it) }
    }

    /**
     * Changes only the in-memory copy of one order and writes nothing to the database; an unknown
     * orderId leaves the list unchanged.
     */
    fun updatePriority(orderId: Long, priority: OrderPriority) {
        ordersState.value = ordersState.value.map {
            if (it.id == orderId) it.copy(
                isPaused = priority == OrderPriority.PAUSED,
                isHighPriority = priority == OrderPriority.HIGH
            ) else it
        }
    }

    /** Sends [courseId] to the kitchen; returns the number of that course. */
    fun sendCourse(orderId: Long, courseId: Long): Long {
        // The write comes first; the number is then read from the list as it was published before
        // this call.
        database.db.updateBestellungActualCourse(orderId, courseId)
        // Falls back to 0 when the order or the course is not in the current list.
        val number = ordersState.value.firstOrNull { it.id == orderId }
            ?.courses?.firstOrNull { it.id == courseId }?.number ?: 0
        // tryEmit does not suspend; if the buffer is full the event is dropped, and that is
        // harmless because an unconsumed event is already waiting.
        _changeEvents.tryEmit(Unit)
        return number.toLong()
    }

    /** Sends the first course not yet sent; returns its number, or 0 when all are sent. */
    fun sendNextCourse(orderId: Long): Int {
        // Takes the lowest-numbered course that is still NOT_SENT; for example, courses 1 SENT, 2
        // NOT_SENT and 3 NOT_SENT yield course 2. A missing order or no unsent course returns 0.
        val next = ordersState.value.firstOrNull { it.id == orderId }
            ?.courses?.sortedBy { it.number }?.firstOrNull { it.status == CourseStatus.NOT_SENT }
            ?: return 0
        return sendCourse(orderId, next.id).toInt()
    }

    private fun toWaiterOrder(order: KitchenOrder): WaiterOrder {
        // Number of the course now active; Int.MIN_VALUE when no item belongs to activeCourse, so
        // that only gang 0 counts as sent.
        val activeNumber = order.items.firstOrNull { it.gangId == order.activeCourse }?.gangOrder ?: Int.MIN_VALUE
        // A course's number and label come from its first item, so every item of one gang is
        // expected to carry the same gangOrder.
        val courses = order.items.groupBy { it.gangId }.map { (gangId, items) ->
            val number = items.first().gangOrder
            // A course is SENT when its gang id is 0 or its number is at most the active number;
            // for example, an active number of 2 marks courses 1 and 2 SENT and course 3 NOT_SENT.
            WaiterCourse(
                id = gangId,
                number = number,
                sectionLabel = items.first().sectionLabel,
                items = items.map { WaiterCourseItem(it.name, it.quantity, it.isDone, it.isStorno, it.modifiers) },
                status = if (gangId == 0L || number <= activeNumber) CourseStatus.SENT else CourseStatus.NOT_SENT
            )
        }.sortedBy { it.number }
        // Both priority flags come from the OrderPriority held in isHighPriority; a null waiter
        // name becomes an empty string.
        return WaiterOrder(
            id = order.id,
            orderNumber = order.orderNumber,
            createdAt = parseTime(order.orderedAt),
            waiterName = order.waiterName ?: "",
            tableLabel = order.tableLabel,
            zielId = order.zielId,
            isPaused = order.isHighPriority == OrderPriority.PAUSED,
            isHighPriority = order.isHighPriority == OrderPriority.HIGH,
            orderStatus = OrderStatus.fromDbCode(order.status),
            courses = courses,
            items = order.items.map { WaiterKitchenItem(it.id, it.name, it.isDone, it.isStorno) },
            waiterUserId = order.waiterUserId,
            zielSplit = order.zielSplit,
        )
    }

    /**
     * Reads text in the yyyy-MM-dd HH:mm:ss pattern as device-local time.
     */
    private fun parseTime(value: String): Instant = try {
        LocalDateTime.parse(value, TIME_FORMAT).atZone(ZoneId.systemDefault()).toInstant()
    } catch (e: Exception) {
        // Text that cannot be parsed becomes the current instant, so WaiterOrderFlowMapper sorts
        // that order as the newest.
        Instant.now()
    }

    companion object {
        /**
         * DateTimeFormatter is immutable and thread-safe, so one shared instance serves every
         * reload.
         */
        private val TIME_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    }
}
