/*
 * Callbacks for a database check, for executed SQL commands, and for changes between legal and
 * illegal state.
 */
package com.velralor.shareddb.databasehelper;

public interface DBHelperEventListener {

	public boolean startdbcheck();

	public void onsqlcommandexecuted(Object obj);

	public void dbisgettinglegal(boolean illegal, String mdelayidentifier);

	public void dbisgettingillegal(String mdelayidentifyer);

}
