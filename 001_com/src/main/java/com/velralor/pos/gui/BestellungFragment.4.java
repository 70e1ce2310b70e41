package com.velralor.pos.gui;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import com.branovex.core.account.OdooLogin;
import com.branovex.core.utils.OExtraDomainFilter;
import com.velralor.ipc_intern.LocalMessenger;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.authentication.Authentication;
import com.velralor.pos.common.CKonfigInfo;
import com.velralor.pos.common.CRabatteInfo;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.KeyboardHelper;
import com.velralor.pos.common.ProduktGruppe;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.dialogs.AbmeldenDialog;
import com.velralor.pos.dialogs.BezahlenDialog;
import com.velralor.pos.dialogs.KassaschlussDialog;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;
import com.velralor.pos.guihelper.ProduktListeRotationHelper;
import com.velralor.pos.present.CustomerDisplay;
import com.velralor.shareddb.support.ServiceSupporter;

import me.drakeet.support.toast.ToastCompat;

public class BestellungFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, LocalMessenger.OnReceiveBroadcastListener
{
	private static int mShowHistoryPaddingVal;

	private boolean mBasicRetail = false;
	private boolean mHideParken = false;
	private boolean mHideSplitKassieren = false;
	/**
	 * Static, so the info text is shared by every instance of this fragment until abschicken
	 * clears it.
	 */
	private static String mInfo = null; //Info des Anwenders für diese Transaktion
	public int mSubZiel;
	public long mZielId = -1;
	private Bundle mZiel;
	private float mSumme = 0;
	public boolean mBlockInput = false; //Sperrt Eingabe bis zur endgültigen Garantie einer nicht doppelten Erfassung
	long mGangId;
	private String mGangName; //Name des aktuellen Ganges
	public long mFirstOrderTime = 0;
	private MenuItem mAbschickenItem;
	private MenuItem mUndoItem;
	private MenuItem mBezahlenItem;
	private MenuItem mBezahlenSplitItem;
	private Button mBezahlenBt;
	private ProduktListeRotationHelper mRotationHelper;
	public Datenbankzugriff DB;
	private boolean mParkenEnabled = false;
	private long mDefaultPaymentID = 0;
	private CRabatteInfo mRabattInfo;
	private boolean mFavorit;
	private boolean mMode;
	private boolean mReOrder;
	private int page_count;

	private String mLocalTaxStr;
	private Float mLocalTaxValue;

	public void setRabattRotationHelper(CRabatteInfo dRabattInfo)
	{
		mRabattInfo = dRabattInfo;
		if (mRotationHelper != null)
		{
			// A discount with value 0 is treated like no discount, so the rotation helper is
			// cleared instead of showing a zero discount.
			if (mRabattInfo != null && mRabattInfo.Wert != 0f)
			{
				mRotationHelper.setRabatt(mRabattInfo.Name, mRabattInfo.Wert);
			}
			else
			{
				mRotationHelper.setRabatt(null, 0);
			}
		}
	}

	private long mFilterId;

