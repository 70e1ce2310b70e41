/*
 * Serializable holder for three long counter start values, bonsNummer, rechnungsNummer and
 * zwischenstandNummer, plus a constant name BUNDLE_INITVALUES. A new instance has all three
 * counters at 0.
 */
package com.velralor.pos.common;

import java.io.Serializable;

//########################################################
//-- Class: CDBInitValues
//--
//-- Startwerte der Nummernkreise in der DB
//##########################################################
public class CDBInitValues implements Serializable {

	//---------------------------------------------
	public long			bonsNummer;
	public long			rechnungsNummer;
	public long         zwischenstandNummer;
	
	/**
	 * The fixed serialVersionUID lets instances serialized before a compatible field change still
	 * deserialize. The static BUNDLE_INITVALUES is not part of the serialized form.
	 */
	private static final long serialVersionUID = 488628L;
	// fur Serialisierung

	//---------------------------------------------

	// Bundlename
	public static final String BUNDLE_INITVALUES = "init_values";
}
