/*
 * Shows and stores a point-of-sale configuration screen: two currency spinners, shop details, mail
 * settings, the auto-send and auto-close options and a demo toggle. onCreateView binds the views
 * and listeners, and onActivityCreated builds the spinner adapters and calls populateFields.
 * populateFields reads shop details through DatenbankzugriffLokalAdmin and mail and auto-close
 * settings from the default SharedPreferences, with the mail settings going through an
 * ObscuredSharedPreferences wrapper. Single shop fields are written back by saveField when the
 * keyboard action finishes or focus leaves them, while onSaveState writes every field at once
 * through saveFields. updateEnabledState locks the shop fields when orderup.isCloudSupported
 * reports true.
 */
package app.menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;

import com.andreabaccega.widget.FormEditText;
import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.common.CKonfigInfo;
import com.velralor.pos.common.KeyboardHelper;
import com.velralor.pos.common.ObscuredSharedPreferences;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guimenu.MenuActivity;

import app.dialogs.CheckedChangeDispatcher;
import app.installation.SyncStatusTracker;
import app.log.AppLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

public class ConfigurationFragment extends SubMenuFragment implements TextView.OnEditorActionListener, View.OnFocusChangeListener {
    /**
     * Source of the currency spinner entries, in this order; onActivityCreated turns each locale
     * into a display key and keeps only the first locale for each key.
     */
    public static final Locale[] SUPPORTED_LOCALES = {
            Locale.CANADA_FRENCH,
            Locale.CHINA,
            Locale.CHINESE,
            Locale.ENGLISH,
            Locale.FRANCE,
            Locale.FRENCH,
            Locale.GERMAN,
            Locale.GERMANY,
            Locale.ITALIAN,
            Locale.ITALY,
            Locale.JAPAN,
            Locale.JAPANESE,
            Locale.KOREA,
            Locale.KOREAN,
            Locale.PRC,
            Locale.SIMPLIFIED_CHINESE,
            Locale.TAIWAN,
            Locale.TRADITIONAL_CHINESE,
            Locale.UK,
            Locale.US,
            new Locale("ch", "CH"),
            new Locale("ro", "RO"),
            new Locale("da", "DK"),
            new Locale("pl", "PL"),
    };

    public Spinner currencySpinner;
    public Spinner currency2Spinner;
    public ToggleButton forceDemoToggle;
    public ArrayAdapter currencyAdapter;
    public ArrayAdapter currency2Adapter;
    /**
     * Set in onActivityCreated, so populateFields, saveField and saveFields must not run before
     * then.
     */
    public DatenbankzugriffLokalAdmin dbAdmin;
    public SyncStatusTracker prefsHelper;
    public EditText localNameEdit;
    public FormEditText companyEdit;
    public FormEditText uidEdit;
    public FormEditText addressEdit;
    public FormEditText phoneEdit;
    public FormEditText mailEdit;
    public FormEditText footerEdit;
    public FormEditText mailHostEdit;
    public FormEditText mailUserEdit;
    public FormEditText mailPwdEdit;
    public FormEditText mailFromEdit;
    public FormEditText mailToEdit;
    public CheckBox autoSendCheck;
    public CheckBox autoCloseCheck;
    public TextView autoCloseTimeView;
    /**
     * Maps each spinner key to locale.toString(); it is a LinkedHashMap, so its key order, and
     * with it the spinner order, follows SUPPORTED_LOCALES.
     */
    public LinkedHashMap localeMap;
    public FormEditText factor2Edit;

    /**
     * Calls runPendingAction on the target, then asks the host activity to refresh. The two
     * instanceof checks are independent, so an activity of both types gets both calls, and a null
     * activity gets neither.
     */
    public static void notifyConfigChanged(ConfigurationFragment target) {
        target.runPendingAction();
        FragmentActivity activity = target.getActivity();
        if (activity instanceof SubMenuActivity) {
            ((SubMenuActivity) target.getActivity()).refreshContent();
        }
        if (activity instanceof MenuActivity) {
            ((MenuActivity) target.getActivity()).refreshFragments();
        }
    }

