/*
 * Serializable request naming a table, its sequence and hash columns and a row id, with a
 * certificate-number flag and a no-wait flag; the constructor copies all six arguments.
 * GenericPrintLine holds one as mTookenReqSQLCommand.
 */
package com.velralor.shareddb.printer;

import java.io.Serializable;

public class PrintRemoteSQLTokenReq implements Serializable {

	private static final long serialVersionUID = -489448888L;

	public String table;
	public String sequenceField;
	public String hashField;
	public boolean useCertNumber;
	public long id;
    public boolean dontWaitForSignature;

	public PrintRemoteSQLTokenReq(String table, String sequenceField, String hashField, boolean useCertNumber, long id, boolean dontWaitForSignature)
	{
		this.table = table;
		this.sequenceField = sequenceField;
        this.hashField = hashField;
		this.useCertNumber = useCertNumber;
		this.id = id;
		this.dontWaitForSignature=dontWaitForSignature;
	}
}
