/*
 * Implemented by ClientDispatcher so a database helper can forward command sequences and read the
 * sync time.
 */
package com.velralor.shareddb.databasehelper;

public interface DBHelperCommandListener {

	public void execcommand(SQLCommandSequence commandsequence);

	public long getSyncTime();

	public String getknotenname();

}
