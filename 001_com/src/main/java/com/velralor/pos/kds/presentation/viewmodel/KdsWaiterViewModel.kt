/*
 * Drives the waiter kitchen-display screen for one table target. Init points the shared order
 * repository at the target read from saved state. A collector then narrows each emitted order list
 * by table label and owner filter and reduces it into UI state. User actions arrive through
 * onIntent. Pause and priority toggles change the matching row at once and rebuild it from the
 * last domain list if the call fails, while course sends only mark the action as running and
 * report through one-shot snackbar effects. inFlightActions stops a second identical action on the
 * same order until the first finishes.
 */
package com.velralor.pos.kds.presentation.viewmodel

import android.preference.PreferenceManager
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velralor.pos.R
import com.velralor.pos.kds.data.repositoryimp.WaiterOrderFlowMapper
import com.velralor.pos.kds.data.repositoryimp.WaiterOrderRepository
import com.velralor.pos.kds.domain.model.WaiterOrder
import com.velralor.pos.kds.domain.model.WaiterOrderFilter
import com.velralor.pos.kds.domain.usecase.ItemCountUseCase
import com.velralor.pos.kds.domain.usecase.PendingCountUseCase
import com.velralor.pos.kds.domain.usecase.GetPendingCountUseCase
import com.velralor.pos.kds.domain.usecase.OrderCountUseCase
import com.velralor.pos.kds.domain.usecase.SetHighPriorityUseCase
import com.velralor.pos.kds.domain.usecase.SetPausedPriorityUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.kds.lambdas.WaiterOrderUiMapper
import app.kds.prefs.KdsOrderRepository
import app.logout.UserSession
import app.di.AppContextSource

