/*
 * Runs a menu of seventeen button slots. onCreateView puts each slot's button, selector view and
 * label into a shared DataHandlerHolder, and it hides entries that configuration disables.
 * onActivityCreated picks two-pane mode, where selectMenuItem swaps a detail fragment into
 * R.id.content_container, or single-pane mode, where selectMenuItem starts a separate activity; it
 * then launches a MenuTask. setMenuButtons unpacks a BigInteger of 4-bit fields into per-slot
 * states and sets slot 10, the button labelled refresh or connect, to state 8 or 9. selectedPos
 * and lastSelectedPos carry the selection across these calls, and onSaveInstanceState carries it
 * across recreation.
 */
package app.menu;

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

import app.log.AppLog;
import app.ui.toast.DialogHelper;
import app.ui.DataHandlerHolder;

import com.branovex.core.account.OdooLogin;
import com.velralor.pos.R;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guimenu.MenuActivity;
import com.velralor.pos.guimenu.MenuBenutzerEingabeActivity;
import com.velralor.pos.guimenu.MenuBezahlartEingabeActivity;
import com.velralor.pos.guimenu.MenuErzeugerEingabeActivity;
import com.velralor.pos.guimenu.MenuGangEingabeActivity;
import com.velralor.pos.guimenu.MenuGeraeteEingabeActivity;
import com.velralor.pos.guimenu.MenuHappyhourEingabeActivity;
import com.velralor.pos.guimenu.MenuKonfigurationEingabeActivity;
import com.velralor.pos.guimenu.MenuKundenEingabeActivity;
import com.velralor.pos.guimenu.MenuLizensEingabeActivity;
import com.velralor.pos.guimenu.MenuPrinterEingabeActivity;
import com.velralor.pos.guimenu.MenuProduktEingabeActivity;
import com.velralor.pos.guimenu.MenuProduktOptionenEingabeActivity;
import com.velralor.pos.guimenu.MenuProduktgruppenEingabeActivity;
import com.velralor.pos.guimenu.MenuRabatteEingabeActivity;
import com.velralor.pos.guimenu.MenuStornogrundEingabeActivity;
import com.velralor.pos.guimenu.MenuZielEingabeActivity;
import com.velralor.pos.guimenu.MenuZielgruppenEingabeActivity;

import java.math.BigInteger;
import java.util.Locale;

public class MenuFragment extends Fragment implements View.OnClickListener 
{	
	
	/**
	 * Host activity, captured in onCreateView. Several methods cast it to MenuActivity or
	 * MyFragmentActivity, so a host of another type makes those casts throw ClassCastException.
	 */
	public FragmentActivity activity;
	/**
	 * Application context of the host, set in onCreateView and used for ConfigFile and OdooLogin
	 * lookups.
	 */
	public Context appContext;
	/**
	 * Support fragment manager of the host, used both for detail-fragment transactions and for
	 * showDialog.
	 */
	public FragmentManager fragmentManager;
	
	/**
	 * Holds parallel per-slot arrays indexed 0..16: buttons, values, states, enabled and
	 * selectors. Every use casts them back to Button[], int[], boolean[] or View[], so the types
	 * allocated in onCreateView must match those casts.
	 */
	public DataHandlerHolder menuButtons;
	/**
	 * Mirrors slot 10's state after the latest setMenuButtons pass: true for state 8, false for
	 * state 9.
	 */
	public boolean allButtonsEnabled;
	/**
	 * selectedPos is the slot being shown and lastSelectedPos the one shown before. Because they
	 * start at different values (0 and 1), the first two-pane selection of slot 0 always builds a
	 * detail fragment.
	 */
	public int selectedPos = 0, lastSelectedPos = 1;
	
	/**
	 * Task started by the refresh/connect button. It is kept so that a second press cancels the
	 * running one before starting another.
	 */
	public MenuTask statusTask;
	/**
	 * Set in onActivityCreated. When true, selectMenuItem swaps fragments inside this activity;
	 * when false it starts activities.
	 */
	public boolean isTwoPane;
	
	/**
	 * Admin database accessor obtained in onCreateView, used there to seed the temporary currency
	 * value.
	 */
	public DatenbankzugriffLokalAdmin dbAdmin;
	
	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them after
	 * process death or configuration change.
	 */
	public MenuFragment() 
	{		
	}
	
