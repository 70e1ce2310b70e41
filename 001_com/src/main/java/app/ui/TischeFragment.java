/*
 * Runs the main table screen of the point-of-sale app. It shows a pager of order lists (one page
 * per target group, or one mixed page), a sliding drawer of messages, sales and open-order
 * counters, three detail panels that open one at a time, a compass-driven floating button, and the
 * toolbar menu. All data comes through the activity's LoaderManager with one fixed numbering: -6
 * target groups, -5 messages, -4 message count, -3 sales, -2 open orders, -1 all orders mixed, and
 * 0 and up the index of a target group in groups. onCreateLoader, refreshLoader, changeFilter and
 * onLoadFinished all depend on that numbering. onCreateView sets viewMode and graphMode from
 * configuration and preferences, and those two fields then decide which loaders run and how
 * results are handled. onResume and onPause register and unregister the receiver, the bus
 * listeners and the compass as matching pairs.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textview.MaterialTextView;
import com.branovex.core.account.OdooLogin;
import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.billing.util.BroadcastBus;
import com.velralor.pos.common.CKonfigInfo;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.common.ProduktGruppe;
import com.velralor.pos.common.StressTestDebug;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.einstellungen.KellnerEinstellungen;
import com.velralor.pos.gui.Bestellung;
import com.velralor.pos.gui.Gutscheine;
import com.velralor.pos.gui.Kassenbuch;
import com.velralor.pos.gui.Produktverwaltung;
import com.velralor.pos.gui.Rechnungen;
import com.velralor.pos.gui.Tische;
import com.velralor.pos.guihelper.CompassAssistant;
import com.velralor.pos.guihelper.CustomViewPager;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;
import com.velralor.pos.guihelper.MySlidingDrawer;
import com.velralor.pos.guihelper.TableSubButton;
import com.velralor.pos.guihelper.ViewCollapseAnimation;
import com.velralor.pos.guihelper.ViewExpandAnimation;
import com.velralor.shareddb.printer.MessageHelper;
import com.velralor.shareddb.support.ServiceSupporter;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.Objects;

import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import app.log.AppLog;
import app.logout.UserSession;
import app.tutorial.TapTutorials;
import app.tutorial.ToolbarMenuTutorial;
import app.dialogs.CashCloseDialog;
import app.dialogs.DialogClickListener2;
import app.dialogs.ExportDbDialog;
import app.dialogs.IntermediateStandDialog;
import app.dialogs.LogoutDialog;
import app.dialogs.PrintDialogFragment;
import app.dialogs.UpdateDbDialog;
import app.dialog.DialogClickListener;
import app.ui.handlers.LongClickDispatcher;
import app.toast.ToastHelper;
import app.ipc.BroadcastListener;
import app.ipc.IpcHub;

/**
 * Acts as its own click listener, its own loader callback for every id and its own bus listener.
 * refreshLoader does not pass this instance but ((Tische) activity).tischeFragment, so results
 * reach whichever fragment the activity currently holds.
 */
public class TischeFragment extends ListFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks, BroadcastListener {

    // Variablen
    public int viewMode;
    public MyFragmentActivity activity;
    public NachrichtCursorListAdapter listAdapter;
    public CustomViewPager viewPager;
    public TitlePageIndicator pageIndicator;
    public ImageView planImage;
    public TischePagerAdapter pagerAdapter;
    public Datenbankzugriff dataAccess;
    /**
     * Set to 1 only when the TablePlanner config value is true and pref_TischeGraph is 1. It then
     * forces viewMode 1 and enables the plan image, the compass button and the primary FAB.
     * Otherwise it is 0 and the primary FAB stays hidden.
     */
    public int graphMode;
    public MySlidingDrawer drawer;
    public ImageButton toggleButton;
    public RelativeLayout drawerContainer;
    public TextView badgeView;
    /**
     * The numbering does not match the flags. detailPanel1 holds the two table labels and is
     * tracked by panel2Expanded. detailPanel2 holds sessionLabel and is tracked by panel1Expanded.
     * detailPanel3 holds switchLabel and is tracked by panel3Expanded. panelContainer's height is
     * the target height for every expand animation.
     */
    public LinearLayout detailPanel1, detailPanel2, detailPanel3, panelContainer;
    public TextView detailLabel1, detailLabel2, sessionLabel, switchLabel;
    public FloatingActionButton expandFab, primaryFab;
    /**
     * Selected sub-buttons for the table panel; clearSelection deselects both and sets them back
     * to null.
     */
    public TableSubButton selectedSub1 = null;
    public TableSubButton selectedSub2 = null;
    public CompassAssistant compass;
    /**
     * Filled by loadGroups, with one entry per row of the target-group cursor. In view mode 0
     * groups stays null and groupCount is 1. Any non-negative loader id or page view type indexes
     * this array, so it must be below groupCount.
     */
    public ProduktGruppe[] groups;
    public int groupCount;
    /**
     * True while the matching panel is expanded. The update methods let only one be true at a
     * time: a request for one panel while another is open only closes the open one.
     */
    public boolean panel2Expanded = false, panel1Expanded = false, panel3Expanded = false;
    /**
     * Sub-buttons selected in the third panel, keyed by a string; clearSubSelection deselects all
     * of them and drops the map.
     */
    public LinkedHashMap<String, TableSubButton> subButtonMap;
    public TextView totalValue;
    public ImageView totalIcon;
    public TextView orderCounter;
    /**
     * Read from the hideOpenOrderCounter config. When true, loaders -3 and -2 are never started,
     * changeFilter skips them, and the whole panel container is hidden.
     */
    public boolean hideOpenCounter;
    /**
     * Set to this in onCreate and passed as the callback when onCreateView starts its fixed
     * loaders.
     */
    public TischeFragment instance;
    /**
     * Restored from the TischeMeineBestellungen preference and saved again by changeFilter. It is
     * passed on to the receipts and order screens.
     */
    public boolean myOrdersOnly = false;
    /**
     * Set after onCreateView has already read the groups directly. The first -6 result in view
     * mode 1 then only clears this flag instead of reloading every page.
     */
    public boolean suppressRefresh = false;
    /**
     * Lets the next -6 result call notifyDataSetChanged on the pager even when the group count is
     * unchanged; it is cleared once that happens.
     */
    public boolean needsRefresh = false;
    /**
     * Maps each loader id to whether the closed-cursor handling in onLoadFinished has just
     * restarted it. It is set to false after every finished load that did not trigger such a
     * restart.
     */
    public final SparseArray restartedLoaders = new SparseArray<>();
    public View rootView;
    /**
     * toggleFullscreen chooses between hiding and showing the action bar from this value.
     * onCreateView starts it at true, so the first toggle hides the bar.
     */
    public boolean fullscreen = false;
    public MaterialTextView statusText;
    /**
     * Created and registered in onResume, then unregistered and set to null in onPause, so it
     * exists only while the fragment is resumed.
     */
    public TableUpdateReceiver ipcReceiver;
    /**
     * Holds one of the FAB_STATE constants and selects the primary FAB icon. updateFabIcon
     * advances it. A zoom_pan_changed broadcast sets it back to FAB_STATE_SHOW_COMPASS unless it
     * is FAB_STATE_COMPASS_DEACTIVE.
     */
    public int fabState = FAB_STATE_SHOW_COMPASS;

    /**
     * Static helper that builds the compass accuracy dialog for the given fragment and fills its
     * text from compass.currentAccuracy. The dialog keeps the fragment's orientation lock for as
     * long as it is shown.
     */
    public static void showAccuracyDialog(TischeFragment tischeFragment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(tischeFragment.activity, R.style.MyAlertDialogStyleFS);
        View vw = LayoutInflater.from(builder.getContext()).inflate(R.layout.dlg_compass_info, null, false);
        // statusText must point at the dialog's view before updateStatusText runs, because that
        // method writes only to this field.
        tischeFragment.statusText = vw.findViewById(R.id.infoText);
        tischeFragment.updateStatusText(tischeFragment.compass.currentAccuracy);
        builder.setTitle(R.string.tt_compass_header2);
        builder.setView(vw);
        builder.setPositiveButton(R.string.str_yes, new DialogClickListener2(tischeFragment, 8));
        Dialog dlg = builder.create();
        // The lock is released however the dialog is closed, not only by its button.
        dlg.setOnDismissListener(d -> OrientationLockHelper.doOrientationLock(tischeFragment.getActivity(), false));
        // The lock is taken just before show() and is paired with the unlock in the dismiss
        // listener.
        OrientationLockHelper.doOrientationLock(tischeFragment.getActivity(), true);
        dlg.show();
    }

    /**
     * Handed to the print dialog as its static callback when the drawer-kick menu item opens it.
     */
    public final PrintDialogListener tabSwitcher = new PrintDialogListener(this);

    /**
     * Does not change fullscreen itself; it only applies the state that field describes. When
     * fullscreen is true it shows the hide animation and hides the action bar; when false it shows
     * the show animation and brings the bar back.
     */
    public final void toggleFullscreen() {
        if (fullscreen) {
            toggleButton.setImageResource(R.drawable.hide_animation);
            activity.getSupportActionBar().hide();
            // The primary FAB is hidden or shown only when the activity's current tab is a
            // TableButtonsFragment; on any other tab, or with no tab, its visibility is left
            // alone.
            if ((((Tische) activity).currentTabFragment != null)
                    && (((Tische) activity).currentTabFragment instanceof TableButtonsFragment))   {
                primaryFab.hide();
            }
        }
        else {
            toggleButton.setImageResource(R.drawable.show_animation);
            activity.getSupportActionBar().show();
            if ((((Tische) activity).currentTabFragment != null)
                    && (((Tische) activity).currentTabFragment instanceof TableButtonsFragment))   {
                primaryFab.show();
            }
        }

        ((AnimationDrawable) toggleButton.getDrawable()).start();
    }

