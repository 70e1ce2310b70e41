/*
 * Callback interface with one method that receives a string identifier.
 */
package com.velralor.shareddb.databasehelper;

public interface AbmeldeACKEmpfangsLauscher {
	public void onabmeldeackempfangen(String identifier);
}
