/*
 * Checks the data in the local database and the app's preferences, and packs a four-bit status
 * code for each area into one BigInteger, one nibble per position given to calcCombStatus. Each
 * checkForChanges* method starts from zero, reads a cursor or usage counts, and writes its own
 * nibble through calcCombStatus. A later write to the same nibble replaces an earlier one. The
 * method then closes its cursor and logs the result in hex. checkForChanges ORs the top-level
 * checks together, and checkForChangesProdukte and checkForChangesZiel OR in their dependent
 * checks, so nibbles 2, 3, 13 and 15 arrive through the first and nibble 9 through the second. No
 * two checks write the same nibble, so OR works as a merge. Every public method is synchronized on
 * the instance, and the nested calls re-enter the same monitor.
 */
package com.velralor.pos.guimenu;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.common.CKonfigInfo;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;

import java.math.BigInteger;

public class MenuButtonStatus {

	/**
	 * Source of every cursor and usage count read by the checks; fetched once in the constructor
	 * and shared by all of them.
	 */
	private DatenbankzugriffLokalAdmin mLokalDB;
	/**
	 * Needed only by checkForChangesKonfiguration, for the default SharedPreferences and the
	 * ConfigFile call.
	 */
	private Context ctx;   
    private final static String TAG = "MenuButtonStatus";
    /**
     * With radix 16 each nibble of a status value prints as exactly one hex digit, so the logged
     * string can be read nibble by nibble from the right.
     */
    final public static int HEX_RADIX = 16;
         
	public MenuButtonStatus(Context ctx) {
		this.ctx = ctx;
		mLokalDB = DatenbankzugriffLokalAdmin.getInstance(ctx);
	}
	
	/**
	 * Sets (or clears) the 4 bits of the nibble at position 'buttonID' according to the lowest 4 bits of
	 * 'statusPtr'. For example, if 'statusPtr' equals 7 and 'buttonID' equals 5, then the nibble for
	 * button number 5 (bits 20 to 23) will be set as 0111. All other bits of 'statusOld' are kept.
	 * @param statusOld must have the previously returned value of this function
	 * @param buttonID is the zero-based position of the nibble of the status bits
	 * @param statusPtr is the 4-bit information to put on the appropriate 4-bits.
	 * @return status a value that contains all of the bits for all of the previously set nibbles and the new nibble
	 */
	synchronized public BigInteger calcCombStatus(BigInteger statusOld, int buttonID, int statusPtr) {
		// Nibble n covers bits 4n to 4n+3, so buttonID 12 maps to bits 48 to 51.
		int lowBitPos = buttonID * 4;
		int mask = 0x1;
		// BigInteger is immutable: setBit and clearBit return new values, so statusOld itself is
		// never changed and the loop must reassign lStatus each round.
		BigInteger lStatus = statusOld;
		
		// Each round tests the lowest bit of statusPtr and then shifts it right. For example,
		// statusPtr 5 (0101) at buttonID 12 sets bits 48 and 50 and clears 49 and 51. The old
		// nibble is therefore replaced, not ORed, and bits of statusPtr above the lowest four are
		// ignored.
		for(int i = lowBitPos; i < (lowBitPos + 4); i++) {        
            if(((statusPtr & mask) == 1)) {
            	lStatus = lStatus.setBit(i);
            }
            else {
            	lStatus = lStatus.clearBit(i);
            }                    
            statusPtr = statusPtr >> 1;
		}
		
		return lStatus;
	}
	
	
	/*
	 * BEGIN and END are used to determine the start and end of this function in the log.
	 * Also to note what the returned value is right then and there.
	 */
	synchronized public BigInteger checkForChanges() {
		
		// Each sub-check returns a value with only its own nibbles set, so the OR order does not
		// change the result. Nibble 10 is never written and stays 0. The constant 6 from
		// checkForChangesLizens always sits at nibble 17, the leftmost digit logged.
		FileLogger.d(TAG, "*** BEGIN *** checkForChanges()");
		BigInteger status1 = BigInteger.valueOf(0);
		status1 = status1.or(this.checkForChangesLizens());
		status1 = status1.or(this.checkForChangesKonfiguration());
		status1 = status1.or(this.checkForChangesProdukte());
		status1 = status1.or(this.checkForChangesPrinter());
		status1 = status1.or(this.checkForChangesRabatte());
		status1 = status1.or(this.checkForChangesBezahlart());
		status1 = status1.or(this.checkForChangesStornogrund());
		status1 = status1.or(this.checkForChangesGang());
		status1 = status1.or(this.checkForChangesZiel());
		status1 = status1.or(this.checkForChangesGeraete());
		status1 = status1.or(this.checkForChangesBenutzer());
		status1 = status1.or(this.checkForChangesKunden());
		FileLogger.d(TAG, "*** END *** checkForChanges(): #" + status1.toString(HEX_RADIX));
		return status1;
	}
	   		
