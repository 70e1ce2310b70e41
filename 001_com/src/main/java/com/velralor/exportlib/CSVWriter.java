package com.velralor.exportlib;

import java.io.PrintWriter;
import java.io.Writer;

public class CSVWriter {
	private PrintWriter pw;

	private char separator;

	private char quotechar;

	private char escapechar;

	private String lineEnd;

	/**
	 * The character used for escaping quotes.
	 */
	public static final char DEFAULT_ESCAPE_CHARACTER = '"';

	/**
	 * The default separator to use if none is supplied to the constructor.
	 */
	public static final char DEFAULT_SEPARATOR = ',';

	/**
	 * The default quote character to use if none is supplied to the
	 * constructor.
	 */
	public static final char DEFAULT_QUOTE_CHARACTER = '"';

	/**
	 * The quote constant to use when you wish to suppress all quoting.
	 */
	public static final char NO_QUOTE_CHARACTER = '\u0000';

	/**
	 * The escape constant to use when you wish to suppress all escaping.
	 */
	public static final char NO_ESCAPE_CHARACTER = '\u0000';

	/** Default line terminator. */
	public static final String DEFAULT_LINE_END = "\n";

	/**
	 * Constructs CSVWriter using a comma for the separator.
	 * 
	 * @param writer
	 *            the writer to an underlying CSV source.
	 */
	public CSVWriter(Writer writer) {
		this(writer, DEFAULT_SEPARATOR, DEFAULT_QUOTE_CHARACTER,
				DEFAULT_ESCAPE_CHARACTER, DEFAULT_LINE_END);
	}

	/**
	 * Constructs CSVWriter with supplied separator, quote char, escape char
	 * and end of line character.
	 * 
	 * @param writer
	 *            the writer to an underlying CSV source.
	 * @param separator
	 *            the delimiter to use for separating entries
	 * @param quotechar
	 *            the character to use for quoted elements
	 * @param escapechar
	 *            the character to use for escaping quotes and itself
	 * @param lineEnd
	 *            the line feed terminator to use
	 */
	public CSVWriter(Writer writer, char separator, char quotechar,
			char escapechar, String lineEnd) {
		this.pw = new PrintWriter(writer);
		this.separator = separator;
		this.quotechar = quotechar;
		this.escapechar = escapechar;
		this.lineEnd = lineEnd;
	}

	public void close() {
		pw.flush();
		pw.close();
	}

	public void flush() {
		pw.flush();
	}

	/**
	 * Writes the next line to the file.
	 * 
	 * @param nextLine
	 *            a string array with each comma-separated element as a separate
	 *            entry.
	 */
	public void writeNext(String[] nextLine) {

		if (nextLine == null)
			return;

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < nextLine.length; i++) {

			if (i != 0) {
				sb.append(separator);
			}

			String value = nextLine[i];
			if (value == null)
				continue;

			if (quotechar != NO_QUOTE_CHARACTER)
				sb.append(quotechar);

			for (int j = 0; j < value.length(); j++) {
				char vv = value.charAt(j);
				if (escapechar != NO_ESCAPE_CHARACTER
						&& vv == quotechar)
					sb.append(escapechar).append(vv);
				else if (escapechar != NO_ESCAPE_CHARACTER
						&& vv == escapechar)
					sb.append(escapechar).append(vv);
				else
					sb.append(vv);
			}

			if (quotechar != NO_QUOTE_CHARACTER)
				sb.append(quotechar);
		}
		sb.append(lineEnd);
		pw.write(sb.toString());
	}

	public void writeNext(Object[] nextLine) {

		if (nextLine == null)
			return;

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < nextLine.length; i++) {

			if (i != 0) {
				sb.append(separator);
			}

			int type = 0; // 0 = String, 1 = Float, 2 = Integer or Long
			Object obj = nextLine[i];
			String value;
			int intvalue;
			long longvalue;
			float floatvalue;

			if (obj instanceof Float) {
				type = 1;
				floatvalue = ((Float) obj);
				value = String.valueOf(floatvalue).replace('.', ',');
			} else if (obj instanceof Integer) {

				type = 2;
				intvalue = (Integer) obj;
				value = String.valueOf(intvalue);
			} else if (obj instanceof Long) {

				type = 2;
				longvalue = (Long) obj;
				value = String.valueOf(longvalue);
			} else {
				value = obj == null ? null : obj.toString();
			}

			if (value == null)
				continue;

			if (quotechar != NO_QUOTE_CHARACTER && (type == 0 || value.indexOf(separator) >= 0))
				sb.append(quotechar);

			if (type == 0) {
				for (int j = 0; j < value.length(); j++) {
					char vv = value.charAt(j);
					if (escapechar != NO_ESCAPE_CHARACTER
							&& vv == quotechar)
						sb.append(escapechar).append(vv);
					else if (escapechar != NO_ESCAPE_CHARACTER
							&& vv == escapechar)
						sb.append(escapechar).append(vv);
					else
						sb.append(vv);
				}
			} else {
				sb.append(value);
			}

			if (quotechar != NO_QUOTE_CHARACTER && (type == 0 || value.indexOf(separator) >= 0))
				sb.append(quotechar);
		}
		sb.append(lineEnd);
		pw.write(sb.toString());
	}

}