	/**
	 * Starts the initial status task unless MenuActivity.initRunning shows one is already running.
	 * The flag is set here and cleared when the task ends or fails. When activity is null the
	 * guard is skipped and the task still starts.
	 */
	public final synchronized void initialiseFragments() 
	{
		if (activity != null) 
		{
    		// The check and the set both happen inside this synchronized method, so two calls on
    		// the same fragment cannot both pass the guard.
    		if (((MenuActivity)activity).initRunning.get()) 
    		{
    			AppLog.info("MenuFragment","InitialiseFragmentsStatus(), running=>abort");
    			return;
    		}
    		((MenuActivity)activity).initRunning.set(true);
		}
		
		// asynchron
		AppLog.info("MenuFragment","InitialiseFragmentsStatus()");
		// Mode 0 is the initial run. This task is not stored in statusTask, so the refresh branch
		// of onClick has no handle to cancel it.
		new MenuTask(this, 0).execute();
	}

	
	/**
	 * Splits combinedStatus into 4-bit fields, one per slot (slot i uses bits 4i..4i+3), and
	 * stores each as that slot's state. After each slot is stored, it re-evaluates whether slot 10
	 * gets state 8 or 9.
	 */
	public final void setMenuButtons(BigInteger combinedStatus) 
	{
		AppLog.info("MenuFragment","setMenuButtons(), combStatus: "+combinedStatus.toString(16));
		
		BigInteger mask = BigInteger.valueOf(0xF);
		for (int i=0 ; i < 17 ; i++) 
		{	
			// decode errorcode menu
			int j = i * 4;
			int tmp = 0;
			// Bits are read from highest to lowest, so bit j+3 becomes the most significant. For
			// combinedStatus 0x25, slot 0 reads bits 3..0 = 0101 = 5, and slot 1 reads bits 7..4 =
			// 0010, giving tmp 0, 0, 1, 2 = 2.
			for (int k=j+3 ; k >= j ; k--)
			{
				tmp <<= 1;
				if (combinedStatus.testBit(k))
				{
					tmp += 0x1;
				}
			}
			
			AppLog.info("MenuFragment","setMenuButtonText(), pos: "+i+" Status: "+tmp);
			// The state is stored before the slot-10 decision below, so that decision already sees
			// this slot's new value.
			menuButtons.setState(i, tmp);
			
			// reset all master data entries
			if (i == 17 && tmp != 0)
			{
				menuButtons.setState(0, 0);
				menuButtons.setState(1, 0);
				menuButtons.setState(15, 0);
				menuButtons.setState(2, 0);
				menuButtons.setState(3, 0);
				menuButtons.setState(4, 0);
				menuButtons.setState(5, 0);
				menuButtons.setState(6, 0);
				menuButtons.setState(7, 0);
				menuButtons.setState(8, 0);
				menuButtons.setState(9, 0);
				menuButtons.setState(11, 0);
				menuButtons.setState(12, 0);
				menuButtons.setState(13, 0);
				menuButtons.setState(14, 0);
				menuButtons.setState(16, 0);
			}
				
			// refresh button is only enabled when all entries report a usable state
			int[] states = (int[]) menuButtons.states;
			// The accepted values differ per slot: slots 0, 5, 6, 7, 8, 11 and 12 must be exactly
			// 1, slot 3 accepts 1 to 3, and slot 9 accepts 1 or 3. The test runs after every slot
			// and reads states not yet rewritten in this pass, so only the result after slot 16 is
			// left standing.
			if (states[0] == 1 && (states[1] == 1 || states[1] == 2) &&
					(states[15] == 1 || states[15] == 2) &&
					(states[2] == 1 || states[2] == 2) &&
					(states[3] == 1 || states[3] == 2 || states[3] == 3) && 
					(states[4] == 1 || states[4] == 2) && 
					states[5] == 1 && states[6] == 1 && states[7] == 1 && states[8] == 1 &&
					(states[9] == 1 || states[9] == 3) &&
					states[11] == 1 && states[12] == 1 &&
					(states[13] == 1 || states[13] == 2) &&
					(states[14] == 1 || states[14] == 2) &&
					(states[16] == 1 || states[16] == 2))
			{
				(this.menuButtons).setState(10, 8);
				// Read by other code as the summary of the final decision; it matches slot 10
				// being set to state 8.
				allButtonsEnabled=true;
			}
			else
			{
				(this.menuButtons).setState(10, 9);
				allButtonsEnabled=false;
			}
		}
	}

	/**
	 * Colours the selector strip of actualPos with R.color.colorLEDGreenInactive and the one of
	 * lastPos with R.color.colorLEDYellowInactive. Both positions must lie in 0..16; slot 10 has
	 * no selector view, and the null checks skip it.
	 */
	public final void setMenuSelector(int actualPos, int lastPos) 
	{
		AppLog.info("MenuFragment","setMenuSelector(), actualPos: "+actualPos+" lastPos: "+lastPos);
		// A negative actualPos turns the call into a no-op; the single-pane path uses (-1, -1)
		// this way.
		if (actualPos < 0)
			return;
		if (actualPos < 17 && lastPos >= 0 && lastPos < 17)
		{
			View actualSelector = ((View[]) menuButtons.selectors)[actualPos];
			if (actualSelector != null)
				actualSelector.setBackgroundColor(activity.getResources().getColor(R.color.colorLEDGreenInactive));
			// When the same slot is chosen again, only the green repaint happens, so the slot is
			// not immediately turned yellow.
			if (lastPos != actualPos)
			{
				View lastSelector = ((View[]) this.menuButtons.selectors)[lastPos];
				if (lastSelector != null)
					lastSelector.setBackgroundColor(activity.getResources().getColor(R.color.colorLEDYellowInactive));
			}
		}
	}
	
