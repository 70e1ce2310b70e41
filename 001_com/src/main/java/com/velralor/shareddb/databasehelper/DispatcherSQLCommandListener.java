/*
 * Database side of ClientDispatcher. It receives remote command sequences and whole database
 * images, and gets the dispatcher as its command listener so local commands can be shared. It also
 * offers query, update, command-sequence, cluster and SFTP operations.
 */
package com.velralor.shareddb.databasehelper;

import android.content.ContentValues;
import android.database.Cursor;

public interface DispatcherSQLCommandListener {
	
	public void setdbhelpercommandlistener(
			DBHelperCommandListener dbhelpercommandlistener);
	
	/**
	 * Called for each type-50 packet with the sender's identifier, and the returned flag is passed
	 * back as the packet's handled result.
	 */
	public boolean incomingcommandsequence(String identifier,
			SQLCommandSequence commandsequence);
	
	public byte[] ongetkomplettedb();
	
  	/**
  	 * Called for type-52 packets. filename is null when the packet's name length was zero.
  	 */
  	public void onsetkomplettedb(String filename, byte[] database);
  	
  	public Cursor SQLQuery(String table, String columns, String where);
  	
  	public Cursor SQLQueryRaw(String query, String[] args);
  	
  	public String SQLQueryString(String sqlquerystring, String selektor,
			long sqlselektor); 
  	
  	public long SQLQueryLong(String sqlquerystring, String selektor,
			long sqlselektor);
  	
  	public byte[] SQLQueryBlob(String sqlquerystring, String selektor,
			long sqlselektor);
  	
  	public boolean SQLSharedUpdate(String table, String columnname,
			String selektor, ContentValues cv); 
  	
  	public Cursor SQLQuery(String table, String columns, String where,
			String orderby); 
  	
  	public long getSyncTime();
  	
  	public boolean startCommandSeq();
  	
  	public boolean closeCommandSeq();
  	
  	public long assignfirstcluster(String filename);
  	
  	public void sFTPCopy(String filename, int localType, String remoteType, String altFilename,String altPath);
  	
  	public void sFTPClose();
	
}