	/**
	 * Nibble 12 is 5 when the table is empty or no scanned row has columns 12, 13 and 9 all above
	 * zero. Otherwise it is 4 when a row with an empty name is met, and 1 when none is.
	 */
	synchronized public BigInteger checkForChangesBenutzer() {
		
		Cursor curBenutzer = null;
    	
		BigInteger status1 = BigInteger.valueOf(0);
		boolean done = false;
		// stays true while no user has all three flags set
		boolean noFullUser = true;
		
    	try {	            	    		
    		
    		curBenutzer = mLokalDB.getBenutzer(null);   		
    		
    		if((curBenutzer == null) || (curBenutzer.getCount() == 0)) {    			
    			status1 = calcCombStatus(status1, 12, 5);
    		}
    		else { 
    			
				// A fresh cursor sits before the first row, so moveToFirst is needed before the
				// do-while reads the first row.
				curBenutzer.moveToFirst();
				do {
					boolean flag12 = curBenutzer.getInt(12) > 0;
					boolean flag13 = curBenutzer.getInt(13) > 0;
					boolean flag9 = curBenutzer.getInt(9) > 0;
    				if(flag12 && flag13 && flag9) {
						noFullUser = false;
					}
    				
    				String name = curBenutzer.getString(1);
    				// If the name column comes back null, length() throws. The catch below logs
    				// it, and the method returns whatever was written so far, here still 0.
    				if(name.length() == 0) {
    					status1 = calcCombStatus(status1, 12, 4);  
    					done = true;
						break;
					}												
				} while(curBenutzer.moveToNext());
				
				if(!done) {
					status1 = calcCombStatus(status1, 12, 1);
				}
				// Written after the 4 or 1, so it wins. The flag test only saw rows up to the
				// first empty name: with a first row that has an empty name and no flags, the
				// result is 5, not 4.
				if(noFullUser) {
					status1 = calcCombStatus(status1, 12, 5);
				}
    		}
    	}
    	catch(Exception ex){
    		FileLogger.e(TAG, ex);
    	}
    	
    	// Closed after the try, so the cursor is also released when a row check threw an
    	// Exception.
    	if (curBenutzer != null) curBenutzer.close();
    	FileLogger.d(TAG, "checkForChangesBenutzer(): #" + status1.toString(HEX_RADIX));
    	return status1;
	}
	
	/**
	 * Nibble 13: the first failing row decides. A missing name, start or stop gives 4, as does
	 * exactly one of the two time-of-day columns being empty. Start equal to stop, or two equal
	 * non-empty time-of-day values, gives 3. No rows, or all rows passing, gives 1.
	 */
	synchronized public BigInteger checkForChangesHappyhour() {
		Cursor curHappyHour = null;
		BigInteger status1 = BigInteger.valueOf(0);
		boolean done = false;
		
		// The query runs before the try, so an exception from getHappyHour is not logged here and
		// passes to the caller.
		curHappyHour = mLokalDB.getHappyHour(null);
		
    	try {	            	    		
    		int nUsedInProd = mLokalDB.checkHappyhour(-1);	
    		
    		if(nUsedInProd < 0) {
				status1 = calcCombStatus(status1, 13, 3);
			}
			
			if((curHappyHour == null) || (curHappyHour.getCount() == 0)) {
				status1 = calcCombStatus(status1, 13, 1);    			
    		}
    		else {
    			curHappyHour.moveToFirst();
				while (true) {
					String name = curHappyHour.getString(1);
					String start = curHappyHour.getString(2);
					String stop = curHappyHour.getString(3);
					String startHHMM = curHappyHour.getString(12);
					String stopHHMM = curHappyHour.getString(13);
					
					if((name.length() == 0) || (start.length() == 0) || (stop.length() == 0)) {
						status1 = calcCombStatus(status1, 13, 4);    					
						done = true;
						break;
					} 
					else if(start.equals(stop)) {
						status1 = calcCombStatus(status1, 13, 3);
						done = true;
						break;
					}
					else if(startHHMM != null && stopHHMM != null) {
						if(startHHMM.length() == 0 ^ stopHHMM.length() == 0) {
							status1 = calcCombStatus(status1, 13, 4);
							done = true;
							break;
						}
						if(startHHMM.length() > 0 && stopHHMM.length() >0) {
							if(startHHMM.equals(stopHHMM)) {
								status1 = calcCombStatus(status1, 13, 3);
								done = true;
								break;
							}
						}
					}
					
					// Advancing at the end of the body lets every break above bypass the closing
					// write of 1.
					if(!curHappyHour.moveToNext()) {
						break;
					}									
				}		
				
				if(!done) {
					status1 = calcCombStatus(status1, 13, 1);
				}
    		}
    	}
    	catch(Exception ex){
    		FileLogger.e(TAG, ex);
    	}
    	
    	if (curHappyHour != null) curHappyHour.close();
    	FileLogger.d(TAG, "checkForChangesHappyhour(): #" + status1.toString(HEX_RADIX));
    	return status1;
		
	}
	