	/**
	 * Navigates to the entry for slot pos, as either a fragment or an activity depending on
	 * isTwoPane. Each entry is refused with a toast when its ConfigFile disable flag is set, and
	 * some entries are also refused on the basic retail version; a refusal restores the previous
	 * selectedPos.
	 */
	public final void selectMenuItem(int pos) 
	{ 
	        Fragment detailFragment;
			Intent intent;
			int tmpSelectedPos;
			
			// check if user is allowed to see Benutzer dialog
			if(pos == 12 && !((MenuActivity)activity).perBenutzer) 	
			{
				DialogHelper.showToast(this, R.string.perm_admin_only, activity, Toast.LENGTH_SHORT);
				return;
			}
				
			ConfigFile instance = ConfigFile.getInstance(appContext);

			// The previous value is kept so that every refused branch can roll selectedPos back
			// before returning.
			tmpSelectedPos = selectedPos;
			selectedPos = pos;
			
			// Slot 10 only records selectedPos and navigates nowhere; lastSelectedPos stays
			// unchanged.
			if (selectedPos != 10)
			{
				// When true, this flag also blocks slots 15, 5, 8, 9, 11, 12, 13 and 14 in both
				// branches. onCreateView hides the same set, so the two lists need to be kept in
				// step.
				boolean basicretaildemoversion =	  OdooLogin.getBasicRetailVersion(appContext);
				
				if(isTwoPane) 
				{
					detailFragment = fragmentManager.findFragmentById(R.id.content_container);
					
					// The detail is rebuilt only when the slot changed or the container is empty.
					// For example, with firstMenuPos 1 on first start, selectedPos equals
					// lastSelectedPos (both 1), but detailFragment is null, so the fragment is
					// still built.
					if (lastSelectedPos != selectedPos || detailFragment == null) 
					{	
						// On a refused entry the method returns before commit, so this transaction
						// is dropped and the container keeps its current fragment. That return
						// also skips the selector repaint and the lastSelectedPos update.
						FragmentTransaction ft = fragmentManager.beginTransaction();
	
						switch (selectedPos) 
						{
							case 0: 
							{
								if (instance.getBooleanValue("disableStammdatenAllgemein"))
								{
									selectedPos = tmpSelectedPos;
									DialogHelper.showToast(this, R.string.stammdaten_not_available, activity, Toast.LENGTH_SHORT);
									return;
								}
								detailFragment = new ConfigurationFragment();
								ft.replace(R.id.content_container, detailFragment, "MenuKonfigurationEingabeFragment");
								break;
							}
							case 1: 
							{
								// The key name must match the one checked in onCreateView exactly,
								// as "disableStammdatenProdukute", or hiding and refusing would
								// diverge.
								if (instance.getBooleanValue("disableStammdatenProdukute"))
								{
									selectedPos = tmpSelectedPos;
									DialogHelper.showToast(this, R.string.stammdaten_not_available, activity, Toast.LENGTH_SHORT);
									return;
								}
								detailFragment = new ProductFragment();
								ft.replace(R.id.content_container, detailFragment, "MenuProduktEingabeFragment");
								break;
							}
							case 15: 
							{
								if (instance.getBooleanValue("disableStammdatenProduktoptionen") || basicretaildemoversion)
								{
									selectedPos = tmpSelectedPos;
									DialogHelper.showToast(this, R.string.stammdaten_not_available, activity, Toast.LENGTH_SHORT);
									return;
								}
								detailFragment = new ProduktOptionEingabeFragment();
								ft.replace(R.id.content_container,detailFragment,"MenuProduktOptionenEingabeFragment");
								break;
							}
							case 2: 
							{
								if (instance.getBooleanValue("disableStammdatenProduktgruppen"))
								{
									selectedPos = tmpSelectedPos;
									DialogHelper.showToast(this, R.string.stammdaten_not_available, activity, Toast.LENGTH_SHORT);
									return;
								}
								detailFragment = new ProduktgruppeEditFragment();
								ft.replace(R.id.content_container,detailFragment, "MenuProduktgruppenEingabeFragment");
								break;
							}
							case 3: 
							{
								if (instance.getBooleanValue("disableStammdatenAusgabestellen"))
								{
									selectedPos = tmpSelectedPos;
									DialogHelper.showToast(this, R.string.stammdaten_not_available, activity, Toast.LENGTH_SHORT);
									return;
								}
								detailFragment = new ProducerInputFragment();
								ft.replace(R.id.content_container,detailFragment, "MenuErzeugerEingabeFragment");
								break;
							}
							case 4: 
							{
								if (instance.getBooleanValue("disableStammdatenDrucker"))
								{
									selectedPos = tmpSelectedPos;
									DialogHelper.showToast(this, R.string.stammdaten_not_available, activity, Toast.LENGTH_SHORT);
									return;
								}
								detailFragment = new PrinterEditFragment();
								ft.replace(R.id.content_container,detailFragment, "MenuPrinterEingabeFragment");
								break;
							}
							case 5: 
							{
								if (instance.getBooleanValue("disableStammdatenRabatte") || basicretaildemoversion)
								{
									selectedPos = tmpSelectedPos;
									DialogHelper.showToast(this, R.string.stammdaten_not_available, activity, Toast.LENGTH_SHORT);
									return;
								}
								detailFragment = new DiscountEntryFragment();
								ft.replace(R.id.content_container,detailFragment, "MenuRabatteEingabeFragment");
								break;
							}
							case 6: 
							{
								if (instance.getBooleanValue("disableStammdatenBezahlarten"))
								{
									selectedPos = tmpSelectedPos;
									DialogHelper.showToast(this, R.string.stammdaten_not_available, activity, Toast.LENGTH_SHORT);
									return;
								}
								detailFragment = new PaymentTypeFragment();
								ft.replace(R.id.content_container,detailFragment, "MenuBezahlartEingabeFragment");
								break;
							}
							case 7: 
							{
								if (instance.getBooleanValue("disableStammdatenStornogruende"))
								{
									selectedPos = tmpSelectedPos;
									DialogHelper.showToast(this, R.string.stammdaten_not_available, activity, Toast.LENGTH_SHORT);
									return;
								}
								detailFragment = new StornogrundEditFragment();
								ft.replace(R.id.content_container,detailFragment, "MenuStornogrundEingabeFragment");
								break;
							}
							case 8: 
							{
								if (instance.getBooleanValue("disableStammdatenTische") || basicretaildemoversion)
								{
									selectedPos = tmpSelectedPos;
									DialogHelper.showToast(this, R.string.stammdaten_not_available, activity, Toast.LENGTH_SHORT);
									return;
								}
								detailFragment = new ZielEingabeFragment();
								ft.replace(R.id.content_container,detailFragment, "MenuZielEingabeFragment");
								break;
							}
							case 9: 
							{
								if (instance.getBooleanValue("disableStammdatenRaeume") || basicretaildemoversion)
								{
									selectedPos = tmpSelectedPos;
									DialogHelper.showToast(this, R.string.stammdaten_not_available, activity, Toast.LENGTH_SHORT);
									return;
								}
								detailFragment = new ZielgruppenEingabeFragment();
								ft.replace(R.id.content_container,detailFragment, "MenuZielgruppenEingabeFragment");
								break;
							}
							case 11: 
							{
								if (instance.getBooleanValue("disableStammdatenGeraete") || basicretaildemoversion)
								{
									selectedPos = tmpSelectedPos;
									DialogHelper.showToast(this, R.string.stammdaten_not_available, activity, Toast.LENGTH_SHORT);
									return;
								}
								detailFragment = new DeviceEntryFragment();
								ft.replace(R.id.content_container,detailFragment, "MenuGeraeteEingabeFragment");
								break;
							}
							case 12: 
							{
								if (instance.getBooleanValue("disableStammdatenBenutzer") || basicretaildemoversion) 
								{
									selectedPos = tmpSelectedPos;
									DialogHelper.showToast(this, R.string.stammdaten_not_available, activity, Toast.LENGTH_SHORT);
									return;
								}
								detailFragment = new MaskedFieldFragment();
								ft.replace(R.id.content_container,detailFragment,"MenuBenutzerEingabeFragment");
								break;
							}
							case 13: 
							{
								if (instance.getBooleanValue("disableStammdatenHappyHour") || basicretaildemoversion)
								{
									selectedPos = tmpSelectedPos;
									DialogHelper.showToast(this, R.string.stammdaten_not_available, activity, Toast.LENGTH_SHORT);
									return;
								}
								detailFragment = new HappyHourFragment();
								ft.replace(R.id.content_container,detailFragment,"MenuHappyhourEingabeFragment");
								break;
							}
							case 14: 
							{
								if (instance.getBooleanValue("disableStammdatenGangfolgen") || basicretaildemoversion) 
								{
									selectedPos = tmpSelectedPos;
									DialogHelper.showToast(this, R.string.stammdaten_not_available, activity, Toast.LENGTH_SHORT);
									return;
								}
								detailFragment = new GangInputFragment();
								ft.replace(R.id.content_container,detailFragment, "MenuGangEingabeFragment");
								break;
							}
							case 17: 
							{
								// This entry has no configuration or retail-version check in
								// either branch.
								detailFragment = new LicenseMenuFragment();
								ft.replace(R.id.content_container,detailFragment, "MenuLizensEingabeFragment");
								break;
							}

							case 16: 
							{
								if (instance.getBooleanValue("disableStammdatenKunden")) 
								{
									selectedPos = tmpSelectedPos;
									DialogHelper.showToast(this, R.string.stammdaten_not_available, activity, Toast.LENGTH_SHORT);
									return;
								}
								detailFragment = new CustomerEntryFragment();
								ft.replace(R.id.content_container,detailFragment, "MenuKundenEingabeFragment");
								break;
							}
						} // switch
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
						// commit() is asynchronous, so findFragmentById may still return the old
						// fragment until the manager executes the transaction.
						ft.commit();
					}
					
					// The selectors are recoloured even when no transaction was needed, for
					// example when the same slot is pressed twice.
					setMenuSelector(selectedPos, lastSelectedPos);
				}
				else 
				{
						// intent stays null for any position without a case, and in that case
						// nothing is started.
						intent = null;

						switch (selectedPos) 
						{
							case 0: 
							{
								if (instance.getBooleanValue("disableStammdatenAllgemein"))
								{
									selectedPos = tmpSelectedPos;
									DialogHelper.showToast(this, R.string.stammdaten_not_available, activity, Toast.LENGTH_SHORT);
									return;
								}
								intent = new Intent(activity, MenuKonfigurationEingabeActivity.class);
								break;
							}
							case 1: 
							{
								if (instance.getBooleanValue("disableStammdatenProdukute"))
								{
									selectedPos = tmpSelectedPos;
									DialogHelper.showToast(this, R.string.stammdaten_not_available, activity, Toast.LENGTH_SHORT);
									return;
								}
								intent = new Intent(activity, MenuProduktEingabeActivity.class);
								break;
							}
							case 15: 
							{
								if (instance.getBooleanValue("disableStammdatenProduktoptionen") || basicretaildemoversion)
								{
									selectedPos = tmpSelectedPos;
									DialogHelper.showToast(this, R.string.stammdaten_not_available, activity, Toast.LENGTH_SHORT);
									return;
								}
								intent = new Intent(activity, MenuProduktOptionenEingabeActivity.class);
								break;
							}
							case 2:
							{
								if (instance.getBooleanValue("disableStammdatenProduktgruppen"))
								{
									selectedPos = tmpSelectedPos;
									DialogHelper.showToast(this, R.string.stammdaten_not_available, activity, Toast.LENGTH_SHORT);
									return;
								}
								intent = new Intent(activity, MenuProduktgruppenEingabeActivity.class);
								break;
							}
							case 3: 
							{
								if (instance.getBooleanValue("disableStammdatenAusgabestellen"))
								{
									selectedPos = tmpSelectedPos;
									DialogHelper.showToast(this, R.string.stammdaten_not_available, activity, Toast.LENGTH_SHORT);
									return;
								}
								intent = new Intent(activity, MenuErzeugerEingabeActivity.class);
								break;
							}
							case 4:
							{
								if (instance.getBooleanValue("disableStammdatenDrucker"))
								{
									selectedPos = tmpSelectedPos;
									DialogHelper.showToast(this, R.string.stammdaten_not_available, activity, Toast.LENGTH_SHORT);
									return;
								}
								intent = new Intent(activity, MenuPrinterEingabeActivity.class);
								break;
							}
							case 5: 
							{
								if (instance.getBooleanValue("disableStammdatenRabatte") || basicretaildemoversion)
								{
									selectedPos = tmpSelectedPos;
									DialogHelper.showToast(this, R.string.stammdaten_not_available, activity, Toast.LENGTH_SHORT);
									return;
								}
								intent = new Intent(activity, MenuRabatteEingabeActivity.class);
								break;
							}
							case 6: 
							{
								if (instance.getBooleanValue("disableStammdatenBezahlarten"))
								{
									selectedPos = tmpSelectedPos;
									DialogHelper.showToast(this, R.string.stammdaten_not_available, activity, Toast.LENGTH_SHORT);
									return;
								}
								intent = new Intent(activity, MenuBezahlartEingabeActivity.class);
								break;
							}
							case 7: 
							{
								if (instance.getBooleanValue("disableStammdatenStornogruende"))
								{
									selectedPos = tmpSelectedPos;
									DialogHelper.showToast(this, R.string.stammdaten_not_available, activity, Toast.LENGTH_SHORT);
									return;
								}
								intent = new Intent(activity, MenuStornogrundEingabeActivity.class);
								break;
							}
							case 8: 
							{
								if (instance.getBooleanValue("disableStammdatenTische") || basicretaildemoversion)
								{
									selectedPos = tmpSelectedPos;
									DialogHelper.showToast(this, R.string.stammdaten_not_available, activity, Toast.LENGTH_SHORT);
									return;
								}
								intent = new Intent(activity, MenuZielEingabeActivity.class);
								break;
							}
							case 9: 
							{
								if (instance.getBooleanValue("disableStammdatenRaeume") || basicretaildemoversion)
								{
									selectedPos = tmpSelectedPos;
									DialogHelper.showToast(this, R.string.stammdaten_not_available, activity, Toast.LENGTH_SHORT);
									return;
								}
								intent = new Intent(activity, MenuZielgruppenEingabeActivity.class);
								break;
							}
							case 11: 
							{
								if (instance.getBooleanValue("disableStammdatenGeraete") || basicretaildemoversion)
								{
									selectedPos = tmpSelectedPos;
									DialogHelper.showToast(this, R.string.stammdaten_not_available, activity, Toast.LENGTH_SHORT);
									return;
								}
								intent = new Intent(activity, MenuGeraeteEingabeActivity.class);
								break;
							}
							case 12: 
							{
								if (instance.getBooleanValue("disableStammdatenBenutzer") || basicretaildemoversion) 
								{
									selectedPos = tmpSelectedPos;
									DialogHelper.showToast(this, R.string.stammdaten_not_available, activity, Toast.LENGTH_SHORT);
									return;
								}
								intent = new Intent(activity, MenuBenutzerEingabeActivity.class);
								break;
							}
							case 13: 
							{
								if (instance.getBooleanValue("disableStammdatenHappyHour") || basicretaildemoversion)
								{
									selectedPos = tmpSelectedPos;
									DialogHelper.showToast(this, R.string.stammdaten_not_available, activity, Toast.LENGTH_SHORT);
									return;
								}
								intent = new Intent(activity, MenuHappyhourEingabeActivity.class);
								break;
							}
							case 14: 
							{
								if (instance.getBooleanValue("disableStammdatenGangfolgen") || basicretaildemoversion) 
								{
									selectedPos = tmpSelectedPos;
									DialogHelper.showToast(this, R.string.stammdaten_not_available, activity, Toast.LENGTH_SHORT);
									return;
								}
								intent = new Intent(activity, MenuGangEingabeActivity.class);
								break;
							}
							case 17: 
							{
								intent = new Intent(activity,MenuLizensEingabeActivity.class);
								break;
							}

							case 16: 
							{
								if (instance.getBooleanValue("disableStammdatenKunden")) 
								{
									selectedPos = tmpSelectedPos;
									DialogHelper.showToast(this, R.string.stammdaten_not_available, activity, Toast.LENGTH_SHORT);
									return;
								}
								intent = new Intent(activity, MenuKundenEingabeActivity.class);
								break;
							}
						} // switch
						// Returns at once because actualPos is negative, so single-pane mode
						// recolours no selector.
						setMenuSelector(-1,-1);
						if (intent != null) 
						{
							// The host's mRuntimeCall flag travels to the started activity as
							// "at_runtime"; request code 1 tags its result for this fragment.
							intent.putExtra("at_runtime", ((MyFragmentActivity)activity).mRuntimeCall);
							startActivityForResult(intent, 1);
						}
				}
				
	            // Reached only when the entry was not refused, so a refused slot never becomes
	            // lastSelectedPos.
	            lastSelectedPos = selectedPos;
			}
	}    
	
