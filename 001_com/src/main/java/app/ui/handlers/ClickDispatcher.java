/*
 * Routes click events for many unrelated screens through one View.OnClickListener. Each instance
 * holds a target object and a numeric kind, and onClick switches on the kind, casts the target to
 * the type that branch expects and acts on its fields. The branches handle scale tare and price
 * entry, logout, scanner start, NFC card writing, happy-hour pricing, product availability,
 * printer search, license renewal and closing an error screen. Instances share no state beyond
 * what each branch reads from its target. The caller must pair each kind with a target of the
 * matching type, or the cast throws ClassCastException.
 */
package app.ui.handlers;

import app.dialog.ScaleController;
import app.dialog.ShowListenerRegistrar;
import app.dialogs.LogoutDialog;
import app.dialogs.PrintDialogFragment;
import app.dialogs.PrinterSearchDialog;
import app.dialogs.VoucherDialog;
import app.dialogs.VoucherInputDialog;
import app.dialogs.WriteNfcDialog;
import app.dispatch.AppContextHolder;
import app.dispatch.TaskDispatcher;
import app.log.AppLog;
import app.logout.UserSession;
import app.menu.HappyHourDialog;
import app.menu.MaskedFieldFragment;
import app.menu.OptionGroupFragment;
import app.menu.OptionTask;
import app.menu.PrinterEditFragment;
import app.toast.ToastHelper;
import app.transport.PaymentRowBinder;
import app.ui.BestellungExpandableAdapter;
import app.ui.ProduktEntry;
import app.ui.ProduktgruppeGroup;
import app.ui.ProductManagementFragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.branovex.core.utils.ODateUtils;
import com.velralor.pos.R;
import com.velralor.pos.gui.NavigationDrawerFragment;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;
import com.velralor.pos.guimenu.MenuLizensEingabeActivity;
import com.velralor.pos.guiservice.LicenseExpiredActivity;
import com.velralor.pos.guiservice.SQLAlertActity;

import java.util.Calendar;
import java.util.Date;
import java.util.List;



/**
 * Consolidates short click listeners for multiple views into a single class.
 */
public final class ClickDispatcher implements View.OnClickListener {

    /**
     * Object whose fields and methods the selected branch uses; its runtime type must match what
     * the branch for kind casts it to.
     */
    public final Object target;
    /**
     * Selects the switch branch; any value without its own case falls to default, which treats
     * target as an SQLAlertActity and finishes it.
     */
    public final int kind;