@HiltViewModel
class KdsWaiterViewModel @Inject constructor(
    private val observeWaiterOrders: ItemCountUseCase,
    private val refreshWaiterOrders: PendingCountUseCase,
    private val toggleWaiterPause: SetPausedPriorityUseCase,
    private val toggleWaiterPriority: SetHighPriorityUseCase,
    private val sendNextCourse: OrderCountUseCase,
    private val sendCourse: GetPendingCountUseCase,
    private val mapper: WaiterOrderUiMapper,
    private val sessionProvider: AppContextSource,
    private val repository: KdsOrderRepository,
    private val ioDispatcher: CoroutineDispatcher,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    private val tableLabel: String = savedStateHandle["tableLabel"] ?: ""
    /**
     * Defaults to -1L when absent; a negative value switches scopeByTableLabelFallback to
     * filtering by table label.
     */
    private val zielId: Long = savedStateHandle["zielId"] ?: -1L
    private val zielSplit: Int = savedStateHandle["zielSplit"] ?: -1

    /**
     * Lazy, so the context and preferences are only read when the first order list is emitted. A
     * saved-state value takes precedence over the default-preferences boolean, and the saved-state
     * user id takes precedence over the session user id.
     */
    private val orderFilter: WaiterOrderFilter by lazy {
        val context = sessionProvider.get()
        WaiterOrderFilter(
            showOnlyMine = savedStateHandle["showOnlyMine"]
                ?: PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("TischeMeineBestellungen", false),
            currentUserId = savedStateHandle["currentUserId"] ?: UserSession.getInstance(context).userId
        )
    }

    /**
     * showOnlyMyOrders starts from saved state only and defaults to false. After the first
     * emission it is overwritten with orderFilter.showOnlyMine, which may come from preferences
     * instead.
     */
    private val _state = MutableStateFlow(
        KdsWaiterContract.State(
            showOnlyMyOrders = savedStateHandle["showOnlyMine"] ?: false,
            tableLabel = tableLabel
        )
    )
    val state: StateFlow<KdsWaiterContract.State> = _state.asStateFlow()

    /**
     * Buffered, so effects sent before the UI starts collecting are kept; receiveAsFlow hands each
     * effect to a single collector.
     */
    private val _effects = Channel<KdsWaiterContract.Effect>(Channel.BUFFERED)
    val effects: Flow<KdsWaiterContract.Effect> = _effects.receiveAsFlow()

    /**
     * Holds the last list after table and owner filtering. Handlers look orders up here, so they
     * ignore ids that are not in the current list, and rollback rebuilds rows from it.
     */
    private val _latestDomainOrders = MutableStateFlow<List<WaiterOrder>>(emptyList())

    init {
        // Point the repository at this table; drop stale orders when the target changed.
        val impl = repository as WaiterOrderRepository
        val currentOrderIdFilter = impl.orderIdFilter
        val currentZielSplitFilter = impl.zielSplitFilter
        
        // True when either filter differs. For example, the repository is still set to zielId 7
        // split 1 and this screen opens on zielId 7 split 2.
        val needsCheck = currentOrderIdFilter != zielId || currentZielSplitFilter != zielSplit
        
        impl.orderIdFilter = zielId
        impl.zielSplitFilter = zielSplit
        
        // Clearing keeps the collector started below from showing orders that belong to the
        // previous target.
        if (needsCheck) {
            impl.ordersState.value = emptyList()
        }
        impl.changeEvents.tryEmit(Unit)
        // Starts only after the filters are set, so the first value collected already matches this
        // screen's target.
        observeOrders()
    }

    fun onIntent(intent: KdsWaiterContract.Intent) {
        when (intent) {
            is KdsWaiterContract.Intent.OnScreenShown, is KdsWaiterContract.Intent.OnRefresh -> refreshOrdersWhenShown()
            is KdsWaiterContract.Intent.OnTogglePause -> handleTogglePause(intent.orderId)
            is KdsWaiterContract.Intent.OnTogglePriority -> handleTogglePriority(intent.orderId)
            is KdsWaiterContract.Intent.OnSendNextCourse -> handleSendNextCourse(intent.orderId)
            is KdsWaiterContract.Intent.OnSendCourse -> handleSendCourse(intent.orderId, intent.courseId)
            is KdsWaiterContract.Intent.OnConfirmSendCourse -> {
                // Acts only if a confirmation is pending. The pending value is cleared before
                // sending, so a repeated confirm intent does nothing.
                val pending = _state.value.pendingSendCourseConfirm
                if (pending != null) {
                    _state.update { it.copy(pendingSendCourseConfirm = null) }
                    executeSendCourseAction(pending.orderId) { sendCourse.fetchPendingCount(pending.orderId, pending.courseId) }
                }
            }
            is KdsWaiterContract.Intent.OnDismissSendCourse -> _state.update { it.copy(pendingSendCourseConfirm = null) }
            is KdsWaiterContract.Intent.OnOrderClicked ->
                emitEffect(KdsWaiterContract.Effect.NavigateToOrderDetails(intent.orderId))
            is KdsWaiterContract.Intent.OnCourseClicked -> Unit
        }
    }

    /**
     * Serves both OnScreenShown and OnRefresh. New orders reach the state through the ordersState
     * collector, not through this coroutine.
     */
    private fun refreshOrdersWhenShown() {
        viewModelScope.launch(ioDispatcher) {
            (refreshWaiterOrders.repository as WaiterOrderRepository).reloadOrders()
        }
    }

    private fun observeOrders() {
        viewModelScope.launch(ioDispatcher) {
            val impl = observeWaiterOrders.repository as WaiterOrderRepository
            // Each ordersState value goes through WaiterOrderFlowMapper built with the repository;
            // the inner collector receives the lists it passes on.
            impl.ordersState.asStateFlow().collect(
                WaiterOrderFlowMapper(object : FlowCollector<List<WaiterOrder>> {
                    override suspend fun emit(value: List<WaiterOrder>) {
                        // Order of steps: scope by table, apply the owner filter, store the domain
                        // list, then reduce it into UI state.
                        val scoped = scopeByTableLabelFallback(value)
                        val rawOrders = orderFilter.applyTo(scoped)
                        _latestDomainOrders.value = rawOrders
                        // reduce replaces the rows and clears the loading and error fields; the
                        // showOnlyMyOrders flag reflects the resolved filter.
                        _state.update { reduce(it, rawOrders).copy(showOnlyMyOrders = orderFilter.showOnlyMine) }
                    }
                }, impl)
            )
        }
    }

    private fun handleTogglePause(orderId: Long) {
        val actionKey = OrderActionKey(orderId = orderId, action = OrderActionKey.ActionType.PAUSE)
        // Blocks only a repeated pause on the same order; priority or send actions on that order
        // still go ahead.
        if (actionKey in _state.value.inFlightActions) return

        val order = _latestDomainOrders.value.firstOrNull { it.id == orderId } ?: return
        val nextValue = !order.isPaused
        // The mapper computes the badge and label for the new value, so the row shows its target
        // look before the call returns. Only these fields and isPaused are changed.
        val updatedUiOrder = mapper.toUiModel(order.copy(isPaused = nextValue))

        _state.update { prev ->
            prev.copy(
                inFlightActions = prev.inFlightActions + actionKey,
                orders = prev.orders.map { item ->
                    if (item.id == orderId) {
                        item.copy(
                            isPaused = nextValue,
                            badgeType = updatedUiOrder.badgeType,
                            primaryActionLabel = updatedUiOrder.primaryActionLabel
                        )
                    } else item
                }
            )
        }

        viewModelScope.launch(ioDispatcher) {
            val result = toggleWaiterPause(orderId = orderId, isPaused = nextValue)
            // On success only the key is removed; the row keeps its new look until the repository
            // emits again.
            if (result.isSuccess) _state.update { it.copy(inFlightActions = it.inFlightActions - actionKey) }
            else rollbackAndNotify(actionKey, R.string.waiter_action_pause_failed)
        }
    }

    private fun handleTogglePriority(orderId: Long) {
        val actionKey = OrderActionKey(orderId = orderId, action = OrderActionKey.ActionType.PRIORITY)
        if (actionKey in _state.value.inFlightActions) return
        // Same pattern as pause, except the priority action label is changed instead of the
        // primary label.
        val order = _latestDomainOrders.value.firstOrNull { it.id == orderId } ?: return
        val nextValue = !order.isHighPriority
        val updatedUiOrder = mapper.toUiModel(order.copy(isHighPriority = nextValue))

        _state.update { prev ->
            prev.copy(
                inFlightActions = prev.inFlightActions + actionKey,
                orders = prev.orders.map { item ->
                    if (item.id == orderId) {
                        item.copy(
                            isHighPriority = nextValue,
                            badgeType = updatedUiOrder.badgeType,
                            priorityActionLabel = updatedUiOrder.priorityActionLabel
                        )
                    } else item
                }
            )
        }

        viewModelScope.launch(ioDispatcher) {
            val result = toggleWaiterPriority(orderId = orderId, isHighPriority = nextValue)
            if (result.isSuccess) _state.update { it.copy(inFlightActions = it.inFlightActions - actionKey) }
            else rollbackAndNotify(actionKey, R.string.waiter_action_priority_failed)
        }
    }

    private fun handleSendNextCourse(orderId: Long) {
        executeSendCourseAction(orderId) { sendNextCourse(orderId) }
    }

    private fun handleSendCourse(orderId: Long, courseId: Long) {
        val order = _latestDomainOrders.value.firstOrNull { it.id == orderId } ?: return
        val incompleteItems = findPreviousIncompleteItems(order, courseId)
        // Asks for confirmation only when the order has at least two courses and earlier courses
        // still have open items; otherwise the course is sent immediately.
        if (order.courses.size >= 2 && incompleteItems.isNotEmpty()) {
            val course = order.courses.firstOrNull { it.id == courseId } ?: return
            _state.update { it.copy(pendingSendCourseConfirm = PendingSendCourseConfirm(orderId, courseId, course.number, incompleteItems)) }
            return
        }
        executeSendCourseAction(orderId) { sendCourse.fetchPendingCount(orderId, courseId) }
    }

    /**
     * Shared by every send path. There is one SEND_COURSE key per order, so any course send blocks
     * another send on that order until it finishes.
     */
    private fun executeSendCourseAction(orderId: Long, action: suspend () -> Result<Int>) {
        val actionKey = OrderActionKey(orderId = orderId, action = OrderActionKey.ActionType.SEND_COURSE)
        if (actionKey in _state.value.inFlightActions) return

        _state.update { it.copy(inFlightActions = it.inFlightActions + actionKey) }
        viewModelScope.launch(ioDispatcher) {
            val result = action()
            // The key is removed before the result is checked, so a new send is possible whether
            // this one succeeded or failed.
            _state.update { it.copy(inFlightActions = it.inFlightActions - actionKey) }
            if (result.isSuccess) {
                // The Int returned by the action is passed as the format argument of the success
                // message.
                emitEffect(KdsWaiterContract.Effect.ShowSnackbar(R.string.waiter_msg_send_course_success, arrayOf(result.getOrThrow())))
            }
            if (result.isFailure) emitEffect(KdsWaiterContract.Effect.ShowSnackbar(R.string.waiter_msg_send_course_failed))
        }
    }

    /**
     * _latestDomainOrders still holds the unchanged values, because the optimistic update only
     * touched UI state. Reducing from it undoes the row change, and it also sets isLoading false
     * and clears errorMessage.
     */
    private fun rollbackAndNotify(actionKey: OrderActionKey, messageRes: Int) {
        _state.update {
            reduce(it, _latestDomainOrders.value).copy(inFlightActions = it.inFlightActions - actionKey)
        }
        emitEffect(KdsWaiterContract.Effect.ShowSnackbar(messageRes))
    }

    private fun scopeByTableLabelFallback(orders: List<WaiterOrder>): List<WaiterOrder> {
        // With a non-negative id target the repository does the filtering, so the label is used
        // only as a fallback.
        if (zielId >= 0) return orders
        if (tableLabel.isBlank()) return orders
        // Matches only when the label is exactly equal.
        return orders.filter { it.tableLabel == tableLabel }
    }

    /**
     * Compares courses by number, not by id, and skips the course whose id is 0L. Example: sending
     * course number 3 collects the items of courses 1 and 2 that are neither done nor canceled, as
     * strings like "2x Soup". Returns an empty list if courseId is unknown.
     */
    internal fun findPreviousIncompleteItems(order: WaiterOrder, courseId: Long): List<String> {
        val actualCourse = order.courses.firstOrNull { it.id == courseId } ?: return emptyList()
        return order.courses
            .filter { it.id != 0L && it.number < actualCourse.number }
            .flatMap { c -> c.items.filter { !it.isDone && !it.isCanceled }.map { "${it.quantity}x ${it.name}" } }
    }

    private fun emitEffect(effect: KdsWaiterContract.Effect) {
        // Launched on the main scope; send suspends if the buffer is full.
        viewModelScope.launch { _effects.send(effect) }
    }

    /**
     * Progress counts every item of the filtered orders and leaves canceled items out of both
     * numbers. Example: 5 items, 1 canceled and 2 done gives 2 of 4.
     */
    internal fun reduce(currentState: KdsWaiterContract.State, orders: List<WaiterOrder>): KdsWaiterContract.State {
        val uiOrders = orders.map { mapper.toUiModel(it) }

        val allItems = orders.flatMap { it.items }
        val activeItems = allItems.filter { !it.isCanceled }

        return currentState.copy(
            isLoading = false,
            orders = uiOrders,
            itemsProgress = ItemsProgressUi(activeItems.count { it.isDone }, activeItems.size),
            errorMessage = null
        )
    }
}
