/*
 * Presents a CharSequence of the same length as its source, with every character shown as an
 * asterisk.
 */
package app.storage;

public final class MaskedSequence implements CharSequence {
    public CharSequence source;

    @Override
    public final char charAt(int index) {
        return '*';
    }

    @Override
    public final int length() {
        // Source must be set before this call, because length and sub-sequences come from it,
        // while charAt ignores it.
        return this.source.length();
    }

    @Override
    public final CharSequence subSequence(int i, int i2) {
        MaskedSequence sub = new MaskedSequence();
        sub.source = this.source.subSequence(i, i2);
        return sub;
    }
}