	/**
	 * Nibble 11: 4 for the first row with an empty name, and 3 for a type-2 row whose id in column
	 * 6 finds nothing through getZiel. No rows, or all rows passing, gives 1.
	 */
	synchronized public BigInteger checkForChangesGeraete() {
		Cursor curGeraete = null;
		BigInteger status1 = BigInteger.valueOf(0);
		boolean done = false;
		boolean errorfound = false;
		
		try {
			curGeraete = mLokalDB.getGeraete(null);
			
			if((curGeraete == null) || (curGeraete.getCount() == 0)) {
				status1 = calcCombStatus(status1, 11, 1);
    		}
			else {
				curGeraete.moveToFirst();
				do {
					String name = curGeraete.getString(1);
					if(name.length() == 0) {
						status1 = calcCombStatus(status1, 11, 4);
						errorfound = true;    					
						break;
					}
					int type = curGeraete.getInt(5);
					// Only type-2 rows carry a reference that must resolve; every other type skips
					// the lookup, so only these rows cost an extra query.
					if(type == 2) {
						long zielID = curGeraete.getLong(6);
						if(mLokalDB.getZiel(zielID) == null) {
							status1 = calcCombStatus(status1, 11, 3);    							    					
							errorfound = true;
							break;
						}
					}    				
				} while(curGeraete.moveToNext());
				
				// After any break the 4 or 3 stays; reaching here without one means every row
				// passed.
				if(!errorfound && !done) {
					status1 = calcCombStatus(status1, 11, 1);
				}					
    		}			
		}
		catch(Exception e) {
			FileLogger.e(TAG, e);
		}
		if (curGeraete != null) curGeraete.close();
		FileLogger.d(TAG, "checkForChangesGeraete(): #" + status1.toString(HEX_RADIX));
    	return status1;
	}
	
	/**
	 * Nibble 5: 2 when there are no rows, 4 for the first row with an empty name, otherwise 1.
	 */
	synchronized public BigInteger checkForChangesRabatte() {
		Cursor curRabatte = null;
    	BigInteger status1 = BigInteger.valueOf(0);
    	boolean done = false;
    	    	
    	try {
    		curRabatte = mLokalDB.getRabatte(null, false);
    		
    		if((curRabatte == null) || (curRabatte.getCount() == 0)) {
    			status1 = calcCombStatus(status1, 5, 2);
    		}
    		else {
    			curRabatte.moveToFirst();
    			
    			do {
    				String name = curRabatte.getString(1);
            		if(name.length() == 0) {
            			status1 = calcCombStatus(status1, 5, 4);
            			done = true;
            			break;
            		}
    			} while(curRabatte.moveToNext());
    			
    			if(!done) {
    				status1 = calcCombStatus(status1, 5, 1);
    			}
    		}
    	}
		catch(Exception e) {
			FileLogger.e(TAG, e);
		}
		if (curRabatte != null) curRabatte.close();
		FileLogger.d(TAG, "checkForChangesRabatte(): #" + status1.toString(HEX_RADIX));
		return status1;
	}

