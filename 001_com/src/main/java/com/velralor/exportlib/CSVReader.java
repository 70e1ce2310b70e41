package com.velralor.exportlib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

/**
 * Reads CSV lines written by CSVWriter: fields split at the separator, quoted fields may hold
 * separators, line breaks and doubled quote characters.
 */
public class CSVReader {
	private final BufferedReader br;
	private final char separator;
	private final char quotechar;
	private int skipLines;

	public CSVReader(Reader reader, char separator, char quotechar, int line) {
		this.br = new BufferedReader(reader);
		this.separator = separator;
		this.quotechar = quotechar;
		this.skipLines = line;
	}

	/**
	 * Returns the fields of the next record, or null at the end of the input.
	 */
	public String[] readNext() throws IOException {
		while (skipLines > 0) {
			skipLines--;
			if (br.readLine() == null)
				return null;
		}
		String line = br.readLine();
		if (line == null)
			return null;
		ArrayList<String> fields = new ArrayList<>();
		StringBuilder sb = new StringBuilder();
		boolean inQuotes = false;
		while (true) {
			for (int i = 0; i < line.length(); i++) {
				char c = line.charAt(i);
				if (c == quotechar) {
					if (inQuotes && i + 1 < line.length() && line.charAt(i + 1) == quotechar) {
						sb.append(c);
						i++;
					} else {
						inQuotes = !inQuotes;
					}
				} else if (c == separator && !inQuotes) {
					fields.add(sb.toString());
					sb.setLength(0);
				} else {
					sb.append(c);
				}
			}
			if (!inQuotes)
				break;
			String next = br.readLine();
			if (next == null)
				break;
			sb.append('\n');
			line = next;
		}
		fields.add(sb.toString());
		return fields.toArray(new String[0]);
	}

	public void close() throws IOException {
		br.close();
	}
}
