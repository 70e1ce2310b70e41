/*
 * Serializable fiscal report payload with no fields; its constructor does nothing.
 */
package com.velralor.shareddb.printer;

import java.io.Serializable;

public class EpsFPDataFiscalReport implements Serializable {

	private static final long serialVersionUID = -1896399L;

	public EpsFPDataFiscalReport()
	{

	}
}
