/*
 * Serializable request naming a table, four of its column names (number, date-time, fiscal amount,
 * sequence) and a row id, plus a text and a font number. The constructor copies all eight
 * arguments unchanged. EpsFPDataFiscalReceipt holds one as mPrintRemoteSQLToken.
 */
package com.velralor.shareddb.printer;

import java.io.Serializable;

public class EpsFPPrintRemoteSQLTokenReq implements Serializable {

	private static final long serialVersionUID = -489448884L;

	public String table;
	public String numberField;
	public String dateTimeField;
	public String fiscalAmountField;
	public String sequenceField;
	public long id;
	public String text;
	public int font;

	public EpsFPPrintRemoteSQLTokenReq(String table, String numberField, String dateTimeField, String fiscalAmountField, String sequenceField, long id, String text, int font)
	{
		this.table = table;
		this.numberField = numberField;
		this.dateTimeField = dateTimeField;
		this.fiscalAmountField = fiscalAmountField;
		this.sequenceField = sequenceField;
		this.id = id;
		this.text = text;
		this.font = font;
	}
}
