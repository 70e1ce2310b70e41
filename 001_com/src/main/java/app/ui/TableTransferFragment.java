/*
 * Lets the user move orders and single products between two tables shown side by side, then
 * confirm or undo the moves. Two loaders, 800 and 801, feed cursors for the two tables into two
 * ProductCursorTreeAdapters. Group rows are orders and child rows are products, and the static
 * bind and load helpers decide for each row whether it can be selected. transferSelected moves the
 * checked rows through Datenbankzugriff temporary-order calls, records the step in a History and
 * signals CONTENT_URI_LOKAL, the URI both loaders are created with; undoHistory replays one step
 * backwards. Confirming calls verschiebeBestellungen for the logged-in user, clears the history
 * and finishes the activity. The history, group check states and move-button states are carried
 * across recreation through the saved-instance bundle.
 */
package app.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.dialogs.CheckedChangeDispatcher;
import app.log.AppLog;
import app.logout.UserSession;
import app.tutorial.ListTutorialTask;
import app.tutorial.TapTutorials;
import app.toast.ToastHelper;

import com.velralor.pos.R;
import com.velralor.pos.common.History;
import com.velralor.pos.common.HistorySubElement;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.einstellungen.KellnerEinstellungen;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guihelper.MySimpleCursorTreeAdapterCheckBox;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;

public class TableTransferFragment extends Fragment implements LoaderManager.LoaderCallbacks {
    private static final String TAG = "TischwechselFragment";

    /**
     * Loader ids. onCreateLoader maps 800 to kind 0 and 801 to kind 1 of TableSwapCursorLoader,
     * and onLoadFinished uses the same id to route each result to firstAdapter or secondAdapter.
     */
    private static final int LOADER1 = 800;
    private static final int LOADER2 = 801;

    public static final String[] GROUP_COLUMN_NAMES = {"Zeit", "AnzProdukte", "Bearbeitet", "Bezahlt"};
    /**
     * There are five view ids against the four columns of GROUP_COLUMN_NAMES. The last id, the
     * group status checkbox, has no column of its own, and GROUP_VIEW_TYPES holds one entry per
     * id.
     */
    public static final int[] GROUP_VIEW_IDS = {R.id.TextztZgTischwechsel, R.id.TextAnzprodutkteTischwechsel,
            R.id.cbProdukttischWechsel, R.id.cbProduktBezahltTischwechsel, R.id.cbGroupStausTischwechsel};
    public static final int[] GROUP_VIEW_TYPES = {2, 0, 0, 0, 0};

    public static final String[] CHILD_COLUMN_NAMES = {"Produkt", "Preis"};
    /**
     * There are three view ids against two child columns. The single-product checkbox is last, and
     * CHILD_VIEW_TYPES holds one entry per id.
     */
    public static final int[] CHILD_VIEW_IDS = {R.id.TextProduktTischwechsel, R.id.TextProduktPreisTischwechsel, R.id.cbSingleProducttischWechsel};
    public static final int[] CHILD_VIEW_TYPES = {0, 1, 0};
    public static final int[] CHILD_TEXT_VIEW_IDS = {R.id.Tischwechsel_ChildSpalteProdukteOptionen, R.id.TextProduktAnzahlTischwechsel};

    public MenuItem expandToggleItem;
    public ExpandableListView firstList;
    public ExpandableListView secondList;
    public Button confirmButton;
    public MyFragmentActivity activity;
    /**
     * Set to this in onCreate and passed to initLoader as the loader callbacks.
     */
    public TableTransferFragment instance;
    public Datenbankzugriff database;
    public ProductCursorTreeAdapter firstAdapter;
    public ProductCursorTreeAdapter secondAdapter;
    public ImageButton moveToSecondButton;
    public ImageButton moveToFirstButton;
    /**
     * Per-list marks of group positions, created fresh in onCreateView and cleared and dropped in
     * onDestroyView.
     */
    public SparseBooleanArray firstSelection;
    public SparseBooleanArray secondSelection;
    /**
     * Steps that can be undone. It is rebuilt from the HISTORY bundle entry on recreation. A
     * non-empty history enables confirm and undo and makes Home ask before leaving.
     */
    public History history;
    public MenuItem undoItem;
    /**
     * Temporary order created by the latest transferSelected call, or -1 when that call created
     * none.
     */
    public long newOrderId;
    public CheckBox firstSelectAll;
    public CheckBox secondSelectAll;

    /**
     * Table ids and splits of the two sides, replaced from the intent extras in onCreateView.
     * undoHistory compares the stored table id with firstId to pick the side that orders go back
     * to.
     */
    public long firstId = 0L;
    public long secondId = 0L;
    public int firstSplit = -1;
    public int secondSplit = -1;
    public int firstSplitMax = -1;
    public int secondSplitMax = -1;

