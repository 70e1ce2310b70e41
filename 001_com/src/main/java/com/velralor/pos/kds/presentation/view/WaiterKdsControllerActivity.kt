/*
 * Hosts the waiter kitchen-display screen: an XML layout supplies a toolbar and a ComposeView, and
 * the ComposeView renders KdsWaiterScreen from the activity-scoped KdsWaiterViewModel. State is
 * collected as lifecycle-aware Compose state, while effects and intents go straight between the
 * screen and the view model. The options menu takes the base menu, drops the production KDS entry
 * and adds a settings entry. Up navigation and logout requests both just finish the activity.
 */
package com.velralor.pos.kds.presentation.view

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.velralor.pos.kds.presentation.view.waiterControls.KdsWaiterScreen
import theme.KdsTheme
import androidx.compose.ui.platform.ComposeView

import com.velralor.pos.R
import com.velralor.pos.einstellungen.KellnerEinstellungen
import com.velralor.pos.kds.presentation.viewmodel.KdsWaiterViewModel

import dagger.hilt.android.AndroidEntryPoint


/**
 * Waiter KDS screen: a toolbar titled with the table label above the Compose content.
 */
@AndroidEntryPoint
class WaiterKdsControllerActivity : GeneratedComponentActivity() {
    /**
     * The view model is scoped to this activity and is created on first access, inside setContent.
     */
    private val kdsViewModel: KdsWaiterViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before findViewById, or the toolbar and ComposeView lookups find
        // nothing.
        setContentView(R.layout.activity_kds_waiter)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(true)
            // The title falls back to the cockpit title when the tableLabel extra is absent.
            title = intent.getStringExtra("tableLabel") ?: getString(R.string.cockpit_title)
        }

        val composeView = findViewById<ComposeView>(R.id.compose_waiter_kds)

        // The view model reads zielId, tableLabel, zielSplit, showOnlyMine and currentUserId
        // from the intent extras through its SavedStateHandle.
        composeView?.setContent {
            KdsTheme(false) {
                // collectAsStateWithLifecycle stops collecting while the activity is below STARTED
                // and resumes afterwards.
                val state by kdsViewModel.state.collectAsStateWithLifecycle()
                KdsWaiterScreen(
                    state = state,
                    effects = kdsViewModel.effects,
                    onIntent = kdsViewModel::onIntent,
                )
            }
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // super runs first so the inherited items exist before production_kds is removed;
        // removeItem does nothing if that id is absent.
        val result = super.onCreateOptionsMenu(menu)
        menu.removeItem(R.id.production_kds)

        // SHOW_AS_ACTION_NEVER places settings in the overflow menu.
        menu
            .add(Menu.NONE, R.id.action_settings, Menu.NONE, R.string.settings_title)
            .setIcon(R.drawable.icon_settings)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)

        return result
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> { finish(); true }
        R.id.action_settings -> {
            // The settings screen is launched with request code 1.
            startActivityForResult(Intent(this, KellnerEinstellungen::class.java), 1)
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun requestLogout(): Boolean {
        finish()
        return true
    }

    /**
     * Left empty because this activity builds its menu in onCreateOptionsMenu.
     */
    override fun setMenuItems() {}

    override fun supportTemporaryLoggout(): Boolean = true

}
