/*
 * Keeps a list of kitchen orders in a state flow, rebuilds it from the order data source, and
 * writes item done and undone changes back as history entries. loadOrdersPage reads one page under
 * a mutex and reports whether more rows follow. reloadOrders rebuilds the full list and publishes
 * it only when it differs. setItemsDone finds the order in the current list, reloading once if it
 * is absent, writes entries for done items (through a print job when the factory returns one) and
 * for undone items, then reloads. Gang mode and the small screen flag are resolved lazily once and
 * reused by the order queries.
 */
package com.velralor.pos.kds.data.repositoryimp

import com.branovex.core.orm.OModel
import com.velralor.pos.common.HistorySubElement
import com.velralor.pos.db.Datenbankzugriff
import com.velralor.pos.kds.data.model.KitchenItemDoneChange
import com.velralor.pos.kds.data.model.KitchenItemType
import com.velralor.pos.kds.data.model.KitchenOrder
import com.velralor.pos.kds.data.model.PagedResult
import com.velralor.pos.kds.data.repository.KdsRepositoryMarker
import com.velralor.pos.kds.data.repository.RepositoryBase
import com.velralor.pos.kds.data.source.observer.OrderChangeObserver
import com.velralor.pos.kds.domain.model.GangMode
import app.kds.KitchenOrderLoader
import app.kds.OrderDataSource
import printjobs.PrintJobFactory
import app.di.DatabaseProvider
import app.di.ResourcesHolder
import app.kds.prefs.ChangeObserver
import app.log.AppLog

