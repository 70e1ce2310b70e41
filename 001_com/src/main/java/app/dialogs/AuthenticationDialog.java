/*
 * Shows a four-digit keypad dialog and sends the entry, the tmpDb flag and an optional tag text to
 * DialogTask through submitPin. onCreateDialog reads the fragment arguments, wires the keypad
 * buttons to onClick and creates an NfcTagHandler; onResume turns that handler's reader mode on
 * and onPause turns it off. onClick builds pin one digit at a time while pinPos counts the entered
 * digits, and the fourth digit submits. pin, pinPos and the slot texts are saved in
 * onSaveInstanceState and restored in onCreateDialog, so an entry in progress survives recreation.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.dispatch.TaskDispatcher;
import app.log.AppLog;
import app.logout.NfcTagHandler;
import app.toast.ToastHelper;

import com.velralor.pos.R;
import com.velralor.pos.common.CDBInitValues;
import com.velralor.pos.common.ConfigFile;

public class AuthenticationDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Filled only from the arg_init_values argument; it stays null when the dialog is shown
     * without arguments.
     */
    public CDBInitValues initValues = null;
    /**
     * Null when there are no arguments; submitPin treats null as false.
     */
    public Boolean tmpDb = null;
    /**
     * When null, onCreateDialog falls back to the default title string.
     */
    public String title = null;
    public DialogClickListener3 dialogCallback;
    public NfcTagHandler nfcHelper;
    public KeyEventListener activityCallback;
    
    /**
     * Digits typed so far, read as a decimal number, so leading zeros are lost: keys 0, 1, 2, 3
     * give 123, and only pinPos shows that four digits were entered.
     */
    public int pin = 0;
    /**
     * Number of digits entered, 0 to 4, which is also the index of the slot the next digit fills.
     */
    public int pinPos = 0;
    /**
     * Filled in onCreateDialog; onClick, updateDots and onSaveInstanceState all assume the four
     * views are set.
     */
    public final TextView[] pinViews = new TextView[4];

    public AuthenticationDialog() {}

    /**
     * The keypad path calls this with a null tag text.
     */
    public final void submitPin(FragmentActivity activity, String nfcTag) {
        ValueHolder valueHolder = new ValueHolder();
        valueHolder.count = pin;
        valueHolder.enabled = tmpDb == null ? false : tmpDb.booleanValue();
        valueHolder.text = nfcTag;
        new DialogTask(this, activity).execute(valueHolder);
    }

    public final PinDisplayUpdater keyListener = new PinDisplayUpdater(this, 1);
    /**
     * Handed to NfcTagHandler in onCreateDialog, so tag events reach this dialog through it.
     */
    public final TaskDispatcher nfcCallback = new TaskDispatcher(this, 20);

    /**
     * Gives the slot at pinPos one background and every other slot another; at pinPos 4 no slot
     * gets the first, because i stops at 3.
     */
    public final void updateDots() {
        for (int i = 0; i < 4; i++) {
            if (i == pinPos)
                pinViews[i].setBackgroundResource(2131231712);
            else
                pinViews[i].setBackgroundResource(2131231713);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getDialog() is non-null here because onCreateDialog has already run.
        getDialog().setOnKeyListener(new KeyDispatcher(this, 0));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that does not implement DialogClickListener3 fails attachment with a
        // ClassCastException that names the activity.
        try {
            dialogCallback = (DialogClickListener3) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement Listener");
        }

        // KeyEventListener is optional; when the cast fails, activityCallback stays null.
        try {
            activityCallback = (KeyEventListener) activity;
        } catch (ClassCastException exception) {
            // ignore
        }
    }

    @Override
    public void onClick(View view) {
        // digit entered by the key; null removes the last digit
        Integer value = 0;
        switch (view.getId()) {
            case R.id.dlg_pin_bt_1:
                value = 1;
                break;

            case R.id.dlg_pin_bt_2:
                value = 2;
                break;

            case R.id.dlg_pin_bt_3:
                value = 3;
                break;

            case R.id.dlg_pin_bt_4:
                value = 4;
                break;

            case R.id.dlg_pin_bt_5:
                value = 5;
                break;

            case R.id.dlg_pin_bt_6:
                value = 6;
                break;

            case R.id.dlg_pin_bt_7:
                value = 7;
                break;

            case R.id.dlg_pin_bt_8:
                value = 8;
                break;

            case R.id.dlg_pin_bt_9:
                value = 9;
                break;

            case R.id.dlg_pin_bt_del:
                // Delete on an empty entry returns early, so pinPos never goes negative.
                if(pinPos == 0)
                    return;
                value = null;
                break;

            default:
                // any other key enters 0
                break;
        }
        try {
            if(value == null) {
                // Step back first so pinPos points at the last filled slot; integer division then
                // drops the last digit, e.g. 472 becomes 47.
                --pinPos;
                pinViews[pinPos].setText("");
                pin /= 10;
            } else {
                // Writes the digit into the slot at pinPos and masks the previous slot with a
                // bullet. A fifth digit would index past the array; it throws and is logged below,
                // leaving pin unchanged.
                pinViews[pinPos].setText(String.valueOf(value));
                if(pinPos > 0)
                    pinViews[(pinPos - 1)].setText("\u2022");
                // Appends in base ten: pin 47 followed by key 2 gives 472.
                pin = pin * 10 + value.intValue();
                ++pinPos;
                (new Handler()).postDelayed(new PinDisplayUpdater(this, 0), 1000);
            }

            updateDots();
            // The fourth digit submits at once with no tag; pin and pinPos are not reset here.
            if(pinPos == 4)
                submitPin(getActivity(), null);
        } catch(Exception e) {
            AppLog.logException("AuthenticationDialog", e);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // True only without arguments; it is one of the two conditions for showing the
        // zeiterfassung view.
        boolean addiActive = false;
        Bundle bundle = getArguments();
        if(bundle != null) {
            initValues = (CDBInitValues) bundle.getSerializable("arg_init_values");
            tmpDb = Boolean.valueOf(bundle.getBoolean("arg_tmpdb"));
            title = bundle.getString("arg_title");
        } else {
            // Without arguments, back presses and outside taps cannot dismiss the dialog.
            setCancelable(false);
            addiActive = true;
        }
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_authentication, null);
        // onResume passes this handler to enableReaderMode, so it must be created here, before
        // onResume runs.
        nfcHelper = new NfcTagHandler(getActivity(), nfcCallback);
        FragmentActivity nfcActivity = nfcHelper.activity;
        NfcAdapter nfcAdapter = nfcHelper.adapter;
        boolean nfcEnabled;
        // The NFC hint stays visible only when an adapter exists and is enabled; a disabled
        // adapter also shows a toast.
        if(nfcAdapter != null) {
            if(nfcAdapter.isEnabled()) {
                nfcEnabled = true;
            } else {
                ToastHelper.makeText(nfcActivity, 2131953612, Toast.LENGTH_SHORT).show();
                nfcEnabled = false;
            }
        } else {
            nfcEnabled = false;
        }
        if(!nfcEnabled)
            ((TextView) view.findViewById(R.id.nfcscannen)).setVisibility(View.GONE);
        // The view stays visible only when the addimatEnabled flag is true and the dialog was
        // opened without arguments.
        if(!ConfigFile.getInstance(getActivity().getApplicationContext()).getBooleanValue("addimatEnabled") || !addiActive)
            ((TextView) view.findViewById(R.id.zeiterfassung)).setVisibility(View.GONE);
        view.findViewById(R.id.dlg_pin_bt_1).setOnClickListener(this);
        view.findViewById(R.id.dlg_pin_bt_2).setOnClickListener(this);
        view.findViewById(R.id.dlg_pin_bt_3).setOnClickListener(this);
        view.findViewById(R.id.dlg_pin_bt_4).setOnClickListener(this);
        view.findViewById(R.id.dlg_pin_bt_5).setOnClickListener(this);
        view.findViewById(R.id.dlg_pin_bt_6).setOnClickListener(this);
        view.findViewById(R.id.dlg_pin_bt_7).setOnClickListener(this);
        view.findViewById(R.id.dlg_pin_bt_8).setOnClickListener(this);
        view.findViewById(R.id.dlg_pin_bt_9).setOnClickListener(this);
        view.findViewById(R.id.dlg_pin_bt_0).setOnClickListener(this);
        view.findViewById(R.id.dlg_pin_bt_del).setOnClickListener(this);
        pinViews[0] = (TextView) view.findViewById(R.id.pin_spot_one);
        pinViews[1] = (TextView) view.findViewById(R.id.pin_spot_two);
        pinViews[2] = (TextView) view.findViewById(R.id.pin_spot_thr);
        pinViews[3] = (TextView) view.findViewById(R.id.pin_spot_fou);
        // Uses the keys written by onSaveInstanceState. Every filled slot comes back as a bullet,
        // so a digit that was visible when saved is masked after restore.
        if(savedInstanceState != null) {
            if(savedInstanceState.containsKey("tv_status")) {
                boolean[] flags = savedInstanceState.getBooleanArray("tv_status");
                for(int i = 0; i < 4; ++i)
                    if(flags[i])
                        pinViews[i].setText("\u2022");
                    else
                        pinViews[i].setText("");
            }
            if(savedInstanceState.containsKey("pin"))
                pin = savedInstanceState.getInt("pin");
            if(savedInstanceState.containsKey("pin_pos"))
                pinPos = savedInstanceState.getInt("pin_pos");
        }
        // Runs after the restore so the highlight follows the restored pinPos.
        updateDots();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme);
        builder.setView(view);
        if(title != null)
            builder.setTitle(title);
        else
            builder.setTitle(R.string.txt_dlg_pin_title);
        return builder.create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        dialogCallback = null;
        activityCallback = null;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        NfcTagHandler nfcHelper = this.nfcHelper;
        // Failures from disableReaderMode are swallowed, so onPause always completes.
        try {
            NfcAdapter nfcAdapter = nfcHelper.adapter;
            if(nfcAdapter != null)
                nfcAdapter.disableReaderMode(nfcHelper.activity);
        } catch(Exception e) {
            // ignore
        }
    }    

    @Override
    public void onResume() {
        super.onResume();
        NfcTagHandler nfcHelper = this.nfcHelper;
        NfcAdapter nfcAdapter = nfcHelper.adapter;
        if(nfcAdapter != null) {
            Bundle options = new Bundle();
            // presence is the reader-mode presence-check delay, here 250 milliseconds.
            options.putInt("presence", 250);
            // 415: NFC-A/B/F/V and barcode tags, skip NDEF check, no platform sounds
            nfcAdapter.enableReaderMode(nfcHelper.activity, nfcHelper, 415, options);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        AppLog.logMessage("AuthenticationDialog", "onSaveInstanceState()");
        boolean[] flags = new boolean[4];
        for(int i = 0; i < 4; ++i)
            flags[i] = pinViews[i].getText().length() > 0;
        outState.putBooleanArray("tv_status", flags);
        outState.putInt("pin", pin);
        outState.putInt("pin_pos", pinPos);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        AppLog.logMessage("AuthenticationDialog", "onStart()");
        super.onStart();
        Dialog dialog = getDialog();
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The low four bits of screenLayout hold the size class, where 1 is small and 2 is normal.
        int screeSize = configuration.screenLayout & 0xf;
        int screenOrientation = configuration.orientation;
        if((screeSize == 1 || screeSize == 2) && Configuration.ORIENTATION_LANDSCAPE == screenOrientation) {
            // For example, a display 1280 pixels wide gives a dialog width of 1216 pixels.
            int width = (int) ((double) displaymetrics.widthPixels * 0.95D);
            WindowManager.LayoutParams layoutparams = new WindowManager.LayoutParams();
            // Copies the current window attributes so that only the width changes.
            layoutparams.copyFrom(dialog.getWindow().getAttributes());
            layoutparams.width = width;
            dialog.getWindow().setAttributes(layoutparams);
        }
    }
}
