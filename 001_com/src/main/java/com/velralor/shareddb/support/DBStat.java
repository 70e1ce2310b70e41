/*
 * Serializable pair of a database file name and its version number, both set once in the
 * constructor.
 */
package com.velralor.shareddb.support;

import java.io.Serializable;

public class DBStat implements Serializable {
	private static final long serialVersionUID = 1L;

	public String m_datenbankdatei = null;
	public Integer m_datenbankversion;   // Datenbankversion
	public DBStat(String db,Integer version){
		m_datenbankdatei=db;
		m_datenbankversion=version;
		
	};

}
