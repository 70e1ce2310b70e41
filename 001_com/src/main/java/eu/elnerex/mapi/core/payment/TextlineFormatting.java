/*
 * Lists the two text sizes and parses them from text.
 */
package eu.elnerex.mapi.core.payment;

import org.apache.commons.lang3.StringUtils;

import java.util.Locale;

public enum TextlineFormatting {

	DOUBLE("double"), SINGLE("single");

	private String value;

	private TextlineFormatting(String value){
		this.value = value;
	}

	/**
	 * Null or empty input gives SINGLE; otherwise the upper-cased constant name is looked up, so
	 * "double" gives DOUBLE and unknown text throws IllegalArgumentException.
	 */
	public static TextlineFormatting findByValue(String value) {
		if (StringUtils.isEmpty(value)){
			return TextlineFormatting.SINGLE;
		}else{
			return TextlineFormatting.valueOf(value.toUpperCase(Locale.ROOT));
		}
	}
}
