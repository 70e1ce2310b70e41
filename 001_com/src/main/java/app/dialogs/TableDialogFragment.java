/*
 * Shows a table's orders in a dialog and starts payment, cancellation and kitchen display actions
 * for that table or one of its splits. onCreateDialog reads the target id, the split and the
 * display mode from the arguments, then works out the pay, cancel and discount permissions and
 * inflates the layout. It starts loaders 1001 and 1002 at once, and starts 1000 either at once or
 * when the reload label is tapped, depending on a preference. onLoadFinished fills the order list
 * from 1000, sets the pay buttons and the status hint from the unpaid count of 1001, and sets the
 * total and pay view from 1002. The fields totalPrice, allItemsPaid, transactionDone and infoText
 * carry state between the loaders, the payment dialog and PaymentDialogListener.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.dispatch.AppContextHolder;
import app.dispatch.TaskDispatcher;
import app.log.AppLog;
import app.menu.BaseDialogFragment;
import app.tutorial.DialogTutorialTask;
import app.tutorial.TapTutorials;

import com.velralor.pos.R;
import com.velralor.pos.common.CRabatteInfo;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.gui.BezahlenStornieren;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;
import com.velralor.pos.guihelper.MyTischDialogCursorAdapter;
import com.velralor.pos.guihelper.ProduktListeRotationHelper;
import com.velralor.pos.kds.presentation.view.WaiterKdsControllerActivity;

public class TableDialogFragment extends BaseDialogFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener {

    public Button btnPaySingle;
    public Button btnPayAll;
    public Button btnPaySplit;
    public View paymentView;

    /**
     * The total_payment group that holds the total_sum label; setPayEnabled does nothing while it
     * is still null.
     */
    public ViewGroup paymentGroup;

    public ProduktListeRotationHelper rotationHelper;

    public CRabatteInfo rabatteInfo;

    public View rootView;
    public TextView reloadText;

    public TextView statusText;
    public ProgressBar progressBar;
    public MyTischDialogCursorAdapter adapter;
    public Datenbankzugriff db;
    /**
     * Order target id from the "zielId" argument, passed to every temp copy, transaction write and
     * kitchen display intent.
     */
    public long targetId;
    public String tableName;
    public boolean showOnlyMine;
    /**
     * A value of 0 or more adds a letter to the title (0 gives "a", 1 gives "b"); negative values
     * add no suffix.
     */
    public int splitIndex;
    public int splitMax;
    /**
     * True only with the payment permission while the host activity's database lock is off.
     */
    public boolean canPay;
    public boolean canCancel;
    public boolean canDiscount;
    public Button btnKds;
    public PrintDialogFragment printDialogHelper;
    public FragmentManager fragmentManager;
    /**
     * Info text taken from the payment bundle, attached to the next transaction write and then
     * cleared.
     */
    public String infoText;

    /**
     * Set to true only when loader 1002 reports equal unpaid and total counts; passed to the
     * payment dialog as infoVisible.
     */
    public boolean allItemsPaid = false;
    /**
     * Sum from loader 1002, shown in the total label and used as the payment dialog's input price.
     */
    public float totalPrice = 0;
    /**
     * Set from loader 1001; while true the total label shows a hint instead of the price and the
     * single and all pay buttons are disabled.
     */
    public boolean hasUnpaid = false;

    /**
     * Set by PaymentDialogListener after its first temp copy; cleared by it when no user is logged
     * in.
     */
    public boolean transactionDone = false;

    /**
     * Disabled views are dimmed to 0.45 alpha so their state is visible as well as enforced.
     */
    public static void setButtonEnabled(View btn, boolean enabled) {
        btn.setEnabled(enabled);
        btn.setAlpha(enabled ? 1.0f : 0.45f);
    }

    // Adapter callbacks
    public final TableClickListener tableClickListener = new TableClickListener(this);

    public final CancelPaymentClickListener cancelPaymentClickListener = new CancelPaymentClickListener(this);

    /**
     * Refreshing closes the dialog instead of reloading its data.
     */
    @Override
    public final void refresh() {
        dismiss();
    }

    public final ChangeClickListener changeClickListener = new ChangeClickListener(this);

    public final PopupClickListener popupClickListener = new PopupClickListener(this);

    /**
     * This and the next two listeners are handed to PaymentDialog and PrintDialogFragment through
     * their static fields, and are dropped in onDestroyView.
     */
    public AppContextHolder rotationListener = new AppContextHolder(this);

    public PaymentDialogListener printListener = new PaymentDialogListener(this);

    public TaskDispatcher sensorListener = new TaskDispatcher(this, 23);

    /**
     * Discards any open transaction, copies the target's rows into the temp tables, then starts
     * BezahlenStornieren for result and dismisses this dialog. stornier goes out as "bezahl_type"
     * and zahlen as the mode. The copy uses zielId while the nested "ziel" bundle carries
     * targetId, and every caller here passes targetId.
     */
    public final void startPayment(boolean checkMine, int stornier, int zahlen, int split, long zielId) {
        Intent dialogIntent = new Intent(getActivity(), BezahlenStornieren.class);

        // Clean the old one, for sure
        Datenbankzugriff.TransaktionVerwerfen(false);

        this.db.copy_tmp(zielId, split, stornier, checkMine, zahlen, splitIndex, splitMax, null);

        Bundle bundle = new Bundle();
        bundle.putLong("ziel_id", this.targetId);
        bundle.putString("ziel_name", this.tableName);
        bundle.putInt("sub_ziel_id", this.splitIndex);
        bundle.putInt("sub_ziel_max", this.splitMax);

        dialogIntent.putExtra("bezahl_type", stornier);
        dialogIntent.putExtra("ziel", bundle);
        dialogIntent.putExtra("bezah_stornier_mode", zahlen);
        dialogIntent.putExtra("bezah_stornier_meine", checkMine);
        // The host must be a MyFragmentActivity; its database lock flag is passed on to the
        // payment activity.
        dialogIntent.putExtra("db_lock", ((MyFragmentActivity) getActivity()).mLockDB);

        startActivityForResult(dialogIntent, 1);
        dismiss();
    }

    // Restarts a loader that is still active, otherwise initializes it
    public final void startLoader(int which) {
        FragmentActivity activity = getActivity();
        Loader loader = activity.getSupportLoaderManager().getLoader(which);
        // A loader that exists and is not reset is restarted so it queries again; otherwise a new
        // one is created with this fragment as its callbacks.
        if (loader != null && !loader.isReset()) {
            activity.getSupportLoaderManager().restartLoader(which, null, this);
        } else {
            activity.getSupportLoaderManager().initLoader(which, null, this);
        }
    }

    public final void setPayEnabled(boolean enabled) {
        // Until both views have been assigned in onCreateDialog, this returns without changing
        // anything.
        if (paymentView == null || paymentGroup == null) return;

        paymentView.setEnabled(enabled);
        paymentView.setAlpha(enabled ? 1.0f : 0.55f);

        TextView tv = paymentView.findViewById(R.id.payment_label);
        if (tv != null) {
            // The label switches between the payment and unpay strings together with the enabled
            // state.
            tv.setText(enabled ? getString(R.string.payment) : getString(R.string.unpay));
        }
    }

    /**
     * Any fragment already under the same tag is removed first, so at most one dialog per tag is
     * shown. Errors are logged and not rethrown, so a failed show leaves the screen unchanged.
     */
    public final void showDialog(final DialogFragment dialog, String tag, Bundle args) {
        try {
            Fragment prev = fragmentManager.findFragmentByTag(tag);
            if (prev != null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.remove(prev);
                ft.commitAllowingStateLoss();
            }
            if (args != null) {
                dialog.setArguments(args);
            }

            dialog.show(fragmentManager, tag);
        } catch (Exception e) {
            AppLog.error("TischDialog", e);
        }
    }

    /**
     * Uses the given fragment's manager and does nothing when no fragment has that tag;
     * commitAllowingStateLoss keeps the removal from throwing after state has been saved.
     */
    public static void removeFragmentByTag(TableDialogFragment f, String string) {
        Fragment prev = f.fragmentManager.findFragmentByTag(string);
        if (prev != null) {
            FragmentTransaction ft = f.fragmentManager.beginTransaction();
            ft.remove(prev);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Shows the unpaid hint while hasUnpaid is set; otherwise it shows the total formatted with
     * PreisRunden.PRunden. The method runs after both loader 1001 and loader 1002, so the last of
     * them to finish decides the label.
     */
    public final void updateTotalLabel() {
        if (rootView == null) return;
        TextView tv = rootView.findViewById(R.id.total);
        if (tv == null) return;

        if (hasUnpaid) {
            tv.setText(R.string.unpaid_items_pay_hint);
        } else {
            tv.setText(getString(R.string.total_price, PreisRunden.PRunden(totalPrice)));
        }
        tv.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.payment_button:
            case R.id.total_payment: {
                // Starts with a fresh temp copy of the whole target before the in-dialog payment,
                // which PaymentDialogListener may replace with the modified rows.
                Datenbankzugriff.TransaktionVerwerfen(false);
                db.copy_tmp(targetId, 0, 2, showOnlyMine, 2, splitIndex, splitMax, null);
                // The counts on Datenbankzugriff decide the options: a printer button if there is
                // any printer, a split button if there is more than one payment type, and a
                // discount button if there is any discount.
                boolean printer_button = Datenbankzugriff.printerCount > 0;
                boolean split_button = Datenbankzugriff.bezahlartCount > 1;
                boolean discount_button = Datenbankzugriff.rabattCount > 0;
                PaymentDialog dialog = PaymentDialog.newInstance(
                        (MyFragmentActivity) getActivity(), printer_button, split_button,
                        discount_button, false, false);
                // PaymentDialog takes its callbacks through static fields, and its confirmation
                // comes back to printListener under the tag "BezahlenDialog".
                PaymentDialog.paymentListener = printListener;
                PaymentDialog.valueCallback = sensorListener;
                PaymentDialog.pendingCallback = rotationListener;
                Bundle bundle = new Bundle();
                bundle.putFloat("input_price_arg", totalPrice);
                dialog.infoVisible = allItemsPaid;
                showDialog(dialog, "BezahlenDialog", bundle);
                break;
            }

            // Only wired when the reload preference is "0"; the tap shows the progress bar and
            // reloads the order list.
            case R.id.statuslb: {
                progressBar.setVisibility(View.VISIBLE);
                getActivity().getSupportLoaderManager().restartLoader(1000, null, this);
            }
            break;
            case R.id.bezahlen_offene: {
                // The three payment buttons all pass bezahl_type 2 and differ in mode (1, 3, 2);
                // only the selection button asks for split value 2.
                startPayment(showOnlyMine, 2, 1, 0, targetId);
            }
            break;
            case R.id.bezahlen_bezahlte: {
                startPayment(showOnlyMine, 2, 3, 0, targetId);
            }
            break;
            case R.id.bezahlen_auswahl: {
                startPayment(showOnlyMine, 2, 2, 2, targetId);
            }
            break;
            case R.id.bezahlen_death: {
                String label = tableName;
                if (splitIndex >= 0) {
                    // Builds the split letter from its code point; for example, splitIndex 1 gives
                    // 98, which is "b", so table "5" becomes "5/b".
                    String alpha = String.valueOf(Character.toChars(splitIndex + 97));
                    label = tableName + "/" + alpha;
                }

                Intent intent = new Intent(getActivity(), WaiterKdsControllerActivity.class);
                intent.putExtra("zielId", targetId);
                intent.putExtra("tableLabel", label);
                intent.putExtra("zielSplit", splitIndex);
                intent.putExtra("zielSplitMax", splitMax);
                intent.putExtra("showOnlyMine", showOnlyMine);
                app.logout.UserSession session = app.logout.UserSession.getInstance(getActivity().getApplicationContext());
                // The kitchen display screen gets the current user id along with the target and
                // split.
                intent.putExtra("currentUserId", session.userId);
                startActivity(intent);
                dismiss();
            }
            break;
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AppLog.debug("TischDialog", "onCreateDialog()");

        // The host must be a MyFragmentActivity; the fragment manager and the database instance
        // are cached here for the later helpers.
        final MyFragmentActivity parent = (MyFragmentActivity) getActivity();
        fragmentManager = getActivity().getSupportFragmentManager();
        db = Datenbankzugriff.getInstance(parent.getApplicationContext());
        rotationHelper = new ProduktListeRotationHelper(parent, new OrderProductsProvider(this));

        boolean emptyEntries = false;
        String tableName = "";
        // Without arguments the state stays -1, so no mode image is set, and the title stays
        // empty.
        int state = -1;

        Bundle arguments = getArguments();
        if (arguments != null) {
            // "bezahlt" selects the mode image: 0 for paid, 1 for unpaid, 2 for all orders.
            state = arguments.getInt("bezahlt");
            emptyEntries = arguments.getBoolean("bearbeitet");
            this.targetId = arguments.getLong("zielId");
            this.tableName = arguments.getString("tischName");
            this.showOnlyMine = arguments.getBoolean("meine");
            this.splitIndex = arguments.getInt("ziel_split");
            this.splitMax = arguments.getInt("ziel_split_max");

            String suffixPart = "";
            if (splitIndex >= 0)
                suffixPart = "/" + String.valueOf(Character.toChars(splitIndex + 97));

            // This local shadows the field: the field keeps "tischName" for the payment activity,
            // while the title uses "title" plus the split suffix, for example "7/a" for splitIndex
            // 0.
            tableName = arguments.getString("title") + suffixPart;
        }

        // --- Permissions and adapter ---
        app.logout.UserSession session = app.logout.UserSession.getInstance(parent.getApplicationContext());
        // Permissions are read once, when the dialog is created, and passed to the adapter, so a
        // later change of user has no effect on an open dialog.
        canPay = app.logout.UserSession.hasPermission(session.userId, "u_per_bezahlen") && !((MyFragmentActivity) getActivity()).mLockDB;
        canCancel = app.logout.UserSession.hasPermission(session.userId, "u_per_stornieren");
        canDiscount = app.logout.UserSession.hasPermission(session.userId, "u_per_rabatte");

        adapter = new MyTischDialogCursorAdapter(parent, null,
                tableClickListener, cancelPaymentClickListener, changeClickListener, popupClickListener,
                canPay, canCancel, canDiscount);

        // --- Inflate & collect views ---
        LayoutInflater inflater = parent.getLayoutInflater();
        rootView = inflater.inflate(R.layout.tisch_dialog_fragment, null);

        btnPaySingle = rootView.findViewById(R.id.bezahlen_offene);
        btnPayAll = rootView.findViewById(R.id.bezahlen_bezahlte);
        // --- Split payment button ---
        btnPaySplit = rootView.findViewById(R.id.bezahlen_auswahl);

        // --- Pay button ---
        paymentView = rootView.findViewById(R.id.payment_button);
        btnKds = rootView.findViewById(R.id.bezahlen_death); // KDS button id from layout

        setPayEnabled(false);

        statusText = rootView.findViewById(R.id.pay_info);


        paymentGroup = rootView.findViewById(R.id.total_payment);

        btnPaySingle.setOnClickListener(this);
        btnPayAll.setOnClickListener(this);
        btnPaySplit.setOnClickListener(this);
        paymentView.setOnClickListener(this);
        btnKds.setOnClickListener(this);


        ListView listView = rootView.findViewById(R.id.tischdlg_list);
        listView.setAdapter(adapter);

        // Payment state image
        ImageView mode_img = rootView.findViewById(R.id.mode_button);
        // Printer image
        ImageView printer_img = rootView.findViewById(R.id.print_button);

        if (state == 0) {
            mode_img.setImageResource(R.drawable.back_paids2);
            mode_img.setContentDescription(getString(R.string.paid_orders));
        } else if (state == 1) {
            mode_img.setImageResource(R.drawable.offens2);
            mode_img.setContentDescription(getString(R.string.unpaid_orders));
        } else if (state == 2) {
            mode_img.setImageResource(R.drawable.alle2);
            mode_img.setContentDescription(getString(R.string.all_orders));
        }

        // Output image and KDS button only when output points are not printer-only
        if (Datenbankzugriff.ausgabestellenNurPrinter == 0) {
            printer_img.setVisibility(View.VISIBLE);
            btnKds.setVisibility(View.VISIBLE);
            if (emptyEntries) {
                printer_img.setImageResource(R.drawable.print_alle2);
                printer_img.setContentDescription(getString(R.string.all_orders_updated));
            } else {
                printer_img.setImageResource(R.drawable.print_leere2);
                printer_img.setContentDescription(getString(R.string.update_only));
            }
        } else {
            printer_img.setVisibility(View.GONE);
            btnKds.setVisibility(View.GONE);
        }

        reloadText = rootView.findViewById(R.id.statuslb);
        progressBar = rootView.findViewById(R.id.progressBar1);

        AlertDialog.Builder builder = new AlertDialog.Builder(parent, R.style.OrderUp_AlertDialog);

        TextView titleView = new TextView(parent);
        titleView.setText(tableName);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        float density = parent.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        titleView.setPadding(pad, pad, pad, pad / 2);
        builder.setCustomTitle(titleView);

        builder.setCancelable(true);
        builder.setView(rootView);

        // Loaders 1001 and 1002 always run; the order list loader 1000 waits for a tap unless the
        // preference says to load it at once.
        startLoader(1001);
        startLoader(1002);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(parent.getApplicationContext());
        // The preference is stored as a string and parsed here; any value other than "0" loads the
        // list immediately, and a non-numeric value makes Integer.valueOf throw.
        String ladenModus = prefs.getString("pref_BestellungenNachladenModus", "0");
        if (Integer.valueOf(ladenModus).equals(0))
            reloadText.setOnClickListener(this);
        else
            parent.getSupportLoaderManager().restartLoader(1000, null, this);

        // The print dialog offers a choice of printer only when more than one printer exists.
        printDialogHelper = PrintDialogFragment.newInstance(Datenbankzugriff.printerCount > 1, false);
        return builder.create();
    }



    /**
     * All three ids use SummaryLoader on the same orders URI and differ in their last argument (2
     * for the list, 0 for the unpaid count, 1 for the price summary). An unknown id, or an
     * exception, returns null.
     */
    @Override
    public final Loader onCreateLoader(int loaderId, Bundle args) {
        Loader loader = null;
        try {
            AppLog.debug("TischDialog", "onCreateLoader: " + loaderId);

            if (loaderId == 1000) {
                loader = new SummaryLoader(this, getActivity(), Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, 2);
            } else if (loaderId == 1001) {
                loader = new SummaryLoader(this, getActivity(), Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, 0);
            } else if (loaderId == 1002) {
                loader = new SummaryLoader(this, getActivity(), Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, 1);
            }
        } catch (Exception e) {
            AppLog.error("TischDialog", e);
        }
        return loader;
    }

    @Override
    public final void onDestroyView() {
        // Drops this fragment's references to its callbacks; the static fields of the dialogs are
        // set again in onClick and onResume.
        try {
            sensorListener = null;
            printListener = null;
            rotationListener = null;
        } catch (Exception ignored) {
        }
        super.onDestroyView();
    }

    @Override
    public final void onLoadFinished(Loader loader, Object cursor) {
        final Cursor c = (Cursor) cursor;

        try {
            int loaderId = loader.getId();
            AppLog.debug("TischDialog", "onLoadFinished: " + loaderId);

            if (loaderId == 1000) {
                reloadText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                // The adapter takes over the cursor; onLoaderReset hands it null again.
                adapter.swapCursor(c);
            } else if (loaderId == 1001) {
                // Without a result row the count is taken as 2
                int count = 2;

                // For example, a count of 0 clears hasUnpaid and enables the buttons by
                // permission, while 1 or more, or no row at all, disables both.
                if (c.moveToFirst() && c.getCount() > 0) {
                    count = c.getInt(0);
                }
                hasUnpaid = count >= 1;
                String textInfo = "";
                if (hasUnpaid) {
                    textInfo = getString(R.string.pay_info_unpaid);
                    setButtonEnabled(btnPaySingle, false);
                    setButtonEnabled(btnPayAll, false);
                } else if (canPay || canCancel) {
                    setButtonEnabled(btnPaySingle, true);
                    if (canDiscount) {
                        setButtonEnabled(btnPayAll, true);
                    } else {
                        textInfo = getString(R.string.pay_info_all);
                        setButtonEnabled(btnPayAll, false);
                    }
                } else {
                    textInfo = getString(R.string.pay_info_all);
                    setButtonEnabled(btnPaySingle, false);
                    setButtonEnabled(btnPayAll, false);
                }
                if (statusText != null) {
                    // An empty hint hides the status text rather than showing a blank line.
                    if (textInfo != null && textInfo.length() != 0) {
                        statusText.setText(textInfo);
                        statusText.setVisibility(View.VISIBLE);
                    } else {
                        statusText.setVisibility(View.GONE);
                    }
                }
                updateTotalLabel();
            } else if (loaderId == 1002) {
                // Summary for price
                long unpaid = -2, count2 = -3;
                int permanent_type = 0;

                // Without a row the defaults -2 and -3 differ, so allItemsPaid is left unchanged
                // and totalPrice keeps its previous value.
                if (c.moveToFirst() && c.getCount() > 0) {
                    totalPrice = c.getFloat(0);
                    unpaid = c.getLong(1);
                    count2 = c.getLong(2);
                    permanent_type = c.getInt(3);
                }
                // For example, 4 unpaid against a total count of 4 marks all items paid.
                if (unpaid == count2) {
                    allItemsPaid = true;
                }

                TextView tv = paymentGroup.findViewById(R.id.total_sum);

                // The pay view is enabled when there is a nonzero total or a permanent type above
                // 0, and only with canPay; a total of 0 with type 1 is still payable.
                if (totalPrice != 0 || permanent_type > 0) {
                    if (canPay) {
                        setPayEnabled(true);
                    } else {
                        setPayEnabled(false);
                    }
                } else {
                    setPayEnabled(false);
                }
                // tv comes from paymentGroup; if it is missing, the exception is caught below and
                // the label is not updated.
                tv.setText(PreisRunden.PRunden(totalPrice));
                updateTotalLabel();
            }
        } catch (Exception e) {
            AppLog.error("TischDialog", e);
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        try {
            int loaderId = loader.getId();
            AppLog.debug("TischDialog", "onLoaderReset: " + loaderId);
            if (loaderId == 1000) {
                adapter.swapCursor(null);
            }
        } catch (Exception e) {
            AppLog.error("TischDialog", e);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Sensor sampling runs only between onResume and onPause.
        rotationHelper.stopSensorSampling();
    }

    @Override
    public final void onResume() {

        // Points PrintDialogFragment's static callbacks at this fragment's listeners again on each
        // resume, once the print helper exists.
        if (printDialogHelper != null) {
            PrintDialogFragment.callback = printListener;
            PrintDialogFragment.dismissListener = sensorListener;
        }

        super.onResume();
        rotationHelper.startSensorSampling();
    }

    @Override
    public final void onStart() {
        AppLog.debug("TischDialog", "onStart()");

        // A host that is not a MyFragmentActivityAuthentication throws on the cast, which is
        // ignored, so the running flag is not set there; onStop clears it the same way.
        try {
            ((MyFragmentActivityAuthentication) getActivity()).setDlgRunning(true);
        } catch (Exception ignored) {
        }

        super.onStart();
        final Dialog dialog = getDialog();

        // Orientation stays locked while the dialog is started and is unlocked in onStop.
        OrientationLockHelper.doOrientationLock(getActivity(), true);

        final Button target = btnPaySplit;
        final Button target2 = btnPaySingle;
        final ViewGroup target3 = paymentGroup;

        // Tutorial 2 targets the split, single and payment-group views and is posted 500 ms after
        // start, only while it has not been shown yet.
        if (!TapTutorials.isTutorialShown(dialog.getContext(), 2)) {
            DialogTutorialTask tutorialTask = new DialogTutorialTask(dialog, target, target2, target3, 0);

            new android.os.Handler().postDelayed(tutorialTask, 500);
        }
    }

    @Override
    public final void onStop() {
        AppLog.debug("TischDialog", "onStop()");
        try {
            ((MyFragmentActivityAuthentication) getActivity()).setDlgRunning(false);
        } catch (Exception ignored) {
        }
        super.onStop();
        OrientationLockHelper.doOrientationLock(getActivity(), false);
    }
}