    /**
     * Handles the cash-close and logout menu entry. With output station id 0, a server opens the
     * cash-close dialog and a client opens the logout dialog. Either is refused while messages are
     * still queued, unless the config turns that check off. With any other id the activity is
     * simply finished, with no sync check and no dialog.
     */
    public final void handleLogout(ServiceSupporter simpa) {

        try {
            Editor editor = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit();
            // The group preference is reset to 2 before any branch runs, so it is written even
            // when the close is then refused. A failed write is ignored.
            editor.putInt("lastProduktgruppe", 2);
            editor.commit();
        } catch(Exception ignored) {}

        // Only id 0 leads to a dialog; every other id takes the else branch at the end and
        // finishes the activity.
        if (simpa.getAusgabestelleId() == 0) {
            ConfigFile cfg = ConfigFile.getInstance(getActivity());
            // When disableLocalSyncCheckOnFinish is true, both queue checks below are skipped, so
            // closing proceeds even with a non-empty message queue.
            boolean disableLocalSyncCheck = cfg.getBooleanValue("disableLocalSyncCheckOnFinish");

            ((MyFragmentActivityAuthentication)activity).setDlgRunning(true);

            if (simpa.isServer()) {

                // Noch nicht alles synchronisiert => Kassaschluss abbrechen
                if (!disableLocalSyncCheck && (simpa.getMsgQueueSize() > 0)) {
                    ToastHelper.makeText(getActivity(), getResources().getString(R.string.str_entsperren), Toast.LENGTH_LONG).show();
                    AppLog.info("TischeFragment", "Nicht alles gesynct => abbrechen");
                    ((MyFragmentActivityAuthentication)activity).setDlgRunning(false);
                    return;
                }

                // Dialog "Kassaschluss"
                final CashCloseDialog kassaschlussDialog = new CashCloseDialog();
                showDialog(kassaschlussDialog, "KassaschlussDialog");
            } else {
                // Noch nicht alles synchronisiert => Abmelden abbrechen
                if (!disableLocalSyncCheck && (simpa.getMsgQueueSize() > 0)) {
                    MessageHelper.showMessage(this, R.string.str_entsperren2, activity, Toast.LENGTH_LONG);
                    AppLog.info("TischeFragment", "Nicht alles gesynct => abbrechen");
                    ((MyFragmentActivityAuthentication)activity).setDlgRunning(false);
                    return;
                }

                // Dialog "Session beenden" -> wirklich abmelden?
                LogoutDialog logoutDialog = LogoutDialog.newInstance(false);
                showDialog(logoutDialog, "AbmeldenDialog");
            }
        }
        else {
            // Client: Activity beenden
            activity.finish();
        }
    }

    /**
     * Shows a dialog fragment under a tag after removing any fragment already registered with that
     * tag, so repeated menu taps do not stack copies. show() commits an ordinary transaction, so
     * calling this after the activity has saved its state throws. That exception, like any other
     * here, is only logged.
     */
    public final void showDialog(final DialogFragment dialog, final String dialogTag) {
        try {
            FragmentManager fm = activity.getSupportFragmentManager();
            Fragment fragRemove = fm.findFragmentByTag(dialogTag);
            if(fragRemove != null) {
                final FragmentTransaction t = fm.beginTransaction();
                t.remove(fragRemove);
                // commitAllowingStateLoss lets the removal go through even when state has already
                // been saved.
                t.commitAllowingStateLoss();
            }
            dialog.show(fm, dialogTag);
        } catch (Exception e) {
            AppLog.error("TischeFragment", e);
        }
    }

    /**
     * Sets the "my orders only" filter and reloads every loader whose query depends on it. For
     * example, in view mode 1 with three groups and the counters shown, it restarts -5, -4, -3,
     * -2, 0, 1 and 2, which is seven loaders.
     */
    public final void changeFilter(boolean meineBestellungen, boolean init) {
        // init forces the persist-and-reload path even when the value is unchanged; otherwise an
        // equal value does nothing.
        if (myOrdersOnly != meineBestellungen || init) {
            AppLog.info("TischeFragment", "changeFilter(), Meine Bestellungen: " + meineBestellungen);
            myOrdersOnly = meineBestellungen;

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
            try {
                Editor editor = preferences.edit();
                editor.putBoolean("TischeMeineBestellungen", myOrdersOnly);
                // commit writes synchronously. If it fails, the exception is swallowed but the
                // in-memory filter has already changed and the reload still runs.
                editor.commit();
            } catch (Exception e) {
            }

            AppLog.info("TischeFragment", "refreshFilter(), Meine Bestellungen: " + myOrdersOnly);

            //Message-Liste neu laden
            refreshLoader(-5);
            //Anzahl der Nachrichten neu laden
            refreshLoader(-4);
            //Umsatz und offene Bestellungen neu laden
            if (!hideOpenCounter) {
                // Restarted only when the counters are shown, because they were never started when
                // hideOpenCounter is true.
                refreshLoader(-3);
                refreshLoader(-2);
            }
            // In view mode 0 a single mixed-order loader feeds the one page; in view mode 1 each
            // page has its own loader, whose id is the page index.
            if (viewMode == 0) {
                //Alle Zielgruppen gemischt neuladen
                refreshLoader(-1);
            } else {
                //Jede Zielgruppe einzeln neuladen
                int count = viewPager.getAdapter().getCount();
                for (int i = 0 ; i < count ; i++) {
                    refreshLoader(i);
                }
            }
        }
    }

    /**
     * Returns true, and shows a toast naming the user who holds the block, when the table is
     * blocked for the current user. The check runs only for users with the u_per_perm1 permission;
     * for everyone else this returns false without querying.
     */
    public final boolean isTableBlocked(long tischId)
    {
        Context v_context = this.getActivity().getApplicationContext();
        UserSession v_userSession = UserSession.getInstance(v_context);

        if(UserSession.hasPermission(v_userSession.userId, "u_per_perm1"))
        {
            String tischBlockedForUser = "";

            tischBlockedForUser = dataAccess.getTableBlockedForUser(v_userSession.userId, tischId);

            // A non-null result from getTableBlockedForUser is treated as the name of the blocking
            // user and put into the toast text.
            if(tischBlockedForUser != null)
            {
                ToastHelper.makeText(activity, getString(R.string.tisch_blocked_user, tischBlockedForUser), Toast.LENGTH_SHORT).show();

                return true;
            }

        }

        return false;
    }

    /**
     * Starts a loader, or makes an existing one query again. initLoader on a live loader would
     * only redeliver its last result, so an existing, non-reset loader needs restartLoader to pick
     * up new data. The callbacks are always the activity's current tischeFragment.
     */
    public final void refreshLoader(int id) {
        FragmentActivity fragmentActivity = getActivity();
        final Loader loader = fragmentActivity.getSupportLoaderManager().getLoader(id);
        // A loader that was reset has released its data, so it is started fresh with initLoader as
        // if it were absent.
        if ((loader == null) || loader.isReset()) {
            fragmentActivity.getSupportLoaderManager().initLoader(id, null, ((Tische) fragmentActivity).tischeFragment);
        } else {
            fragmentActivity.getSupportLoaderManager().restartLoader(id, null, ((Tische) fragmentActivity).tischeFragment);
        }
    }

