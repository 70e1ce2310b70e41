/*
 * Wraps one mutable int, so code given the holder can change the value the caller sees.
 */
package com.velralor.shareddb.databasehelper;

public class IntegerHolder {
	public int wert;

	public IntegerHolder(int c) {
		wert = c;
	}
}
