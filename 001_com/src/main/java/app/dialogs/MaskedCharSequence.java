package app.dialogs;

/**
 * Reports every character as '*' but keeps the length of source; source must be set before length
 * is used.
 */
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
		return source.subSequence(start, end);
	}
}
