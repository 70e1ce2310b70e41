/*
 * Runs a setup menu with one button per master-data area plus a start button, and keeps a status
 * on each button. ForChangesTask asks MenuButtonStatus for one packed BigInteger with four bits
 * per area. setMenuButtons splits that value into per-area statuses, and setMenuButtonText applies
 * each one and decides whether starting is allowed, stored in mStartOk. A changesTaskRunning flag
 * on the hosting MenuActivity keeps status checks from overlapping, and the start button's
 * WaitForChangeTask waits on it before acting on mStartOk. Clicking an area opens its editor as a
 * fragment in a visible detail pane, or as an activity otherwise, unless the config file or the
 * basic retail version disables it. Dialog answers come back through onDialogClick, which starts
 * pairing, finishes with a result, or forwards them to the detail fragment.
 */
package com.velralor.pos.guimenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.branovex.core.account.OdooLogin;
import com.velralor.advancedasyncTtask.async.AdvancedAsyncTask;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.Installation;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.dialogs.LoadDBDialog;
import com.velralor.pos.dialogs.UpdateDBDialog;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guiservice.PairingActivity;

import java.math.BigInteger;
import java.util.Locale;

import me.drakeet.support.toast.ToastCompat;

/**
 * Casts its activity to MenuActivity and MyFragmentActivity in several places, so it only works
 * inside an activity that is both. Every wired button reports its clicks to onClick below.
 */
