/*
 * Describes one table with its names, id, seat count, status flags, split position and layout
 * coordinates. Instances sort by name only. Equality and hashing use name plus tischSplitIdx, so
 * each split part of a table is a separate key in hash-based collections.
 */
package com.velralor.pos.common;

import androidx.annotation.Nullable;

public class CZiel implements Comparable<CZiel>, Cloneable {

	public String kurzname;
	public String name;
	public long id; // Kennung für den Tisch
	public boolean bestellungVorhanden;
	public int size; // Anzahl der Plätze
	public boolean bearbeitet;
	public int bezahlt;
	public int tischSplitSize;
	public int tischSplitIdx;
	public int x;
	public int y;
	public int rotation;
	public int type;

	public CZiel(String kurzname, String name, long id, boolean bestellungVorhanden, int size, int tischSplitIdx, int bezahlt, boolean bearbeitet,
				 int tischSplitSize) {
		this.kurzname = kurzname;
		this.name = name;
		this.id = id;
		this.bestellungVorhanden = bestellungVorhanden;
		this.size = size;
		this.tischSplitIdx = tischSplitIdx;
		this.bezahlt = bezahlt;
		this.bearbeitet = bearbeitet;
		this.tischSplitSize = tischSplitSize;
	}

	/**
	 * Uses the shallow copy from Object.clone. Every field is a primitive or an immutable String,
	 * so the copy shares no mutable state with the original.
	 */
	public Object clone() throws CloneNotSupportedException {

		return super.clone();
	}

	@Override
	public boolean equals(@Nullable Object object) {
		try {
			CZiel cZiel = (CZiel) object;
			if (this.name.equals(cZiel.name) && this.tischSplitIdx == cZiel.tischSplitIdx) {
				return true;
			}
		} catch (Exception exception) {
			return super.equals(object);
		}
		return false;
	}

	@Override
	public int hashCode() {
		if (this.name == null) {
			return super.hashCode();
		}
		// Stays consistent with equals. For name "T1" and tischSplitIdx 2 this gives 31 * 2653 + 2
		// = 82245, so split parts of one table hash apart.
		return 31 * this.name.hashCode() + this.tischSplitIdx;
	}

	/**
	 * Orders by name and returns 0 for equal names; tischSplitIdx is not
	 * compared.
	 */
	public int compareTo(CZiel cZiel) {
		int n = this.name.compareTo(cZiel.name);
		if (cZiel.name.equals(this.name)) {
			n = 0;
		}
		return n;
	}

	public CZiel(String kurzname, String name, long id, boolean bestellungVorhanden, int size, int tischSplitIdx, int bezahlt, boolean bearbeitet, int tischSplitSize, int x, int y, int rotation, int type) {
		this.kurzname = kurzname;
		this.name = name;
		this.id = id;
		this.bestellungVorhanden = bestellungVorhanden;
		this.size = size;
		this.tischSplitIdx = tischSplitIdx;
		this.bezahlt = bezahlt;
		this.bearbeitet = bearbeitet;
		this.tischSplitSize = tischSplitSize;
		this.x = x;
		this.y = y;
		this.rotation = rotation;
		this.type = type;
	}

	/**
	 * Sets id to -1, both names to empty and bearbeitet to true; x, y, rotation and type stay 0.
	 */
	public CZiel() {
		this.kurzname = "";
		this.name = "";
		this.id = -1L;
		this.bestellungVorhanden = false;
		this.size = 0;
		this.tischSplitIdx = 0;
		this.bezahlt = 0;
		this.bearbeitet = true;
		this.tischSplitSize = 0;
	}

}