	/**
	 * Nibble 6 follows the same 2/4/1 scheme as checkForChangesRabatte, keyed on column 1.
	 */
	synchronized public BigInteger checkForChangesBezahlart() {
		Cursor curBezahlart = null;
    	BigInteger status1 = BigInteger.valueOf(0);
    	boolean done = false;
    	
    	try {
    		curBezahlart = mLokalDB.getBezahlart(null);
    		
    		if((curBezahlart == null) || (curBezahlart.getCount() == 0)) {
    			status1 = calcCombStatus(status1, 6, 2);
    		}
    		else {
    			curBezahlart.moveToFirst();
    			
    			do {
    				String name = curBezahlart.getString(1);
    				curBezahlart.getInt(2);
    				if((name.length() == 0)) {
    					status1 = calcCombStatus(status1, 6, 4);  
    					done = true;
						break;
					}					
    			} while(curBezahlart.moveToNext());
    			
    			if(!done) {
    				status1 = calcCombStatus(status1, 6, 1);
    			}
    		}
    	}
    	catch(Exception e) {
    		FileLogger.e(TAG, e);
    	}
    	if (curBezahlart != null) curBezahlart.close();
    	FileLogger.d(TAG, "checkForChangesBezahlart(): #" + status1.toString(HEX_RADIX));
    	return status1;
	}

    /**
     * Nibble 7 follows the same 2/4/1 scheme, keyed on an empty column 1.
     */
    synchronized public BigInteger checkForChangesStornogrund() {
		Cursor curStornogrund = null;
    	BigInteger status1 = BigInteger.valueOf(0);
    	boolean done = false;
    	
    	try {
    		curStornogrund = mLokalDB.getStornogrund(null);
    		
    		if((curStornogrund == null) || (curStornogrund.getCount() == 0)) {
    			status1 = calcCombStatus(status1, 7, 2);
    		}
    		else {
    			curStornogrund.moveToFirst();
    			
    			do {
    				String name = curStornogrund.getString(1);
    				
    				if((name.length() == 0)) {
    					status1 = calcCombStatus(status1, 7, 4);  
    					done = true;
						break;
					}
    			} while(curStornogrund.moveToNext());
    			if(!done) {
    				status1 = calcCombStatus(status1, 7, 1);
    			}
    		}
    	}
    	catch(Exception e) {
    		FileLogger.e(TAG, e);
    	}
    	if (curStornogrund != null) curStornogrund.close();
    	FileLogger.d(TAG, "checkForChangesStornogrund(): #" + status1.toString(HEX_RADIX));
    	return status1;
    }
    
    /**
     * Nibble 14: unlike Rabatte, Bezahlart and Stornogrund, an empty table counts as 1, not 2; an
     * empty name gives 4.
     */
    synchronized public BigInteger checkForChangesGang() {
		Cursor curGang = null;
    	BigInteger status1 = BigInteger.valueOf(0);
    	boolean done = false;
    	
    	try {
    		curGang = mLokalDB.getGang(null);
    		
    		if((curGang == null) || (curGang.getCount() == 0)) {
    			status1 = calcCombStatus(status1, 14, 1);
    		}
    		else {
    			curGang.moveToFirst();
    			
    			do {
    				String name = curGang.getString(1);
        			
            		if(name.length() == 0) {
            			status1 = calcCombStatus(status1, 14, 4);
            			done = true;
            			break;
            		}
    			} while(curGang.moveToNext());
    			
    			if(!done) {
    				status1 = calcCombStatus(status1, 14, 1);
    			}
    		}
    	}
    	catch(Exception e) {
    		FileLogger.e(TAG, e);
    	}
    	if (curGang != null) curGang.close();
    	FileLogger.d(TAG, "checkForChangesGang(): #" + status1.toString(HEX_RADIX));
    	return status1;
    }
    
