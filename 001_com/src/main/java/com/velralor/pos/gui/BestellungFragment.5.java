package com.velralor.pos.gui;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import com.branovex.core.account.OdooLogin;
import com.velralor.ipc_intern.LocalMessenger;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.authentication.Authentication;
import com.velralor.pos.common.CManagingSlider;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.KeyboardHelper;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.dialogs.BezahlenDialog;
import com.velralor.pos.dialogs.ExportDBDialog;
import com.velralor.pos.dialogs.GangDialog;
import com.velralor.pos.dialogs.PrintDialog;
import com.velralor.pos.dialogs.UpdateDBDialog;
import com.velralor.pos.dialogs.ZwischenstandDialog;
import com.velralor.pos.einstellungen.KellnerEinstellungen;
import com.velralor.pos.guihelper.CustomViewPager;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guihelper.MySimpleCursorTreeAdapter;
import com.velralor.pos.guimenu.MenuActivity;
import com.velralor.pos.present.CustomerDisplay;
import com.velralor.shareddb.support.ServiceSupporter;

import me.drakeet.support.toast.ToastCompat;

/**
 * Order-entry screen. It loads its product list through a loader and also listens for local
 * broadcasts. Most menu actions check a permission from Authentication before they open a dialog
 * or another activity.
 */