    /**
     * Cleared only by clearHistoryAndFinish, so a finishing fragment no longer writes its history
     * into the saved state.
     */
    public boolean historyDirty = true;
    /**
     * First group view bound since the view was created. Once it is set, bindGroupRow no longer
     * schedules the list tutorial, and onDestroyView resets it to null.
     */
    public View pendingView = null;
    /**
     * One expand state shared by both lists and by the expander menu item.
     */
    public boolean expanded = false;
    /**
     * Icon table handed to both adapters, chosen in onCreateView from
     * Datenbankzugriff.ausgabestellenNurPrinter.
     */
    public int[][] groupIconIds = null;

    /**
     * The moves are committed only for a user id above 0. Otherwise a toast is shown and the
     * screen stays open with its history intact.
     */
    public static void moveOrdersToCurrentTable(TableTransferFragment fragment) {
        long userId = UserSession.getInstance(fragment.getActivity()).userId;
        if (userId > 0L) {
            fragment.database.verschiebeBestellungen(userId);
            // The history is cleared only after verschiebeBestellungen has run, and historyDirty
            // is dropped with it, so onSaveInstanceState during finishing does not write the
            // history again.
            fragment.clearHistoryAndFinish();
        } else {
            ToastHelper.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.txt_Toast_No_User), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the temporary products of the order whose id is in column 0 of the group cursor.
     * Example: column 3 = 0 and column 7 = 2 puts position to true, while both columns at 0 delete
     * it.
     */
    public static Cursor loadTmpProducts(TableTransferFragment fragment, Cursor groupCursor, SparseBooleanArray adapterStatus, int position) {
        int bezahlt = groupCursor.getInt(3);
        int blocked = groupCursor.getInt(7);
        // adapterStatus may be null. The marking follows the same rule as bindGroupRow: a group is
        // marked if column 3 or column 7 is not 0.
        if (adapterStatus != null) {
            if (bezahlt == 0 && blocked == 0) {
                adapterStatus.delete(position);
            } else {
                adapterStatus.put(position, true);
            }
        }
        return fragment.database.getBestellungenTmpProdukte(groupCursor.getLong(0));
    }

    /**
     * Checks the select-all box once every child of every group is either checked or locked
     * (column 4 not 0). The break only ends the current group's scan, but isCheckedAll stays
     * false. If any child is left open, the box keeps its current state and is not cleared. A list
     * without children counts as all checked. When isChecked is false, the box is cleared without
     * scanning.
     */
    public static void updateSelectAll(TableTransferFragment fragment, MySimpleCursorTreeAdapterCheckBox fromAdapter, CheckBox toImageButton, boolean isChecked) {
        if (isChecked) {
            boolean isCheckedAll = true;
            for (int groupPosition = 0; groupPosition < fromAdapter.getGroupCount(); groupPosition++) {
                for (int childPosition = 0; childPosition < fromAdapter.getChildrenCount(groupPosition); childPosition++) {
                    int groupCheckedStatus = fromAdapter.getChildCheckStatus(groupPosition, childPosition);
                    int childState = fromAdapter.getChild(groupPosition, childPosition).getInt(4);
                    if (groupCheckedStatus == 0 && childState == 0) {
                        isCheckedAll = false;
                        break;
                    }
                }
            }
            if (isCheckedAll) toImageButton.setChecked(true);
            fromAdapter.notifyDataSetChanged(false);
        } else {
            toImageButton.setChecked(false);
        }
    }

    /**
     * A group gets status 1 only when each of its children has a non-zero check status. With
     * children at 1, 1 and 0, the group keeps its previous status. A group without children is
     * marked at once. Unchecking always sets the group to 0, and the adapter is redrawn in both
     * cases.
     */
    public static void updateGroupCheck(TableTransferFragment fragment, MySimpleCursorTreeAdapterCheckBox fromAdapter, int groupPosition, boolean isChecked) {
        if (isChecked) {
            boolean isCheckedAll = true;
            for (int childPosition = 0; childPosition < fromAdapter.getChildrenCount(groupPosition); childPosition++) {
                int childCheckedStatus = fromAdapter.getChildCheckStatus(groupPosition, childPosition);
                if (childCheckedStatus == 0) {
                    isCheckedAll = false;
                    break;
                }
            }
            if (isCheckedAll) fromAdapter.putGroupCheckStatus(groupPosition, 1);
        } else {
            fromAdapter.putGroupCheckStatus(groupPosition, 0);
        }
        fromAdapter.notifyDataSetChanged(false);
    }

    /**
     * Columns 3, 7 and 5 of the group decide its look. When 3 and 7 are both 0, the second bar is
     * hidden and column 5 picks the background and checkbox visibility; otherwise the bar is shown
     * and the position is marked. Unlike in loadTmpProducts, adapterStatus is used here without a
     * null check. Note that secondTargetId comes before firstTargetId in the parameters.
     */
    public static void bindGroupRow(TableTransferFragment fragment, Cursor groupCursor, SparseBooleanArray adapterStatus, View view, int groupPosition, int secondTargetId, int firstTargetId) {
        RelativeLayout rel2 = (RelativeLayout) view.findViewById(R.id.SecondBarTischwechsel);

        int bezahlt = groupCursor.getInt(3);
        int blocked = groupCursor.getInt(7);
        int abgerufen = groupCursor.getInt(5);

        if (bezahlt == 0 && blocked == 0) {
            adapterStatus.delete(groupPosition);
            if (rel2 != null) {
                rel2.setVisibility(View.INVISIBLE);
            }
            // mainlayout and cbgr are used without null checks, so the group layout must contain
            // rel_group and cbGroupStausTischwechsel; only the second bar is optional.
            RelativeLayout mainlayout = (RelativeLayout) view.findViewById(R.id.rel_group);
            CheckBox cbgr = (CheckBox) view.findViewById(R.id.cbGroupStausTischwechsel);

            if (abgerufen == 0) {
                mainlayout.setBackgroundResource(R.color.alternate_list);
                cbgr.setVisibility(View.VISIBLE);
            } else {
                // already fetched groups cannot be selected
                mainlayout.setBackgroundResource(R.color.alternate_list_gruen);
                cbgr.setVisibility(View.INVISIBLE);
                adapterStatus.put(groupPosition, true);
            }
        } else {
            adapterStatus.put(groupPosition, true);
            if (rel2 != null) {
                rel2.setVisibility(View.VISIBLE);
            }
        }

        // show the tutorial once, anchored to the first bound group view
        if (null == fragment.pendingView) {
            // The tutorial target views are looked up in the activity, not in the bound row.
            View firstTarget = fragment.activity.findViewById(firstTargetId);
            View secondTarget = fragment.activity.findViewById(secondTargetId);
            fragment.pendingView = view;
            FragmentActivity fragmentActivity = fragment.getActivity();
            View anchor = fragment.pendingView;
            Button confirmButton = fragment.confirmButton;
            if (!TapTutorials.isTutorialShown(fragmentActivity, 4)) {
                // The tutorial runs 500 ms later and only if tutorial 4 has not been shown yet.
                // pendingView is set even when the tutorial is skipped, so this check runs once
                // per view creation.
                new Handler().postDelayed(new ListTutorialTask(fragmentActivity, anchor, firstTarget, secondTarget, confirmButton), 500L);
            }
        }
    }

    /**
     * Only rows that contain SingleSecondBarTischwechsel are styled. Column 4 of the child acts as
     * a lock value. At 0 the bar is hidden, and if the parent group's column 5 is above 0, the row
     * turns green and its checkbox is hidden. Above 0 the bar is shown, the check status is forced
     * to 0 and the box is disabled.
     */
    public static void bindChildRow(TableTransferFragment fragment, MySimpleCursorTreeAdapterCheckBox adapter, View v, int groupPosition, Cursor childCursor, int childPosition) {
        RelativeLayout childbar2 = (RelativeLayout) v.findViewById(R.id.SingleSecondBarTischwechsel);

        if (childbar2 != null) {
            CheckBox cbt = (CheckBox) v.findViewById(R.id.cbSingleProducttischWechsel);
            // Enabled first so that a view disabled for an earlier locked row becomes usable again
            // for an unlocked one.
            cbt.setEnabled(true);
            int childLocked = childCursor.getInt(4);
            if (childLocked == 0) {
                childbar2.setVisibility(View.INVISIBLE);
                int abgerufen = adapter.getGroup(groupPosition).getInt(5);
                RelativeLayout childlayout = (RelativeLayout) v.findViewById(R.id.SinglerelativeLayoutTischwechsel);
                if (abgerufen > 0) {
                    childlayout.setBackgroundResource(R.color.alternate_list_gruen_group);
                    cbt.setVisibility(View.INVISIBLE);
                } else {
                    childlayout.setBackgroundResource(android.R.color.background_light);
                    cbt.setVisibility(View.VISIBLE);
                }
            } else {
                childbar2.setVisibility(View.VISIBLE);
            }
            if (childLocked > 0) {
                childbar2.setVisibility(View.VISIBLE);
                adapter.putChildCheckStatus(cbt, groupPosition, childPosition, 0);
                cbt.setEnabled(false);
            }
        }
    }

    /**
     * A checked group moves its whole order to targetId and targetSplit. In unchecked groups, each
     * checked child goes into one temporary order created for the whole call. Example: group A is
     * unchecked with children a1 and a2 checked, and group B is unchecked with b1 checked. One
     * order is created from A's id and column 6, and a1, a2 and b1 all move into it.
     */
    public static void transferSelected(TableTransferFragment fragment, MySimpleCursorTreeAdapterCheckBox adapter, long targetId, int targetSplit) {
        fragment.newOrderId = -1L;
        boolean transferred = false;
        boolean createdOrder = false;
        long source = -1L;
        ArrayList<HistorySubElement> subElements = new ArrayList<>();

        for (int groupPos = 0; groupPos < adapter.getGroupCount(); groupPos++) {
            if (adapter.getGroupCheckStatus(groupPos) != 0) {
                long orderChild = adapter.getGroupId(groupPos);
                // Column 8 of the adapter's cursor is stored in the history element with the order
                // id.
                int productCount = adapter.getCursor().getInt(8);
                // Only successful moves enter the history; a failed transferBestellungTmp is
                // skipped without notice.
                if (fragment.database.transferBestellungTmp(orderChild, targetId, targetSplit)) {
                    subElements.add(new HistorySubElement(orderChild, productCount, -1L, -1L));
                    transferred = true;
                }
                continue;
            }

            // single products are moved into a newly created order
            for (int childPos = 0; childPos < adapter.getChildrenCount(groupPos); childPos++) {
                boolean isChecked = adapter.getChildCheckStatus(groupPos, childPos) != 0;
                // If neueBestellungTmp returns -1, no child is moved. Because createdOrder becomes
                // true, no further order is attempted in this call.
                if (!createdOrder && isChecked) {
                    long sourceOrderId = adapter.getGroupId(groupPos);
                    int paid = adapter.getGroup(groupPos).getInt(6);
                    fragment.newOrderId = fragment.database.neueBestellungTmp(targetId, targetSplit, sourceOrderId, paid);
                    source = adapter.getChild(groupPos, childPos).getLong(3);
                    ToastHelper.makeText(fragment.activity, fragment.getResources().getString(R.string.tischwechsel_neue_bestellung), Toast.LENGTH_SHORT).show();
                }
                if (isChecked && fragment.newOrderId != -1L && source != -1L) {
                    long produktId = adapter.getChildId(groupPos, childPos);
                    // source is read again for each child, so every history element records the
                    // order its own product came from.
                    source = adapter.getChild(groupPos, childPos).getLong(3);
                    if (fragment.database.transferProduktBestellungTmp(produktId, fragment.newOrderId)) {
                        subElements.add(new HistorySubElement(produktId, 0, fragment.newOrderId, source));
                        transferred = true;
                    }
                }
                createdOrder |= isChecked;
            }
        }

        if (transferred) {
            // All sub-elements of this call go into a single History entry together with targetId.
            fragment.history.NewHistory(subElements, 0, targetId, -1);
            ContentResolver contentResolver = fragment.activity.getApplicationContext().getContentResolver();
            contentResolver.notifyChange(Datenbankzugriff.CONTENT_URI_LOKAL, null);
            fragment.resetSelection();
        } else {
            // With nothing moved, the selection is still reset, and both adapters are refreshed
            // directly because no data change is signalled.
            subElements.clear();
            fragment.resetSelection();
            fragment.firstAdapter.notifyDataSetChanged(false);
            fragment.secondAdapter.notifyDataSetChanged(false);
        }
    }

    /**
     * Applies the select-all box to every group of adapter. Positions marked true in selection are
     * cleared together with their children, and every other group takes the box's state. When
     * checking, setChildrenChecked skips locked children. If no group is unmarked, the box is
     * unchecked and a toast reports there are no entries. Otherwise, checking sets the shared
     * expanded flag and expands only the groups of list.
     */
    public static void toggleSelectAll(TableTransferFragment fragment, MySimpleCursorTreeAdapterCheckBox adapter, CheckBox selectAllCheckbox, SparseBooleanArray selection, ImageButton moveButton, ExpandableListView list) {
        boolean checked = selectAllCheckbox.isChecked();
        boolean hasAnyGroup = false;
        for (int groupPos = 0; groupPos < adapter.getGroupCount(); groupPos++) {
            if (selection.get(groupPos)) {
                adapter.putGroupCheckStatus(groupPos, 0);
                setChildrenChecked(adapter, groupPos, false);
            } else {
                adapter.putGroupCheckStatus(groupPos, checked ? 1 : 0);
                setChildrenChecked(adapter, groupPos, checked);
                hasAnyGroup = true;
            }
        }
        // Runs before the no-group return. With nothing selectable the button is disabled, unless
        // some child is still checked.
        updateMoveButton(adapter, moveButton, checked && hasAnyGroup, selectAllCheckbox);
        if (!hasAnyGroup) {
            selectAllCheckbox.setChecked(false);
            ToastHelper.makeText(fragment.activity, fragment.getResources().getString(R.string.tischwechsel_keine_eintraege), Toast.LENGTH_SHORT).show();
            return;
        }
        if (checked) {
            fragment.expanded = true;
            fragment.applyExpandState(adapter, list);
        }
    }

    /**
     * A false value also clears the select-all box. The button is disabled only when
     * getChildsCheckedSummary reports no checked child, so one remaining checked product keeps it
     * enabled.
     */
    public static void updateMoveButton(MySimpleCursorTreeAdapterCheckBox adapter, ImageButton toImageButton, boolean selectAllValue, CheckBox selectAll) {
        if (selectAllValue) {
            toImageButton.setEnabled(true);
        } else {
            selectAll.setChecked(false);
            if (adapter.getChildsCheckedSummary() == false) {
                toImageButton.setEnabled(false);
            }
        }
    }

    /**
     * When checking, locked children (column 4 not 0) keep whatever status they had; unchecking
     * clears every child. A single notifyDataSetChanged after the loop redraws the list.
     */
    public static void setChildrenChecked(MySimpleCursorTreeAdapterCheckBox fromAdapter, int groupPosition, boolean checked) {
        for (int childPos = 0; childPos < fromAdapter.getChildrenCount(groupPosition); childPos++) {
            if (checked) {
                int childLocked = fromAdapter.getChild(groupPosition, childPos).getInt(4);
                if (childLocked == 0) {
                    fromAdapter.putChildCheckStatus(groupPosition, childPos, 1);
                }
                continue;
            }
            fromAdapter.putChildCheckStatus(groupPosition, childPos, 0);

        }
        fromAdapter.notifyDataSetChanged(false);
    }

    /**
     * Uses two separate try blocks. If expandToggleItem is still null because the menu has not
     * been created, the failure is swallowed and the groups are still expanded or collapsed.
     */
    public final void applyExpandState(MySimpleCursorTreeAdapterCheckBox adapter, ExpandableListView list) {
        try {
            if (expanded) {
                expandToggleItem.setIcon(R.drawable.ic_expand_more_white_24dp);
                expandToggleItem.setTitle(R.string.menu_alle_Rechnungen_zuklappen_disabled);
            } else {
                expandToggleItem.setIcon(R.drawable.ic_expand_less_white_24dp);
                expandToggleItem.setTitle(R.string.menu_alle_Rechnungen_aufklappen);
            }
        } catch (Exception e) {
        }
        try {
            for (int groupPos = 0; groupPos < adapter.getGroupCount(); groupPos++) {
                if (expanded) list.expandGroup(groupPos);
                else list.collapseGroup(groupPos);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reverses one history step. The table id in the first history element decides the direction:
     * whole orders go to whichever of firstId and secondId differs from it. Example: with firstId
     * 12, secondId 15 and a stored id of 12, orders go to 15. Elements whose metaInfo1 is -1 move
     * back as whole orders with metaInfo as the split; the others are products returned to the
     * order in metaInfo2. Any exception, such as one from an empty history, ends the undo
     * silently.
     */
    public final void undoHistory() {
        try {
            ArrayList<History.HistoryElement> elmM = new ArrayList<>();
            elmM = history.getHistory();
            long currentFirstId = elmM.get(0).metaInfo2;
            long currentSecondId = (currentFirstId == firstId) ? secondId : firstId;
            boolean fillDb = false;
            long orderId = -1L;
            ArrayList<HistorySubElement> oldElements = history.consumeHistorySubElement();
            if (oldElements != null) {
                for (int i = 0; i < oldElements.size(); i++) {
                    HistorySubElement hE = oldElements.get(i);
                    if (hE.metaInfo1 == -1L) {
                        fillDb |= database.transferBestellungTmp(hE.id, currentSecondId, hE.metaInfo);
                    } else {
                        fillDb |= database.transferProduktBestellungTmp(hE.id, hE.metaInfo2);
                        orderId = hE.metaInfo1;
                    }
                }
            }
            // Only the last temporary order id is kept. transferSelected creates at most one new
            // order per transfer, so one delete covers the whole step.
            if (orderId != -1L) fillDb |= database.deleteBestellungTmp(orderId);

            // The change is signalled only when at least one database call reported success.
            if (fillDb) {
                ContentResolver contentResolver = activity.getApplicationContext().getContentResolver();
                contentResolver.notifyChange(Datenbankzugriff.CONTENT_URI_LOKAL, null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Needs both the confirm button from the view and the undo item from the menu, so it does
     * nothing until onCreateView and onCreateOptionsMenu have both run. It is called again after
     * each finished load. A null history leaves both controls enabled.
     */
    public final void updateButtons() {
        if (confirmButton != null && undoItem != null) {
            if (history != null && history.HistorySize() == 0) {
                confirmButton.setEnabled(false);
                undoItem.setEnabled(false);
            } else {
                confirmButton.setEnabled(true);
                undoItem.setEnabled(true);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.log(TAG, "onCreate");

        // The host must be a MyFragmentActivity; any other activity fails this cast.
        activity = (MyFragmentActivity) getActivity();
        instance = this;

        setHasOptionsMenu(true);
    }

    /**
     * Both loaders receive the intent extras as their bundle. An unknown id, or an exception while
     * constructing the loader, returns null, and the exception is only logged.
     */
    @Override
    public final Loader onCreateLoader(int id, Bundle data) {
        Loader loader = null;

        try {
            AppLog.log(TAG, "onCreateLoader: " + String.valueOf(id));
            switch (id) {
                case LOADER1:
                    loader = new TableSwapCursorLoader(this, activity, Datenbankzugriff.CONTENT_URI_LOKAL, data, 0);
                    break;
                case LOADER2:
                    loader = new TableSwapCursorLoader(this, activity, Datenbankzugriff.CONTENT_URI_LOKAL, data, 1);
                    break;
            }
        } catch (Exception ex) {
            AppLog.logException(TAG, ex);
        }
        return loader;
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_tischtausch, menu);
        // Shows icons on overflow items when the menu is AppCompat's MenuBuilder.
        if (menu instanceof MenuBuilder)
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        AppLog.log(TAG, "onCreateOptionsMenu");

        undoItem = menu.findItem(R.id.menu_undo);
        expandToggleItem = menu.findItem(R.id.menu_expander);
        // undoItem and expandToggleItem exist only from this point on; updateButtons and
        // applyExpandState tolerate calls made before it.
        updateButtons();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = null;
        AppLog.log(TAG, "onCreateView");
        viewRoot = inflater.inflate(R.layout.tischwechsel_fragment, container, false);

        TextView titleFirst = (TextView) viewRoot.findViewById(R.id.TextFirstTischwechsel);
        TextView titleSecond = (TextView) viewRoot.findViewById(R.id.TextSecondTischwechsel);

        firstList = (ExpandableListView) viewRoot.findViewById(R.id.listViewFirstTableTischwechsel);
        secondList = (ExpandableListView) viewRoot.findViewById(R.id.listViewSecondTableTischwechsel);

        moveToSecondButton = (ImageButton) viewRoot.findViewById(R.id.ButtonToFirstTischwechsel);
        moveToFirstButton = (ImageButton) viewRoot.findViewById(R.id.ButtonToSecondTischwechsel);

        firstSelectAll = (CheckBox) viewRoot.findViewById(R.id.cbFirstAllTischwechsel);
        secondSelectAll = (CheckBox) viewRoot.findViewById(R.id.cbSecondAllTischwechsel);

        confirmButton = (Button) viewRoot.findViewById(R.id.ButtontischwechselAccept);
        confirmButton.setOnClickListener(new FragmentClickListener(this, 1));

        firstSelection = new SparseBooleanArray();
        secondSelection = new SparseBooleanArray();
        database = Datenbankzugriff.getInstance(activity.getApplicationContext());

        firstSelectAll.setOnClickListener(new RowActionClickListener(this, 1));
        secondSelectAll.setOnCheckedChangeListener(new CheckedChangeDispatcher(this, 2));

        // The first icon row depends on ausgabestellenNurPrinter being 1 or -1; the second row is
        // the same in both cases.
        if (Datenbankzugriff.ausgabestellenNurPrinter == 1 || Datenbankzugriff.ausgabestellenNurPrinter == -1) {
            groupIconIds = new int[][]{
                    {R.drawable.ic_warning_black_24dp, R.drawable.ic_warning_black_24dp, -1},
                    {R.drawable.ic_privacy, R.drawable.ic_privacy_gruen, R.drawable.ic_done_all_green_24dp},
            };
        } else {
            groupIconIds = new int[][]{
                    {R.drawable.ic_mail_error_24dp, R.drawable.ic_mail_24dp, -1},
                    {R.drawable.ic_privacy, R.drawable.ic_privacy_gruen, R.drawable.ic_done_all_green_24dp},
            };
        }

        // Both adapters share the column, view and icon tables. They differ in the last argument,
        // 1 for the first list and 0 for the second, and each gets its own set of listeners bound
        // to this fragment.
        firstAdapter = new ProductCursorTreeAdapter(this, activity, GROUP_COLUMN_NAMES, GROUP_VIEW_IDS, GROUP_VIEW_TYPES, CHILD_COLUMN_NAMES, CHILD_VIEW_IDS, CHILD_VIEW_TYPES, groupIconIds, CHILD_TEXT_VIEW_IDS, 1);
        firstAdapter.setonGroupCheckBoxClickListener(new ChildCheckListener2(this));
        firstAdapter.setonChildCheckBoxClickListener(new GroupBindCheckListener(this));
        firstAdapter.setonGroupBindListener(new GroupCheckListener(this));
        firstAdapter.setonChildBindListener(new ChildCheckListener2(this));
        moveToSecondButton.setOnClickListener(new RowActionClickListener(this, 2));

        firstList.setAdapter(firstAdapter);
        firstList.setOnChildClickListener(new ChildClickListener(this, 0));

        secondAdapter = new ProductCursorTreeAdapter(this, activity, GROUP_COLUMN_NAMES, GROUP_VIEW_IDS, GROUP_VIEW_TYPES, CHILD_COLUMN_NAMES, CHILD_VIEW_IDS, CHILD_VIEW_TYPES, groupIconIds, CHILD_TEXT_VIEW_IDS, 0);
        secondAdapter.setonGroupCheckBoxClickListener(new GroupCheckListener(this));
        secondAdapter.setonChildCheckBoxClickListener(new ChildCheckListener2(this));
        secondAdapter.setonGroupBindListener(new GroupBindCheckListener(this));
        secondAdapter.setonChildBindListener(new GroupCheckListener(this));
        moveToFirstButton.setOnClickListener(new RowActionClickListener(this, 0));

        secondList.setAdapter(secondAdapter);
        secondList.setOnChildClickListener(new ChildClickListener(this, 1));

        // On restore, an unreadable HISTORY entry yields an empty History. An unreadable
        // group-status entry keeps the adapter's own map, and a missing button entry leaves that
        // button disabled.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("HISTORY")) {
                try {
                    // Reads back the bytes onSaveInstanceState wrote with an ObjectOutputStream.
                    ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(savedInstanceState.getByteArray("HISTORY")));
                    history = (History) in.readObject();
                } catch (Exception e) {
                    history = new History();
                }
            } else {
                history = new History();
            }
            if (savedInstanceState.containsKey("FIRST_GROUP_CHECKBOX_STATUS")) {
                try {
                    ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(savedInstanceState.getByteArray("FIRST_GROUP_CHECKBOX_STATUS")));
                    firstAdapter.mCheckedGroups = (Hashtable) in.readObject();
                } catch (Exception e) {
                }
            }
            if (savedInstanceState.containsKey("SECOND_GROUP_CHECKBOX_STATUS")) {
                try {
                    ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(savedInstanceState.getByteArray("SECOND_GROUP_CHECKBOX_STATUS")));
                    secondAdapter.mCheckedGroups = (Hashtable) in.readObject();
                } catch (Exception e) {
                }
            }

            if (savedInstanceState.containsKey("FIRST_TO_SECOND_BT_STATUS")) {
                boolean btStatus = savedInstanceState.getBoolean("FIRST_TO_SECOND_BT_STATUS", false);
                moveToSecondButton.setEnabled(btStatus);
            } else {
                moveToSecondButton.setEnabled(false);
            }
            if (savedInstanceState.containsKey("SECOND_TO_FIRST_BT_STATUS")) {
                boolean btStatus = savedInstanceState.getBoolean("SECOND_TO_FIRST_BT_STATUS", false);
                moveToFirstButton.setEnabled(btStatus);
            } else {
                moveToFirstButton.setEnabled(false);
            }
        } else {
            history = new History();
            moveToSecondButton.setEnabled(false);
            moveToFirstButton.setEnabled(false);
        }
        // Loaders start only when the intent carries extras. Without extras both lists stay empty,
        // the titles stay unset, the ids stay 0 and the splits stay -1.
        Bundle args = activity.getIntent().getExtras();

        if (args != null) {
            // After recreation, initLoader reconnects to an existing loader with the same id and
            // does not start a new one.
            activity.getSupportLoaderManager().initLoader(LOADER1, args, instance);
            activity.getSupportLoaderManager().initLoader(LOADER2, args, instance);

            titleFirst.setText(args.getString("tischwechsel_first_text"));
            titleSecond.setText(args.getString("tischwechsel_second_text"));
            // getLong and getInt return 0 for missing keys, which replaces the -1 split defaults.
            firstId = args.getLong("tischwechsel_first_id");
            secondId = args.getLong("tischwechsel_second_id");
            firstSplit = args.getInt("tischwechsel_first_split");
            secondSplit = args.getInt("tischwechsel_second_split");
            firstSplitMax = args.getInt("tischwechsel_first_split_max");
            secondSplitMax = args.getInt("tischwechsel_second_split_max");
        }

        return viewRoot;
    }

    /**
     * Detaches lists, adapters and buttons from this fragment and drops the selection arrays.
     * pendingView is reset so the tutorial anchor is picked again for the next view. Exceptions
     * are swallowed so that super.onDestroyView still runs; the adapters themselves are kept.
     */
    @Override
    public final void onDestroyView() {
        try {
            if (firstList != null) {
                firstList.setAdapter((ExpandableListAdapter) null);
                firstList.setOnChildClickListener(null);
                firstList = null;
            }
            if (secondList != null) {
                secondList.setAdapter((ExpandableListAdapter) null);
                secondList.setOnChildClickListener(null);
                secondList = null;
            }
            if (firstAdapter != null) {
                firstAdapter.setonGroupCheckBoxClickListener(null);
                firstAdapter.setonChildCheckBoxClickListener(null);
                firstAdapter.setonGroupBindListener(null);
                firstAdapter.setonChildBindListener(null);
            }
            if (secondAdapter != null) {
                secondAdapter.setonGroupCheckBoxClickListener(null);
                secondAdapter.setonChildCheckBoxClickListener(null);
                secondAdapter.setonGroupBindListener(null);
                secondAdapter.setonChildBindListener(null);
            }
            if (moveToSecondButton != null) {
                moveToSecondButton.setOnClickListener(null);
                moveToSecondButton = null;
            }
            if (moveToFirstButton != null) {
                moveToFirstButton.setOnClickListener(null);
                moveToFirstButton = null;
            }
            if (firstSelection != null) {
                firstSelection.clear();
                firstSelection = null;
            }
            if (secondSelection != null) {
                secondSelection.clear();
                secondSelection = null;
            }
            pendingView = null;
        } catch (Exception e) {
        }
        super.onDestroyView();
    }

    @Override
    public final void onLoadFinished(Loader loader, Object s) {
        // The result is the cursor of the loader with this id. After the swap, updateButtons
        // refreshes confirm and undo.
        Cursor c = (Cursor) s;
        try {
            int mId = loader.getId();
            AppLog.log(TAG, "onLoadFinished: " + String.valueOf(mId));
            switch (mId) {
                case LOADER1:
                    firstAdapter.changeCursor(c);
                    updateButtons();
                    break;
                case LOADER2:
                    secondAdapter.changeCursor(c);
                    updateButtons();
                    break;
            }
        } catch (Exception ex) {
            AppLog.logException(TAG, ex);
        }
    }

    /**
     * Drops each adapter's cursor so the adapter no longer holds data from the reset loader.
     */
    @Override
    public final void onLoaderReset(Loader loader) {
        try {
            int mId = loader.getId();
            AppLog.log(TAG, "onLoadFinished: " + String.valueOf(mId));
            switch (mId) {
                case LOADER1:
                    firstAdapter.changeCursor(null);
                    break;
                case LOADER2:
                    secondAdapter.changeCursor(null);
                    break;
            }
        } catch (Exception ex) {
            AppLog.logException(TAG, ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_expander:
                // One flag serves both lists: toggling it applies the same state to the first and
                // the second list.
                expanded = !expanded;
                applyExpandState(firstAdapter, firstList);
                applyExpandState(secondAdapter, secondList);
                return super.onOptionsItemSelected(item);
            case R.id.menu_undo:
                // Undo runs only with a non-empty history.
                if (history != null && history.HistorySize() != 0) {
                    undoHistory();
                }
                return true;
            case android.R.id.home:
                // With pending moves, leaving first asks for confirmation in a dialog; with none,
                // the history is cleared and the activity finishes at once.
                if (history != null && history.HistorySize() != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppDialogTheme);
                    builder.setTitle(R.string.app_change_table_quit_message);
                    builder.setPositiveButton(R.string.app_yes, new ConfirmDialogClickListener(this, 1));
                    builder.setNegativeButton(R.string.app_no, new ConfirmDialogClickListener(this, 2));
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    clearHistoryAndFinish();
                }
                return true;
            case R.id.menu_confirm:
                moveOrdersToCurrentTable(this);
                return true;
            case R.id.menu_bildeinstellung:
                // Opens the KellnerEinstellungen settings with request code 1.
                Intent intent = new Intent(activity, KellnerEinstellungen.class);
                startActivityForResult(intent, 1);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The history is written only while historyDirty is set. The group check maps of both adapters
     * and the enabled state of both move buttons are always written, under the keys onCreateView
     * reads. The child check maps are not written, so checked single products are not restored.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        try {
            if (historyDirty) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bos);
                out.writeObject(history);
                out.flush();
                out.close();
                outState.putByteArray("HISTORY", bos.toByteArray());
            }

            ByteArrayOutputStream bos;
            ObjectOutputStream out;

            bos = new ByteArrayOutputStream();
            out = new ObjectOutputStream(bos);
            out.writeObject(firstAdapter.mCheckedGroups);
            out.flush();
            out.close();
            outState.putByteArray("FIRST_GROUP_CHECKBOX_STATUS", bos.toByteArray());

            bos = new ByteArrayOutputStream();
            out = new ObjectOutputStream(bos);
            out.writeObject(secondAdapter.mCheckedGroups);
            out.flush();
            out.close();
            outState.putByteArray("SECOND_GROUP_CHECKBOX_STATUS", bos.toByteArray());
            outState.putBoolean("FIRST_TO_SECOND_BT_STATUS", moveToSecondButton.isEnabled());
            outState.putBoolean("SECOND_TO_FIRST_BT_STATUS", moveToFirstButton.isEnabled());
        } catch (Exception e) {
            outState = null;
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Clears the check maps of both adapters, disables both move buttons and unchecks both
     * select-all boxes. It does not redraw the adapters; transferSelected either signals a data
     * change or refreshes them directly.
     */
    public final void resetSelection() {
        firstAdapter.mCheckedGroups.clear();
        firstAdapter.mCheckedChilds.clear();
        secondAdapter.mCheckedGroups.clear();
        secondAdapter.mCheckedChilds.clear();
        moveToFirstButton.setEnabled(false);
        moveToSecondButton.setEnabled(false);
        firstSelectAll.setChecked(false);
        secondSelectAll.setChecked(false);
    }

    /**
     * historyDirty is set to false only when a history exists, and the activity is finished in
     * either case.
     */
    public final void clearHistoryAndFinish() {
        if (history != null) {
            history.clearHistory();
            historyDirty = false;
        }
        activity.finish();
    }
}