	/**
	 * Nibble 9: 2 for no rows. Otherwise it is 4 for an empty name, else 1, which then becomes 3
	 * if checkZielgruppe(-1) is negative or checkErzeugerInZielgruppe(-1) is zero. Called only
	 * through checkForChangesZiel.
	 */
	synchronized public BigInteger checkForChangesZielgruppen() {
    	Cursor curZielgruppen = null;
    	BigInteger status1 = BigInteger.valueOf(0);
    	boolean done = false;
    	
    	try {
			curZielgruppen = mLokalDB.getZielgruppen(null);
			
    		if((curZielgruppen == null) || (curZielgruppen.getCount() == 0)) {
    			status1 = calcCombStatus(status1, 9, 2);
    		}
    		else {
    			status1 = calcCombStatus(status1, 9, 1);
    			
    			curZielgruppen.moveToFirst();            		            		                		
    			
        		do 
        		{
        			String name = curZielgruppen.getString(1);
        			
            		if(name.length() == 0) {
            			status1 = calcCombStatus(status1, 9, 4);
            			done = true;
            			break;
            		}
        		} while(curZielgruppen.moveToNext());
        		
        		if(!done) {
    				status1 = calcCombStatus(status1, 9, 1);
    			}
        		// The usage counts are queried only when all names passed, so an empty name keeps
        		// 4 even when the usage test would also fail.
        		if(!done) {
	        		int nUsedInErzeuger = mLokalDB.checkErzeugerInZielgruppe(-1);        		    	        		            
	                int nUsedAtZiel = mLokalDB.checkZielgruppe(-1);
	                
	                if((nUsedAtZiel < 0) || (nUsedInErzeuger == 0)) {
	                	status1 = calcCombStatus(status1, 9, 3);
	                }
        		}
    		}    		            		    		
    	}
    	catch (Exception e) {
    		FileLogger.e(TAG, e);
    	}
    	
    	if (curZielgruppen != null) curZielgruppen.close();
    	FileLogger.d(TAG, "checkForChangesZielgruppen(): #" + status1.toString(HEX_RADIX));
    	return status1;
	}
    
    /**
     * Nibble 2: 2 when there are no rows, 4 for the first row with an empty name, otherwise 1.
     * Called only through checkForChangesProdukte.
     */
    synchronized public BigInteger checkForChangesProduktgruppen() {
		Cursor curProduktgruppen = null;
		BigInteger status1 = BigInteger.valueOf(0);
		boolean done = false;		
		
		// Queried outside this try, so a failure of getProduktgruppen is caught and logged by
		// checkForChangesProdukte, which calls this inside its own try.
		curProduktgruppen = mLokalDB.getProduktgruppen(null);
		
		try {  			
			
			if((curProduktgruppen == null) || (curProduktgruppen.getCount() == 0)) {
    			status1 = calcCombStatus(status1, 2, 2);    			
    		}
			else {
				int nUsedInProdukt = mLokalDB.checkProduktgruppe(-1);
				
				if(nUsedInProdukt < 0) {
					status1 = calcCombStatus(status1, 2, 3);
				}				
				else {
					status1 = calcCombStatus(status1, 2, 1);
				}

				curProduktgruppen.moveToFirst();            		            		                		

				do
				{
					String name = curProduktgruppen.getString(1);

					if(name.length() == 0) 
					{
						status1 = calcCombStatus(status1, 2, 4);
						done = true;
						break;
					}
				} 
				while(curProduktgruppen.moveToNext());

				if(!done) {
					status1 = calcCombStatus(status1, 2, 1);
				}
			}
		}
		catch(Exception e) {
			FileLogger.e(TAG, e);
		}
		
		if (curProduktgruppen != null) curProduktgruppen.close();
		FileLogger.d(TAG, "checkForChangesProduktgruppen(): #" + status1.toString(HEX_RADIX));
    	return status1;
	}

    /**
     * Nibble 4: 2 for no printers, 4 for the first row failing the name or IP test, otherwise 1.
     */
    synchronized public BigInteger checkForChangesPrinter() {
    	Cursor curPrinters = null;
    	BigInteger status1 = BigInteger.valueOf(0);
    	boolean done = false;
    	try {
    		curPrinters = mLokalDB.getPrinters(null);
    		
    		if((curPrinters == null) || (curPrinters.getCount() == 0)) {
    			status1 = calcCombStatus(status1, 4, 2);
    		}
    		else {
    			curPrinters.moveToFirst();
    			
    			do {
    				String name = curPrinters.getString(1);
    				String ip = curPrinters.getString(2);
                   	// Because && short-circuits, the IP length is only taken for the other types,
                   	// so a null IP on a type 3, 6 or 7 printer does not throw. For example, type 6
                   	// with IP "" passes, while type 1 with IP "" gives 4.
                   	int type = curPrinters.getInt(6);
                   	
                   	// printer types 3, 6 and 7 need no IP
                   	if((name.length() == 0) || (((type != 3) && (type != 6) && (type != 7)) && (ip.length() == 0))) {
    					status1 = calcCombStatus(status1, 4, 4);     					
    					done = true;
						break;
					}    				
				} while(curPrinters.moveToNext());
				
				if(!done) {
					status1 = calcCombStatus(status1, 4, 1);
				}
			}
    	}
    	catch (Exception e) {
    		FileLogger.e(TAG, e);
    	}
    	if (curPrinters != null) curPrinters.close();
    	FileLogger.d(TAG, "checkForChangesPrinter(): #" + status1.toString(HEX_RADIX));

    	return status1;
    }
	   
    
    /**
     * Nibble 17 is always 6, since the input is a constant; the logged value is 6 followed by 17
     * zero digits.
     */
    synchronized public BigInteger checkForChangesLizens() {
    	
		BigInteger status1 = BigInteger.valueOf(0);
    	
    	try {
			int status2 = 6;
    		status1 = this.calcCombStatus(status1, 17, status2);
    		
    	} catch(Exception ex) {
    		FileLogger.e(TAG,ex);
    	}

    	FileLogger.d(TAG, "checkForChangesLizens(): #" + status1.toString(HEX_RADIX));
    	
    	return status1;

    }
    