	/**
	 * Shows dialog under tag name, first removing any fragment that already has that tag, so
	 * repeated calls do not stack duplicate dialogs.
	 */
	public final void showDialog(DialogFragment dialog, String name)
	{
		try 
		{
			FragmentTransaction ft = fragmentManager.beginTransaction();
			Fragment prev = fragmentManager.findFragmentByTag(name);
			
			if (prev != null)
				ft.remove(prev);
			
			// A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, so the dialog
			// opens on an empty back stack.
			fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			
			// DialogFragment.show adds the dialog to ft and commits it, which also applies the
			// removal of prev queued above.
			dialog.show(ft, name);
		}
		catch (Exception ex) 
		{
			// Any failure is logged and swallowed, and the dialog is then simply not shown.
			AppLog.error("MenuFragment",ex);
		}
		
	}

	@Override
	public final void onClick(View v) 
	{		
		// Stays 0 when v matches none of the 17 buttons, so an unknown view opens slot 0.
		int clickedButtonIndex = 0;

		// The refresh/connect button is compared by identity first; every other button selects its
		// slot.
		if (v != ((Button[]) menuButtons.buttons)[10])
		{		
			for (int i=0 ; i < 17 ; i++) 
			{
				if (v == ((Button[]) menuButtons.buttons)[i]) 
				{
					clickedButtonIndex = i;
					break;
				}
			}
			
			selectMenuItem(clickedButtonIndex);
		}
		else
		{
			// Cancelling the old task first keeps at most one refresh task referenced by
			// statusTask.
			if (statusTask != null) 
				statusTask.cancel();
			// Mode 1 distinguishes a user-triggered run from the initial mode 0 run in
			// initialiseFragments.
			statusTask = new MenuTask(this, 1);
			statusTask.execute();	
		}		
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) 
	{
		AppLog.info("MenuFragment","onActivityCreated()");
		// Relies on activity and fragmentManager having been set in onCreateView, which the
		// framework calls before onActivityCreated.
		View detailsFragment = activity.findViewById(R.id.content_container);
		// Two-pane mode needs the detail container to exist and be VISIBLE; a layout that has the
		// container but hides it counts as single-pane.
		isTwoPane = detailsFragment != null && detailsFragment.getVisibility() == View.VISIBLE;

		// If in two-pane mode, show the detail view in this activity by
		// adding or replacing the detail fragment using a
		// fragment transaction.
		Fragment detailFragment;
		
		// Restores the slot chosen in onCreateView (saved "curChoice" or firstMenuPos) into the
		// detail container.
		if (isTwoPane)
			selectMenuItem(selectedPos);
		else 
		{
			// RemoveFragment soviel wie noch da
			detailFragment = fragmentManager.findFragmentById(R.id.content_container);
			
			// Any fragment the manager still holds for R.id.content_container is removed, so no
			// detail fragment stays attached while navigation uses activities.
			if (detailFragment != null) 
			{
				FragmentTransaction ft2 = fragmentManager.beginTransaction();
				ft2.remove(detailFragment);
				ft2.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
				ft2.commit();
			}
		}
		
		// Runs on every creation, after the pane mode is known; MenuActivity.initRunning prevents
		// a second concurrent initial task.
		initialiseFragments();
		
		// The superclass call comes last, after selection and task start.
		super.onActivityCreated(savedInstanceState);
	}	
	