	/**
	 * Reads the filter level from config on every call; a value that is not a number leaves the
	 * previous mFilterId in place. A mFilterId of 0 or less means no product filter and returns
	 * null. On a server the filter comes from OExtraDomainFilter instead of the local filter
	 * level.
	 */
	private String getProductFilterName()
	{
		final CKonfigInfo konfigInfo = DB.getKonfigValue("filterEbeneIdLokal", null);
		if(konfigInfo != null)
		{
			try
			{
				mFilterId = Long.parseLong(konfigInfo.Value);
			}catch (Exception e){} //Ungültiger Wert: bisheriger Filter bleibt erhalten
		}
		if (mFilterId > 0)
		{

			if (ServiceSupporter.getinstance(getContext()).isServer()) {
				return OExtraDomainFilter.getProductFilter(getActivity().getApplication());
			}
			return DB.getFilterEbene(mFilterId);
		}
		else
		{
			return null;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		FileLogger.d("BestellungFragment", "onSaveInstanceState()");
		   try
		   {
			   // Save UI state changes to the savedInstanceState.
		       outState.putLong("GANG_ID", mGangId);
		       if(mGangName != null)
		       {
		    	   outState.putString("GANG_NAME", mGangName);
		       }
			   if (mLocalTaxStr != null)
			   {
				   outState.putString("LOCALTAX_NAME", mLocalTaxStr);
			   }
			   if (mLocalTaxValue != null)
			   {
				   outState.putFloat("LOCALTAX_VALUE", mLocalTaxValue);
			   }
		}
		catch (Exception e) 
		{
			FileLogger.e("BestellungFragment", e);
		}
		// Called after the try block, so the base state is saved even if storing our own keys
		// throws.
		super.onSaveInstanceState(outState);
		
	}
	
	private ProduktGruppe[] mProdukteGruppen = null;
	private String[] mProdukteGruppenTitle;

	/**
	 * Expects column 0 to hold the group id and column 1 the name. Arrays are rebuilt only when
	 * missing or when the group count changed; the same count with different groups keeps the old
	 * entries.
	 */
	private void initProduktGruppen(Cursor produktgruppen)
	{
		try
		{
			FileLogger.d("BestellungFragment","initProduktGruppen: " + (mProdukteGruppen == null));
			produktgruppen.moveToFirst();
			int cnt = produktgruppen.getCount();

			if(mProdukteGruppen ==null || (mProdukteGruppen != null && mProdukteGruppen.length != cnt))
			{
				mProdukteGruppen = new ProduktGruppe[cnt];
				// Title layout: 0 is search, 1 is history when padding is negative, then quick
				// selection, then one title per group. Example: padding -1 and 4 groups gives
				// 2+1+4 = 7 titles [search, history, quick, g0..g3]. With no groups one extra slot
				// is kept for the "Produktgruppen" title.
				mProdukteGruppenTitle = new String[cnt == 0 ? 3-mShowHistoryPaddingVal : 2 - mShowHistoryPaddingVal + cnt];
				mProdukteGruppenTitle[0] = (String)getResources().getText(R.string.txt_Produkt_suche);

				if(mShowHistoryPaddingVal < 0)
					mProdukteGruppenTitle[1] =  (String)getResources().getText(R.string.txt_History);

				if(mFavorit)
				{
					mProdukteGruppenTitle[1 - mShowHistoryPaddingVal] = (String)getResources().getText(R.string.txt_Schnellauswahl_fav);
				}
				else
				{
					mProdukteGruppenTitle[1 - mShowHistoryPaddingVal] = (String)getResources().getText(R.string.txt_Schnellauswahl_nofav);
				}
				for(int cnh = 0;cnh < cnt;cnh++)
				{
					ProduktGruppe pg = new ProduktGruppe(produktgruppen.getLong(0), produktgruppen.getString(1), null);
					mProdukteGruppen[cnh] = pg;
					mProdukteGruppenTitle[2 - mShowHistoryPaddingVal + cnh] = pg.mName;
					produktgruppen.moveToNext();
				}
				// With mMode every group gets its own page. Without it there is one page of all
				// groups, and its title replaces the first group's title at the same index.
				if(mMode)
				{
					page_count = 2 - mShowHistoryPaddingVal + cnt; //Schnellauswahl, Suche und Rest
				}
				else
				{
					page_count = 3 - mShowHistoryPaddingVal; //Suche und Produktgruppen
					mProdukteGruppenTitle[2 - mShowHistoryPaddingVal] = (String)getResources().getText(R.string.txt_Produktgruppen);
				}
			}
		}
		
		   catch (Exception e) {
			   FileLogger.e("BestellungFragment", e);
		   }
		
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.produktauswahlmenue, menu);
		if (menu instanceof MenuBuilder)
		{
			((MenuBuilder)menu).setOptionalIconsVisible(true);
		}
		// These items are cached here because bezahlen, UndoAbschickenStatus and setMenuItems use
		// them later.
		mAbschickenItem = menu.findItem(R.id.opt_ProduktAbschicken);
		mUndoItem = menu.findItem(R.id.opt_ProduktUndo);
		mBezahlenItem = menu.findItem(R.id.opt_ProduktBezahlen);
		mBezahlenSplitItem = menu.findItem(R.id.opt_ProduktBezahlenSplit);
		final MenuItem gangItem = menu.findItem(R.id.opt_ProduktGang);
		final MenuItem ladeItem = menu.findItem(R.id.opt_ProduktLade);
		if (mHideSplitKassieren)
		{
			mBezahlenSplitItem.setVisible(false);
		}
		final MenuItem parkenItem = menu.findItem(R.id.opt_ProduktParken);
		final MenuItem beendenItem = menu.findItem(R.id.opt_ProduktBeenden);
		final MenuItem exportItem = menu.findItem(R.id.opt_ProduktExport);
		final MenuItem standItem = menu.findItem(R.id.opt_ProduktStand);
		final MenuItem konfigurationItem = menu.findItem(R.id.opt_ProduktKonfiguration);
		final MenuItem rechnungenItem = menu.findItem(R.id.opt_ProduktRechnungen);
		final MenuItem produktverwaltungItem = menu.findItem(R.id.opt_ProduktProduktverwaltung);
		final MenuItem verwerfenItem = menu.findItem(R.id.opt_ProduktVerwerfen);
		final MenuItem cloudItem = menu.findItem(R.id.opt_StartmenuCloud);
		final MenuItem kassenbuchItem = menu.findItem(R.id.opt_ProduktKassenbuch);
		final MenuItem gutscheineItem = menu.findItem(R.id.opt_ProduktGutscheine);

		//Ohne Gänge keine Gang-Auswahl
		if (Datenbankzugriff.gangCount <= 0)
		{
			gangItem.setVisible(false);
			gangItem.setEnabled(false);
		}

		int geraeteType = Authentication.getInstance(getActivity().getApplicationContext()).getGeraeteType();
		if (geraeteType == 2)
		{
			mAbschickenItem.setVisible(false);
			if (!mHideParken)
			{
				parkenItem.setVisible(true);
			}
			else
			{
				parkenItem.setVisible(false);
			}
			verwerfenItem.setVisible(false);
			ServiceSupporter serviceSupporter = ServiceSupporter.getinstance(getActivity().getApplicationContext());
			if (serviceSupporter.getAusgabestelleId() == 0)
			{
				if (serviceSupporter.isServer())
				{
					beendenItem.setTitle(R.string.men_TischKassaschlussServer);
				}
				else
				{
					beendenItem.setTitle(R.string.men_TischBeenden);
				}
				produktverwaltungItem.setEnabled(false);
				produktverwaltungItem.setVisible(false);
			}
			else
			{
				produktverwaltungItem.setEnabled(true);
				produktverwaltungItem.setVisible(true);
			}
			// Runs after the Ausgabestelle check, so on a server Produktverwaltung stays hidden
			// even when an Ausgabestelle is set.
			if (serviceSupporter.isServer())
			{
				exportItem.setVisible(true);
				standItem.setVisible(true);
				konfigurationItem.setVisible(true);
				if (OdooLogin.getCashBookEnabled(getActivity().getApplicationContext()))
				{
					kassenbuchItem.setVisible(true);
				}
				produktverwaltungItem.setEnabled(false);
				produktverwaltungItem.setVisible(false);
				if (orderup.isCloudSupported(getActivity()))
				{
					cloudItem.setVisible(true);
				}
			}
			else
			{
				cloudItem.setVisible(false);
			}
			rechnungenItem.setVisible(true);
			rechnungenItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			if (mBasicRetail)
			{
				gutscheineItem.setVisible(false);
				gutscheineItem.setEnabled(false);
			}
			else
			{
				gutscheineItem.setVisible(true);
				gutscheineItem.setEnabled(true);
			}
		}
		else if (geraeteType == 0 || geraeteType == 1)
		{
			mAbschickenItem.setVisible(false);
			parkenItem.setVisible(false);
			gutscheineItem.setVisible(false);
			gutscheineItem.setEnabled(false);
		}

		final ConfigFile configFile = ConfigFile.getInstance(getActivity().getApplicationContext());
		boolean disableDataExport = configFile.getBooleanValue("disableDataExport");
		if (disableDataExport)
		{
			exportItem.setVisible(false);
		}
		boolean allowDrawerKick = configFile.getBooleanValue("allowDeviceDrawerKick");
		if (allowDrawerKick)
		{
			ladeItem.setVisible(true);
		}
		else
		{
			ladeItem.setVisible(false);
		}

		// Applied after the device-type rules so that re-ordering always hides payment, drawer,
		// finish and credit note items.
		if (mReOrder)
		{
			mBezahlenItem.setVisible(false);
			mBezahlenSplitItem.setVisible(false);
			ladeItem.setVisible(false);
			beendenItem.setVisible(false);
			menu.findItem(R.id.opt_ProduktGutschrift).setVisible(false);
		}
		// Only valid after all menu items above have been looked up.
		UndoAbschickenStatus();
		setMenuItems();
	}

