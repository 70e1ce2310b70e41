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
import datasource.LocalDataSource
import intent.GetNewOrderIntentUseCase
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
import logging.AppLog
import app.kds.lambdas.OrderUiMapper
import notification.OrderBeepNotifier
import app.kds.prefs.PreferencesRepository

/**
 * ViewModel for the Ausgabestelle kitchen display screen.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@HiltViewModel
class AusgabestelleViewModel @Inject constructor(
    private val repository: KdsRepositoryMarker,
    private val lifecycle: RepositoryBase,
    private val observeKitchenOrders: OrderStatusUseCase,
    private val markKitchenItemsDone: UpdateChangesUseCase,
    private val refreshKitchenOrders: OrderSyncUseCase,
    private val loadOrdersPage: OrderListUseCase,
    private val loadAllActiveOrders: LoadActiveOrdersUseCase,
    private val setOrderPaused: OrderStatusUseCase2,
    private val setOrderHighPriority: OrderRepositoryUseCase,
    private val setOrderStatusFlag: SetOrderStatusFlagsUseCase,
    private val preferencesRepository: PreferencesRepository,
    private val orderBeepNotifier: OrderBeepNotifier?,
    private val orderUiMapper: OrderUiMapper,
    private val getNewOrderIntentUseCase: GetNewOrderIntentUseCase,
    private val ioDispatcher: CoroutineDispatcher,
    @Named("KdsUiRefreshIntervalMs") private val uiRefreshIntervalMs: Long
) : ViewModel() {

    companion object {
        private const val TAG = "AusgabestelleVM"
        private const val UI_REFRESH_DEBOUNCE_MS = 50L
        private const val MAX_UNDO_STACK_SIZE = 50
    }

    private val _uiState = MutableStateFlow(AusgabestelleUiState(emptyList(), true, null))
    val uiState: StateFlow<AusgabestelleUiState> = _uiState.asStateFlow()

    // Events as SharedFlow for one-time events
    private val _events = MutableSharedFlow<AusgabestelleUiEvent>()
    val events: SharedFlow<AusgabestelleUiEvent> = _events

    internal val latestKitchenOrders = MutableStateFlow<List<KitchenOrder>>(emptyList())

    /** Full list of active kitchen orders (not paginated). */
    private val allActiveKitchenOrders = MutableStateFlow<List<KitchenOrder>>(emptyList())

    /**
     * replay = 1 keeps the last trigger for a collector that starts after it was emitted, and the
     * extra slot lets a non-suspending emit succeed while the collector is busy.
     */
    private val uiRefreshTrigger = MutableSharedFlow<Unit>(replay = 1, extraBufferCapacity = 1)
    private val pageResetTrigger = MutableSharedFlow<Unit>(replay = 1, extraBufferCapacity = 1)

    private var previousOrderIds: Set<Long> = emptySet()
    private var previousMappedById: Map<String, OrderUiModel> = emptyMap()

    /** Undo stack for the current session (in-memory only), guarded by [undoMutex]. */
    private val undoStack = ArrayList<UndoEntry>()
    private val undoMutex = Mutex()

    init {
        AppLog.info(TAG, "KDS ViewModel init: starting initial load and observation")

        // Debounced UI refresh trigger
        viewModelScope.launch(ioDispatcher) {
            // Bursts of triggers within 50 ms collapse into one mapping pass, always over the
            // latest orders, time and filter at the moment it runs.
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
            pageResetTrigger
                .debounce(UI_REFRESH_DEBOUNCE_MS)
                .collectLatest {
                    val isFirstPage = lifecycle.getCurrentPage() == 0
                    lifecycle.getNextPage(isFirstPage)
                }

        }

        // Periodic UI refresh.
        if (uiRefreshIntervalMs > 0) {
            viewModelScope.launch {
                while (isActive) {
                    delay(uiRefreshIntervalMs)
                    requestUiRefresh()
                }
            }
        }

        loadFirstPage()

        // Get ausgabestelleName from database and initialize UI state with preferences
        viewModelScope.launch(ioDispatcher) {
            // Get ausgabestelleName from repository database
            val repo = repository as KitchenOrderRepositoryImpl
            val db = (repo.dataSource as LocalDataSource).db
            val name = db.getAusgabestelleName()
            
            // Initialize UI state with ausgabestelleName and current preferences (single emit).
            val prefsRepo = preferencesRepository as ColumnCountRepository
            val p = prefsRepo.preferences

            // Every preference is read first so the state below changes in a single emission
            // instead of one per setting.
            val snap = PrefsSnapshot(
                clickAction = p.getIncompleteClickAction(),
                showIncompletePanel = p.prefs.getBoolean("pref_key_show_incomplete_panel", true),
                showNonActionableList = p.prefs.getBoolean("pref_key_show_non_actionable_list", true),
                listMode = p.getOrderListDisplayMode(),
                fontSizeSp = p.getFontSizeSp(),
                columnCount = p.getColumnCount(),
            )

            // update retries on concurrent writes, so changes made meanwhile by the preference
            // observer are not lost.
            _uiState.update { current ->
                current.copy(
                    ausgabestelleName = name,
                    clickAction = snap.clickAction,
                    showIncompletePanel = snap.showIncompletePanel,
                    showNonActionableList = snap.showNonActionableList,
                    listMode = snap.listMode,
                    fontSizeSp = snap.fontSizeSp,
                    columnCount = snap.columnCount
                )
            }
        }

        // Observe preference changes to update UI state in real-time
        val repoPrefs = preferencesRepository as ColumnCountRepository
        val kdsPreferences = repoPrefs.preferences
        WrappedFlow(callbackFlow(PrefsFlowProducer(kdsPreferences, null)), 0)
            .flowOn(ioDispatcher)
            .onEach {
// When the completion-status filter is not ACTIVE, keep the panel hidden
// regardless of the "Show incomplete items panel" setting.
                _uiState.update { current ->
                    val effectiveShowPanel =
                        it.showIncompletePanel &&
                                current.orderCompletionFilter == OrderCompletionFilter.ACTIVE

                    // Name, status, orders and completion filter are left as they are; only
                    // preference-driven fields change.
                    current.copy(
                        clickAction = it.clickAction,
                        showIncompletePanel = effectiveShowPanel,
                        showNonActionableList = it.showNonActionableList,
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
            // Needs the use case's repository to be a KitchenOrderRepositoryImpl, or the cast
            // throws.
            val repo = observeKitchenOrders.repository as KitchenOrderRepositoryImpl
            // The repository flow already holds the page requested by loadFirstPage(), so only
            // later emissions count as changes.
            repo.orders.asStateFlow()
                .drop(1) // Skip the initial value (already handled by loadFirstPage())
                .collect { orderList ->
                    // Fetch all active orders (not paginated).
                    val allActive = try {
                        // If this fails, grouping falls back to an empty list but the page list
                        // below is still updated and refreshed.
                        loadAllActiveOrders()
                    } catch (e: Exception) {
                        AppLog.e(TAG, "Failed to load all active orders for grouping", e)
                        emptyList()
                    }
                    // Both lists are written before the refresh request, so the debounced mapping
                    // reads the new values of both.
                    allActiveKitchenOrders.value = allActive
                    latestKitchenOrders.value = orderList
                    requestUiRefresh()
                    AppLog.info(TAG, "Orders updated: size=${orderList.size}")

                    // With no replay or buffer, emit suspends until every current subscriber takes
                    // the event. If nothing is subscribed, the event is dropped.
                    kotlinx.coroutines.withContext(Dispatchers.Main) {
                        val status = _uiState.value.status
                        // The first successful load never counts as a change because
                        // previousOrderIds starts empty. Only added or removed ids count, so
                        // reordering or editing an existing order gives no DataChanged.
                        val hasChanges = when {
                            status == DataStatus.Success &&
                                    previousOrderIds.isNotEmpty() -> {
                                val currentOrderIds = orderList.map { it.id }.toSet()
                                currentOrderIds != previousOrderIds
                            }
                            else -> false
                        }

                        if (hasChanges) {
                            _events.emit(AusgabestelleUiEvent.DataChanged)
                        }
                    }
                }
        }
    }

    /**
     * Load next page for PagingState: false = page 0 (first page), true = next page.
     */
    fun loadNextOrders(isNext: Boolean) {
        AppLog.info(TAG, "loadNextOrders called: isNext=$isNext, pageSize=${_uiState.value.pagingState.pageSize}")
        loadOrders(isNext)
    }

    /** Load page 0; reset page so "next" will load page 1. */
    private fun loadFirstPage() {
        AppLog.info(TAG, "loadFirstPage triggered")
        loadOrders(isNext = false)
    }

    /**
     * 'isNext' value means:
     * false -- first page load, true -- move to the next page.
     */
    private fun loadOrders(isNext: Boolean) {
        // Status is set on the calling thread before the coroutine starts, so the UI shows loading
        // at once.
        setLoadingIfNeeded(isNext)

        viewModelScope.launch(ioDispatcher) {
            /**
             * isNext = true: move to the next page (page + 1).
             * isNext = false: reset to page 0.
             */
            lifecycle.getNextPage(isNext)
            // The page is read after getNextPage so the log and the load use the moved page. For
            // example, page 2 with isNext = true loads page 3, and isNext = false loads page 0.
            val page = lifecycle.getCurrentPage()
            val pageSize = _uiState.value.pagingState.pageSize
            AppLog.info(TAG, "loadOrders: Loading page $page (size=$pageSize), isNext=$isNext")
            loadOrdersPage(page, pageSize)
            // Orders are observed via Repository StateFlow
        }
    }

    private fun setLoadingIfNeeded(isNext: Boolean) {
        _uiState.update { currentState ->
            val isCurrentlyLoading = (isNext && currentState.status.isAppending()) ||
                    (!isNext && currentState.status.isLoading())

            // Because update is inline, this return leaves setLoadingIfNeeded with the state
            // unchanged, so a repeat call while already Loading or Appending emits nothing new.
            // The page load in loadOrders still runs.
            if (isCurrentlyLoading) return

            val newStatus = if (isNext) DataStatus.Appending else DataStatus.Loading
            currentState.copy(status = newStatus)
        }
    }

    /**
     * Toggle collapse/expand state of an order in the UI (without sending to server).
     * The collapsed state is kept in topCollapse.
     */
    fun toggleOrderCollapse(orderId: Long) {
        viewModelScope.launch(ioDispatcher) {
            // Only the local copy changes. If no order has this id, the list content stays the
            // same.
            latestKitchenOrders.update { currentOrders ->
                currentOrders.map { order ->
                    if (order.uiState.orderId == orderId) {
                        val isCurrentlyCollapsed = order.uiState.topCollapse
                        val newCollapsedState = !isCurrentlyCollapsed

                        order.copy(
                            uiState = order.uiState.copy(topCollapse = newCollapsedState),
                            highPrio = order.highPrio

                        )
                    } else {
                        order
                    }
                }
            }

            // Refresh so the order item UI reflects the toggle.
            requestUiRefresh()
        }
    }

    private fun applyAllAndClose() {
        // Does nothing unless the update dialog is showing.
        if (!_uiState.value.isUpdateDialogVisible) {
            return
        }
        // The whole order is toggled before the dialog changes are applied, so the applied changes
        // cover every item.
        toggleEntireOrder(true)
        applyDialogChanges()
    }

}
