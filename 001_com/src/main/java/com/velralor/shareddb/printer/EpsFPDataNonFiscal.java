/*
 * Serializable non-fiscal job: a list of text lines with a font number each, an optional buzzer
 * setting and an operator number. The outer constructor leaves the list and buzzer null; a line
 * built from text alone keeps font 0.
 */
package com.velralor.shareddb.printer;

import java.io.Serializable;
import java.util.ArrayList;

public class EpsFPDataNonFiscal implements Serializable {

	private static final long serialVersionUID = -1896398L;

	public static class EpsFPNonFiscalPrintLine implements Serializable {
		private static final long serialVersionUID = -2896398L;
		public String mText;
		public int mFont;

		public EpsFPNonFiscalPrintLine() {

		}

		public EpsFPNonFiscalPrintLine(String text) {
			mText = text;
		}
	}

	public EpsFPDataNonFiscal(){}

	public ArrayList<EpsFPNonFiscalPrintLine> mPrintLines;
	public EpsFPBuzzer mBuzzer;
	public int mOperator;
}