    /**
     * Nibble 0 is 4 when the UID is empty or missing, else 1. As a side effect, the four config
     * values are copied into the default SharedPreferences unless updates are disabled there.
     */
    synchronized public BigInteger checkForChangesKonfiguration() {
    	   	
    	boolean bStatus =false;
		BigInteger status1 = BigInteger.valueOf(0);
    	// Defaults for keys that getKonfigValue returns null for, so a missing UID counts as empty
    	// and is copied as "".
    	String lokal = "", firma = "", uid = "", adresse = "";
    	
    	try {    		    		
    		CKonfigInfo oInfo = new CKonfigInfo();
    		
    		oInfo = mLokalDB.getKonfigValue("Lokal");    		
    		if(oInfo != null) lokal = oInfo.Value;
    		
    		oInfo = mLokalDB.getKonfigValue("Firma");
    		if(oInfo != null) firma = oInfo.Value;
    		
    		oInfo = mLokalDB.getKonfigValue("UID");
    		if(oInfo != null) uid = oInfo.Value;
    		
    		oInfo = mLokalDB.getKonfigValue("Adresse"); 
    		if(oInfo != null) adresse = oInfo.Value; 
    		
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            
    		// An absent preference reads as true, so the copy below only runs after the preference
    		// has been set to false.
    		bStatus = prefs.getBoolean("pref_ConfigDisableUpdates", true);
    		
    		ConfigFile.getInstance(ctx.getApplicationContext());
    		if(!bStatus) {
        		// commit writes synchronously on the calling thread while this object's lock is
        		// held; Type is always stored as "Server".
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putString("Type", "Server");
        		editor.putString("Lokal", lokal);
	    		editor.putString("Firma", firma);
	    		editor.putString("UID", uid);
	    		editor.putString("Adresse", adresse);
	    		editor.commit();
    		}
    		
			
    		// For example, UID "" gives nibble 0 = 4, so the logged hex ends in 4; any non-empty
    		// UID ends it in 1.
    		if(uid.length() == 0) {
    			status1 = this.calcCombStatus(status1, 0, 4);
    		} else {
    			status1 = this.calcCombStatus(status1, 0, 1);
    		}
			
    		
    	} catch(Exception ex) {
    		FileLogger.e(TAG,ex);
    	}
    	
    	FileLogger.d(TAG, "checkForChangesKonfiguration(): #" + status1.toString(HEX_RADIX));
    	
    	return status1;

    }     
        
    /**
     * Nibble 3: 2 for no rows. Otherwise three usage tests run in turn, each only after the
     * previous one passed: checkErzeuger(-1) negative, then checkPrinterInErzeuger(-1) equal to 1,
     * then checkGeraeteInErzeuger(-1) equal to 1. Any of them stops with 3. The interim writes of
     * 1 are replaced by the next step, so the nibble ends as 1 only when all three pass.
     */
    synchronized public BigInteger checkForChangesErzeuger() {
    	Cursor curErzeuger = null;
		BigInteger status1 = BigInteger.valueOf(0); 
    	
		try {
			curErzeuger = mLokalDB.getErzeuger(null);
			
			if((curErzeuger != null) && (curErzeuger.getCount() != 0)) {
				int nUsedAtProdukt = mLokalDB.checkErzeuger(-1);							                       
				
				if(nUsedAtProdukt < 0) {
					status1 = this.calcCombStatus(status1, 3, 3);
				} else {
					status1 = this.calcCombStatus(status1, 3, 1);
				
					nUsedAtProdukt = mLokalDB.checkPrinterInErzeuger(-1);                       
				
					if(nUsedAtProdukt == 1) {
						status1 = this.calcCombStatus(status1, 3, 3);
					} else {
						status1 = this.calcCombStatus(status1, 3, 1);
					
						nUsedAtProdukt = mLokalDB.checkGeraeteInErzeuger(-1);
					
						if(nUsedAtProdukt == 1) {
							status1 = this.calcCombStatus(status1, 3, 3);
						} else {
							status1 = this.calcCombStatus(status1, 3, 1);
						}
					} 	
				}				
			} else {
				status1 = this.calcCombStatus(status1, 3, 2);
			}
		}
		catch (Exception e) {
			FileLogger.e(TAG, e);
		}
		
		if (curErzeuger != null) curErzeuger.close();
		FileLogger.d(TAG, "checkForChangesErzeuger(): #" + status1.toString(HEX_RADIX));
    	return status1;    
    }
    
