/*
 * Edits the point-of-sale configuration screen: business details kept as keys in the local
 * database, a primary and a secondary currency, mail settings, an automatic close time and a
 * forced demo mode. onCreateView binds the views and their listeners, and onActivityCreated builds
 * the currency list, attaches it to both spinners, then loads stored values and sets which inputs
 * are enabled. A text field is stored one at a time when the user presses Done or Enter, or when
 * the field loses focus. saveAndCleanUp writes every field at once. In cloud mode the business and
 * currency inputs are read-only.
 */
package com.velralor.pos.guimenu;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.andreabaccega.widget.FormEditText;
import com.branovex.core.account.OdooLogin;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.common.CKonfigInfo;
import com.velralor.pos.common.ObscuredSharedPreferences;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.guihelper.MyFragmentActivity;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import me.drakeet.support.toast.ToastCompat;

/**
 * Acts as both the editor-action and the focus-change listener for its text fields, and both paths
 * end in changeInput.
 */
public class MenuKonfigurationEingabeFragment extends SubMenuFragment implements TextView.OnEditorActionListener, View.OnFocusChangeListener {

    public static final String TAG = "MenuKonfigurationEingabeFragment";

    /**
     * Set in onActivityCreated, so loadData, saveData and changeInput can only run after that
     * point.
     */
    private DatenbankzugriffLokalAdmin mLokalDB;
    private EditText mLokalEt;
    private FormEditText mUidEt, mAdresseEt, mTelEt, mMailEt, mFooterEt, mFirmaEt, mCurrency2FactorEt;
    private FormEditText mMailHost, mMailUser, mMailPwd,  mMailFrom,  mMailTo;
    private CheckBox mMailAutoSendCb;
    private CheckBox mAutoCloseCb;
    private TextView mAutoCloseTv;
    private Spinner mCurrencySp, mCurrency2Sp;
    /**
     * Both adapters wrap the same currency list, so the two spinners always offer identical
     * choices.
     */
    private ArrayAdapter<String> currency_ad, currency_ad2;
    /**
     * Maps each currency string from PreisRunden.transformLocaleToString to the toString() of the
     * first locale that produced it. Insertion order is kept, so spinner order follows
     * supportedLocale, and a later locale with the same currency string does not replace the
     * earlier one.
     */
    private LinkedHashMap<String, String> locales_hash;
    /**
     * Force-demo toggle whose state lives in the application object, not in this fragment.
     */
    private ToggleButton mTb;

    private static final Locale SWISS = new Locale("ch", "CH");
    private static final Locale ROMANIA = new Locale("ro", "RO");
    private static final Locale DANISH = new Locale("da", "DK");
    private static final Locale POLAND = new Locale("pl", "PL");
    /**
     * Created in onActivityCreated; the change-check callback installed in onResume calls it.
     */
    private MenuButtonStatus StatusCheck;

    /**
     * Order here sets the order of both currency spinners; a locale whose conversion throws is
     * left out.
     */
    private static final Locale[] supportedLocale = {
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
            SWISS,
            ROMANIA,
            DANISH,
            POLAND
    };

    /**
     * Linear scan that returns the first adapter position whose item equals value, or -1 when
     * nothing matches. value must not be null, because value.equals is called on it.
     */
    private int getIDByValue(ArrayAdapter<String> sp, String value) {
        int idx = -1;
        for (int i=0; i< sp.getCount(); i++) {
            if (value.equals(sp.getItem(i))){
                idx=i;
                break;
            }
        }
        return idx;
    }

    /**
     * Cloud mode disables all ten business and currency inputs. Otherwise they are enabled, except
     * the primary currency, which stays locked when the host activity reports a runtime call. The
     * mail fields, the checkboxes and the toggle are not changed here.
     */
    private void setInputsEnabled() {
        if (orderup.isCloudSupported(getActivity())) {
            mCurrencySp.setEnabled(false);
            mCurrency2Sp.setEnabled(false);
            mLokalEt.setEnabled(false);
            mFirmaEt.setEnabled(false);
            mUidEt.setEnabled(false);
            mAdresseEt.setEnabled(false);
            mTelEt.setEnabled(false);
            mMailEt.setEnabled(false);
            mFooterEt.setEnabled(false);
            mCurrency2FactorEt.setEnabled(false);
        }
        else {
            // Casts the host to MyFragmentActivity, so this fragment must be hosted by one.
            if (((MyFragmentActivity) getActivity()).mRuntimeCall) {
                mCurrencySp.setEnabled(false);
            }
            else
            {
                mCurrencySp.setEnabled(true);
            }
            mCurrency2Sp.setEnabled(true);
            mLokalEt.setEnabled(true);
            mFirmaEt.setEnabled(true);
            mUidEt.setEnabled(true);
            mAdresseEt.setEnabled(true);
            mTelEt.setEnabled(true);
            mMailEt.setEnabled(true);
            mFooterEt.setEnabled(true);
            mCurrency2FactorEt.setEnabled(true);
        }
    }

