/*
 * Lets the user pick an existing customer from a searchable list, or create one on a second form
 * pane, and hands the choice back through the static dialogListener. Two loaders feed the screen:
 * -103 loads customers into debitorAdapter, filtered by the search text through applyFilter, and
 * -104 loads discounts into the spinner. The positive button calls confirmSelection, which either
 * inserts the form's customer or uses selectedId, then builds resultArgs. A scanned barcode
 * broadcast picks and confirms a customer directly. When paymentMethod is above 100,
 * confirmSelection starts the close-payment step instead, and the dialog stays open until the
 * close_payment broadcast arrives.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AlertDialog;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.andreabaccega.widget.FormEditText;
import com.velralor.pos.R;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.guihelper.DebitorAdapter;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;
import com.velralor.pos.ipc.ClosePaymentData;
import com.velralor.pos.ipc.ClosePaymentDlgData;
import com.velralor.pos.ipc.POSService;
import com.velralor.pos.ipc.ShopCartDataItems;
import com.velralor.pos.ipc.UpdateTableData;

import app.dispatch.AppContextHolder;
import app.ipc.BroadcastListener;
import app.ipc.IpcHub;
import app.log.AppLog;
import app.menu.BaseDialogFragment;
import app.toast.ToastHelper;
import app.tutorial.DialogTutorialTask;
import app.tutorial.TapTutorials;
import app.ui.handlers.TaskRunnable;
import app.wrapper.WrapperHolder;

import java.util.ArrayList;
import java.util.HashSet;

public class CustomerSelectDialog extends BaseDialogFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener, BroadcastListener {
    /**
     * Column names shown for each customer row; the flag arrays below are indexed the same way, so
     * index 0 is k_name and index 9 is k_discount.
     */
    public static final String[] customerColumns = new String[] { "k_name", "k_adresse", "k_zip",
        "k_city", "k_tel", "k_mail", "k_room", "k_kartennummer",
        "k_info", "k_discount" };
    public static final int[] fieldViewIds = new int[] { 2131362389, R.id.debitor_dlg_item_address, R.id.debitor_dlg_item_zip, R.id.debitor_dlg_item_city, R.id.debitor_dlg_item_tel, R.id.debitor_dlg_item_mail, R.id.debitor_dlg_item_room,
        R.id.debitor_dlg_item_kundennummer, R.id.debitor_dlg_item_info, R.id.debitor_dlg_item_discount, 2131362383 };
    public static final boolean[] requiredFlags = new boolean[] { true, true, true, true, true, true, true, true, true, false };
    public static final boolean[] enabledFlagsAll = new boolean[] { true, true, true, true, true, true, true, true, true, true };
    /**
     * With privacy on and no payment type 31, only the name (0) and the discount (9) stay visible.
     */
    public static final boolean[] enabledFlagsPrivacy = new boolean[] { true, false, false, false, false, false, false, false, false, true };
    public static final boolean[] enabledFlagsNoPayment = new boolean[] { true, true, true, true, true, true, true, true, true, true };
    /**
     * Payment type 31 combined with privacy also keeps k_info (index 8) visible.
     */
    public static final boolean[] enabledFlagsPaymentPrivacy = new boolean[] { true, false, false, false, false, false, false, false, true, true };

    /**
     * Static, so it is shared by every instance; it receives onDlgConfirm in confirmSelection and
     * is set to null in onDestroyView.
     */
    public static WrapperHolder dialogListener = null;

    public Datenbankzugriff database = null;

    public ListView listView;

    public DebitorAdapter debitorAdapter = null;

    /**
     * A value of 0 or less means nothing is selected; confirmSelection refuses to confirm until it
     * is above 0.
     */
    public long selectedId = 0;
    public String selectedName = null;
    public Bundle additionalArgs;
    public boolean privacyEnabled = false;
    public boolean hideDiscount = false;
    public Bundle resultArgs;

    /**
     * In refresh, its data field is cast to PaymentDialog; like dialogListener, it is cleared in
     * onDestroyView.
     */
    public static AppContextHolder parentListener = null;

    /**
     * itemIds, orderDiscount and amount are read only on confirmSelection's payment path
     * (paymentMethod > 100).
     */
    public HashSet itemIds;
    public long orderDiscount;
    public float amount;
    public int paymentMethod;
    public Boolean paymentFlag = null;
    public ViewSwitcher viewSwitcher;
    public int mainIndex;
    public int optionsIndex;
    public Animation slideInOptions;
    public Animation slideInMain;
    public Animation slideOutMain;
    public Animation slideOutOptions;
    public ImageButton optionsButton;
    public FormEditText nameEdit;
    public FormEditText addressEdit;
    public FormEditText zipEdit;
    public FormEditText cityEdit;
    public FormEditText phoneEdit;
    public FormEditText mailEdit;
    public FormEditText roomEdit;
    public FormEditText cardNumberEdit;
    public FormEditText infoEdit;
    public FormEditText textEdit;
    public Spinner discountSpinner;
    public FormEditText discountEdit;
    /**
     * Maps the discount cursor's ra_name column onto the spinner row's text1 view.
     */
    public static final String[] cursorFromColumns = { "ra_name" };
    public static final int[] cursorToViews = { android.R.id.text1 };
    public SimpleCursorAdapter discountAdapter;
    public String noneLabel;
    public SearchView searchView;
    /**
     * When true, onDetach keeps the close_payment receiver registered.
     */
    public boolean skipListenerRemoval = false;

    /**
     * The cast assumes parentListener.data is a PaymentDialog. finishAndPrint runs before
     * dismiss.
     */
    @Override
    public final void refresh() {
	// Runs as the negative button's handler, which onStart installs; without a parent listener it
	// only dismisses.
	if (parentListener != null) {
	    AppLog.log("BezahlenDialog", "onDlgCancelFromAddimat, Tag: CustomerSelectDialog");
	    ((PaymentDialog) parentListener.data).finishAndPrint();
	}
	dismiss();
    }

    /**
     * Returns true only when the dialog may close. It also returns true when there is no
     * dialogListener, and in that case nothing is saved or reported.
     */
    public final boolean confirmSelection() {
	if (dialogListener != null) {
	    // The form pane is showing, so the typed customer is inserted first, and its new id
	    // becomes the selection.
	    if (viewSwitcher.getDisplayedChild() == optionsIndex) {
		// Uses the non-short-circuit &= so that testValidity runs on every field, and each invalid
		// field shows its error at once instead of stopping at the first one.
		boolean validEntry = nameEdit.testValidity();
		validEntry &= addressEdit.testValidity();
		validEntry &= zipEdit.testValidity();
		validEntry &= cityEdit.testValidity();
		validEntry &= phoneEdit.testValidity();
		validEntry &= mailEdit.testValidity();
		validEntry &= roomEdit.testValidity();
		validEntry &= cardNumberEdit.testValidity();
		validEntry &= infoEdit.testValidity();
		validEntry &= discountEdit.testValidity();
		validEntry &= textEdit.testValidity();
		if (!validEntry) {
		    return false;
		}
		String newName = nameEdit.getText().toString();
		String newAddress = addressEdit.getText().toString();
		String newZip = zipEdit.getText().toString();
		String newCity = cityEdit.getText().toString();
		String newPhone = phoneEdit.getText().toString();
		String newEmail = mailEdit.getText().toString();
		String newRoom = roomEdit.getText().toString();
		String newCardNumber = cardNumberEdit.getText().toString();
		String newInfo = infoEdit.getText().toString();
		String newDiscountPct = discountEdit.getText().toString();
		String newText = textEdit.getText().toString();
		// A spinner with no selection reports INVALID_ROW_ID; it is mapped to 0, the same id as
		// the "none" row that onLoadFinished adds.
		long discountId = discountSpinner.getSelectedItemId();
		if (discountId == android.widget.AdapterView.INVALID_ROW_ID) {
		    discountId = 0;
		}
		// The argument order differs from the form order: zip and city come after the text field,
		// and discountId comes last.
		long insertedId = database.addKunden(newName, newAddress, newPhone, newEmail, newRoom, newCardNumber, newInfo, newDiscountPct, newText, newZip, newCity, discountId);

		// Only an id above 0 counts as a successful insert; otherwise a toast is shown and the
		// dialog stays open.
		if (insertedId > 0) {
		    selectedId = insertedId;
		    selectedName = newName;
		} else {
		    ToastHelper.makeText(this.getActivity(), R.string.All_general_failure_toast, Toast.LENGTH_SHORT).show();
		    return false;
		}

		// Tells listeners on the local bus that the "kunden" table changed, listing only the
		// inserted id, so they can reload that row.
		ArrayList<UpdateTableData> updateData = new ArrayList<UpdateTableData>();
		UpdateTableData u = new UpdateTableData();
		u.setTableName("kunden");
		ArrayList<Long> updateIds = new ArrayList<Long>();
		updateIds.add(insertedId);
		u.setUpdateData(updateIds);
		updateData.add(u);
		Bundle b = new Bundle();
		b.putParcelableArray("com.velralor.pos.ipc.db_update_local_service_arg_data", updateData.toArray(new UpdateTableData[updateData.size()]));
		IpcHub.bus.sendBroadcast(this.getActivity().getApplicationContext(), "com.velralor.pos.ipc.db_update_local_service", b);
	    }
	    // On the list pane, selectedId comes from a list tap, a barcode or restored state;
	    // applyFilter resets it to 0.
	    if (selectedId <= 0) {
		ToastHelper.makeText(this.getActivity(), R.string.customer_confirm_failed_toast, Toast.LENGTH_SHORT).show();
		return false;
	    }
	    resultArgs = new Bundle();
	    resultArgs.putLong("customer_selected_id", selectedId);
	    resultArgs.putString("customer_selected_name", selectedName);
	    resultArgs.putBundle("customer_additional_args", additionalArgs);
	    // Starts from the customer's stored discount; on the payment path below, the order's
	    // discount can replace it.
	    long discountId = database.getKundeRabatt(selectedId);
	    resultArgs.putLong("customer_selected_discount", discountId);
	    // On the payment path, the dialogListener is not called and false is returned, so the
	    // dialog stays open. The result arrives later as a close_payment broadcast, handled in
	    // onReceiveBroadcast.
	    if (paymentMethod > 100) {
		// additionalArgs must be set on this path; its bezahlart_arg value becomes the first field
		// of ClosePaymentDlgData.
		long orgId = additionalArgs.getLong("bezahlart_arg");
		ArrayList<ShopCartDataItems> orderItems = database.getBestellungenTmpItems(itemIds, orderDiscount);
		// Example: the customer's discount is 2 and orderDiscount is 5, so the result carries 5
		// and the user is told that the discount changed.
		if (orderDiscount != discountId) {
		    resultArgs.remove("customer_selected_discount");
		    resultArgs.putLong("customer_selected_discount", orderDiscount);
		    ToastHelper.makeText(this.getActivity(), R.string.customer_new_discount_toast, Toast.LENGTH_SHORT).show();
		}
		boolean sent = POSService.callClosePaymentDlgListener(getActivity(), new ClosePaymentDlgData(orgId, amount, paymentMethod, 0, 0, 0, 0, false, null, orderItems));
		// The waiting toast appears only if the listener call reports that it was sent.
		if (sent) {
		    ToastHelper.makeText(this.getActivity(), R.string.addimat_waiting, Toast.LENGTH_LONG).show();
		}
		return false;
	    }
	    dialogListener.onDlgConfirm("CustomerSelectDialog", resultArgs);
	}
	return true;
    }

    /**
     * restartLoader is used for a live loader so that new args, such as a new filter, take effect;
     * initLoader on an existing loader would reuse it and ignore the args.
     */
    public final void initOrRestartLoader(int loaderId, Bundle args) {
	Loader<Object> loader = getActivity().getSupportLoaderManager().getLoader(loaderId);

	if (loader != null && !loader.isReset()) {
	    AppLog.log("CustomerSelectDialog", "restart Loader, loaderId: " + loaderId);
	    getActivity().getSupportLoaderManager().restartLoader(loaderId, args, this);
	} else {
	    AppLog.log("CustomerSelectDialog", "init Loader, loaderId: " + loaderId);
	    getActivity().getSupportLoaderManager().initLoader(loaderId, args, this);
	}
    }

    public final void applyFilter(String filter) {
	Bundle loaderArgs = null;
	// A null or empty filter leaves loaderArgs null, so the customer loader runs unfiltered.
	if (filter != null && filter.length() > 0) {
	    loaderArgs = new Bundle();
	    loaderArgs.putString("filter_customer", filter);
	}
	// Clears the selection, because the selected row may no longer be in the filtered list; the
	// adapter uses -1 for no selection.
	selectedId = 0;
	selectedName = "";
	debitorAdapter.mSelectedId = -1;
	debitorAdapter.setFilter(filter);
	initOrRestartLoader(-103, loaderArgs);
    }

    @Override
    public final void onAttach(Context context) {
	AppLog.log("CustomerSelectDialog", "onAttach()");
	// Registers on the application context; onDetach unregisters both actions under the same
	// context.
	Context appCtx = context.getApplicationContext();
	IpcHub.bus.registerReceiver(appCtx, "com.velralor.pos.ipc.close_payment", this);
	IpcHub.bus.registerReceiver(appCtx, "com.velralor.pos.ipc.barcode_scan", this);
	super.onAttach(context);
    }

    @Override
    public final void onClick(View v) {
	int id = v.getId();
	switch (id) {
	case R.id.settings_button:
	    // The guards keep the slide animations from replaying when the pane is already shown.
	    if (viewSwitcher.getDisplayedChild() != optionsIndex) {
		viewSwitcher.setInAnimation(slideInOptions);
		viewSwitcher.setOutAnimation(slideOutOptions);
		viewSwitcher.setDisplayedChild(optionsIndex);
	    }
	    break;
	case R.id.back_button:
	    if (viewSwitcher.getDisplayedChild() != mainIndex) {
		viewSwitcher.setInAnimation(slideInMain);
		viewSwitcher.setOutAnimation(slideOutMain);
		viewSwitcher.setDisplayedChild(mainIndex);
	    }
	    break;
	}
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
	AppLog.log("CustomerSelectDialog", "onCreateDialog()");
	// Back press and outside taps do not close the dialog; it closes only through the button
	// handlers set in onStart or through dismiss calls.
	setCancelable(false);
	database = Datenbankzugriff.getInstance(getActivity().getApplicationContext());
	final ConfigFile configFile = ConfigFile.getInstance(getActivity().getApplicationContext());
	privacyEnabled = configFile.getBooleanValue("customerPrivacyEnabled");
	hideDiscount = configFile.getBooleanValue("customerHideDiscount");

	// These defaults keep the selection empty when there is no saved state or the state lacks
	// SELECTED_ID.
	long restoredId = 0;
	String restoredName = null;
	if (savedInstanceState != null) {
	    if (savedInstanceState.containsKey("SELECTED_ID")) {
		restoredId = savedInstanceState.getLong("SELECTED_ID", 0);
		restoredName = savedInstanceState.getString("SELECTED_NAME");
	    }
	}

	Bundle args = getArguments();
	if (args != null) {
	    // Method 30 sets paymentFlag to FALSE and 31 sets it to TRUE; any other value leaves it
	    // null.
	    paymentMethod = args.getInt("customer_payment_method_args");
	    if (paymentMethod == 30) {
		paymentFlag = Boolean.FALSE;
	    } else if (paymentMethod == 31) {
		paymentFlag = Boolean.TRUE;
	    }
	}

	// Auslesen des Fragment Layout
	View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_customer_select, null);

	listView = (ListView) v.findViewById(R.id.debitor_list);
	ImageButton backButton = (ImageButton) v.findViewById(R.id.back_button);
	optionsButton = (ImageButton) v.findViewById(R.id.settings_button);

	backButton.setOnClickListener(this);
	optionsButton.setOnClickListener(this);
	// The new-customer button is disabled only for payment method 31.
	if (paymentFlag != null && paymentFlag) {
	    optionsButton.setEnabled(false);
	} else {
	    optionsButton.setEnabled(true);
	}

	viewSwitcher = (ViewSwitcher) v.findViewById(R.id.viewSwitcher);
	slideInOptions = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left);
	slideInMain = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
	slideOutMain = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);
	slideOutOptions = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);
	// The pane indexes are looked up from the inflated layout, so switching does not depend on the
	// order of the children.
	mainIndex = viewSwitcher.indexOfChild(v.findViewById(R.id.main_content));
	optionsIndex = viewSwitcher.indexOfChild(v.findViewById(R.id.options_content));
	nameEdit = (FormEditText) v.findViewById(R.id.name_edit);
	addressEdit = (FormEditText) v.findViewById(R.id.adresse_edit);
	zipEdit = (FormEditText) v.findViewById(R.id.zip_edit);
	cityEdit = (FormEditText) v.findViewById(R.id.city_edit);
	phoneEdit = (FormEditText) v.findViewById(R.id.tel_edit);
	mailEdit = (FormEditText) v.findViewById(R.id.email_edit);
	roomEdit = (FormEditText) v.findViewById(R.id.room_edit);
	cardNumberEdit = (FormEditText) v.findViewById(R.id.karte_edit);
	infoEdit = (FormEditText) v.findViewById(R.id.info_edit);
	discountEdit = (FormEditText) v.findViewById(R.id.discount_edit);
	textEdit = (FormEditText) v.findViewById(R.id.text_edit);
	discountSpinner = (Spinner) v.findViewById(R.id.discountSpinner);
	noneLabel = (String) getActivity().getText(R.string.All_none_label);
	// The adapter starts with no cursor; loader -104 fills it in onLoadFinished.
	discountAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_spinner_item, null, cursorFromColumns, cursorToViews);
	discountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	discountSpinner.setAdapter(discountAdapter);
	discountSpinner.setPromptId(R.string.customer_discount_prompt);

	// In privacy mode, only the name field of the new-customer form stays editable.
	if (privacyEnabled) {
	    addressEdit.setEnabled(false);
	    zipEdit.setEnabled(false);
	    cityEdit.setEnabled(false);
	    phoneEdit.setEnabled(false);
	    mailEdit.setEnabled(false);
	    roomEdit.setEnabled(false);
	    cardNumberEdit.setEnabled(false);
	    infoEdit.setEnabled(false);
	    discountEdit.setEnabled(false);
	    textEdit.setEnabled(false);
	}

	searchView = (SearchView) v.findViewById(R.id.search_view);
	// Looks up the framework's search plate view by resource name at runtime, so that its
	// background can be replaced.
	int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
	View searchPlate = searchView.findViewById(searchPlateId);
	searchPlate.setBackgroundResource(R.drawable.textfield_searchview_transparent);
	SearchQueryListener searchQueryListener = new SearchQueryListener(this);
	searchView.setOnQueryTextListener(searchQueryListener);

	boolean[] visibleFlags;
	// Chooses the visible-field set. Example: privacy is on and payment type 31 exists, so
	// enabledFlagsPaymentPrivacy is used, which shows name, info and discount.
	if (database.getBezahlart(31) == null) {
	    if (privacyEnabled) {
		visibleFlags = enabledFlagsPrivacy;
	    } else {
		visibleFlags = enabledFlagsAll;
	    }
	} else {
	    if (privacyEnabled) {
		visibleFlags = enabledFlagsPaymentPrivacy;
	    } else {
		visibleFlags = enabledFlagsNoPayment;
	    }
	}

	if (hideDiscount) {
	    // Clones the array before clearing index 9 (k_discount), so the shared static array stays
	    // unchanged.
	    visibleFlags = visibleFlags.clone();
	    visibleFlags[9] = false;
	}

	// ListView Adapter
	debitorAdapter = new DebitorAdapter(getActivity(), R.layout.debitor_item, customerColumns, fieldViewIds, requiredFlags, visibleFlags, new DebitorSelectListener(this));
	// DebitorSelectListener gets this dialog, so list taps can update the selection.
	listView.setAdapter(debitorAdapter);

	// Erzeugen des Dialog Fensters
	AlertDialog.Builder mPremiumModule = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertTheme);

	mPremiumModule.setTitle(R.string.customer_select_dialog_title);
	mPremiumModule.setCancelable(true);
	mPremiumModule.setView(v);
	mPremiumModule.setNegativeButton(R.string.All_cancel_button, null);
	mPremiumModule.setPositiveButton(R.string.All_ok_button, null);

	// This also sets selectedId to 0, so the values read from savedInstanceState are applied afterwards.
	applyFilter(null);
	// Only a positive saved id overrides the reset that applyFilter just did.
	if (restoredId > 0) {
	    selectedId = restoredId;
	    selectedName = restoredName;
	    debitorAdapter.mSelectedId = restoredId;
	}
	// The discount list needs no arguments, unlike the customer loader started by applyFilter.
	initOrRestartLoader(-104, null);

	return mPremiumModule.create();
    }

    @Override
    public final Loader onCreateLoader(int loaderId, Bundle args) {
	// Any exception, or an unknown id, makes this return null.
	Loader gotLoad = null;
	try {
	    AppLog.log("CustomerSelectDialog", "onCreateLoader: " + loaderId);
	    switch (loaderId) {
	    case -104:
		gotLoad = new FragmentCursorLoader2(this, getActivity(), Datenbankzugriff.CONTENT_URI_RABATTE, 1);
		break;
	    case -103:
		gotLoad = new FragmentCursorLoader(this, getActivity(), Datenbankzugriff.CONTENT_URI_KUNDEN, args, 0);
		break;
	    }
	} catch (Exception ex) {
	}
	return gotLoad;
    }

    @Override
    public final void onDestroyView() {
	try {
	    // Destroys both loaders so that they no longer deliver cursors to adapters being released,
	    // and clears the static listeners so that they do not outlive this dialog.
	    getActivity().getSupportLoaderManager().destroyLoader(-103);
	    getActivity().getSupportLoaderManager().destroyLoader(-104);
	    if (listView != null) {
		listView.setAdapter(null);
		listView = null;
	    }
	    dialogListener = null;
	    parentListener = null;
	} catch (Exception ex) {
	}

	super.onDestroyView();
    }

    @Override
    public final void onDetach() {
	AppLog.log("CustomerSelectDialog", "onDetach()");
	// close_payment is kept registered when skipListenerRemoval is true; barcode_scan is always
	// removed.
	Context appCtx = getActivity().getApplicationContext();
	if (!skipListenerRemoval) {
	    IpcHub.bus.unregisterReceiver(appCtx, "com.velralor.pos.ipc.close_payment");
	} else {
	    AppLog.log("CustomerSelectDialog", "Payment Listener Workaroud => ommitting removing listener");
	}
	IpcHub.bus.unregisterReceiver(appCtx, "com.velralor.pos.ipc.barcode_scan");
	super.onDetach();
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
	Cursor c = (Cursor) data;
	try {
	    int loaderId = loader.getId();
	    AppLog.log("CustomerSelectDialog", "onLoadFinished: " + loaderId);
	    switch (loaderId) {
	    // Puts a "none" row with id 0 before the loaded discounts; its three values must match the
	    // discount cursor's column count and order.
	    case -104:
		// Leerer Eintrag vor den Rabatten
		MatrixCursor extras = new MatrixCursor(c.getColumnNames());
		extras.addRow(new Object[] { 0L, noneLabel, 0 });
		Cursor[] cursors = { extras, c };
		Cursor extendedCursor = new MergeCursor(cursors);
		discountAdapter.swapCursor(extendedCursor);
		break;
	    case -103:
		// Swap the new cursor in. (The framework will take care of closing the
		// old cursor once we return.)
		debitorAdapter.swapCursor(c);
		break;
	    }
	} catch (Exception ex) {
	}
    }

    @Override
    public final void onLoaderReset(Loader loader) {
	try {
	    int loaderId = loader.getId();
	    AppLog.log("CustomerSelectDialog", "onLoaderReset: " + loaderId);
	    switch (loaderId) {
	    case -104:
		discountAdapter.swapCursor(null);
		break;
	    case -103:
		debitorAdapter.swapCursor(null);
		break;
	    }
	} catch (Exception ex) {
	}
    }

    @Override
    public final void onReceiveBroadcast(String action, Bundle args) {
	if ("com.velralor.pos.ipc.close_payment".equals(action)) {
	    AppLog.log("CustomerSelectDialog", "CLOSE_PAYMENT");
	    boolean success = args.getBoolean("close_payment_arg_successfull");
	    final ClosePaymentData closePaymentData = args.getParcelable("close_payment_arg_data");
	    if (success && closePaymentData != null) {
		// Only a successful close with data is handled; the work is posted to the UI thread with
		// TaskRunnable code 16.
		getActivity().runOnUiThread(new TaskRunnable(this, closePaymentData, 16));
	    }
	} else if ("com.velralor.pos.ipc.barcode_scan".equals(action)) {
	    AppLog.log("CustomerSelectDialog", "BARCODE_SCAN");
	    String barcode = args.getString("barcode_scan_arg_data");
	    if (barcode != null) {
		AppLog.log("CustomerSelectDialog", "barcode: " + barcode);
		// Column 0 of the first row is taken as the customer id and column 1 as the name.
		Cursor c = database.getDebitorByBarcode(barcode);
		if (c != null) {
		    if (c.moveToFirst()) {
			selectedId = c.getLong(0);
			selectedName = c.getString(1);
			AppLog.log("CustomerSelectDialog", "mSelectedId: " + selectedId + ", mSelectedName: " + selectedName);
			// Switches to the list pane first, so confirmSelection takes the selection path
			// instead of inserting the form's contents.
			if (viewSwitcher.getDisplayedChild() == optionsIndex) {
			    viewSwitcher.setDisplayedChild(mainIndex);
			}
			boolean close = confirmSelection();
			// The name toast appears even when the confirmation fails; the dialog closes only if
			// confirmSelection returned true.
			ToastHelper.makeText(this.getActivity(), selectedName, Toast.LENGTH_SHORT).show();
			if (close) {
			    dismiss();
			}
		    } else {
			ToastHelper.makeText(this.getActivity(), R.string.barcode_not_found_toast, Toast.LENGTH_SHORT).show();
		    }
		    c.close();
		}
	    }
	}
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
	AppLog.log("CustomerSelectDialog", "onSaveInstanceState()");
	try {
	    // Read back in onCreateDialog and applied after applyFilter resets the selection.
	    outState.putLong("SELECTED_ID", selectedId);
	    outState.putString("SELECTED_NAME", selectedName);
	} catch (Exception ex) {
	    AppLog.logException("CustomerSelectDialog", ex);
	}
	super.onSaveInstanceState(outState);
    }

    @Override
    public final void onStart() {
	AppLog.log("CustomerSelectDialog", "onStart()");
	try {
	    ((MyFragmentActivityAuthentication) getActivity()).setDlgRunning(true);
	} catch (Exception ex) {
	}
	super.onStart();
	final Dialog dialog = getDialog();
	Configuration config = getResources().getConfiguration();
	DisplayMetrics displayMetrics = new DisplayMetrics();
	Display display = getActivity().getWindowManager().getDefaultDisplay();
	display.getMetrics(displayMetrics);
	// The height depends on screen size and orientation. Example: an xlarge landscape screen of
	// 1200 px gets 1020 px (0.85), and a large portrait screen gets 0.8 of its height. Other cases
	// keep 0, and the window is left as it is.
	int screenSize = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	int height = 0;
	int orientation = config.orientation;
	switch (screenSize) {
	case Configuration.SCREENLAYOUT_SIZE_XLARGE:
	    if (orientation == Configuration.ORIENTATION_PORTRAIT)
		height = (int) (displayMetrics.heightPixels * 0.7);
	    else
		height = (int) (displayMetrics.heightPixels * 0.85);
	    break;
	case Configuration.SCREENLAYOUT_SIZE_LARGE:
	    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
		height = (int) (displayMetrics.heightPixels * 0.8);
	    }
	    break;
	default:
	    // do nothing. Let system decide;
	    height = 0;
	}
	if (height != 0) {
	    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	    lp.copyFrom(dialog.getWindow().getAttributes());
	    lp.height = height;
	    dialog.getWindow().setAttributes(lp);
	}
	// manual override for click listener, so the dialog is not closed after click

	Button positive = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
	// The buttons exist only after the dialog is shown, which happens in super.onStart, so these
	// lookups must stay after that call.
	Button negative = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);

	// The positive button closes the dialog only when confirmSelection allows it; the negative one cancels.
	positive.setOnClickListener(v -> { if (confirmSelection()) dialog.dismiss(); });
	negative.setOnClickListener(v -> refresh());

	// Locks the orientation while the dialog is visible; onStop releases the lock.
	OrientationLockHelper.doOrientationLock(getActivity(), true);

	// Tutorial anzeigen, falls noch nicht gesehen
	final ListView listViewPermanent = listView;
	final SearchView searchViewPermanent = searchView;
	final ImageButton optionsButtonPermanent = optionsButton;
	// Tutorial 9 is shown once: the task is posted on a handler and runs 500 ms later with the
	// list, search view and options button as targets.
	if (!TapTutorials.isTutorialShown(dialog.getContext(), 9)) {
	    Handler handler = new Handler();
	    Runnable r = new DialogTutorialTask(dialog, listViewPermanent, searchViewPermanent, optionsButtonPermanent, 2);
	    handler.postDelayed(r, 500);
	}
    }

    @Override
    public final void onStop() {
	AppLog.log("CustomerSelectDialog", "onStop()");
	try {
	    ((MyFragmentActivityAuthentication) getActivity()).setDlgRunning(false);
	} catch (Exception ex) {
	}
	super.onStop();
	// Unlocks the orientation after super.onStop, undoing the lock from onStart.
	OrientationLockHelper.doOrientationLock(getActivity(), false);
    }

}
