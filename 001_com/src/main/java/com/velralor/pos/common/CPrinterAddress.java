package com.velralor.pos.common;

/**
 * Alte und neue Adresse eines Druckers, um die Druckerwarteschlange umzuschreiben
 */
public class CPrinterAddress {
	public String mOldAddress;
	public String mNewAddress;

	public CPrinterAddress(String oldAddress, String newAddress) {
		mOldAddress = oldAddress;
		mNewAddress = newAddress;
	}
}