    /**
     * Linear search by equals; for example items ["A","B"] with value "B" returns 1, and a missing
     * value returns -1. A null value throws NullPointerException because value.equals is called
     * first.
     */
    public static int findAdapterPosition(ArrayAdapter adapter, String value) {
        for (int index = 0; index < adapter.getCount(); ++index) {
            if (value.equals(adapter.getItem(index))) {
                return index;
            }
        }

        return -1;
    }

    /**
     * Runs the same sequence as the end of onActivityCreated. Text from stored values overwrites
     * any unsaved edits in the matching views.
     */
    @Override
    public final void onRefreshContent() {
        this.populateFields();
        this.updateEnabledState();
        this.runPendingAction();
    }

    @Override
    public final void onSaveState() {
        // Any exception, including a null activity, is logged and stops the rest of the steps. If
        // it happens before saveFields, nothing is written; if it happens inside saveFields,
        // earlier writes are kept.
        try {
            Context context = this.getActivity().getApplicationContext();
            EditText focusedView = this.localNameEdit;
            this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            // Called with false for localNameEdit after the soft input mode is set to visible, and
            // before the fields are read.
            KeyboardHelper.toggleKeyboard(context, focusedView, false);
            this.saveFields();
            this.runPendingAction();
        } catch (Exception e) {
            AppLog.logException("MenuKonfigurationEingabeFragment", e);
        }

    }

    /**
     * Saves one field under a key chosen by its view id; these are the same keys that
     * populateFields reads and saveFields writes.
     */
    public final boolean saveField(FormEditText fieldView) {
        String fieldValue = fieldView.getText().toString();
        // testValidity leaves its own error on the view, so an invalid field returns false with
        // nothing written and the error still shown.
        if (!fieldView.testValidity()) {
            return false;
        } else {
            // Clears any error left by an earlier failed check before writing.
            fieldView.setError(null);
            switch (fieldView.getId()) {
                case R.id.lokalindv_waehrung2factor_edit:
                    dbAdmin.setKonfigValue("Waehrung2Factor", fieldValue, "");
                    runPendingAction();
                    return true;
                case R.id.lokalindv_local_edit:
                    dbAdmin.setKonfigValue("Lokal", fieldValue, "");
                    runPendingAction();
                    return true;
                case R.id.lokalindv_uid_edit:
                    dbAdmin.setKonfigValue("UID", fieldValue, "");
                    runPendingAction();
                    return true;
                case R.id.lokalindv_adresse_edit:
                    dbAdmin.setKonfigValue("Adresse", fieldValue, "");
                    runPendingAction();
                    return true;
                case R.id.lokalindv_footer_edit:
                    dbAdmin.setKonfigValue("Footer", fieldValue, "");
                    runPendingAction();
                    return true;
                case R.id.lokalindv_mail_edit:
                    dbAdmin.setKonfigValue("Mail", fieldValue, "");
                    runPendingAction();
                    return true;
                case R.id.lokalindv_firma_edit:
                    dbAdmin.setKonfigValue("Firma", fieldValue, "");
                    runPendingAction();
                    return true;
                case R.id.lokalindv_tel_edit:
                    dbAdmin.setKonfigValue("Tel", fieldValue, "");
                    runPendingAction();
                    return true;
                // Ids outside the switch, such as the mail fields, are not stored here; the
                // pending action still runs, but false is returned.
                default:
                    runPendingAction();
                    return false;
            }
        }
    }

