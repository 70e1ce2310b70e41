/*
 * Runs the table overview screen. It prepares three status icons, sets up the toolbar, a
 * TischeFragment and a NavigationDrawerFragment, and then sends key presses, dialog results,
 * drawer events and table button taps into that fragment's state. Most handlers branch on the
 * fragment's flags panel1Expanded, panel2Expanded, panel3Expanded and fullscreen, so what a tap or
 * a Back press does depends on which panel is open. A second pick in the panel2 mode calls
 * copy_tmp for each table and copy_bestellungen_tmp for the pair, then either shows a message or
 * starts Tischwechsel with both tables' ids, labels and split values. Tab fragments report their
 * tags through setTabFragment, which also passes on a tab index restored from saved state once the
 * current tab is known.
 */
package com.velralor.pos.gui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.common.CZiel;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;
import com.velralor.pos.guihelper.TableSubButton;
import com.velralor.pos.guimenu.MenuActivity;
import com.velralor.pos.ipc.POSService;
import com.velralor.shareddb.printer.MessageHelper;
import com.velralor.shareddb.support.ServiceSupporter;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import app.log.AppLog;

import app.logout.UserSession;

import app.dialogs.DialogButtonHandler;
import app.dialogs.TableDialogFragment;

import app.ui.AuthDialogDismissListener;
import app.ui.DrawerListener;
import app.ui.OrderItemCallback;
import app.ui.OrderListView;
import app.ui.TischeFragment;

import app.toast.ToastHelper;


/**
 * Receives the drawer's open, close and selection callbacks through DrawerListener, and the tab
 * registration calls through OrderItemCallback.
 */