import javax.inject.Inject
import javax.inject.Named

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class KitchenOrderRepositoryImpl @Inject constructor(
    private val db: OrderDataSource,
    val kitchenOrderLoader: KitchenOrderLoader,
    @Named("main") val changeObserver: ChangeObserver?,
    private val printJobFactory: PrintJobFactory?,
    val databaseProvider: DatabaseProvider,
    val screenSizeDetector: ResourcesHolder,
): KdsRepositoryMarker, RepositoryBase {

    /**
     * Holds the latest list published by reloadOrders; setItemsDone searches it before touching
     * the database, so it must be filled for lookups to avoid a reload.
     */
    val orders = MutableStateFlow<List<KitchenOrder>>(emptyList())

    val dataSource: OrderDataSource
        get() = db

    // Background scope on the IO dispatcher
    var scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Starts at 0 and only getNextPage changes it.
     */
    private var currentPage = 0

    /**
     * Both lazy values are computed on first access and then cached for the life of this
     * repository, so later queries keep using the first result.
     */
    private val gangMode by lazy { RepositoryAction(this, 1).invoke() as GangMode }
    val smallScreen by lazy { RepositoryAction(this, 2).invoke() as Boolean }

    /**
     * Serializes loadOrdersPage calls only; reloadOrders and setItemsDone run without it.
     */
    private val mutex = Mutex()
    // Current gang mode for calls
    val currentGangMode: GangMode
        get() = gangMode

    /**
     * hasMore compares the rows seen so far with the total count, e.g. offset=20, a page of 10 and
     * total=35 gives 30 < 35, so true; with total=30 it is false.
     */
    suspend fun loadOrdersPage(offset: Int, limit: Int): PagedResult =
        mutex.withLock {
            try {
                AppLog.info(OModel.TAG, "loadOrdersPage offset=$offset limit=$limit gangMode=$currentGangMode")
                // use closes the cursor once the orders are built; a null cursor yields an empty
                // page.
                val page = db.db.ladeBestellungenPaged(currentGangMode.toLong(), smallScreen, false, limit, offset)?.use { cursor ->
                    kitchenOrderLoader.buildOrders(cursor, currentGangMode, false)
                } ?: emptyList()
                val total = db.db.countOrders(currentGangMode.toLong(), false)
                val hasMore = offset + page.size < total
                AppLog.info(OModel.TAG, "loadOrdersPage done: page=${page.size} total=$total hasMore=$hasMore")
                PagedResult(page, hasMore, total)
            } catch (e: Exception) {
                AppLog.warn(OModel.TAG, "loadOrdersPage failed", e)
                // Rethrown after logging so the caller sees the failure; withLock still releases
                // the mutex.
                throw e
            }
        }

    override fun getCurrentPage(): Int = currentPage

    /** true moves to the next page, false back to page 0. */
    override fun getNextPage(isNext: Boolean) {
        currentPage = if (isNext) currentPage + 1 else 0
    }

    /**
     * Not a suspend function, so the query runs on the caller's thread.
     */
    fun reloadOrders(){
        AppLog.info(OModel.TAG, "reloadOrders() started gangMode=$currentGangMode smallScreen=$smallScreen")
        val newOrders = try {
            db.db.ladeBestellungen(currentGangMode.toLong(), smallScreen, false)?.use { cursor ->
                kitchenOrderLoader.buildOrders(cursor, currentGangMode, false)
            } ?: emptyList()
        } catch (e: Exception) {
            AppLog.warn(OModel.TAG, "reloadOrders() failed", e)
            throw e
        }
        try {
            // List equality compares orders element by element, so a reload that finds the same
            // orders leaves the flow value untouched.
            if (newOrders != orders.value) {
                orders.value = newOrders
            }
            AppLog.info(OModel.TAG, "reloadOrders() done: orders=${newOrders.size}")
        } catch (e: Exception) {
            AppLog.warn(OModel.TAG, "reloadOrders() failed", e)
            throw e
        }
    }

    suspend fun setItemsDone(orderId: Long, changes: List<KitchenItemDoneChange>) {
        // An empty change list returns before any logging, database write or reload.
        if (changes.isEmpty()) return
        try {
            val markDone = changes.count { it.isDone }
            val markUndone = changes.size - markDone
            AppLog.info(OModel.TAG, "setItemsDone orderId=$orderId markDone=$markDone markUndone=$markUndone")
            // Reloads only when the id is missing from the cached list; if the reload throws, the
            // outer catch logs and rethrows it.
            val order = orders.value.firstOrNull { it.id == orderId } ?: run {
                reloadOrders()
                orders.value.firstOrNull { it.id == orderId }
            }
            if (order == null) {
                AppLog.warn(OModel.TAG, "setItemsDone: order $orderId not found even after reload, skipping")
                return
            }
            val itemById = order.items.associateBy { it.id }
            val changesForMarkDone = changes.filter { it.isDone }
            val changesForMarkUndone = changes.filter { !it.isDone }
            // Each change carries several item ids, and ids not found in the order are dropped,
            // e.g. ids [4, 9] with only 4 loaded give just item 4.
            val itemsForMarkDone = changesForMarkDone.flatMap { c -> c.id.mapNotNull { id -> itemById[id] } }
            if (itemsForMarkDone.isNotEmpty()) {
                val printJob = printJobFactory?.buildPrintJob(itemsForMarkDone, orderId)
                // Without a print job, storno items and items already done are left out, and
                // history is written with no print data.
                if (printJob == null){
                    val itemsToLog = itemsForMarkDone.filter { !it.isStorno && !it.isDone }
                    val historyElements = itemsToLog.map { item ->
                        HistorySubElement(item.id, 0, item.type.dbCode.toLong(), orderId, item.produktOptionId, null)
                    }
                    if (historyElements.isNotEmpty()) {
                        db.db.ProduktBearbeitet(ArrayList(historyElements), true, null)
                    }
                }else{
                    // Print data is built only when the job carries a printer map; otherwise null
                    // is stored on the job and passed on.
                    val printData = if(printJob.printerMap == null) null else Datenbankzugriff.printErzeuger(printJob.printerMap, false, null)
                    printJob.printData = printData
                    db.db.ProduktBearbeitet(printJob.historyElements, true, printData)
                }
            }
            if (changesForMarkUndone.isNotEmpty()) {
                // Items missing from the loaded order are looked up in the database
                val historyElements = ArrayList<HistorySubElement>()
                for (c in changesForMarkUndone) {
                    for (itemId in c.id) {
                        val item = itemById[itemId]
                        // Known storno items are skipped; ids absent from the loaded order are
                        // read from the database, and an id with no stored row is skipped by
                        // continue.
                        val (id, itemType, produktOptionId) = if (item != null) {
                            if (item.isStorno) continue
                            Triple(item.id, item.type, item.produktOptionId)
                        } else {
                            val meta = db.db.loadUndoItemMeta(orderId, itemId)?.let { r ->
                                Datenbankzugriff.UndoItemMeta(r.id, orderId, r.produktOptionId, r.type)
                            } ?: continue
                            Triple(meta.id, KitchenItemType.fromDbCode(meta.type), meta.produktOptionId)
                        }
                        historyElements.add(HistorySubElement(id, 0, itemType.dbCode.toLong(), orderId, produktOptionId, null))
                    }
                }
                if (historyElements.isNotEmpty()) {
                    // Passes false where the done path passes true, with no print data.
                    db.db.ProduktBearbeitet(historyElements, false, null)
                }
            }
        } catch (e: Exception) {
            AppLog.warn(OModel.TAG, "setItemsDone failed orderId=$orderId", e)
            throw e
        }
        // A failing reload here is only logged, since the database writes above have already been
        // made.
        try {
            reloadOrders()
        } catch (e: Exception) {
            AppLog.warn(OModel.TAG, "setItemsDone: post-reload failed", e)
        }
    }

    /**
     * Acts only while the observer reports it is observing; clearing the scope, listener and flag
     * makes a second call a no-op.
     */
    fun stopObservingChanges() {
        AppLog.info(OModel.TAG, "stopObservingChanges()")
        val observer = changeObserver
        if (observer != null) {
            // The injected observer is used as an OrderChangeObserver to reach its content
            // observer, scope and state.
            val orderObserver = observer as OrderChangeObserver
            if (orderObserver.isObserving) {
                orderObserver.context.contentResolver.unregisterContentObserver(orderObserver.contentObserver)
                orderObserver.scope?.cancel()
                orderObserver.scope = null
                orderObserver.listener = null
                orderObserver.isObserving = false
            }
        }
    }
}
