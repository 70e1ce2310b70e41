/*
 * Mutable holder for one user: a Name, an int Pwd, a set of boolean permission flags and an
 * Addimat string. The full constructor copies each argument positionally into the field of the
 * same name, and the no-argument constructor fills a default profile.
 */
package com.velralor.pos.common;

//########################################################
//-- Class: CBenutzerInfo
//--
//-- Benutzerinfo
//##########################################################
public class CBenutzerInfo {

	public String Name;
	public int Pwd;
	public boolean tischwechsel;
	public boolean stornieren;
	public boolean bezahlen;
	public boolean bestellen;
	public boolean export;
	public boolean zwischenstand;
	public boolean teilnehmerverwaltung;
	public boolean allebestellungen;
	public boolean rabatte;
	public boolean konfigaendern;
	public boolean kassaschluss;
	public boolean debitorAdd;
	public boolean extTischwechsel;
	public boolean freierPreis;
	public boolean gutschrift;
	public boolean kassaschlussSaldo;
	public boolean lade;
	public boolean kassenbuch;
	public boolean parken;
	public boolean perm1;
	public boolean perm2;
	public boolean perm3;
	public boolean perm4;
	public String Addimat;


	//********************************************************************
	//-- Function: CBenutzerInfo Constructor
	//********************************************************************
	public CBenutzerInfo(String name,
						 int pwd,
						 boolean tischwechsel,
						 boolean stornieren,
						 boolean bezahlen,
						 boolean bestellen,
						 boolean export,
						 boolean zwischenstand,
						 boolean teilnehmerverwaltung,
						 boolean allebestellungen,
						 boolean rabatte,
						 boolean konfigaendern,
						 boolean kassaschluss,
						 boolean debitorAdd,
						 boolean extTischwechsel,
						 boolean freierPreis,
						 boolean gutschrift,
						 boolean kassaschlussSaldo,
						 boolean lade,
						 boolean kassenbuch,
						 boolean parken,
						 boolean perm1,
						 boolean perm2,
						 boolean perm3,
						 boolean perm4,
						 String addimat) {

		// Every parameter after pwd except the last is a boolean, so arguments passed in the wrong
		// order still compile. Keep call sites in the same order as the parameter list.
		super();

		this.Name = name;
		this.Pwd = pwd;
		this.tischwechsel = tischwechsel;
		this.stornieren = stornieren;
		this.bezahlen = bezahlen;
		this.bestellen = bestellen;
		this.export = export;
		this.zwischenstand = zwischenstand;
		this.teilnehmerverwaltung = teilnehmerverwaltung;
		this.allebestellungen = allebestellungen;
		this.rabatte = rabatte;
		this.konfigaendern = konfigaendern;
		this.kassaschluss = kassaschluss;
		this.debitorAdd = debitorAdd;
		this.extTischwechsel = extTischwechsel;
		this.freierPreis = freierPreis;
		this.gutschrift = gutschrift;
		this.kassaschlussSaldo = kassaschlussSaldo;
		this.lade = lade;
		this.kassenbuch = kassenbuch;
		this.parken = parken;
		this.perm1 = perm1;
		this.perm2 = perm2;
		this.perm3 = perm3;
		this.perm4 = perm4;
		this.Addimat = addimat;
	}

	//********************************************************************
	//-- Function: CBenutzerInfo Constructor
	//-- Defaultwerte
	//********************************************************************
	public CBenutzerInfo() {

		super();

		// A default user has an empty name and Pwd 0. Addimat is left null, so readers of a
		// default instance must null-check it.
		this.Name = "";
		this.Pwd = 0;
		// tischwechsel, stornieren, bezahlen, bestellen, zwischenstand, allebestellungen, rabatte,
		// kassaschluss, debitorAdd, freierPreis and lade default to true.
		this.tischwechsel = true;
		this.stornieren = true;
		this.bezahlen = true;
		this.bestellen = true;
		// export, teilnehmerverwaltung, konfigaendern, extTischwechsel, gutschrift,
		// kassaschlussSaldo, parken and perm1 to perm4 default to false. So the default grants
		// kassaschluss but not kassaschlussSaldo, and tischwechsel but not extTischwechsel.
		this.export = false;
		this.zwischenstand = true;
		this.teilnehmerverwaltung = false;
		this.allebestellungen = true;
		this.rabatte = true;
		this.konfigaendern = false;
		this.kassaschluss = true;
		this.debitorAdd = true;
		this.extTischwechsel = false;
		this.freierPreis = true;
		this.gutschrift = false;
		this.kassaschlussSaldo = false;
		this.lade = true;
		this.parken = false;
		this.perm1 = false;
		this.perm2 = false;
		this.perm3 = false;
		this.perm4 = false;
		this.Addimat = null;
	}

}

//#######################  End of Class  #######################