    /**
     * Nibble 15: 1 for no options, and 4 when checkProduktoptionenInProdukt(-1) returns 0.
     * Otherwise the row scan decides between 4 and 1.
     */
    synchronized public BigInteger checkForChangesProduktOptionen() {

    	Cursor curOptionen = null;
		BigInteger status1 = BigInteger.valueOf(0);
		boolean done = false;

		try {
			
			curOptionen = mLokalDB.getProdukteOptionen(null);
			
			if ((curOptionen == null) || (curOptionen.getCount() == 0)) {
				status1 = this.calcCombStatus(status1, 15, 1);
			} else {
				
				int nUsedinProdukt = mLokalDB.checkProduktoptionenInProdukt(-1);				
				
				if(nUsedinProdukt != 0)	{
					
					curOptionen.moveToFirst();            		            		                		
					
            		do 
            		{
            			String name = curOptionen.getString(1);
            			long fk = curOptionen.getLong(8);
            			long max = curOptionen.getLong(4);
            			
                		// && binds tighter than ||, so a row fails on an empty name with column 8
                		// above zero, or on column 4 at or below zero whatever the name. For
                		// example, name "", column 8 = 0 and column 4 = 2 passes, while name "A"
                		// with column 4 = 0 gives 4.
                		if((name.length() == 0) && (fk > 0)||(max <= 0)) 
                		{
                			status1 = this.calcCombStatus(status1, 15, 4);
                			done = true;
            				break;
                		}
            		} 
            		while(curOptionen.moveToNext());
            		
            		if(!done)
            		{
            			status1 = this.calcCombStatus(status1, 15, 1);
            		}
				} else {
					status1 = this.calcCombStatus(status1, 15, 4);
				}				
			}
		}
		catch (Exception e) {
			FileLogger.e(TAG, e);
		}

		if (curOptionen != null) curOptionen.close();
		FileLogger.d(TAG, "checkForChangesProduktOptionen(): #" + status1.toString(HEX_RADIX));
        return status1;
    }

	
	/**
	 * Nibble 1: 2 for no products. It is 3 if checkProduktgruppeInProdukt, checkErzeugerInProdukt
	 * or checkHappyhourInProdukt returns 0; otherwise 4 if the options count is 0; otherwise 4 or
	 * 1 from the name scan.
	 */
	synchronized public BigInteger checkForChangesProdukte() {
    	Cursor curProdukte = null;
		boolean done = false;
		BigInteger status1 = BigInteger.valueOf(0);
		int nUsedInProdukt = 0;
    	
    	try {	        	    		
    		
    		curProdukte = mLokalDB.getProdukte(null);
    		
			// The dependent checks run before the empty-table test, so nibbles 2, 3, 13 and 15 are
			// reported even with no products. If getProdukte throws first, they are skipped
			// because control jumps to the catch.
			status1 = status1.or(checkForChangesProduktgruppen());
			status1 = status1.or(checkForChangesErzeuger());
			status1 = status1.or(checkForChangesHappyhour());
			status1 = status1.or(checkForChangesProduktOptionen());
    		if((curProdukte == null) || (curProdukte.getCount() == 0)) {
    			status1 = this.calcCombStatus(status1, 1, 2);
    		}
    		else {
    			//product group used?
    			nUsedInProdukt = mLokalDB.checkProduktgruppeInProdukt(-1);
    	    	   
    			int nUsedInProdukt3 = mLokalDB.checkErzeugerInProdukt(-1);
    			int nUsedInProdukt6 = mLokalDB.checkHappyhourInProdukt(-1);
    			int nUsedInProdukt9 = mLokalDB.checkProduktoptionenInProdukt(-1);
    			// Order matters: a zero from any of the first three counts wins over a zero
    			// options count. For example, an Erzeuger count of 0 together with an options
    			// count of 0 gives 3, not 4.
    			if ((nUsedInProdukt3 == 0)||(nUsedInProdukt6 == 0)||(nUsedInProdukt == 0))
    			{
    				status1 = this.calcCombStatus(status1, 1, 3);
    			} 
    			else if((nUsedInProdukt9 == 0))
    			{
    				status1 = this.calcCombStatus(status1, 1, 4);
    			}
    			else
    			{    						    								
	    			curProdukte.moveToFirst();
	
	    			do {
	    				String name = curProdukte.getString(1);
	    				curProdukte.getInt(9);
	    				if((name.length() == 0)) {
	    					status1 = this.calcCombStatus(status1, 1, 4);  
	    					done = true;
							break;
						}
	    			} while(curProdukte.moveToNext());
					if(!done) {
						status1 = this.calcCombStatus(status1, 1, 1);
					}
    			}
    		}
    	}
    	catch(Exception ex){
    		FileLogger.e(TAG, ex);
    	}
    	if (curProdukte != null) curProdukte.close();
    	FileLogger.d(TAG, "checkForChangesProdukte(): #" + status1.toString(HEX_RADIX));
    	return status1;
    }
    
