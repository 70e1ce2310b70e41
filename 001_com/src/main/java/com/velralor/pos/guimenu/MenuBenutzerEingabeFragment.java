/*
 * Provides the admin screen for editing local user accounts: a filterable list of users plus a
 * form with a name, a numeric PIN and 23 permission checkboxes. A cursor loader with id 0xFFFFFFF5
 * queries users from DatenbankzugriffLokalAdmin, optionally narrowed by a "filter" string, and
 * feeds MyKonfigurationsListAdapter. When a load finishes, the row held in mAdapter.actID is
 * copied into the form by setListSelection. commitItem writes the form back through
 * UpdateBenutzer. Four checkbox listeners keep dependent permissions consistent, and they are
 * detached while a record is loaded into the form. The form can also be written to an NFC tag or,
 * when enabled in the config, given an encrypted Addimat value.
 */
package com.velralor.pos.guimenu;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.andreabaccega.widget.FormEditText;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.authentication.NFCUtility;
import com.velralor.pos.common.CBenutzerInfo;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.Cryption;
import com.velralor.pos.common.KeyboardHelper;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.dialogs.WriteNFCDialog;
import com.velralor.pos.guihelper.MyKonfigurationsListAdapter;
import com.velralor.pos.validator.PinValidator;

import java.math.BigInteger;

import me.drakeet.support.toast.ToastCompat;

