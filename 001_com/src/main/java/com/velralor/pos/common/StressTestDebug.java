/*
 * A background thread that repeatedly waits a random interval and then, unless the database
 * reports a lock, runs one randomly chosen action against the database layer: building a new order
 * (optionally paid), paying existing items, moving orders between two targets, or marking items as
 * edited. Wait times and the set of enabled actions are read again from the default
 * SharedPreferences on every cycle. The actions share the cursors c_ziel and c_produkt, and
 * nextZiel walks c_ziel row by row. The loop runs while running is true; stopStress clears it, and
 * the thread notices this during a wait or after the current action.
 */
package com.velralor.pos.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import app.log.AppLog;
import app.logout.UserSession;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public class StressTestDebug extends Thread {

	private static final String TAG = "StressTestDebug";
	
	/**
	 * Public static, and overwritten on every cycle from the preferences StressTestMinTime and
	 * StressTestMaxTime, so all instances see the value read last.
	 */
	public static int WAIT_MIN = 3000;
	public static int WAIT_MAX = 4000;
	
	private static final int MIN_PRODUKTE_BEZAHLEN = 5;
	private static final int MAX_PRODUKTE_BEZAHLEN = 10;
	
	private static final int MIN_PRODUKTE_BESTELLEN = 3;
	private static final int MAX_PRODUKTE_BESTELLEN = 7;
	
	/**
	 * Upper bound on the number of orders that Tischwechsel fetches through getRandBestellungId.
	 */
	private static final int MAX_BESTELLUNGEN_WECHSEL = 5;
	
	/**
	 * Starts as true, so a started thread loops without any call to startStress. The busy-wait
	 * loops in run() also check it, so a stop ends a wait early.
	 */
	private AtomicBoolean running = new AtomicBoolean(true);
	
	private Context mCtx;
	private Datenbankzugriff DB;
	
	/**
	 * c_ziel stays positioned on the target that nextZiel returns next. c_produkt holds the
	 * products loaded for the first target in init().
	 */
	private Cursor c_ziel;
	private Cursor c_produkt; 
	private long mZielId;
	
	private int test = 0;
	private Random rand = new Random();
	
	private static final int BEZAHLEN_WEIGHT = 80;
	private static final int STORNIEREN_WEIGHT = 20;
	
	/**
	 * Percent chance, tested as rand.nextInt(100) < 70, that Tischwechsel moves a whole order
	 * rather than splitting it.
	 */
	private static final int TISCHWECHSEL_GANZE_BESTELLUNG_WEIGHT = 70;
	private static final int TISCHWECHSEL_NEUE_BESTELLUNG_WEIGHT = 30;
	
	/**
	 * Percent chance that Bearbeiten picks each eligible order item.
	 */
	private static final int PRODUKT_BEARBEIET_WEIGHT = 3;
	
	/**
	 * Percent chance that NeueBestellung adds an option of type 1.
	 */
	private static final int PRODUKT_OPTIONEN_WEIGHT = 1;
	
	public class Ziel {
		public long id;
		public String name;

		private Ziel() {
		}
	}
	
	/**
	 * Returns the current row of c_ziel, records its id in mZielId and advances the cursor. After
	 * the last row the cursor is closed and reopened at the first row, so repeated calls cycle
	 * through all targets. With a single target, consecutive calls return that same target.
	 */
	private Ziel nextZiel() {
		Ziel ziel = new Ziel();
		ziel.id = mZielId = c_ziel.getLong(0);
		ziel.name = c_ziel.getString(1);
		
		if(!c_ziel.moveToNext()) {
			c_ziel.close();
			
			c_ziel = DB.getZielAlle();
			c_ziel.moveToFirst();
		}
		
		return ziel;
	}

	@Override
	public void run() {
		try {
			int min, max;
			
			while (running.get()) {
				long anfang = System.currentTimeMillis();
				
				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(mCtx.getApplicationContext());
				
				// If a stored value has another type, getInt throws. The empty catch then keeps
				// the previous WAIT_MIN and WAIT_MAX.
				try { 
					WAIT_MIN = preferences.getInt("StressTestMinTime", WAIT_MIN);
					WAIT_MAX = preferences.getInt("StressTestMaxTime", WAIT_MAX);
				} catch (Exception e1) {
					
				}

				min = WAIT_MIN;
				max = WAIT_MAX;
				
				// No wait happens if either bound is zero or negative. Example: min 3000 and max
				// 4000 give sleeping = 3000 + nextInt(1001), which is 3000 to 4000 ms inclusive.
				if ((min > 0) && (max > 0)) {
					if (min == max) {
						while(System.currentTimeMillis() < (anfang + WAIT_MIN) && running.get()) {
							
						}
					} else {
						long sleeping = WAIT_MIN + rand.nextInt(max-min+1);
						
						while(System.currentTimeMillis() < (anfang + sleeping) && running.get()) {
						}
					}
				}
				
				// Ends the thread when a stop arrived during the wait, before any action runs.
				if(!running.get()) {
					return;
				}
				
				AppLog.info(TAG, "Stress Test, Min Time: "+WAIT_MIN+"ms, Max Time: "+WAIT_MAX+"ms");
				
				anfang = System.currentTimeMillis();
				// A cycle is skipped while insideDBLock() is true. Otherwise
				// TransaktionVerwerfen(false) is called before the action.
				if(!Datenbankzugriff.insideDBLock()) {
					Datenbankzugriff.TransaktionVerwerfen(false);
					
					// Each enabled preference adds its codes to methoden. BezahlenStornieren adds
					// three codes, so it is picked three times as often. Example: with all five
					// preferences enabled there are 7 entries, and BezahlenStornieren has a 3/7
					// chance.
					ArrayList<Integer> methoden = new ArrayList<Integer>();
					
					if(preferences.getBoolean("StressTestChoice_Bestellen", false)) {
						methoden.add(0);
					}
					if(preferences.getBoolean("StressTestChoice_BezahlenStornieren", false)) {
						methoden.add(1);
						methoden.add(2);
						methoden.add(3);
					} 
					if(preferences.getBoolean("StressTestChoice_Tischwechsel", false)) {
						methoden.add(4);
					} 
					if(preferences.getBoolean("StressTestChoice_Bearbeiten", false)) {
						methoden.add(5);
					}
					if(preferences.getBoolean("StressTestChoice_BestellenBezahlen", false)) {
						methoden.add(6);
					}
					
					// When no action is enabled, the cycle only waits.
					if(methoden.size() > 0) {
						switch (methoden.get(rand.nextInt(methoden.size()))) {
						case 0:	
							NeueBestellung(false);
							break;
						case 1: case 2: case 3:
							BezahlenStornieren();
							break;
						case 4:
							Tischwechsel();
							break;
						case 5:
							Bearbeiten();
							break;
						case 6:
							NeueBestellung(true);
							break;
						default:
							break;
						}
					}
				} else {
					AppLog.info(TAG, "inside Thread, skip...");
				}
			}
		} catch (Exception e) {
			AppLog.error(TAG, e);
		}
	}
	
	/**
	 * init() runs here, so constructing the object needs at least one target row; getLong on an
	 * empty c_ziel throws.
	 */
	public StressTestDebug(Context context) {
		mCtx = context;
		DB = Datenbankzugriff.getInstance(context);
		
		init();
	}
	
	/**
	 * On the first call both cursors are still null. close() then throws a NullPointerException,
	 * which is caught and logged, and the cursors are opened.
	 */
	private void init() {
		try {
			c_ziel.close();
			c_produkt.close();
		} catch (Exception e) {
			AppLog.error(TAG, e);
		}
		
		c_ziel = DB.getZielAlle();
		
		c_ziel.moveToFirst();
		mZielId = c_ziel.getLong(0);
			
		// Products are loaded for the first target's id, using the filter string from
		// getFilterEbenenStr().
		c_produkt = DB.ladeAlleProdukte(false, mZielId, DB.getFilterEbenenStr());
		
		c_produkt.moveToFirst();
	}

	/**
	 * Adds 3 to 7 random products, with options, to the temporary order. When bezahlen is true it
	 * also sets a random payment type and discount and builds a History. It then closes the
	 * transaction for the next target, but only when the session has a user id above zero.
	 */
	synchronized private void NeueBestellung(boolean bezahlen) {
		UserSession mUserSession = UserSession.getInstance(mCtx.getApplicationContext());
		
		Ziel ziel;
		long tmpId = 0;
		Cursor c_bezahlart = null, c_rabatt = null;
		float rechnungsgesamt = 0;
		HashSet<Long> optionen = null;
		boolean stop = false;
		int optionTyp, optionPflicht;
		Cursor c, c_tmp;
		long millis = 0;
		Long bezahlart = null;
		long rabatt = 0;
		History history = null;
		ArrayList<HistorySubElement> historyProdukte;
		HistorySubElement produkt;
				
		// nextInt(5) + 3 gives 3 to 7 products.
		int produktCount = rand.nextInt(1 + (MAX_PRODUKTE_BESTELLEN - MIN_PRODUKTE_BESTELLEN)) + MIN_PRODUKTE_BESTELLEN;
		
		
		// This read only checks that c_produkt is still usable. If it throws, init() reopens both
		// cursors.
		try {
			tmpId = c_produkt.getLong(0);
		} catch (Exception e) {
			AppLog.error(TAG, e);
			
			init();
		}
		
		for(int x = 0; x < produktCount; x++) {
			// If moveToPosition fails, tmpId keeps the id from the previous pass.
			if(c_produkt.moveToPosition(rand.nextInt(c_produkt.getCount())))
			{
				tmpId = c_produkt.getLong(0);
			}
			
			if(tmpId > 0) {
						
				optionen = null;
				c = DB.getProduktOptionenFromProdukt(tmpId);
	            
	            if(c.moveToFirst()) {
	            	optionen = new HashSet<Long>();
	            	stop = false;
	            	// after the first non-mandatory option no further options are added
	    			do {
	            		optionTyp = c.getInt(1);
	            		optionPflicht = c.getInt(2);
	            		
	            		if (optionTyp == 1) {
	            			if(rand.nextInt(100) < PRODUKT_OPTIONEN_WEIGHT && !stop) {
	            				optionen.add(c.getLong(0));
	            				
	            				if(optionPflicht == 0)
	            				{
	            					stop = true;
	            				}
	            			}
	            		} else {
	                		if(!stop) {
	                			optionen.add(c.getLong(0));
	            				
	            				if(optionPflicht == 0)
	            				{
	            					stop = true;
	            				}
	            			}
	                	}
	            	
	            	} while (c.moveToNext());
	            }
	            
	            c.close();
	            
	            // While any user is logged in, a random user id is put into the session before
	            // each product is added.
	            if(mUserSession.getLoggedInCount() > 0) {
	            	c_tmp = DB.getRandUserId();
	            	if(c_tmp.moveToFirst()) {
	            		mUserSession.setUserId(c_tmp.getLong(0));
	            	}
	            
	            	c_tmp.close();
	            }
	                			
				DB.HinzufuegenProdukte(tmpId, null, optionen, 0, null, false, null, 0,0, 0, null, 0, 0);
			}
                
			// wait up to 2 s until the product has arrived in the temporary order
			millis = System.currentTimeMillis();
			// The wait ends as soon as the temporary count is no longer x, that is, once the new
			// product appears. If tmpId was not above zero, nothing was added and the loop runs
			// the full 2 s.
			while (DB.getCountBestellungProdukteTmp() == x && System.currentTimeMillis() < (millis + 2000)) {}
		}

		if(bezahlen) {
			if(Datenbankzugriff.bezahlartCount > 0) {
				c_bezahlart = DB.getBezahlartNoGutschein();
				
				if(c_bezahlart.moveToPosition(rand.nextInt(c_bezahlart.getCount()))) {
					bezahlart = c_bezahlart.getLong(0);
				}
			}
			
			if(Datenbankzugriff.rabattCount > 0) {
				c_rabatt = DB.getRabatt();
				
				if(c_rabatt.moveToPosition(rand.nextInt(c_rabatt.getCount())))
				{
					rabatt = c_rabatt.getLong(0);
				} else rabatt = 0L;
			}
			
			if(c_bezahlart != null) c_bezahlart.close();
			if(c_rabatt != null) c_rabatt.close();
			
			// bezahlart stays null when bezahlartCount is zero, and rabatt stays 0 when
			// rabattCount is zero.
			DB.update_modified_tmp(1, rabatt, bezahlart, null, null, 0);
			
			c = DB.getBestellungProdukteTmpTmp();
			
			if(c.moveToFirst()) {
				history = new History();
				historyProdukte = new ArrayList<HistorySubElement>();
			
				do {	
					produkt = new HistorySubElement(c.getLong(0), 0, c.getLong(2));
					
					historyProdukte.add(produkt);
					
					// The total is the sum of column 1 over all temporary items. Column 0 is the
					// product id and column 2 the discount id.
					rechnungsgesamt += c.getFloat(1);
				} while(c.moveToNext());
				
				int printMode = ConfigFile.getInstance(mCtx.getApplicationContext()).getIntValue("defaultPrintMode");
				new Random();
				
				history.NewHistory(historyProdukte, printMode, rechnungsgesamt, 0, null, null, null, 0, 0, false);
			}
			c.close();
		}
		
		ziel = nextZiel();
		
		String printer_name = PreferenceManager.getDefaultSharedPreferences(mCtx.getApplicationContext()).getString("PrinterNameSave", null);
		long printer_id = 0;
		if (printer_name != null) printer_id = DB.getPrinterByName(printer_name);
		// history is still null when bezahlen is false or when there were no temporary items.
		if( UserSession.getInstance(mCtx.getApplicationContext()).userId > 0) {
			DB.NeueBestellTransaktionAbschliessen(ziel.id, 0, printer_id, history, false, false, 0, UserSession.getInstance(mCtx.getApplicationContext()).userId, null,null, false, false, null, 0);
			
			AppLog.info(TAG, "NeueBestellung(): User: " + mUserSession.getUserName() + " Ziel: " + ziel.name + ", Anzahl Produkte: " + produktCount);
		} else {
			AppLog.info(TAG, "NeueBestellung(): User not logged in");
		}
	}
	
	/**
	 * Copies the next target's data into the temporary tables and picks 5 to 10 random order
	 * items. Each item is marked through ProduktBezahltStorniert with mode 1, with its own random
	 * payment type and discount, inside one transaction. The transaction is saved only if at least
	 * one item was processed.
	 */
	synchronized private void BezahlenStornieren() {
		Ziel ziel;
		long tmpId;
		Cursor produkte;
		Cursor c_bezahlart = null, c_rabatt = null;
		int produktCount, produkteCount = 0, bezahltCount = 0;
		
		ziel = nextZiel();
		DB.copy_tmp(ziel.id, 0, 2, false,
				1, -1, -1, null);
		
		Long bezahlart = null, rabatt = null;
		
		produktCount = rand.nextInt(1 + (MAX_PRODUKTE_BEZAHLEN - MIN_PRODUKTE_BEZAHLEN)) + MIN_PRODUKTE_BEZAHLEN;
		
		produkte = DB.getRandBestellungProdukte(produktCount, -1);
		
		History history = new History();
		ArrayList<HistorySubElement> historyProdukte = new ArrayList<HistorySubElement>();
		
		if(produkte.moveToFirst()) {
			DB.beginTransaction();
			
			do {
				tmpId = produkte.getLong(0);
				bezahltCount++;
				// Reset on each item, so an item without a discount is recorded in the history as
				// 0.
				rabatt = null;
				
				if(Datenbankzugriff.bezahlartCount > 0) {
					c_bezahlart = DB.getBezahlartNoGutschein();
					
					if(c_bezahlart.moveToPosition(rand.nextInt(c_bezahlart.getCount()))) {
						bezahlart = c_bezahlart.getLong(0);
					} else bezahlart = null;
				} else bezahlart = null;
				
				if(Datenbankzugriff.rabattCount > 0) {
					c_rabatt = DB.getRabatt();
					
					if(c_rabatt.moveToPosition(rand.nextInt(c_rabatt.getCount())))
					{
						rabatt = c_rabatt.getLong(0);
						c_rabatt.getFloat(2);
					}
				}
				
				DB.ProduktBezahltStorniert(tmpId, 1, bezahlart, rabatt, null, null, null, 0, null);
				
				if(c_bezahlart != null) c_bezahlart.close();
				if(c_rabatt != null) c_rabatt.close();
				
				produkteCount++;
				
				historyProdukte.add(new HistorySubElement(tmpId, 0, rabatt != null ? rabatt : 0L));
				
			} while (produkte.moveToNext());
			
			// The items between beginTransaction and endTransaction form one batch.
			// notifyChangeLokal runs only after that batch.
			DB.endTransaction();
			
			DB.notifyChangeLokal();
		}

		produkte.close();
		
		UserSession currentUser = UserSession.getInstance(mCtx);
		int printMode = ConfigFile.getInstance(mCtx).getIntValue("defaultPrintMode");
		new Random();
		float amount = 0.0f;
	
		
		// The History is always built with amount 0, even when no item was processed.
		history.NewHistory(historyProdukte, printMode, amount, 0, null, 0.0f, null, 0, 0, false);
		
		if(produkteCount > 0) {
			DB.NeueBestellTransaktionUpdaten(0, history, ziel.id, currentUser.userId, null, false, null);
		}
		
		AppLog.info(TAG, "BezahlenStornieren(): Ziel: " + ziel.name + ", Anzahl Produkte: " + produkteCount + ", Bezahlt: " + bezahltCount + ", Storniert: 0");
	}
	
	synchronized private void Tischwechsel() {
		Ziel ziel1, ziel2;
		int gesamtBestellungenCount = 0, neueBestellungenCount = 0, ganzeBestellungenCount = 0, produkteCount, tmpInt, kategorie;
		long tmpBestellungId, tmpZielId, neueBestellungId, produktId;
		boolean transferedOk;
		
		ziel1 = nextZiel();
		ziel2 = nextZiel();
		
		Cursor bestellungen, produkte;
		
		
		DB.deleteBestellungenTmp();
		
		// The non-short-circuit & runs both copy_tmp calls even when the first one returns false.
		transferedOk = DB.copy_tmp(ziel1.id, 2, 2, false, 2, -1, -1, null)
				& DB.copy_tmp(ziel2.id, 2, 2, false, 2, -1, -1, null);
		
		// Orders are moved only if copy_bestellungen_tmp copied at least one order and both copies
		// succeeded.
		if((DB.copy_bestellungen_tmp(ziel1.id, ziel2.id, false, -1, -1, -1, -1) > 0) && transferedOk)
		{		
	
			bestellungen =  DB.getRandBestellungId(MAX_BESTELLUNGEN_WECHSEL);
			
			if(bestellungen.moveToFirst()) {
				do {
					tmpBestellungId = bestellungen.getLong(0);
					tmpZielId = bestellungen.getLong(1);
					kategorie = bestellungen.getInt(2);
					gesamtBestellungenCount++;
					
					// move the order to the other table
					if(ziel1.id == tmpZielId)
						tmpZielId = ziel2.id;
					else tmpZielId = ziel1.id;
					
					// Otherwise 3 to 7 items are fetched. When more than one is returned, all but
					// the last move to a new order at the other target. Example: with 4 items,
					// tmpInt reaches 4 on the fourth pass and breaks, so three items move.
					// neueBestellungenCount rises even when no split happens.
					if(rand.nextInt(100) < TISCHWECHSEL_GANZE_BESTELLUNG_WEIGHT) {
						DB.transferBestellungTmp(tmpBestellungId, tmpZielId, -1);
						ganzeBestellungenCount++;
					} else {
						int bestellPrdukteCount;
						int min = 3;
						int max = 7;
						
						bestellPrdukteCount = rand.nextInt(1 + (max - min)) + min;
						produkte = DB.getRandBestellungProdukte(bestellPrdukteCount, tmpBestellungId);
						produkteCount = produkte.getCount();
						
						if(produkte.moveToFirst() && produkteCount > 1)
						{
							neueBestellungId = DB.neueBestellungTmp(tmpZielId, -1, tmpBestellungId, kategorie);
							tmpInt = 0;
							
							// at least one product stays in the original order
							do {
								tmpInt++;
								
								if(tmpInt > produkteCount-1)
									break;
									
								produktId = produkte.getLong(0);
								
								DB.transferProduktBestellungTmp(produktId, neueBestellungId);
							} while (produkte.moveToNext());
							
						}
						
						produkte.close();
						
						neueBestellungenCount++;
					}
				} while (bestellungen.moveToNext());
			}
			bestellungen.close();

			long userId = UserSession.getInstance(mCtx.getApplicationContext()).userId;

			// The moves are applied through verschiebeBestellungen only for a logged-in user id.
			if(userId > 0)
				DB.verschiebeBestellungen(userId);
			else
				AppLog.info(TAG, "Tischwechsel() No loggeg in User");
		}
		
		AppLog.info(TAG, "Tischwechsel(): Ziel 1: " + ziel1.name + ", Ziel 2: " + ziel2.name + ", Anzahl Bestellungen: " + gesamtBestellungenCount + ", Ganze Bestellungen: " + ganzeBestellungenCount + ", Neue Bestellungen: " + neueBestellungenCount);
	}

	/**
	 * Runs only when hasFeedback() is true. It picks a random order and selects each child item
	 * whose status (column 4) is not 2, with a 3% chance. The selected items are passed to
	 * ProduktBearbeitet in one call, and only when at least one was chosen.
	 */
	synchronized private void Bearbeiten() {
		long zielBestellungId, bestellPosId;
		int kategorie, status, bearbeitetCount = 0, gesamtProduktCount = 0;
		Cursor c;
		ArrayList<HistorySubElement> produktList;
		HistorySubElement histSubElem = null;	
		
		if(DB.hasFeedback()) {
			zielBestellungId = DB.getRandBestellungId();
			
			if(zielBestellungId > 0)
			{
				c = DB.ladeBestellungen_Childs(zielBestellungId, 0, 0);
				
				if(c.moveToFirst()) {
					gesamtProduktCount = c.getCount();
					produktList = new ArrayList<HistorySubElement>();
					
					do {
						status = c.getInt(4);
						
						if((status != 2)) {
							if(rand.nextInt(100) < PRODUKT_BEARBEIET_WEIGHT) {
								kategorie = c.getInt(6);
								
								bestellPosId = c.getLong(5);
								
								histSubElem = new HistorySubElement(c.getLong(0), 0, kategorie, zielBestellungId, bestellPosId, null);
								produktList.add(histSubElem); 
								
								bearbeitetCount++;								
							}
						}
					} while (c.moveToNext());
					
					if(bearbeitetCount > 0) {
						DB.ProduktBearbeitet(produktList, true, null);
					}
				}
				c.close();
			}

			AppLog.info(TAG, "Bearbeiten(): Bestellung ID: " + zielBestellungId + ", Anzahl Produkte: " + bearbeitetCount + " Gesamt Produkte: " + gesamtProduktCount);
		}
	}
	
	/**
	 * Sets the flag and marks the dialog as running. The cast fails, and is ignored, for
	 * activities that are not MyFragmentActivityAuthentication. Setting the flag does not restart
	 * a run() that has already returned.
	 */
	public void startStress(MyFragmentActivity activity) {
		running.set(true);
		try {
			((MyFragmentActivityAuthentication)activity).setDlgRunning(true);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Clears the flag. The loop stops during the current wait or after the current action.
	 */
	public void stopStress(MyFragmentActivity activity) {
		running.set(false);
		try {
			((MyFragmentActivityAuthentication)activity).setDlgRunning(false);
		} catch (Exception e) {
		}
	}

}