    /**
     * Shows stored values in the views; it needs dbAdmin and both adapters, which
     * onActivityCreated creates first.
     */
    public final void populateFields() {
        String currencyLocale = DatenbankzugriffLokalAdmin.getWaehrung_tmp();
        // Selection rule: use the stored currency key if the adapter holds it, otherwise the key
        // for the device's default locale. If neither is found, the spinner keeps its current
        // selection. A programmatic setSelection can also fire the SpinnerSelectionListener
        // attached in onActivityCreated.
        int position = findAdapterPosition(currencyAdapter, currencyLocale);
        if (position != -1) {
            currencySpinner.setSelection(position);
        } else {
            currencyLocale = PreisRunden.transformLocaleToString(Locale.getDefault());
            position = findAdapterPosition(currencyAdapter, currencyLocale);

            if (position != -1) {
                currencySpinner.setSelection(position);
            }
        }

        // Same fallback as for the first spinner. Both adapters share one key list, so the same
        // keys can be found in either.
        String currency2Locale = DatenbankzugriffLokalAdmin.getWaehrung2_tmp();
        position = findAdapterPosition(currency2Adapter, currency2Locale);
        if (position != -1) {
            currency2Spinner.setSelection(position);
        } else {
            currency2Locale = PreisRunden.transformLocaleToString(Locale.getDefault());
            position = findAdapterPosition(currency2Adapter, currency2Locale);

            if (position != -1) {
                currency2Spinner.setSelection(position);
            }
        }

        CKonfigInfo configInfo = new CKonfigInfo();

        // Lokalname
        configInfo = this.dbAdmin.getKonfigValue("Lokal");
        // When getKonfigValue returns null the view keeps its current text; the same rule holds
        // for each key below.
        if (configInfo != null) {
            localNameEdit.setText(configInfo.Value);
        }

        // Firma
        configInfo = this.dbAdmin.getKonfigValue("Firma");
        if (configInfo != null) {
            companyEdit.setText(configInfo.Value);
        }

        // UID
        configInfo = this.dbAdmin.getKonfigValue("UID");
        if (configInfo != null) {
            uidEdit.setText(configInfo.Value);
        }

        // Adresse
        configInfo = this.dbAdmin.getKonfigValue("Adresse");
        if (configInfo != null) {
            addressEdit.setText(configInfo.Value);
        }

        // Tel
        configInfo = this.dbAdmin.getKonfigValue("Tel");
        if (configInfo != null) {
            phoneEdit.setText(configInfo.Value);
        }

        // Mail
        configInfo = this.dbAdmin.getKonfigValue("Mail");
        if (configInfo != null) {
            mailEdit.setText(configInfo.Value);
        }

        // Footer
        configInfo = this.dbAdmin.getKonfigValue("Footer");
        if (configInfo != null) {
            footerEdit.setText(configInfo.Value);
        }

        // waehrung2factor
        configInfo = this.dbAdmin.getKonfigValue("Waehrung2Factor");
        if (configInfo != null) {
            factor2Edit.setText(configInfo.Value);
        }

        // Each call falls back to an empty string on any exception, so a read failure clears the
        // view.
        this.mailHostEdit.setText(this.getSecurePreference("mail_host"));
        this.mailUserEdit.setText(this.getSecurePreference("mail_user"));
        this.mailPwdEdit.setText(this.getSecurePreference("mail_pwd"));
        this.mailFromEdit.setText(this.getSecurePreference("mail_from"));
        this.mailToEdit.setText(this.getSecurePreference("mail_to"));

        // Auto-Send
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            // A missing key leaves the box unchecked, but an exception (for example, no activity)
            // checks it; the same split applies to auto-close below.
            this.autoSendCheck.setChecked(prefs.getBoolean("mail_auto_send", false));
        } catch (Exception e) {
            this.autoSendCheck.setChecked(true);
        }

