/*
 * Shows a four-slot PIN pad that identifies a user either from a typed numeric PIN or from a
 * numeric password read off an NFC tag. Key presses build the PIN as an integer in mPin, and
 * mPinPos tracks the next free slot. A full PIN or an NFC read calls checkPin, which hands a
 * snapshot to CheckUserTask; that task looks the user up through Datenbankzugriff and retries once
 * if nothing is found. On success the host activity gets the user id through OnDialogClickListener
 * and the dialog dismisses itself; on failure a toast appears and the entry is cleared after a
 * delay. The host must implement OnDialogClickListener, while OnKeyListener is optional.
 */
package com.velralor.pos.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.velralor.advancedasyncTtask.async.AdvancedAsyncTask;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.authentication.NFCUtility;
import com.velralor.pos.common.CDBInitValues;
import com.velralor.pos.common.CUser;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.db.Datenbankzugriff;

import me.drakeet.support.toast.ToastCompat;

public class AuthenticationDialog extends DialogFragment implements android.view.View.OnClickListener {
    /**
     * Passed as the first argument of onDialogClick so the host can tell this dialog's result
     * apart from others.
     */
    public static final int TAG_INT = 8926;
    public static final String TAG = "AuthenticationDialog";
    private static final String ARG_BUNDLE_INITVALUES = "arg_init_values";
    private static final String SAVED_TV_PIN = "pin";
    private static final String SAVED_TV_PINPOS = "pin_pos";
    private static final String SAVED_TV_STATUS = "tv_status";
    private static final String ARG_BUNDLE_TMPDB = "arg_tmpdb";
    private static final String ARG_BUNDLE_TITLE = "arg_title";
    /**
     * Must match the length of mPinTv, since both the save and restore loops index it up to this
     * bound.
     */
    private static final int MAX_PIN_LEN = 4;
    /**
     * Milliseconds a typed digit stays readable before it is masked with a bullet.
     */
    private static final int DELAY_PIN_TO_BULLET = 1000;
    /**
     * Milliseconds after a failed check before the slots and PIN are reset.
     */
    private static final int DELAY_PIN_DELETE = 750;
    public static final String USER_ID = "user_id";

    private CDBInitValues mInitValue = null;
    /**
     * Stays null when the no-argument newInstance is used; checkPin then treats it as false.
     */
    private Boolean mOpenTmpDB = null;
    private String mDlgTitle = null;
    /**
     * Digits are kept as a decimal number, so leading zeros are lost: typing 0,1,2,3 gives 0, 1,
     * 12, 123.
     */
    private int mPin = 0;
    /**
     * Index of the slot the next digit goes into, from 0 up to MAX_PIN_LEN.
     */
    private int mPinPos = 0;

    private TextView[] mPinTv = new TextView[4];

    private OnDialogClickListener mListener;
    private OnKeyListener mKeyListener;

    private NFCUtility mNfc;

    public AuthenticationDialog() {
    }

    /**
     * Without arguments onCreateDialog makes the dialog non-cancelable, uses the default title and
     * may show the Addimat hint.
     */
    public static AuthenticationDialog newInstance() {
        FileLogger.d(TAG, "newInstance()");
        AuthenticationDialog dlg = new AuthenticationDialog();

        return dlg;
    }