    public ClickDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 1:
                // Tare entry: the typed value is multiplied by 1000 and truncated to int before
                // the scale sees it, so "0.25" becomes 250 and "0.0004" becomes 0.
                ShowListenerRegistrar dialog = (ShowListenerRegistrar) target;
                String text = ((EditText) dialog.field).getText().toString();
                boolean valid = false;
                if (!TextUtils.isEmpty(text)) {
                    // Text that Float.parseFloat cannot read, such as "." or "-", is treated as
                    // rejected input.
                    float tare = 0.0f;
                    boolean parsed = true;
                    try {
                        tare = Float.parseFloat(text);
                    } catch (NumberFormatException e) {
                        parsed = false;
                    }
                    // The text must parse and the scale must accept it; editValue keeps the
                    // unscaled float only when applyDigitalTare returns true.
                    valid = parsed && ((ScaleController) dialog.scale).applyDigitalTare((int) (1000.0f * tare));
                    if (valid) {
                        ((ScaleController) dialog.scale).editValue = tare;
                    }
                }
                // Empty, unparseable or refused input keeps the dialog open, shows a toast and
                // selects the whole text so the next keystroke replaces it.
                if (valid) {
                    dialog.dialog.dismiss();
                } else {
                    ToastHelper.makeText(((ScaleController) dialog.scale).activity,
                            R.string.einfg_zahl,
                            Toast.LENGTH_SHORT).show();
                    ((EditText) dialog.field).setSelection(0, ((EditText) dialog.field).getText().toString().length());
                }
                break;
            case 2:
                // Price entry: unparseable text falls back to 0, and only a value above zero is
                // accepted, so "0", "-3" and "abc" all reach the toast below.
                ShowListenerRegistrar priceDialog = (ShowListenerRegistrar) target;
                String input = ((EditText) priceDialog.field).getText().toString();
                if (!TextUtils.isEmpty(input)) {
                    float price;
                    try {
                        price = Float.parseFloat(input);
                    } catch (NumberFormatException e) {
                        price = 0.0f;
                    }
                    ScaleController priceController = (ScaleController) priceDialog.scale;
                    if (price > 0.0f) {
                        priceController.price = price;
                        // The same formatted string goes to the value label and, when the layout
                        // has one, to the footer label.
                        String formatted = priceController.priceFormat.format(priceController.price);
                        priceController.valueLabel.setText(formatted);
                        if (priceController.footerLabel != null) {
                            priceController.footerLabel.setText(formatted);
                        }
                        priceDialog.dialog.dismiss();
                        // Returning here skips the shared rejection path below, which runs for
                        // empty input as well as for prices that are not above zero.
                        return;
                    }
                }
                ToastHelper.makeText(((ScaleController) priceDialog.scale).activity,
                        R.string.einfg_zahl,
                        Toast.LENGTH_SHORT).show();
                ((EditText) priceDialog.field).setSelection(0, ((EditText) priceDialog.field).getText().toString().length());
                break;
            case 11:
                // Logout confirmation: the static flag is cleared first, then the screen-on window
                // flags are removed while the activity is still open, then the dialog is cancelled
                // and the activity finished.
                LogoutDialog logoutDialog = (LogoutDialog) target;
                try {
                    LogoutDialog.isLogoutActive = false;
                    logoutDialog.activityRef.get().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    logoutDialog.activityRef.get().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
                    logoutDialog.getDialog().cancel();
                    logoutDialog.activityRef.get().finish();
                } catch (Exception e) {
                    // An exception at any step is logged, and the steps after it are skipped.
                    AppLog.error("AbmeldenDialog", e);
                }
                break;
            // Both scanner branches only start a scan on the dialog's scanner object; nothing in
            // this method reads the scan result.
            case 12:
                ((VoucherDialog) target).scanner.sunmiScan();
                break;
            case 13:
                ((VoucherInputDialog) target).sunmiScanner.sunmiScan();
                break;
            case 14:
                // The clicked view itself is the checkbox. The notice appears only when it becomes
                // checked, and its context comes from PrintDialogFragment's static activity
                // reference rather than from the fragment.
                CheckBox autoPrintCheckbox = (CheckBox) view;
                if (autoPrintCheckbox.isChecked()) {
                    ToastHelper.makeText((Context) PrintDialogFragment.activityRef.get(),
                            ((PrintDialogFragment) target).getResources().getString(R.string.auto_drucken_notice),
                            Toast.LENGTH_LONG).show();
                }
                break;
            case 15:
                PopupWindow popup = (PopupWindow) target;
                popup.dismiss();
                break;
            case 16:
                // Drawer logout: the session user id is reset to 0, the drawer is closed when a
                // layout is attached, and then the authentication dialog is shown. This requires
                // the host activity to be a MyFragmentActivityAuthentication.
                NavigationDrawerFragment drawerFragment = (NavigationDrawerFragment) target;
                UserSession.getInstance(drawerFragment.getActivity().getApplicationContext()).setUserId(0L);
                if (drawerFragment.drawerLayout != null) {
                    drawerFragment.drawerLayout.closeDrawer(drawerFragment.drawerView);
                }
                ((MyFragmentActivityAuthentication) drawerFragment.getActivity()).showAuthenticationDlg();
                break;
            case 17: {
                CheckBox checkBox = (CheckBox) view;
                // The checkbox tag must hold the product id as a Long; a missing tag fails on
                // unboxing.
                long productId = (Long) checkBox.getTag();
                TaskDispatcher helper = ((BestellungExpandableAdapter) target).helper;
                boolean checked = checkBox.isChecked();
                ProductManagementFragment mgr = (ProductManagementFragment) helper.target;
                // The availability is written to the database first, then mirrored into the
                // adapter's in-memory groups so the displayed entry matches the stored value.
                mgr.database.ProduktVerwaltungVerfuegbarkeit(productId, checked);
                if (mgr.adapter != null) {
                    List<ProduktgruppeGroup> groups = mgr.adapter.allGroups;
                    int groupIndex = 0;
                    // only the first matching entry is updated
                    groupLoop:
                    while (groupIndex < groups.size()) {
                        ProduktgruppeGroup group = groups.get(groupIndex);
                        int childIndex = 0;
                        while (childIndex < group.children.size()) {
                            ProduktEntry entry = group.children.get(childIndex);
                            if (entry.id == productId) {
                                entry.checked = checked;
                                break groupLoop;
                            }
                            childIndex += 1;
                        }
                        groupIndex += 1;
                    }
                }
                // Set even when no adapter exists, because the database was already changed.
                mgr.anyChanges = true;
                break;
            }
            case 18: {
                MaskedFieldFragment maskedFragment = (MaskedFieldFragment) target;
                FragmentActivity activity = maskedFragment.getActivity();
                // NFC writing needs an adapter that exists and is enabled; each missing condition
                // shows its own toast and ends the branch.
                NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
                if (nfcAdapter == null) {
                    ToastHelper.makeText(activity, R.string.nfc_keine_funktion, Toast.LENGTH_SHORT).show();
                } else if (!nfcAdapter.isEnabled()) {
                    ToastHelper.makeText(activity, R.string.nfc_deaktiviert, Toast.LENGTH_SHORT).show();
                } else {
                    // The current item is saved first. Its name and PIN are then read from the
                    // fields and handed to the write dialog as the "user_name" and "pwd"
                    // arguments.
                    maskedFragment.saveItem(maskedFragment.listAdapter.actID, true);
                    String userName = maskedFragment.nameEdit.getText().toString();
                    String pin = maskedFragment.pinField.getText().toString();
                    AppLog.info("WriteNFCDialog", "newInstance()");
                    WriteNfcDialog newInstance = new WriteNfcDialog();
                    Bundle args = new Bundle();
                    args.putString("user_name", userName);
                    args.putString("pwd", pin);
                    newInstance.setArguments(args);
                    newInstance.show(maskedFragment.getActivity().getSupportFragmentManager(), "WriteNFCDialog");
                }
                break;
            }
            case 19:
                HappyHourDialog happyHourDialog = (HappyHourDialog) target;
                // Positive button: the price is stored only when the input passes its validity
                // test and the selection id is above zero; otherwise the dialog stays open.
                if (view.getId() == happyHourDialog.positiveButton.getId()) {
                    if (happyHourDialog.priceInput.testValidity() && happyHourDialog.selectedId > 0L) {
                        try {
                            float price = Float.valueOf(happyHourDialog.priceInput.getText().toString());
                            happyHourDialog.db.setProduktHappHour(happyHourDialog.productId, price, happyHourDialog.selectedId);
                        } catch (Exception e) {
                        }
                        // A price that Float.valueOf cannot read is not stored, but the keyboard
                        // is still hidden and the dialog closed, as after a save.
                        HappyHourDialog.hideKeyboard(happyHourDialog);
                        happyHourDialog.dialog.cancel();
                    }
                } else {
                    // Any other button closes the dialog; only the negative button also deletes
                    // the product's happy-hour entry.
                    if (view.getId() == happyHourDialog.negativeButton.getId()) {
                        happyHourDialog.db.delProduktHappHour(happyHourDialog.productId);
                    }
                    HappyHourDialog.hideKeyboard(happyHourDialog);
                    happyHourDialog.dialog.cancel();
                }
                break;
            case 20:
                PrinterEditFragment editFragment = (PrinterEditFragment) target;
                FragmentManager fragmentManager = editFragment.getActivity().getSupportFragmentManager();
                AppContextHolder printerDataStore = editFragment.producerSpinner;
                DialogFragment searchDialog = new PrinterSearchDialog();
                // The producer spinner's store is handed over through a static field of
                // PrinterSearchDialog, assigned before show is called.
                PrinterSearchDialog.printerDataStore = printerDataStore;
                searchDialog.show(fragmentManager, "PrinterSearchDialog");
                break;
            case 21:
                OptionGroupFragment optionFragment = (OptionGroupFragment) target;
                // Focus moves to the option list, and then an OptionTask runs for the fragment's
                // current group id.
                optionFragment.listView.requestFocus();
                new OptionTask(optionFragment, 0).execute(optionFragment.groupId);
                break;
            case 22:
                LicenseExpiredActivity licenseActivity = (LicenseExpiredActivity) target;
                // The expired-license screen finishes itself and opens the license entry screen.
                // The intent is built from the stored self context, carries the
                // force_activity_creation extra and adds FLAG_ACTIVITY_NEW_TASK.
                licenseActivity.finish();
                Intent licenseIntent = new Intent(licenseActivity.self, MenuLizensEingabeActivity.class);
                licenseIntent.putExtra("force_activity_creation", true);
                licenseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                licenseActivity.startActivity(licenseIntent);
                break;
            // Every kind without its own case ends up here, including 3 to 10.
            default:
                ((SQLAlertActity) target).finish();
                break;
        }
    }
}
