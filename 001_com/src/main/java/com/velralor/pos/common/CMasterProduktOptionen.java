package com.velralor.pos.common;

/**
 * Master-Eintrag der Produktoptionen eines Produkts (Tabelle master_produkt_optionen)
 */
public class CMasterProduktOptionen {
	public long mpoId;
	public boolean mpoOptional;
}