	/**
	 * Called when the Fragment's View is created.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
			boolean disableStammdatenTemp = false;
			boolean disableStammdaten = false;
			boolean isLarge = false;
			
			AppLog.info("MenuFragment","onCreateView()");
	        // Must come first, because almost every later step uses activity, including the casts
	        // to MyFragmentActivity.
	        activity = getActivity();
	        
	    	appContext = activity.getApplicationContext();
	        
	        View fragment = inflater.inflate(R.layout.layout_view_text_with_grid, container, false);
	        
	        fragmentManager = getActivity().getSupportFragmentManager();
	        
	        // All five per-slot arrays hold 17 entries. Indices are fixed per entry, not by screen
	        // order: 10 is refresh/connect, 15 product options, 16 customers.
	        this.menuButtons = new DataHandlerHolder();
	        this.menuButtons.activity = activity;
	        this.menuButtons.buttons = new Button[17];
	        this.menuButtons.values = new int[17];
	        this.menuButtons.states = new int[17];
	        this.menuButtons.enabled = new boolean[17];
	        this.menuButtons.selectors = new View[17];
	        
	        ConfigFile instance = ConfigFile.getInstance(appContext);

			// With hideDisabledStammdaten set, disabled entries are hidden here. Without it they
			// stay visible, and selectMenuItem refuses them with a toast.
			disableStammdatenTemp = instance.getBooleanValue("hideDisabledStammdaten");

			// On xlarge screens the button's wrapping RelativeLayout (id with suffix _relative) is
			// hidden; otherwise only the button itself is hidden.
			if ((appContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
				isLarge = true;
	        
			boolean basicretaildemoversion =	  OdooLogin.getBasicRetailVersion(appContext);
			
	        
			// Each slot follows the same steps: store the button, store its selector view, set its
			// label, start it disabled and register this fragment as click listener.
			Button mButtonKonfigurationEingabe = (Button) (fragment.findViewById(R.id.buttonKonfigurationEingabe));
			((Button[]) this.menuButtons.buttons)[0] = mButtonKonfigurationEingabe;
			((View[]) this.menuButtons.selectors)[0] = fragment.findViewById(R.id.labelKonfigurationEingabe);
			this.menuButtons.setLabel(0, R.string.menu_konfiguration);
			((boolean[]) this.menuButtons.enabled)[0] = false;
			
			mButtonKonfigurationEingabe.setOnClickListener(this);
				
			// Same flag as the case 0 check in selectMenuItem, so a hidden entry would also be
			// refused if reached.
			if (disableStammdatenTemp && instance.getBooleanValue("disableStammdatenAllgemein"))
			{
				if(isLarge)
					((RelativeLayout) fragment.findViewById(R.id.buttonKonfigurationEingabe_relative)).setVisibility(View.GONE);
				else
					mButtonKonfigurationEingabe.setVisibility(View.GONE);
			}
			
			Button mButtonProduktEingabe = (Button) (fragment.findViewById(R.id.buttonProduktEingabe));
			((Button[]) this.menuButtons.buttons)[1] = mButtonProduktEingabe;
			((View[]) this.menuButtons.selectors)[1] = fragment.findViewById(R.id.labelProduktEingabe);
			this.menuButtons.setLabel(1, R.string.menu_produkte);
			((boolean[]) this.menuButtons.enabled)[1] = false;
			mButtonProduktEingabe.setOnClickListener(this);
				
			if (disableStammdatenTemp && instance.getBooleanValue("disableStammdatenProdukute"))
			{
				if(isLarge)
					((RelativeLayout) fragment.findViewById(R.id.buttonProduktEingabe_relative)).setVisibility(View.GONE);
				else
					mButtonProduktEingabe.setVisibility(View.GONE);	
			}

			// Slot 15 is wired among the product entries, but setMenuButtons and selectMenuItem
			// address it only by index 15.
			Button mButtonProduktOptionenEingabe = (Button) (fragment.findViewById(R.id.buttonProdOptionenEingabe));
			((Button[]) this.menuButtons.buttons)[15] = mButtonProduktOptionenEingabe;
			((View[]) this.menuButtons.selectors)[15] = fragment.findViewById(R.id.labelProdOptionenEingabe);
			this.menuButtons.setLabel(15, R.string.menu_produktoptionen);
			((boolean[]) this.menuButtons.enabled)[15] = false;
			mButtonProduktOptionenEingabe.setOnClickListener(this);
				
			// Disabled either by its own flag or on the basic retail version, matching case 15 in
			// selectMenuItem.
			if (disableStammdatenTemp && (instance.getBooleanValue("disableStammdatenProduktoptionen") || basicretaildemoversion))
			{
				if(isLarge)
					((RelativeLayout) fragment.findViewById(R.id.buttonProdOptionenEingabe_relative)).setVisibility(View.GONE);
				else
					mButtonProduktOptionenEingabe.setVisibility(View.GONE);
			}
			
			Button mButtonProduktgruppenEingabe = (Button) (fragment.findViewById(R.id.buttonProduktgruppenEingabe));
			((Button[]) this.menuButtons.buttons)[2] = mButtonProduktgruppenEingabe;
			((View[]) this.menuButtons.selectors)[2] = fragment.findViewById(R.id.labelProduktgruppenEingabe);
			this.menuButtons.setLabel(2, R.string.menu_produktgruppen);
			((boolean[]) this.menuButtons.enabled)[2] = false;
			mButtonProduktgruppenEingabe.setOnClickListener(this);
				
			if (disableStammdatenTemp && instance.getBooleanValue("disableStammdatenProduktgruppen"))
			{
				if(isLarge)
					((RelativeLayout) fragment.findViewById(R.id.buttonProduktgruppenEingabe_relative)).setVisibility(View.GONE);
				else
					mButtonProduktgruppenEingabe.setVisibility(View.GONE);
			}
			
			Button mButtonErzeugerEingabe = (Button) (fragment.findViewById(R.id.buttonErzeugerEingabe));
			((Button[]) this.menuButtons.buttons)[3] = mButtonErzeugerEingabe;
			((View[]) this.menuButtons.selectors)[3] = fragment.findViewById(R.id.labelErzeugerEingabe);
			this.menuButtons.setLabel(3, R.string.menu_ausgabestellen);
			((boolean[]) this.menuButtons.enabled)[3] = false;
			mButtonErzeugerEingabe.setOnClickListener(this);
				
			if (disableStammdatenTemp && instance.getBooleanValue("disableStammdatenAusgabestellen"))
			{
				if(isLarge)
					((RelativeLayout) fragment.findViewById(R.id.buttonErzeugerEingabe_relative)).setVisibility(View.GONE);
				else
					mButtonErzeugerEingabe.setVisibility(View.GONE);
			}
		
			Button mButtonPrinterEingabe = (Button) (fragment.findViewById(R.id.buttonPrinterEingabe));
			((Button[]) this.menuButtons.buttons)[4] = mButtonPrinterEingabe;
			((View[]) this.menuButtons.selectors)[4] = fragment.findViewById(R.id.labelPrinterEingabe);
			this.menuButtons.setLabel(4, R.string.menu_drucker);
			((boolean[]) this.menuButtons.enabled)[4] = false;
			mButtonPrinterEingabe.setOnClickListener(this);
			
			if (disableStammdatenTemp && instance.getBooleanValue("disableStammdatenDrucker"))
			{
				if(isLarge)
					((RelativeLayout) fragment.findViewById(R.id.buttonPrinterEingabe_relative)).setVisibility(View.GONE);
				else
					mButtonPrinterEingabe.setVisibility(View.GONE);
			}
			
			Button mButtonRabatteEingabe = (Button) (fragment.findViewById(R.id.buttonRabatteEingabe));
			((Button[]) this.menuButtons.buttons)[5] = mButtonRabatteEingabe;
			((View[]) this.menuButtons.selectors)[5] = fragment.findViewById(R.id.labelRabatteEingabe);
			this.menuButtons.setLabel(5, R.string.menu_rabatte);
			((boolean[]) this.menuButtons.enabled)[5] = false;
			mButtonRabatteEingabe.setOnClickListener(this);
			
			if (disableStammdatenTemp && (instance.getBooleanValue("disableStammdatenRabatte") || basicretaildemoversion))
			{
				if(isLarge)
					((RelativeLayout) fragment.findViewById(R.id.buttonRabatteEingabe_relative)).setVisibility(View.GONE);
				else
					mButtonRabatteEingabe.setVisibility(View.GONE);
			}
			
			Button mButtonBezahlartEingabe = (Button) (fragment.findViewById(R.id.buttonBezahlartEingabe));
			((Button[]) this.menuButtons.buttons)[6] = mButtonBezahlartEingabe;
			((View[]) this.menuButtons.selectors)[6] = fragment.findViewById(R.id.labelBezahlartEingabe);
			this.menuButtons.setLabel(6, R.string.menu_bezahlarten);
			((boolean[]) this.menuButtons.enabled)[6] = false;
			mButtonBezahlartEingabe.setOnClickListener(this);
				
			if (disableStammdatenTemp && instance.getBooleanValue("disableStammdatenBezahlarten"))
			{
				if(isLarge)
					((RelativeLayout) fragment.findViewById(R.id.buttonBezahlartEingabe_relative)).setVisibility(View.GONE);
				else
					mButtonBezahlartEingabe.setVisibility(View.GONE);
			}
			
			Button mButtonStornogrundEditStammdaten = (Button) (fragment.findViewById(R.id.buttonStornogrundEditStammdaten));
			((Button[]) this.menuButtons.buttons)[7] = mButtonStornogrundEditStammdaten;
			((View[]) this.menuButtons.selectors)[7] = fragment.findViewById(R.id.labelStornogrundEditStammdaten);
			this.menuButtons.setLabel(7, R.string.menu_stornogruende);
			((boolean[]) this.menuButtons.enabled)[7] = false;
			mButtonStornogrundEditStammdaten.setOnClickListener(this);
			
			if (disableStammdatenTemp && instance.getBooleanValue("disableStammdatenStornogruende"))
			{
				if(isLarge)
					((RelativeLayout) fragment.findViewById(R.id.buttonStornogrundEditStammdaten_relative)).setVisibility(View.GONE);
				else
					mButtonStornogrundEditStammdaten.setVisibility(View.GONE);
			}
			
			Button mButtonZielEingabe = (Button) (fragment.findViewById(R.id.buttonZielEingabe));
			((Button[]) this.menuButtons.buttons)[8] = mButtonZielEingabe;
			((View[]) this.menuButtons.selectors)[8] = fragment.findViewById(R.id.labelZielEingabe);
			this.menuButtons.setLabel(8, R.string.menu_tische);
			((boolean[]) this.menuButtons.enabled)[8] = false;
			mButtonZielEingabe.setOnClickListener(this);
				
			if (disableStammdatenTemp && (instance.getBooleanValue("disableStammdatenTische") || basicretaildemoversion))
			{
				if(isLarge)
					((RelativeLayout) fragment.findViewById(R.id.buttonZielEingabe_relative)).setVisibility(View.GONE);
				else
					mButtonZielEingabe.setVisibility(View.GONE);
			}
			
			Button mButtonGruppenEingabe = (Button) (fragment.findViewById(R.id.buttonGruppenEingabe));
			((Button[]) this.menuButtons.buttons)[9] = mButtonGruppenEingabe;
			((View[]) this.menuButtons.selectors)[9] = fragment.findViewById(R.id.labelGruppenEingabe);
			this.menuButtons.setLabel(9, R.string.menu_raumgruppen);
			((boolean[]) this.menuButtons.enabled)[9] = false;
			mButtonGruppenEingabe.setOnClickListener(this);
				
			if (disableStammdatenTemp && (instance.getBooleanValue("disableStammdatenRaeume") || basicretaildemoversion))
			{
				if(isLarge)
					((RelativeLayout) fragment.findViewById(R.id.buttonGruppenEingabe_relative)).setVisibility(View.GONE);
				else
					mButtonGruppenEingabe.setVisibility(View.GONE);
			}
			
			Button mButtonGeraeteEingabe = (Button) (fragment.findViewById(R.id.buttonGeraeteEingabe));
			((Button[]) this.menuButtons.buttons)[11] = mButtonGeraeteEingabe;
			((View[]) this.menuButtons.selectors)[11] = fragment.findViewById(R.id.labelGeraeteEingabe);
			this.menuButtons.setLabel(11, R.string.menu_geraete);
			((boolean[]) this.menuButtons.enabled)[11] = false;
			mButtonGeraeteEingabe.setOnClickListener(this);
				
			if (disableStammdatenTemp && (instance.getBooleanValue("disableStammdatenGeraete") || basicretaildemoversion))
			{
				if(isLarge)
					((RelativeLayout) fragment.findViewById(R.id.buttonGeraeteEingabe_relative)).setVisibility(View.GONE);
				else
					mButtonGeraeteEingabe.setVisibility(View.GONE);
			}
			
			Button mButtonBenutzerStammdaten = (Button) (fragment.findViewById(R.id.buttonBenutzerStammdaten));
			((Button[]) this.menuButtons.buttons)[12] = mButtonBenutzerStammdaten;
			((View[]) this.menuButtons.selectors)[12] = fragment.findViewById(R.id.labelBenutzerStammdaten);
			this.menuButtons.setLabel(12, R.string.menu_benutzer);
			((boolean[]) this.menuButtons.enabled)[12] = false;
			mButtonBenutzerStammdaten.setOnClickListener(this);
			
			if (disableStammdatenTemp && (instance.getBooleanValue("disableStammdatenBenutzer") || basicretaildemoversion))
			{
				if(isLarge)
					((RelativeLayout) fragment.findViewById(R.id.buttonBenutzerStammdaten_relative)).setVisibility(View.GONE);
				else
					mButtonBenutzerStammdaten.setVisibility(View.GONE);
			}
			
			Button mButtonHappyHourStammdaten = (Button) (fragment.findViewById(R.id.buttonHappyHourStammdaten));
			((Button[]) this.menuButtons.buttons)[13] = mButtonHappyHourStammdaten;
			((View[]) this.menuButtons.selectors)[13] = fragment.findViewById(R.id.labelHappyHourStammdaten);
			this.menuButtons.setLabel(13, R.string.menu_happyhours);
			((boolean[]) this.menuButtons.enabled)[13] = false;
			mButtonHappyHourStammdaten.setOnClickListener(this);
				
			if (disableStammdatenTemp && (instance.getBooleanValue("disableStammdatenHappyHour") || basicretaildemoversion))
			{
				if(isLarge)
					((RelativeLayout) fragment.findViewById(R.id.buttonHappyHourStammdaten_relative)).setVisibility(View.GONE);
				else
					mButtonHappyHourStammdaten.setVisibility(View.GONE);
			}
			
			Button mButtonGangEingabe = (Button) (fragment.findViewById(R.id.buttonGangEingabe));
			((Button[]) this.menuButtons.buttons)[14] = mButtonGangEingabe;
			((View[]) this.menuButtons.selectors)[14] = fragment.findViewById(R.id.labelGangEingabe);
			this.menuButtons.setLabel(14, R.string.menu_gangfolgen);
			((boolean[]) this.menuButtons.enabled)[14] = false;
			mButtonGangEingabe.setOnClickListener(this);
				
			if (disableStammdatenTemp && (instance.getBooleanValue("disableStammdatenGangfolgen") || basicretaildemoversion))
			{
				if(isLarge)
					((RelativeLayout) fragment.findViewById(R.id.buttonGangEingabe_relative)).setVisibility(View.GONE);
				else
					mButtonGangEingabe.setVisibility(View.GONE);
			}
			
			
			// The customers entry is gated only by its own flag, not by the basic retail version.
			Button mButtonKunden = (Button) (fragment.findViewById(R.id.buttonKunden));
			((Button[]) this.menuButtons.buttons)[16] = mButtonKunden;
			((View[]) this.menuButtons.selectors)[16] = fragment.findViewById(R.id.labelKunden);
			this.menuButtons.setLabel(16, R.string.menu_kunden);
			((boolean[]) this.menuButtons.enabled)[16] = false;
			mButtonKunden.setOnClickListener(this);
		
			if (disableStammdatenTemp && instance.getBooleanValue("disableStammdatenKunden"))
			{
				if(isLarge)
					((RelativeLayout) fragment.findViewById(R.id.buttonKunden_relative)).setVisibility(View.GONE);
				else
					mButtonKunden.setVisibility(View.GONE);
			}
			
			// The refresh/connect button gets no selector, so selectors[10] stays null and
			// setMenuSelector skips it.
			Button mButtonRefresh = (Button) (fragment.findViewById(R.id.buttonRefresh));
			((Button[]) this.menuButtons.buttons)[10] = mButtonRefresh;
			// When the host reports mRuntimeCall, the same button is labelled connect instead of
			// refresh.
			if (((MyFragmentActivity)activity).mRuntimeCall)
				this.menuButtons.setLabel(10, R.string.connect);
			else
				this.menuButtons.setLabel(10, R.string.refresh);
			((boolean[]) this.menuButtons.enabled)[10] = false;
			mButtonRefresh.setOnClickListener(this);
			
	        // Configured start slot, used unless a saved instance state supplies "curChoice".
	        int pos = instance.getIntValue("firstMenuPos");

	        // A saved "curChoice" takes precedence over firstMenuPos, so a recreated fragment
	        // reopens the slot it last showed.
	        if (savedInstanceState != null) 
	        {
	            // Restore last state for checked position.
	        	if (savedInstanceState.containsKey("curChoice"))
	        		selectedPos = savedInstanceState.getInt("curChoice", 0);
	        	else
	        		selectedPos = pos;
	        }
	        else
	        	selectedPos = pos;
	        
	        // Obtained here because onCreateView is the first callback with the host available.
	        dbAdmin = DatenbankzugriffLokalAdmin.getInstance(getActivity().getApplicationContext());
	        // When getWaehrung_tmp() returns an empty string, it is seeded from the device's
	        // default Locale, passing both PreisRunden.transformLocaleToString of that locale and
	        // Locale.toString().
	        if (DatenbankzugriffLokalAdmin.getWaehrung_tmp().length() == 0) 
	        {
	            Locale mlocale = Locale.getDefault();
				String packageName = PreisRunden.transformLocaleToString(mlocale);
				dbAdmin.setWaehrung_tmp(packageName,mlocale.toString());
	        }
	        
		    
		    return fragment;
	}

	@Override
	public final void onDestroyView() {
		
		// The null check covers a view that is torn down before onCreateView filled menuButtons.
		if (menuButtons != null)
		{
			// Detaching each listener drops the buttons' references back to this fragment before
			// the view hierarchy is released.
			for (int i=0 ; i < 17 ; i++) 
			{
				((Button[]) this.menuButtons.buttons)[i].setOnClickListener(null);
				((Button[]) this.menuButtons.buttons)[i] = null;				
			}
			
			// After this, setMenuButtons, setMenuSelector and onClick would dereference null, so
			// they must not be called until onCreateView runs again.
			this.menuButtons = null;
		}
		
		super.onDestroyView();
	}
	
	@Override
	public final void onSaveInstanceState(Bundle outState) 
	{
	    // Read back in onCreateView under the same key to restore the selected slot.
	    outState.putInt("curChoice", selectedPos);
	    super.onSaveInstanceState(outState);
	}

}
