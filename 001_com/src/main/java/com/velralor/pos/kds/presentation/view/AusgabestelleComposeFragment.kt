/*
 * Shows the Ausgabestelle screen in Compose and runs its toolbar: menu actions open the new-order,
 * settings and product screens, show cash-close or logout dialogs, or pass undo and filter events
 * to the view model. onResume and onPause switch a visibility flag on the application object and
 * start or stop database observation in the view model, with a reload on each resume. Menu items
 * are cached when the menu is inflated, and the undo item's visibility follows canUndo, read once
 * at inflation and then from each state passed to onUiState.
 */
package com.velralor.pos.kds.presentation.view

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleUiState
import theme.KdsTheme
import androidx.lifecycle.lifecycleScope
import app.dialogs.CashCloseDialog
import app.dialogs.LogoutDialog
import app.log.AppLog
import app.toast.ToastHelper
import com.velralor.pos.R
import com.velralor.pos.application.orderup
import com.velralor.pos.common.ConfigFile
import com.velralor.pos.db.Datenbankzugriff
import com.velralor.pos.gui.Produktverwaltung
import com.velralor.pos.guihelper.MyFragmentActivity
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleEvent
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleViewModel
import com.velralor.shareddb.support.ServiceSupporter
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@AndroidEntryPoint
class AusgabestelleComposeFragment : AusgabestelleComposeFragmentBase() {
    /** Public, so its getter getViewModel() also serves the Java callers. */
    val viewModel: AusgabestelleViewModel by viewModels()

    /**
     * These stay null until onCreateOptionsMenu runs, so every use goes through a safe call;
     * newOrderItem is internal so other code in the module can reach it.
     */
    internal var newOrderItem: MenuItem? = null
    private var undoItem: MenuItem? = null
    private var settingsItem: MenuItem? = null
    private var completionFilterItem: MenuItem? = null

    /**
     * The flag is written only when the application object is an orderup instance; any exception,
     * such as requireActivity failing on a detached fragment, is swallowed so the call never
     * throws.
     */
    fun setAusgabestelleFragmentVisible(visible: Boolean) {
        try {
            val application = requireActivity().applicationContext
            val app = application as? orderup
            app?.ausgabestelleFragmentVisible = visible
        } catch (ignored: Exception) {
            // ignore
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.ausgabestelle_menu, menu)
        newOrderItem = menu.findItem(R.id.menu_new_order)
        undoItem = menu.findItem(R.id.menu_cmd_ausgabestelle_undo)
        settingsItem = menu.findItem(R.id.cmd_accept)
        completionFilterItem = menu.findItem(R.id.menu_cmd_ausgabestelle_completion_filter)
        // Undo is only visible when the UI state allows it
        undoItem?.isVisible = viewModel.uiState.value.canUndo
        // The item found under cmd_accept is relabelled by role: finish with an arrow icon on the
        // server, leave otherwise; if the lookup throws, the inflated title stays.
        try {
            val ss = ServiceSupporter.getinstance(
                requireActivity().applicationContext
            )

            if (ss.isServer()) {
                settingsItem?.setTitle(R.string.cmd_finish)
                settingsItem?.setIcon(R.drawable.grey_arrow_right)
            } else {
                settingsItem?.setTitle(R.string.cmd_leave)
            }
        } catch (ignored: Exception) {
            // ignore
        }

        // loadOrderPermission runs on the IO dispatcher in the view lifecycle scope, so it is
        // cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            loadOrderPermission()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_new_order -> {
                val activity = activity as? MyFragmentActivity
                // Returns false, leaving the tap unhandled, when the host is not a
                // MyFragmentActivity, since building the intent needs its mLockDB.
                if (activity == null) return false
                val intent = viewModel.getIntentForNewOrder(activity, activity.mLockDB)
                startActivityForResult(intent, RC_FETCH_DATA)
            }

            R.id.menu_cmd_ausgabestelle_settings -> {
                startActivityForResult(
                    Intent(activity, AusgabestelleSettingComposeFragment::class.java), RC_FETCH_DATA
                )
            }

            R.id.menu_cmd_toolbar_product_manager -> {
                val activity = activity
                if (activity == null) return true
                val ss = ServiceSupporter.getinstance(
                    activity.applicationContext
                )
                val istServer = ss.isServer()
                val db = Datenbankzugriff.getInstance(
                    activity.applicationContext
                )
                // The temporary product table is cleared and refilled for the current role before
                // Produktverwaltung opens; the extra alle is true only on a non-server device.
                db.clear_tmp_produktverwaltung()
                db.copy_tmp_produktverwaltung(istServer)

                val intent = Intent(
                    activity, Produktverwaltung::class.java
                )
                intent.putExtra("alle", !istServer)
                startActivityForResult(intent, RC_FETCH_DATA)
                return true
            }

