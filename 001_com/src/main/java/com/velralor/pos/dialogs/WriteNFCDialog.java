/*
 * Shows the user name and password that are to be written to an NFC tag, and keeps the NFC helper
 * in tag mode while the dialog is shown. onCreateDialog creates NFCUtility with a finish listener,
 * reads the name and password from the arguments, displays them and hands them to setPayload.
 * onResume then enables tag read mode. A null user from the helper cancels the dialog. onCancel,
 * reached that way or through the Cancel button, disables tag read mode.
 */
package com.velralor.pos.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.authentication.NFCUtility;

public class WriteNFCDialog extends DialogFragment {

	// identification tag
	public final static int TAG_INT = 9746;
	public final static String TAG = "WriteNFCDialog";

	private final static String ARG_BUNDLE_USERNAME = "user_name"; 
	private final static String ARG_BUNDLE_PWD = "pwd";
	
	private NFCUtility mNFC;
	private String mUserName,mPwd;
	private AlertDialog mDlg;
	
	public static WriteNFCDialog newInstance(String userName, String pwd) {
		FileLogger.d(TAG, "newInstance()");

		WriteNFCDialog dlg = new WriteNFCDialog();
		Bundle b = new Bundle();
		b.putString(ARG_BUNDLE_USERNAME, userName);
		b.putString(ARG_BUNDLE_PWD, pwd);
		dlg.setArguments(b);
		return dlg;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		FileLogger.d(TAG, "onCancel()");
		// mNFC was created in onCreateDialog, which runs before the dialog can be cancelled.
		mNFC.disableTagReadMode();
		super.onCancel(dialog);
	}
	
	
	@Override
	public void onDestroy() {
		FileLogger.d(TAG, "onDestroy()");
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		FileLogger.d(TAG, "onResume()");
		super.onResume();
		// This runs on every resume, after onCreateDialog has created mNFC, so tag mode comes back
		// after the activity returns to the foreground.
		mNFC.enableTagReadMode();
	}
	
	NFCUtility.OnFinish mOnFinishListener = new NFCUtility.OnFinish() {

		@Override
		public void onFinish(Context ctx, NFCUtility.User u) {
			// Only a null user is handled here; a non-null user leaves the dialog open. cancel()
			// is used so that onCancel runs and switches off tag read mode.
			if (null==u) {
				// FAILED !!
				mDlg.cancel();
			}
		}};
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		FileLogger.d(TAG, "onCreateDialog()");
		mNFC = new NFCUtility(getActivity(), mOnFinishListener);
		
		
		Bundle b = getArguments();
		// Without arguments the name and password stay null, and both are shown and passed to
		// setPayload as null.
		if (null!= b) {
			mUserName = b.getString(ARG_BUNDLE_USERNAME);
			mPwd = b.getString(ARG_BUNDLE_PWD);
		}
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dlgView = inflater.inflate(R.layout.dialog_nfc_write, null);
		((TextView)dlgView.findViewById(R.id.dlg_nfc_name)).setText(mUserName);
		((TextView)dlgView.findViewById(R.id.dlg_nfc_pwd)).setText(mPwd);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme);
		builder.setView(dlgView);
		builder.setTitle(R.string.txt_nfc_dlg_NFC_title);
		builder.setNegativeButton(R.string.txt_nfc_dlg_NFC_write_msg_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// cancel() rather than dismiss() routes this through onCancel, so tag read mode is
				// disabled here as well.
				dialog.cancel();
			}
		});
		
		// now prepared to write
		mNFC.setPayload(mUserName, mPwd);
		
		// create dialog now and we can refer to it in mOnFinishListener
		mDlg = builder.create();
		return mDlg;
	}
}