public class MenuFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "MenuFragment";
	
	public static final String FILTER_ARG = "filter";
	
	/**
	 * Local admin database, fetched in onCreateView and used there only to seed the temporary
	 * currency when none is stored.
	 */
	private DatenbankzugriffLokalAdmin mLokalDB;
	private Context mAppCtx;
	/**
	 * Set in onCreateView together with mAppCtx. The task callbacks check mActivity for null
	 * before touching the activity's flag.
	 */
	private FragmentActivity mActivity;
	
	/**
	 * Holds each button, its selector view and its status by CHECK_ index. It is created in
	 * onCreateView and destroyed and nulled in onDestroyView, so every method that uses it needs
	 * the view to exist.
	 */
	private MenuButtons MenuButtons;
	private FragmentManager mFM;
	/**
	 * True when the layout has a visible detail_fragment container. It is decided in
	 * onActivityCreated, and showDetails uses it to choose between replacing a fragment and
	 * starting an activity.
	 */
	private boolean mDualPane;
	/**
	 * Requested menu position. It is saved under curChoice, restored in onCreateView, and set back
	 * to the previous value whenever an area is refused.
	 */
	private int mCheckPosition = 0;
	/**
	 * Position last shown by showDetails. Starting at 1 makes a first call with position 0 count
	 * as a change; for position 1 the still-empty pane forces the replacement instead.
	 */
	private int mCurCheckPosition = 1;
	/**
	 * Written by every setMenuButtonText call and read when WaitForChangeTask finishes, to choose
	 * between starting and the invalid-database toast.
	 */
	private boolean mStartOk;
	
	/**
	 * Loader ids are distinct negative numbers from -1 to -15, each used once.
	 */
	public static final int LOADER_PRODUKTE_ID = -1;
	public static final int LOADER_PRODUKTGRUPPE_ID = -2;
	public static final int LOADER_ERZEUGER_ID = -3;
	public static final int LOADER_PRINTER_ID = -4;
	public static final int LOADER_RABATTE_ID = -5;
	public static final int LOADER_BEZAHLART_ID = -6;
	public static final int LOADER_ZIEL_ID = -8;
	public static final int LOADER_STORNOGRUND_ID = -7;
	public static final int LOADER_ZIEL_GRUPPEN_ID = -9;
	public static final int LOADER_GERAETE_ID = -10;
	public static final int LOADER_BENUTZER_ID = -11;
	public static final int LOADER_HAPPYHOUR_ID = -12;
	public static final int LOADER_GANG_ID = -13;
	public static final int LOADER_PRODUKT_OPTIONEN_ID = -14;
	public static final int LOADER_KUNDEN_ID = -15;
	
	// Definition von Menü-Indizies
	public static final int CHECK_KONFIGURATION = 0;
	/**
	 * Each index also selects the four-bit slot of its status in the packed BigInteger: index i
	 * uses bits 4*i to 4*i+3, so CHECK_RABATTE (5) reads bits 20 to 23.
	 */
	public static final int CHECK_PRODUKTE = 1;
	public static final int CHECK_PRODUKTGRUPPE = 2;
	public static final int CHECK_ERZEUGER = 3;
	public static final int CHECK_PRINTER = 4;
	public static final int CHECK_RABATTE = 5;
	public static final int CHECK_BEZAHLART = 6;
	public static final int CHECK_STORNOGRUND = 7;
	public static final int CHECK_ZIEL = 8;
	public static final int CHECK_ZIEL_GRUPPEN = 9;
	public static final int CHECK_START = 10;
	public static final int CHECK_GERAETE = 11;
	public static final int CHECK_BENUTZER = 12;
	public static final int CHECK_HAPPYHOUR = 13;
	public static final int CHECK_GANG = 14;
	public static final int CHECK_PRODUKT_OPTIONEN = 15;
	public static final int CHECK_KUNDEN = 16;
	public static final int CHECK_LIZENS = 17;
	/**
	 * Equal to CHECK_LIZENS, so loops bounded by it visit indices 0 to 16. The MenuButtons holder
	 * is also created with this count.
	 */
	public static final int CHECK_ANZAHL = 17;
	
	// Definition der Statuskonstanten
	public static final int STATUS_LEER = 2;
	/**
	 * Statuses range from 0 to 9, so each fits in the four bits given by STATUS_BIT_LEN. The start
	 * check in setMenuButtonText accepts only some of them per area.
	 */
	public static final int STATUS_INKONSISTENT = 3;
	public static final int STATUS_OK = 1;
	public static final int STATUS_STARTEN_OK = 8;
	public static final int STATUS_STARTEN_NOK = 9;
	public static final int STATUS_LIZENS_OK = 6;
	public static final int STATUS_LIZENS_NOK = 7;
	public static final int STATUS_KEIN_ADMIN = 5;
	public static final int STATUS_DATEN_FEHLEN = 4;
	public static final int STATUS_NO_CHANGES = 0;
	
	/**
	 * Width of one area's slot in the packed status; a slot can hold at most 15.
	 */
	public static final int STATUS_BIT_LEN = 4;
	
	/**
	 * Kept so that a second start click cancels the pending wait before a new one starts.
	 */
	private WaitForChangeTask mWaitForChangeTask;
	
	/**
	 * Started by the start button. It asks the open editor to save, waits for a running status
	 * check to end, then starts or refuses based on mStartOk.
	 */
	private class WaitForChangeTask extends AdvancedAsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			FileLogger.d(TAG, "WaitForChangeTask: onPreExecute()");
			// Only a SubMenuListFragment or SubMenuFragment in the detail pane is told to save and
			// clean up; any other fragment or an empty pane is left alone.
			Fragment fragment = mFM
                    .findFragmentById(R.id.detail_fragment);
			if(fragment != null) {
				if (fragment instanceof SubMenuListFragment) {
					((SubMenuListFragment) fragment).saveAndCleanUp();
				} else if (fragment instanceof SubMenuFragment){
					((SubMenuFragment) fragment).saveAndCleanUp();
				}			
			}
		}

		@Override
		protected void onBackgroundError(Exception e) {
			FileLogger.d(TAG, "onBackgroundError", e);
		}

		@Override
		protected Boolean doInBackground(Void params) {
			FileLogger.d(TAG, "WaitForChangeTask: doInBackground()");
			// Spins without sleeping while the activity's changesTaskRunning flag is set, for at
			// most 4000 ms from this moment. cnt only counts loop passes for the log. The result
			// is true in every case, so a timeout is not reported and onPostExecute uses whatever
			// mStartOk holds then.
			long time = System.currentTimeMillis();
			int cnt = 0;
			while(((MenuActivity)mActivity).changesTaskRunning.get() && System.currentTimeMillis() < (time + 4000)) {
				//einfach warten 
				cnt++;
			}
			FileLogger.d(TAG, "WaitForChangeTask: waitet: " + cnt + " Cycles");
			return true;
		}
		
		@Override
	    protected void onPostExecute(Boolean result)
		{
			FileLogger.d(TAG, "WaitForChangeTask: onPostExecute()");
			// mStartOk comes from the last setMenuButtonText call; the wait above lets a running
			// ForChangesTask set it before it is read here.
			if(mStartOk) {
				startAppAndService();
			} else {
				// This toast also appears when the wait timed out with a check still running and
				// the previous statuses did not allow starting.
				ToastCompat
                .makeText(
                        getActivity(), getResources().getString(R.string.txt_srv_m_konf_db_ungueltig), Toast.LENGTH_LONG)
                .show();
			}
		}
	}
	
	//Hole Zeitnah den Stati aus der DB und speichere auf dem Button
	private class ForChangesTask extends AdvancedAsyncTask<Void, Void, BigInteger> {
		@Override
		protected BigInteger doInBackground(Void params) {
			FileLogger.d(TAG, "ForChangesTask, doInBackground()");
			// A fresh MenuButtonStatus is built for each run and computes the packed status for
			// all areas in one call.
			MenuButtonStatus ms = new MenuButtonStatus(mAppCtx);
			return ms.checkForChanges();
		}
		@Override
		protected void onBackgroundError(Exception e)
	    {
			FileLogger.d(TAG, "onBackgroundError", e);
			// Clearing the flag on failure as well keeps InitialiseFragmentsStatus from refusing
			// every later call and ends the WaitForChangeTask spin early.
			if(mActivity != null) {
				((MenuActivity)mActivity).changesTaskRunning.set(false);
			}
	    }
		@Override
        protected void onPostExecute(BigInteger combStatus)
		{
			FileLogger.d(TAG, "ForChangesTask, onPostExecute(), combStatus: " + combStatus.toString(16));
			// The flag is cleared whatever the result, before the statuses are applied.
			if(mActivity != null) {
				((MenuActivity)mActivity).changesTaskRunning.set(false);
				FileLogger.d(TAG, "ForChangesTask, onPostExecute(), changesTaskRunning=false");
			}
			// A result of -1 is skipped, so the buttons and mStartOk keep their previous state.
			// Exceptions while applying the statuses are only logged.
			if(!combStatus.equals(BigInteger.valueOf(-1))) {
				try {
					setMenuButtons(combStatus);
				} catch (Exception e) {
					FileLogger.e(TAG, e);
				}			
			}
		}		
	}
	
	/**
	 * Set the button status from the given combined status
	 * @param combStatus
	 */
	public void setMenuButtons(BigInteger combStatus)
	{
		FileLogger.d(TAG, "setMenuButtons(), combStatus: " + combStatus.toString(16));
		
		BigInteger mask = BigInteger.valueOf(0xF);
		int val;
        	
		// For slot i, the inner loop reads bits from 4*i+3 down to 4*i and shifts left each time,
		// so val holds the slot's value with its high bit first. Example: combStatus 0x21 gives 1
		// (STATUS_OK) for index 0 and 2 (STATUS_LEER) for index 1; bits above the highest slot are
		// ignored.
		for(int i=0; i<CHECK_ANZAHL; i++) { // Alle Status einzeln bestimmen
			val = 0;
			for(int j=i*STATUS_BIT_LEN+STATUS_BIT_LEN-1; j>=i*STATUS_BIT_LEN; j--) {
				val <<= 1;
				val |= combStatus.testBit(j) ? 1 : 0;
			}
			// Each slot is applied by its own call, so the start check inside setMenuButtonText
			// runs once per index, and only the last pass runs after every slot has been set.
			setMenuButtonText(i, val);
		}		
	}

	/**
	 * Sets the NmenuButton's text and color
	 * 
	 * @param target
	 *            Defines what kind of button text and color is to be set
	 */
	private void setMenuButtonText(int target, int status)
	{
		FileLogger.d(TAG, "setMenuButtonText(), pos: " + target + " Status: " + status);
		MenuButtons.setMenuButton(target, status);
		// A non-zero license status sets every area slot except start and license to 0
		// (STATUS_NO_CHANGES). No clause of the start check below accepts 0, so starting is then
		// refused.
		if(target == CHECK_LIZENS && status!=0) //Bei Fehlender Lizens Statusbits rücksetzen
		{
			MenuButtons.setMenuButton(CHECK_KONFIGURATION, 0);
			MenuButtons.setMenuButton(CHECK_PRODUKTE, 0);
			MenuButtons.setMenuButton(CHECK_PRODUKT_OPTIONEN, 0);
			MenuButtons.setMenuButton(CHECK_PRODUKTGRUPPE, 0);
			MenuButtons.setMenuButton(CHECK_ERZEUGER, 0);
			MenuButtons.setMenuButton(CHECK_PRINTER, 0);
			MenuButtons.setMenuButton(CHECK_RABATTE, 0);
			MenuButtons.setMenuButton(CHECK_BEZAHLART, 0);
			MenuButtons.setMenuButton(CHECK_STORNOGRUND, 0);
			MenuButtons.setMenuButton(CHECK_ZIEL, 0);
			MenuButtons.setMenuButton(CHECK_ZIEL_GRUPPEN, 0);
			MenuButtons.setMenuButton(CHECK_GERAETE, 0);
			MenuButtons.setMenuButton(CHECK_BENUTZER, 0);
			MenuButtons.setMenuButton(CHECK_HAPPYHOUR, 0);
			MenuButtons.setMenuButton(CHECK_GANG, 0);
			MenuButtons.setMenuButton(CHECK_KUNDEN, 0);
		}
			
		// Wenn alle Buttons Ok, dann wird der Start-Button aktiviert
		
		if(MenuButtons.getStatus(CHECK_KONFIGURATION) == STATUS_OK
				&& (MenuButtons.getStatus(CHECK_PRODUKTE) == STATUS_OK || MenuButtons.getStatus(CHECK_PRODUKTE) == STATUS_LEER)
				&& (MenuButtons.getStatus(CHECK_PRODUKT_OPTIONEN) == STATUS_OK || MenuButtons.getStatus(CHECK_PRODUKT_OPTIONEN) == STATUS_LEER)
				&& (MenuButtons.getStatus(CHECK_PRODUKTGRUPPE) == STATUS_OK || MenuButtons.getStatus(CHECK_PRODUKTGRUPPE) == STATUS_LEER)
				&& (MenuButtons.getStatus(CHECK_ERZEUGER) == STATUS_OK || MenuButtons.getStatus(CHECK_ERZEUGER) == STATUS_LEER ||MenuButtons.getStatus(CHECK_ERZEUGER) == STATUS_INKONSISTENT)
				&& (MenuButtons.getStatus(CHECK_PRINTER) == STATUS_OK || MenuButtons.getStatus(CHECK_PRINTER) == STATUS_LEER)
				&& MenuButtons.getStatus(CHECK_RABATTE) == STATUS_OK
				&& MenuButtons.getStatus(CHECK_BEZAHLART) == STATUS_OK
				&& MenuButtons.getStatus(CHECK_STORNOGRUND) == STATUS_OK
				&& MenuButtons.getStatus(CHECK_ZIEL) == STATUS_OK 
				&& (MenuButtons.getStatus(CHECK_ZIEL_GRUPPEN) == STATUS_OK || MenuButtons.getStatus(CHECK_ZIEL_GRUPPEN) == STATUS_INKONSISTENT)
				&& MenuButtons.getStatus(CHECK_GERAETE) == STATUS_OK
				&& MenuButtons.getStatus(CHECK_BENUTZER) == STATUS_OK
				&& (MenuButtons.getStatus(CHECK_HAPPYHOUR) == STATUS_OK || MenuButtons.getStatus(CHECK_HAPPYHOUR) == STATUS_LEER)
				&& (MenuButtons.getStatus(CHECK_GANG) == STATUS_OK || MenuButtons.getStatus(CHECK_GANG) == STATUS_LEER)
				&& (MenuButtons.getStatus(CHECK_KUNDEN) == STATUS_OK || MenuButtons.getStatus(CHECK_KUNDEN) == STATUS_LEER)) {
			// Reached only when Konfiguration, Rabatte, Bezahlart, Stornogrund, Ziel, Geraete and
			// Benutzer are STATUS_OK. Produkte, Produktoptionen, Produktgruppe, Printer,
			// Happyhour, Gang and Kunden may also be STATUS_LEER, Erzeuger may be OK, LEER or
			// INKONSISTENT, and Ziel-Gruppen may be OK or INKONSISTENT. The license and start
			// slots are not checked.
			MenuButtons.setMenuButton(CHECK_START, STATUS_STARTEN_OK);
			mStartOk = true;
		} else {
			// Any other combination marks the start button as not startable and clears mStartOk,
			// so a later start click only shows the invalid-database toast.
			MenuButtons.setMenuButton(CHECK_START, STATUS_STARTEN_NOK);
			mStartOk = false;
		}
	}
	
	/**
	 * Highlights the selector at actualPos and greys the one at lastPos when they differ. Both
	 * positions must lie between 0 and anzahl-1, otherwise nothing changes, which is why the
	 * single-pane call with -1 and -1 has no effect. Positions without a selector view are
	 * skipped.
	 */
	private void setMenuSelector(int actualPos, int lastPos)
	{
		FileLogger.d(TAG, "setMenuSelector(), actualPos: " + actualPos + " lastPos: " + lastPos);
		if(actualPos >= 0 && actualPos < MenuButtons.anzahl && lastPos >= 0 && lastPos < MenuButtons.anzahl) {
			View view = MenuButtons.getSelector(actualPos);
			if(view != null) { 
				view.setBackgroundColor(mActivity.getResources().getColor(R.color.list_selected));
			}
			if(lastPos != actualPos) {
				view = MenuButtons.getSelector(lastPos);
				if(view != null) { 
					view.setBackgroundColor(mActivity.getResources().getColor(R.color.expliste_group_grau));
				}
			}
		}
	}

	/**
	 * Initialize all Fragments
	 */
	public synchronized void InitialiseFragmentsStatus()
	{
		// The flag lives on the activity and is cleared when ForChangesTask ends or fails. While it
		// is set, further calls return at once, so status checks never overlap. Without an
		// activity the guard is skipped and the task always runs.
		if(mActivity != null) {
			if(((MenuActivity)mActivity).changesTaskRunning.get()) {
				FileLogger.d(TAG, "InitialiseFragmentsStatus(), running=>abort");
				return;
			} else {
				((MenuActivity)mActivity).changesTaskRunning.set(true);
			}
		}
		FileLogger.d(TAG, "InitialiseFragmentsStatus()");
		// Each accepted call starts exactly one new ForChangesTask, whose result reaches the
		// buttons through setMenuButtons.
		ForChangesTask forChangesTask = new ForChangesTask();
		forChangesTask.execute();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Only the requested position is saved; onCreateView reads it back under the same key,
		// while mCurCheckPosition starts again at 1.
		outState.putInt("curChoice", mCheckPosition);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onDestroyView()
	{
		// Released together with the views; the field stays null until the next onCreateView.
		if(MenuButtons != null) {
			MenuButtons.destroy();
			MenuButtons = null;
		}
        super.onDestroyView();
	}

	@Override
	public void onActivityCreated (Bundle savedInstanceState)
	{
		FileLogger.d(TAG, "onActivityCreated()");
 		View menuFrame = mActivity.findViewById(R.id.detail_fragment);
 		// Dual-pane means the layout has a detail_fragment container and it is visible. A missing
 		// or hidden container means single-pane.
 		mDualPane = menuFrame != null && menuFrame.getVisibility() == View.VISIBLE;
   		// With a pane, the saved or configured position is shown at once. Without one, any detail
   		// fragment the manager still holds is removed so it does not stay attached out of view.
   		if (mDualPane)
   			showDetails(mCheckPosition);
   		else {
   			Fragment fragment = mFM.findFragmentById(R.id.detail_fragment);
   			if(fragment != null) {
   				FragmentTransaction ft = mFM.beginTransaction();
   				ft.remove(fragment);
   				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
   				ft.commit();
   			}	    				
   		}
		// Runs after the pane decision and returns at once if a check is already running.
		InitialiseFragmentsStatus();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FileLogger.d(TAG, "onCreateView()");
		// The fields set here are used by every later lifecycle step, click and task, so this
		// setup has to happen before onActivityCreated runs.
		mActivity = getActivity();
		mAppCtx = mActivity.getApplicationContext();
		View view = inflater.inflate(R.layout.menu, container, false);
		mFM = getActivity().getSupportFragmentManager();
		MenuButtons = new MenuButtons(mActivity, CHECK_ANZAHL);

		
		RelativeLayout relLayout;
		ConfigFile confF;
		
		confF = ConfigFile.getInstance(mAppCtx);
		
		// When hideDisabledStammdaten is true, each area disabled in the config file is hidden: on
		// xlarge screens its whole row layout, on others only the button. When it is false, the
		// buttons stay visible and showDetails refuses them with a toast instead.
		boolean onlyTabLay = confF.getBooleanValue("hideDisabledStammdaten");
		
		 // Only SCREENLAYOUT_SIZE_XLARGE counts as a tablet here; large and smaller screens take
		 // the button-only path.
		 boolean isTablet = ((mAppCtx.getResources().getConfiguration().screenLayout
				    & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		 
		 // In the basic retail version, Produktoptionen, Rabatte, Ziel, Ziel-Gruppen, Geraete,
		 // Benutzer, Happyhour and Gang are treated as disabled, both for hiding here and for
		 // refusal in showDetails.
		 boolean basicVers = OdooLogin.getBasicRetailVersion(mAppCtx);
		    
		
		Button bt = null;
		// Each area repeats the same steps: register its button, selector view and label under its
		// index, mark it as not license dependent, listen for clicks, then apply the hide rule.
		bt = (Button) view.findViewById(R.id.konf_konfiguration);
		MenuButtons.setBt(CHECK_KONFIGURATION, bt);
		MenuButtons.setSelector(CHECK_KONFIGURATION, view.findViewById(R.id.konf_konfiguration_sel));
		MenuButtons.setBtText(CHECK_KONFIGURATION, R.string.txt_srv_konf_konfiguration);
		MenuButtons.setLicenseDependance(CHECK_KONFIGURATION, false);
		bt.setOnClickListener(this);
		if(onlyTabLay)
		{
			if(confF.getBooleanValue("disableStammdatenAllgemein"))
			{
				if(isTablet)
				{
					relLayout = (RelativeLayout) view.findViewById(R.id.konf_konfiguration_lay);
					relLayout.setVisibility(View.GONE);
				}
				else
					bt.setVisibility(View.GONE);
			}
		}
		
		bt = (Button) view.findViewById(R.id.konf_produkte);
		MenuButtons.setBt(CHECK_PRODUKTE, bt);
		MenuButtons.setSelector(CHECK_PRODUKTE, view.findViewById(R.id.konf_produkte_sel));
		MenuButtons.setBtText(CHECK_PRODUKTE, R.string.txt_srv_konf_produkte);
		MenuButtons.setLicenseDependance(CHECK_PRODUKTE, false);
		bt.setOnClickListener(this);
		if(onlyTabLay)
		{
			if(confF.getBooleanValue("disableStammdatenProdukute"))
			{
				if(isTablet)
				{
					relLayout = (RelativeLayout) view.findViewById(R.id.konf_produkte_lay);
					relLayout.setVisibility(View.GONE);
				}
				else
					bt.setVisibility(View.GONE);
			}
		}
		
		bt = (Button) view.findViewById(R.id.konf_produkt_optionen);
		MenuButtons.setBt(CHECK_PRODUKT_OPTIONEN, bt);
		MenuButtons.setSelector(CHECK_PRODUKT_OPTIONEN, view.findViewById(R.id.konf_produkt_optionen_sel));
		MenuButtons.setBtText(CHECK_PRODUKT_OPTIONEN, R.string.txt_srv_konf_produkt_optionen);
		MenuButtons.setLicenseDependance(CHECK_PRODUKT_OPTIONEN, false);
		bt.setOnClickListener(this);
		if(onlyTabLay)
		{
			if(confF.getBooleanValue("disableStammdatenProduktoptionen") || basicVers)
			{
				if(isTablet)
				{
					relLayout = (RelativeLayout) view.findViewById(R.id.konf_produkt_optionen_lay);
					relLayout.setVisibility(View.GONE);
				}
				else
					bt.setVisibility(View.GONE);
			}
		}
		
		bt = (Button) view.findViewById(R.id.konf_produktgruppen);
		MenuButtons.setBt(CHECK_PRODUKTGRUPPE, bt);
		MenuButtons.setSelector(CHECK_PRODUKTGRUPPE, view.findViewById(R.id.konf_produktgruppen_sel));
		MenuButtons.setBtText(CHECK_PRODUKTGRUPPE, R.string.txt_srv_konf_produktgruppen);
		MenuButtons.setLicenseDependance(CHECK_PRODUKTGRUPPE, false);
		bt.setOnClickListener(this);
		if(onlyTabLay)
		{
			if(confF.getBooleanValue("disableStammdatenProduktgruppen"))
			{
				if(isTablet)
				{
					relLayout = (RelativeLayout) view.findViewById(R.id.konf_produktgruppen_lay);
					relLayout.setVisibility(View.GONE);
				}
				else
					bt.setVisibility(View.GONE);
			}
		}
		
		bt = (Button) view.findViewById(R.id.konf_erzeuger);
		MenuButtons.setBt(CHECK_ERZEUGER, bt);
		MenuButtons.setSelector(CHECK_ERZEUGER, view.findViewById(R.id.konf_erzeuger_sel));
		MenuButtons.setBtText(CHECK_ERZEUGER, R.string.txt_srv_konf_erzeuger);
		MenuButtons.setLicenseDependance(CHECK_ERZEUGER, false);
		bt.setOnClickListener(this);
		if(onlyTabLay)
		{
			if(confF.getBooleanValue("disableStammdatenAusgabestellen"))
			{
				if(isTablet)
				{
					relLayout = (RelativeLayout) view.findViewById(R.id.konf_erzeuger_lay);
					relLayout.setVisibility(View.GONE);
				}
				else
					bt.setVisibility(View.GONE);
			}
		}
		
		bt = (Button) view.findViewById(R.id.konf_printer);
		MenuButtons.setBt(CHECK_PRINTER, bt);
		MenuButtons.setSelector(CHECK_PRINTER, view.findViewById(R.id.konf_printer_sel));
		MenuButtons.setBtText(CHECK_PRINTER, R.string.txt_srv_konf_printer);
		MenuButtons.setLicenseDependance(CHECK_PRINTER, false);
		bt.setOnClickListener(this);
		if(onlyTabLay)
		{
			if(confF.getBooleanValue("disableStammdatenDrucker"))
			{
				if(isTablet)
				{
					relLayout = (RelativeLayout) view.findViewById(R.id.konf_printer_lay);
					relLayout.setVisibility(View.GONE);
				}
				else
					bt.setVisibility(View.GONE);
			}
		}
		
		bt = (Button) view.findViewById(R.id.konf_rabatte);
		MenuButtons.setBt(CHECK_RABATTE, bt);
		MenuButtons.setSelector(CHECK_RABATTE, view.findViewById(R.id.konf_rabatte_sel));
		MenuButtons.setBtText(CHECK_RABATTE, R.string.txt_srv_konf_rabatte);
		MenuButtons.setLicenseDependance(CHECK_RABATTE, false);
		bt.setOnClickListener(this);
		if(onlyTabLay)
		{
			if(confF.getBooleanValue("disableStammdatenRabatte") || basicVers)
			{
				if(isTablet)
				{
					relLayout = (RelativeLayout) view.findViewById(R.id.konf_rabatte_lay);
					relLayout.setVisibility(View.GONE);
				}
				else
					bt.setVisibility(View.GONE);
			}
		}
		
		bt = (Button) view.findViewById(R.id.konf_bezahlart);
		MenuButtons.setBt(CHECK_BEZAHLART, bt);
		MenuButtons.setSelector(CHECK_BEZAHLART, view.findViewById(R.id.konf_bezahlart_sel));
		MenuButtons.setBtText(CHECK_BEZAHLART, R.string.txt_srv_konf_bezahlart);
		MenuButtons.setLicenseDependance(CHECK_BEZAHLART, false);
		bt.setOnClickListener(this);
		if(onlyTabLay)
		{
			if(confF.getBooleanValue("disableStammdatenBezahlarten"))
			{
				if(isTablet)
				{
					relLayout = (RelativeLayout) view.findViewById(R.id.konf_bezahlart_lay);
					relLayout.setVisibility(View.GONE);
				}
				else
					bt.setVisibility(View.GONE);
			}
		}
		
		bt = (Button) view.findViewById(R.id.konf_stornogrund);
		MenuButtons.setBt(CHECK_STORNOGRUND, bt);
		MenuButtons.setSelector(CHECK_STORNOGRUND, view.findViewById(R.id.konf_stornogrund_sel));
		MenuButtons.setBtText(CHECK_STORNOGRUND, R.string.txt_srv_konf_stornogrund);
		MenuButtons.setLicenseDependance(CHECK_STORNOGRUND, false);
		bt.setOnClickListener(this);
		if(onlyTabLay)
		{
			if(confF.getBooleanValue("disableStammdatenStornogruende"))
			{
				if(isTablet)
				{
					relLayout = (RelativeLayout) view.findViewById(R.id.konf_stornogrund_lay);
					relLayout.setVisibility(View.GONE);
				}
				else
					bt.setVisibility(View.GONE);
			}
		}
		
		bt = (Button) view.findViewById(R.id.konf_ziel);
		MenuButtons.setBt(CHECK_ZIEL, bt);
		MenuButtons.setSelector(CHECK_ZIEL, view.findViewById(R.id.konf_ziel_sel));
		MenuButtons.setBtText(CHECK_ZIEL, R.string.txt_srv_konf_ziel);
		MenuButtons.setLicenseDependance(CHECK_ZIEL, false);
		bt.setOnClickListener(this);
		if(onlyTabLay)
		{
			if(confF.getBooleanValue("disableStammdatenTische") || basicVers)
			{
				if(isTablet)
				{
					relLayout = (RelativeLayout) view.findViewById(R.id.konf_ziel_lay);
					relLayout.setVisibility(View.GONE);
				}
				else
					bt.setVisibility(View.GONE);
			}
		}
		
		bt = (Button) view.findViewById(R.id.konf_ziel_gruppen);
		MenuButtons.setBt(CHECK_ZIEL_GRUPPEN, bt);
		MenuButtons.setSelector(CHECK_ZIEL_GRUPPEN, view.findViewById(R.id.konf_ziel_gruppen_sel));
		MenuButtons.setBtText(CHECK_ZIEL_GRUPPEN, R.string.txt_srv_konf_ziel_gruppen);
		MenuButtons.setLicenseDependance(CHECK_ZIEL_GRUPPEN, false);
		bt.setOnClickListener(this);
		if(onlyTabLay)
		{
			if(confF.getBooleanValue("disableStammdatenRaeume") || basicVers)
			{
				if(isTablet)
				{
					relLayout = (RelativeLayout) view.findViewById(R.id.konf_ziel_gruppen_lay);
					relLayout.setVisibility(View.GONE);
				}
				else
					bt.setVisibility(View.GONE);
			}
		}
		
		bt = (Button) view.findViewById(R.id.konf_geraete);
		MenuButtons.setBt(CHECK_GERAETE, bt);
		MenuButtons.setSelector(CHECK_GERAETE, view.findViewById(R.id.konf_geraete_sel));
		MenuButtons.setBtText(CHECK_GERAETE, R.string.txt_srv_konf_geraete);
		MenuButtons.setLicenseDependance(CHECK_GERAETE, false);
		bt.setOnClickListener(this);
		if(onlyTabLay)
		{
			if(confF.getBooleanValue("disableStammdatenGeraete") || basicVers)
			{
				if(isTablet)
				{
					relLayout = (RelativeLayout) view.findViewById(R.id.konf_geraete_lay);
					relLayout.setVisibility(View.GONE);
				}
				else
					bt.setVisibility(View.GONE);
			}
		}
		
		bt = (Button) view.findViewById(R.id.konf_benutzer);
		MenuButtons.setBt(CHECK_BENUTZER, bt);
		MenuButtons.setSelector(CHECK_BENUTZER, view.findViewById(R.id.konf_benutzer_sel));
		MenuButtons.setBtText(CHECK_BENUTZER, R.string.txt_srv_konf_benutzer);
		MenuButtons.setLicenseDependance(CHECK_BENUTZER, false);
		bt.setOnClickListener(this);
		if(onlyTabLay)
		{
			if(confF.getBooleanValue("disableStammdatenBenutzer") || basicVers)
			{
				if(isTablet)
				{
					relLayout = (RelativeLayout) view.findViewById(R.id.konf_benutzer_lay);
					relLayout.setVisibility(View.GONE);
				}
				else
					bt.setVisibility(View.GONE);
			}
		}
		
		bt = (Button) view.findViewById(R.id.konf_happyhour);
		MenuButtons.setBt(CHECK_HAPPYHOUR, bt);
		MenuButtons.setSelector(CHECK_HAPPYHOUR, view.findViewById(R.id.konf_happyhour_sel));
		MenuButtons.setBtText(CHECK_HAPPYHOUR, R.string.txt_srv_konf_happyhour);
		MenuButtons.setLicenseDependance(CHECK_HAPPYHOUR, false);
		bt.setOnClickListener(this);
		if(onlyTabLay)
		{
			if(confF.getBooleanValue("disableStammdatenHappyHour") || basicVers)
			{
				if(isTablet)
				{
					relLayout = (RelativeLayout) view.findViewById(R.id.konf_happyhour_lay);
					relLayout.setVisibility(View.GONE);
				}
				else
					bt.setVisibility(View.GONE);
			}
		}
		
		bt = (Button) view.findViewById(R.id.konf_gang);
		MenuButtons.setBt(CHECK_GANG, bt);
		MenuButtons.setSelector(CHECK_GANG, view.findViewById(R.id.konf_gang_sel));
		MenuButtons.setBtText(CHECK_GANG, R.string.txt_srv_konf_gang);
		MenuButtons.setLicenseDependance(CHECK_GANG, false);
		bt.setOnClickListener(this);
		if(onlyTabLay)
		{
			if(confF.getBooleanValue("disableStammdatenGangfolgen") || basicVers)
			{
				if(isTablet)
				{
					relLayout = (RelativeLayout) view.findViewById(R.id.konf_gang_lay);
					relLayout.setVisibility(View.GONE);
				}
				else
					bt.setVisibility(View.GONE);
			}
		}
		
		bt = (Button) view.findViewById(R.id.konf_kunden);
		MenuButtons.setBt(CHECK_KUNDEN, bt);
		MenuButtons.setSelector(CHECK_KUNDEN, view.findViewById(R.id.konf_kunden_sel));
		MenuButtons.setBtText(CHECK_KUNDEN, R.string.txt_srv_konf_kunden);
		MenuButtons.setLicenseDependance(CHECK_KUNDEN, false);
		bt.setOnClickListener(this);
		if(onlyTabLay)
		{
			if(confF.getBooleanValue("disableStammdatenKunden"))
			{
				if(isTablet)
				{
					relLayout = (RelativeLayout) view.findViewById(R.id.konf_kunden_lay);
					relLayout.setVisibility(View.GONE);
				}
				else
					bt.setVisibility(View.GONE);
			}
		}
		
		// The start button gets no selector and no hide rule. Its label depends on whether the
		// activity was opened at runtime.
		bt = (Button) view.findViewById(R.id.konf_start);
		MenuButtons.setBt(CHECK_START, bt);
		if(((MyFragmentActivity)mActivity).mRuntimeCall)
			MenuButtons.setBtText(CHECK_START, R.string.txt_srv_konf_start_runtime);
		else
			MenuButtons.setBtText(CHECK_START, R.string.txt_srv_konf_start_normal);
		MenuButtons.setLicenseDependance(CHECK_START, false);
		bt.setOnClickListener(this);
		
		//Get first menu id
		
		int firstMenuPos = confF.getIntValue("firstMenuPos");

		if (savedInstanceState != null) {
			// A saved bundle without curChoice also falls back to firstMenuPos.
			if(savedInstanceState.containsKey("curChoice"))
				mCheckPosition = savedInstanceState.getInt("curChoice", 0);
			else
				mCheckPosition = firstMenuPos;
		} else {
			mCheckPosition = firstMenuPos;
		}
		
		mLokalDB= DatenbankzugriffLokalAdmin.getInstance(getActivity().getApplicationContext());
		
        // When the stored temporary currency string is empty, a unit derived from the default
        // locale is stored together with the locale's string form.
        if(DatenbankzugriffLokalAdmin.getWaehrung_tmp().length() == 0)
        {
    		Locale loc = Locale.getDefault();
    		String Wunit = PreisRunden.transformLocaleToString(loc);
    		mLokalDB.setWaehrung_tmp(Wunit, loc.toString());
        }
        
		return view;
	}

	/**
	 * Opens the editor for a menu index: as a fragment in the detail pane in dual-pane mode,
	 * otherwise as an activity started for result with request code 1. The Benutzer area needs the
	 * activity's mBenutzerverwaltungRight and is refused with a toast before any state changes.
	 */
	private void showDetails(int index) {
		
		if(index==CHECK_BENUTZER && !((MenuActivity)mActivity).mBenutzerverwaltungRight) {
			ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_Toast_keine_Berechtigung), Toast.LENGTH_SHORT).show();
			return;
		}
		
		ConfigFile confF = ConfigFile.getInstance(mAppCtx);
		
		// lastPos lets a refused area restore the previous selection. The start index returns here
		// after mCheckPosition has already been set to it, leaving mCurCheckPosition and the
		// selectors unchanged.
		int lastPos = mCheckPosition;
		mCheckPosition = index;
		if(index == CHECK_START){
			return;
		}
		boolean basicVers = OdooLogin.getBasicRetailVersion(mAppCtx);
		// Wenn Menu-Fragment im detail_fragment ist (Tablet)
		if (mDualPane) {       			
			// Wenn das neue Menü-Fragment nicht bereits angezeigt wird ...
			// ... oder Menu-Fragment noch nicht gestartet ist ander Position
			Fragment details = mFM
                    .findFragmentById(R.id.detail_fragment);
			// A fragment is replaced only when the position changed or the pane is empty, so a
			// repeated click on the area already shown keeps the existing editor instance.
			if (mCurCheckPosition != mCheckPosition || details == null) {
				// Transaktion starten
				FragmentTransaction ft = mFM.beginTransaction();

				switch (mCheckPosition) {
				case CHECK_KONFIGURATION:
					// Every disabled branch restores mCheckPosition, shows a toast and returns
					// before the commit, so the transaction is dropped and the selector and
					// mCurCheckPosition stay as they were. Example: with Produkte (1) shown in the
					// basic retail version, clicking Rabatte (5) sets mCheckPosition back to 1 and
					// the pane keeps the product editor.
					if(confF.getBooleanValue("disableStammdatenAllgemein"))
					{
						mCheckPosition = lastPos;
						ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_srv_m_konf_config_file_disabled), Toast.LENGTH_SHORT)
										.show();
						return;
					}
					else
						ft.replace(R.id.detail_fragment,
								MenuKonfigurationEingabeFragment.newInstance(),
								"MenuKonfigurationEingabeFragment");					
					break;
				case CHECK_PRODUKTE:
					if(confF.getBooleanValue("disableStammdatenProdukute"))
					{
						mCheckPosition = lastPos;
						ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_srv_m_konf_config_file_disabled), Toast.LENGTH_SHORT)
										.show();
						return;
					}
					else
						ft.replace(R.id.detail_fragment,
								MenuProduktEingabeFragment.newInstance(),
								"MenuProduktEingabeFragment");
					break;
				case CHECK_PRODUKT_OPTIONEN:
					if(confF.getBooleanValue("disableStammdatenProduktoptionen") || basicVers)
					{
						mCheckPosition = lastPos;
						ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_srv_m_konf_config_file_disabled), Toast.LENGTH_SHORT)
										.show();
						return;
					}
					else
						ft.replace(R.id.detail_fragment,
								MenuProduktOptionenEingabeFragment.newInstance(),
								"MenuProduktOptionenEingabeFragment");						
					break;
				case CHECK_PRODUKTGRUPPE:
					if(confF.getBooleanValue("disableStammdatenProduktgruppen"))
					{
						mCheckPosition = lastPos;
						ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_srv_m_konf_config_file_disabled), Toast.LENGTH_SHORT)
										.show();
						return;
					}
					else
						ft.replace(R.id.detail_fragment,
								MenuProduktgruppenEingabeFragment.newInstance(),
								"MenuProduktgruppenEingabeFragment");
					break;
				case CHECK_ERZEUGER:
					if(confF.getBooleanValue("disableStammdatenAusgabestellen"))
					{
						mCheckPosition = lastPos;
						ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_srv_m_konf_config_file_disabled), Toast.LENGTH_SHORT)
										.show();
						return;
					}
					else
						ft.replace(R.id.detail_fragment,
								MenuErzeugerEingabeFragment.newInstance(),
								"MenuErzeugerEingabeFragment");
					break;
				case CHECK_PRINTER:
					if(confF.getBooleanValue("disableStammdatenDrucker"))
					{
						mCheckPosition = lastPos;
						ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_srv_m_konf_config_file_disabled), Toast.LENGTH_SHORT)
										.show();
						return;
					}
					else
						ft.replace(R.id.detail_fragment,
								MenuPrinterEingabeFragment.newInstance(),
								"MenuPrinterEingabeFragment");
					break;
				case CHECK_RABATTE:
					if(confF.getBooleanValue("disableStammdatenRabatte") || basicVers)
					{
						mCheckPosition = lastPos;
						ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_srv_m_konf_config_file_disabled), Toast.LENGTH_SHORT)
										.show();
						return;
					}
					else
						ft.replace(R.id.detail_fragment,
								MenuRabatteEingabeFragment.newInstance(),
								"MenuRabatteEingabeFragment");
					break;
				case CHECK_BEZAHLART:
					if(confF.getBooleanValue("disableStammdatenBezahlarten"))
					{
						mCheckPosition = lastPos;
						ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_srv_m_konf_config_file_disabled), Toast.LENGTH_SHORT)
										.show();
						return;
					}
					else
						ft.replace(R.id.detail_fragment,
								MenuBezahlartEingabeFragment.newInstance(),
								"MenuBezahlartEingabeFragment");
					break;
				case CHECK_STORNOGRUND:
					if(confF.getBooleanValue("disableStammdatenStornogruende"))
					{
						mCheckPosition = lastPos;
						ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_srv_m_konf_config_file_disabled), Toast.LENGTH_SHORT)
										.show();
						return;
					}
					else
						ft.replace(R.id.detail_fragment,
								MenuStornogrundEingabeFragment.newInstance(),
								"MenuStornogrundEingabeFragment");
					break;
				case CHECK_ZIEL:
					if(confF.getBooleanValue("disableStammdatenTische") || basicVers)
					{
						mCheckPosition = lastPos;
						ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_srv_m_konf_config_file_disabled), Toast.LENGTH_SHORT)
										.show();
						return;
					}
					else
						ft.replace(R.id.detail_fragment,
								MenuZielEingabeFragment.newInstance(),
								"MenuZielEingabeFragment");
					break;
				case CHECK_ZIEL_GRUPPEN:
					if(confF.getBooleanValue("disableStammdatenRaeume") || basicVers)
					{
						mCheckPosition = lastPos;
						ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_srv_m_konf_config_file_disabled), Toast.LENGTH_SHORT)
										.show();
						return;
					}
					else
						ft.replace(R.id.detail_fragment,
								MenuZielgruppenEingabeFragment.newInstance(),
								"MenuZielgruppenEingabeFragment");
					break;
				case CHECK_START:
					break;
				case CHECK_GERAETE:
					if(confF.getBooleanValue("disableStammdatenGeraete") || basicVers)
					{
						mCheckPosition = lastPos;
						ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_srv_m_konf_config_file_disabled), Toast.LENGTH_SHORT)
										.show();
						return;
					}
					else
						ft.replace(R.id.detail_fragment,
								MenuGeraeteEingabeFragment.newInstance(),
								"MenuGeraeteEingabeFragment");						
					break;
				case CHECK_BENUTZER:
					if(confF.getBooleanValue("disableStammdatenBenutzer") || basicVers)
					{
						mCheckPosition = lastPos;
						ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_srv_m_konf_config_file_disabled), Toast.LENGTH_SHORT)
										.show();
						return;
					}
					else
						ft.replace(R.id.detail_fragment,
								MenuBenutzerEingabeFragment.newInstance(),
								"MenuBenutzerEingabeFragment");
					break;
				case CHECK_HAPPYHOUR:
					if(confF.getBooleanValue("disableStammdatenHappyHour") || basicVers)
					{
						mCheckPosition = lastPos;
						ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_srv_m_konf_config_file_disabled), Toast.LENGTH_SHORT)
										.show();
						return;
					}
					else
						ft.replace(R.id.detail_fragment,
								MenuHappyhourEingabeFragment.newInstance(),
								"MenuHappyhourEingabeFragment");
					break;
				case CHECK_GANG:
					if(confF.getBooleanValue("disableStammdatenGangfolgen") || basicVers)
					{
						mCheckPosition = lastPos;
						ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_srv_m_konf_config_file_disabled), Toast.LENGTH_SHORT)
										.show();
						return;
					}
					else
						ft.replace(R.id.detail_fragment,
								MenuGangEingabeFragment.newInstance(),
								"MenuGangEingabeFragment");
					break;
				case CHECK_KUNDEN:
					if(confF.getBooleanValue("disableStammdatenKunden"))
					{
						mCheckPosition = lastPos;
						ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_srv_m_konf_config_file_disabled), Toast.LENGTH_SHORT)
										.show();
						return;
					}
					else
						ft.replace(R.id.detail_fragment,
								MenuKundenEingabeFragment.newInstance(),
								"MenuKundenEingabeFragment");
					break;
				// The license editor has no config switch and the basic retail version does not
				// block it, so it always opens.
				case CHECK_LIZENS:
					ft.replace(R.id.detail_fragment,
							MenuLizensEingabeFragment.newInstance(),
							"MenuLizensEingabeFragment");
					break;
				}
				// Reached for every allowed area; the fade applies to the replacement just queued.
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.commit();
			}
			// Highlights the new position and greys the previous one, also when no replacement was
			// needed.
			setMenuSelector(mCheckPosition, mCurCheckPosition);
		} else {
			// Single-pane mode applies the same config and basic-version checks, but each area
			// maps to an editor activity instead of a fragment.
			Intent intent = null;
			switch (mCheckPosition) {
			case CHECK_KONFIGURATION:
				if(confF.getBooleanValue("disableStammdatenAllgemein"))
				{
					mCheckPosition = lastPos;
					ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_srv_m_konf_config_file_disabled), Toast.LENGTH_SHORT)
									.show();
					return;
				}
				else
					intent = new Intent(mActivity, MenuKonfigurationEingabeActivity.class);
				break;
			case CHECK_PRODUKTE:
				if(confF.getBooleanValue("disableStammdatenProdukute"))
				{
					mCheckPosition = lastPos;
					ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_srv_m_konf_config_file_disabled), Toast.LENGTH_SHORT)
									.show();
					return;
				}
				else
					intent = new Intent(mActivity, MenuProduktEingabeActivity.class);
				break;
			case CHECK_PRODUKT_OPTIONEN:
				if(confF.getBooleanValue("disableStammdatenProduktoptionen") || basicVers)
				{
					mCheckPosition = lastPos;
					ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_srv_m_konf_config_file_disabled), Toast.LENGTH_SHORT)
									.show();
					return;
				}
				else
					intent = new Intent(mActivity, MenuProduktOptionenEingabeActivity.class);
				break;
			case CHECK_PRODUKTGRUPPE:
				if(confF.getBooleanValue("disableStammdatenProduktgruppen"))
				{
					mCheckPosition = lastPos;
					ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_srv_m_konf_config_file_disabled), Toast.LENGTH_SHORT)
									.show();
					return;
				}
				else
					intent = new Intent(mActivity, MenuProduktgruppenEingabeActivity.class);
				break;
			case CHECK_PRINTER:
				if(confF.getBooleanValue("disableStammdatenDrucker"))
				{
					mCheckPosition = lastPos;
					ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_srv_m_konf_config_file_disabled), Toast.LENGTH_SHORT)
									.show();
					return;
				}
				else
					intent = new Intent(mActivity, MenuPrinterEingabeActivity.class);
				break;
			case CHECK_ERZEUGER:
				if(confF.getBooleanValue("disableStammdatenAusgabestellen"))
				{
					mCheckPosition = lastPos;
					ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_srv_m_konf_config_file_disabled), Toast.LENGTH_SHORT)
									.show();
					return;
				}
				else
					intent = new Intent(mActivity, MenuErzeugerEingabeActivity.class);
				break;
			case CHECK_RABATTE:
				if(confF.getBooleanValue("disableStammdatenRabatte") || basicVers)
				{
					mCheckPosition = lastPos;
					ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_srv_m_konf_config_file_disabled), Toast.LENGTH_SHORT)
									.show();
					return;
				}
				else
					intent = new Intent(mActivity, MenuRabatteEingabeActivity.class);
				break;
			case CHECK_BEZAHLART:
				if(confF.getBooleanValue("disableStammdatenBezahlarten"))
				{
					mCheckPosition = lastPos;
					ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_srv_m_konf_config_file_disabled), Toast.LENGTH_SHORT)
									.show();
					return;
				}
				else
					intent = new Intent(mActivity, MenuBezahlartEingabeActivity.class);
				break;
			case CHECK_STORNOGRUND:
				if(confF.getBooleanValue("disableStammdatenStornogruende"))
				{
					mCheckPosition = lastPos;
					ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_srv_m_konf_config_file_disabled), Toast.LENGTH_SHORT)
									.show();
					return;
				}
				else
					intent = new Intent(mActivity, MenuStornogrundEingabeActivity.class);
				break;
			case CHECK_ZIEL:
				if(confF.getBooleanValue("disableStammdatenTische") || basicVers)
				{
					mCheckPosition = lastPos;
					ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_srv_m_konf_config_file_disabled), Toast.LENGTH_SHORT)
									.show();
					return;
				}
				else
					intent = new Intent(mActivity, MenuZielEingabeActivity.class);
				break;
			case CHECK_ZIEL_GRUPPEN:
				if(confF.getBooleanValue("disableStammdatenRaeume") || basicVers)
				{
					mCheckPosition = lastPos;
					ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_srv_m_konf_config_file_disabled), Toast.LENGTH_SHORT)
									.show();
					return;
				}
				else
					intent = new Intent(mActivity, MenuZielgruppenEingabeActivity.class);
				break;
			case CHECK_START:
				return;		
			case CHECK_GERAETE:
				if(confF.getBooleanValue("disableStammdatenGeraete") || basicVers)
				{
					mCheckPosition = lastPos;
					ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_srv_m_konf_config_file_disabled), Toast.LENGTH_SHORT)
									.show();
					return;
				}
				else
					intent = new Intent(mActivity, MenuGeraeteEingabeActivity.class);
				break;
			case CHECK_BENUTZER:
				if(confF.getBooleanValue("disableStammdatenBenutzer") || basicVers)
				{
					mCheckPosition = lastPos;
					ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_srv_m_konf_config_file_disabled), Toast.LENGTH_SHORT)
									.show();
					return;
				}
				else
					intent = new Intent(mActivity, MenuBenutzerEingabeActivity.class);
				break;
			case CHECK_HAPPYHOUR:
				if(confF.getBooleanValue("disableStammdatenHappyHour") || basicVers)
				{
					mCheckPosition = lastPos;
					ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_srv_m_konf_config_file_disabled), Toast.LENGTH_SHORT)
									.show();
					return;
				}
				else
					intent = new Intent(mActivity, MenuHappyhourEingabeActivity.class);
				break;
			case CHECK_GANG:
				if(confF.getBooleanValue("disableStammdatenGangfolgen") || basicVers)
				{
					mCheckPosition = lastPos;
					ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_srv_m_konf_config_file_disabled), Toast.LENGTH_SHORT)
									.show();
					return;
				}
				else
					intent = new Intent(mActivity, MenuGangEingabeActivity.class);
				break;
			case CHECK_KUNDEN:
				if(confF.getBooleanValue("disableStammdatenKunden"))
				{
					mCheckPosition = lastPos;
					ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_srv_m_konf_config_file_disabled), Toast.LENGTH_SHORT)
									.show();
					return;
				}
				else
					intent = new Intent(mActivity, MenuKundenEingabeActivity.class);
				break;
			case CHECK_LIZENS:
				intent = new Intent(mActivity, MenuLizensEingabeActivity.class);
				break;
			}
			
			//Dies ist für den Fall das in die DB-Eingabe Activities navigiert wird, andernfalls setzen des Selectors bedeutungslos 
			//da kein Sichtbarer Unterschied
			setMenuSelector(-1, -1);
			
			// intent stays null only for an index the switch does not cover. The editor is told
			// through at_runtime whether the menu was opened at runtime.
			if(intent != null) {
				intent.putExtra("at_runtime", ((MyFragmentActivity)mActivity).mRuntimeCall);
				startActivityForResult(intent, 1);
			}			
		}
    	// Reached only when no branch returned, so the remembered shown position follows only
    	// accepted selections.
    	mCurCheckPosition = mCheckPosition;
	}
	
	
	   
	@Override
	public void onClick(View view) {
		// The start button restarts the wait: any pending WaitForChangeTask is cancelled and a new
		// one is started.
		if(view == MenuButtons.getBt(CHECK_START)) {
			if(mWaitForChangeTask != null)
				mWaitForChangeTask.cancel();
			mWaitForChangeTask = new WaitForChangeTask();
			mWaitForChangeTask.execute();
		} else {
			// Other buttons are matched by identity; a view that matches none keeps index 0 and
			// opens the Konfiguration area.
			int index=0;
			for(int i=0; i<MenuButtons.anzahl; i++) {
				if (view == MenuButtons.getBt(i)) {
					index = i;
					break;
				}
			}
			showDetails(index);
		}
	}
	
	/**
	 * Clears the whole back stack inclusively and shows the dialog under its tag through the
	 * fragment manager. Any exception, such as showing after the state was saved, is logged and
	 * the dialog is then not shown.
	 */
	private void showDlg(DialogFragment dlgFrag, String tag, int requestedBy)
	{
		try {
			FragmentTransaction ft = mFM.beginTransaction();
			Fragment prev = mFM.findFragmentByTag(tag);
			if (prev != null) {
				ft.remove(prev);
			}			
			mFM.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			dlgFrag.show(mFM, tag);
		} catch (Exception e) {
			FileLogger.e(TAG, e);
		}
	}
	
	private void startAppAndService()
	{
		// At runtime the update dialog opens; otherwise the load dialog receives the activity's
		// mInitValues. The numbers 4935 and 1010 match the types handled in onDialogClick.
		if(((MyFragmentActivity)mActivity).mRuntimeCall)
			showDlg(UpdateDBDialog.newInstance(2), "UpdateDBDialog", 4935);
		else
			showDlg(LoadDBDialog.newInstance(0, null, ((MenuActivity)mActivity).mInitValues, false, false, false), "loadDBDialog", 1010);
	}
	
	/**
	 * Removes the given fragment with a close transition; null does nothing.
	 */
	private void removeFragment(Fragment fragment) {
		//Fragement löschen
		if(fragment != null) {
			FragmentTransaction ft = mFM.beginTransaction();
			ft.remove(fragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
			ft.commit();
		}
	}

	/**
	 * Receives dialog answers by type: 1010 comes from the load dialog and 4935 from the update
	 * dialog. Every other type is passed on to the detail pane.
	 */
	public void onDialogClick(int type, boolean positiveResult, Bundle data) {
		if(type == 1010) {
			// A positive load answer also needs data. dbname and copymode from the bundle decide
			// which database goes to pairing, which runs as a server under this installation's id.
			if(positiveResult && data != null) {
				String path = data.getString("dbname");
				int mode = data.getInt("copymode");
				FileLogger.d(TAG,"copy DB succesfull");
				Intent pairIntent = new Intent(
						getActivity(),
						PairingActivity.class);
				pairIntent.putExtra("identifier", Installation.id(getActivity().getApplicationContext()));
				pairIntent.putExtra("is_server", true);
				// copy mode 4 passes no database file
				if(mode != 4) {
					pairIntent.putExtra("db_file", path);
				}
				// NO_HISTORY keeps the pairing screen out of the activity history once it is left.
				pairIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		        // start pairing activity
				startActivity(pairIntent);					
			}
		} else if(type == 4935) {
			if(positiveResult) {
				// A confirmed update finishes the activity with RESULT_OK and result 1465 for its
				// caller; a refused one only shows a toast.
				Intent intent = new Intent();
				intent.putExtra("result", 1465);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			} else {
				ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_dlg_update_commit_error),
                    Toast.LENGTH_SHORT).show();
			}
		} else {
			if(mFM != null) {			
				// The cast requires the detail fragment to be a SubMenuListFragment. With no
				// detail fragment the answer is dropped.
				SubMenuListFragment menuFrag = (SubMenuListFragment) mFM.findFragmentById(R.id.detail_fragment);
				if(menuFrag != null)
					menuFrag.onDlgClick(type, positiveResult, data);
			}
		}
	}
}
