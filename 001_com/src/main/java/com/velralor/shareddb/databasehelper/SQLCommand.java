/*
 * Describes one database operation (command code, table, column-value pairs, where clause and
 * arguments) that SQLCommandCodec turns into bytes and back.
 */
package com.velralor.shareddb.databasehelper;

import android.content.ContentValues;

public class SQLCommand {
	/**
	 * Command codes stored in the command field and sent as the first int of the encoded form;
	 * SQLCOMMAND_NULL is what the no-argument constructor sets.
	 */
	public static final int SQLCOMMAND_NULL					= 0;
	public static final int SQLCOMMAND_INSERT				= 1;
	public static final int SQLCOMMAND_DELETE				= 2;
	public static final int SQLCOMMAND_UPDATE				= 3;
	public static final int SQLCOMMAND_CREATE_TABLE			= 4;
	public static final int SQLCOMMAND_IDCLUSTER_ASSIGNMENT	= 5;
	public static final int SQLCOMMAND_EXEC_SQL				= 6;
	public static final int SQLCOMMAND_REMOTE_CONFLICT_MSG	= 7;
	
	/**
	 * Type tags that SQLCommandCodec writes before each value; Short and Byte values are tagged
	 * INTEGER, so they decode as Integer.
	 */
	public static final byte VALUE_CLASS_STRING		= 1;
	public static final byte VALUE_CLASS_INTEGER	= 2;
	public static final byte VALUE_CLASS_FLOAT		= 3;
	public static final byte VALUE_CLASS_BOOLEAN	= 4;
	public static final byte VALUE_CLASS_LONG		= 5;
	public static final byte VALUE_CLASS_NULL		= 6;
	public static final byte VALUE_CLASS_BLOB		= 7;
	public static final byte VALUE_CLASS_DOUBLE		= 8;

	public int command;
	public String table;
	/**
	 * The codec writes a null string as length 0 and decodes length 0 as null, so an empty
	 * nullColumnHack or whereClause comes back as null.
	 */
	public String nullColumnHack;
	public ContentValues values;
	public String whereClause;
	public String [] whereArgs;

	public SQLCommand() {
		command = SQLCOMMAND_NULL;
		table = null;
		nullColumnHack = null;
		values = null;
		whereClause = null;
		whereArgs = null;
	}
	
	public SQLCommand(int command, String table, String nullColumnHack, ContentValues values, String whereClause, String [] whereArgs) {
		this.command = command;
		this.table = table;
		this.nullColumnHack = nullColumnHack;
		this.values = values;
		this.whereClause = whereClause;
		this.whereArgs = whereArgs;
	}

}