public class BestellungFragment extends Fragment
		implements
			LoaderManager.LoaderCallbacks<Cursor>,
			LocalMessenger.OnReceiveBroadcastListener
{
	private static int mShowHistoryPaddingVal;
	public Datenbankzugriff DB;

	private CManagingSlider SliderManager;
	private ExpandableListView g_Produkte_View;
	private MySimpleCursorTreeAdapter g_Produkte_adapter;
	private CustomViewPager mProdutgruppenViewPager;
	private Float mLocalTaxValue;
	private int mSecTaxDefSetting;
	private boolean mSecTaxSetting;
	private SwitchCompat mSecTaxSwitch;
	private boolean mSecTaxSelection;
	private String mGangName;
	long mGangId;
	public int mSubZiel;
	private String mTisch;
	public long mZielId = -1L;
	private float mSumme = 0;
	private boolean mMeineBestellungen = false;
	public boolean mBlockInput = false;
	public long mFirstOrderTime = 0L;

	private float mSummeNoTax = 0;
	private boolean mParkenEnabled = false;


    /**
	 * Handles the selected options menu entry.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		ServiceSupporter mServiceSupporter = ServiceSupporter.getinstance(getActivity().getApplicationContext());
		int id = item.getItemId(); 

		Authentication settings = Authentication.getInstance(getActivity().getApplicationContext());
		FileLogger.d("BestellungFragment", "onOptionsItemSelected(), Item Title: " + item.getTitle() + ", User: " + settings.getUserName());

		// Cancels every entry for this target, sub-target and first-order time, then discards the
		// transaction, then closes the screen with result 0.
		if (id == R.id.opt_ProduktVerwerfen) {
			DB.sofortStornoAll(mZielId, mSubZiel, mFirstOrderTime);
			Datenbankzugriff.TransaktionVerwerfen(false);
			finish(0);
			return true;			
		} else if (id == R.id.opt_ProduktAllesLoeschen) {
			// Same discard as above, but the screen stays open. The slider is closed only if it is
			// open, and its expand/collapse state is reset.
			DB.sofortStornoAll(mZielId, mSubZiel, mFirstOrderTime);
			Datenbankzugriff.TransaktionVerwerfen(false);

			if(SliderManager.SliderState)
				SliderManager.CloseSlider();
            SliderManager.clearExpandCollapseStatus();

            return true;
		} else if (id == R.id.opt_ProduktAbschicken) {
			abschicken(null, mParkenEnabled);
			return true;
		} else if (id == R.id.opt_ProduktParken) {
			// This branch does not return, so the value returned comes from
			// super.onOptionsItemSelected.
			if (settings.getAccessBoolean("u_per_parken")) {
				CallBezahlungStornierungAnsicht(mZielId, 2, 1, 0, mMeineBestellungen);
			} else
				ToastCompat.makeText(getActivity(), R.string.txt_Toast_keine_Berechtigung, Toast.LENGTH_SHORT).show();
		} else if(id == R.id.opt_Produktsuchen
		) {
			// Toggles between page 0 and the search page. With a padding value of 0 that page is
			// index 2, and with 1 it is index 1. Paging is enabled only when leaving page 0.
			if(mProdutgruppenViewPager.getCurrentItem() == 0) {
				mProdutgruppenViewPager.setCurrentItem(2-mShowHistoryPaddingVal);
				setPagingEnabled(true);
			} else
				mProdutgruppenViewPager.setCurrentItem(0);
			return true;
		} else if (id == R.id.opt_ProduktBezahlenSplit) {
			splitBezahlen();
			return true;
		} else if (id == R.id.opt_ProduktBezahlen) {
			bezahlen(false);
			return true;
		} else if (id == R.id.opt_ProduktGutschrift) {
            if (settings.getAccessBoolean("u_per_gutschrift")) {
                // A credit needs the permission and an unlocked DB. With an empty product list
                // nothing happens and no message is shown.
                if(!((MyFragmentActivity) getActivity()).mLockDB) {
                    if (g_Produkte_View.getCount() > 0) {
                        // One printer is enough to offer printing. Choosing a payment method needs
                        // at least two.
                        boolean hasPrinter = Datenbankzugriff.printerCount > 0;
                        boolean hasMultiPayMethodes = Datenbankzugriff.bezahlartCount > 1;
                        BezahlenDialog newFragment = BezahlenDialog.newInstance((MyFragmentActivity) getActivity(), hasPrinter, hasMultiPayMethodes, false, true, false);
                        newFragment.setOnDlgConfirmListener(mDlgConfirmListener);
                        newFragment.setOnDlgCancelListener(mDlgCancelListener);
                        Bundle args = new Bundle();
                        // Refreshes mSumme so the dialog receives the current total instead of an
                        // older value.
                        getSumManually();
                        args.putFloat("input_price_arg", mSumme);
                        newFragment.setRabattPriceVisible(true);
                        newFragment.setWhithoutGutschrift(true);
                        showDlg(newFragment, "BezahlenDialog", args);
                    }
                } else
                    ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_Toast_DB_locked), Toast.LENGTH_SHORT).show();
            } else
                ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_Toast_keine_Berechtigung), Toast.LENGTH_SHORT).show();
            return true;
		} else if (id == R.id.opt_ProduktUndo) {
			if (g_Produkte_adapter.getGroupCount() != 0) {
				// Undo is ignored while input is blocked, so a product cannot be removed in the
				// middle of an operation.
				if (mBlockInput) {
						FileLogger.d("BestellungFragment", "abort");
                        return true;
				}
				DB.deleteLastProduct();

			}
			return true;
		} else if (id == android.R.id.home) {
            // Returns false on device type 2, so the home press is not consumed here.
            if( settings.getGeraeteType() == 2 ) {
                return false;
            }

			// Asks for confirmation only when the order has entries. An empty order closes at
			// once.
			if (g_Produkte_adapter.getGroupCount() != 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme);
				builder.setTitle(R.string.txt_Bestellung_verwerfen);
				builder.setPositiveButton(R.string.txt_Bestellung_verwerfen_antwort_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

                        // A failure to hide the keyboard is ignored so that finish still runs.
                        try {
                            KeyboardHelper.toggleKeyboard(getActivity(), mProdutgruppenViewPager, false);
                        } catch (Exception ignored) { }

                        finish(0);
					}
				});
				builder.setNegativeButton(R.string.txt_Bestellung_verwerfen_antwort_nichtok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			} else {

				try {
					KeyboardHelper.toggleKeyboard(getActivity(), mProdutgruppenViewPager, false);
				} catch (Exception ignored) { }

				finish(0);
			}

			return true;
		} else if (id == R.id.opt_ProduktEinstellungen) {

			Intent settingsActivity = new Intent(getActivity(), KellnerEinstellungen.class);
			startActivityForResult(settingsActivity, 1);
			return true;
		} else if (id == R.id.opt_ProduktGang) {
			showDlg(GangDialog.newInstance(mGangId, mGangName, 0L, null), "GangDialog", null);
			return true;
		} else if (id == R.id.opt_ProduktBeenden) {
			// The permission is checked only on the server with output point 0. Every other device
			// may end without it.
			if(mServiceSupporter.isServer() && mServiceSupporter.getAusgabestelleId()==0) {
                if (settings.getAccessBoolean("u_per_kassaschluss")) {
                    beenden(settings, mServiceSupporter);
                } else
                    ToastCompat.makeText(this.getActivity(), getResources().getString(R.string.txt_Toast_keine_Berechtigung), Toast.LENGTH_SHORT).show();
            } else
				beenden(settings, mServiceSupporter);
            return true;
		} else if (id == R.id.opt_ProduktRechnungen) {

			Intent intent = new Intent(getActivity(), Rechnungen.class);
			intent.putExtra("rechnungen_meine_bestellungen", mMeineBestellungen);
			intent.putExtra("db_lock", ((MyFragmentActivity) getActivity()).mLockDB);
			startActivity(intent);
			return true;
		}else if (id == R.id.opt_ProduktKassenbuch) {
			if (OdooLogin.getCashBookEnabled(getActivity().getApplicationContext())) {
				if (settings.getAccessBoolean("u_per_kassenbuch")) {
					if(Datenbankzugriff.getBezahlartTypeCash().size() > 0) {
						Intent intent = new Intent(getActivity(), Kassenbuch.class);
						intent.putExtra("db_lock", ((MyFragmentActivity) getActivity()).mLockDB);
						startActivity(intent);
					} else
						ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_Toast_Kassenbuch_no_cash_paymentmethod), Toast.LENGTH_LONG).show();
				} else
					ToastCompat.makeText(this.getActivity(), getResources().getString(R.string.txt_Toast_keine_Berechtigung), Toast.LENGTH_SHORT).show();
			}else
				ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_Toast_Kassenbuch_not_enabled), Toast.LENGTH_LONG).show();
			return true;
		} else if (id == R.id.opt_ProduktProduktverwaltung) {


			// The temp table is cleared before copying so that rows from an earlier session do not
			// remain.
			DB.clear_tmp_produktverwaltung();
			DB.copy_tmp_produktverwaltung(mServiceSupporter.isServer());
			Intent intent = new Intent(getActivity(), Produktverwaltung.class);
			startActivityForResult(intent, 1);
			return true;
		} else if (id == R.id.opt_ProduktStand) {
			if (settings.getAccessBoolean("u_per_kassaschluss_saldo")) {
				ToastCompat.makeText(this.getActivity(), getResources().getString(R.string.txt_Toast_keine_Berechtigung), Toast.LENGTH_SHORT).show();
			} else {
                boolean restrictCashReport = ConfigFile.getInstance(getActivity().getApplicationContext()).getBooleanValue("restrictCashReport");
                // The interim-report permission matters only when restrictCashReport is set.
                if (!settings.getAccessBoolean("u_per_zwischenstand") && restrictCashReport) {
                    ToastCompat.makeText(this.getActivity(), getResources().getString(R.string.txt_Toast_keine_Berechtigung), Toast.LENGTH_SHORT).show();
                } else {
                    showDlg(ZwischenstandDialog.newInstance((MyFragmentActivity) getActivity()), "ZwischenstandDialog", null);
                }
			}
			return true;
		} else if (id == R.id.opt_ProduktExport) {
			if (settings.getAccessBoolean("u_per_export")) {
				showDlg(ExportDBDialog.newInstance(), "ExportDBDialog", null);
			} else
				ToastCompat.makeText(this.getActivity(), getResources().getString(R.string.txt_Toast_keine_Berechtigung), Toast.LENGTH_SHORT).show();
			return true;
		} else if (id == R.id.opt_ProduktKonfiguration) {
			if (settings.getAccessBoolean("u_per_konfigaendern")) {
					showDlg(UpdateDBDialog.newInstance(1), "UpdateDBDialog", null);
			} else
				ToastCompat.makeText(this.getActivity(), getResources().getString(R.string.txt_Toast_keine_Berechtigung), Toast.LENGTH_SHORT).show();
			return true;
		} else if (id == R.id.opt_StartmenuCloud) {

			Intent intent = new Intent(getActivity(), OdooLogin.class);
			intent.putExtra("allowDeleteAccount", false);
			startActivity(intent);
			return true;
		} else if (id == R.id.opt_ProduktLade) {
            if (settings.getAccessBoolean("u_per_lade")) {
                // The cash drawer option needs more than one printer, while credit printing needs
                // only one.
                boolean hasDrawer = Datenbankzugriff.printerCount > 1;
                PrintDialog newFragment = PrintDialog.newInstance((MyFragmentActivity) getActivity(), hasDrawer, false);
                newFragment.setMode(1);
                newFragment.showZusammenfassung(false);

                newFragment.setOnDlgConfirmListener(mDlgConfirmListener);
                newFragment.setOnDlgCancelListener(mDlgCancelListener);

                showDlg(newFragment, "PrintDialog", null);
            } else
                ToastCompat.makeText(this.getActivity(), getResources().getString(R.string.txt_Toast_keine_Berechtigung), Toast.LENGTH_SHORT).show();

            return true;
        } else if (id == R.id.opt_ExtraOption) {//launches an external app via its URL scheme
            Intent intent=new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("appcall://open.ticket.app"));
            startActivity(intent);
        }else if (id == R.id.opt_ProduktGutscheine) {
			Intent intent = new Intent(getActivity(), Gutscheine.class);
			intent.putExtra("db_lock", ((MyFragmentActivity) getActivity()).mLockDB);
			startActivity(intent);
		}

		return super.onOptionsItemSelected(item);
	}
	/**
	 * The order is copied into the "geparkt" temp table first. The tmp_suffix extra tells the
	 * started activity which table to read, so it must match the suffix passed to copy_tmp.
	 */
	private void CallBezahlungStornierungAnsicht(long pZielID, int pBezahlStornierType, int pModus, int pSubZiel, boolean pMeineBestellungen)
	{
		DB.moveToAlternativeTmpTable2("geparkt");
		DB.copy_tmp(pZielID, pSubZiel, pBezahlStornierType , pMeineBestellungen, pModus, 0, 0, "geparkt");
		Intent intent = new Intent(getActivity(), BezahlenStornieren.class);
		
		Bundle b = new Bundle();
		b.putLong("ziel_id", mZielId);
		b.putString("ziel_name", mTisch);
		b.putInt("sub_ziel_id", -1);
		b.putInt("sub_ziel_max", 0);
		
		intent.putExtra("bezahl_type", pBezahlStornierType);
		intent.putExtra("ziel", b);
		intent.putExtra("bezah_stornier_mode", pModus);
		intent.putExtra("bezah_stornier_meine", pMeineBestellungen);
		intent.putExtra("tmp_suffix", "geparkt");
		intent.putExtra("disable_reorder", true);
		intent.putExtra("db_lock", ((MyFragmentActivity) getActivity()).mLockDB);
		
		startActivityForResult(intent, 1);		
	}
	/**
	 * With a null tax value, column 0 is the total. With a tax value, column 1 is the total
	 * including tax and column 0 the net total. If the cursor has no row, both sums keep their
	 * previous values.
	 */
	private void getSumManually()
	{
		Cursor cursor = DB.SummeBestellungenTmp(mLocalTaxValue);
		if(cursor.moveToFirst()) {
			if(mLocalTaxValue==null) {
                mSumme = cursor.getFloat(0);
			} else {
                mSumme = cursor.getFloat(1);// with tax
				mSummeNoTax	 = cursor.getFloat(0);
			}
		}
		cursor.close();
	}

	
	/**
	 * Ends the hosting activity. Devices whose type is 2 or higher and that have no creator mode
	 * are never finished, and the method returns false. A null pMode finishes the activity without
	 * setting a result code.
	 */
	private boolean finish(Integer pMode) {

		Authentication settings = Authentication.getInstance(getActivity().getApplicationContext());

		int geraetemode = settings.getGeraeteType();
		Integer erzeugerMode = settings.getGeraeteErzeugerMode();
		if(geraetemode >= 2 && erzeugerMode==null) {

			FileLogger.d("BestellungFragment", "NOT finish");
			return false;
		}

		if (pMode != null) {
			Intent i = new Intent();
			getActivity().setResult(pMode, i);
		}


		FileLogger.d("BestellungFragment", "finish");
		getActivity().finish();
		return true;
	}


	/**
	 * Flips the switch as though it had been tapped. The new state is computed before the switch
	 * changes.
	 */
	public void secTaxClickOutside() {
		final boolean b = !mSecTaxSwitch.isChecked();
		secTaxClick(mSecTaxSwitch, b);
		mSecTaxSwitch.setChecked(b);
	}

	/**
	 * The selection is stored only if DB.changeSecTax accepts it. commit() writes the preference
	 * synchronously. When the change is refused and the default is 2, no toast is shown and the
	 * switch keeps its state. For any other default the switch is turned back off.
	 */
	public void secTaxClick(CompoundButton buttonView, boolean isChecked) {
		if(DB.changeSecTax(isChecked)) {
			mSecTaxSelection = isChecked;
			PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit()
					.putBoolean("secTaxSelection", mSecTaxSelection).commit();
			
			if(isChecked) {
				ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_pref_ListeBestellAuswahlSteuer_toast), Toast.LENGTH_SHORT).show();
			}
		} else if (mSecTaxDefSetting != 2) {
			ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_pref_ListeBestellAuswahlSteuer_error_toast), Toast.LENGTH_SHORT).show();
			buttonView.setChecked(false);
		}
	}

	CompoundButton.OnCheckedChangeListener mSecTaxSwitchListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			secTaxClick(buttonView, isChecked);
		}
	};

	/**
	 * Applies the default only while the user setting is off. Default 1 forces the switch off,
	 * default 2 forces it on, and any other value leaves it unchanged. The listener is detached
	 * around setChecked so that forcing the switch does not call secTaxClick or DB.changeSecTax.
	 */
	private void reflectSecTaxSwitch() {
		if( !mSecTaxSetting ) {
			if ( mSecTaxDefSetting == 1 ) {
				mSecTaxSwitch.setOnCheckedChangeListener(null);
				mSecTaxSelection = false;
				mSecTaxSwitch.setChecked(false);
				mSecTaxSwitch.setOnCheckedChangeListener(mSecTaxSwitchListener);
				PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit()
						.putBoolean("secTaxSelection", mSecTaxSelection).commit();
			} else if( mSecTaxDefSetting == 2) {
				mSecTaxSwitch.setOnCheckedChangeListener(null);
				mSecTaxSelection = true;
				mSecTaxSwitch.setChecked(true);
				mSecTaxSwitch.setOnCheckedChangeListener(mSecTaxSwitchListener);
				PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit()
						.putBoolean("secTaxSelection", mSecTaxSelection).commit();
			}
		}

	}


    /**
     * Runs the customer display's closing sequence. Stage 1 shows now, stage 2 after 2500 ms, and
     * the idle video after another 2500 ms, 5 s in total. The change amount is shown only when it
     * is above zero. The animation flag stays true until the last step. Any exception is logged
     * and the sequence stops.
     */
    private void customerDisplayEnd(final float change) {
        try {
            final CustomerDisplay display = CustomerDisplay.getInstance(getActivity());
            if ( display != null ) {
                display.setAnimationState(true);
                String retStr = null;
                if(change>0)
                    retStr = PreisRunden.PRunden(change);
                display.textDisplayUpdate(null, retStr, 1 );

                // display second view
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run () {
                        String retStr = null;
                        if (change > 0)
                            retStr = PreisRunden.PRunden(change);
                        display.textDisplayUpdate(null, retStr, 2);

                        // switch to video after some time
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // This is checked when the timer fires, not when it was posted. If
                                // products were entered during the 5 s, the menu video is shown
                                // instead of the plain one.
                                if(g_Produkte_View!=null && g_Produkte_View.getCount() >0)
                                    display.showVideoMenuDisplay();
                                else
                                    display.showVideoDisplay();

                                display.textDisplayUpdate(null, null, 4);
                                display.setAnimationState(false);
                            }
                        }, 2500);
                    }
                }, 2500);
            }
        } catch (Exception ex) {

            FileLogger.e("BestellungFragment", ex);
        }
    }

    /**
     * Removes any dialog already shown under the same tag, so at most one per tag exists.
     * commitAllowingStateLoss avoids an exception after the activity state has been saved. Returns
     * false only if showing the dialog threw.
     */
    public boolean showDlg(DialogFragment newFragment, String tag, Bundle args) {
	    try {

            FileLogger.d("BestellungFragment", "showDlg(), Tag: " + tag);
            // DialogFragment.show() will take care of adding the fragment
            // in a transaction.  We also want to remove any currently showing
            // dialog, so make our own transaction and take care of that here.
            FragmentManager fmgr = getActivity().getSupportFragmentManager();
            Fragment dialog = fmgr.findFragmentByTag(tag);

            if( dialog != null ) {
                FileLogger.d("BestellungFragment", "showDlg(), remove old");
                FragmentTransaction ft = fmgr.beginTransaction();
                ft.remove(dialog);
                ft.commitAllowingStateLoss();
            }

            // Create and show the dialog.
            if (args != null)
                newFragment.setArguments(args);

            newFragment.show(fmgr, tag);
        }catch (Exception ex) {

	        FileLogger.e("BestellungFragment", ex);
            return false;
        }

        return true;
    }

    private void dismissDlg(String tag) {
	    try {
            FileLogger.d("BestellungFragment", "dismissDlg(), Tag: " + tag);
            FragmentManager fmgr = getActivity().getSupportFragmentManager();
            Fragment dialog = fmgr.findFragmentByTag(tag);

            if( dialog != null ) {
                FragmentTransaction ft = fmgr.beginTransaction();
                ft.remove(dialog);
                ft.commitAllowingStateLoss();
            }
        }catch (Exception ex) {

	        FileLogger.e("BestellungFragment", ex);
        }
    }

    /**
     * For request 6987, a product id of 0 means no single product was chosen, so the result
     * becomes the order's current course. Any other id moves only that temp row to the course. A
     * missing key also reads as 0.
     */
    public void onDialogClick(int requestCode, boolean positive, Bundle data) {

        if(requestCode == 6987 && positive && data != null) {

            long nBestellID = data.getLong("bestellung_produkt_id");
            long ganId = data.getLong("gang_id");
            String gangName = data.getString("gang_name");

            if (nBestellID == 0) {
                mGangId = ganId;
                mGangName = gangName;
                checkGang();
            } else
                DB.setGangTmp(nBestellID, ganId);
        } else if (requestCode == 4935) {
            if (positive) {

                Authentication settings = Authentication.getInstance(getActivity().getApplicationContext());
                boolean hasTeilnehmerPer = settings.getAccessBoolean("u_per_teilnehmerverwaltung");



                ((orderup) getActivity().getApplicationContext()).startLicenseTimer(1000000000);
                Intent intent = new Intent(this.getActivity(), MenuActivity.class);
                intent.putExtra("at_runtime", true);
                intent.putExtra("per_benutzer", hasTeilnehmerPer);
                startActivityForResult(intent, 1465);
            } else
                ToastCompat.makeText(this.getActivity(), getResources().getString(R.string.txt_dlg_update_load_error), Toast.LENGTH_LONG).show();
        }
    }

	private void checkGang() {
		// Only a positive id counts as a course being set.
		if (mGangId > 0)
			switchGangTv(true);
		else
			switchGangTv(false);
	}
}