    /**
     * Nibble 8: 2 for no rows, 3 when checkZielgruppeInZiel(-1) is 0, otherwise 4 for the first
     * empty name or 1.
     */
    synchronized public BigInteger checkForChangesZiel() {
		Cursor curZiel = null;
    	BigInteger status1 = BigInteger.valueOf(0);
    	boolean done = false;
    	
    	try {
			
			curZiel = mLokalDB.getZiel(null);
			
			// Merged first, so nibble 9 is reported even when this table is empty.
			status1 = status1.or(checkForChangesZielgruppen());
										   
    		
	    	if((curZiel == null) || (curZiel.getCount() == 0)) {
				status1 = this.calcCombStatus(status1, 8, 2);				
	    	} else {
	    		
	    		// Any non-zero result, negative included, lets the name scan run.
	    		int nUsedAtZielgruppe = mLokalDB.checkZielgruppeInZiel(-1);						    				                       
				
				if(nUsedAtZielgruppe != 0) {
					
    				curZiel.moveToFirst();
    				
        			do {
        				String name = curZiel.getString(1);
        				if(name.length() == 0) {
        					status1 = this.calcCombStatus(status1, 8, 4);  
        					done = true;
							break;
						}
        			} while(curZiel.moveToNext());
        			
        			if(!done) { 				
    					status1 = this.calcCombStatus(status1, 8, 1);    					
    				}
				} else {
					status1 = this.calcCombStatus(status1, 8, 3);
				}
	    	}	    	
		}
		catch (Exception e) {
			FileLogger.e(TAG, e);
		}
    	if (curZiel != null) curZiel.close();
    	FileLogger.d(TAG, "checkForChangesZiel(): #" + status1.toString(HEX_RADIX));
    	return status1;
    }
    
    /**
     * Nibble 16: as in checkForChangesGang, an empty table counts as 1; the first row with an
     * empty name gives 4.
     */
    synchronized public BigInteger checkForChangesKunden() {
		
    	Cursor curKunden = null;
		BigInteger status1 = BigInteger.valueOf(0);
		boolean done = false;
		
		try
		{				
			curKunden = mLokalDB.getKunden(null);
    		
    		if((curKunden == null) || (curKunden.getCount() == 0)) {
    			status1 = this.calcCombStatus(status1, 16, 1);
    		}
			else
			{				
				curKunden.moveToFirst();
				
				do 
				{
					String name = curKunden.getString(1);
					if(name.length() == 0)
					{
						status1 = this.calcCombStatus(status1, 16, 4); 
						done = true;
						break; 
					}   				
				} while(curKunden.moveToNext());
				
				if(!done)
				{
					status1 = this.calcCombStatus(status1, 16, 1);
				}					
			}
		}
		catch(Exception e) {
			FileLogger.e(TAG, e);
		}
		if (curKunden != null) curKunden.close();
		FileLogger.d(TAG, "checkForChangesKunden(): #" + status1.toString(HEX_RADIX));
    	return status1;   	
	}
    
}
