package app.ui.handlers;

import app.datetime.DatePickerListener;
import app.datetime.DateTimeConfig;
import app.datetime.DateTimeMode;
import app.datetime.TimePickerDialog2;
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

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.internal.NavigationMenuItemView;
import com.google.android.material.internal.u;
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

import me.gujun.android.taggroup.TagGroup;

import odoo.controls.ODateTimeField;
import odoo.controls.OSelectionField;

/**
 * Consolidates short click listeners for multiple views into a single class.
 */
public final class ClickDispatcher implements View.OnClickListener {

    /**
     * The kind picks the branch, and each branch casts target to its own type. A target that does
     * not match its kind only fails when clicked, with a ClassCastException.
     */
    public final Object target;
    public final int kind;

    public ClickDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // A kind with no case of its own, including out-of-range values, falls through to default
        // and is cast to SQLAlertActity.
        switch (kind) {
            case 0:
                RippleView rippleView = (RippleView) target;
                if (rippleView.listener != null) {
                    if (rippleView.center != null) {
                        if (rippleView.active) {
                            Rect rect = rippleView.bounds;
                            // The inner test uses the centre of bounds and innerRadius. The outer
                            // test uses the ripple centre and outerRadius, so the two circles need
                            // not share a centre.
                            boolean inInner = RippleView.distance(rect.centerX(), rect.centerY(),
                                    (int) rippleView.touchX, (int) rippleView.touchY) <= rippleView.innerRadius;
                            boolean inOuter = RippleView.distance(rippleView.center[0], rippleView.center[1],
                                    (int) rippleView.touchX, (int) rippleView.touchY) <= rippleView.outerRadius;
                            // The inner hit is tested first, so a touch inside both circles counts
                            // as inner. Clearing active ignores further clicks until something
                            // sets it back to true.
                            if (inInner) {
                                rippleView.active = false;
                                rippleView.listener.u(rippleView);
                            } else if (inOuter) {
                                rippleView.listener.s(rippleView);
                            } else if (rippleView.longClickEnabled) {
                                rippleView.active = false;
                                rippleView.listener.t(rippleView);
                            }
                        }
                    }
                }
                break;
            case 1:
                ShowListenerRegistrar dialog = (ShowListenerRegistrar) target;
                String text = ((EditText) dialog.field).getText().toString();
                boolean valid = false;
                if (!TextUtils.isEmpty(text)) {
                    // Text that Float.parseFloat cannot read, such as "." or "-", throws
                    // NumberFormatException out of onClick.
                    float tare = Float.parseFloat(text);
                    // The tare is scaled by 1000 and truncated toward zero: "1.2345" becomes 1234.
                    // editValue changes only if the scale accepts the tare.
                    valid = ((ScaleController) dialog.owner).applyDigitalTare((int) (1000.0f * tare));
                    if (valid) {
                        ((ScaleController) dialog.owner).editValue = tare;
                    }
                }
                if (valid) {
                    dialog.dialog.dismiss();
                } else {
                    // On empty or rejected input the dialog stays open. The whole text is selected
                    // so the next keystroke replaces it.
                    ToastHelper.makeText(((ScaleController) dialog.owner).activity,
                            R.string.einfg_zahl,
                            Toast.LENGTH_SHORT).show();
                    ((EditText) dialog.field).setSelection(0, ((EditText) dialog.field).getText().toString().length());
                }
                break;
            case 2:
                ShowListenerRegistrar priceDialog = (ShowListenerRegistrar) target;
                String input = ((EditText) priceDialog.field).getText().toString();
                if (!TextUtils.isEmpty(input)) {
                    float price = Float.parseFloat(input);
                    ScaleController priceController = (ScaleController) priceDialog.owner;
                    if (priceController.price > 0.0f) {
                        priceController.price = price;
                        // Both labels get the same formatted string. label2 is optional.
                        String formatted = priceController.priceFormat.format(priceController.price);
                        priceController.label1.setText(formatted);
                        if (priceController.label2 != null) {
                            priceController.label2.setText(formatted);
                        }
                        // Returning here skips the error toast below, which every other path
                        // reaches.
                        priceDialog.dialog.dismiss();
                        return;
                    }
                }
                ToastHelper.makeText(((ScaleController) priceDialog.owner).activity,
                        R.string.einfg_zahl,
                        Toast.LENGTH_SHORT).show();
                ((EditText) priceDialog.field).setSelection(0, ((EditText) priceDialog.field).getText().toString().length());
                break;
            case 3: {
                ODateTimeField dateTimeField = (ODateTimeField) target;
                Context fieldContext = dateTimeField.a;
                DateTimeConfig newConfig = new DateTimeConfig();
                // Picker types as used below: 1 is date only, 2 is date and time, 3 is time only.
                // Type 2 is the fallback when the mode is neither Date nor Time.
                newConfig.pickerType = 2;
                Calendar calendar = null;
                newConfig.time = null;
                newConfig.date = null;
                newConfig.context = fieldContext;
                dateTimeField.n = newConfig;
                if (dateTimeField.j_2 == DateTimeMode.Date) {
                    // A value whose text is "false" is treated like null, so the picker opens
                    // without a preset.
                    if (dateTimeField.getValue() != null && !dateTimeField.getValue().toString().equals("false")) {
                        dateTimeField.n.date = dateTimeField.getValue().toString();
                    }
                    dateTimeField.n.pickerType = 1;
                } else if (dateTimeField.j_2 == DateTimeMode.Time) {
                    if (dateTimeField.getValue() != null && !dateTimeField.getValue().toString().equals("false")) {
                        dateTimeField.n.time = dateTimeField.getValue().toString();
                    }
                    dateTimeField.n.pickerType = 3;
                } else {
                    if (dateTimeField.getValue() != null && !dateTimeField.getValue().toString().equals("false")) {
                        DateTimeConfig current = dateTimeField.n;
                        String value = dateTimeField.getValue().toString();
                        if (value != null) {
                            // A combined value in "yyyy-MM-dd HH:mm:ss" is split into a
                            // "yyyy-MM-dd" date part and an "HH:mm:ss" time part.
                            current.date = ODateUtils.parseDate(value, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
                            current.time = ODateUtils.parseDate(value, "yyyy-MM-dd HH:mm:ss", "HH:mm:ss");
                        }
                    }
                    dateTimeField.n.pickerType = 2;
                }
                DateTimeConfig config = dateTimeField.n;
                // The field itself is the callback, so the chosen value goes back to it.
                config.callback = dateTimeField;
                final PaymentRowBinder picker = new PaymentRowBinder();
                // One TaskDispatcher is shared by the binder and whichever dialog is shown below.
                TaskDispatcher pickerListener = new TaskDispatcher(picker, 8);
                picker.listener = pickerListener;
                Context pickerContext = config.context;
                picker.context = pickerContext;
                picker.config = config;
                // Only type 3 opens a time picker. Types 1 and 2 both open the date picker.
                if (config.pickerType == 3) {
                    String timeValue = config.time;
                    if (timeValue != null) {
                        Date date = ODateUtils.createDateObject(timeValue, "HH:mm:ss", Boolean.FALSE);
                        calendar = Calendar.getInstance();
                        calendar.setTime(date);
                    }
                    // calendar is still null here when the field had no time value.
                    TimePickerDialog2 timePicker = new TimePickerDialog2(pickerContext, calendar);
                    picker.timePicker = timePicker;
                    timePicker.listener = pickerListener;
                    timePicker.dialog.show();
                } else {
                    String dateValue = config.date;
                    if (dateValue != null) {
                        Date date = ODateUtils.createDateObject(dateValue, "yyyy-MM-dd", Boolean.FALSE);
                        calendar = Calendar.getInstance();
                        calendar.setTime(date);
                    }
                    DatePickerListener datePicker = new DatePickerListener();
                    datePicker.handled = false;
                    // Without a preset date the picker opens on the current date.
                    if (calendar == null) {
                        calendar = Calendar.getInstance();
                    }
                    int year = calendar.get(Calendar.YEAR);
                    // Calendar.MONTH is zero-based, which matches what DatePickerDialog expects,
                    // so it is passed unchanged.
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    DatePickerDialog datePickerDialog = new DatePickerDialog(pickerContext, datePicker, year, month, day);
                    datePicker.dialog = datePickerDialog;
                    // The same listener handles both the date choice and cancel. handled starts as
                    // false for each new dialog.
                    datePickerDialog.setOnCancelListener(datePicker);
                    picker.datePicker = datePicker;
                    datePicker.listener = pickerListener;
                    datePickerDialog.show();
                }
                return;
            }
            case 4:
                OSelectionField.e((OSelectionField) target);
                break;
            case 5:
                FloatingActionButton fab = (FloatingActionButton) target;
                if (fab.t != null) {
                    fab.t.onClick(fab);
                    break;
                }
                break;
            case 6:
                FloatingActionMenu menu = (FloatingActionMenu) target;
                boolean animate = menu.P;
                if (menu.n) {
                    menu.a(animate);
                    break;
                } else if (!menu.n) {
                    if (menu.j0 != 0) {
                        menu.h0.start();
                    }
                    if (menu.W) {
                        if (menu.c != null) {
                            menu.c.start();
                        } else {
                            menu.b.cancel();
                            menu.a_3.start();
                        }
                    }
                    menu.o = true;
                    int counter = 0;
                    int delay = 0;
                    // Children are walked from last to first, and each visible button is posted
                    // with a delay that grows by menu.M. With M = 50 and three visible buttons the
                    // delays are 0, 50 and 100. The final runnable is posted at (3 + 1) * 50 =
                    // 200, after the last button.
                    for (int i = menu.getChildCount() - 1; i >= 0; --i) {
                        View child = menu.getChildAt(i);
                        // GONE children neither count nor add delay. INVISIBLE ones still do.
                        if (child instanceof FloatingActionButton && child.getVisibility() != View.GONE) {
                            ++counter;
                            menu.p.postDelayed(new com.github.clans.fab.g(menu, (FloatingActionButton) child, animate, 0), delay);
                            delay += menu.M;
                        }
                    }
                    menu.p.postDelayed(new com.github.clans.fab.h_2(menu, 0), (counter + 1) * menu.M);
                    break;
                }
                break;
            case 7:
                com.google.android.material.datepicker.s_2 nav = (com.google.android.material.datepicker.s_2) target;
                if (nav.k == 2) {
                    nav.j(1);
                } else if (nav.k == 1) {
                    nav.j(2);
                }
                break;
            case 8:
                u menuView = (u) target;
                NavigationMenuItemView itemView = (NavigationMenuItemView) view;
                if (menuView.j != null) {
                    menuView.j.c = true;
                }
                MenuItemImpl itemData = itemView.getItemData();
                boolean invoked = menuView.d.performItemAction(itemData, menuView, 0);
                boolean handled = false;
                if (itemData != null && itemData.isCheckable() && invoked) {
                    menuView.j.b(itemData);
                    handled = true;
                }
                if (menuView.j != null) {
                    menuView.j.c = false;
                }
                if (handled) {
                    // The menu view is refreshed only when a checkable item was actually invoked.
                    menuView.updateMenuView(false);
                }
                break;
            case 9: {
                com.google.android.material.navigation.j navView = (com.google.android.material.navigation.j) target;
                com.google.android.material.navigation.h_2 menuItemView = (com.google.android.material.navigation.h_2) view;
                MenuItem navItemData = menuItemView.getItemData();
                if (!navView.I.performItemAction(navItemData, navView.H, 0)) {
                    navItemData.setChecked(true);
                    break;
                }
                break;
            }
            case 10:
                TagGroup tagGroup = (TagGroup) target;
                tagGroup.submitTag();
                break;
            case 11:
                LogoutDialog logoutDialog = (LogoutDialog) target;
                try {
                    // The flag is cleared first, so it is reset even if a later step throws. Any
                    // exception is only logged.
                    LogoutDialog.isLogoutActive = false;
                    logoutDialog.activityRef.get().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    logoutDialog.activityRef.get().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
                    // The dialog is cancelled before its activity is finished.
                    logoutDialog.getDialog().cancel();
                    logoutDialog.activityRef.get().finish();
                } catch (Exception e) {
                    AppLog.error("AbmeldenDialog", e);
                }
                break;
            case 12:
                ((VoucherDialog) target).scanner.sunmiScan();
                break;
            case 13:
                ((VoucherInputDialog) target).scanner.sunmiScan();
                break;
            case 14:
                CheckBox autoPrintCheckbox = (CheckBox) view;
                // By the time onClick runs, the CheckBox has already toggled, so the notice
                // appears only when auto print is being switched on.
                if (autoPrintCheckbox.isChecked()) {
                    ToastHelper.makeText(PrintDialogFragment.activityRef.get(),
                            ((PrintDialogFragment) target).getResources().getString(R.string.auto_drucken_notice),
                            Toast.LENGTH_LONG).show();
                }
                break;
            case 15:
                PopupWindow popup = (PopupWindow) target;
                popup.dismiss();
                break;
            case 16:
                NavigationDrawerFragment drawerFragment2 = (NavigationDrawerFragment) target;
                UserSession.getInstance(drawerFragment2.getActivity().getApplicationContext()).setTimestamp(0L);
                if (drawerFragment2.drawerLayout != null) {
                    drawerFragment2.drawerLayout.closeDrawer(drawerFragment2.drawerView);
                }
                ((MyFragmentActivityAuthentication) drawerFragment2.getActivity()).showAuthenticationDlg();
                break;
            case 17: {
                CheckBox checkbox2 = (CheckBox) view;
                // The tag must be a Long product id. A null tag throws NullPointerException on
                // unboxing.
                long productId = (Long) checkbox2.getTag();
                TaskDispatcher adapter2 = ((BestellungExpandableAdapter) target).helper;
                CheckBox box = checkbox2;
                boolean checked = box.isChecked();
                ProductManagementFragment mgr = (ProductManagementFragment) adapter2.target;
                // The database is written before the in-memory list, so the checkbox state is
                // stored even when no adapter exists.
                mgr.database.ProduktVerwaltungVerfuegbarkeit(productId, checked);
                if (mgr.adapter != null) {
                    List<ProduktgruppeGroup> groups = ((BestellungExpandableAdapter) mgr.adapter).allGroups;
                    int groupIndex = 0;
                    // only the first matching entry is updated
                    groupLoop:
                    while (groupIndex < groups.size()) {
                        ProduktgruppeGroup group2 = groups.get(groupIndex);
                        int childIndex = 0;
                        while (childIndex < group2.children.size()) {
                            ProduktEntry entry = group2.children.get(childIndex);
                            if (entry.id == productId) {
                                entry.checked = checked;
                                break groupLoop;
                            }
                            childIndex += 1;
                        }
                        groupIndex += 1;
                    }
                }
                // anyChanges is set even when no matching entry or adapter was found.
                mgr.anyChanges = true;
                break;
            }
            case 18: {
                MaskedFieldFragment maskedFragment = (MaskedFieldFragment) target;
                FragmentActivity activity = maskedFragment.getActivity();
                NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
                // getDefaultAdapter returns null on devices without NFC. The missing case is
                // checked before the disabled case.
                if (nfcAdapter == null) {
                    ToastHelper.makeText(activity, R.string.nfc_keine_funktion, Toast.LENGTH_SHORT).show();
                } else if (!nfcAdapter.isEnabled()) {
                    ToastHelper.makeText(activity, R.string.nfc_deaktiviert, Toast.LENGTH_SHORT).show();
                } else {
                    // The user is persisted before the write dialog opens.
                    maskedFragment.persistUser(maskedFragment.user.actID, true);
                    String userName = maskedFragment.userNameInput.getText().toString();
                    String pin = maskedFragment.passwordInput.getText().toString();
                    AppLog.info("WriteNFCDialog", "newInstance()");
                    WriteNfcDialog newInstance = new WriteNfcDialog();
                    Bundle args = new Bundle();
                    // Name and PIN travel as fragment arguments, so they survive recreation of the
                    // dialog.
                    args.putString("user_name", userName);
                    args.putString("pwd", pin);
                    newInstance.setArguments(args);
                    newInstance.show(maskedFragment.getActivity().getSupportFragmentManager(), "WriteNFCDialog");
                }
                break;
            }
            case 19:
                HappyHourDialog dialog2 = (HappyHourDialog) target;
                if (view.getId() == dialog2.positiveButton.getId()) {
                    // The positive button closes the dialog only with a valid price and a selected
                    // id above 0. Otherwise it stays open.
                    if (dialog2.priceInput.isValid() && dialog2.selectedId > 0L) {
                        try {
                            float price = Float.valueOf(dialog2.priceInput.getText().toString());
                            dialog2.db.setProduktHappHour(dialog2.productId, price, dialog2.selectedId);
                        } catch (Exception e) {
                        }
                        HappyHourDialog.hideKeyboard(dialog2);
                        dialog2.dialog.cancel();
                    }
                } else {
                    // Only the negative button deletes the happy hour. Any other button just
                    // closes the dialog.
                    if (view.getId() == dialog2.negativeButton.getId()) {
                        dialog2.db.delProduktHappHour(dialog2.productId);
                    }
                    HappyHourDialog.hideKeyboard(dialog2);
                    dialog2.dialog.cancel();
                }
                break;
            case 20:
                PrinterEditFragment editFragment = (PrinterEditFragment) target;
                FragmentManager fragmentManager = editFragment.getActivity().getSupportFragmentManager();
                AppContextHolder printerDataStore = editFragment.producerSpinner;
                DialogFragment searchDialog = new PrinterSearchDialog();
                // The data store reaches the dialog through a static field, set before show.
                PrinterSearchDialog.printerDataStore = printerDataStore;
                searchDialog.show(fragmentManager, "PrinterSearchDialog");
                break;
            case 21:
                OptionGroupFragment optionFragment = (OptionGroupFragment) target;
                optionFragment.listView.requestFocus();
                // Focus moves to the list before the task starts. groupId is the task's parameter.
                new OptionTask(optionFragment, 0).execute(optionFragment.groupId);
                break;
            case 22:
                LicenseExpiredActivity licenseActivity = (LicenseExpiredActivity) target;
                // finish() only schedules the close, so this activity can still start the next
                // one.
                licenseActivity.finish();
                Intent licenseIntent = new Intent(licenseActivity.self, MenuLizensEingabeActivity.class);
                licenseIntent.putExtra("force_activity_creation", true);
                licenseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                licenseActivity.startActivity(licenseIntent);
                break;
            default:
                ((SQLAlertActity) target).finish();
                break;
        }
    }
}