        // Auto-Close
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            this.autoCloseCheck.setChecked(prefs.getBoolean("auto_close", false));
        } catch (Exception e) {
            this.autoCloseCheck.setChecked(true);
        }
        // Done after the auto-close box is set, so the time view's enabled state follows the
        // stored auto-close flag.
        this.autoCloseTimeView.setEnabled(this.autoCloseCheck.isChecked());

        // Auto-Close-Time
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            this.autoCloseTimeView.setText(prefs.getString("auto_close_time", ""));
        } catch (Exception e) {
            // An exception clears the time view; a missing key also gives an empty string.
            this.autoCloseTimeView.setText("");
        }
    }

    /**
     * Reads one mail setting through ObscuredSharedPreferences, wrapped around the default
     * SharedPreferences; any exception yields an empty string.
     */
    public final String getSecurePreference(String key) {
        String result = "";
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            ObscuredSharedPreferences prefSec = new ObscuredSharedPreferences(getActivity().getApplicationContext(), prefs);
            result = prefSec.getString(key, "");
        } catch (Exception e) {
            result = "";
        }
        return result;
    }

    /**
     * Runs after onCreateView in the fragment lifecycle, so the spinners already exist when their
     * adapters are set here.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.dbAdmin = DatenbankzugriffLokalAdmin.getInstance(this.getActivity().getApplicationContext());
        this.prefsHelper = new SyncStatusTracker(this.getActivity().getApplicationContext());
        this.localeMap = new LinkedHashMap();
        Locale[] locales = SUPPORTED_LOCALES;

        for (Locale locale : locales) {
            // A locale whose key cannot be built is skipped, and a duplicate key keeps the first
            // locale; for example, Locale.CHINA and Locale.PRC are the same zh_CN locale in Java.
            try {
                String localeEntry = PreisRunden.transformLocaleToString(locale);
                if (!this.localeMap.containsKey(localeEntry)) {
                    this.localeMap.put(localeEntry, locale.toString());
                }
            } catch (Exception ex) {
                // skip
            }
        }

        // One key list backs both adapters, so both spinners offer the same entries in the same
        // order.
        ArrayList<String> localeList = new ArrayList(this.localeMap.keySet());
        this.currencyAdapter = new ArrayAdapter<>(this.getActivity(), android.R.layout.simple_spinner_item, localeList);
        this.currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.currencySpinner.setAdapter(this.currencyAdapter);
        this.currencySpinner.setPromptId(R.string.fragment_menuapplication_spinner);
        // Listeners are attached before populateFields, so the selection it makes can reach them.
        this.currencySpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 0));
        this.currency2Adapter = new ArrayAdapter<>(this.getActivity(), android.R.layout.simple_spinner_item, localeList);
        this.currency2Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.currency2Spinner.setAdapter(this.currency2Adapter);
        this.currency2Spinner.setPromptId(R.string.fragment_menuapplication_spinner);
        this.currency2Spinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 1));

        // Needs dbAdmin and both adapters from the steps above.
        this.populateFields();
        this.updateEnabledState();
        this.runPendingAction();
    }

    /**
     * Binds the layout views to the fields and attaches listeners. Field contents are filled
     * later, in onActivityCreated.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menuapplication_konfiguration_eingabe, container, false);
        this.currencySpinner = view.findViewById(R.id.lokalindv_waehrung_spinner);
        this.currency2Spinner = view.findViewById(R.id.lokalindv_waehrung2_spinner);
        this.forceDemoToggle = view.findViewById(R.id.lokalindv_demomode_toggle);
        this.localNameEdit = view.findViewById(R.id.lokalindv_local_edit);
        this.uidEdit = view.findViewById(R.id.lokalindv_uid_edit);
        this.addressEdit = view.findViewById(R.id.lokalindv_adresse_edit);
        this.phoneEdit = view.findViewById(R.id.lokalindv_tel_edit);
        this.mailEdit = view.findViewById(R.id.lokalindv_mail_edit);
        this.footerEdit = view.findViewById(R.id.lokalindv_footer_edit);
        this.companyEdit = view.findViewById(R.id.lokalindv_firma_edit);
        this.mailHostEdit = view.findViewById(R.id.lokalindv_mail_host_edit);
        this.mailUserEdit = view.findViewById(R.id.lokalindv_mail_user_edit);
        this.mailPwdEdit = view.findViewById(R.id.lokalindv_mail_pwd_edit);
        this.mailFromEdit = view.findViewById(R.id.lokalindv_mail_from_edit);
        this.mailToEdit = view.findViewById(R.id.lokalindv_mail_to_edit);
        this.autoSendCheck = view.findViewById(R.id.lokalindv_mail_autosend_check);
        this.autoCloseCheck = view.findViewById(R.id.local_auto_tabclosing_check);
        this.autoCloseTimeView = view.findViewById(R.id.local_auto_tabclosing_time);
        this.factor2Edit = view.findViewById(R.id.lokalindv_waehrung2factor_edit);
        // In a runtime call the first currency spinner and the demo toggle start disabled.
        // updateEnabledState later keeps that spinner disabled, and it never touches the toggle.
        if (((MyFragmentActivity) getActivity()).mRuntimeCall) {
            this.currencySpinner.setEnabled(false);
            this.forceDemoToggle.setEnabled(false);
        }

        // The toggle starts from the application's force-demo flag, read through the orderup
        // application context.
        boolean manualCurrency = ((orderup)this.getActivity().getApplicationContext()).getForceDemo();
        this.forceDemoToggle.setChecked(manualCurrency);
        this.forceDemoToggle.setOnCheckedChangeListener(new CheckedChangeDispatcher(this, 3));
        Button cassaButton = view.findViewById(R.id.local_open_cassa_btn);
        cassaButton.setOnClickListener(new ClickActionListener(this, 0));
        // Uses the checkbox's state from the layout; populateFields sets it again from the stored
        // auto-close flag.
        this.autoCloseTimeView.setEnabled(this.autoCloseCheck.isChecked());
        this.autoCloseCheck.setOnClickListener(new ClickActionListener(this, 1));
        // Only these eight fields get editor and focus listeners, which matches the ids handled by
        // saveField; the mail fields are saved only by saveFields.
        this.localNameEdit.setOnEditorActionListener(this);
        this.localNameEdit.setOnFocusChangeListener(this);
        this.companyEdit.setOnEditorActionListener(this);
        this.companyEdit.setOnFocusChangeListener(this);
        this.uidEdit.setOnEditorActionListener(this);
        this.uidEdit.setOnFocusChangeListener(this);
        this.addressEdit.setOnEditorActionListener(this);
        this.addressEdit.setOnFocusChangeListener(this);
        this.phoneEdit.setOnEditorActionListener(this);
        this.phoneEdit.setOnFocusChangeListener(this);
        this.mailEdit.setOnEditorActionListener(this);
        this.mailEdit.setOnFocusChangeListener(this);
        this.footerEdit.setOnEditorActionListener(this);
        this.footerEdit.setOnFocusChangeListener(this);
        this.factor2Edit.setOnEditorActionListener(this);
        this.factor2Edit.setOnFocusChangeListener(this);

        // Same lock as updateEnabledState's first branch; the mail fields, checkboxes and demo
        // toggle stay editable.
        if (orderup.isCloudSupported(getActivity())) {
            this.currencySpinner.setEnabled(false);
            this.currency2Spinner.setEnabled(false);
            this.localNameEdit.setEnabled(false);
            this.companyEdit.setEnabled(false);
            this.uidEdit.setEnabled(false);
            this.addressEdit.setEnabled(false);
            this.phoneEdit.setEnabled(false);
            this.mailEdit.setEnabled(false);
            this.footerEdit.setEnabled(false);
            this.factor2Edit.setEnabled(false);
        }

        return view;
    }

    /**
     * Returns whether the action was handled; false lets the system handle the key as usual.
     */
    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only IME "done" or an Enter key press saves the field
        if (actionId != EditorInfo.IME_ACTION_DONE && (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
            return false;
        } else {
            FormEditText editText;

            try {
                // A view that is not a FormEditText fails the cast, and the call returns false.
                editText = (FormEditText) v;
            } catch (Exception e) {
                return false;
            }

            return this.saveField(editText);
        }
    }

    /**
     * Checks validity both when a field gains and when it loses focus, so an error can show as
     * soon as a field is entered; it saves only on loss.
     */
    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        FormEditText editText;

        try {
            // Views that are not FormEditText are ignored.
            editText = (FormEditText) v;
        } catch (Exception e) {
            return;
        }

        editText.testValidity();
        if (!hasFocus) {
            this.saveField(editText);
        }

    }

    @Override
    public final void onResume() {
        // Assigned before super.onResume(), so the superclass's resume handling already sees the
        // new holder.
        this.pendingAction = new FragmentHolder(this, 6);
        super.onResume();
    }

    /**
     * Writes all eight shop keys from the raw view text without calling testValidity, so an empty
     * field stores an empty string.
     */
    public final void saveFields() {
        this.dbAdmin.setKonfigValue("Lokal", this.localNameEdit.getText().toString(), "");
        this.dbAdmin.setKonfigValue("UID", this.uidEdit.getText().toString(), "");
        this.dbAdmin.setKonfigValue("Adresse", this.addressEdit.getText().toString(), "");
        this.dbAdmin.setKonfigValue("Tel", this.phoneEdit.getText().toString(), "");
        this.dbAdmin.setKonfigValue("Mail", this.mailEdit.getText().toString(), "");
        this.dbAdmin.setKonfigValue("Footer", this.footerEdit.getText().toString(), "");
        this.dbAdmin.setKonfigValue("Firma", this.companyEdit.getText().toString(), "");
        this.dbAdmin.setKonfigValue("Waehrung2Factor", this.factor2Edit.getText().toString(), "");

        // Each helper catches its own exceptions, so one failed write does not stop the rest.
        this.putSecurePreference("mail_host", this.mailHostEdit.getText().toString());
        this.putSecurePreference("mail_user", this.mailUserEdit.getText().toString());
        this.putSecurePreference("mail_pwd", this.mailPwdEdit.getText().toString());
        this.putSecurePreference("mail_from", this.mailFromEdit.getText().toString());
        this.putSecurePreference("mail_to", this.mailToEdit.getText().toString());
        this.putBooleanPreference("mail_auto_send", this.autoSendCheck.isChecked());
        this.putBooleanPreference("auto_close", this.autoCloseCheck.isChecked());
        // Stored as the text shown, so an empty view stores an empty string, which populateFields
        // later shows as empty.
        String autoCloseTime = this.autoCloseTimeView.getText().toString();
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                    this.getActivity().getApplicationContext()
            );
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("auto_close_time", autoCloseTime);
            // commit writes synchronously; its boolean result is not checked.
            editor.commit();
        } catch (Exception e) {
            // noop
        }
    }

    /**
     * Stores a flag in the default SharedPreferences and ignores any exception, such as a null
     * activity.
     */
    public final void putBooleanPreference(String key, boolean value) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            editor.commit();
        } catch (Exception e) {
            // noop
        }
    }

    /**
     * Sets which views can be edited: with cloud support every shop field and both spinners are
     * off. Otherwise all are on, except that the first spinner stays off during a runtime call.
     */
    public final void updateEnabledState() {
        boolean isManualTable = orderup.isCloudSupported(getActivity());
        if (isManualTable) {
            this.currencySpinner.setEnabled(false);
            this.currency2Spinner.setEnabled(false);
            this.localNameEdit.setEnabled(false);
            this.companyEdit.setEnabled(false);
            this.uidEdit.setEnabled(false);
            this.addressEdit.setEnabled(false);
            this.phoneEdit.setEnabled(false);
            this.mailEdit.setEnabled(false);
            this.footerEdit.setEnabled(false);
            this.factor2Edit.setEnabled(false);
        } else {
            if (((MyFragmentActivity) getActivity()).mRuntimeCall) {
                this.currencySpinner.setEnabled(false);
            } else {
                this.currencySpinner.setEnabled(true);
            }

            this.currency2Spinner.setEnabled(true);
            this.localNameEdit.setEnabled(true);
            this.companyEdit.setEnabled(true);
            this.uidEdit.setEnabled(true);
            this.addressEdit.setEnabled(true);
            this.phoneEdit.setEnabled(true);
            this.mailEdit.setEnabled(true);
            this.footerEdit.setEnabled(true);
            this.factor2Edit.setEnabled(true);
        }
    }

    /**
     * Mirror of getSecurePreference; the value is written through the same
     * ObscuredSharedPreferences wrapper, so the matching getter is used to read it back.
     */
    public final void putSecurePreference(String key, String value) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext());
            ObscuredSharedPreferences prefSec = new ObscuredSharedPreferences(this.getActivity().getApplicationContext(), prefs);
            SharedPreferences.Editor editor = prefSec.edit();
            editor.putString(key, value);
            // A failed commit and any exception are both ignored; the caller cannot tell whether
            // the value was stored.
            editor.commit();
        } catch (Exception e) {
            // noop
        }
    }
}