            R.id.cmd_accept -> {
                val activity = activity
                if (activity == null) return true
                val ss = ServiceSupporter.getinstance(
                    activity.applicationContext
                )
                val istServer = ss.isServer()
                val cf = ConfigFile.getInstance(activity)
                val specialLogicIfSyncFail = cf.getBooleanValue(
                    "disableLocalSyncCheckOnFinish"
                )

                // Both branches stop when the message queue is not empty unless
                // disableLocalSyncCheckOnFinish is set: with the flag false and a queue size of 3
                // only a toast appears; with the flag true the dialog shows despite queued
                // messages.
                if (istServer) {
                    if (!specialLogicIfSyncFail && ss.getMsgQueueSize() > 0) {
                        // do not accept if sync is not possible & msg in queue
                        ToastHelper.makeText(
                            activity,
                            getString(R.string.stat_finish_not_synced_msg),
                            Toast.LENGTH_LONG
                        ).show()
                        AppLog.log("AusgabestelleFragment", "Not synced => abort")
                        return true
                    } else {
                        // The server path casts the host to MyFragmentActivity to reach its
                        // fragment manager for CashCloseDialog.
                        val kdial = CashCloseDialog()
                        kdial.show(
                            (activity as MyFragmentActivity)
                                .getSupportFragmentManager(), "KassaschlussDialog"
                        )
                        return true
                    }
                } else {
                    // logout
                    if (!specialLogicIfSyncFail && ss.getMsgQueueSize() > 0) {
                        // do not accept if sync is not possible & msg in queue
                        ToastHelper.makeText(
                            activity,
                            getString(R.string.stat_finish_not_synced_msg_logout),
                            Toast.LENGTH_LONG
                        ).show()
                        AppLog.log("AusgabestelleFragment", "Not synced => abort")
                        return true
                    }
                    // The non-server path shows LogoutDialog built with false and then falls
                    // through to the common return true.
                    val zwischenstandDialog = LogoutDialog.newInstance(false)
                    zwischenstandDialog.show(
                        activity.getSupportFragmentManager(), "ZwischenstandDialog"
                    )
                }
            }

            R.id.menu_cmd_ausgabestelle_undo -> {
                viewModel.onUndoToolbarClicked()
            }

            R.id.menu_cmd_ausgabestelle_completion_filter -> {
                viewModel.onEvent(AusgabestelleEvent.OnToggleCompletionFilter)
            }

            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onPause() {
        super.onPause()
        AppLog.log("AusgabestelleFragment", "onPause: stopping DB observation")
        // Paired with onResume: the flag is cleared and observation stopped here and both are
        // restored there, so observation only runs between onResume and onPause.
        setAusgabestelleFragmentVisible(false)
        viewModel.stopObservingDatabaseChanges()
    }

    override fun onResume() {
        super.onResume()
        AppLog.log("AusgabestelleFragment", "onResume: starting DB observation and refresh")
        // Observation stopped in onPause is restarted first, followed by a full reload of orders
        // from the database.
        setAusgabestelleFragmentVisible(true)
        // Start observing database changes
        viewModel.startObservingDatabaseChanges()
        // Refresh data when fragment becomes visible
        viewModel.refreshOrdersFromDb()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both collectors run in the view lifecycle scope and end when the view is destroyed;
        // separate coroutines keep one suspending collection from blocking the other.
        viewLifecycleOwner.lifecycleScope.launch {
            collectFragmentLifecycle()
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // The undo label is resolved with getString here, while the fragment is attached, and
            // passed in as plain text.
            collectUiEvents(requireContext(), view, viewModel, getString(R.string.kds_undo_toolbar))
        }
    }

    /** Each new UI state updates the toolbar: undo is only visible when something can be undone. */
    internal fun onUiState(state: AusgabestelleUiState) {
        undoItem?.isVisible = state.canUndo
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The fragment's whole view is a ComposeView whose content is the themed screen below.
        return ComposeView(requireContext()).apply {
            setContent {
                AusgabestelleFragmentCompose()
            }
        }
    }

    /** KdsTheme and a background Surface around the Ausgabestelle screen. */
    @Composable
    private fun AusgabestelleFragmentCompose() {
        KdsTheme(false) {
            Surface(color = MaterialTheme.colorScheme.background) {
                AusgabestelleScreen(viewModel)
            }
        }
    }

    companion object {
        /**
         * One request code serves the new-order, settings and product-manager launches, so a
         * returned result cannot be told apart by its code.
         */
        private const val RC_FETCH_DATA = 1
    }
}