public class MenuBenutzerEingabeFragment extends SubMenuListFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
	public static final String TAG = "MenuBenutzerEingabeFragment";
	/**
	 * Cursor column names shown in each list row; this array and lv_from_search, lv_from_check,
	 * lv_to and lv_isCurrency are parallel, 26 entries each, so an entry added to one must be
	 * added at the same position in all five.
	 */
	private static final String[] lv_from = new String[] {"u_name",
			"u_pwd","u_per_tischwechsel",
			"u_per_stornieren","u_per_bezahlen",
			"u_per_bestellen","u_per_export",
			"u_per_zwischenstand",
			"u_per_teilnehmerverwaltung",
			"u_per_allebestellungen","u_per_rabatte",
			"u_per_konfigaendern","u_per_kassaschluss",
			"u_per_debitor_add","u_per_ext_tischwechsel",
			"u_per_freier_preis","u_per_gutschrift",
			"u_per_kassaschluss_saldo","u_per_lade",
			"u_per_kassenbuch","u_addimat_pwd",
			"u_per_parken",
			"u_per_perm1","u_per_perm2",
			"u_per_perm3","u_per_perm4"};
	/**
	 * Parallel to lv_from: only u_name (index 0) is marked true, so the adapter's search flag
	 * applies to the name column alone.
	 */
	private static final boolean lv_from_search[] = new boolean[] {true,false,false,
			false,false,false,false,false,
			false,false,false,false,
			false,false,false,false,
			false,false,false,false,
			false,false,false,false,
			false,false};
	/**
	 * Per-column check codes handed to the adapter unchanged; the non-zero entries are u_name (1),
	 * u_pwd (3) and u_per_parken (4).
	 */
	private static final int lv_from_check[] = new int[] {1,3,0,
			0,0,0,0,0,
			0,0,0,0,
			0,0,0,0,
			0,0,0,0,
			0,4,0,0,0,
			0};
	/**
	 * View ids in each list row, one per lv_from column at the same index.
	 */
	private static final int lv_to[] = new int[] { 
			R.id.be_konf_item_name, R.id.be_konf_item_pwd, 
			R.id.be_konf_item_per_tischwechsel_eingabe, R.id.be_konf_item_per_stronieren_eingabe, R.id.be_konf_item_per_bezahlen_eingabe,
			R.id.be_konf_item_per_bestellen_eingabe, R.id.be_konf_item_per_export_eingabe, R.id.be_konf_item_per_zwischenstand_eingabe,
			R.id.be_konf_item_per_teilnehmerverwaltung_eingabe, R.id.be_konf_item_per_allebestellungen_eingabe, R.id.be_konf_item_per_rabatte_eingabe,
			R.id.be_konf_item_per_konfigaendern_eingabe, R.id.be_konf_item_per_kassaschluss_eingabe, R.id.be_konf_item_per_debitor_add_eingabe,
			R.id.be_konf_item_per_ext_tischwechsel_eingabe, R.id.be_konf_item_per_freier_preis_eingabe, R.id.be_konf_item_per_gutschrift_eingabe,
			R.id.be_konf_item_per_kassaschlussSaldo_eingabe, R.id.be_konf_item_per_lade_eingabe, R.id.be_konf_item_per_kassenbuch,
			R.id.be_konf_item_addimat, R.id.be_konf_item_per_parken, R.id.be_konf_item_per_placeholder1, R.id.be_konf_item_per_placeholder2, R.id.be_konf_item_per_placeholder3, 
			R.id.be_konf_item_per_placeholder4
			};
	private static final boolean lv_isCurrency[] = new boolean[] {false,false,false,
			false,false,false,false,false,
			false,false,false,false,
			false,false,false,false,
			false,false,false,false,
			false,false,false,false,false,
			false};

	private DatenbankzugriffLokalAdmin mLokalDB;
	private FormEditText mPwdEt;
	private int mNameCol = -1;
	private int mPwdCol = -1;
	/**
	 * Number of permission checkboxes; mPerCb indices follow the CBenutzerInfo fields as read in
	 * setListSelection and written in commitItem, not the lv_from column order.
	 */
	private static final int MAX_PER_CB = 23;
	private CheckBox[] mPerCb = new CheckBox[MAX_PER_CB];


	// Unchecking table change also unchecks the external table change permission
	private CompoundButton.OnCheckedChangeListener mCbTischwechselListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
			// Calling setChecked(false) on box 12 re-enters its listener with isChecked false,
			// which does nothing, so the two rules cannot loop.
			if(!isChecked && mPerCb[12].isChecked()) {
				mPerCb[12].setChecked(false);
				ToastCompat.makeText(getActivity(), R.string.txt_srv_be_konf_tischwechsel_1, Toast.LENGTH_SHORT).show();
			}
		}
		
	};
	
	// Checking external table change requires the table change permission
	private CompoundButton.OnCheckedChangeListener mCbTischwechseleingeschraenktListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
			// Checking box 0 here re-enters its listener with isChecked true, which takes no
			// action, so this cannot bounce back.
			if(isChecked && !mPerCb[0].isChecked()) {
				mPerCb[0].setChecked(true);
				ToastCompat.makeText(getActivity(), R.string.txt_srv_be_konf_tischwechsel_2, Toast.LENGTH_SHORT).show();
			}
		}
		
	};

	// Unchecking configuration changes also unchecks user management
	private CompoundButton.OnCheckedChangeListener mCbKonfigListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
			// Box 9 is read as konfigaendern and box 6 as teilnehmerverwaltung, matching the index
			// order in setListSelection and commitItem.
			if(!isChecked && mPerCb[6].isChecked()) {
				mPerCb[6].setChecked(false);
				ToastCompat.makeText(getActivity(), R.string.txt_srv_be_konf_user_konfig_1, Toast.LENGTH_SHORT).show();
			}
		}
	};
	// Checking user management requires the configuration change permission
	private CompoundButton.OnCheckedChangeListener mCbBenutzerverwaltungListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
			// The mirror rule of the listener above; together they keep box 6 from being checked
			// while box 9 is unchecked.
			if(isChecked && !mPerCb[9].isChecked()) {
				mPerCb[9].setChecked(true);
				ToastCompat.makeText(getActivity(), R.string.txt_srv_be_konf_user_konfig_2, Toast.LENGTH_SHORT).show();
			}
		}
	};



	
	private void checkAdmin() {
		// Runs after a deletion; when the database reports no admin user and someone listens for
		// status, it reports a status built from zero with StatusCheck.calcCombStatus(status, 12,
		// 5).
		if(!mLokalDB.checkForAdmin() && mStatusChangeListener!=null) {		
			BigInteger status = BigInteger.valueOf(0);
			status = StatusCheck.calcCombStatus(status, 12, 5);
			mStatusChangeListener.onStatusChange(status);
		}
	}



	public static MenuBenutzerEingabeFragment newInstance()
	{
		MenuBenutzerEingabeFragment fragment = new MenuBenutzerEingabeFragment();
		return fragment;
	}
	
	
	@Override
	protected boolean isInputEmpty() {
		// Counts as empty only when the name is blank and both fields pass their validators; a
		// non-empty name short-circuits the validity checks entirely.
		if(mNameEt.getText().toString().length() == 0 && mPwdEt.testValidity() && mNameEt.testValidity()) {
			return true;
		} else {
			// Clears any error markers that the validity checks above may have set, so a form that
			// is not empty shows no errors.
			mPwdEt.setError(null);
			mNameEt.setError(null);
			return false;
		}
	}



		@Override
	public void onResume() {
		// The change checker reports StatusCheck.checkForChangesBenutzer() for this screen and is
		// installed before the base class's onResume runs.
		setCheckForChangeListener(new OnCheckForChangeListener() {

			@Override
			public BigInteger onCheckForChange() {
				
				return StatusCheck.checkForChangesBenutzer();
			}
		});
		
		super.onResume();

	}



	private void setInputsEnabled(boolean value) {
		mNameEt.setEnabled(value);
		mPwdEt.setEnabled(value);
		// mPerCb must have been filled in onCreateView first; a null entry would throw here.
		for(int i=0;i<MAX_PER_CB;i++) {
			mPerCb[i].setEnabled(value);
		}
	}

	private void ClearInputs() {
		// The null guard makes this safe before onCreateView has bound the fields. The checkbox
		// listeners stay attached, so unchecking box 0 or box 9 can also fire its dependency rule.
		if(mNameEt!=null && mPwdEt != null) {
			mNameEt.setText("");
			mPwdEt.setText("");
			for(int i=0;i<MAX_PER_CB;i++) {
				mPerCb[i].setChecked(false);
			}
		}
	}
	

	/**
	 * Despite its name, true attaches the four dependency listeners and false detaches them.
	 */
	private void disableCheckboxListener(boolean enable) {
		if(enable) {
			mPerCb[0].setOnCheckedChangeListener(mCbTischwechselListener);
			mPerCb[12].setOnCheckedChangeListener(mCbTischwechseleingeschraenktListener);
			mPerCb[9].setOnCheckedChangeListener(mCbKonfigListener);
			mPerCb[6].setOnCheckedChangeListener(mCbBenutzerverwaltungListener);
		} else {
			mPerCb[0].setOnCheckedChangeListener(null);
			mPerCb[12].setOnCheckedChangeListener(null);
			mPerCb[9].setOnCheckedChangeListener(null);
			mPerCb[6].setOnCheckedChangeListener(null);
		}

	}

	@Override
	protected void setListSelection(long ID) {
		if(mAdapter!=null) {
			CBenutzerInfo benutzer = new CBenutzerInfo();
			// An ID of -1 selects the first row when the list has rows; with an empty list -1
			// stays as actID and getBenutzer is asked for -1.
			if(ID == -1 && mAdapter.getCount()!=0) {
				mAdapter.actID = mAdapter.getItemId(0);
			} else {
				mAdapter.actID = ID;
			}
			
			benutzer = mLokalDB.getBenutzer(mAdapter.actID);
			
			// Listeners are detached while stored values are applied, so loading a record does not
			// trigger dependency rules or toasts. For example, a record with box 0 false that
			// follows one with box 12 true would otherwise have box 12 forced off.
			disableCheckboxListener(false);
			if(benutzer!=null) {
				mNameEt.setText(benutzer.Name);
				String pwd = "";
				try {
					// Pads the PIN to four digits, for example 42 becomes "0042"; longer values
					// such as 12345 stay "12345". If the conversion throws, the field is left
					// empty.
					pwd = String.format("%04d", Integer.valueOf(benutzer.Pwd));
				} catch (Exception e) {
				}
				
				mPwdEt.setText(pwd);
				mPerCb[0].setChecked(benutzer.tischwechsel);
				mPerCb[1].setChecked(benutzer.stornieren);
				mPerCb[2].setChecked(benutzer.bezahlen);
				mPerCb[3].setChecked(benutzer.bestellen);
				mPerCb[4].setChecked(benutzer.export);
				mPerCb[5].setChecked(benutzer.zwischenstand);
				mPerCb[6].setChecked(benutzer.teilnehmerverwaltung);
				mPerCb[7].setChecked(benutzer.allebestellungen);
				mPerCb[8].setChecked(benutzer.rabatte);
				mPerCb[9].setChecked(benutzer.konfigaendern);
				mPerCb[10].setChecked(benutzer.kassaschluss);
				mPerCb[11].setChecked(benutzer.debitorAdd);
				mPerCb[12].setChecked(benutzer.extTischwechsel);
				mPerCb[13].setChecked(benutzer.freierPreis);
				mPerCb[14].setChecked(benutzer.gutschrift);
				mPerCb[15].setChecked(benutzer.kassaschlussSaldo);
				mPerCb[16].setChecked(benutzer.lade);
				mPerCb[17].setChecked(benutzer.kassenbuch);
				mPerCb[18].setChecked(benutzer.parken);
				mPerCb[19].setChecked(benutzer.perm1);
				mPerCb[20].setChecked(benutzer.perm2);
				mPerCb[21].setChecked(benutzer.perm3);
				mPerCb[22].setChecked(benutzer.perm4);
			} else {
				// No record for this id: the form shows these default permissions (boxes 0-3, 5,
				// 7, 8, 10, 11, 13 and 16 on, the rest off). Box 0 is on and box 12 off, and box 9
				// is off along with box 6, so the defaults satisfy both dependency rules.
				mNameEt.setText("");
				mPwdEt.setText("");
				mPerCb[0].setChecked(true);
				mPerCb[1].setChecked(true);
				mPerCb[2].setChecked(true);
				mPerCb[3].setChecked(true);
				mPerCb[4].setChecked(false);
				mPerCb[5].setChecked(true);
				mPerCb[6].setChecked(false);
				mPerCb[7].setChecked(true);
				mPerCb[8].setChecked(true);
				mPerCb[9].setChecked(false);
				mPerCb[10].setChecked(true);
				mPerCb[11].setChecked(true);
				mPerCb[12].setChecked(false);
				mPerCb[13].setChecked(true);
				mPerCb[14].setChecked(false);
				mPerCb[15].setChecked(false);
				mPerCb[16].setChecked(true);
				mPerCb[17].setChecked(false);
				mPerCb[18].setChecked(false);
				mPerCb[19].setChecked(false);
				mPerCb[20].setChecked(false);
				mPerCb[21].setChecked(false);
				mPerCb[22].setChecked(false);
			}
			// Reattached only after every box is set, so later user clicks enforce the dependency
			// rules again.
			disableCheckboxListener(true);

		}
	}




	@Override
	protected void delItem() {
		// After deleting, checkAdmin reports a status if no admin is left.
		mLokalDB.DeleteBenutzer(mAdapter.actID);
		checkAdmin();
		keyboardOn(getActivity(), mNameEt, false);
	}




	@Override
	protected void newItem() {
        	// A row with an empty name is inserted at once and becomes the current item; getStatus
        	// in the adapter flags such rows until a name is committed.
        	long actID = mLokalDB.InsertBenutzer("");
    		mAdapter.actID = actID;
    		setInputsEnabled(true);
    		mNameEt.requestFocus();
    		// Clearing comes after requestFocus and leaves every permission unchecked for the new
    		// user.
    		ClearInputs();
    		keyboardOn(getActivity(), mNameEt, true);
	}




	@Override
	protected void commitItem(long selectedRowId, boolean wasDropped) {
    		long oldActID=mAdapter.actID;
    		String name=mNameEt.getText().toString();
    	    int pwd=0;
    	    try {
    	    	// A blank or non-numeric PIN is stored as 0.
    	    	pwd = Integer.valueOf(mPwdEt.getText().toString());
    	    } catch(Exception e) {
    	
    	    }
    	    
    	    // The non-short-circuit & runs both validators, so each field shows its own error even
    	    // when the other one fails.
    	    if(mPwdEt.testValidity() & mNameEt.testValidity()) {
    	    	mNameEt.setError(null);
    	    	mPwdEt.setError(null);
    	    	
        		// The adapter moves to selectedRowId before the update, while the data is saved
        		// under oldActID, the row that was being edited.
        		mAdapter.actID = selectedRowId;
	    		// Only when UpdateBenutzer reports failure is the PIN field emptied and a "wrong
	    		// password" toast shown. The other fields keep their input and the adapter keeps
	    		// the new selection.
	    		if(!mLokalDB.UpdateBenutzer(oldActID,name,pwd,
	    				mPerCb[0].isChecked(),
	    				mPerCb[1].isChecked(),
	    				mPerCb[2].isChecked(),
	    				mPerCb[3].isChecked(),
	    				mPerCb[4].isChecked(),
	    				mPerCb[5].isChecked(),
	    				mPerCb[6].isChecked(),
	    				mPerCb[7].isChecked(),
	    				mPerCb[8].isChecked(),
	    				mPerCb[9].isChecked(),
	    				mPerCb[10].isChecked(),
	    				mPerCb[11].isChecked(),
	    				mPerCb[12].isChecked(),
	    				mPerCb[13].isChecked(),	    				
	    				mPerCb[14].isChecked(),
	    				mPerCb[15].isChecked(),
	    				mPerCb[16].isChecked(),
	    				mPerCb[17].isChecked(),
	    				mPerCb[18].isChecked(),
	    				mPerCb[19].isChecked(),
	    				mPerCb[20].isChecked(),
	    				mPerCb[21].isChecked(),
	    				mPerCb[22].isChecked(),
	    				mAdapter, wasDropped
	    				)) {
	    			ToastCompat.makeText(this.getActivity(), R.string.txt_srv_be_konf_pwd_wrong, Toast.LENGTH_SHORT).show();
	    			mPwdEt.setText("");
	    		}
    	    	keyboardOn(getActivity(), mNameEt, false);
    	    }
	}




	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		FileLogger.d(TAG, "onCreateView()");
		View view = inflater.inflate(R.layout.menu_benutzer_eingabe, container, false);
		
    	mNameEt = (FormEditText)view.findViewById(R.id.be_konf_name_eingabe);
    	mPwdEt = (FormEditText)view.findViewById(R.id.be_konf_pwd_eingabe);
    	PinValidator pinValidator = new PinValidator(view.getResources().getString(R.string.txt_srv_be_konf_pin_validator));
    	// The PIN validator is one of the validators that testValidity runs in isInputEmpty and
    	// commitItem.
    	mPwdEt.addValidator(pinValidator);
    	mPerCb[0] = (CheckBox)view.findViewById(R.id.be_konf_per_tischwechsel_eingabe);
    	mPerCb[1] = (CheckBox)view.findViewById(R.id.be_konf_per_stronieren_eingabe);
    	mPerCb[2] = (CheckBox)view.findViewById(R.id.be_konf_per_bezahlen_eingabe);
    	mPerCb[3] = (CheckBox)view.findViewById(R.id.be_konf_per_bestellen_eingabe);
    	mPerCb[4] = (CheckBox)view.findViewById(R.id.be_konf_per_export_eingabe);
    	mPerCb[5] = (CheckBox)view.findViewById(R.id.be_konf_per_zwischenstand_eingabe);
    	mPerCb[6] = (CheckBox)view.findViewById(R.id.be_konf_per_teilnehmerverwaltung_eingabe);
    	mPerCb[7] = (CheckBox)view.findViewById(R.id.be_konf_per_allebestellungen_eingabe);
    	mPerCb[8] = (CheckBox)view.findViewById(R.id.be_konf_per_rabatte_eingabe);
    	mPerCb[9] = (CheckBox)view.findViewById(R.id.be_konf_per_konfigaendern_eingabe);
    	mPerCb[10] = (CheckBox)view.findViewById(R.id.be_konf_per_kassaschluss_eingabe);
    	mPerCb[11] = (CheckBox)view.findViewById(R.id.be_konf_per_debitor_add_eingabe);
    	mPerCb[12] = (CheckBox)view.findViewById(R.id.be_konf_per_ext_tischwechsel_eingabe);
    	mPerCb[13] = (CheckBox)view.findViewById(R.id.be_konf_per_freier_preis_eingabe);
    	mPerCb[14] = (CheckBox)view.findViewById(R.id.be_konf_per_gutschrift_eingabe);
    	mPerCb[15] = (CheckBox)view.findViewById(R.id.be_konf_per_kassaschlussSaldo_eingabe);
    	mPerCb[16] = (CheckBox)view.findViewById(R.id.be_konf_per_lade_eingabe);
    	mPerCb[17] = (CheckBox)view.findViewById(R.id.be_konf_per_kassenbuch_eingabe);
    	mPerCb[18] = (CheckBox)view.findViewById(R.id.be_konf_per_parken_eingabe);
    	mPerCb[19] = (CheckBox)view.findViewById(R.id.be_konf_per_perm1_eingabe);
    	mPerCb[20] = (CheckBox)view.findViewById(R.id.be_konf_per_perm2_eingabe);
    	mPerCb[21] = (CheckBox)view.findViewById(R.id.be_konf_per_perm3_eingabe);
    	mPerCb[22] = (CheckBox)view.findViewById(R.id.be_konf_per_perm4_eingabe);

    	
		Button button = (Button)view.findViewById(R.id.be_konf_bt_nfc);
		button.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				NFCUtility nfcUtility = new NFCUtility(getActivity(), null);
				
        		// checkNFC(false) is asked first; when it returns false the click does nothing and
        		// nothing is saved.
        		if(!nfcUtility.checkNFC(false)) {
                	return;
                }

                // The current form is saved before the dialog opens, with wasDropped passed as
                // true; the dialog then receives the raw name and PIN text from the fields.
                commitItem(mAdapter.actID, true);
				
				WriteNFCDialog newFragment = WriteNFCDialog.newInstance(mNameEt.getText().toString(), mPwdEt.getText().toString());
                
				newFragment.show(getActivity().getSupportFragmentManager(), "WriteNFCDialog");
				
			}
			

		});
		
		// These are attached here for the first load; afterwards setListSelection detaches and
		// reattaches them around each record change.
		mPerCb[0].setOnCheckedChangeListener(mCbTischwechselListener);
		mPerCb[12].setOnCheckedChangeListener(mCbTischwechseleingeschraenktListener);
		mPerCb[9].setOnCheckedChangeListener(mCbKonfigListener);
		mPerCb[6].setOnCheckedChangeListener(mCbBenutzerverwaltungListener);


		ConfigFile config = ConfigFile.getInstance(getActivity().getApplicationContext());
		Button addimatButton = (Button)view.findViewById(R.id.be_konf_bt_addimat);

		// The Addimat button is hidden unless the config key "addimatEnabled" is true.
		if(!config.getBooleanValue("addimatEnabled")) {
			addimatButton.setVisibility(View.GONE);
		} else {
		
			addimatButton.setOnClickListener(new Button.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The form is committed first, so the user loaded next reflects the latest
					// edits. If the lookup returns null, no dialog appears.
					commitItem(mAdapter.actID, mAdapter.mWasDropped);
	
	
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),  R.style.MyAlertDialogTheme);
					CBenutzerInfo actUser = mLokalDB.getBenutzer(mAdapter.actID);
					
					if(actUser!=null) {
						// The shared flag orderup.mAddimatRelease is true while the dialog is
						// open; the positive, negative and cancel paths all set it back to false.
						orderup.mAddimatRelease  = true;
						builder.setTitle(actUser.Name);
						
						LayoutInflater factory = (LayoutInflater)LayoutInflater.from(getActivity());
				        final View textEntryView = factory.inflate(R.layout.alert_dlg_edittext, null);
						final AutoCompleteTextView input = (AutoCompleteTextView)textEntryView.findViewById(R.id.alert_et);
				
						input.selectAll();
						input.setGravity(Gravity.CENTER_HORIZONTAL );
						// Only an existing, non-empty stored value is decrypted with
						// Cryption.decryptGlobal and pre-filled; otherwise the field starts blank.
						if(actUser.Addimat != null && actUser.Addimat.length() > 0) {
							input.setText(Cryption.decryptGlobal(actUser.Addimat));
							input.selectAll();
							KeyboardHelper.toggleKeyboard(getActivity(), input, true);
						}			
				
						builder.setView(textEntryView);
						
						builder.setPositiveButton(R.string.txt_srv_p_konf_addimat_dlg_ok, new DialogInterface.OnClickListener() {
							public void onClick( DialogInterface dialog, int whichButton ) {
								orderup.mAddimatRelease  = false;
								String value = input.getText().toString();
	
								// Store the Addimat value; empty input clears it
								if(value.length()>0) {
									// The entered text is handed to updateProductAddimat
									// unchanged, and an empty entry passes null so the stored
									// value is cleared; both failures show the same error toast.
									if(!mLokalDB.updateProductAddimat(mAdapter.actID, value)) {
										ToastCompat.makeText(getActivity(), R.string.txt_srv_be_konf_addimat_dlg_update_error, Toast.LENGTH_SHORT).show();
									}
								} else {
									if(!mLokalDB.updateProductAddimat(mAdapter.actID, null)) {
										ToastCompat.makeText(getActivity(), R.string.txt_srv_be_konf_addimat_dlg_update_error, Toast.LENGTH_SHORT).show();
									}
								}	
	
				            	KeyboardHelper.toggleKeyboard(getActivity(), input, false);
	
							}
						});
						builder.setNegativeButton(R.string.txt_srv_p_konf_addimat_dlg_cancel, new DialogInterface.OnClickListener() {
			
							public void onClick( DialogInterface dialog, int which ) {		
								orderup.mAddimatRelease  = false;
				            	KeyboardHelper.toggleKeyboard(getActivity(), input, false);
							}
						});
			
						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel( DialogInterface dialog ) {
								// Cancelling by back or by touching outside skips both buttons, so
								// the flag has to be reset here as well.
								orderup.mAddimatRelease  = false;
							}
						});
						
						builder.create().show();
					}
					
					
				}
			});
		}
		

		return view;
	}

	@Override
	protected SortPref getListSortPrefs() {
		return null;
	}


	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		FileLogger.d(TAG, "onActivityCreated()");
		super.onActivityCreated( savedInstanceState );
		// Dragging is turned off because user rows have no manual order here.
		lv.setDragEnabled(false);
		mLokalDB = DatenbankzugriffLokalAdmin.getInstance(getActivity().getApplicationContext());
  		mAdapter = new MyKonfigurationsListAdapter(
  				getActivity(),
  				R.layout.menu_benutzer_eingabe_items,
  				null,
  				lv_from,
  				lv_from_search,
  				lv_to,
  				lv_isCurrency,
  				lv_from_check, mNormalColor, mErrorColor)
        {
        		
        		
        		@Override
        		protected boolean getStatus(int colIndex, Cursor c) {
        			boolean nok;
        			if(colIndex == mNameCol) {
        				nok = c.getString(colIndex).length()==0;
        				return !nok;
        			}
        			return true;
        		}

				@Override
				protected String getValue( int colIndex, Cursor c ) {
      			// Passwords never appear in the list; the u_pwd column always shows "****" and
      			// every other column returns an empty string.
      			if(colIndex == mPwdCol) {
      				return "****";
      			}
					return "";
				}
				
				

				@Override
				protected void notiyFilterChanged(final String FilterValue) {
					Bundle bundle= null;
					// An empty filter passes a null bundle, so the loader queries with a null
					// filter.
					if(FilterValue.length()>0) {
						bundle = new Bundle();
	   					bundle.putString("filter", FilterValue);
					} 
					MenuBenutzerEingabeFragment.this.restartLoader(bundle);
				}

  			
  		};
  		setListAdapter(mAdapter);

		// The loader id 0xFFFFFFF5 must match the checks in onCreateLoader, onLoadFinished and
		// onLoaderReset, and the restart and destroy calls below.
		getActivity().getSupportLoaderManager().initLoader(0xFFFFFFF5,null,this);	
	}


		@Override
		public void restartLoader(Bundle bundle) {
			// After restarting, the first row is selected and the form is cleared right away;
			// onLoadFinished fills the form again when the new cursor arrives.
			getActivity().getSupportLoaderManager().restartLoader(0xFFFFFFF5,bundle,this);
			setListSelection(-1);
			ClearInputs();
		}

		@Override
		public Loader<Cursor> onCreateLoader(final int ID, final Bundle bundle) {
			try {
				FileLogger.d(TAG, "onCreateLoader: " + String.valueOf(ID));
				SimpleCursorLoader cl = null;
				// Any other id returns null. An exception is logged and null is returned as well.
				if(ID == 0xFFFFFFF5) {	
					cl = new SimpleCursorLoader(getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI) {
						@Override
						public Cursor loadCursor() {
							
							String filter = null;
							// The bundle comes from restartLoader; a null bundle, as from
							// initLoader or refreshData, means no filter.
							if(bundle!=null) {
								filter = bundle.getString("filter");
							}
							
							return mLokalDB.getBenutzer(filter);
						}
					};
				}
				return cl;
			} catch (Exception e) {
				FileLogger.e(TAG, e);
			}
			return null;
		}



		@Override
		public synchronized void onLoadFinished( Loader<Cursor> loader, Cursor cursor) {
			try {
				int id = loader.getId();
				FileLogger.d(TAG, "onLoadFinished: " + String.valueOf(id));				
				if(id == 0xFFFFFFF5) {
					// Column indices are looked up once and cached. If a lookup fails it stays -1,
					// and the lookup is repeated on the next load.
					if(mNameCol == -1 || mPwdCol == -1) {
			    		mNameCol = cursor.getColumnIndex("u_name");
			    		mPwdCol = cursor.getColumnIndex("u_pwd");
					}
					mAdapter.swapCursor(cursor);
					// An empty result clears and disables the form and shows the list's empty
					// view; otherwise the inputs are enabled again.
					if(cursor.getCount() == 0) {
						ClearInputs();
						setInputsEnabled(false);
						lv.getEmptyView().setVisibility(View.VISIBLE);
					} else {
						setInputsEnabled(true);
						lv.getEmptyView().setVisibility(View.INVISIBLE);
					}
					intCheckForChanges();
					// Runs after the cursor swap so that setListSelection's getCount and getItemId
					// see the new rows; it reloads the row kept in actID.
					setListSelection(mAdapter.actID);
				}
			} catch (Exception e) {
				FileLogger.e(TAG, e);
			}
		}


		@Override
		public synchronized void onLoaderReset( Loader<Cursor> loader) {
			try {
				int id = loader.getId();				
				FileLogger.d(TAG, "onLoaderReset: " + String.valueOf(id));				
				if(id == 0xFFFFFFF5) {
					// Releases the adapter's cursor so the list no longer reads from a cursor the
					// loader has dropped.
					mAdapter.swapCursor(null);
					lv.getEmptyView().setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
				FileLogger.e(TAG, e);				
			}
		}



		@Override
		public void refreshData() {
			FileLogger.d(TAG, "refreshData()");			
			// Unlike restartLoader, this always reloads without a filter and also calls switchMenu
			// before resetting the selection and form.
			getActivity().getSupportLoaderManager().restartLoader(0xFFFFFFF5,null,this);
			switchMenu();
			setListSelection(-1);	
			ClearInputs();
		}



		@Override
		public void onPause() {
			super.onPause();
			// Destroying the loader on pause means no cursor is delivered while the screen is not
			// in front; LoaderManager resets it through onLoaderReset, which detaches the cursor.
			getActivity().getSupportLoaderManager().destroyLoader(0xFFFFFFF5);
		}

}