	/**
	 * With force the note is required: there is no cancel button, the dialog cannot be dismissed
	 * by back or by touching outside, and empty text shows a toast instead of sending.
	 */
	private void abschickenWithInfo(final boolean force)
	{
		final LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View dialogView = inflater.inflate(R.layout.dialog_abschicken_info, null);
		final AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme);
		final EditText infoEt = (EditText)dialogView.findViewById(R.id.dlg_abschicken_info);
		if(mInfo != null)
		{
			infoEt.setText(mInfo);
		}
		dlgBuilder.setTitle(R.string.txt_Bestellung_Abschicken_dlg_text);
		dlgBuilder.setView(dialogView);
		
		dlgBuilder.setPositiveButton(R.string.txt_Bestellung_Abschicken_dlg_ok, new DialogInterface.OnClickListener() 
		{
			  @Override
			  public void onClick(DialogInterface dialog, int which) 
			  {
				String info = infoEt.getText().toString();
				//Toggle Tastatur
				KeyboardHelper.toggleKeyboard(getActivity(), infoEt, true);
				
				if(!force || (force && info.length() > 0))
				{
					abschicken(info, mParkenEnabled);
				}
				else
				{
					ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_Bestellung_Abschicken_dlg_notvoid), Toast.LENGTH_SHORT).show();
				}
			  }
		});
		
		if(!force)
		{
			dlgBuilder.setNegativeButton(R.string.txt_Bestellung_Abschicken_dlg_abbrechen, new DialogInterface.OnClickListener() 
			{
				  @Override
				  public void onClick(DialogInterface dialog, int which) 
				  {
				  }
			});
		}
		
		//Erstellen des Dialogs und anzeigen
		final AlertDialog infoDlg = dlgBuilder.create();
		infoDlg.setCancelable(!force);
		infoDlg.setCanceledOnTouchOutside(!force);
		infoDlg.show();
	}

	private void abschicken(String info, boolean park)
	{
		// The permission check comes first, so without u_per_parken nothing is moved or sent.
		if(park && !Authentication.getInstance(getActivity().getApplicationContext()).getAccessBoolean("u_per_parken"))
		{
			ToastCompat.makeText(getActivity(), R.string.txt_Toast_keine_Berechtigung, Toast.LENGTH_SHORT).show();
			return;
		}

		long userId = Authentication.getInstance(getActivity()).getUserId();
		if(userId > 0)
		{
			String type = null;
		   //Block inputs 
			FileLogger.d("BestellungFragment", "Block inputs");

			// A null info falls back to the stored transaction info.
			if(info==null)
			{
				info = mInfo;
			}

			if(park)
			{
				// Parked orders are moved to the "parken" table and the same name is passed as the
				// custom temp type. Input is blocked only for orders that are sent, not parked.
				DB.moveToAlternativeTmpTable("parken");
				type = "parken";
			}
			else
			{
				mBlockInput = true;
			}

			DB.NeueBestellTransaktionAbschliessen(mZielId, // long ziel,
					mSubZiel, // long zielType,
					0, // long tableProdukt,
					null, // Cursor tempData,
					park, // boolean park,
					false, // boolean print,
					0,
					userId, // long userId,
					type, // String customTemp,
					null,
					false, // boolean schicken,
					false, // boolean schliessen,
					info, // String info,
					0,// int abgeschickt,
					mReOrder, // boolean orderingAgain,
					mFirstOrderTime,//long firstOrderingTime,
					null);

			// Cleared after sending so the next transaction does not inherit this note.
			mInfo = null;
			ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_Toast_Bestellung_gesendet), Toast.LENGTH_SHORT).show();
			reflectSecTaxSwitch();
			finish(Activity.RESULT_OK);

	    }
		else
		{
			ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_Toast_No_User), Toast.LENGTH_SHORT).show();
		}
		//Update Kundendisplay etc...
		final CustomerDisplay cmd = CustomerDisplay.getInstance(getActivity());
		if(cmd != null)
		{
			cmd.showVideoDisplay();
		}
	}
	
	private void splitBezahlen()
	{
		if(!((MyFragmentActivity)getActivity()).mLockDB)
		{		
			final Intent splitIntent = new Intent(getActivity(), BezahlenStornieren.class);
			
			splitIntent.putExtra("bezahl_type", 1);
			splitIntent.putExtra("ziel", mZiel);
			splitIntent.putExtra("bezah_stornier_mode", 1);
			// Always false here, because this branch runs only when the database is not locked.
			splitIntent.putExtra("db_lock", ((MyFragmentActivity)getActivity()).mLockDB);
			startActivityForResult(splitIntent, 1);
		}
		else
		{
			ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_Toast_DB_locked), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Bezahlen der Produkte im Ziel
	 * @param quickCash : ob der Bezahlvorgang nach dem öffnen des Dialogs direkt abgeschlossen werden soll
	 */
	private void bezahlen(final boolean quickCash) 
	{

		if(!((MyFragmentActivity)getActivity()).mLockDB)
		{
	        //Block inputs
			FileLogger.d("BestellungFragment", "Block inputs");
	        
			// Input stays blocked from here until the dialog listeners run, so a second tap cannot
			// start another payment.
			mBlockInput = true;
					
			boolean toon = (Datenbankzugriff.printerCount > 0); //Es sind Drucker vorhanden
			//Distinct Bezahlarten
			boolean distinctPayments = (Datenbankzugriff.bezahlartCount > 1); //Es sind mehr als 1 Bezahlart vorhanden
			//Rabatte
			boolean rabatt = (Datenbankzugriff.rabattCount > 0);//Es sind Rabatte vorhanden
			
			// The temp data is queried only when discounts exist at all.
			if (rabatt)
			{
				rabatt = DB.checkRabatteTmp(); //Es existiert ein Produkt, das Rabatte erlaubt
			}		
						
			final BezahlenDialog bp = BezahlenDialog.newInstance((MyFragmentActivity)getActivity(), toon, distinctPayments, rabatt, false, false);
			
			// register on dialog listener
			bp.setOnDlgConfirmListener(mDlgConfirmListener);
			// register on dlg cancel listener
			bp.setOnDlgCancelListener(mDlgCancelListener);

			//Parameter einpacken
			final Bundle bdl = new Bundle();
			
			// Refreshes mSumme before it is put in the bundle.
			getSumManually();
			
			bdl.putFloat("input_price_arg", mSumme); 	//Summe des Bezahlvorganges
			bdl.putString("input_info_arg", mInfo); 	//Info für diese Transaktion des Kellners

			// The default payment type is used for one payment only and then reset.
			if(mDefaultPaymentID > 0)
			{
				bdl.putLong("bezahlart_input_arg", mDefaultPaymentID);
				mDefaultPaymentID = 0;
			}

			bp.setRabattPriceVisible(true);
			bp.setExtQuickCash(quickCash);

		    // Both entry points are disabled so the payment dialog cannot be opened twice.
		    mBezahlenItem.setEnabled(false);
				mBezahlenBt.setEnabled(false);
				//Anzeigen des Dialogs
				showDlg(bp, "BezahlenDialog", bdl);
		}
		else
		{
			ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_Toast_DB_locked), Toast.LENGTH_SHORT).show();
		}
	}

	private void beenden(Authentication auth, ServiceSupporter serviceSupporter)
	{
		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
			SharedPreferences.Editor editor = prefs.edit();
			// Resets the remembered product page to 2; a failure to store it is ignored and does
			// not stop finishing.
			editor.putInt("lastProduktgruppe", 2);
			editor.commit();
		}
		catch (Exception e)
		{

		}

		// Only device type 2 without an Ausgabestelle gets a closing or logout dialog; every other
		// case just closes the activity.
		if(auth.getGeraeteType()==2)
		{
			if(serviceSupporter.getAusgabestelleId() == 0)
			{
				boolean disableCheck = ConfigFile.getInstance(getActivity()).getBooleanValue("disableLocalSyncCheckOnFinish");
				boolean showDlg = true;
				((MyFragmentActivityAuthentication)getActivity()).setDlgRunning(true);

				if(serviceSupporter.isServer())
				{
					// Unless the check is disabled in config, pending sync messages block the cash
					// close on a server and the logout on a client.
					if(!disableCheck && serviceSupporter.getMsgQueueSize() > 0)
					{
						showDlg = false;
						ToastCompat.makeText(getActivity(), this.getResources().getString(R.string.txt_Kassaschluss_no_sync_2), Toast.LENGTH_LONG).show();
						FileLogger.d("BestellungFragment", "Nicht alles gesynct => abbrechen");
					}
					if(showDlg)
					{
						KassaschlussDialog dlg = new KassaschlussDialog();
						showDlg(dlg, "KassaschlussDialog", null);
					}

				}
				else
				{
					if(!disableCheck && serviceSupporter.getMsgQueueSize() > 0)
					{
						ToastCompat.makeText(getActivity(), this.getResources().getString(R.string.txt_Kassaschluss_no_sync_1), Toast.LENGTH_LONG).show();
						FileLogger.d("BestellungFragment", "Nicht alles gesynct => abbrechen");
					}
					else
					{
						AbmeldenDialog dlg = AbmeldenDialog.newInstance(false, false);
						showDlg(dlg, "AbmeldenDialog", null);
					}
				}
			}
			else
			{
				getActivity().finish();
			}
		}
		else
		{
			getActivity().finish();
		}
	}
}