    public static AuthenticationDialog newInstance(CDBInitValues initValue, boolean openTmpDB, String title) {
        FileLogger.d(TAG, "newInstance()");

        AuthenticationDialog dlg = new AuthenticationDialog();
        Bundle args = new Bundle();
        args.putSerializable(ARG_BUNDLE_INITVALUES, initValue);
        args.putBoolean(ARG_BUNDLE_TMPDB, openTmpDB);
        args.putString(ARG_BUNDLE_TITLE, title);
        dlg.setArguments(args);

        return dlg;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Check if the given Activity can receive our click events
        try {
            // Attaching to an activity that does not implement OnDialogClickListener fails here
            // with a ClassCastException.
            mListener = (OnDialogClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement Listener");
        }

        try {
            mKeyListener = (OnKeyListener) activity;
        } catch (ClassCastException e) {
            // key listener is optional
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Forwards dialog key events to the optional host listener; returning false leaves the
        // event to the dialog's normal handling.
        getDialog().setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (mKeyListener != null) {
                    return mKeyListener.onKey(event);
                }
                return false;
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so that taskFinished and the key handler skip the callbacks once the fragment is
        // detached.
        mListener = null;
        mKeyListener = null;
    }

    /**
     * Builds the result bundle with the user id and, if one was given, the init values, then
     * dismisses even when no listener is attached.
     */
    private void taskFinished(long userId) {
        FileLogger.d(TAG, "taskFinished()");

        // Notify the active callbacks interface (the activity, if the
        // fragment is attached to one) that the item was clicked.
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putLong(USER_ID, userId);
            if (mInitValue != null) {
                // This key differs from ARG_BUNDLE_INITVALUES, so the host must read it as
                // "init_values".
                bundle.putSerializable("init_values", mInitValue);
            }

            mListener.onDialogClick(TAG_INT, true, bundle);
        }

        dismiss();
    }

    /**
     * Only whether each slot holds text is saved, not the digit itself; together with mPin and
     * mPinPos this is enough to rebuild the pad.
     */
    public void onSaveInstanceState(Bundle bundle) {
        FileLogger.d(TAG, "onSaveInstanceState()");

        // save TextView Status
        boolean[] tv_status = new boolean[MAX_PIN_LEN];
        for (int i = 0; i < MAX_PIN_LEN; i++) {
            tv_status[i] = mPinTv[i].getText().length() > 0;
        }
        bundle.putBooleanArray(SAVED_TV_STATUS, tv_status);

        bundle.putInt(SAVED_TV_PIN, mPin);
        bundle.putInt(SAVED_TV_PINPOS, mPinPos);

        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on mNfc having been created in onCreateDialog before the fragment resumes.
        mNfc.enableTagReadMode();
    }

    @Override
    public void onPause() {
        super.onPause();
        mNfc.disableTagReadMode();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean hasArguments = false;

        Bundle bundle = getArguments();
        // With arguments the dialog stays cancelable; without them it cannot be dismissed by the
        // user.
        if (bundle != null) {
            mInitValue = (CDBInitValues) bundle.getSerializable(ARG_BUNDLE_INITVALUES);
            mOpenTmpDB = bundle.getBoolean(ARG_BUNDLE_TMPDB);
            mDlgTitle = bundle.getString(ARG_BUNDLE_TITLE);

            hasArguments = true;
        } else {
            this.setCancelable(false);
        }

        View mainView = getActivity().getLayoutInflater().inflate(R.layout.dialog_authentication, null);

        // check, if NFC is enabled and supported
        mNfc = new NFCUtility(getActivity(), mOnFinishListener);
        // The NFC hint is hidden when checkNFC reports that NFC cannot be used.
        if (!mNfc.checkNFC(true)) {
            ((TextView) mainView.findViewById(R.id.dlg_pin_tv_nfc)).setVisibility(View.GONE);
        }

        // Addimat hint only if enabled in config and the dialog was opened without arguments
        if (!ConfigFile.getInstance(getActivity().getApplicationContext()).getBooleanValue("addimatEnabled") || hasArguments) {
            ((TextView) mainView.findViewById(R.id.dlg_pin_tv_addimat)).setVisibility(View.GONE);
        }

        mainView.findViewById(R.id.dlg_pin_bt_1).setOnClickListener(this);
        mainView.findViewById(R.id.dlg_pin_bt_2).setOnClickListener(this);
        mainView.findViewById(R.id.dlg_pin_bt_3).setOnClickListener(this);
        mainView.findViewById(R.id.dlg_pin_bt_4).setOnClickListener(this);
        mainView.findViewById(R.id.dlg_pin_bt_5).setOnClickListener(this);
        mainView.findViewById(R.id.dlg_pin_bt_6).setOnClickListener(this);
        mainView.findViewById(R.id.dlg_pin_bt_7).setOnClickListener(this);
        mainView.findViewById(R.id.dlg_pin_bt_8).setOnClickListener(this);
        mainView.findViewById(R.id.dlg_pin_bt_9).setOnClickListener(this);
        mainView.findViewById(R.id.dlg_pin_bt_0).setOnClickListener(this);
        mainView.findViewById(R.id.dlg_pin_bt_del).setOnClickListener(this);
        mPinTv[0] = (TextView) mainView.findViewById(R.id.dlg_pin_tv_1);
        mPinTv[1] = (TextView) mainView.findViewById(R.id.dlg_pin_tv_2);
        mPinTv[2] = (TextView) mainView.findViewById(R.id.dlg_pin_tv_3);
        mPinTv[3] = (TextView) mainView.findViewById(R.id.dlg_pin_tv_4);

        // restore the state for the TextViews
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(SAVED_TV_STATUS)) {
                boolean[] tv_status = savedInstanceState.getBooleanArray(SAVED_TV_STATUS);
                for (int i = 0; i < MAX_PIN_LEN; i++) {
                    if (tv_status[i]) {
                        // Any slot that held text, even a digit that was still visible, comes back
                        // as a bullet.
                        mPinTv[i].setText("\u2022");
                    } else {
                        mPinTv[i].setText("");
                    }
                }
            }
            if (savedInstanceState.containsKey(SAVED_TV_PIN)) {
                mPin = savedInstanceState.getInt(SAVED_TV_PIN);
            }
            if (savedInstanceState.containsKey(SAVED_TV_PINPOS)) {
                mPinPos = savedInstanceState.getInt(SAVED_TV_PINPOS);
            }
        }

