package com.velralor.pos.kds.presentation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.branovex.core.orm.OModel
import com.velralor.pos.kds.data.model.UndoEntry
import com.velralor.pos.kds.data.repository.RepositoryBase
import com.velralor.pos.kds.data.repositoryimp.KitchenOrderRepositoryImpl
import com.velralor.pos.kds.data.repositoryimp.RepositoryAction
import com.velralor.pos.kds.data.source.observer.OrderChangeObserver
import com.velralor.pos.kds.domain.model.IncompleteClickAction
import com.velralor.pos.kds.domain.model.OrderListDisplayMode
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import log.AppLog

/**
 * ViewModel for the Ausgabestelle screen.
 */
@HiltViewModel
class AusgabestelleViewModel @Inject constructor(
    private val lifecycle: RepositoryBase,
    private val ioDispatcher: CoroutineDispatcher,
    private val _uiState: MutableStateFlow<AusgabestelleUiState>,
    private val undoStack: MutableList<UndoEntry>,
    private val undoMutex: Mutex
) : ViewModel() {

    data class PrefsSnapshot(
        val clickAction: IncompleteClickAction,
        val showIncompletePanel: Boolean,
        val showNonActionableList: Boolean,
        val listMode: OrderListDisplayMode,
        val fontSizeSp: Int,
        val columnCount: Int
    )

    fun onToolbarUndoDialogResult(confirm: Boolean) {
        /**
         * Cleared before checking confirm, so the dialog closes whether the user confirms or
         * cancels.
         */
        _uiState.update { it.copy(canUndo = false) }
        if (!confirm) {
            return
        }
        viewModelScope.launch {
            // Popping under the mutex keeps concurrent undo paths from removing the same entry;
            // the flag is recomputed only when an entry was actually removed.
            val last = undoMutex.withLock {
                undoStack.removeLastOrNull().also { e ->
                    if (e != null) updateCanUndoFlag()
                }
            }
            val label = when (last) {
                is UndoEntry.DialogApply -> "DialogApply(orders=${last.changesByOrder.size})"
                is UndoEntry.BulkDone -> "BulkDone(${last.snapshot.productName})"
                // An empty stack yields null: only "none" is logged and nothing is reverted.
                null -> "none"
            }
            AppLog.info(TAG, "Undo toolbar: reverted $label")
            if (last is UndoEntry.DialogApply) {
                // The revert runs on ioDispatcher as a child of this coroutine, so it is cancelled
                // along with viewModelScope.
                launch(ioDispatcher) { undoDialogApply(last, this@AusgabestelleViewModel) }
            } else if (last is UndoEntry.BulkDone) {
                requestUiRefresh()
            }
        }
    }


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
                reloadAfterBulkDone()
            }
        }
    }

    fun onUndoToolbarClicked() {
        if (undoStack.isEmpty()) return
        // Only a non-empty stack raises the flag.
        _uiState.update { it.copy(canUndo = true) }
    }

    fun refreshOrdersFromDb() {
        AppLog.info(TAG, "refreshOrdersFromDb() requested — resetting pagination")
        loadFirstPage()
    }

    /**
     * Starts the repository's order change observer for real-time updates.
     */
    fun startObservingDatabaseChanges() {
        // Requires a KitchenOrderRepositoryImpl; any other RepositoryBase makes this cast throw.
        val repository = lifecycle as KitchenOrderRepositoryImpl
        val observer = repository.changeObserver

        if (observer == null) {
            AppLog.warn(OModel.TAG, "OrderChangeObserver not configured - real-time updates disabled")
            return
        }

        AppLog.info(OModel.TAG, "startObservingChanges()")

        // Recreate the observer scope if it is no longer active
        if (!repository.observerScope.isActive) {
            // A cancelled scope cannot launch again, so a fresh one is built; SupervisorJob keeps
            // one failing child from cancelling the others.
            repository.observerScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        }

        (observer as OrderChangeObserver).start(RepositoryAction(repository, 0))
    }


    /** Stop observing database changes. */
    fun stopObservingDatabaseChanges() {
        (lifecycle as KitchenOrderRepositoryImpl).stopObservingChanges()
    }

    companion object {

        private const val TAG = "AusgabestelleVM"
    }
}
