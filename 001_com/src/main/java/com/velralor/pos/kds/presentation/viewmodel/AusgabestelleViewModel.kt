/*
 * Runs a kitchen display screen for one issue place. It loads kitchen orders page by page from a
 * repository, maps them to UI models, filters them by completion status and publishes the result
 * through one StateFlow of AusgabestelleUiState and a SharedFlow of one-time events. Three sources
 * request a UI refresh: repository emissions, preference changes and a periodic timer. These
 * requests go through one debounced trigger, and page reloads go through a second debounced
 * trigger, so a burst becomes one pass. User actions change the UI state first and are then
 * written on the I/O dispatcher. A mutex-guarded in-memory undo stack holds inverse item changes
 * and bulk-done snapshots, and the snapshots are re-applied to fresh order lists until they are
 * removed.
 */
package com.velralor.pos.kds.presentation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velralor.pos.kds.data.model.KitchenOrder
import com.velralor.pos.kds.data.model.UndoEntry
import com.velralor.pos.kds.data.repository.ColumnCountRepository
import com.velralor.pos.kds.data.repository.KdsRepositoryMarker
import com.velralor.pos.kds.data.repository.RepositoryBase
import com.velralor.pos.kds.data.repository.WrappedFlow
import com.velralor.pos.kds.data.repositoryimp.KitchenOrderRepositoryImpl
import com.velralor.pos.kds.data.source.pref.PrefsFlowProducer
import app.logout.UserSession
import app.kds.prefs.KdsUiPreferences
import kotlinx.coroutines.flow.Flow
import com.velralor.pos.kds.data.source.pref.KdsUiPrefs
import com.velralor.pos.kds.domain.model.OrderCompletionFilter
import com.velralor.pos.kds.domain.usecase.LoadActiveOrdersUseCase
import com.velralor.pos.kds.domain.usecase.OrderListUseCase
import com.velralor.pos.kds.domain.usecase.OrderRepositoryUseCase
import com.velralor.pos.kds.domain.usecase.OrderStatusUseCase
import com.velralor.pos.kds.domain.usecase.OrderStatusUseCase2
import com.velralor.pos.kds.domain.usecase.OrderSyncUseCase
import com.velralor.pos.kds.domain.usecase.SetOrderStatusFlagsUseCase
import com.velralor.pos.kds.domain.usecase.UpdateChangesUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import app.kds.intent.GetNewOrderIntentUseCase
import java.time.Instant
import javax.inject.Inject
import javax.inject.Named
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import app.log.AppLog
import app.kds.lambdas.OrderUiMapper
import app.kds.beep.OrderBeepNotifier
import app.kds.prefs.PreferencesRepository
import com.velralor.pos.kds.data.model.KitchenItemDoneChange
import com.velralor.pos.kds.domain.model.OrderStatus
import kotlinx.coroutines.sync.withLock
import com.velralor.pos.kds.data.model.PagedResult
import java.util.concurrent.CancellationException
import com.velralor.pos.kds.data.model.BestellungStatusUpdate
import android.content.Context
import android.content.Intent
import com.branovex.core.orm.OModel
import com.velralor.pos.db.Datenbankzugriff
import com.velralor.pos.gui.Bestellung
import com.velralor.pos.gui.Tische
import app.kds.OrderDataSource
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.coroutineContext
import com.velralor.pos.kds.domain.model.IncompleteClickAction
import com.velralor.pos.kds.data.repositoryimp.RepositoryAction
import com.velralor.pos.kds.data.source.observer.OrderChangeObserver
import com.velralor.pos.kds.domain.model.OrderListDisplayMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