        // Highlights the slot at mPinPos, which may have been restored from the saved state just
        // above.
        reflectPinState();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme);
        builder.setView(mainView);

        if (mDlgTitle != null) {
            builder.setTitle(mDlgTitle);
        } else {
            builder.setTitle(R.string.txt_dlg_pin_title);
        }

        return builder.create();
    }

    /**
     * A non-numeric tag password throws in parseInt and is ignored. A numeric one replaces mPin
     * entirely, but mPinPos and the slot texts are left as they are.
     */
    NFCUtility.OnFinish mOnFinishListener = new NFCUtility.OnFinish() {
        @Override
        public void onFinish(Context ctx, NFCUtility.User user) {
            if (user != null) {
                try {
                    int pin = Integer.parseInt(user.mPwd);
                    mPin = pin;

                    checkPin(getActivity(), null, null);
                } catch (Exception e) {
                    // no valid password from NFCUser
                }
            }
        }
    };

    public void onClick(View v) {
        // The 0 button has no case in the switch, so it leaves number at 0; null is used only to
        // mark the delete key.
        Integer number = 0;

        switch (v.getId()) {
            case R.id.dlg_pin_bt_1:
                number = 1;
                break;
            case R.id.dlg_pin_bt_2:
                number = 2;
                break;
            case R.id.dlg_pin_bt_3:
                number = 3;
                break;
            case R.id.dlg_pin_bt_4:
                number = 4;
                break;
            case R.id.dlg_pin_bt_5:
                number = 5;
                break;
            case R.id.dlg_pin_bt_6:
                number = 6;
                break;
            case R.id.dlg_pin_bt_7:
                number = 7;
                break;
            case R.id.dlg_pin_bt_8:
                number = 8;
                break;
            case R.id.dlg_pin_bt_9:
                number = 9;
                break;
            case R.id.dlg_pin_bt_del:
                // Delete on an empty PIN does nothing, which keeps mPinPos from going negative.
                if (mPinPos == 0) {
                    return;
                }
                number = null; // DEL button
                break;
        }

        try {
            if (number != null) {
                // The new digit is shown in its slot, and the previous slot is masked at once so
                // that only the latest digit is ever readable.
                mPinTv[mPinPos].setText(String.valueOf(number));

                if (mPinPos > 0) {
                    mPinTv[mPinPos - 1].setText("\u2022");
                }

                // Appends the digit, for example mPin 12 plus key 7 gives 127.
                mPin = 10 * mPin + number.intValue();
                mPinPos++;

                // The runnable masks whatever slot is at mPinPos-1 when it runs, which may not be
                // the one just typed. If the PIN was cleared by then, the index is -1 and the
                // exception is swallowed.
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    public void run() {
                        try {
                            mPinTv[mPinPos - 1].setText("\u2022");
                        } catch (Exception e) {
                        }
                    }
                };
                handler.postDelayed(runnable, DELAY_PIN_TO_BULLET);
            } else {
                // Removes the last digit, for example 127 at position 3 becomes 12 at position 2.
                mPinPos--;
                mPinTv[mPinPos].setText("");
                mPin = mPin / 10;
            }
            // Once mPinPos reaches MAX_PIN_LEN, checkPin runs with no user name and no Addimat
            // code, so only the PIN is checked.
            reflectPinState();

            // check, if new Input was vaild -> counter = MAX. PIN LENGHT
            if (mPinPos == MAX_PIN_LEN) {
                // in this dialog we never have specified a UserName and never want to validate user Password with the AddimatCode
                checkPin(getActivity(), null, null);
            }
        } catch (Exception e) {
            // A digit pressed while all four slots are full indexes mPinTv[4]; the resulting
            // exception is logged here and the key has no effect.
            FileLogger.e(TAG, e);
        }
    }

    /**
     * Copies mPin and the options into a CheckUserInfo so the task works on fixed values. A null
     * userName accepts any matching user, and a non-null addimatCode switches the lookup from PIN
     * to code.
     */
    public void checkPin(final Context ctx, String userName, String addimatCode) {
        // check for vaild user info
        CheckUserInfo checkUser = new CheckUserInfo();
        checkUser.mPin = mPin;
        checkUser.mUserName = userName;
        checkUser.mOldDB = mOpenTmpDB == null ? false : mOpenTmpDB.booleanValue();
        checkUser.mAddimatCode = addimatCode;

        CheckUserTask task = new CheckUserTask(ctx);
        task.execute(checkUser);
    }

    /**
     * Resets every slot, mPin and mPinPos after a failed check and highlights the first slot
     * again; exceptions are ignored if the views are not available.
     */
    private Runnable mClearPinRunnable = new Runnable() {
        public void run() {
            try {
                for (int i = 0; i < MAX_PIN_LEN; i++) {
                    mPinTv[i].setText("");
                    mPin = 0;
                    mPinPos = 0;
                }
                mPinTv[0].setBackgroundResource(R.drawable.textfield_activated_holo_light);
            } catch (Exception e) {   // no action, textview still not open by callthis method...
            }
        }
    };

    /**
     * Holds the values needed by one lookup so that CheckUserTask does not read the dialog's
     * changing fields.
     */
    private static class CheckUserInfo {
        public int mPin;
        public String mUserName;
        public boolean mOldDB;
        public String mAddimatCode;
    }

    /**
     * doInBackground resolves the credentials to a CUser or null, and onPostExecute turns that
     * result into either the success callback or a reset of the pad.
     */
    private class CheckUserTask extends AdvancedAsyncTask<CheckUserInfo, Void, CUser> {
        private Context mCtx;

        public CheckUserTask(Context ctx) {
            mCtx = ctx;
        }

        @Override
        protected void onBackgroundError(Exception e) {
            FileLogger.d(TAG, "onBackgroundError", e);
        }

        @Override
        protected CUser doInBackground(CheckUserInfo info) {
            Datenbankzugriff dbh = Datenbankzugriff.getInstance(mCtx.getApplicationContext());

            FileLogger.d(TAG, "CheckUserTask()");
            CUser userInfo;
            // An Addimat code takes precedence over the PIN; only one of the two is ever used for
            // a lookup.
            if (info.mAddimatCode == null) {
                userInfo = dbh.getUserFromPwd(info.mPin, info.mOldDB);
            } else {
                userInfo = dbh.getUserFromAddimat(info.mAddimatCode, info.mOldDB);
            }

            // When nothing is found, the same lookup is repeated once after a 200 ms pause before
            // the check is counted as a failure.
            if (userInfo == null) {
                FileLogger.d(TAG, "CheckUserTask() 1, userInfo == null");

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    FileLogger.e(TAG, e);
                }

                if (info.mAddimatCode == null) {
                    userInfo = dbh.getUserFromPwd(info.mPin, info.mOldDB);
                } else {
                    userInfo = dbh.getUserFromAddimat(info.mAddimatCode, info.mOldDB);
                }
            }
            // if username is defined, compare with the given userinfo
            if (userInfo != null && info.mUserName == null || userInfo != null && info.mUserName != null && info.mUserName.equals(userInfo.mUserName)) {
                // A found user is accepted when no name was asked for, or when the name matches
                // exactly; in every other case null is returned.
                return userInfo;
            } else {
                FileLogger.d(TAG, "CheckUserTask() 2, userInfo == null");
                return null;
            }
        }

        @Override
        protected void onPostExecute(CUser userInfo) {
            // The wrong-PIN toast shows at once, while the reset is delayed so the last entry
            // stays visible briefly.
            if (userInfo == null) {
                Handler handler = new Handler();
                handler.postDelayed(mClearPinRunnable, DELAY_PIN_DELETE);

                ToastCompat.makeText(mCtx, R.string.txt_dlg_pin_wrong, Toast.LENGTH_SHORT).show();
                FileLogger.d(TAG, "CheckUserTask(), wrong PWD");

            } else {
                // The toast shows the user's name followed by the OK text before the result is
                // handed on to taskFinished.
                ToastCompat.makeText(mCtx, userInfo.mUserName + " " + mCtx.getResources().getText(R.string.txt_dlg_pin_ok), Toast.LENGTH_SHORT).show();
                FileLogger.d(TAG, "CheckUserTask(), PWD OK");

                taskFinished(userInfo.mId);
            }
        }
    }

    /**
     * Highlights only the slot at mPinPos; when mPinPos equals MAX_PIN_LEN no slot is highlighted.
     */
    private void reflectPinState() {
        for (int i = 0; i < MAX_PIN_LEN; i++) {
            if (i == mPinPos) {
                mPinTv[i].setBackgroundResource(R.drawable.textfield_activated_holo_light);
            } else {
                mPinTv[i].setBackgroundResource(R.drawable.textfield_default_holo_light);
            }
        }
    }

    public void onStart() {
        FileLogger.d(TAG, "onStart()");
        super.onStart();
        // Done in onStart because the dialog's window is available at this point.
        adjustDlg(getDialog());
    }

    private void adjustDlg(Dialog f) {
        Configuration configuration = this.getResources().getConfiguration();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The mask keeps only the screen-size bits of screenLayout, so it can be compared with the
        // SIZE constants.
        int screenLayout = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        int orientation = configuration.orientation;

        if ((screenLayout == Configuration.SCREENLAYOUT_SIZE_SMALL || screenLayout == Configuration.SCREENLAYOUT_SIZE_NORMAL) && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // on small and normal screens in landscape, widen the dialog to 95% of the screen width
            double width = displayMetrics.widthPixels;

            WindowManager.LayoutParams param = new WindowManager.LayoutParams();
            param.copyFrom(f.getWindow().getAttributes());
            // For example, a screen 800 px wide gives a dialog width of 760 px; other sizes and
            // orientations keep the theme's width.
            param.width = (int) (width * 0.95d);

            f.getWindow().setAttributes(param);
        }
    }
}