    /**
     * Writes every field in one pass without running testValidity, unlike changeInput. Currencies
     * are not written here because the spinner listeners already store each selection as it
     * happens.
     */
    private void saveData() {
        mLokalDB.setKonfigValue("Lokal", mLokalEt.getText().toString(), "");
        mLokalDB.setKonfigValue("UID", mUidEt.getText().toString(), "");
        mLokalDB.setKonfigValue("Adresse", mAdresseEt.getText().toString(), "");
        mLokalDB.setKonfigValue("Tel", mTelEt.getText().toString(), "");
        mLokalDB.setKonfigValue("Mail", mMailEt.getText().toString(), "");
        mLokalDB.setKonfigValue("Footer", mFooterEt.getText().toString(), "");
        mLokalDB.setKonfigValue("Firma", mFirmaEt.getText().toString(), "");
        mLokalDB.setKonfigValue("Waehrung2Factor", mCurrency2FactorEt.getText().toString(), "");

        // Mail strings go through the ObscuredSharedPreferences wrapper, while the booleans and
        // the close time go to the plain default preferences.
        setStrSecurePref("mail_host", mMailHost.getText().toString());
        setStrSecurePref("mail_user", mMailUser.getText().toString());
        setStrSecurePref("mail_pwd", mMailPwd.getText().toString());
        setStrSecurePref("mail_from",  mMailFrom.getText().toString());
        setStrSecurePref("mail_to",  mMailTo.getText().toString());
        setBooleanPref("mail_auto_send", mMailAutoSendCb.isChecked());
        setBooleanPref("auto_close", mAutoCloseCb.isChecked());
        // Stores the displayed text: either "HH:mm" from the time picker or an empty string after
        // the checkbox was cleared.
        setStringPref("auto_close_time", mAutoCloseTv.getText().toString());
    }

    /**
     * Selects the stored temporary currency. If it is not in the list, the currency derived from
     * the device's default locale is selected. If neither matches, the spinner keeps its current
     * item. Selecting an item fires the listener from onActivityCreated, which writes that choice
     * back as the temporary currency.
     */
    private void loadData() {

        //Currency
        String waehrung = DatenbankzugriffLokalAdmin.getWaehrung_tmp();
        int id_waehrung = getIDByValue(currency_ad, waehrung);
        if (id_waehrung != -1) {
            mCurrencySp.setSelection(id_waehrung);
        }
        else {
            //Get default based on ROM Settings
            Locale loc = Locale.getDefault();
            String default_waehrung =  PreisRunden.transformLocaleToString(loc);
            id_waehrung = getIDByValue(currency_ad, default_waehrung);
            if (id_waehrung != -1) {
                mCurrencySp.setSelection(id_waehrung);
            }
        }
        waehrung = DatenbankzugriffLokalAdmin.getWaehrung2_tmp();
        id_waehrung = getIDByValue(currency_ad2, waehrung);
        if (id_waehrung != -1) {
            mCurrency2Sp.setSelection(id_waehrung);
        }
        else {
            //Get default based on ROM Settings
            Locale loc = Locale.getDefault();
            String default_waehrung =  PreisRunden.transformLocaleToString(loc);
            id_waehrung = getIDByValue(currency_ad2, default_waehrung);
            if (id_waehrung != -1) {
                mCurrency2Sp.setSelection(id_waehrung);
            }
        }

        // getKonfigValue returns null for a missing key, and that field is then left as it is; the
        // new CKonfigInfo is only a placeholder that is overwritten right away.
        CKonfigInfo tmp_ki = new CKonfigInfo();
        tmp_ki = mLokalDB.getKonfigValue("Lokal");
        if (tmp_ki != null) {
            mLokalEt.setText(tmp_ki.Value);
        }
        tmp_ki = mLokalDB.getKonfigValue("Firma");
        if (tmp_ki != null) {
            mFirmaEt.setText(tmp_ki.Value);
        }
        tmp_ki = mLokalDB.getKonfigValue("UID");
        if (tmp_ki != null) {
            mUidEt.setText(tmp_ki.Value);
        }
        tmp_ki = mLokalDB.getKonfigValue("Adresse");
        if (tmp_ki != null) {
            mAdresseEt.setText(tmp_ki.Value);
        }
        tmp_ki = mLokalDB.getKonfigValue("Tel");
        if (tmp_ki != null) {
            mTelEt.setText(tmp_ki.Value);
        }
        tmp_ki = mLokalDB.getKonfigValue("Mail");
        if (tmp_ki != null) {
            mMailEt.setText(tmp_ki.Value);
        }
        tmp_ki = mLokalDB.getKonfigValue("Footer");
        if (tmp_ki != null) {
            mFooterEt.setText(tmp_ki.Value);
        }
        tmp_ki = mLokalDB.getKonfigValue("Waehrung2Factor");
        if (tmp_ki != null) {
            mCurrency2FactorEt.setText(tmp_ki.Value);
        }
        // Each read falls back to an empty string when the key is missing or the read fails.
        mMailHost.setText(getStrSecurePref("mail_host"));
        mMailUser.setText(getStrSecurePref("mail_user"));
        mMailPwd.setText(getStrSecurePref("mail_pwd"));
        mMailFrom.setText( getStrSecurePref("mail_from"));
        mMailTo.setText(getStrSecurePref("mail_to"));
        mMailAutoSendCb.setChecked(getBooleanPref("mail_auto_send"));
        mAutoCloseCb.setChecked(getBooleanPref("auto_close"));
        // Keeps the time field enabled only while auto-close is checked, the same rule the
        // checkbox click handler applies.
        mAutoCloseTv.setEnabled(mAutoCloseCb.isChecked());
        mAutoCloseTv.setText(getStringPref("auto_close_time"));
    }

