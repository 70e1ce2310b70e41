/*
 * Lists purchasable licence offers, shows the remaining licence time and runs the in-app purchase
 * flow for a tapped offer. onCreateView stores the root view, sets up the forced-demo toggle and
 * calls startSetup. startSetup disables the refresh menu item, shows the progress bar and starts a
 * TaskRunnable on a new thread; applyLicense and showError enable the item again. A tap asks the
 * helper's billing service for a buy intent and launches it with request code 10001, and
 * onPurchaseResult takes that result back, checks the signature and reports a BillingResult to the
 * stored listener. onResume and saveCurrent set and clear the visible flag, licence listener and
 * pendingTask, and onDestroy unbinds and disposes the billing helper.
 */
package app.menu;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import billing.BillingService;
import billing.BillingServiceStub;
import app.dialogs.CheckedChangeDispatcher;
import app.dispatch.AppContextHolder;
import app.ui.handlers.TaskRunnable;
import app.installation.SyncStatusTracker;
import app.log.AppLog;
import app.log.DeviceHelper;
import table.TableSpec;
import app.toast.ToastHelper;

import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.billing.util.BillingHelper;
import com.velralor.pos.billing.util.BillingResult;
import com.velralor.pos.billing.util.BillingServiceConnection;
import com.velralor.pos.billing.util.Inventory;
import com.velralor.pos.billing.util.Purchase;
import com.velralor.pos.billing.util.Security2;
import com.velralor.pos.guihelper.MyLizenzArrayAdapter;
import com.velralor.pos.guimenu.MenuActivity;

import java.util.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;

import org.json.JSONException;

/**
 * Shows the remaining license time and lets the user buy licenses through
 * in-app billing.
 */
@SuppressWarnings("deprecation")
public class LicenseMenuFragment extends BaseMenuListFragment {
    private static final String TAG = "MenuLizensEingabeFragment";
    /**
     * Is the purchase allowed?
     */
    public boolean purchaseAllowed = true;
    /**
     * The adapter for the license information.
     */
    public MyLizenzArrayAdapter licenseAdapter;
    /**
     * Compared against the beta end date before a purchase is started.
     */
    public long lastCheckMillis;
    /**
     * Cancelled when the setup starts.
     */
    public ProgressDialog progressDialog;
    /**
     * The content view.
     */
    public View rootView;
    /**
     * Read from the intent extra "force_activity_creation"; hides the demo toggle.
     */
    public boolean forceActivityCreation;
    /**
     * Handler passed to the setup thread.
     */
    public final LicenseTimeHandler refreshTask
            = new LicenseTimeHandler(this);
    public final LicenseTimeHandler changeHandler
            = new LicenseTimeHandler(this);
    /**
     * The refresh menu item; disabled while the setup runs.
     */
    public MenuItem licenseMenuItem;
    /**
     * Receive feedback about completed purchase.
     */
    public final SyncStatusTracker purchaseListener = new SyncStatusTracker(this);
    public final AppContextHolder licenseStatusWatcher
            = new AppContextHolder(this);
    /**
     * The in-app billing helper.
     */
    public BillingHelper billingHelper;
    public Inventory inventory;

    /**
     * Reloads the view of the information.
     */
    public final void refreshParentActivity() {
        notifyMenuUpdate();

        // ##########################################
        // ### Refresh MenuActivity
        // ##########################################
        final FragmentActivity parent = getActivity();

        // Only a host of type SubMenuActivity or MenuActivity is refreshed; any other host gets
        // nothing beyond the menu update above.
        if (parent instanceof SubMenuActivity) {
            ((SubMenuActivity) getActivity()).refreshContent();
        }

        if (parent instanceof MenuActivity) {
            ((MenuActivity) getActivity()).refreshFragments();
        }
    }