/**
 * ViewModel for the Ausgabestelle kitchen display screen.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@HiltViewModel
class AusgabestelleViewModel @Inject constructor(
    private val repository: KdsRepositoryMarker,
    private val lifecycle: RepositoryBase,
    private val observeKitchenOrders: OrderStatusUseCase,
    internal val markKitchenItemsDone: UpdateChangesUseCase,
    internal val refreshKitchenOrders: OrderSyncUseCase,
    private val loadOrdersPage: OrderListUseCase,
    private val loadAllActiveOrders: LoadActiveOrdersUseCase,
    private val setOrderPaused: OrderStatusUseCase2,
    private val setOrderHighPriority: OrderRepositoryUseCase,
    private val setOrderStatusFlag: SetOrderStatusFlagsUseCase,
    private val preferencesRepository: PreferencesRepository,
    internal val orderBeepNotifier: OrderBeepNotifier?,
    private val orderUiMapper: OrderUiMapper,
    private val getNewOrderIntentUseCase: GetNewOrderIntentUseCase,
    private val ioDispatcher: CoroutineDispatcher,
    @Named("KdsUiRefreshIntervalMs") private val uiRefreshIntervalMs: Long
) : ViewModel() {

    /**
     * TAG labels log lines. The debounce delay merges refresh or reset requests that arrive less
     * than 50 ms apart. MAX_UNDO_STACK_SIZE names the bound of 50 undo entries that every push
     * site in this class keeps.
     */
    companion object {
        private const val TAG = "AusgabestelleVM"
        private const val UI_REFRESH_DEBOUNCE_MS = 50L
        private const val MAX_UNDO_STACK_SIZE = 50
    }

    /**
     * Holds the single screen state. Both the main thread and the I/O dispatcher write it through
     * update, which applies each change atomically so that concurrent edits to different fields
     * are not lost.
     */
    private val _uiState = MutableStateFlow(AusgabestelleUiState(emptyList(), true, null))

    val uiState: StateFlow<AusgabestelleUiState> = _uiState.asStateFlow()

    // Events as SharedFlow for one-time events
    private val _events = MutableSharedFlow<AusgabestelleUiEvent>()

    /**
     * Read-only view of the event stream. The backing flow has no replay, so an event emitted
     * while nothing collects is dropped and is not shown later.
     */
    val events: SharedFlow<AusgabestelleUiEvent> = _events

    /**
     * Holds the paged orders currently known to the screen. A reset replaces the list,
     * loadNextPage extends it, and the repository collector overwrites it. The debounced refresh
     * reads it again at the moment it runs, so it always maps the newest value rather than the
     * value present when the trigger fired.
     */
    internal val latestKitchenOrders = MutableStateFlow<List<KitchenOrder>>(emptyList())

    /** Full list of active kitchen orders (not paginated). */
    private val allActiveKitchenOrders = MutableStateFlow<List<KitchenOrder>>(emptyList())

    /**
     * The buffer lets tryEmit from non-suspending callers store a request while the collector is
     * busy. Replay 1 delivers a request emitted before the collector has started.
     */
    private val uiRefreshTrigger = MutableSharedFlow<Unit>(replay = 1, extraBufferCapacity = 1)

    /**
     * Replay matters here because loadFirstPage in init may emit before the launched collector
     * subscribes. Without it that first reset would be lost and the screen would stay empty until
     * another trigger arrived.
     */
    private val pageResetTrigger = MutableSharedFlow<Unit>(replay = 1, extraBufferCapacity = 1)

    /**
     * Each reset sets this to the ids of the orders it loaded. It is internal so that helper
     * classes working on this ViewModel can compare incoming orders against it.
     */
    internal var previousOrderIds: Set<Long> = emptySet()

    /**
     * Holds the orders mapped in the last updateUiOrders pass, keyed by id. The next pass compares
     * against it to find status rank increases. It is empty before the first pass, so that pass
     * never syncs flags.
     */
    private var previousMappedById: Map<String, OrderUiModel> = emptyMap()

    /** Undo stack for the current session (in-memory only), guarded by [undoMutex]. */
    internal val undoStack = ArrayList<UndoEntry>()

    /**
     * Guards undoStack against the coroutines on the main and I/O dispatchers that push, pop and
     * scan it. Every shown caller of updateCanUndoFlag also holds this lock.
     */
    internal val undoMutex = Mutex()

    /**
     * Both trigger collectors are launched before loadFirstPage fires its reset, so the request is
     * picked up, either directly or through the replay buffer.
     */
    init {
        AppLog.info(TAG, "KDS ViewModel init: starting initial load and observation")

        // Debounced UI refresh trigger
        viewModelScope.launch(ioDispatcher) {
            // collectLatest cancels a mapping pass that is still running when a newer request
            // arrives. updateUiOrders checks for that cancellation on every order. Example:
            // requests at 0, 20 and 40 ms lead to one pass at about 90 ms. That pass skips the
            // prep summaries (refreshPrep false) and maps the raw latest list without any pending
            // bulk-done patch.
            uiRefreshTrigger
                .debounce(UI_REFRESH_DEBOUNCE_MS)
                .collectLatest {
                    // A newer trigger cancels the running mapping and starts fresh.
                    updateUiOrders(
                        latestKitchenOrders.value,
                        Instant.now(),
                        _uiState.value.orderCompletionFilter,
                        refreshPrep = false,
                        preserveMissing = false
                    )
                }
        }

        // Page reset trigger: page refresh only.
        viewModelScope.launch(ioDispatcher) {
            // Each debounced reset runs a ResetPageLoader on this ViewModel. A reset that arrives
            // while another is still running cancels the older one through collectLatest.
            pageResetTrigger
                .debounce(UI_REFRESH_DEBOUNCE_MS)
                .collectLatest {
                    ResetPageLoader(this@AusgabestelleViewModel).run()
                }

        }

        // Periodic UI refresh.
        if (uiRefreshIntervalMs > 0) {
            // Launched without the I/O dispatcher, so the loop runs on the viewModelScope default
            // dispatcher. It only emits a trigger there and does no mapping. isActive ends the
            // loop once the scope is cancelled in onCleared.
            viewModelScope.launch {
                while (isActive) {
                    delay(uiRefreshIntervalMs)
                    requestUiRefresh()
                }
            }
        }

        // Only emits the reset trigger. The actual load happens in the reset collector above,
        // after the debounce.
        loadFirstPage()

        // Get ausgabestelleName from database and initialize UI state with preferences
        viewModelScope.launch(ioDispatcher) {
            // Get ausgabestelleName from repository database
            val repo = repository as KitchenOrderRepositoryImpl
            // The casts on these lines throw ClassCastException if the injected repository or
            // preferences repository is of another type. Every other cast in this class has the
            // same requirement.
            val db = repo.dataSource.db
            // This station name is what dialog building and prep summaries match items against.
            // resetAndLoadFirstPage reads it again from the database on each reset.
            val name = db.getAusgabestelleName()
            
            // Initialize UI state with ausgabestelleName and current preferences (single emit).
            val prefsRepo = preferencesRepository as ColumnCountRepository
            val p = prefsRepo.preferences

            // The preferences are read once into a snapshot so that the single update below
            // publishes them all together. Both panel flags default to true when the key is
            // missing.
            val snap = PrefsSnapshot(
                clickAction = p.getIncompleteClickAction(),
                showIncompletePanel = p.prefs.getBoolean("pref_key_show_incomplete_panel", true),
                showNonActionableList = p.prefs.getBoolean("pref_key_show_non_actionable_list", true),
                listMode = p.getOrderListDisplayMode(),
                fontSizeSp = p.getFontSizeSp(),
                columnCount = p.getColumnCount(),
            )

            // Only the name and the preference fields change here. Orders, filter and pagination
            // stay as they are, so a reset that already finished is not overwritten.
            _uiState.update { current ->
                current.copy(
                    currentIssuePlaceName = name,
                    incompleteClickAction = snap.clickAction,
                    showIncompleteOrdersPanel = snap.showIncompletePanel,
                    showNonActionableItemsList = snap.showNonActionableList,
                    listMode = snap.listMode,
                    fontSizeSp = snap.fontSizeSp,
                    columnCount = snap.columnCount
                )
            }
        }

        // Observe preference changes to update UI state in real-time
        val repoPrefs = preferencesRepository as ColumnCountRepository
        // The callback flow is fed by PrefsFlowProducer and wrapped, then cast unchecked to a flow
        // of KdsUiPreferences. flowOn moves the producing side to the I/O dispatcher, and onEach
        // runs in viewModelScope until the ViewModel is cleared.
        val kdsPreferences = repoPrefs.preferences
        @Suppress("UNCHECKED_CAST")
        (WrappedFlow(callbackFlow<KdsUiPrefs> { PrefsFlowProducer(kdsPreferences)(this) }, 0) as Flow<KdsUiPreferences>)
            .flowOn(ioDispatcher)
            .onEach {
// When the completion-status filter is not ACTIVE, keep the panel hidden
// regardless of the "Show incomplete items panel" setting.
                _uiState.update { current ->
                    val effectiveShowPanel =
                        it.showIncompletePanel &&
                                current.orderCompletionFilter == OrderCompletionFilter.ACTIVE

                    // Example: with the panel setting on and the filter COMPLETED,
                    // effectiveShowPanel is false. After switching back, onToggleCompletionFilter
                    // computes the same rule again from the stored preference.
                    current.copy(
                        incompleteClickAction = it.clickAction,
                        showIncompleteOrdersPanel = effectiveShowPanel,
                        showNonActionableItemsList = it.showNonActionableList,
                        listMode = it.orderListDisplayMode,
                        fontSizeSp = it.fontSizeSp,
                        columnCount = it.columnCount
                    )
                }


                // Refresh UI model for rendering
                requestUiRefresh()
            }
            .launchIn(viewModelScope)

        // Listen to order changes via the repository StateFlow
        viewModelScope.launch(ioDispatcher) {
            // The use case exposes its repository, and the orders flow of the concrete
            // implementation is observed directly. Each emission runs the whole block in order:
            // load all active orders, store both lists, request a refresh, log, then hand the list
            // to KitchenOrdersCollector.
            val repo = observeKitchenOrders.repository as KitchenOrderRepositoryImpl
            repo.orders.asStateFlow()
                .drop(1) // Skip the initial value (already handled by loadFirstPage())
                .collect { orderList ->
                    // Fetch all active orders (not paginated).
                    val allActive = try {
                        // Loads every active order, not just the loaded pages. Bulk operations and
                        // prep summaries need this full list.
                        loadAllActiveOrders()
                    } catch (e: Exception) {
                        AppLog.e(TAG, "Failed to load all active orders for grouping", e)
                        // On failure the full list becomes empty. computeBulkOperation then falls
                        // back to latestKitchenOrders through ifEmpty, so a tap in the prep panel
                        // still finds items among the loaded pages.
                        emptyList()
                    }
                    // Both lists are stored before the refresh is requested, so the debounced pass
                    // and any bulk tap that follows see this emission.
                    allActiveKitchenOrders.value = allActive
                    latestKitchenOrders.value = orderList
                    requestUiRefresh()
                    AppLog.info(TAG, "Orders updated: size=${orderList.size}")

                    // New orders beep; the page list is then reloaded from page 1.
                    KitchenOrdersCollector(this@AusgabestelleViewModel).emit(orderList)
                }
        }
    }

    /**
     * Load next page for PagingState: false = page 0 (first page), true = next page.
     */
    fun loadNextOrders(isNext: Boolean) {
        // Public paging entry. false restarts at the first page and true moves one page on. Both
        // paths go through loadOrders.
        AppLog.info(TAG, "loadNextOrders called: isNext=$isNext, pageSize=${_uiState.value.pagination.pageSize}")
        loadOrders(isNext)
    }

    /** Load page 0 through the page reset. */
    private fun loadFirstPage() {
        // The reset path is debounced, so repeated refresh requests such as refreshOrdersFromDb
        // collapse into one load.
        AppLog.info(TAG, "loadFirstPage triggered")
        // Emits only; resetAndLoadFirstPage or the ResetPageLoader does the work later.
        requestPageReset()
    }

    /**
     * 'isNext' value means:
     * false -- first page load, true -- move to the next page.
     */
    private fun loadOrders(isNext: Boolean) {
        // Only sets the loading flag. The launch below runs whether or not a load of the same kind
        // was already running.
        setLoadingIfNeeded(isNext)

        viewModelScope.launch(ioDispatcher) {
            /**
             * isNext = true: move to the next page (page + 1).
             * isNext = false: reset to page 0.
             */
            lifecycle.getNextPage(isNext)
            // getNextPage changes the page counter held in lifecycle, and getCurrentPage then
            // reads it. These two calls must stay in this order or the wrong page is requested.
            val page = lifecycle.getCurrentPage()
            val pageSize = _uiState.value.pagination.pageSize
            AppLog.info(TAG, "loadOrders: Loading page $page (size=$pageSize), isNext=$isNext")
            // The page size comes from the current UI pagination state. The loaded page reaches
            // the screen through the repository flow that init collects, not through a return
            // value.
            loadOrdersPage(page, pageSize)
            // Orders are observed via Repository StateFlow
        }
    }

    /**
     * Sets isLoadingMore for next-page loads and isLoading for first-page loads.
     */
    private fun setLoadingIfNeeded(isNext: Boolean) {
        _uiState.update { currentState ->
            val isCurrentlyLoading = (isNext && currentState.pagination.isLoadingMore) ||
                    (!isNext && currentState.isLoading)

            // update is inline, so this return leaves setLoadingIfNeeded itself and writes
            // nothing. Example: isNext true while isLoadingMore is already true keeps the state
            // unchanged.
            if (isCurrentlyLoading) return

            if (isNext) currentState.copy(pagination = currentState.pagination.copy(isLoadingMore = true))
            else currentState.copy(isLoading = true)
        }
    }

    /**
     * Does nothing unless the dialog is open. It checks every actual product and sub-item in the
     * dialog, then applies the changes, which also closes the dialog.
     */
    private fun applyAllAndClose() {
        if (!_uiState.value.isUpdateDialogVisible) {
            return
        }
        toggleEntireOrder(true)
        applyDialogChanges()
    }

    /**
     * Applies the open dialog. It compares each sub-item's isDone with its initialDone, updates
     * the shown order optimistically, closes the dialog, then writes the differences and pushes
     * their inverse onto the undo stack. A failed write triggers a page reset, which reloads the
     * real state.
     */
    private fun applyDialogChanges() {
        val currentState = _uiState.value
        val order = currentState.selectedOrderForUpdate ?: return
        val dialogSections = currentState.dialogSections.toList()
        val dialogProducts = dialogSections.flatMap { it.orders }
        val dialogSubOrders = dialogProducts.flatMap { it.subOrderItems }
        val itemsToMarkDone = dialogSubOrders.filter { !it.initialDone && it.isDone }
        // Example: a sub-item with initialDone false and isDone true becomes a done change, one
        // with true and false becomes an undone change, and sub-items whose two flags match
        // produce no change.
        val itemsToMarkUndone = dialogSubOrders.filter { it.initialDone && !it.isDone }

        val changes = buildList {
            itemsToMarkDone.forEach { add(KitchenItemDoneChange(it.id, true)) }
            itemsToMarkUndone.forEach { add(KitchenItemDoneChange(it.id, false)) }
        }

        // A sub-item id is a list of item ids. flatMap flattens these lists into single ids so the
        // match below can test each member.
        val itemIdsToMarkDone = itemsToMarkDone.flatMap { it.id }.toSet()
        val itemIdsToMarkUndone = itemsToMarkUndone.flatMap { it.id }.toSet()

        val orderId = order.id.toLong()
        _uiState.update { state ->
            val updatedOrders = state.orders.map { item ->
                if (item.id != order.id) {
                    item
                } else {
                    val updatedSections = item.sections.map { section ->
                        section.copy(
                            orders = section.orders.map { product ->
                                val updatedSubOrderItems = product.subOrderItems.map { subItem ->
                                    when {
                                        // A sub-item matches if any of its ids was marked. It
                                        // becomes fully done with its whole group quantity, and
                                        // initialDone turns true so that reopening the dialog
                                        // shows it as already applied.
                                        subItem.id.any { productId -> itemIdsToMarkDone.any { itemId -> itemId == productId } } -> subItem.copy(
                                            isDone = true,
                                            selectedQuantity = subItem.groupQuantity,
                                            initialDone = true
                                        )
                                        // Undone items are reset to quantity 0 with initialDone
                                        // false, the mirror of the done branch.
                                        subItem.id.any { productId -> itemIdsToMarkUndone.any { itemId -> itemId == productId } } -> subItem.copy(
                                            isDone = false,
                                            selectedQuantity = 0,
                                            initialDone = false
                                        )
                                        else -> subItem
                                    }
                                }
                                // A product is done only when every one of its sub-items is done.
                                // Example: 2 of 3 sub-items done gives isDone false and
                                // selectedQuantity 0, because there is no partial product count.
                                val allSubOrdersDone = updatedSubOrderItems.all { it.isDone }
                                product.copy(
                                    subOrderItems = updatedSubOrderItems,
                                    isDone = allSubOrdersDone,
                                    selectedQuantity = if (allSubOrdersDone) product.totalQuantity else 0
                                )
                            }
                        )
                    }
                    // Disabled products are left out of the completion check. all on an empty list
                    // is true, so an order with no enabled products also becomes COMPLETED. With
                    // the ACTIVE filter the next line then removes the order from the list at
                    // once.
                    val activeProducts = updatedSections.flatMap { it.orders }.filterNot { it.isDisabled }
                    val allDone = activeProducts.all { it.isDone }
                    item.copy(
                        sections = updatedSections,
                        action = if (allDone) OrderAction.DONE else item.action,
                        status = if (allDone) OrderStatus.COMPLETED else item.status
                    )
                }
            }
            val filteredOrders = filterOrdersForMode(updatedOrders, state.orderCompletionFilter)
            // The prep summaries are rebuilt from the filtered list inside the same update, so the
            // counters match the orders shown.
            val (prepGroups, warengruppen) = prepSummariesFromOrders(filteredOrders)
            state.copy(
                orders = filteredOrders,
                isUpdateDialogVisible = false,
                selectedOrderForUpdate = null,
                dialogSections = emptyList(),
                prepSummary = prepGroups,
                nonActualCourseSummary = warengruppen
            )
        }
 
        // The write runs after the UI change. The shown state can therefore run ahead of the
        // database until the write returns or fails.
        viewModelScope.launch(ioDispatcher) {
            try {
                // The Result carries a failure instead of throwing. The catch below handles
                // exceptions thrown outside it, and both paths end in a page reset.
                val result = markKitchenItemsDone.updateChanges(orderId, changes)
                if (result.isFailure) {
                    AppLog.w("AusgabestelleVM", "markKitchenItemsDone failed for orderId=$orderId", result.exceptionOrNull())
                    requestPageReset()
                    return@launch
                }
                // With no changes the write still runs, but no undo entry is pushed, so the undo
                // stack never holds empty steps.
                if (changes.isNotEmpty()) {
                    // The inverse changes let an undo revert this dialog apply.
                    val inverseChanges = changes.map { change -> KitchenItemDoneChange(change.id, !change.isDone) }
                    undoMutex.withLock {
                        // The oldest entries are removed first, so at most 50 entries remain after
                        // the add.
                        while (undoStack.size >= 50) {
                            undoStack.removeAt(0)
                        }
                        undoStack.add(UndoEntry.DialogApply(mapOf(orderId to inverseChanges)))
                        updateCanUndoFlag()
                    }
                }
            } catch (e: Exception) {
                AppLog.w("AusgabestelleVM", "Apply dialog failed for orderId=$orderId", e)
                requestPageReset()
            }
        }
    }

    /**
     * Re-applies the done state recorded in the undo stack's BulkDone snapshots onto
     * fresh server orders, so that an incoming update does not un-complete items the
     * user has just marked done.
     */
    internal suspend fun applyPendingOptimisticState(kitchenOrders: List<KitchenOrder>): List<KitchenOrder> {
        val orderok = kitchenOrders
        // The whole scan runs under the lock, so no snapshot can be pushed or removed halfway. The
        // done-id set is the union of all snapshots, but only orders named in at least one
        // snapshot are patched. Example: a snapshot {7: [70, 71]} sets items 70 and 71 of order 7
        // done, while order 8 stays untouched even if it holds an item 70.
        undoMutex.withLock {
            if (undoStack.filterIsInstance<UndoEntry.BulkDone>().isNotEmpty()) {
                val bulkDoneEntries = undoStack.filterIsInstance<UndoEntry.BulkDone>()
                val allDoneItemIds = bulkDoneEntries.flatMap { entry ->
                    entry.snapshot.itemsByOrder.values.flatten()
                }.toSet()
                val adjustedOrders = orderok.map { order ->
                    val hasSnapshot = bulkDoneEntries.any { entry -> entry.snapshot.itemsByOrder.containsKey(order.id) }
                    if (!hasSnapshot) return@map order
                    val adjustedItems = order.items.map { item ->
                        if (item.id in allDoneItemIds) {
                            item.copy(isDone = true)
                        } else item
                    }
                    order.copy(items = adjustedItems)
                }
                return adjustedOrders
            }
            // if nothing pending, return original orders
            return orderok
        }
    }

    /**
     * Patches a copy of the latest orders with one snapshot and shows it. latestKitchenOrders
     * itself keeps the unpatched list. refreshPrepSummaries then reloads all active orders, where
     * applyPendingOptimisticState reapplies this and every other pending snapshot.
     */
    private suspend fun applySnapshotToUi(snapshot: BulkDoneSnapshot) {
        // Read the latest kitchen orders.
        val currentAllOrders = latestKitchenOrders.value
        // Apply the completion patch to the orders affected by the snapshot.
        val allDoneItemIds = snapshot.itemsByOrder.values.flatten().toSet()
        val adjustedAll = currentAllOrders.map { order ->
            if (order.id !in snapshot.itemsByOrder) return@map order
            order.copy(items = order.items.map { item ->
                if (item.id in allDoneItemIds) item.copy(isDone = true) else item
            })
        }
        // Push the patched orders through updateUiOrders.
        updateUiOrders(adjustedAll)
        // Refresh prep summaries counters
        refreshPrepSummaries()
    }

    private var currentPageIssuePlaceId: Long? = null

    private var currentPageIssuePlaceName: String? = null

    /**
     * Builds the dialog content for the order. Only products that belong to the current issue
     * place are kept, quantities are seeded from the done state, and sections left empty are
     * dropped. Example: a done product with totalQuantity 3 starts at 3 and an open one at 0.
     */
    private fun buildEditableSectionsForCurrentIssuePlace(
        order: OrderUiModel,
        currentIssuePlaceName: String?
    ): List<OrderCourseUiModel> =
        order.sections.map { section ->
            section.copy(
                orders = section.orders
                    .filter { item -> item.belongsToIssuePlace(currentIssuePlaceName) }
                    .map { item ->
                        val quantity = if (item.isDone) item.totalQuantity else 0
                        // The field copies written here keep isDone, initialDone and isSelected
                        // unchanged. applyDialogChanges later compares the edited isDone against
                        // this initialDone.
                        item.copy(
                            subOrderItems = item.subOrderItems.map { subOrder ->
                                val subOrderQuantity =
                                    if (subOrder.isDone) subOrder.groupQuantity else 0

                                subOrder.copy(
                                    selectedQuantity = subOrderQuantity,
                                    isDone = subOrder.isDone,
                                    initialDone = subOrder.initialDone
                                )
                            },
                            isDone = item.isDone,
                            selectedQuantity = quantity,
                            isSelected = item.isSelected
                        )
                    }
            )
        }.filter { section -> section.orders.isNotEmpty() }

    /**
     * Checks or unchecks one whole product in the dialog, together with all of its sub-items.
     * Example: checked with totalQuantity 4 gives selectedQuantity 4, and unchecked gives 0. A
     * closed dialog leaves the state unchanged.
     */
    private fun changeDialogItemQuantity(itemId: String, isChecked: Boolean) {
        _uiState.update { state ->
            if (!state.isUpdateDialogVisible) return@update state
            val updatedSections = state.dialogSections.map { course ->
                val updatedOrders = course.orders.map { order ->
                    if (order.id != itemId) return@map order
                    // isDone follows the checkbox directly, so this change counts in the
                    // applyDialogChanges diff.
                    val newQty = if (isChecked) order.totalQuantity else 0
                    order.copy(
                        subOrderItems = order.subOrderItems.map { sub ->
                            sub.copy(
                                isSelected = isChecked,
                                selectedQuantity = if (isChecked) sub.groupQuantity else 0,
                                isDone = isChecked
                            )
                        },
                        isDone = isChecked,
                        selectedQuantity = newQty,
                        isSelected = isChecked
                    )
                }
                course.copy(orders = updatedOrders)
            }
            state.copy(dialogSections = updatedSections)
        }
    }

    /**
     * Sets one sub-item quantity. subKey is the sub-item's id list and must equal it exactly. The
     * product's done state is then derived from all of its sub-items.
     */
    private fun changeDialogSubItemQuantity(
        productId: String,
        subKey: List<Long>,
        newQuantity: Int,
        isChecked: Boolean
    ) {
        _uiState.update { state ->
            if (!state.isUpdateDialogVisible) return@update state
            val updatedSections = state.dialogSections.map { course ->
                val updatedOrders = course.orders.map { order ->
                    if (order.id != productId) return@map order
                    val updatedSubs = order.subOrderItems.map { sub ->
                        if (sub.id == subKey) {
                            // Example: with groupQuantity 4, a request of 6 is clamped to 4 and
                            // marks the sub-item done, while 2 leaves it not done. Negative values
                            // become 0.
                            val clamped = newQuantity.coerceIn(0, sub.groupQuantity)
                            sub.copy(isSelected = isChecked, selectedQuantity = clamped, isDone = clamped == sub.groupQuantity)
                        } else sub
                    }
                    val allChecked   = updatedSubs.all { it.isDone }
                    val anyChecked   = updatedSubs.any { it.isDone }
                    // The product is done and selected only when all sub-items are done. With some
                    // done it keeps its previous selectedQuantity, and with none done it drops to
                    // 0.
                    order.copy(
                        subOrderItems    = updatedSubs,
                        isDone           = allChecked,
                        selectedQuantity = if (allChecked) order.totalQuantity else if (anyChecked) order.selectedQuantity else 0,
                        isSelected       = allChecked
                    )
                }
                course.copy(orders = updatedOrders)
            }
            state.copy(dialogSections = updatedSections)
        }
    }

    /**
     * Finds open items for a prep-row tap. It searches all active orders, or the loaded pages if
     * that list is empty, skips cancelled and done items, and returns item ids grouped by order
     * id. An empty map means there is nothing to mark.
     */
    private fun computeBulkOperation(productName: String, targetVariant: String): Map<Long, List<Long>> {
        val source = allActiveKitchenOrders.value.ifEmpty { latestKitchenOrders.value }
        val affected = mutableMapOf<Long, MutableList<Long>>()
        source.forEach { order ->
            order.items.forEach { item ->
                if (!item.isStorno && !item.isDone) {
                    // Builds the same display title as the prep summary grouping. Example: name
                    // "Burger" with variant "Large" gives "Burger (Large)", and a blank variant
                    // gives "Burger". A tapped row's name therefore matches its items.
                    val variantTitle = if (!item.variantName.isNullOrBlank()) "${item.name} (${item.variantName})" else item.name
                    // An item qualifies only if it belongs to no course (gangId 0) or to the
                    // order's active course.
                    if (variantTitle == productName
                        && (item.gangId == 0L || item.gangId == order.activeCourse)
                        && productName == targetVariant) {
                        affected.getOrPut(order.id) { mutableListOf() }.add(item.id)
                    }
                }
            }
        }
        return affected
    }

    /**
     * Dialog edits exist only in dialogSections, so clearing them drops the edits without any
     * write.
     */
    private fun dismissDialog() {
        AppLog.log("AusgabestelleVM", "Dialog dismissed without applying")
        _uiState.update {
            it.copy(isUpdateDialogVisible = false, selectedOrderForUpdate = null,
                dialogSections = emptyList())
        }
    }

    private fun filterOrdersForMode(
        allOrders: List<OrderUiModel>,
        filter: OrderCompletionFilter
    ): List<OrderUiModel> {
        // The when has no else branch, so a new filter value needs a case here. ACTIVE keeps the
        // input order, and COMPLETED additionally sorts with OrderedAtDescendingComparator.
        return when (filter) {
            OrderCompletionFilter.ACTIVE ->
                allOrders.filter { it.status != OrderStatus.COMPLETED }
            OrderCompletionFilter.COMPLETED -> {
                allOrders
                    .filter { it.status == OrderStatus.COMPLETED }
                    .sortedWith(OrderedAtDescendingComparator())
            }
        }
    }

    /**
     * Appends the next page. It returns early when no more pages exist or a load is already marked
     * as running. The offset is the number of orders already held.
     */
    private suspend fun loadNextPage() {
        val pagination = _uiState.value.pagination
        if (!pagination.hasMore || pagination.isLoadingMore) return
        _uiState.update { it.copy(pagination = it.pagination.copy(isLoadingMore = true)) }
        try {
            val result: PagedResult = (loadOrdersPage.repository as KitchenOrderRepositoryImpl)
                .loadOrdersPage(pagination.currentOffset, pagination.pageSize)
            val current = latestKitchenOrders.value
            // Example: order 5 is held with 2 items and the page returns it with 3, so the paged
            // copy replaces it. With 2 or fewer returned items the held copy stays.
            val currentById = current.associateBy { it.id }
            val pagedById = result.orders.associateBy { it.id }
            // Prefer the paged version of a known order when it carries more items
            val refreshed = current.map { order ->
                val paged = pagedById[order.id]
                if (paged != null && paged.items.size > order.items.size) paged else order
            }
            // Orders not held yet are appended after the existing ones, so the existing order of
            // the list is kept.
            val newOrders = result.orders.filter { !currentById.containsKey(it.id) }
            val merged = refreshed + newOrders
            latestKitchenOrders.value = merged
            // Paging stops when a page brings no new ids, even if the server reports more. This
            // keeps overlapping pages from causing endless requests.
            val hasMore = result.hasMore && newOrders.isNotEmpty()
            // The offset is set to the merged size, so the next request starts after everything
            // held.
            _uiState.update { state -> state.copy(pagination = state.pagination.copy(hasMore = hasMore, isLoadingMore = false, currentOffset = merged.size, totalCount = result.totalCount, loadError = null)) }
            val mergedPagedOrders = applyPendingOptimisticState(merged)
            updateUiOrders(mergedPagedOrders)
            refreshPrepSummaries()
        } catch (ce: CancellationException) {
            // Cancellation is passed on so that scope cancellation is not mistaken for a load
            // error. This CancellationException is the same type coroutines throw on the JVM.
            throw ce
        } catch (e: Exception) {
            AppLog.w("AusgabestelleVM", "loadNextPage failed offset=${pagination.currentOffset}", e)
            // hasMore is left unchanged, so a later OnListNearEnd can try the same offset again.
            _uiState.update { it.copy(pagination = it.pagination.copy(isLoadingMore = false, loadError = e.message)) }
        }
    }

    private fun onToggleCompletionFilter() {
        // Switches between ACTIVE and COMPLETED.
        val next = when (_uiState.value.orderCompletionFilter) {
            OrderCompletionFilter.ACTIVE -> OrderCompletionFilter.COMPLETED
            else -> OrderCompletionFilter.ACTIVE
        }
        // The panel shows only in ACTIVE mode, and only if the stored setting allows it. This is
        // the same rule the preference collector in init applies.
        val showIncomplete = (preferencesRepository as ColumnCountRepository).preferences.prefs
            .getBoolean("pref_key_show_incomplete_panel", true) &&
            next == OrderCompletionFilter.ACTIVE
        // Pagination goes back to its default values and loading is shown until the remapping
        // below completes.
        _uiState.update { it.copy(
            isLoading = true,
            orderCompletionFilter = next,
            showIncompleteOrdersPanel = showIncomplete,
            pagination = PaginationUiState()
        ) }
        viewModelScope.launch(ioDispatcher) {
            val mapped = applyPendingOptimisticState(latestKitchenOrders.value)
            // The new filter is passed explicitly. If the user toggles again before this pass
            // ends, updateUiOrders drops its result because the filter no longer matches. Prep
            // summaries are then rebuilt from the full active list.
            updateUiOrders(mapped, requestedFilter = next, refreshPrep = false)
            refreshPrepSummaries()
        }
    }

    /**
     * Opens the dialog for an order in the displayed list. An id that is not shown leaves the
     * state unchanged and is only logged.
     */
    private fun openUpdateDialog(orderId: String) {
        _uiState.update { currentState ->
            val order = currentState.orders.find { it.id == orderId }
            if (order == null) {
                AppLog.log("AusgabestelleVM", "Open update dialog: orderId=$orderId not found in list")
                return@update currentState
            }

            currentState.copy(
                isUpdateDialogVisible = true,
                selectedOrderForUpdate = order,
                dialogSections = buildEditableSectionsForCurrentIssuePlace(order, currentState.currentIssuePlaceName)
            )
        }
    }

    private fun prepSummariesFromOrders(
        orders: List<OrderUiModel>
    ): Pair<List<PrepProductSummaryUiModel>, List<PrepProductSummaryUiModel>> {
        // The issue place is read from the current state at call time. Callers inside an update
        // block therefore see the state from before their own change.
        val ip = _uiState.value.currentIssuePlaceName

        // Open lines of this station are grouped by product (with variant), then by note and
        // modifiers into variants. The first list covers the courses being prepared, the second
        // the other courses.
        fun summarize(actualCourse: Boolean): List<PrepProductSummaryUiModel> {
            // Each open sub-item becomes one (product, sub-item) pair, so sub-items already done
            // never count.
            val lines = orders.asSequence()
                .flatMap { it.sections.asSequence() }
                .filter { it.isActualCourse == actualCourse }
                .flatMap { it.orders.asSequence() }
                .filter { it.belongsToIssuePlace(ip) }
                .flatMap { product -> product.subOrderItems.asSequence().filter { !it.isDone }.map { product to it } }
                .toList()
            // Example: "Burger" x2 plain and x1 with a note gives totalQuantity 3 in two variants.
            // Names and descriptions sort case-insensitively.
            return lines.groupBy { (product, _) ->
                if (product.variantName.isNullOrBlank()) product.name else "${product.name} (${product.variantName})"
            }.map { (name, entries) ->
                val variants = entries.groupBy { (_, sub) -> OrderUiMapper.buildGroupKey(sub.note, sub.modifiers) }
                    .map { (_, same) ->
                        val first = same.first().second
                        // A variant's quantity is the sum of the group quantities of its
                        // sub-items. Its description is taken from the first sub-item of the
                        // group, since all of them share the same key.
                        PrepVariantUiModel(
                            quantity = same.sumOf { it.second.groupQuantity },
                            description = OrderUiMapper.buildSubtitle(first.note, first.modifiers)
                        )
                    }
                    .sortedBy { it.description.lowercase() }
                // The product name also serves as the key, so each product title appears at most
                // once per list.
                PrepProductSummaryUiModel(
                    name = name,
                    totalQuantity = entries.sumOf { it.second.groupQuantity },
                    variants = variants,
                    key = name,
                )
            }.sortedBy { it.name.lowercase() }
        }

        // The first list is built from sections of the course being prepared and the second from
        // all other sections.
        return summarize(true) to summarize(false)
    }

    /**
     * Reloads all active orders and rebuilds the prep summaries from the orders
     * that are active.
     */
    internal suspend fun refreshPrepSummaries() {
        // Unlike the debounced refresh, this path reloads all active orders and applies pending
        // snapshots before mapping. Prep counts therefore always include optimistic bulk-done
        // items. Any failure is only logged, and the previous summaries stay.
        try {
            val active = loadAllActiveOrders()
            allActiveKitchenOrders.value = active
            val mapped = applyPendingOptimisticState(active)
            val kdsPreferences = (preferencesRepository as ColumnCountRepository).preferences
            val (cautionMin, lateMin) = kdsPreferences.getThresholds()
            val useDb = kdsPreferences.prefs
                .getBoolean("pref_key_use_db_status", false)
            val now = Instant.now()
            val completionFilter = _uiState.value.orderCompletionFilter
            // The mapping uses the same thresholds, database-status flag and completed-mode flag
            // as updateUiOrders, so the summaries match the list.
            val pageZero = mapped.map { order ->
                orderUiMapper.toOrderUiModel(
                    order, cautionMin, lateMin, useDb, now,
                    completionFilter == OrderCompletionFilter.COMPLETED
                )
            }
            // Prep always uses the active slice, whatever filter is shown.
            val (pending, prepare) = prepSummariesFromOrders(filterOrdersForMode(pageZero, OrderCompletionFilter.ACTIVE))
            _uiState.update { it.copy(prepSummary = pending, nonActualCourseSummary = prepare) }
        } catch (e: Exception) {
            AppLog.warn("AusgabestelleVM", "refreshPrepSummaries failed", e)
        }
    }

    /**
     * The tryEmit result is ignored. A request that is dropped because the buffer is full is
     * covered by one already pending.
     */
    internal fun requestPageReset() {
        pageResetTrigger.tryEmit(Unit)
    }

    /**
     * Same pattern as requestPageReset, but it feeds the debounced remapping collector.
     */
    private fun requestUiRefresh() {
        uiRefreshTrigger.tryEmit(Unit)
    }

    /**
     * Reloads everything from offset 0. The loading flag is set only when no orders are shown, so
     * existing orders do not flash away during a refresh.
     */
    internal suspend fun resetAndLoadFirstPage() {
        AppLog.info(TAG, "resetAndLoadFirstPage: starting")

        if (_uiState.value.orders.isEmpty()) {
            _uiState.update { it.copy(isLoading = true) }
        }

        try {
            // Fetch up to totalCount so every existing preloaded order is captured.
            val pagination = _uiState.value.pagination
            // Example: totalCount 120, currentOffset 80 and pageSize 20 give one request for 120
            // orders. A reset therefore reloads everything loaded so far instead of only the first
            // page.
            val pageSize = maxOf(pagination.totalCount, pagination.currentOffset, pagination.pageSize)
            val result = (loadOrdersPage.repository as KitchenOrderRepositoryImpl).loadOrdersPage(0, pageSize)
            AppLog.info(TAG, "resetAndLoadFirstPage: loaded ${result.orders.size} orders, total=${result.totalCount}, hasMore=${result.hasMore}")

            // Replaces the held list entirely. Orders that are no longer active disappear here.
            latestKitchenOrders.value = result.orders

            // Re-read the station name from the database.
            val freshName = (repository as KitchenOrderRepositoryImpl).dataSource.db.getAusgabestelleName()

            // Baseline for animation diff
            previousOrderIds = result.orders.map { it.id }.toSet()

            // Update header name and pagination
            _uiState.update { state ->
                state.copy(
                    currentIssuePlaceName = freshName,
                    pagination = state.pagination.copy(
                        hasMore = result.hasMore,
                        isLoadingMore = false,
                        currentOffset = result.orders.size,
                        totalCount = result.totalCount,
                        loadError = null
                    )
                )
            }

            // Apply pending optimistic state, then show the orders
            val finalOrders = applyPendingOptimisticState(result.orders)
            // Pending bulk-done patches are applied first, so a reset does not undo the optimistic
            // done marks.
            updateUiOrders(finalOrders)
            refreshPrepSummaries()

        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLog.w(TAG, "resetAndLoadFirstPage failed", e)
            // On failure the loading flags are cleared and the error message is stored, while the
            // old orders stay visible.
            _uiState.update { state ->
                state.copy(isLoading = false, pagination = state.pagination.copy(isLoadingMore = false, loadError = e.message))
            }
        }
    }

    /**
     * Marks matching items done optimistically. It builds a snapshot, pushes it onto the undo
     * stack, shows it, and emits the undo snackbar event. This method writes nothing to the
     * repository itself.
     */
    private suspend fun startPendingBulkDone(productName: String, variantKey: String) {
        val opsMap = computeBulkOperation(productName, variantKey)

        if (opsMap.isEmpty()) {
            AppLog.info(TAG, "Bulk done: no remaining items for product=$productName variant=$variantKey")
            _events.emit(
                AusgabestelleUiEvent.ShowNoRemainingMessage(productName)
            )
            return
        }

        // Example: {7: [70, 71], 9: [90]} counts 3 items across 2 orders.
        val totalItems = opsMap.values.sumOf { it.size }
        AppLog.info(TAG, "Bulk done started: product=$productName variant=$variantKey orders=${opsMap.size} items=$totalItems")

        val snapshot = BulkDoneSnapshot(productName, variantKey, opsMap) // full snapshot captured

        // Push onto the undo stack, dropping the oldest entries beyond 50.
        undoMutex.withLock {
            // Keeps at most 50 entries.
            while (undoStack.size >= 50) undoStack.removeAt(0)
            undoStack += UndoEntry.BulkDone(snapshot)
            updateCanUndoFlag()
        }

        // The snapshot is pushed before it is shown, so any concurrent refresh through
        // applyPendingOptimisticState already includes it.
        applySnapshotToUi(snapshot)

        // Show undo snackbar.
        _events.emit(
            AusgabestelleUiEvent.ShowBulkUndoSnackbar(productName, totalItems, snapshot)
        )
    }

    /**
     * Writes status flags for orders whose rank rose since the last mapping. Orders missing from
     * the previous map are skipped. Example: rank 1 to 2 sends an update with rank 2, while 2 to 1
     * or an unchanged rank sends nothing. The write is fire-and-forget, and a failure is only
     * logged.
     */
    private fun syncOrderStatusFlags(
        previousById: Map<String, OrderUiModel>,
        mappedOrders: List<OrderUiModel>
    ) {
        val updates = mappedOrders.mapNotNull { newOrder ->
            val oldOrder = previousById[newOrder.id] ?: return@mapNotNull null
            if (newOrder.status.rank > oldOrder.status.rank) {
                BestellungStatusUpdate(newOrder.id.toLong(), newOrder.status.rank)
            } else null
        }
        if (updates.isEmpty()) return
        viewModelScope.launch(ioDispatcher) {
            runCatching { setOrderStatusFlag.setOrderStatusFlags(updates.toMutableList()) }
                .onFailure {
                    // Report the number of updates that could not be synced.
                    AppLog.w(TAG, "setOrderStatusFlags failed for ${updates.size} updates", it)
                }
        }
    }

    /* ==================== Item Toggle ==================== */

    private fun toggleDialogItem(itemIds: List<String>) {
        // Flips only isSelected on matching products. isDone stays as it is, so this toggle
        // changes nothing in the applyDialogChanges diff.
        val ids = itemIds.toSet()

        // Update the unified dialog structure.
        _uiState.update { state ->
            if (!state.isUpdateDialogVisible) return@update state
            val updatedDialog = state.dialogSections.map { course ->
                course.copy(
                    orders = course.orders.map { product ->
                        if (product.id in ids) {
                            val nowChecked = !product.isSelected
                            product.copy(isSelected = nowChecked)
                        } else {
                            product
                        }
                    }
                )
            }
            state.copy(dialogSections = updatedDialog)
        }
    }

    /**
     * Only actual products change, and the others keep their state. A checked product gets its
     * full totalQuantity and each sub-item its groupQuantity, so applying afterwards marks them
     * all done.
     */
    private fun toggleEntireOrder(isChecked: Boolean) {
        _uiState.update { state ->
            if (!state.isUpdateDialogVisible) return@update state
            val updatedDialog = state.dialogSections.map { course ->
                course.copy(
                    orders = course.orders.map { product ->
                        if (product.isActualProduct) {
                            product.copy(
                                isSelected = isChecked,
                                selectedQuantity = if (isChecked) product.totalQuantity else 0,
                                isDone = isChecked,
                                subOrderItems = product.subOrderItems.map { sub ->
                                    sub.copy(
                                        isSelected = isChecked,
                                        selectedQuantity = if (isChecked) sub.groupQuantity else 0,
                                        isDone = isChecked
                                    )
                                }
                            )
                        } else product
                    }
                )
            }
            state.copy(dialogSections = updatedDialog)
        }
    }

    /**
     * Flips the flag in the shown list first, then persists it. If the order is not displayed, the
     * return below skips the write.
     */
    private fun toggleOrderHighPriority(orderId: String) {
        val current = _uiState.value.orders
        val next = current.map { order ->
            if (order.id == orderId) {
                order.copy(isHighPriority = !order.isHighPriority)
            } else {
                order
            }
        }
        val (prepProducts, prepDone) = prepSummariesFromOrders(next)
        _uiState.update {
            it.copy(
                orders = next,
                prepSummary = prepProducts,
                nonActualCourseSummary = prepDone
            )
        }
        // The value read back from the changed list is the one written, so the UI and the database
        // agree.
        val targetHighPriority = next.find { it.id == orderId }?.isHighPriority ?: return
        AppLog.log(TAG, "Order $orderId: setHighPriority=$targetHighPriority")
        viewModelScope.launch(ioDispatcher) {
            val id = orderId.toLong()
            val repository = setOrderHighPriority.repository as KitchenOrderRepositoryImpl
            // High priority is stored as a priority value of 100000, normal as 0.
            val priority = if (targetHighPriority) 100000 else 0
            AppLog.log(OModel.TAG, "setOrderHighPriority orderId=$id isHighPriority=$targetHighPriority")
            // This writes the same priority column that pausing writes. Marking an order high
            // priority therefore replaces a paused value.
            repository.dataSource.db.updateBestellungChangePriority(id, priority)
        }
    }

    /**
     * Works like toggleOrderHighPriority, but for the paused flag.
     */
    private fun toggleOrderPaused(orderId: String) {
        val current = _uiState.value.orders
        val next = current.map { order ->
            if (order.id == orderId) {
                order.copy(isPaused = !order.isPaused)
            } else {
                order
            }
        }
        val (prepProducts, prepDone) = prepSummariesFromOrders(next)
        _uiState.update {
            it.copy(
                orders = next,
                prepSummary = prepProducts,
                nonActualCourseSummary = prepDone
            )
        }
        // If the order is not in the displayed list, nothing is persisted.
        val targetPaused = next.find { it.id == orderId }?.isPaused ?: return
        AppLog.log(TAG, "Order $orderId: setPaused=$targetPaused")
        viewModelScope.launch(ioDispatcher) {
            val id = orderId.toLong()
            val repository = setOrderPaused.repository as KitchenOrderRepositoryImpl
            // Paused is stored as a priority value of -100000, normal as 0.
            val priority = if (targetPaused) -100000 else 0
            AppLog.log(OModel.TAG, "setOrderPaused orderId=$id isPaused=$targetPaused")
            // Same column as high priority: pausing replaces 100000 with -100000, and unpausing
            // sets 0 whatever was stored before.
            repository.dataSource.db.updateBestellungChangePriority(id, priority)
        }
    }

    /**
     * Makes sure the user session exists and has device info, then picks the target screen.
     * db_lock is passed on to the target unchanged.
     */
    fun getIntentForNewOrder(context: Context, dbLock: Boolean): Intent {
        UserSession.getInstance(context.applicationContext)
        if (UserSession.deviceInfo == null) UserSession.loadDeviceInfo()
        val intent: Intent
        // Device type 2 opens the order screen directly, any other type the table overview.
        if (UserSession.deviceInfo?.Type == 2) {
            intent = Intent(context, Bestellung::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            Datenbankzugriff.TransaktionVerwerfen(false)
        } else {
            intent = Intent(context, Tische::class.java)
        }
        intent.putExtra("db_lock", dbLock)
        return intent
    }

    /**
     * The pending request is cleared first, so the confirm dialog closes on either answer. The
     * bulk operation starts only on confirm with a stored request.
     */
    fun onBulkConfirmDialogResult(confirm: Boolean) {
        val pending = _uiState.value.pendingBulkConfirm
        _uiState.update { it.copy(pendingBulkConfirm = null) }
        if (confirm && pending != null) {
            viewModelScope.launch(ioDispatcher) {
                startPendingBulkDone(pending.productName, pending.variantKey)
            }
        }
    }

    /**
     * Logs the snapshot, then hands it to BulkDoneTimeoutAction on the I/O dispatcher.
     */
    fun onBulkDoneTimeout(snapshot: BulkDoneSnapshot) {
        AppLog.log(
            TAG,
            "Bulk done committed (timeout): product=${snapshot.productName} orders=${snapshot.itemsByOrder.size}"
        )
        viewModelScope.launch(ioDispatcher) {
            BulkDoneTimeoutAction(snapshot, this@AusgabestelleViewModel).run()
        }
    }

    /**
     * Stops the repository observer, cancels its scope, and releases the beep tone generator.
     * startObservingDatabaseChanges replaces a cancelled scope with a new one.
     */
    override fun onCleared() {
        super.onCleared()
        val repository = lifecycle as KitchenOrderRepositoryImpl
        AppLog.log(OModel.TAG, "dispose()")
        repository.stopObservingChanges()
        repository.scope.cancel()
        orderBeepNotifier?.let { notifier ->
            val tonePlayer = notifier.tonePlayer
            tonePlayer.released = true
            tonePlayer.toneGenerator.release()
        }
    }

    /**
     * All callers in this class hold undoMutex, so the size read here belongs to the change they
     * just made.
     */
    internal fun updateCanUndoFlag() {
        _uiState.update { it.copy(canUndo = undoStack.isNotEmpty()) }
    }

    /**
     * Changes only the shown order and its prep counters. Nothing is written to the repository.
     */
    private fun updateOrderAction(orderId: String, action: OrderAction) {
        AppLog.log(TAG, "Order $orderId: statusAction=${action.name}")
        _uiState.update { state ->
            val next = state.orders.map { order ->
                if (order.id == orderId) order.copy(action = action) else order
            }
            val (prepProducts, prepDone) = prepSummariesFromOrders(next)
            state.copy(
                orders = next,
                prepSummary = prepProducts,
                nonActualCourseSummary = prepDone
            )
        }
    }

    /**
     * Maps kitchen orders with the current thresholds, filters them for the requested mode and
     * optionally rebuilds the prep summaries. It publishes the result only if that mode is still
     * selected, syncs status flags, and stores the mapping for the next comparison.
     */
    internal suspend fun updateUiOrders(
        kitchenOrders: List<KitchenOrder>,
        now: Instant = Instant.now(),
        requestedFilter: OrderCompletionFilter = _uiState.value.orderCompletionFilter,
        refreshPrep: Boolean = true,
        preserveMissing: Boolean = false
    ) {
        val preferences = (preferencesRepository as ColumnCountRepository).preferences
        val (cautionMinutes, lateMinutes) = preferences.getThresholds()
        val useDbOrderStatus = preferences.prefs.getBoolean("pref_key_use_db_status", false)
        // The previous mapping is captured before this pass overwrites the field, so the status
        // comparison uses the last published pass.
        val previousMappedById = previousMappedById

        val mappedOrders = kitchenOrders.map { order ->
            coroutineContext.ensureActive()
            orderUiMapper.toOrderUiModel(
                order,
                cautionMinutes,
                lateMinutes,
                useDbOrderStatus,
                now,
                requestedFilter == OrderCompletionFilter.COMPLETED
            )
        }
        val filtered = filterOrdersForMode(mappedOrders, requestedFilter)

        // Example: the screen shows orders 1, 2 and 3, and the incoming list holds 1 and 2. With
        // preserveMissing, order 3 is kept and appended after the filtered incoming orders.
        val orders = if (preserveMissing) {
            val incomingIds = mappedOrders.map { it.id }.toSet()
            val missingOrders = _uiState.value.orders.filter { it.id !in incomingIds }
            filtered + missingOrders
        } else {
            filtered
        }

        val prepSummaries = if (refreshPrep) {
            // Prep summaries come from active orders; in any other mode the active slice is
            // filtered from the mapped orders for prep only.
            val prepSource = if (requestedFilter == OrderCompletionFilter.ACTIVE) {
                orders
            } else {
                filterOrdersForMode(mappedOrders, OrderCompletionFilter.ACTIVE)
            }
            prepSummariesFromOrders(prepSource)
        } else {
            null
        }

        // Apply only if the filter is still the requested one.
        _uiState.update { current ->
            if (current.orderCompletionFilter != requestedFilter) {
                // The filter changed while this pass was running, so its result would belong to
                // the other mode and is dropped.
                current
            } else if (prepSummaries != null) {
                current.copy(
                    orders = orders,
                    isLoading = false,
                    prepSummary = prepSummaries.first,
                    nonActualCourseSummary = prepSummaries.second
                )
            } else {
                current.copy(orders = orders, isLoading = false)
            }
        }

        // Sync status flags only when the order status is not read from the DB.
        if (
            !useDbOrderStatus &&
            _uiState.value.orderCompletionFilter == requestedFilter &&
            previousMappedById.isNotEmpty()
        ) {
            // Flags are synced only when status is not read from the database, the mode is still
            // current, and a previous pass exists.
            syncOrderStatusFlags(previousMappedById, mappedOrders)
        }

        // Stored even when the result was dropped, so the next comparison starts from this
        // mapping.
        this.previousMappedById = mappedOrders.associateBy { it.id }
    }

    // ──────────────────────────── Public API ────────────────────────────

    /**
     * Marks the order as done, marks all of its not yet done sub-items as done and pushes
     * an undo step that reverts those sub-items.
     */
    fun onDoneOrder(orderId: String) {
        // The action changes first, and the updated order is then read back from the state.
        updateOrderAction(orderId, OrderAction.DONE)
        // Only the sub-items that are not done yet become changes. With none left, nothing is
        // written and no undo entry is pushed. A failed write triggers a page reset and also
        // records no undo entry.
        val order = _uiState.value.orders.firstOrNull { it.id == orderId } ?: return
        val changes = order.sections
            .flatMap { it.orders }
            .flatMap { it.subOrderItems }
            .filter { !it.isDone }
            .map { KitchenItemDoneChange(it.id, true) }
        if (changes.isEmpty()) return
        val orderIdLong = orderId.toLong()
        viewModelScope.launch(ioDispatcher) {
            val result = markKitchenItemsDone.updateChanges(orderIdLong, changes)
            if (result.isFailure) {
                AppLog.w("AusgabestelleVM", "onDoneOrder: markKitchenItemsDone failed", result.exceptionOrNull())
                requestPageReset()
                return@launch
            }
            val revertChanges = changes.map { KitchenItemDoneChange(it.id, false) }
            undoMutex.withLock {
                // Keep at most 50 undo steps; drop the oldest ones first.
                while (undoStack.size >= 50) {
                    undoStack.removeAt(0)
                }
                undoStack.add(UndoEntry.DialogApply(mapOf(orderIdLong to revertChanges)))
                updateCanUndoFlag()
            }
        }
    }

    /**
     * Sends each screen event to its handler. Dialog events change only the UI state until an
     * apply.
     */
    fun onEvent(event: AusgabestelleEvent) {
        when (event) {
            is AusgabestelleEvent.OnOrderClicked -> {
                AppLog.info("AusgabestelleVM", "Event: OnOrderClicked orderId=${event.orderId}")
                openUpdateDialog(event.orderId)
            }
            is AusgabestelleEvent.OnItemToggled ->
                toggleDialogItem(event.itemId)
            is AusgabestelleEvent.OnItemQuantityChanged ->
                changeDialogItemQuantity(event.itemId, event.isChecked)
            is AusgabestelleEvent.OnSubItemQuantityChanged ->
                changeDialogSubItemQuantity(
                    productId = event.itemId,
                    subKey = event.itemsId,
                    newQuantity = event.newQ,
                    isChecked = event.isChecked
                )
            AusgabestelleEvent.OnApplyChanges -> {
                AppLog.info("AusgabestelleVM", "Event: OnApplyChanges")
                applyDialogChanges()
            }
            AusgabestelleEvent.OnApplyAllAndClose -> {
                AppLog.info("AusgabestelleVM", "Event: OnApplyAllAndClose")
                applyAllAndClose()
            }
            AusgabestelleEvent.OnDismissDialog -> {
                AppLog.info("AusgabestelleVM", "Event: OnDismissDialog")
                dismissDialog()
            }
            is AusgabestelleEvent.OnStartOrder -> {
                AppLog.info("AusgabestelleVM", "Event: OnStartOrder orderId=${event.orderId}")
                onStartOrder(event.orderId)
            }
            is AusgabestelleEvent.OnDoneOrder -> {
                AppLog.info("AusgabestelleVM", "Event: OnDoneOrder orderId=${event.orderId}")
                onDoneOrder(event.orderId)

            }
            is AusgabestelleEvent.OnPauseOrder -> {
                AppLog.info("AusgabestelleVM", "Event: OnPauseOrder orderId=${event.orderId}")
                toggleOrderPaused(event.orderId)
            }
            is AusgabestelleEvent.OnToggleHighPriority -> {
                AppLog.info("AusgabestelleVM", "Event: OnToggleHighPriority orderId=${event.orderId}")
                toggleOrderHighPriority(event.orderId)
            }
            // Runs on the I/O dispatcher. loadNextPage returns early when no more pages exist or a
            // load is already running.
            AusgabestelleEvent.OnListNearEnd ->
                viewModelScope.launch(ioDispatcher) { loadNextPage() }
            is AusgabestelleEvent.OnOrderAllItemsToggled -> {
                AppLog.info("AusgabestelleVM", "Event: OnOrderAllItemsToggled isChecked=${event.isChecked}")
                toggleEntireOrder(event.isChecked)
            }

            is AusgabestelleEvent.OnToggleCompletionFilter -> {
                AppLog.info("AusgabestelleVM", "Event: OnToggleCompletionFilter")
                onToggleCompletionFilter()
            }

            // emit is a suspending call, so the toast event is launched in a coroutine.
            AusgabestelleEvent.OnBackPressed ->
                viewModelScope.launch { _events.emit(AusgabestelleUiEvent.ShowBackKeyNoUndoToast) }
        }
    }

    // ──────────────────────────── Prep summary ────────────────────────────

    /**
     * Called when the user taps a row in the prep-summary panel.
     *
     * With [IncompleteClickAction.INSTANT_UNDO] the bulk done operation is started right away
     * via [startPendingBulkDone].
     *
     * With [IncompleteClickAction.CONFIRM_BEFORE_APPLY] a [BulkConfirmState] for the row is set,
     * or a [AusgabestelleUiEvent.ShowNoRemainingMessage] is emitted when [computeBulkOperation]
     * finds nothing to apply.
     *
     * @param productName product name displayed in the prep row
     * @param variantKey  variant key of the row
     * @param totalCount  remaining uncompleted sub-items
     */
    fun onPrepSummaryItemClicked(productName: String, variantKey: String, totalCount: Int) {
        AppLog.info("AusgabestelleVM", "Prep summary clicked: product=$productName variant=$variantKey totalCount=$totalCount action=${_uiState.value.incompleteClickAction}")
        when (_uiState.value.incompleteClickAction) {
            IncompleteClickAction.INSTANT_UNDO ->
                viewModelScope.launch(ioDispatcher) { startPendingBulkDone(productName, variantKey) }

            // computeBulkOperation runs on the calling thread here. totalCount from the row is
            // stored for the confirm dialog as it is, without being recounted.
            IncompleteClickAction.CONFIRM_BEFORE_APPLY -> {
                // Nothing left to mark done for this row.
                if (computeBulkOperation(productName, variantKey).isEmpty()) {
                    viewModelScope.launch(ioDispatcher) {
                        _events.emit(AusgabestelleUiEvent.ShowNoRemainingMessage(productName))
                    }
                    return
                }
                // Ask for confirmation before the bulk operation is applied.
                _uiState.update {
                    it.copy(
                        pendingBulkConfirm = BulkConfirmState(
                            productName = productName,
                            variantKey  = variantKey,
                            affectedCount = totalCount,
                        )
                    )
                }
            }
        }
    }

    /** Marks the order as started. */
    fun onStartOrder(orderId: String) = updateOrderAction(orderId, OrderAction.START)

    /**
     * Used only in init to gather the stored preferences before one state update.
     */
    data class PrefsSnapshot(
        val clickAction: IncompleteClickAction,
        val showIncompletePanel: Boolean,
        val showNonActionableList: Boolean,
        val listMode: OrderListDisplayMode,
        val fontSizeSp: Int,
        val columnCount: Int
    )

    /**
     * Hides the confirm dialog on either answer. After a confirm, the newest undo entry is popped
     * under the lock.
     */
    fun onToolbarUndoDialogResult(confirm: Boolean) {
        _uiState.update { it.copy(showToolbarUndoConfirm = false) }
        if (!confirm) {
            return
        }
        viewModelScope.launch {
            val last = undoMutex.withLock {
                undoStack.removeLastOrNull().also { e ->
                    if (e != null) updateCanUndoFlag()
                }
            }
            val label = when (last) {
                is UndoEntry.DialogApply -> "DialogApply(orders=${last.changesByOrder.size})"
                is UndoEntry.BulkDone -> "BulkDone(${last.snapshot.productName})"
                null -> "none"
            }
            AppLog.info(TAG, "Undo toolbar: reverted $label")
            // An applied dialog change is reverted by UndoDialogApplyAction on the I/O dispatcher.
            // A BulkDone entry only needs a refresh, because once removed from the stack,
            // applyPendingOptimisticState no longer patches its items.
            if (last is UndoEntry.DialogApply) {
                launch(ioDispatcher) { UndoDialogApplyAction(last, this@AusgabestelleViewModel).run() }
            } else if (last is UndoEntry.BulkDone) {
                requestUiRefresh()
            }
        }
    }

    /**
     * Removes the newest stack entry whose snapshot equals the given one. If none matches, the
     * stack is unchanged but the flag is still recomputed. It then refreshes the UI, and on the
     * I/O dispatcher runs PendingOrdersRefresher followed by RefreshPrepSummariesAction.
     */
    fun onUndoBulkDoneRequested(snapshot: BulkDoneSnapshot) {
        viewModelScope.launch {
            undoMutex.withLock {
                // Find and remove the most recent matching BulkDone entry
                val index = undoStack.indexOfLast { entry ->
                    entry is UndoEntry.BulkDone && entry.snapshot == snapshot
                }
                if (index >= 0) undoStack.removeAt(index)
                updateCanUndoFlag()
            }
            requestUiRefresh()
            launch(ioDispatcher) {
                PendingOrdersRefresher(this@AusgabestelleViewModel).run()
                RefreshPrepSummariesAction(this@AusgabestelleViewModel).run()
            }
        }
    }

    fun onUndoToolbarClicked() {
        // The size is read without undoMutex.
        if (undoStack.isEmpty()) return
        // Only a non-empty stack opens the confirm dialog.
        _uiState.update { it.copy(showToolbarUndoConfirm = true) }
    }

    /**
     * Goes through the debounced page reset, like the initial load.
     */
    fun refreshOrdersFromDb() {
        AppLog.info(TAG, "refreshOrdersFromDb() requested — resetting pagination")
        loadFirstPage()
    }

    /**
     * Starts the repository's order change observer for real-time updates.
     */
    fun startObservingDatabaseChanges() {
        // Starts the repository's change observer. Without a configured observer it only logs a
        // warning and real-time updates stay off.
        val repository = lifecycle as KitchenOrderRepositoryImpl
        val observer = repository.changeObserver

        if (observer == null) {
            AppLog.warn(OModel.TAG, "OrderChangeObserver not configured - real-time updates disabled")
            return
        }

        AppLog.info(OModel.TAG, "startObservingChanges()")

        // Recreate the observer scope if it is no longer active
        if (!repository.scope.isActive) {
            // A cancelled scope cannot be restarted, so a new one is created. The SupervisorJob
            // keeps one failing child from cancelling the others, and Dispatchers.IO runs them off
            // the main thread.
            repository.scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        }

        (observer as OrderChangeObserver).start(RepositoryAction(repository, 0))
    }

    /** Stop observing database changes. */
    fun stopObservingDatabaseChanges() {
        (lifecycle as KitchenOrderRepositoryImpl).stopObservingChanges()
    }
}