    /**
     * @param accuracyInteger Genauigkeit<br/>Entsprechend zu {@link  android.hardware.SensorManager#SENSOR_STATUS_UNRELIABLE} usw.
     */
    @SuppressLint("ResourceAsColor")
    public final void updateStatusText(int accuracyInteger) {
        // Maps a SensorManager accuracy value to a text, an icon and, on Android 7 and newer, an
        // icon tint. Low, unreliable and no-contact values use the alert colour; medium and high
        // use grey. Any other value leaves statusText as it was. If statusText was never set by
        // showAccuracyDialog, the resulting exception is swallowed and nothing changes.
        try {
            switch (accuracyInteger) {
                case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                    statusText.setText(R.string.tt_compass_accuarcy2lo);
                    statusText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_unreliable, 0, 0, 0);
                    // setCompoundDrawableTintList is called only from Android N on; older versions
                    // keep the icon in its own colours.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        ColorStateList m = ColorStateList.valueOf(getActivity().getResources().getColor(R.color.accuracy_alert));
                        statusText.setCompoundDrawableTintList(m);
                    }
                    break;
                case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                    statusText.setText(R.string.tt_compass_accuarcy1me);
                    statusText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_accuracy_med, 0, 0, 0);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        ColorStateList m = ColorStateList.valueOf(getActivity().getResources().getColor(R.color.darkgray_78909C));
                        statusText.setCompoundDrawableTintList(m);
                    }
                    break;
                case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                    statusText.setText(R.string.tt_compass_accuarcy0hi);
                    statusText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_accuracy_high, 0, 0, 0);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        ColorStateList m = ColorStateList.valueOf(getActivity().getResources().getColor(R.color.darkgray_78909C));
                        statusText.setCompoundDrawableTintList(m);
                    }
                    break;
                case SensorManager.SENSOR_STATUS_UNRELIABLE:
                    statusText.setText(R.string.tt_compass_accuarcy3un);
                    statusText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_accuracy_no, 0, 0, 0);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        ColorStateList m = ColorStateList.valueOf(getActivity().getResources().getColor(R.color.accuracy_alert));
                        statusText.setCompoundDrawableTintList(m);
                    }
                    break;
                case SensorManager.SENSOR_STATUS_NO_CONTACT:
                    statusText.setText(R.string.tt_compass_accuarcy_unknown);
                    statusText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_accuracy_unknown, 0, 0, 0);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        ColorStateList m = ColorStateList.valueOf(getActivity().getResources().getColor(R.color.accuracy_alert));
                        statusText.setCompoundDrawableTintList(m);
                    }
                    break;
            }
        } catch (Exception exx) {
        }
    }

    /**
     * Handles the drawer's own buttons. The acknowledge button marks every message as read, and
     * the messages area, the toggle button and the count badge all open or close the drawer. Every
     * click is logged with its view id, including ids that match no case.
     */
    @Override
    public final void onClick(View v) {
        switch(v.getId()) {
            // Marks all messages as read through the adapter. The -5 and -4 loaders are not
            // restarted here.
            case R.id.nachricht_quittieren:
                // Alle Nachrichten quittieren:
                listAdapter.AlleGelesen();

                break;
            // Three different views share one action: the fullscreen state is applied first, then
            // the drawer animates open or closed.
            case R.id.rlMessages:
            case R.id.imgToggleButton:
            case R.id.nachricht_count:

                toggleFullscreen();
                drawer.animateToggle();

                break;
        }

        AppLog.info("TischeFragment", "onClick(), ID: " + v.getId());
    }

    /**
     * Captures the activity and restores the "my orders only" filter before any view or loader
     * exists. A saved viewMode is restored here but can be overwritten in onCreateView. It
     * survives only when TablePlanner is on and graphMode is not 1, because that is the one branch
     * that does not assign viewMode.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLog.info("TischeFragment", "onCreate");

        instance = this;
        // getActivity is non-null once onCreate runs, and every later method relies on this cast
        // field instead of calling getActivity again.
        activity = (MyFragmentActivity) getActivity();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        try {
            myOrdersOnly = preferences.getBoolean("TischeMeineBestellungen", false);
        }
        catch (Exception e) {
        }

        if (savedInstanceState != null) {
            viewMode = savedInstanceState.getInt("alle_zielgruppen");
        }

        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be invoked.
        setHasOptionsMenu(true);
    }

    // Erstelle Cursor-Loader zum Laden der Daten (Zielgruppen, Nachrichten, Bestellungen)
    @Override
    public final Loader onCreateLoader(int id, Bundle args) {

        // Builds the loader for an id in two steps: first the content URI, then the loader type.
        // For example, id 2 with groups[2].mId equal to 17 gives the URI .../bestellungen/17 and
        // an OrderCursorLoader for id 2. Any exception, such as groups being null in view mode 0,
        // is logged and null is returned.
        Loader loadcurslist = null;
        try {
            AppLog.info("TischeFragment", "onCreateLoader: " + id);

            Uri[] uri = { Datenbankzugriff.CONTENT_URI_ZIEL, Datenbankzugriff.CONTENT_URI_NACHRICHTEN, Datenbankzugriff.CONTENT_URI_NACHRICHTEN, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN} ;
            // Orders (-1, -2, -3), messages (-4, -5) and target groups (-6) use fixed URIs. Every
            // non-negative id builds a per-group URI.
            switch (id) {
                case -1:
                    uri[0] = Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN ;
                    break;
                case -2:
                case -3:
                    uri[0] = Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN ;
                    break;
                case -4:
                case -5:
                    uri[0] = Datenbankzugriff.CONTENT_URI_NACHRICHTEN ;
                    break;
                case -6:
                    uri[0] = Datenbankzugriff.CONTENT_URI_ZIEL ;
                    break;
                default:
                    // Here id is used as an index into groups, so a non-negative id is only valid
                    // in view mode 1 and below groupCount.
                    uri[0] = Uri.withAppendedPath(Datenbankzugriff.CONT_AUTHORITY_URI, "bestellungen" + "/" + groups[id].mId);
            }

            // The mixed list (-1) and every group page use OrderCursorLoader with their own id.
            // The fixed queries use ListCursorLoader with the numbers 4 to 0, in the order -2 to
            // -6.
            switch (id) {
                case -1 :
                    loadcurslist = new OrderCursorLoader(this, activity, uri[0], id, 1);
                    break ;
                case -2 :
                    loadcurslist = new ListCursorLoader(this, activity, uri[0], 4);
                    break ;
                case -3 :
                    loadcurslist = new ListCursorLoader(this, activity, uri[0], 3);
                    break ;
                case -4 :
                    loadcurslist = new ListCursorLoader(this, activity, uri[0], 2);
                    break ;
                case -5 :
                    loadcurslist = new ListCursorLoader(this, activity, uri[0], 1);
                    break ;
                case -6 :
                    loadcurslist = new ListCursorLoader(this, activity,
                            uri[0], 0);
                    break ;
                default :
                    loadcurslist = new OrderCursorLoader(this, activity, uri[0], id, 1);
                    break ;
            }
        } catch (Exception e) {
            AppLog.error("TischeFragment", e);
        }
        return loadcurslist;
    }

    /**
     * Decides each menu item's title, visibility and enabled state from the output station id, the
     * server role, config values, preferences and the session mode. Later checks can override
     * earlier ones: the server branch hides product management again, and disableDataExport can
     * hide export even for a server.
     */
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.tische, menu);

        // MenuBuilder is the AppCompat menu implementation; setOptionalIconsVisible makes icons
        // appear in the overflow menu as well.
        if (menu instanceof MenuBuilder) {
            MenuBuilder m = (MenuBuilder) menu;
            m.setOptionalIconsVisible(true);
        }

        MenuItem yourKasse = menu.findItem(R.id.action_kasse);
        MenuItem yourSet = menu.findItem(R.id.action_produktverwaltung);
        MenuItem yourExport = menu.findItem(R.id.action_export);
        MenuItem yourEntsperren = menu.findItem(R.id.action_entsperren);
        MenuItem salesReport = menu.findItem(R.id.action_salesreport);
        MenuItem mi_einstellungen = menu.findItem(R.id.action_einstellungen);
        MenuItem mi = menu.findItem(R.id.action_login) ;
        MenuItem mi_drkick = menu.findItem(R.id.action_drawerkick) ;
        MenuItem yourKassenbuch = menu.findItem(R.id.action_kassenbuch);
        menu.findItem(R.id.action_gutscheine);

        ServiceSupporter simpa =ServiceSupporter.getinstance(getActivity().getApplicationContext());

        // With station id 0, the close item reads "cash close" on a server and "log out" on a
        // client, matching the two dialogs handleLogout opens. Any other id reads "close register"
        // and shows product management.
        if (simpa.getAusgabestelleId() == 0) {
            if (simpa.isServer()) {
                yourKasse.setTitle(R.string.str_kassaschluss);
            }
            else {
                yourKasse.setTitle(R.string.str_abmelden);
            }
            yourSet.setEnabled(false);
            yourSet.setVisible(false);
        }
        else {
            yourKasse.setTitle(R.string.str_kasse_schliessen);
            yourSet.setEnabled(true);
            yourSet.setVisible(true);
        }

        ConfigFile config = ConfigFile.getInstance(getActivity().getApplicationContext());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        // Dem Menu die richtige Sichtbarkeit/Aktivierung zuweisen:
        if (simpa.isServer()) {
            // A server shows export, the sales report and settings; a client hides these together
            // with login and the cash book.
            yourExport.setVisible(true);
            salesReport.setVisible(true);
            mi_einstellungen.setVisible(true);
            if (OdooLogin.getCashBookEnabled(getActivity().getApplicationContext())) {
                yourKassenbuch.setVisible(true);
            }
            else {
                yourKassenbuch.setVisible(false);
            }
            // Because this runs after the station-id branch above, product management always ends
            // hidden on a server, whatever its station id.
            yourSet.setEnabled(false);
            yourSet.setVisible(false);

            // Login is only ever made visible here; if cloud support is missing, the item keeps
            // whatever visibility the menu resource gives it.
            if (orderup.isCloudSupported(getActivity())) {
                mi.setVisible(true) ;
            }
        }
        else {
            yourExport.setVisible(false);
            salesReport.setVisible(false);
            mi_einstellungen.setVisible(false);
            mi.setVisible(false) ;
            yourKassenbuch.setVisible(false);
        }

        boolean StresstestEnabled = preferences.getBoolean("pref_StresstestEnabled", false);
        // The four stress-test items are enabled and shown only when the pref_StresstestEnabled
        // preference is true; otherwise they keep their resource defaults.
        if (StresstestEnabled) {
            MenuItem item_stresstest_start = menu.findItem(R.id.action_stresstest_start);
            item_stresstest_start.setEnabled(true);
            item_stresstest_start.setVisible(true);
            MenuItem item_stresstest_stop = menu.findItem(R.id.action_stresstest_stop);
            item_stresstest_stop.setEnabled(true);
            item_stresstest_stop.setVisible(true);
            MenuItem item_stresstest_choice = menu.findItem(R.id.action_stresstest_choice);
            item_stresstest_choice.setEnabled(true);
            item_stresstest_choice.setVisible(true);
            MenuItem item_stresstest_timer = menu.findItem(R.id.action_stresstest_timer);
            item_stresstest_timer.setEnabled(true);
            item_stresstest_timer.setVisible(true);
        }

        // Checked after the server branch, so this config switch hides export even where the
        // server branch just showed it.
        if (config.getBooleanValue("disableDataExport")) {
            yourExport.setVisible(false);
        }

        UserSession userSession = UserSession.getInstance(getActivity().getApplicationContext());
        // Session mode 1 hides the unlock item; any other mode shows it.
        if ( userSession.getMode() == 1 ) {
            yourEntsperren.setVisible(false) ;
        }
        else {
            yourEntsperren.setVisible(true) ;
        }

        MenuItem mi_ksystris = menu.findItem(R.id.action_ksystris) ;
        // Product management under this item is offered only in session mode 0 on a server;
        // onOptionsItemSelected checks the same condition again when the item is tapped.
        if ( (UserSession.getMode() == 0) && simpa.isServer())
                mi_ksystris.setVisible(true);
        else
            mi_ksystris.setVisible(false);

        // The drawer-kick item follows the allowDeviceDrawerKick config value alone; the
        // permission is checked when it is tapped.
        if (config.getBooleanValue("allowDeviceDrawerKick")) {
            mi_drkick.setVisible(true);
        }
        else {
            mi_drkick.setVisible(false);
        }
    }

    /**
     * Builds the whole screen in a fixed order. It first decides graphMode and viewMode, then
     * reads groups when needed, creates the pager and its adapter, wires the drawer, panels and
     * FABs, sets up the message list, and finally starts the fixed loaders. Any exception along
     * the way is logged and finishes the activity, and the possibly partial rootView is still
     * returned.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.info("TischeFragment", "onCreateView");

        try {
            rootView = inflater.inflate(R.layout.tafelfragment, container, false);

            dataAccess = Datenbankzugriff.getInstance(activity.getApplicationContext());

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());

            boolean pref_Modus_exists = preferences.contains("pref_TischeModus");
            boolean gui_table_plan_enabled = false;

            // The plan is enabled only when the TablePlanner value equals "true" ignoring case; a
            // missing entry or any other value takes the else branch.
            CKonfigInfo konfigValue = dataAccess.getKonfigValue("TablePlanner", null);
            //test here the config "TablePlanner" is activated or not
            if (konfigValue != null && konfigValue.Value.length() > 0 && konfigValue.Value.toLowerCase().equals("true")) {
                //we have here activated the "TablePlanner"
                graphMode = Integer.valueOf(preferences.getString("pref_TischeGraph", "1"));
                // pref_TischeGraph is parsed with Integer.valueOf. A non-numeric value throws here
                // and ends in the outer catch, which finishes the activity.
                gui_table_plan_enabled = (graphMode == 1);
                //if we have graphic plan load the gui_table_plan
                if (gui_table_plan_enabled) {
                    // The graphic plan needs one page per group, so viewMode is forced to 1.
                    viewMode = 1;

                    // A stored mode of 0 is rewritten to "1" so the saved preference agrees with
                    // the forced mode.
                    int savedView = Integer.valueOf(preferences.getString("pref_TischeModus", "0"));
                    if (savedView == 0)
                        preferences.edit().putString("pref_TischeModus", "1").commit();
                }
            } else {
                //the "TablePlan" is not enabled from configuration
                AppLog.info("TischeFragment", "Graphical Table Plan not enabled");
                gui_table_plan_enabled = false;
                graphMode = 0;
                // On the first run with no stored mode, screen size chooses. Large and xlarge
                // screens get 0 (all groups together), and small and normal screens get 1. The
                // choice is written back so later runs take the else branch.
                if (!pref_Modus_exists) {
                    //from large screens on show all target groups together
                    Configuration mConfig = getResources().getConfiguration();
                    int curSize = mConfig.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                    if (curSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                        viewMode = 0;
                    } else {
                        viewMode = 1;
                    }
                    //write the changes for the next time
                    Editor editor = preferences.edit();
                    editor.putString("pref_TischeModus", String.valueOf(viewMode));
                    editor.commit();
                } else {
                    // A stored mode is used as it is; a non-numeric value throws and finishes the
                    // activity through the outer catch.
                    viewMode = Integer.valueOf(preferences.getString("pref_TischeModus", "0"));
                }
            }

            viewPager = rootView.findViewById(R.id.pager);
            pageIndicator = rootView.findViewById(R.id.titles);

            getActivity();

            pageIndicator.setShowDropdownMenu(true, R.color.light_green_500);

            ((Tische) activity).currentTabIndex = preferences.getInt("ZielGruppeInit", 0);

            // The table-plan image is shown only in graph mode and hidden again when the compass
            // is unsupported.
            planImage = rootView.findViewById(R.id.plan);

            // Mode 0 has one page and no groups, so the indicator is hidden and swiping is turned
            // off.
            if (viewMode == 0) {
                groupCount = 1;
                groups = null;

                pageIndicator.setVisibility(View.GONE);
                pageIndicator.setEnabled(false);

                viewPager.setPagingEnabled(false);
            } else {
                // Reads the groups synchronously so the pager can be built now. The cursor is
                // closed straight away, because loadGroups has copied the rows into groups.
                Cursor groupCursor = dataAccess.ladeZielGruppen();
                loadGroups(groupCursor);
                groupCursor.close();

                // Das erste Neuladen der Zielgruppen in onLoadFinished() unterdrücken
                suppressRefresh = true;

                // In view mode 1 the indicator is visible; setShowDropdownMenu above also gives it
                // a dropdown that the dlg_dismiss broadcast can close.
                pageIndicator.setVisibility(View.VISIBLE);
                pageIndicator.setEnabled(true);

                if (graphMode == 1) {
                    // An offscreen limit equal to the group count keeps every group page alive in
                    // the pager.
                    viewPager.setOffscreenPageLimit(groupCount);
                    planImage.setVisibility(View.VISIBLE);
                    planImage.setOnClickListener(new ButtonClickListener(this, 0));
                }
            }

            // The adapter receives viewMode, so it must be created after viewMode has its final
            // value.
            pagerAdapter = new TischePagerAdapter(this, this, viewMode);
            viewPager.setAdapter(pagerAdapter);
            pagerAdapter.notifyDataSetChanged();

            pageIndicator.setViewPager(viewPager);
            // In view mode 0 the single page is always 0. Otherwise the restored tab index is
            // used, which loadGroups has already clamped to the number of groups.
            pageIndicator.setCurrentItem((viewMode == 0) ? 0 : ((Tische) activity).currentTabIndex);
            // The page-change listener is attached after the first setCurrentItem.
            pageIndicator.setOnPageChangeListener(new TischePageChangeListener(this));

            // Drawer
            drawerContainer = rootView.findViewById(R.id.rlDrawerContainer);
            // These drawer and panel views are kept in fields and set back to null in
            // onDestroyView; late loader results check several of them for null.
            drawer = rootView.findViewById(R.id.mslidingDrawer);
            toggleButton = rootView.findViewById(R.id.imgToggleButton);
            badgeView = rootView.findViewById(R.id.nachricht_count);

            detailPanel1 = rootView.findViewById(R.id.rl_details1);
            detailPanel2 = rootView.findViewById(R.id.rl_details2);
            detailPanel3 = rootView.findViewById(R.id.rl_details3);
            panelContainer = rootView.findViewById(R.id.rlPanelContainer);
            detailLabel1 = rootView.findViewById(R.id.tv_select_details1);
            detailLabel2 = rootView.findViewById(R.id.tv_select_details2);
            sessionLabel = rootView.findViewById(R.id.tv_select_session);
            switchLabel = rootView.findViewById(R.id.tv_table_switch);

            expandFab = rootView.findViewById(R.id.fab_expand);
            expandFab.setOnClickListener(new ButtonClickListener(this, 1));
            primaryFab = rootView.findViewById(R.id.fab_primary);

            // The primary FAB and the compass exist only in graph mode. The FAB always gets its
            // click listener, but it gets the long-click listener only when the compass is
            // supported.
            if (graphMode != 0) {
                primaryFab.setEnabled(true);
                primaryFab.setVisibility(View.VISIBLE);

                compass = new CompassAssistant(getActivity());

                // Without compass support the plan image is hidden and no compass listener is
                // added; the compass object is still kept and started and stopped with the
                // lifecycle.
                if (!compass.isSupporting()) {
                    if (planImage != null) {
                        planImage.setVisibility(View.GONE);
                    }
                } else {
                    compass.addListener(new CompassListener(this));
                }

                primaryFab.setOnClickListener(new ButtonClickListener(this, 2));

                if (compass.isSupporting()) {
                    primaryFab.setOnLongClickListener(new LongClickDispatcher(this, 3));
                }
            } else {
                primaryFab.setEnabled(false);
                primaryFab.setVisibility(View.GONE);
            }

            totalValue = rootView.findViewById(R.id.total_value);
            totalIcon = rootView.findViewById(R.id.total_icon);
            orderCounter = rootView.findViewById(R.id.order_counter);

            // Create a list to be displayed
            String statusOpen = (String) getResources().getText(R.string.string_einstellungen_paymentType_Open);
            String statusPaid = (String) getResources().getText(R.string.string_einstellungen_paymentType_paid);
            String statusCanceled = (String) getResources().getText(R.string.string_einstellungen_paymentType_canceled);
            String accNone = (String) getResources().getText(R.string.str_konto_no_account);
            String accOthers = (String) getResources().getText(R.string.str_konto_others);
            String accTake = (String) getResources().getText(R.string.str_konto_to_take_with);
            String accEat = (String) getResources().getText(R.string.str_konto_to_eat_in);
            String accUndef = (String) getResources().getText(R.string.str_konto_undef);
            String accBreakfast = (String) getResources().getText(R.string.str_konto_to_fast_food);

            listAdapter = new NachrichtCursorListAdapter(this, activity, statusPaid, accOthers, accNone, accTake, statusCanceled, accEat, statusOpen, accUndef, accBreakfast);

            // Bind to our new adapter
            setListAdapter(listAdapter);

            // The drawer starts locked. It is opened and closed through animateToggle from
            // onClick, and the open and close listeners react to the result.
            drawer.lock();
            drawer.setOnDrawerCloseListener(new DrawerCloseListener(this));

            drawer.setOnDrawerOpenListener(new DrawerOpenListener(this));

            drawer.setOnTouchListener(new MultiTouchListener(this, 1));

            // Starting at true means the first click on the drawer controls hides the action bar.
            fullscreen = true;

            Button btn_allread = rootView.findViewById(R.id.nachricht_quittieren);
            View messagesLayout = rootView.findViewById(R.id.rlMessages);

            btn_allread.setOnClickListener(this);
            messagesLayout.setOnClickListener(this);
            toggleButton.setOnClickListener(this);
            badgeView.setOnClickListener(this);

            // For the values 1 and -1 of this static flag the order counter and its dots are
            // hidden.
            int bs = Datenbankzugriff.ausgabestellenNurPrinter;
            if ((bs == 1) || (bs == -1)) {
                orderCounter.setVisibility(View.GONE);
                rootView.findViewById(R.id.tripple_money_dots).setVisibility(View.GONE);
            }

            // When the counters are hidden, loaders -3 and -2 are not started at all, which is why
            // changeFilter checks the same flag.
            hideOpenCounter = ConfigFile.getInstance(getActivity().getApplicationContext()).getBooleanValue("hideOpenOrderCounter");
            if (hideOpenCounter) {
                panelContainer.setVisibility(View.GONE);
            } else {
                // initLoader reuses a loader that survived a view rebuild and redelivers its last
                // result instead of querying again.
                activity.getSupportLoaderManager().initLoader(-3, null, instance);
                activity.getSupportLoaderManager().initLoader(-2, null, instance);
            }

            activity.getSupportLoaderManager().initLoader(-5, null, instance);
            activity.getSupportLoaderManager().initLoader(-4, null, instance);
            // The target-group loader is started last. In view mode 1 its first result is dropped
            // through suppressRefresh, because the groups were just read above.
            activity.getSupportLoaderManager().initLoader(-6, null, instance);
        } catch (Exception e) {
            // Any failure during view setup closes the whole activity.
            AppLog.error("TischeFragment", e);
            getActivity().finish();
        }

        return rootView;
    }

    /**
     * Clears the panels while their views still exist, saves the current tab for the next
     * onCreateView, then detaches the drawer listeners and drops view references. The two try
     * blocks are separate, so a failure while saving still lets the references be cleared.
     */
    @Override
    public final void onDestroyView() {
        try {
            // The clear methods read and animate the panel views, so they must run before those
            // fields are set to null below.
            clearSelection();
            clearSessionPanel();

            // currentTabIndex is saved as ZielGruppeInit and read back in onCreateView.
            Editor editor = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit();
            editor.putInt("ZielGruppeInit", ((Tische) activity).currentTabIndex);
            editor.commit();
        }
        catch (Exception ignored) {
        }
        try {
            if (drawer != null) {
                drawer.setOnDrawerCloseListener(null);
                drawer.setOnDrawerOpenListener(null);
                drawer.setOnTouchListener(null);
                drawer = null;
            }

            viewPager = null ;

            toggleButton = null ;
            drawerContainer = null;
            // Setting the list adapter to null detaches the message adapter from the list.
            this.setListAdapter(null);

            detailLabel1 = null;
            detailLabel2 = null;
            sessionLabel = null;
            switchLabel = null;
            detailPanel1 = null;
            detailPanel2 = null;
            detailPanel3 = null;
            panelContainer = null;

            totalValue = null;
            totalIcon = null;
            orderCounter = null;
        }
        catch (Exception ignored) {
        }
        super.onDestroyView();
    }

    /**
     * Routes each finished load by loader id to the view it feeds. The body is synchronized on the
     * fragment, the same monitor that onLoaderReset uses. When the cursor turns out to be closed
     * already, it is closed and the loader is restarted once; see the catch block.
     */
    @Override
    @SuppressLint("DefaultLocale")
    public final void onLoadFinished(@NonNull final Loader mLoader, Object o) {
        synchronized (this) {

            Cursor cursor = (Cursor) o ;
            int loaderId = mLoader.getId();

            try {
                AppLog.info("TischeFragment", "onLoadFinished: " + loaderId);
                switch (loaderId) {
                    // The target groups changed. In view mode 0 the mixed page is reloaded with
                    // loader -1. In view mode 1 the groups are read again and every open page gets
                    // its filter from its group, is reloaded, and has its loader restarted.
                    case -6:

                        // Only runs when the activity already has a fragment for tab -1; otherwise
                        // nothing is reloaded.
                        if (viewMode == 0) {
                            String fragTag = activity.getTabFragment(-1) ;
                            if (fragTag != null) {
                                OrderListView f = (OrderListView) activity.getSupportFragmentManager().findFragmentByTag(fragTag);
                                f.reload();
                                refreshLoader(-1);
                            }
                        }
                        else {
                            // The first -6 result after onCreateView is skipped once and only
                            // clears the flag; every later one reloads.
                            if (!suppressRefresh) {
                                AppLog.info("TischeFragment", "refresh Zielgruppen");

                                if (cursor != null) {
                                    // Keeps the old count so a change in the number of groups can
                                    // be detected after loadGroups replaces the array.
                                    int shown = groupCount;
                                    loadGroups(cursor);
                                    // Reading the groups again rebuilds the pager pages when
                                    // another part of the app has set needsRefresh or the number
                                    // of groups changed.
                                    if (needsRefresh || groupCount != shown) {
                                        pagerAdapter.notifyDataSetChanged();
                                        needsRefresh = false;
                                    }
                                }
                                // Each entry maps a loader id to a page fragment tag. Every page
                                // is reloaded and its loader restarted, not only the visible page.
                                Hashtable<Integer, String> hashtable = ((Tische) activity).tabFragmentTags;
                                if (hashtable != null) {
                                    for (Map.Entry<Integer, String> integerStringEntry : Collections.synchronizedSet(hashtable.entrySet())) {
                                        OrderListView f = (OrderListView) activity.getSupportFragmentManager().findFragmentByTag(integerStringEntry.getValue());
                                        // The page's view type indexes groups, so it must be below
                                        // the new groupCount after loadGroups.
                                        f.setFilter(groups[f.getViewType()].mJson);
                                        f.reload();
                                        refreshLoader(integerStringEntry.getKey());
                                    }
                                }
                            } else {
                                AppLog.info("TischeFragment", "refresh Zielgruppen unterdrückt");
                                suppressRefresh = false;
                            }
                        }
                        break ;

                    case -5:

                        // Nachrichten

                        listAdapter.swapCursor(cursor);
                        break ;


                    // The count badge shows the first column of the first row. For example, a
                    // count of 3 shows "3", while 0 or an empty cursor hides the badge.
                    case -4:

                        // Empfangene Nachrichten (Zeiger)
                        if (badgeView != null) {
                            // moveToFirst already returns false for an empty cursor, so the else
                            // branch covers both no rows and a failed move.
                            if (cursor.moveToFirst() && (cursor.getCount() > 0)) {
                                int counter = cursor.getInt(0);
                                badgeView.setText(String.valueOf(counter));
                                if (counter == 0)
                                    badgeView.setVisibility(View.GONE);
                                else
                                    badgeView.setVisibility(View.VISIBLE);
                            }
                            else {
                                badgeView.setVisibility(View.GONE);
                            }
                        }
                        break ;

                    // The sales row has the amount as a float in column 0 and the open-order count
                    // in column 1.
                    case -3:

                        // Umsatz anzeigen

                        if (cursor.moveToFirst() && (cursor.getCount() > 0)) {
                            float sale = cursor.getFloat(0);
                            int openOrders = cursor.getInt(1);

                            if (totalValue != null) {
                                if (totalIcon != null) {
                                    // The first icon is used when there is any sale or open order;
                                    // for example, sale 0 with 2 open orders still gets it. Only 0
                                    // and 0 gives the second icon.
                                    if ((sale != 0) || (openOrders != 0)) {
                                        totalIcon.setImageResource(R.drawable.ic_sales_sales_margin_24dp);
                                    }
                                    else {
                                        totalIcon.setImageResource(R.drawable.ic_sales_sales_margin_24dp_2);
                                    }
                                }
                                // The amount is shown as formatted by PreisRunden.PRunden.
                                totalValue.setText(PreisRunden.PRunden(sale));
                            }
                        }

                        break ;

                    // The open-order count is shown from column 0; an empty cursor leaves the old
                    // text in place.
                    case -2:

                        // Orders open

                        if (cursor.moveToFirst() && (cursor.getCount() > 0)) {
                            int count = cursor.getInt(0) ;
                            if(orderCounter != null)
                                orderCounter.setText(String.valueOf(count));
                        }

                        break;

                    // Every other id is an order page: -1 for the mixed page, or a group index.
                    // Its cursor goes to the page fragment that the activity has stored for that
                    // id.
                    default:

                        // Bestellungen einer Zielgruppe bzw. aller Zielgruppen

                        String fragName = activity.getTabFragment(loaderId) ;
                        // If no fragment is stored for this id, the lookup yields null and
                        // swapCursor throws; the catch below only logs it.
                        OrderListView orderListView = (OrderListView) activity.getSupportFragmentManager().findFragmentByTag(fragName) ;
                        orderListView.swapCursor(cursor);

                        // The tutorial is considered only for the page currently shown. Graph mode
                        // gives it no empty view.
                        if (((Tische) activity).currentTabIndex == loaderId) {
                            View emptyView = (graphMode == 1) ? null : orderListView.getEmptyView();
                            FragmentActivity activity = getActivity();
                            View v = rootView;
                            // The tutorial is scheduled only until it has been marked as shown.
                            boolean ipcTutorialShown = TapTutorials.isTutorialShown(activity, 1);
                            if (!ipcTutorialShown) {
                                // A Handler created here is bound to the main thread's looper,
                                // where LoaderManager delivers results; the tutorial starts 500 ms
                                // later.
                                Handler h = new Handler();
                                h.postDelayed(new ToolbarMenuTutorial(activity, emptyView, v, viewMode == 1), 500);
                            }
                        }

                }
            }
            catch (Exception var) {
                // The id is copied so the handling below still has it even though the cursor
                // itself may have failed.
                int var_id = loaderId ;
                AppLog.error("TischeFragment", var);
                // Only the closed-cursor message gets special handling; other exceptions are just
                // logged and fall through to the reset below.
                if (var.getMessage() != null && var.getMessage().contains("attempt to re-open an already-closed object")) {
                    try {
                        AppLog.info("TischeFragment", "onLoadFinished: " + var_id + " Workaround => close Cursor");
                        // The cursor is closed first, and a failure to close is logged without
                        // stopping the restart attempt.
                        cursor.close();
                    } catch (Exception subException) {
                        AppLog.error("TischeFragment", subException);
                    }

                    try {
                        if (restartedLoaders != null) {
                            // Ids never seen default to false. For example, a first failure of
                            // loader 2 restarts it, sets true and returns. If the restarted load
                            // fails the same way, true blocks another restart and the reset below
                            // sets it back to false.
                            Object value = restartedLoaders.get(var_id, false);
                            if (!(Boolean) value) {
                                AppLog.info("TischeFragment", "onLoadFinished: " + var_id + " Workaround => restart Loader");
                                refreshLoader(var_id);
                                restartedLoaders.put(var_id, true);

                                // Returning here skips the reset below, so the true mark stays
                                // until the next result for this id arrives.
                                return;
                            }
                        }
                    } catch (Exception subException) {
                        AppLog.error("TischeFragment", subException);
                    }
                }
            }

            // Reached after every normal result, and after failures that did not restart, so the
            // next failure of this id may restart once again.
            if (restartedLoaders != null)
                restartedLoaders.put(loaderId, false);
        }
    }

    /**
     * Drops references to data that is being released: the message list loses its cursor and the
     * badge is hidden. Other ids need nothing here. The synchronized method shares its monitor
     * with the block in onLoadFinished, so a reset and a result are not handled at the same time.
     */
    @Override
    public final synchronized void onLoaderReset(Loader mLoader) {

        try {
            int var_loaderId = mLoader.getId();

            AppLog.info("TischeFragment", "onLoaderReset: " + var_loaderId);

            switch (var_loaderId) {
                case -5:
                    listAdapter.swapCursor(null);
                    break ;

                case -4:

                    if (badgeView != null) {
                        badgeView.setVisibility(View.GONE);
                    }

                    break ;
            }

        } catch (Exception var) {
            AppLog.error("TischeFragment", var);
        }

    }

    /**
     * Dispatches toolbar items through a chain of id checks, and each item checks its own
     * permission. Most branches return true. Those that fall through, and any id not listed, end
     * at the super call and return its result.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem aItem) {

        boolean ret = false;
        int var;

        ServiceSupporter simpa =ServiceSupporter.getinstance(getActivity().getApplicationContext());

        var = aItem.getItemId() ;
        UserSession userSession = UserSession.getInstance(getActivity().getApplicationContext());

        AppLog.info("TischeFragment", "onOptionsItemSelected(), Item Title: " + aItem.getTitle() + ", User: " + userSession.getUserName());

        if (var == R.id.action_kasse) {
            // Only cash close on a server with station id 0 needs the u_per_kassaschluss
            // permission; logging out and finishing a station are always allowed.
            if (simpa.isServer() && (simpa.getAusgabestelleId() == 0)) {
                if (UserSession.hasPermission(userSession.userId, "u_per_kassaschluss"))
                    handleLogout(simpa);
                else
                    MessageHelper.showMessage(this, R.string.me_reject_cash_closing, activity, Toast.LENGTH_SHORT);
            }
            else {
                handleLogout(simpa);
            }
            return true ;
        }
        if (var == R.id.action_barcode) {

            // The earlier clear call closes the table or third panel if either is open, so
            // updateSessionPanel then finds no other panel expanded and opens the session panel in
            // this one step.
            if (!panel1Expanded) {
                ((MyFragmentActivityAuthentication) activity).setDlgRunning(true);

                clearSessionPanel();
                updateSessionPanel(null, true);
            }

            return true ;
        }
        // Unlocking needs u_per_tischwechsel. Without it, the generic rejection message is shown,
        // the same one used for cash close.
        if (var == R.id.action_entsperren) {
            if (UserSession.hasPermission(userSession.userId, "u_per_tischwechsel")) {

                if (!panel2Expanded) {
                    ((MyFragmentActivityAuthentication) activity).setDlgRunning(true);

                    // clearSelection goes through updateTablePanel, which closes an open session
                    // or third panel. The following call then opens the table panel with
                    // placeholder labels.
                    clearSelection();
                    updateTablePanel(null, null, true);

                    MessageHelper.showMessage(this, R.string.str_message_info_unlock, activity, Toast.LENGTH_SHORT);
                }
            }
            else {
                MessageHelper.showMessage(this, R.string.me_reject_cash_closing, activity, Toast.LENGTH_SHORT);
            }

            return true ;
        }
        // The receipts screen gets the current "my orders" filter and the activity's database
        // lock.
        if (var == R.id.action_quittungen) {
            Intent intent = new Intent(activity, Rechnungen.class);

            intent.putExtra("rechnungen_meine_bestellungen", myOrdersOnly);
            intent.putExtra("db_lock", ((MyFragmentActivity)getActivity()).mLockDB);

            startActivity(intent);
            return true ;
        }
        // The cash book needs three things in turn: the cash-book setting, the u_per_kassenbuch
        // permission, and at least one cash payment type. Each failed check shows its own message.
        if (var == R.id.action_kassenbuch) {
            if (OdooLogin.getCashBookEnabled(activity.getApplicationContext())) {
                if (UserSession.hasPermission(userSession.userId, "u_per_kassenbuch")) {
                    if (Datenbankzugriff.getBezahlartTypeCash().size() > 0) {
                        Intent intent = new Intent(activity, Kassenbuch.class);
                        intent.putExtra("db_lock", ((MyFragmentActivity)getActivity()).mLockDB);

                        startActivity(intent);
                    }
                    else { // Es wurde keine Bezahlart gefunden
                        MessageHelper.showMessage(this, R.string.str_message_no_payments_found, activity, Toast.LENGTH_LONG);
                    }
                }
                else {
                    MessageHelper.showMessage(this, R.string.me_reject_cash_closing, activity, Toast.LENGTH_SHORT);
                }
            }
            else {
                MessageHelper.showMessage(this, R.string.me_reject_cash_book, activity, Toast.LENGTH_LONG);
            }

            return true ;
        }

        // This branch has no return, so after opening the panel the item also goes to
        // super.onOptionsItemSelected at the end.
        if (var == R.id.action_fusschalter) {

            if (!panel3Expanded) {
                ((MyFragmentActivityAuthentication) activity).setDlgRunning(true);

                // The clear call empties the sub-button map and closes any other open panel, so
                // updateSubPanel can then expand the third panel.
                clearSubSelection();
                updateSubPanel(null, true);

                MessageHelper.showMessage(this, R.string.me_no_transfer, activity, Toast.LENGTH_SHORT);
            }
        }
        else if (var == R.id.action_kellnereinstellungen) {

            Intent intent = new Intent(activity, KellnerEinstellungen.class);
            startActivityForResult(intent, 1);
            return true;
        }
        else if (var == R.id.action_produktverwaltung) {

            // The temporary product table is cleared and filled again from the current data before
            // the editor starts, with the server flag passed to the copy.
            dataAccess.clear_tmp_produktverwaltung();
            dataAccess.copy_tmp_produktverwaltung(simpa.isServer());

            Intent intent = new Intent(activity, Produktverwaltung.class);
            startActivityForResult(intent, 1);
            return true;
        }
        if (var == R.id.action_salesreport) {
            if (UserSession.hasPermission(userSession.userId, "u_per_kassaschluss_saldo"))
                MessageHelper.showMessage(this, R.string.me_reject_cash_closing, activity, Toast.LENGTH_SHORT);
            else {
                // With restrictCashReport off, everyone gets the interim dialog; with it on, only
                // holders of u_per_zwischenstand do.
                boolean cashReportPermission = ConfigFile.getInstance(getActivity().getApplicationContext()).getBooleanValue("restrictCashReport");
                if (UserSession.hasPermission(userSession.userId, "u_per_zwischenstand") || !cashReportPermission)
                    showDialog(IntermediateStandDialog.newInstance(activity), "ZwischenstandDialog");
                else
                    MessageHelper.showMessage(this, R.string.me_reject_cash_closing, activity, Toast.LENGTH_SHORT);
            }
            return true ;
        }
        if (var == R.id.action_export) {
            if (UserSession.hasPermission(userSession.userId, "u_per_export")) {
                AppLog.info("ExportDBDialog", "newInstance()");
                showDialog(new ExportDbDialog(), "ExportDBDialog");
            }
            else {
                MessageHelper.showMessage(this, R.string.me_reject_cash_closing, activity, Toast.LENGTH_SHORT);
            }

            return true ;
        }
        // Only one stress test exists, held in a static field of the application class. A running
        // one is stopped and replaced by a new instance before startStress runs.
        if (var == R.id.action_stresstest_start) {
            StressTestDebug stresstest = orderup.stressTest;
            if (stresstest == null) {
                orderup.stressTest = new StressTestDebug(activity.getApplicationContext());
                orderup.stressTest.start();
            }
            else {
                stresstest.stopStress((MyFragmentActivity) getActivity());
                orderup.stressTest = null;

                orderup.stressTest = new StressTestDebug(activity.getApplicationContext());
                orderup.stressTest.start();
            }
            // Runs on both paths, always on the newly created instance.
            orderup.stressTest.startStress((MyFragmentActivity) getActivity());

            return true ;
        }
        if (var == R.id.action_stresstest_stop) {
            StressTestDebug stresstest = orderup.stressTest;

            if (stresstest != null) {
                stresstest.stopStress((MyFragmentActivity) getActivity());
            }

            // The field is cleared even when no test was running.
            orderup.stressTest = null;
            return true ;
        }
        // Shows the five stress-test actions as a multi-choice list, checked from preferences. The
        // dialog-running flag is set before the dialog opens, and the dismiss listener is attached
        // to it.
        if (var == R.id.action_stresstest_choice) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyleFS);
            builder.setTitle("Stress Test");

            final CharSequence[] menus = {"Bestellen", "Bezahlen&Stornieren", "Tischwechsel", "Bearbeiten", "Bestellen&Bezahlen"};
            // Index i of this array belongs to menus[i], and each of the five preference keys
            // below fills one fixed index. If reading fails, every entry stays false.
            final boolean[] selectedItems = new boolean[5] ;

            try {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());

                selectedItems[0] = prefs.getBoolean("StressTestChoice_Bestellen", false);
                selectedItems[1] = prefs.getBoolean("StressTestChoice_BezahlenStornieren", false);
                selectedItems[2] = prefs.getBoolean("StressTestChoice_Tischwechsel", false);
                selectedItems[3] = prefs.getBoolean("StressTestChoice_Bearbeiten", false);
                selectedItems[4] = prefs.getBoolean("StressTestChoice_BestellenBezahlen", false);
            } catch (Exception e) {    }

            builder.setMultiChoiceItems(menus, selectedItems, new StressTestChoiceListener(this, 1));

            try {
                ((MyFragmentActivityAuthentication) getActivity()).setDlgRunning(true);
            } catch (Exception ignored) {
            }

            Dialog menuDlg = builder.create();
            // The dismiss listener is attached to the dialog itself, so it runs however the dialog
            // is closed.
            menuDlg.setOnDismissListener(new AuthDialogDismissListener(this, 1));
            menuDlg.show();

            return true ;
        }
        // Creates the stress-test object if needed without starting it, and lets the user edit the
        // minimum and maximum wait. The fields are pre-filled from StressTestMinTime and
        // StressTestMaxTime, falling back to the class's WAIT_MIN and WAIT_MAX.
        if (var == R.id.action_stresstest_timer) {
            if (orderup.stressTest == null)
            {
                orderup.stressTest = new StressTestDebug(activity.getApplicationContext());
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());

            LayoutInflater.from(getActivity());
            LinearLayout view = new LinearLayout(getActivity());
            view.setOrientation(LinearLayout.VERTICAL);

            EditText equ_mintime_field = new EditText(getActivity());
            equ_mintime_field.setHint("Min Time");
            equ_mintime_field.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
            equ_mintime_field.setText(String.valueOf(prefs.getInt("StressTestMinTime", StressTestDebug.WAIT_MIN)));
            view.addView(equ_mintime_field);

            EditText equ_maxtime_field = new EditText(getActivity());
            equ_maxtime_field.setHint("Max Time");
            equ_maxtime_field.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
            equ_maxtime_field.setText(String.valueOf(prefs.getInt("StressTestMaxTime", StressTestDebug.WAIT_MAX)));
            view.addView(equ_maxtime_field);

            AlertDialog.Builder alertadd = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyleFS);
            alertadd.setView(view);
            alertadd.setTitle("Zeit:");
            // The confirm listener receives both fields and reads their text only when OK is
            // pressed.
            alertadd.setPositiveButton("OK", new StressTestConfirmListener(this, equ_mintime_field, equ_maxtime_field));

            alertadd.setNegativeButton("Abbrechen", new DialogClickListener(21));
            alertadd.show();
        }
        else if (var == R.id.action_einstellungen) {
            // Settings open UpdateDbDialog with argument 1, but only for holders of
            // u_per_konfigaendern.
            if ( UserSession.hasPermission(userSession.userId, "u_per_konfigaendern") )
                showDialog(UpdateDbDialog.newInstance(1), "UpdateDBDialog");
            else
                MessageHelper.showMessage(this, R.string.me_reject_cash_closing, activity, Toast.LENGTH_SHORT);

            return true;
        }
        else if (var == R.id.action_ksystris) {
            // The same condition that decides this item's visibility is checked again at tap time;
            // when it fails, the tap does nothing and still returns true.
            if ( (UserSession.getMode() == 0) && simpa.isServer() ) {
                Intent intent = new Intent(activity, Produktverwaltung.class);
                dataAccess.clear_tmp_produktverwaltung(); // resete alte Produktverwaltung_tmp Reste
                dataAccess.copy_tmp_produktverwaltung(simpa.isServer());
                startActivityForResult(intent, 1);
            }
            return true;
        }
        else if (var == R.id.action_login) {
            // The login screen is started with request code 2, while the other screens here use 1,
            // and the allowDeleteAccount extra is false.
            Intent intent = new Intent(getActivity(), OdooLogin.class);
            intent.putExtra("allowDeleteAccount", false);
            startActivityForResult(intent, 2);
            return true;
        }
        else if (var == R.id.action_drawerkick) {

            // Needs u_per_lade. The print dialog is configured through static fields, set after
            // newInstance and before show, and its callback is tabSwitcher.
            if(UserSession.hasPermission(userSession.userId, "u_per_lade")) {

                MyFragmentActivity mfa = (MyFragmentActivity) getActivity();

                // The multi-printer flag is true only when more than one printer is known.
                boolean multiPrinters = Datenbankzugriff.printerCount > 1;
                PrintDialogFragment printDialog = PrintDialogFragment.newInstance(multiPrinters, false);
                PrintDialogFragment.printMode = 1;
                PrintDialogFragment.summaryMode = false;
                PrintDialogFragment.callback = tabSwitcher;
                try {
                    AppLog.info("TischeFragment", "showDlg(), Tag: PrintDialog");

                    // Existierende Dialoge im Fragment-Manager entfernen
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    String tag = "PrintDialog";
                    // Repeats showDialog's steps inline: any existing PrintDialog fragment is
                    // removed with commitAllowingStateLoss before the new one is shown, and
                    // failures are only logged.
                    Fragment fragRemove = fm.findFragmentByTag(tag);
                    if(fragRemove != null) {
                        AppLog.info("TischeFragment", "showDlg(), remove old");
                        final FragmentTransaction t = fm.beginTransaction();
                        t.remove(fragRemove);
                        t.commitAllowingStateLoss();
                    }
                    printDialog.show(fm, tag);

                } catch (Exception e) {
                    AppLog.error("TischeFragment", e);
                }
            }
            else {
                ToastHelper.makeText(getActivity(), getResources().getString(R.string.me_reject_cash_closing), Toast.LENGTH_SHORT).show();
            }

            return true;
        }
        else if(var == R.id.action_gutscheine) {
            // This branch opens the vouchers screen with the database lock and then falls through
            // to the super call.
            Intent intent = new Intent(getActivity(), Gutscheine.class);
            intent.putExtra("db_lock", ((MyFragmentActivity)getActivity()).mLockDB);
            startActivity(intent);
        }

        // Reached by the third-panel, timer and voucher branches and by any id not handled above.
        ret = super.onOptionsItemSelected(aItem);

        return ret;
    }

    /**
     * Undoes onResume: it clears the application's visibility flag, unregisters the receiver and
     * drops it, stops the compass and removes both bus registrations. unregisterReceiver throws if
     * the receiver was not registered, which the onResume pairing prevents.
     */
    @Override
    public final void onPause() {
        AppLog.info("TischeFragment", "onPause()");
        ((orderup) activity.getApplicationContext()).tischFragmentVisible = false;
        //unregister our broadcast receiver
        getActivity().unregisterReceiver(ipcReceiver);
        // Setting the field to null makes onResume create a new receiver each time.
        ipcReceiver = null;
        super.onPause();
        if (compass != null) {
            compass.stop();
        }
        BroadcastBus ipc = IpcHub.bus;
        ipc.unregister(activity, "zoom_pan_changed");
        ipc.unregister(activity, "com.velralor.pos.ipc.dlg_dismiss");
    }

    /**
     * Handles the two bus actions registered in onResume. zoom_pan_changed puts the compass icon
     * back unless the button is in the deactivated state; dlg_dismiss closes the page indicator's
     * dropdown.
     */
    @Override
    public final void onReceiveBroadcast(String action, Bundle extras) {
        if(Objects.equals(action, "zoom_pan_changed")) {
            if(primaryFab != null) {
                // In the deactivated state the button keeps its icon through zoom and pan changes;
                // from either other state it returns to FAB_STATE_SHOW_COMPASS.
                if(fabState != FAB_STATE_COMPASS_DEACTIVE) {
                    primaryFab.setImageResource(R.drawable.ic_compass_white_24dp);
                    fabState = FAB_STATE_SHOW_COMPASS;
                }
            }
        } else if(action.equals("com.velralor.pos.ipc.dlg_dismiss")) {
            // Popup der Seitenanzeige schließen
            if(pageIndicator != null) {
                pageIndicator.dismissMenu();
            }
        }
    }

    /**
     * Marks the fragment as visible on the application object, registers a new receiver for
     * target-group updates, starts the compass and subscribes to the two bus actions. onPause
     * undoes each of these steps.
     */
    @Override
    public final void onResume() {
        AppLog.info("TischeFragment", "onResume()");
        ((orderup) activity.getApplicationContext()).tischFragmentVisible = true;
        // A new receiver per resume pairs with the one set to null in onPause.
        ipcReceiver = new TableUpdateReceiver(this);
        IntentFilter fltr = new IntentFilter("zielgruppen_update_action");
        // From Android 13 on, the receiver is registered with RECEIVER_NOT_EXPORTED; older versions
        // use registerReceiver directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(ipcReceiver, fltr, android.content.Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(ipcReceiver, fltr);
        }
        super.onResume();
        if (compass != null) {
            compass.start();
        }
        BroadcastBus ipc = IpcHub.bus;
        // Registered against the activity, with the same action strings that onPause unregisters.
        ipc.register(activity, "zoom_pan_changed", this);
        ipc.register(activity, "com.velralor.pos.ipc.dlg_dismiss", this);
    }

    /**
     * Saves viewMode under alle_zielgruppen, which onCreate reads back.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        AppLog.info("TischeFragment", "onSaveInstanceState()");
        outState.putInt("alle_zielgruppen", viewMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onStart() {
        AppLog.info("TischeFragment", "onStart()");
        super.onStart();
        if (compass != null) {
            compass.start();
        }
    }

    /**
     * Releases the message cursor from the list adapter when the fragment stops; a failure is
     * logged only.
     */
    @Override
    public final void onStop() {
        super.onStop();
        try {
            if (listAdapter != null)
                listAdapter.swapCursor(null);
        } catch (Exception var) {
            AppLog.error("TischeFragment", var);
        }
    }

    /**
     * The compass button cycles through these values: SHOW_COMPASS to COMPASS_ACTIVE to
     * COMPASS_DEACTIVE and back to SHOW_COMPASS.
     */
    private static final int FAB_STATE_SHOW_COMPASS = 1;
    private static final int FAB_STATE_COMPASS_ACTIVE = 2;
    private static final int FAB_STATE_COMPASS_DEACTIVE = 3;

    /**
     * Takes the state the button was in when clicked, moves fabState to the next state, and sets
     * the icon for the new state. For example, clicking in state 2 gives state 3 and the info
     * icon. Any unknown value resets to 1.
     */
    public final void updateFabIcon(int clickedFabState) {

        // nächsten Zustand des Kompass-Buttons bestimmen
        switch (clickedFabState) {
            case FAB_STATE_SHOW_COMPASS:
                fabState = FAB_STATE_COMPASS_ACTIVE;
                break;
            case FAB_STATE_COMPASS_ACTIVE:
                fabState = FAB_STATE_COMPASS_DEACTIVE;
                break;
            case FAB_STATE_COMPASS_DEACTIVE:
                fabState = FAB_STATE_SHOW_COMPASS;
                break;
            default:
                fabState = FAB_STATE_SHOW_COMPASS;
                break;
        }

        // Subtracting 1 maps states 1, 2 and 3 to cases 0, 1 and 2: compass, lock and info icon.
        switch (fabState - 1) {
            case 0:
                primaryFab.setImageResource(R.drawable.ic_compass_white_24dp);
                break;
            case 1:
                primaryFab.setImageResource(R.drawable.ic_compass_lock_white_24dp);
                break;
            case 2:
                primaryFab.setImageResource(R.drawable.ic_compass_info_white_24dp);
                break;
        }
    }

    /**
     * Copies every row of the target-group cursor into a new groups array. Column 0 is a long, and
     * columns 1 and 2 are strings passed to ProduktGruppe. The cursor is left open for the caller
     * to close, and its position is changed.
     */
    public final void loadGroups(Cursor cursor) {
        cursor.moveToFirst() ;
        int count = cursor.getCount();
        groupCount = count;

        // Keeps the current tab within range. For example, with 3 groups a saved index of 5
        // becomes 2; with no groups at all it becomes -1.
        if (count <= ((Tische) activity).currentTabIndex) {
            ((Tische) activity).currentTabIndex = count -1;
        }

        groups = new ProduktGruppe[count];
        for (int i = 0 ; i < groupCount ; i++) {
            ProduktGruppe produktGruppe = new ProduktGruppe(cursor.getLong(0), cursor.getString(1), cursor.getString(2));
            groups[i] = produktGruppe ;
            cursor.moveToNext();
        }
    }

    /**
     * Opens the order screen for a target only when the user has u_per_bestellen and the
     * activity's database lock is off. Each refusal shows its own message.
     */
    public final void openBestellung(Bundle extras) {
        UserSession userSession = UserSession.getInstance(getActivity().getApplicationContext());

        if (UserSession.hasPermission(userSession.userId, "u_per_bestellen")) {
            if (!((MyFragmentActivity)getActivity()).mLockDB){
                Intent intent = new Intent(activity, Bestellung.class);
                // REORDER_TO_FRONT brings an existing order activity in the task to the front
                // instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("ziel", extras); // Ziel an BestellungActivity übergeben
                intent.putExtra("bezah_stornier_meine", myOrdersOnly);

                // Called right before the order screen starts, with the argument false.
                Datenbankzugriff.TransaktionVerwerfen(false);

                // This line is reached only when mLockDB was false, so the db_lock extra is always
                // false here.
                intent.putExtra("db_lock", ((MyFragmentActivity)getActivity()).mLockDB);

                startActivityForResult(intent, 1);
            }
            else
                MessageHelper.showMessage(this, R.string.me_reject_cash_closing_with_existing, activity, Toast.LENGTH_SHORT);
        }
        else {
            MessageHelper.showMessage(this, R.string.me_reject_cash_closing, activity, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Opens (animated true) or closes (animated false) the session panel. If the table or third
     * panel is open, it only closes that panel and leaves this one unchanged, so callers clear
     * first. A null label keeps the current text; an empty label falls back to the placeholder in
     * the inactive colour.
     */
    public final void updateSessionPanel(String label, boolean animated) {
        if (panel2Expanded) {
            clearSelection();
        } else if (panel3Expanded) {
            clearSubSelection();
        } else {
            int colorEnabled = getActivity().getResources().getColor(R.color.orderup_accent);
            int colorDisabled = getActivity().getResources().getColor(R.color.accent_inactive);
            if (label != null) {
                sessionLabel.setText(label);
                sessionLabel.setTextColor(colorEnabled);
            }

            if (sessionLabel.getText().length() == 0) {
                sessionLabel.setText(R.string.section_header_placeholder);
                sessionLabel.setTextColor(colorDisabled);
            }
            // Expands to panelContainer's height over 400 ms only when the panel is closed, and
            // collapses over 200 ms only when it is open. Repeated calls with the same value
            // therefore do not animate twice.
            if (animated) {
                if (!panel1Expanded) {
                    int h = panelContainer.getHeight();
                    Animation anim = new ViewExpandAnimation(detailPanel2, h);
                    anim.setDuration(400);
                    detailPanel2.startAnimation(anim);
                }
            } else {
                if (panel1Expanded) {
                    Animation anim = new ViewCollapseAnimation(detailPanel2);
                    anim.setDuration(200);
                    detailPanel2.startAnimation(anim);
                }
            }
            // The expanded flag simply takes the requested state.
            panel1Expanded = animated;
        }
    }

    /**
     * An empty label resets the text to the placeholder and closes the panel, or closes whichever
     * other panel is open.
     */
    public final void clearSessionPanel() {
        updateSessionPanel("", false);
    }

    /**
     * Same pattern as updateSessionPanel for the table panel, with two labels that are each
     * handled on their own: null keeps a label, empty shows the placeholder. It yields first to an
     * open session panel, then to an open third panel.
     */
    public final void updateTablePanel(String label1, String label2, boolean animated) {
        if (panel1Expanded) {
            clearSessionPanel();
        } else if (panel3Expanded) {
            clearSubSelection();
        } else {
            int colorEnabled = getActivity().getResources().getColor(R.color.orderup_accent);
            int colorDisabled = getActivity().getResources().getColor(R.color.accent_inactive);
            if (label1 != null) {
                detailLabel1.setText(label1);
                detailLabel1.setTextColor(colorEnabled);
            }
            if (label2 != null) {
                detailLabel2.setText(label2);
                detailLabel2.setTextColor(colorEnabled);
            }
            if (detailLabel1.getText().length() == 0) {
                detailLabel1.setText(R.string.section_header_placeholder);
                detailLabel1.setTextColor(colorDisabled);
            }
            if (detailLabel2.getText().length() == 0) {
                detailLabel2.setText(R.string.section_header_placeholder);
                detailLabel2.setTextColor(colorDisabled);
            }
            // The table panel expands over 400 ms to the container height and collapses over 200
            // ms, each only when its state actually changes.
            if (animated) {
                if (!panel2Expanded) {
                    int h = panelContainer.getHeight();
                    Animation anim = new ViewExpandAnimation(detailPanel1, h);
                    anim.setDuration(400);
                    detailPanel1.startAnimation(anim);
                }
            } else {
                if (panel2Expanded) {
                    Animation anim = new ViewCollapseAnimation(detailPanel1);
                    anim.setDuration(200);
                    detailPanel1.startAnimation(anim);
                }
            }
            panel2Expanded = animated;
        }
    }

    /**
     * Closes the table panel with placeholder labels and deselects the two chosen sub-buttons. If
     * another panel is open, the update call closes that one instead and the table panel keeps its
     * state.
     */
    public final void clearSelection() {
        updateTablePanel("", "", false);
        if (selectedSub1 != null) {
            selectedSub1.setSelected(false);
        }
        selectedSub1 = null;
        if (selectedSub2 != null) {
            selectedSub2.setSelected(false);
        }
        selectedSub2 = null;
    }

    /**
     * Same pattern for the third panel. Opening it also shows the expand FAB and, in graph mode,
     * hides the primary FAB; closing it reverses both. It yields first to an open session panel,
     * then to an open table panel.
     */
    public final void updateSubPanel(String label, boolean animated) {
        if (panel1Expanded) {
            clearSessionPanel();
        } else if (panel2Expanded) {
            clearSelection();
        } else {
            int colorEnabled = getActivity().getResources().getColor(R.color.orderup_accent);
            int colorDisabled = getActivity().getResources().getColor(R.color.accent_inactive);
            if (label != null) {
                switchLabel.setText(label);
                switchLabel.setTextColor(colorEnabled);
            }
            if (switchLabel.getText().length() == 0) {
                switchLabel.setText(R.string.section_header_placeholder_trans);
                switchLabel.setTextColor(colorDisabled);
            }
            switchLabel.setSelected(true);
            if (animated) {
                if (!panel3Expanded) {
                    int h = panelContainer.getHeight();
                    Animation anim = new ViewExpandAnimation(detailPanel3, h);
                    anim.setDuration(400);
                    detailPanel3.startAnimation(anim);
                    // The expand FAB is shown only when the panel actually opens, so it matches
                    // panel3Expanded.
                    expandFab.show();
                    if (graphMode == 1) {
                        primaryFab.hide();
                    }
                }
            } else {
                if (panel3Expanded) {
                    Animation anim = new ViewCollapseAnimation(detailPanel3);
                    anim.setDuration(200);
                    detailPanel3.startAnimation(anim);
                    expandFab.hide();
                    if (graphMode == 1) {
                        primaryFab.show();
                    }
                }
            }
            panel3Expanded = animated;
        }
    }

    /**
     * Closes the third panel, or whichever other panel is open, then deselects every sub-button in
     * the map and drops the map. The next selection must create a new map.
     */
    public final void clearSubSelection() {
        updateSubPanel("", false);
        if (subButtonMap != null) {
            for (Map.Entry<String, TableSubButton> entry : subButtonMap.entrySet()) {
                entry.getValue().setSelected(false);
            }
            subButtonMap.clear();
        }
        subButtonMap = null;
    }

}