    /**
     * Fills the adapter with license data retrieved from in-app purchases.
     */
    public final void populateLicenses(final Inventory inventory) {

        AppLog.debug(TAG, "setAdapter()");
        // Sorts the offers ascending by the value SKU_LICENCE_DURATIONS holds for each sku, so the
        // list follows that map rather than the order the inventory returned.
        final ArrayList products = inventory.getLicenses();
        Collections.sort(products, java.util.Comparator.comparing((com.velralor.pos.billing.util.SkuDetails d) -> orderup.SKU_LICENCE_DURATIONS.get(d.sku)));

        final MyLizenzArrayAdapter adapter = new MyLizenzArrayAdapter(
                getActivity(), 2131558608, products);
        // Kept in licenseAdapter because onListItemClick reads the tapped sku from it and the
        // refresh action clears it before a new setup.
        this.licenseAdapter = adapter;
        this.setListAdapter(adapter);

        // The offers are in the list now, so the spinner that startSetup showed is hidden.
        final ProgressBar scan = (ProgressBar) rootView.findViewById(R.id.progress_license);
        scan.setVisibility(View.GONE);
    }

    /**
     * Applies the license time to the activity
     *
     * @param time the license time in minutes
     */
    public final void applyLicense(final int time) {

        AppLog.debug(TAG, "setLicense()");

        // A purchase is allowed only when no licence time is left: time 0 gives true, 30 gives
        // false, and onListItemClick then shows a toast instead of buying.
        purchaseAllowed = time == 0;

        reflectStatus2(time);

        ((orderup) getActivity().getApplicationContext()).startLicenseTimer(time);

        notifyMenuUpdate();

        // Re-enables the refresh item that startSetup disabled; the item is null until
        // onCreateOptionsMenu has run.
        if (licenseMenuItem != null) {
            licenseMenuItem.setEnabled(true);
        }
    }

    /**
     * Executes the actual setup procedure.
     */
    public final void startSetup() {

        AppLog.debug(TAG, "setup()");

        // The refresh item stays disabled while setup runs, so it cannot start a second setup
        // thread; applyLicense and showError enable it again.
        if (licenseMenuItem != null) {
            licenseMenuItem.setEnabled(false);
        }

        if (progressDialog != null) {
            progressDialog.cancel();
        }

        // Without a beta end date the progress bar is shown and the list's empty text replaced;
        // with one, onCreateView has already hidden the bar and onActivityCreated sets its own
        // empty text, which is left untouched here.
        final GregorianCalendar betaEndDate = orderup.betaEndDate;
        if (betaEndDate == null) {
            final ProgressBar scan = (ProgressBar) rootView.findViewById(R.id.progress_license);
            scan.setVisibility(View.VISIBLE);
        }

        if ((listView != null) && (betaEndDate == null)) {
            ((TextView) getListView().getEmptyView())
                    .setText(2131954425);
        }

        // The TaskRunnable work runs off the UI thread on its own thread, with refreshTask as the
        // handler given to it.
        final Thread billingSetupThread = new Thread(
                new TaskRunnable(
                        this,
                        refreshTask,
                        20
                ));
        billingSetupThread.start();
    }

    /**
     * Returns null because the list holds billing offers, not table rows; the editing hooks below
     * are empty for the same reason.
     */
    @Override
    public final TableSpec getTableConfig() {
        return null;
    }

    @Override
    public final boolean isInputEmpty() {

        return false;
    }

    @Override
    public final void saveItem(final long id, boolean resume) {

    }

    @Override
    public final void onAddItem() {

    }