    /**
     * No arguments bundle is set; all state is read from storage in onActivityCreated.
     */
    public static MenuKonfigurationEingabeFragment newInstance() {
        MenuKonfigurationEingabeFragment fragment = new MenuKonfigurationEingabeFragment();
        return fragment;
    }

    public MenuKonfigurationEingabeFragment() {

    }

    @Override
    public void onResume() {
        // Installed before super.onResume(); the callback returns whatever MenuButtonStatus
        // computes for the configuration screen.
        setCheckForChangeListener(new SubMenuFragment.OnCheckForChangeListener() {

            @Override
            public BigInteger onCheckForChange() {

                return StatusCheck.checkForChangesKonfiguration();

            }
        });
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so every view field is already bound. The adapters must be
        // attached before loadData so that getIDByValue can find the stored currencies.
        super.onActivityCreated(savedInstanceState);

        mLokalDB = DatenbankzugriffLokalAdmin.getInstance(getActivity().getApplicationContext());
        StatusCheck = new MenuButtonStatus(getActivity().getApplicationContext());
        //Spinner für Waehrung
        locales_hash = new LinkedHashMap<String, String>();
        // A locale whose currency conversion throws is skipped silently, so the list may be
        // shorter than supportedLocale.
        for (Locale l: supportedLocale) {
            try {
                String cur = PreisRunden.transformLocaleToString(l);
                if (!locales_hash.containsKey(cur)) {
                    locales_hash.put(cur, l.toString());
                }
            }
            catch (Exception ex) {
            }
        }
        ArrayList<String> currencies = new ArrayList<String>((locales_hash.keySet()));
        currency_ad = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, currencies);
        currency_ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCurrencySp.setAdapter(currency_ad);
        mCurrencySp.setPromptId(R.string.txt_Waehrung);
        mCurrencySp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Stores the chosen currency name and its locale string in the database as soon as
                // the selection changes.
                String currencyName = currency_ad.getItem(position);
                String currencyLocale = locales_hash.get(currencyName);
                mLokalDB.setWaehrung_tmp(currencyName, currencyLocale);

            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        currency_ad2 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, currencies);
        currency_ad2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCurrency2Sp.setAdapter(currency_ad2);
        mCurrency2Sp.setPromptId(R.string.txt_Waehrung);
        mCurrency2Sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Same as the primary spinner but for the secondary currency; its exchange factor
                // comes from mCurrency2FactorEt.
                String currency2Name = currency_ad2.getItem(position);
                String currencyLocale = locales_hash.get(currency2Name);
                mLokalDB.setWaehrung2_tmp(currency2Name, currencyLocale);

            }


            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Order matters: load values first, then apply the enabled state, then recompute the
        // change status from what was loaded.
        loadData();
        setInputsEnabled();
        intCheckForChanges();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only binds views and attaches listeners here; data is loaded later, once the database
        // handle exists.
        View rootView = inflater.inflate(R.layout.menu_konfiguration_eingabe, container, false);
        //Spinner für Waehrung
        mCurrencySp = (Spinner) rootView.findViewById(R.id.k_konf_waehrung_eingabe);
        mCurrency2Sp = (Spinner) rootView.findViewById(R.id.k_konf_waehrung_eingabe_2);
        mTb = (ToggleButton) rootView.findViewById(R.id.k_konf_forceDemo);
        mLokalEt = (EditText) rootView.findViewById(R.id.k_konf_lokal_eingabe);
        mUidEt = (FormEditText) rootView.findViewById(R.id.k_konf_uid_eingabe);
        mAdresseEt = (FormEditText) rootView.findViewById(R.id.k_konf_adresse_eingabe);
        mTelEt = (FormEditText) rootView.findViewById(R.id.k_konf_tel_eingabe);
        mMailEt = (FormEditText) rootView.findViewById(R.id.k_konf_mail_eingabe);
        mFooterEt = (FormEditText) rootView.findViewById(R.id.k_konf_footer_eingabe);
        mFirmaEt = (FormEditText) rootView.findViewById(R.id.k_konf_firma_eingabe);

        mMailHost = (FormEditText) rootView.findViewById(R.id.k_konf_mail_host_eingabe);
        mMailUser = (FormEditText) rootView.findViewById(R.id.k_konf_mail_user_eingabe);
        mMailPwd = (FormEditText) rootView.findViewById(R.id.k_konf_mail_pwd_eingabe);
        mMailFrom = (FormEditText) rootView.findViewById(R.id.k_konf_mail_from_eingabe);
        mMailTo = (FormEditText) rootView.findViewById(R.id.k_konf_mail_to_eingabe);

        mMailAutoSendCb = (CheckBox) rootView.findViewById(R.id.k_konf_mail_autosend);

    mAutoCloseCb = (CheckBox) rootView.findViewById(R.id.k_konf_auto_close);
    mAutoCloseTv = (TextView) rootView.findViewById(R.id.k_konf_auto_close_eingabe);

        mCurrency2FactorEt = (FormEditText) rootView.findViewById(R.id.k_konf_waehrung_et_eingabe_2);

        //Runtime Params
        if (((MyFragmentActivity) this.getActivity()).mRuntimeCall) {
            mCurrencySp.setEnabled(false);
            mTb.setEnabled(false);
        }

        // FORCE Demo Mode
        mTb.setChecked(((orderup) getActivity().getApplicationContext()).getForceDemo());
        mTb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Turning demo mode on is always allowed. Turning it off needs
                // getIntLicenseStatus() to be true. Otherwise a toast appears and the toggle is
                // forced back on, which calls this listener again with isChecked true and sets the
                // flag to true once more.
                if (isChecked) {
                    ((orderup) getActivity().getApplicationContext()).setForceDemo( true);
                    refreshActionBar();

                } else {
                    if (((orderup) getActivity().getApplicationContext()).getIntLicenseStatus() && !isChecked) {
                        ((orderup) getActivity().getApplicationContext()).setForceDemo( false);
                        refreshActionBar();
                    } else if (!isChecked) {
                        ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_srv_l_lizens_resume), Toast.LENGTH_SHORT).show();
                        buttonView.setChecked(true);
                        refreshActionBar();
                    }
                }


            }
        });

        // The picker opens only while auto-close is checked, so an empty time cannot be set when
        // the feature is off.
        Button btAutoClose = (Button) rootView.findViewById(R.id.k_konf_auto_close_bt);
        btAutoClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mAutoCloseCb.isChecked()) {
                    showTimePicker(mAutoCloseTv, false);
                }
            }
        });

        mAutoCloseTv.setEnabled(mAutoCloseCb.isChecked());

        // Clearing the checkbox also clears the time. Checking it is refused when the cash book is
        // enabled and its validation is not switched off. For example, enabled=true with
        // noValidation=false shows the error and unchecks the box.
        mAutoCloseCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean autoCloseChecked = mAutoCloseCb.isChecked();
                mAutoCloseTv.setEnabled(autoCloseChecked);
                if (!autoCloseChecked) {
                    mAutoCloseTv.setText("");
                } else if (OdooLogin.getCashBookEnabled(getActivity().getApplicationContext()) && !OdooLogin.getCashBookNoValiditaion(getActivity().getApplicationContext())) {
                    ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_srv_l_lizens_autoclose_error), Toast.LENGTH_LONG).show();
                    mAutoCloseCb.setChecked(false);
                    mAutoCloseTv.setEnabled(false);
                }
            }
        });

        // Routes every business and currency-factor field through onEditorAction and
        // onFocusChange.
        mLokalEt.setOnEditorActionListener(this);
        mLokalEt.setOnFocusChangeListener(this);
        mFirmaEt.setOnEditorActionListener(this);
        mFirmaEt.setOnFocusChangeListener(this);
        mUidEt.setOnEditorActionListener(this);
        mUidEt.setOnFocusChangeListener(this);
        mAdresseEt.setOnEditorActionListener(this);
        mAdresseEt.setOnFocusChangeListener(this);
        mTelEt.setOnEditorActionListener(this);
        mTelEt.setOnFocusChangeListener(this);
        mMailEt.setOnEditorActionListener(this);
        mMailEt.setOnFocusChangeListener(this);
        mFooterEt.setOnEditorActionListener(this);
        mFooterEt.setOnFocusChangeListener(this);
        mCurrency2FactorEt.setOnEditorActionListener(this);
        mCurrency2FactorEt.setOnFocusChangeListener(this);

        // Disables the cloud-managed inputs as soon as the view exists; setInputsEnabled applies
        // the same rule again after loading.
        if (orderup.isCloudSupported(getActivity())) {
            mCurrencySp.setEnabled(false);
            mCurrency2Sp.setEnabled(false);
            mLokalEt.setEnabled(false);
            mFirmaEt.setEnabled(false);
            mUidEt.setEnabled(false);
            mAdresseEt.setEnabled(false);
            mTelEt.setEnabled(false);
            mMailEt.setEnabled(false);
            mFooterEt.setEnabled(false);
            mCurrency2FactorEt.setEnabled(false);
        }


        return rootView;
    }

    /**
     * Prefills the dialog from the field's current "HH:mm" text and falls back to 00:00 when that
     * text does not parse, for example when it is empty. The dialog is always in 24-hour mode. If
     * anything throws while building it, no dialog is shown.
     */
    private void showTimePicker( final TextView tv, boolean AM_PM_SCALE) {

        Locale loc = getResources().getConfiguration().locale;
        // Uses the locale from the resource configuration, not Locale.getDefault().
        SimpleDateFormat df = new SimpleDateFormat("HH:mm", loc);
        Date dateTime = null;

        try {
            dateTime = df.parse(tv.getText().toString());
        } catch (Exception e) {
            try {
                dateTime = df.parse("00:00");
            } catch (ParseException e1) {
                //will not happen
            }
        }

        try {
            // Pulls hour and minute from the parsed time; for "23:45" the dialog opens at 23 and
            // 45.
            Calendar calendar = Calendar.getInstance(loc);
            calendar.setTime(dateTime);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            // always shown in 24-hour mode
            TimePickerDialog timePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
                    // Zero-pads both parts, so hour 7 and minute 5 become "07:05", the same format
                    // showTimePicker parses.
                    String hh = String.format("%02d", selectedHour);
                    String mm = String.format("%02d", selectedMinute);
                    String tmp = hh  + ":" + mm;
                    tv.setText(tmp);
                }
            }, hour, minute, true);
            timePicker.show();
        }
        catch (Exception exi) {

        }
    }

    /**
     * Recomputes the change status, then asks the host to refresh. Both instanceof checks run on
     * their own, so a host matching both types is refreshed twice.
     */
    private void refreshActionBar() {
        intCheckForChanges();
        if (getActivity() instanceof SubMenuActivity) {
            ((SubMenuActivity) getActivity()).refresh();
        }
        if (getActivity() instanceof MenuActivity) {
            ((MenuActivity) getActivity()).refresh();
        }
    }


    @Override
    public void refreshData() {
        loadData();
        setInputsEnabled();
        intCheckForChanges();
    }

    /**
     * An invalid field returns false without storing anything; FormEditText's testValidity takes
     * care of the error display. A valid field has its error cleared, and its view id picks the
     * database key. An unknown id still recomputes the change status but returns false. A true
     * result tells onEditorAction that the action was consumed.
     */
    private boolean changeInput(FormEditText fet) {
        String value =null;
        value = fet.getText().toString();
        boolean bOK = fet.testValidity();
        if (bOK) {
            fet.setError(null);
        } else {
            return false;
        }
        switch (fet.getId()) {
            case R.id.k_konf_lokal_eingabe:
                mLokalDB.setKonfigValue("Lokal", value, "");
                break;
            case R.id.k_konf_uid_eingabe:
                mLokalDB.setKonfigValue("UID", value, "");
                break;
            case R.id.k_konf_adresse_eingabe:
                mLokalDB.setKonfigValue("Adresse", value, "");
                break;
            case R.id.k_konf_tel_eingabe:
                mLokalDB.setKonfigValue("Tel", value, "");
                break;
            case R.id.k_konf_mail_eingabe:
                mLokalDB.setKonfigValue("Mail", value, "");
                break;
            case R.id.k_konf_footer_eingabe:
                mLokalDB.setKonfigValue("Footer", value, "");
                break;
            case R.id.k_konf_firma_eingabe:
                mLokalDB.setKonfigValue("Firma", value, "");
                break;
            case R.id.k_konf_waehrung_et_eingabe_2:
                mLokalDB.setKonfigValue("Waehrung2Factor", value, "");
                break;
            default:
                intCheckForChanges();
                return false;
        }
        intCheckForChanges();
        return true;

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Handles IME Done, or a hardware Enter on key-down only, so one key press (which also
        // produces a key-up) stores the value once.
        if ((actionId == EditorInfo.IME_ACTION_DONE) || (event != null && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
            FormEditText fet =  null;
            try {
                // A view that is not a FormEditText fails this cast; returning false lets the
                // default editor handling proceed.
                fet = (FormEditText) v;
            }
            catch (Exception ex)
            {
                return false;
            }
            return changeInput(fet);
        }
        return false;

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Views that are not FormEditText are ignored.
        FormEditText fet = null;
        try {
            fet = (FormEditText) v;
        }
        catch (Exception ex)
        {
            return ;
        }
        // Validation runs both when a field gains focus and when it loses it, but the value is
        // stored only on losing focus.
        fet.testValidity();
        if (!hasFocus) {
            changeInput(fet);
        }
    }

    /**
     * Hides the keyboard by way of mLokalEt, then writes all fields. Any failure is only logged,
     * so the caller continues either way.
     */
    @Override
    public void saveAndCleanUp() {
        try {
            keyboardOn(getActivity().getApplicationContext(), mLokalEt, false);
            saveData();
            intCheckForChanges();
        } catch (Exception ex) {
            FileLogger.e(TAG, ex);
        }
    }

    /**
     * Reads through the same ObscuredSharedPreferences wrapper that setStrSecurePref writes with,
     * so both must keep using it for values to round-trip. Returns an empty string when the key is
     * missing or the read throws.
     */
    private String getStrSecurePref (String key) {
        String val =  "";
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            SharedPreferences prefs = new ObscuredSharedPreferences(getActivity().getApplicationContext(), sp);
            val = prefs.getString(key, "");
        }
        catch (Exception exi) {

        }
        return val;
    }

    private void setStrSecurePref (String key, String value) {
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            SharedPreferences prefs = new ObscuredSharedPreferences(getActivity().getApplicationContext(), sp);
            SharedPreferences.Editor ed = prefs.edit();
            // commit() writes synchronously, so the value is persisted before the method returns.
            ed.putString(key, value).commit();
        }
        catch (Exception exi) {

        }
    }

    /**
     * A missing key yields false; the initial true is returned only if the preference read itself
     * throws.
     */
    private  boolean getBooleanPref (String key) {
        boolean val =  true;
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            val = sp.getBoolean(key, false);
        }
        catch (Exception exi) {

        }
        return val;
    }

    /**
     * Plain default preferences, read back with getBooleanPref; failures are swallowed.
     */
    private void setBooleanPref (String key, boolean value) {
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            SharedPreferences.Editor ed = sp.edit();
            ed.putBoolean(key, value).commit();
        }
        catch (Exception exi) {

        }
    }

    /**
     * Returns an empty string for a missing key or a failed read, which leaves the auto-close time
     * field blank.
     */
    private String getStringPref (String key) {
        String val =  "";
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            val = sp.getString(key, "");
        }
        catch (Exception exi) {

        }
        return val;
    }

    /**
     * Plain default preferences, committed synchronously; failures are swallowed.
     */
    private void setStringPref (String key, String value) {
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            SharedPreferences.Editor ed = sp.edit();
            ed.putString(key, value).commit();
        }
        catch (Exception exi) {

        }
    }
}