public class Tische
extends MyFragmentActivityAuthentication
implements DrawerListener, OrderItemCallback {
    /**
     * Found again in the fragment manager, or created, in onCreate. Almost every handler below
     * dereferences it without a null check, so those handlers assume onCreate has already run.
     */
    public TischeFragment tischeFragment;
    public NavigationDrawerFragment drawerFragment;
    /**
     * Text shown in the custom toolbar label. It is written by updateTitle and shown again when
     * the screen is rebuilt.
     */
    public String subtitle;
    /**
     * These three bitmaps are decoded in onCreate, or drawn from the drawable when decoding
     * returns null.
     */
    public Bitmap unpaidIcon;
    public Bitmap paidIcon;
    public Bitmap unprocessedIcon;
    /**
     * Only the tab at this index sets currentTabFragment and consumes pendingTabIndex in
     * setTabFragment.
     */
    public int currentTabIndex;
    public OrderListView currentTabFragment;
    /**
     * -1 means there is no pending refresh. The value is restored from "graphical_table_state". A
     * fresh start leaves the int default 0, so the first matching setTabFragment call also runs
     * refreshLoader(0).
     */
    public int pendingTabIndex;
    /**
     * Maps a tab index (boxed Integer) to its fragment tag. Hashtable rejects null keys and
     * values, so setTabFragment throws NullPointerException if it is given a null tag.
     */
    public final Hashtable tabFragmentTags = new Hashtable();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.log("Tische", "onCreate");
        this.unpaidIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.coin_unpaid_icon_klein);
        this.paidIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.coin_icon_checked_klein);
        this.unprocessedIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.cheff_void);
        // Each icon whose decoding failed is redrawn on its own, so icons that decoded as bitmaps
        // are kept.
        if (this.unpaidIcon == null || this.paidIcon == null || this.unprocessedIcon == null) {
            // vector drawables cannot be decoded, so they are rendered into a bitmap instead
            int iconSize = (int)(48.0f * this.getResources().getDisplayMetrics().density);
            if (this.unpaidIcon == null) {
                this.unpaidIcon = this.createScaledBitmap(R.drawable.coin_unpaid_icon_klein, iconSize);
            }
            if (this.paidIcon == null) {
                this.paidIcon = this.createScaledBitmap(R.drawable.coin_icon_checked_klein, iconSize);
            }
            if (this.unprocessedIcon == null) {
                this.unprocessedIcon = this.createScaledBitmap(R.drawable.cheff_void, iconSize);
            }
        }
        // The layout has to be set before any findViewById below, or those lookups return null.
        this.setContentView(2131558748);
        this.setSupportActionBar((Toolbar)this.findViewById(R.id.toolbar));
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(2131558752);
        actionBar.setDisplayOptions(actionBar.getDisplayOptions() ^ ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_USE_LOGO);
        // Shows whatever subtitle holds at this point. updateTitle replaces the text once a filter
        // position is chosen.
        TextView textView = (TextView)this.findViewById(2131362046);
        if (textView != null) {
            textView.setText(this.subtitle);
        }
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        // After recreation the fragment manager has already restored the fragment, so a new one is
        // added only when none exists. This avoids showing two copies.
        this.tischeFragment = (TischeFragment)fragmentManager.findFragmentById(2131362049);
        if (this.tischeFragment == null) {
            this.tischeFragment = new TischeFragment();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(2131362049, this.tischeFragment);
            fragmentTransaction.commit();
        }
        // The drawer fragment is expected in the layout. It is used without a null check.
        this.drawerFragment = (NavigationDrawerFragment)this.getSupportFragmentManager().findFragmentById(2131363640);
        this.drawerFragment.setUp((DrawerLayout)this.findViewById(2131363639), 2131363640);
        // The restored index stays pending until setTabFragment sees the current tab.
        if (savedInstanceState != null) {
            this.pendingTabIndex = savedInstanceState.getInt("graphical_table_state");
        }
        // Sets the static mOctobxState on POSService to 1 each time this screen is created.
        POSService.mOctobxState = 1;
    }

    @Override
    public final void onDialogClick(int requestCode, boolean confirmed, Bundle bundle) {
        super.onDialogClick(requestCode, confirmed, bundle);
        TischeFragment fragment = this.tischeFragment;
        // Request 4935: on confirm, opens MenuActivity and passes the user's
        // u_per_teilnehmerverwaltung permission as "per_benutzer". On cancel, shows a long toast
        // with the load-error text.
        if (requestCode == 4935) {
            if (confirmed) {
                boolean perBenutzer = UserSession.hasPermission(UserSession.getInstance(fragment.getActivity().getApplicationContext()).userId, "u_per_teilnehmerverwaltung");
                ((orderup)fragment.activity.getApplicationContext()).startLicenseTimer(1000000000);
                Intent intent = new Intent(fragment.activity, MenuActivity.class);
                intent.putExtra("at_runtime", true);
                intent.putExtra("per_benutzer", perBenutzer);
                fragment.startActivity(intent);
            } else {
                ToastHelper.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.txt_dlg_update_load_error), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 4482 && confirmed) {
            long userId = bundle.getLong("user_id");
            AppLog.log("TischeFragment", "Switch user to, id: " + userId + ", name: " + bundle.getString("user_name"));
            // Builds a comma list of the selected table ids. For ids 12 and 15 the loop gives "12,
            // 15, " and the trim gives "12, 15". An empty map leaves "".
            String tableIds = "";
            for (Map.Entry<String, TableSubButton> entry : fragment.subButtonMap.entrySet()) {
                CZiel tag = (CZiel)entry.getValue().getTag();
                StringBuilder stringBuilder = new StringBuilder().append(tableIds);
                tableIds = stringBuilder.append(tag.id).append(", ").toString();
            }
            if (tableIds.length() > 0) {
                tableIds = tableIds.substring(0, tableIds.length() - 2);
            }
            // The selection is cleared before UserUpdaten receives the id list built from it.
            fragment.clearSubSelection();
            fragment.dataAccess.UserUpdaten(tableIds, userId);
        }
    }

    @Override
    public final boolean requestLogout() {
        TischeFragment fragment = this.tischeFragment;
        // When getAusgabestelleId is 0, the logout is refused and the screen stays. Otherwise the
        // activity finishes and true reports that the logout was handled.
        if (ServiceSupporter.getinstance(fragment.getActivity().getApplicationContext()).getAusgabestelleId() == 0L) {
            return false;
        }
        fragment.getActivity().finish();
        return true;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        TischeFragment fragment = this.tischeFragment;
        // Back closes the first open panel in the order panel2, panel1, panel3, and only in
        // fullscreen. Each close resets the dialog-running flag and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fragment.panel2Expanded && fragment.fullscreen) {
                fragment.clearSelection();
                ((MyFragmentActivityAuthentication)fragment.activity).setDlgRunning(false);
                return true;
            }
            if (fragment.panel1Expanded && fragment.fullscreen) {
                fragment.clearSessionPanel();
                ((MyFragmentActivityAuthentication)fragment.activity).setDlgRunning(false);
                return true;
            }
            if (fragment.panel3Expanded && fragment.fullscreen) {
                fragment.clearSubSelection();
                ((MyFragmentActivityAuthentication)fragment.activity).setDlgRunning(false);
                return true;
            }
            // With no panel to close and an id of 0, Back never leaves the screen. Outside
            // fullscreen it switches to fullscreen and toggles the drawer. In fullscreen it shows
            // a message instead.
            if (ServiceSupporter.getinstance(fragment.getActivity().getApplicationContext()).getAusgabestelleId() == 0L) {
                if (!fragment.fullscreen) {
                    fragment.toggleFullscreen();
                    fragment.drawer.animateToggle();
                } else {
                    MessageHelper.showMessage(fragment, 2131953238, fragment.activity, 0);
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public final void setMenuItems() {
        TischeFragment fragment = this.tischeFragment;
        if (fragment != null) {
            // Users with u_per_allebestellungen start on position 0 (filter flag false). Everyone
            // else starts on position 1 (flag true). The drawer's checked item is moved to match,
            // so the title, the filter and the drawer agree.
            if (UserSession.hasPermission(UserSession.getInstance(this.getApplicationContext()).userId, "u_per_allebestellungen")) {
                this.updateTitle(0);
                fragment.changeFilter(false, true);
                if (this.drawerFragment != null) {
                    this.drawerFragment.selectedPosition = 0;
                    this.drawerFragment.checkSelectedItem();
                }
            } else {
                this.updateTitle(1);
                fragment.changeFilter(true, true);
                if (this.drawerFragment != null) {
                    this.drawerFragment.selectedPosition = 1;
                    this.drawerFragment.checkSelectedItem();
                }
            }
        }
    }

    @Override
    public final void LoginTimeoutExpired() {
    }

    @Override
    public final boolean supportTemporaryLoggout() {
        return true;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        AppLog.log("Tische", "onCreateOptionsMenu()");
        boolean menuShown = super.onCreateOptionsMenu(menu);
        // Forces true while the drawer is closed or has no layout. Otherwise super's result is
        // kept.
        if (this.drawerFragment != null && (this.drawerFragment.drawerLayout == null || !this.drawerFragment.drawerLayout.isDrawerOpen(this.drawerFragment.drawerView))) {
            menuShown = true;
        }
        return menuShown;
    }

    /**
     * Positions other than 0 and 1 keep the previous subtitle, but the label is still rewritten
     * with it.
     */
    public final void updateTitle(int position) {
        if (position == 0) {
            this.subtitle = this.getString(2131953183);
        } else if (position == 1) {
            this.subtitle = this.getString(2131953189);
        }
        TextView textView = this.findViewById(2131362046);
        if (textView != null) {
            textView.setText(this.subtitle);
        }
    }

    @Override
    public final void setTabFragment(int index, String tag) {
        // Every reported tag is stored. Only the current tab resolves its fragment, and a pending
        // index is used once and then reset to -1.
        this.tabFragmentTags.put(index, tag);
        if (this.currentTabIndex == index) {
            this.currentTabFragment = (OrderListView)this.getSupportFragmentManager().findFragmentByTag(tag);
            if (this.pendingTabIndex != -1) {
                this.tischeFragment.refreshLoader(this.pendingTabIndex);
                this.pendingTabIndex = -1;
            }
        }
    }

    @Override
    public final String getTabFragment(int index) {
        // Returns null for an index that has not been registered.
        return (String)this.tabFragmentTags.get(index);
    }

    @Override
    public final void onDrawerClosed() {
        // The logout view is hidden while the drawer is open and shown again when it closes.
        this.showLogoutView(true);
    }

    @Override
    public final void onDrawerOpened() {
        this.showLogoutView(false);
    }

    @Override
    public final void onItemSelected(int position) {
        this.updateTitle(position);
        TischeFragment fragment = this.tischeFragment;
        if (fragment != null) {
            // Position 0 passes false and any other position passes true. The second argument is
            // false here, unlike the true used by setMenuItems.
            fragment.changeFilter(position != 0, false);
        }
    }

    /**
     * Draws a drawable (for example a vector) into a square bitmap of the given pixel size.
     * Returns null when the resource yields no drawable.
     */
    public final Bitmap createScaledBitmap(int drawableId, int size) {
        Drawable drawable = ContextCompat.getDrawable(this, drawableId);
        if (drawable == null) {
            return null;
        }
        // ARGB_8888 keeps the icon's transparent areas.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new Drawable has empty bounds and would draw nothing, so the bounds have to fill the
        // whole bitmap.
        drawable.setBounds(0, 0, size, size);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        AppLog.log("Tische", "onSaveInstanceState()");
        try {
            // Saves fabState minus one. For example, fabState 3 is stored as 2, comes back as
            // pendingTabIndex 2 and is passed to refreshLoader. If this throws, the key is left
            // out, getInt returns 0 on restore, and super still saves.
            bundle.putInt("graphical_table_state", this.tischeFragment.fabState - 1);
        }
        catch (Exception exception) {
        }
        super.onSaveInstanceState(bundle);
    }

    /**
     * Handles a tap on a table button. Taps do nothing outside fullscreen, and the open panel
     * decides what a tap means.
     */
    public final void onTableClick(TableSubButton tableSubButton) {
        TischeFragment fragment = this.tischeFragment;
        if (fragment.fullscreen) {
            // Panel2 mode picks two tables in turn, using selectedSub1 and selectedSub2.
            if (fragment.panel2Expanded) {
                boolean myOrdersOnly = fragment.myOrdersOnly;
                CZiel tag = (CZiel)tableSubButton.getTag();
                if (tag != null) {
                    // First pick. The label goes into the first slot of the table panel, for
                    // example table "T4" split index 1 becomes "T4/b".
                    if (fragment.selectedSub1 == null) {
                        fragment.selectedSub1 = tableSubButton;
                        fragment.selectedSub2 = null;
                        tableSubButton.setSelected(true);
                        StringBuilder stringBuilder = new StringBuilder().append(tag.name);
                        String suffix = "";
                        if (tag.tischSplitSize != 0) {
                            // 97 is the code of 'a', so split index 0 gives "/a", 1 gives "/b",
                            // and so on. Tables with no split get no suffix.
                            suffix = "/" + String.valueOf(Character.toChars(97 + tag.tischSplitIdx));
                        }
                        fragment.updateTablePanel(stringBuilder.append(suffix).toString(), "", true);
                    } else if (((CZiel)fragment.selectedSub1.getTag()).id == tag.id && ((CZiel)fragment.selectedSub1.getTag()).tischSplitIdx == tag.tischSplitIdx) {
                        tableSubButton.setSelected(false);
                        if (fragment.selectedSub2 == null) {
                            fragment.clearSelection();
                            ((MyFragmentActivityAuthentication)fragment.activity).setDlgRunning(false);
                        } else {
                            StringBuilder stringBuilder = new StringBuilder().append(((CZiel)fragment.selectedSub2.getTag()).name);
                            String suffix = "";
                            if (((CZiel)fragment.selectedSub2.getTag()).tischSplitSize != 0) {
                                suffix = "/" + String.valueOf(Character.toChars(97 + ((CZiel)fragment.selectedSub2.getTag()).tischSplitIdx));
                            }
                            fragment.updateTablePanel(stringBuilder.append(suffix).toString(), "", true);
                            fragment.selectedSub1 = fragment.selectedSub2;
                            fragment.selectedSub2 = null;
                        }
                    } else if (fragment.selectedSub2 == null) {
                        fragment.selectedSub2 = tableSubButton;
                        tableSubButton.setSelected(true);
                        StringBuilder stringBuilder = new StringBuilder().append(tag.name);
                        String suffix = "";
                        if (tag.tischSplitSize != 0) {
                            suffix = "/" + String.valueOf(Character.toChars(97 + tag.tischSplitIdx));
                        }
                        fragment.updateTablePanel(null, stringBuilder.append(suffix).toString(), true);
                        CZiel first = (CZiel)fragment.selectedSub1.getTag();
                        CZiel second = (CZiel)fragment.selectedSub2.getTag();
                        Datenbankzugriff.TransaktionVerwerfen(false);
                        fragment.dataAccess.deleteBestellungenTmp();
                        // The split argument is the split index only when tischSplitSize is
                        // non-zero, and -1 otherwise. The max argument is -1 when tischSplitSize >
                        // tischSplitIdx, and the table's size otherwise. For example, size 2 with
                        // index 1 gives split 1 and max -1, while size 1 with index 1 gives max =
                        // size.
                        boolean copied = fragment.dataAccess.copy_tmp(first.id, 2, 2, myOrdersOnly, 2, first.tischSplitSize == 0 ? -1 : first.tischSplitIdx, first.tischSplitSize > first.tischSplitIdx ? -1 : first.size, null);
                        // The non-short-circuit & runs the second copy even if the first failed.
                        // copied stays true only if both calls return true.
                        copied = copied & fragment.dataAccess.copy_tmp(second.id, 2, 2, myOrdersOnly, 2, second.tischSplitSize == 0 ? -1 : second.tischSplitIdx, second.tischSplitSize > second.tischSplitIdx ? -1 : second.size, null);
                        long firstId = first.id;
                        long secondId = second.id;
                        // Same split and max values as passed to copy_tmp above, recomputed for
                        // copy_bestellungen_tmp.
                        int firstSplit = first.tischSplitSize == 0 ? -1 : first.tischSplitIdx;
                        int secondSplit = second.tischSplitSize == 0 ? -1 : second.tischSplitIdx;
                        int firstSplitMax = first.tischSplitSize > first.tischSplitIdx ? -1 : first.size;
                        int secondSplitMax = second.tischSplitSize > second.tischSplitIdx ? -1 : second.size;
                        int copiedOrders = fragment.dataAccess.copy_bestellungen_tmp(firstId, secondId, myOrdersOnly, firstSplit, secondSplit, firstSplitMax, secondSplitMax);
                        // A failed copy_tmp, or a count of zero or less, ends with a message and
                        // no transfer screen.
                        if (copiedOrders <= 0 || !copied) {
                            MessageHelper.showMessage(fragment, 2131953236, fragment.activity, 0);
                            ((MyFragmentActivityAuthentication)fragment.activity).setDlgRunning(false);
                        } else if (UserSession.hasPermission(UserSession.getInstance(fragment.getActivity().getApplicationContext()).userId, "u_per_ext_tischwechsel") && first.bezahlt == 0 && second.bezahlt == 0) {
                            MessageHelper.showMessage(fragment, 2131953234, fragment.activity, 0);
                            ((MyFragmentActivityAuthentication)fragment.activity).setDlgRunning(false);
                        } else {
                            // Tischwechsel receives both ids, both display labels and both split
                            // and split-max values, derived exactly as above.
                            Intent intent = new Intent(fragment.activity, Tischwechsel.class);
                            intent.putExtra("tischwechsel_first_id", first.id);
                            intent.putExtra("tischwechsel_second_id", second.id);
                            StringBuilder stringBuilder2 = new StringBuilder().append(first.name);
                            String firstSuffix = "";
                            if (first.tischSplitSize != 0) {
                                firstSuffix = "/" + String.valueOf(Character.toChars(97 + first.tischSplitIdx));
                            }
                            intent.putExtra("tischwechsel_first_text", stringBuilder2.append(firstSuffix).toString());
                            stringBuilder2 = new StringBuilder().append(second.name);
                            String secondSuffix = "";
                            if (second.tischSplitSize != 0) {
                                secondSuffix = "/" + String.valueOf(Character.toChars(97 + second.tischSplitIdx));
                            }
                            intent.putExtra("tischwechsel_second_text", stringBuilder2.append(secondSuffix).toString());
                            intent.putExtra("tischwechsel_first_split", first.tischSplitSize == 0 ? -1 : first.tischSplitIdx);
                            intent.putExtra("tischwechsel_second_split", second.tischSplitSize == 0 ? -1 : second.tischSplitIdx);
                            intent.putExtra("tischwechsel_first_split_max", first.tischSplitSize > first.tischSplitIdx ? -1 : first.size);
                            intent.putExtra("tischwechsel_second_split_max", second.tischSplitSize > second.tischSplitIdx ? -1 : second.size);
                            fragment.startActivity(intent);
                        }
                        // The selection is cleared after every second pick, whichever of the three
                        // outcomes ran.
                        fragment.clearSelection();
                    } else if (((CZiel)fragment.selectedSub2.getTag()).id == tag.id) {
                        tableSubButton.setSelected(false);
                        fragment.selectedSub2 = null;
                        fragment.updateTablePanel(null, "", true);
                    }
                }
            } else if (fragment.panel1Expanded) {
                // Panel1 mode: the table's size decides what happens. Size 0 shows a message, size
                // 1 splits right away, and larger sizes offer a choice dialog.
                CZiel tag = (CZiel)tableSubButton.getTag();
                if (tag != null) {
                    if (tag.size == 0) {
                        MessageHelper.showMessage(fragment, 2131953233, fragment.activity, 0);
                    } else if (tag.size != 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity, R.style.MyAlertDialogTheme);
                        builder.setTitle(tag.name);
                        String firstOption = fragment.getResources().getString(2131953200);
                        String secondOption = fragment.getResources().getString(2131953202);
                        String thirdOption = fragment.getResources().getString(2131953201);
                        CharSequence[] items = null;
                        // tischSplitSize 0 offers options two and three. 1 offers options one and
                        // three. 2 offers options one and two.
                        if (tag.tischSplitSize != 0) {
                            if (tag.tischSplitSize != 1) {
                                if (tag.tischSplitSize == 2) {
                                    items = new CharSequence[]{firstOption, secondOption};
                                }
                            } else {
                                items = new CharSequence[]{firstOption, thirdOption};
                            }
                        } else {
                            items = new CharSequence[]{secondOption, thirdOption};
                        }
                        // The chosen item is handled by DialogButtonHandler with the fragment,
                        // this table and mode 2.
                        builder.setItems(items, new DialogButtonHandler(fragment, tag, 2));
                        // Marks a dialog as running while the choice is open. The dismiss listener
                        // added below runs with mode 0, and any exception from the cast or call is
                        // ignored.
                        try {
                            ((MyFragmentActivityAuthentication)fragment.getActivity()).setDlgRunning(true);
                        }
                        catch (Exception exception) {}
                        Dialog dialog = builder.create();
                        dialog.setOnDismissListener(new AuthDialogDismissListener(fragment, 0));
                        dialog.show();
                    } else if (tag.tischSplitSize == 1) {
                        // A size-1 table calls splitTable with 0 when tischSplitSize is 1, and
                        // with 1 otherwise.
                        fragment.dataAccess.splitTable(tag.id, 0);
                    } else {
                        fragment.dataAccess.splitTable(tag.id, 1);
                    }
                    // Runs in every branch for a non-null tag, including right after the choice
                    // dialog is shown and after the size-0 message.
                    fragment.clearSessionPanel();
                }
            } else if (fragment.panel3Expanded) {
                // Panel3 mode toggles tables in and out of a multi-selection. onDialogClick later
                // reads this selection for request 4482.
                CZiel tag = (CZiel)tableSubButton.getTag();
                if (tag != null) {
                    if (fragment.subButtonMap == null) {
                        fragment.subButtonMap = new LinkedHashMap<>();
                    }
                    // The key combines the id and the split index, for example "12_0", so the
                    // parts of one split table are selected separately.
                    String key = tag.id + "_" + tag.tischSplitIdx;
                    if (fragment.subButtonMap.containsKey(key)) {
                        tableSubButton.setSelected(false);
                        fragment.subButtonMap.remove(key);
                    } else {
                        // A table whose bezahlt is non-zero cannot be added. The early return also
                        // skips the label and button update.
                        if (tag.bezahlt != 0) {
                            MessageHelper.showMessage(fragment, 2131953268, fragment.activity, 0);
                            return;
                        }
                        tableSubButton.setSelected(true);
                        fragment.subButtonMap.put(key, tableSubButton);
                    }
                    String tableNames = "";
                    // LinkedHashMap keeps tap order, so the label lists short names in the order
                    // they were picked, for example "T4/a, T7".
                    for (Map.Entry<String, TableSubButton> entry : fragment.subButtonMap.entrySet()) {
                        CZiel selected = (CZiel)entry.getValue().getTag();
                        StringBuilder stringBuilder = new StringBuilder().append(tableNames).append(selected.kurzname);
                        String suffix = "";
                        if (selected.tischSplitSize > 0) {
                            suffix = "/" + String.valueOf(Character.toChars(97 + selected.tischSplitIdx));
                        }
                        tableNames = stringBuilder.append(suffix).append(", ").toString();
                    }
                    if (tableNames.length() > 0) {
                        tableNames = tableNames.substring(0, tableNames.length() - 2);
                    }
                    // The expand button is enabled only while at least one table is selected.
                    if (fragment.subButtonMap.size() > 0) {
                        fragment.expandFab.setEnabled(true);
                    } else {
                        fragment.expandFab.setEnabled(false);
                    }
                    fragment.updateSubPanel(tableNames, true);
                }
            } else {
                // With no panel open, a tap on a table that is not blocked opens its order.
                // sub_ziel_id is -1 for a table with no split.
                CZiel tag = (CZiel)tableSubButton.getTag();
                if (tag != null && !fragment.isTableBlocked(tag.id)) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("ziel_id", tag.id);
                    bundle.putInt("sub_ziel_id", tag.tischSplitSize == 0 ? -1 : tag.tischSplitIdx);
                    bundle.putString("ziel_name", tag.kurzname);
                    fragment.openBestellung(bundle);
                }
            }
        }
    }

    /**
     * Long presses act only in fullscreen with no panel open and on a table that is not blocked.
     */
    public final void onTableLongClick(TableSubButton tableSubButton) {
        TischeFragment fragment = this.tischeFragment;
        CZiel tag = (CZiel)tableSubButton.getTag();
        if (tag != null && !fragment.panel2Expanded && !fragment.panel1Expanded && !fragment.panel3Expanded && !fragment.isTableBlocked(tag.id) && fragment.fullscreen) {
            // A table with an existing order gets TableDialogFragment, with title, payment and
            // processing state, ids, the my-orders flag and the split values computed as in
            // onTableClick. A table without one opens a new order, just like a tap.
            if (tag.bestellungVorhanden) {
                String title = tag.name;
                int bezahlt = tag.bezahlt;
                boolean bearbeitet = tag.bearbeitet;
                long zielId = tag.id;
                String tischName = tag.kurzname;
                int split = tag.tischSplitSize == 0 ? -1 : tag.tischSplitIdx;
                int splitMax = tag.tischSplitSize > tag.tischSplitIdx ? -1 : tag.size;
                boolean meine = fragment.myOrdersOnly;
                TableDialogFragment tischDialog = new TableDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                bundle.putInt("bezahlt", bezahlt);
                bundle.putBoolean("bearbeitet", bearbeitet);
                bundle.putLong("zielId", zielId);
                bundle.putString("tischName", tischName);
                bundle.putBoolean("meine", meine);
                bundle.putInt("ziel_split", split);
                bundle.putInt("ziel_split_max", splitMax);
                tischDialog.setArguments(bundle);
                fragment.showDialog(tischDialog, "TischDialog");
            } else {
                Bundle bundle = new Bundle();
                bundle.putLong("ziel_id", tag.id);
                bundle.putInt("sub_ziel_id", tag.tischSplitSize == 0 ? -1 : tag.tischSplitIdx);
                bundle.putString("ziel_name", tag.kurzname);
                fragment.openBestellung(bundle);
            }
        }
    }
}