    @Override
    public final void deleteItem() {

    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {

        AppLog.debug(TAG, "onActivityCreated()");

        super.onActivityCreated(savedInstanceState);

        // The offers are not sorted: a tap on one is a click, not the start of a drag.
        listView.setDragEnabled(false);

        notifyMenuUpdate();

        // In beta mode the empty list text is set here, because startSetup skips it while
        // betaEndDate is set.
        if (orderup.betaEndDate != null) {
            ((TextView) listView.getEmptyView())
                    .setText(2131954426);
        }
    }

    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {

        inflater.inflate(2131689481, menu);

        // Keeps the refresh item so startSetup can disable it and applyLicense and showError can
        // enable it again; onOptionsItemSelected matches the same id.
        licenseMenuItem = menu.findItem(R.id.menu_history_filter);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {

        AppLog.debug(TAG, "onCreateView()");

        final View v = inflater.inflate(2131558607,
                container, false);

        // Stored first, because startSetup, populateLicenses, reflectStatus2 and refreshData all
        // look up their views through rootView.
        rootView = v;

        // For Beta only
        if (orderup.betaEndDate != null) {
            // In beta mode the info label gets its own text and the progress bar is hidden before
            // setup starts.
            final TextView textview = (TextView) v.findViewById(R.id.labelLizenzInfo);
            textview.setText(2131954422);

            final ProgressBar scan = (ProgressBar) rootView.findViewById(R.id.progress_license);
            scan.setVisibility(View.GONE);
        }

        // A missing extras bundle or a missing key both leave forceActivityCreation false;
        // refreshData reads it later to choose between the toggle and the action-bar path.
        final Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            forceActivityCreation = extras.getBoolean("force_activity_creation");
        } else {
            forceActivityCreation = false;
        }

        // #################################################
        // ### Bind the toggle for the forced demo mode
        // #################################################
        final ToggleButton forceDemoMode = (ToggleButton) v.findViewById(R.id.toggleButtonForceDemoMode);

        if (forceDemoMode != null) {

            // In forced mode the demo toggle and its label are hidden and the host is refreshed at
            // once. Otherwise the toggle shows the app's current force-demo flag, and its changes
            // go to CheckedChangeDispatcher in mode 4.
            if (forceActivityCreation) {

                forceDemoMode.setVisibility(View.GONE);

                final TextView forceDemoModeLabel = (TextView) rootView.findViewById(R.id.textViewForceDemo);
                forceDemoModeLabel.setVisibility(View.GONE);

                refreshParentActivity();

            } else {

                forceDemoMode.setChecked(((orderup) getActivity()
                        .getApplicationContext()).getForceDemo());

                forceDemoMode
                        .setOnCheckedChangeListener(new CheckedChangeDispatcher(this, 4));
            }
        }

        // #################################################
        // ### Start Setup
        // #################################################
        startSetup();

        return v;
    }

    @Override
    public final void onDestroy() {

        AppLog.debug(TAG, "onDestroy()");

        // super.onDestroy runs first; the helper is then torn down in place rather than replaced.
        super.onDestroy();
        AppLog.debug(TAG, "Destroying helper.");

        final BillingHelper helper = this.billingHelper;
        if (helper != null) {
            // setupDone is cleared first so the helper no longer counts as ready.
            helper.setupDone = false;

            final BillingServiceConnection connection = helper.serviceConnection;
            if (connection != null) {
                // unbindService throws IllegalArgumentException when the connection is not bound;
                // that is swallowed so the teardown below always runs.
                try {
                    final Context context = helper.context;
                    if (context != null) {
                        context.unbindService(connection);
                    }
                } catch (final IllegalArgumentException e) {
                    // ignored: the service was not registered
                }
            }

            // After unbinding, the helper is marked disposed and loses its context, connection,
            // service and listener references, then the fragment forgets it; onPurchaseResult
            // returns false while billingHelper is null.
            helper.disposed = true;
            helper.context = null;
            helper.serviceConnection = null;
            helper.service = null;
            helper.purchaseListener = null;
            this.billingHelper = null;
        }
    }

    /**
     * Starts the purchase of the clicked license.
     */
    @Override
    public final void onListItemClick(final ListView l, final View v, int position, final long id) {

        AppLog.debug(TAG, "onListItemClick()");

        // Purchases pass only without a beta end date or when that date is not after
        // lastCheckMillis. For example, an end date of 1000 ms passes with lastCheckMillis 1000
        // and fails with 999, which shows the long toast.
        if ((orderup.betaEndDate == null)
                || (orderup.betaEndDate
                .getTimeInMillis() <= lastCheckMillis)) {

            // The sku comes from licenseAdapter at the clicked position, so the list must have
            // been filled by populateLicenses.
            final String sku = licenseAdapter.getItem(position).sku;

            if (purchaseAllowed) {

                // The helper's disposed and setup-done checks run before the async operation is
                // marked as started, and every failure path below ends that operation again.
                final BillingHelper helper = this.billingHelper;
                final ComponentActivity activity = getActivity();
                final SyncStatusTracker listener = purchaseListener;

                helper.ensureNotDisposed();
                helper.ensureSetupDone("launchPurchaseFlow");
                helper.startAsyncOperation("launchPurchaseFlow");

                try {
                    final BillingService service = helper.service;
                    final String packageName = helper.context.getPackageName();
                    // The response code in the returned bundle decides the path: nonzero reports a
                    // failure to the listener, zero means the bundle carries the BUY_INTENT
                    // pending intent.
                    final Bundle buyIntentBundle = ((BillingServiceStub) service).getBuyIntent(packageName, sku);
                    final int response = helper.getResponseCode(buyIntentBundle);

                    if (response != 0) {
                        BillingHelper.logError("Unable to buy item, Error response: "
                                + BillingHelper.describeResponse(response));
                        helper.endAsyncOperation();
                        final BillingResult result = new BillingResult(response, "Unable to buy item");
                        if (listener != null) {
                            listener.onPurchaseFinished(result, null);
                        }
                    } else {
                        final PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
                        // Request code, listener and item type are stored on the helper before
                        // launching. onPurchaseResult compares the result's request code with
                        // helper.requestCode and reads the listener and item type back, and the
                        // async operation stays open until then.
                        helper.requestCode = 10001;
                        helper.purchaseListener = listener;
                        helper.purchaseItemType = "inapp";
                        activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 10001,
                                new Intent(), 0, 0, 0);
                    }
                } catch (final IntentSender.SendIntentException e) {
                    // A failed intent launch ends the async operation and reports -1004 with no
                    // purchase; a RemoteException below does the same with -1001.
                    BillingHelper.logError("SendIntentException while launching purchase flow for sku " + sku);
                    AppLog.logException("IabHelper", e);
                    helper.endAsyncOperation();
                    final BillingResult result = new BillingResult(-1004,
                            "Failed to send intent.");
                    if (listener != null) {
                        listener.onPurchaseFinished(result, null);
                    }
                } catch (final RemoteException e) {
                    BillingHelper.logError("RemoteException while launching purchase flow for sku " + sku);
                    AppLog.logException("IabHelper", e);
                    helper.endAsyncOperation();
                    final BillingResult result = new BillingResult(-1001,
                            "Remote exception while starting purchase flow");
                    if (listener != null) {
                        listener.onPurchaseFinished(result, null);
                    }
                }

            } else {
                // Licence time remains, so purchaseAllowed is false and only a short toast is
                // shown.
                ToastHelper.makeText(getActivity(), getResources()
                        .getString(2131954423), Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            // The beta end date lies after lastCheckMillis, so a long toast is shown instead of a
            // purchase.
            ToastHelper.makeText(getActivity(), getResources()
                    .getString(2131954405), Toast.LENGTH_LONG).show();
        }
        // The editors' click handler of the superclass is not run: it saves the row of an editor list
        // (listAdapter), which the licence menu does not have.
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {

        // The refresh item drops the shown offers and runs setup again; the event is still passed
        // on to the superclass afterwards.
        if (item.getItemId() == R.id.menu_history_filter) {

            if (licenseAdapter != null) {
                licenseAdapter.clear();
            }
            startSetup();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {

        ((orderup) getActivity().getApplicationContext()).menuLizenzFragmentVisible = true;

        // The label is drawn from the licence time held by the application object each time the
        // fragment resumes.
        final int licenseTime = ((orderup) getActivity()
                .getApplicationContext()).getLicenseTime();

        reflectStatus2(licenseTime);

        // receiving refresh status from license
        ((orderup) getActivity().getApplicationContext())
                .setOnLicenseChangeListener(minutes -> AppLog.debug(TAG, "onLicenseChange(): " + minutes));

        // pendingTask is set here and cleared in saveCurrent, which also undoes the visible flag
        // and the licence listener set above.
        this.pendingTask = new FragmentHolder(this, 8);

        super.onResume();
    }

    @Override
    public final void refreshData() {

        // When not forced, the toggle is switched on if getIntLicenseStatus is false; this method
        // never switches it off.
        if (!forceActivityCreation) {

            final ToggleButton toggle = (ToggleButton) rootView.findViewById(R.id.toggleButtonForceDemoMode);

            if ((toggle != null)
                    && !((orderup) getActivity().getApplicationContext())
                    .getIntLicenseStatus()) {
                toggle.setChecked(true);
            }

        } else {

            // Hide the custom view of the parent's action bar
            final FragmentActivity parent = getActivity();

            if (parent instanceof SubMenuActivity) {
                ActionBar actionbarParent = ((SubMenuActivity) parent)
                        .getSupportActionBar();

                // setDisplayOptions(0, DISPLAY_SHOW_CUSTOM) changes only the bits in the mask, so
                // it turns off the custom view and keeps every other display option.
                actionbarParent.setDisplayOptions(
                        0,
                        ActionBar.DISPLAY_SHOW_CUSTOM);
            }

            if (parent instanceof MenuActivity) {
                ActionBar actionbarParent = ((MenuActivity) parent)
                        .getSupportActionBar();

                actionbarParent.setDisplayOptions(
                        0,
                        ActionBar.DISPLAY_SHOW_CUSTOM);
            }
        }
    }

    @Override
    public final void saveCurrent() {

        // Any exception while undoing onResume's registrations is logged rather than thrown.
        try {
            ((orderup) getActivity().getApplicationContext()).menuLizenzFragmentVisible = false;

            ((orderup) getActivity().getApplicationContext())
                    .setOnLicenseChangeListener(null);

            this.pendingTask = null;
        } catch (final Exception e) {
            AppLog.logException(TAG, e);
        }
    }

    @Override
    public final void loadItem(final long id) {

    }

    /**
     * Shows a billing error in a dialog.
     *
     * @param message
     *               the message to be displayed
     */
    public final void showError(final String message) {

        // All steps share one try, so an exception anywhere is logged and no dialog appears.
        try {
            if (licenseMenuItem != null) {
                licenseMenuItem.setEnabled(true);
            }

            ((ProgressBar) rootView.findViewById(R.id.progress_license)).setVisibility(View.GONE);

            // The empty text is replaced only outside beta mode, as in startSetup.
            if ((getListView() != null)
                    && (orderup.betaEndDate == null)) {
                ((TextView) getListView().getEmptyView())
                        .setText(2131954424);
            }

            // The dialog text is the resource string, then ": " and the given message; a message
            // "x" ends the text with ": x".
            String errorMessage = getResources().getString(2131954413);
            errorMessage += ": " + message;

            AlertDialog dialog;
            @SuppressWarnings("deprecation")
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                    2132017500);

            builder.setMessage(errorMessage);
            // The neutral button has no listener, so pressing it just dismisses the dialog.
            builder.setNeutralButton(getResources().getString(2131954412), null);

            AppLog.debug(TAG, "Fehler wird angezeigt " + errorMessage);

            dialog = builder.create();
            dialog.show();

        } catch (final Exception e) {
            AppLog.logException(TAG, e);
        }
    }

    /**
     * Handles the result of the purchase request.
     *
     * @param requestCode the request code of the finished activity.
     * @param resultCode  the result code received along with the result.
     * @param data        the data received along with the result.
     * @return <code>false</code> if there is no billing helper or the result
     * was handled here, <code>true</code> if the request code does not
     * belong to the purchase flow.
     */
    public final boolean onPurchaseResult(final int requestCode, final int resultCode, final Intent data) {

        AppLog.debug(TAG, "onActivityResultInternal()");

        final BillingHelper helper = this.billingHelper;
        // Without a helper, for instance after onDestroy, the method returns false and does
        // nothing.
        if (helper == null) {
            return false;
        }

        // Not the request started by the purchase flow
        if (requestCode != helper.requestCode) {
            return true;
        }

        helper.ensureNotDisposed();
        helper.ensureSetupDone("handleActivityResult");
        // The async operation opened by onListItemClick is ended before the result is examined, so
        // each branch below only has to report to helper.purchaseListener.
        helper.endAsyncOperation();

        // Each outcome that does not throw reports one BillingResult when a listener is set. break
        // handleResult skips the success report after a parse or signature failure, and every path
        // ends with the log and false.
        handleResult: {
            if (data == null) {
                BillingHelper.logError("Null data in IAB activity result.");
                final BillingResult result = new BillingResult(-1002, "Null data in IAB result");
                final SyncStatusTracker listener = helper.purchaseListener;
                if (listener != null) {
                    listener.onPurchaseFinished(result, null);
                }
            } else {
                // A missing RESPONSE_CODE counts as 0, an Integer is used as is, a Long is
                // narrowed to int, and any other type throws a RuntimeException out of this
                // method.
                final Object responseObject = data.getExtras().get("RESPONSE_CODE");
                final int responseCode;
                if (responseObject == null) {
                    BillingHelper.logError("Intent with no response code, assuming OK (known issue)");
                    responseCode = 0;
                } else if (responseObject instanceof Integer) {
                    responseCode = (Integer) responseObject;
                } else {
                    if (!(responseObject instanceof Long)) {
                        BillingHelper.logError("Unexpected type for intent response code.");
                        BillingHelper.logError(responseObject.getClass().getName());
                        throw new RuntimeException("Unexpected type for intent response code: "
                                .concat(responseObject.getClass().getName()));
                    }
                    responseCode = (int) ((Long) responseObject).longValue();
                }

                final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                final String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                // resultCode -1 is Activity.RESULT_OK and 0 is RESULT_CANCELED; success needs
                // RESULT_OK, response 0, and both purchase data and signature present.
                if (resultCode == -1 && responseCode == 0) {
                    Objects.toString(data.getExtras());
                    final String itemType = helper.purchaseItemType;
                    if (purchaseData != null && dataSignature != null) {
                        final Purchase purchase;
                        try {
                            // The purchase is parsed before verification, so a signature failure
                            // can still report it with its sku; a JSON error reports -1002 without
                            // one.
                            purchase = new Purchase(itemType, purchaseData);
                            final String sku = purchase.sku;
                            // The signature is checked against helper.publicKey; on failure -1003
                            // is reported together with the parsed purchase.
                            if (!Security2.verifyPurchase(helper.publicKey, purchaseData, dataSignature)) {
                                BillingHelper.logError("Purchase signature verification FAILED for sku " + sku);
                                final BillingResult result = new BillingResult(-1003,
                                        "Signature verification failed for sku " + sku);
                                final SyncStatusTracker listener = helper.purchaseListener;
                                if (listener != null) {
                                    listener.onPurchaseFinished(result, purchase);
                                }
                                break handleResult;
                            }
                        } catch (final JSONException e) {
                            BillingHelper.logError("Failed to parse purchase data.");
                            AppLog.logException("IabHelper", e);
                            final BillingResult result = new BillingResult(-1002,
                                    "Failed to parse purchase data.");
                            final SyncStatusTracker listener = helper.purchaseListener;
                            if (listener != null) {
                                listener.onPurchaseFinished(result, null);
                            }
                            break handleResult;
                        }
                        // Reached only after parsing and verification have both succeeded.
                        final SyncStatusTracker listener = helper.purchaseListener;
                        if (listener != null) {
                            listener.onPurchaseFinished(new BillingResult(0, "Success"), purchase);
                        }
                    } else {
                        BillingHelper.logError("BUG: either purchaseData or dataSignature is null.");
                        data.getExtras().toString();
                        final BillingResult result = new BillingResult(-1008,
                                "IAB returned null purchaseData or dataSignature");
                        final SyncStatusTracker listener = helper.purchaseListener;
                        if (listener != null) {
                            listener.onPurchaseFinished(result, null);
                        }
                    }
                } else if (resultCode == -1) {
                    // RESULT_OK with a nonzero response passes that code through unchanged;
                    // response 7, for example, gives a BillingResult with code 7.
                    BillingHelper.describeResponse(responseCode);
                    if (helper.purchaseListener != null) {
                        final BillingResult result = new BillingResult(responseCode,
                                "Problem purchashing item.");
                        helper.purchaseListener.onPurchaseFinished(result, null);
                    }
                } else if (resultCode == 0) {
                    // A cancelled result always reports -1005, whatever the response code was.
                    BillingHelper.describeResponse(responseCode);
                    final BillingResult result = new BillingResult(-1005, "User canceled.");
                    final SyncStatusTracker listener = helper.purchaseListener;
                    if (listener != null) {
                        listener.onPurchaseFinished(result, null);
                    }
                } else {
                    // Any other result code reports -1006.
                    BillingHelper.logError("Purchase failed. Result code: " + Integer.toString(resultCode)
                            + ". Response: " + BillingHelper.describeResponse(responseCode));
                    final BillingResult result = new BillingResult(-1006,
                            "Unknown purchase response.");
                    final SyncStatusTracker listener = helper.purchaseListener;
                    if (listener != null) {
                        listener.onPurchaseFinished(result, null);
                    }
                }
            }
        }

        DeviceHelper.logError(TAG, "onActivityResult handled by IABUtil.");
        // A handled result returns false, the same value as the no-helper case.
        return false;
    }

    /**
     * Displays the label containing the remaining balance.
     *
     * @param time the remaining license time in minutes
     */
    public final void reflectStatus2(final int time) {

        AppLog.debug(TAG, "reflectStatus()");

        // Before onCreateView has set rootView, nothing is drawn.
        if (rootView != null) {

            final TextView licenseText = (TextView) rootView.findViewById(R.id.labelLizenzStatus);
            if (licenseText != null) {

                // Minutes are split into days, hours and minutes: 1500 gives 1 day, 25-24=1 hour
                // and 1500-1440-60=0 minutes, shown as "1d 1h 0min". 90 gives 0 days, so only "1h
                // 30min" is shown.
                final int days = time / 1440;
                final int hours = (time / 60) - (days * 24);
                final int minutes = time - (days * 1440) - (hours * 60);

                String formattedTime;

                if (days == 0) {
                    formattedTime = String.valueOf(hours) + "h " + String.valueOf
                            (minutes) + "min";
                } else {
                    formattedTime = String.valueOf(days) + "d " + String.valueOf
                            (hours) + "h " + String.valueOf(minutes) + "min";
                }

                licenseText.setText(getResources().getString(2131954428)
                        + " " + formattedTime);

                // Zero remaining time gets one text colour and any other value gets another.
                if (time == 0) {
                    licenseText.setTextColor(getActivity().getResources().getColor(
                            2131100523));
                } else {
                    licenseText.setTextColor(getActivity().getResources().getColor(
                            2131100557));
                }
            }
        }
    }
}
