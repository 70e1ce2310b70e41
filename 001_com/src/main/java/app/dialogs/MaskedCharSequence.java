/*
 * Shows any text as asterisks. The length follows source, but every character and every
 * subsequence is '*'. source must be set before length or subSequence is called.
 */
package app.dialogs;

import java.util.Arrays;

public final class MaskedCharSequence implements CharSequence {
	public CharSequence source = null;

	@Override
	public final char charAt(final int index) {
		return '*';
	}

	@Override
	public final int length() {
		return source.length();
	}

	@Override
	public final CharSequence subSequence(final int start, final int end) {
		final char[] stars = new char[source.subSequence(start, end).length()];
		Arrays.fill(stars, '*');
		return new String(stars);
	}
}
