/*
 * Base for single-byte charsets that map each byte to a char through charTable. A subclass must
 * fill charTable before newDecoder or newEncoder is called, because both coders read it when they
 * are built.
 */
package app.charset;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

public abstract class TableCharset extends Charset {

    /**
     * Character table, with an ordered mapping starting from index 0 to 255
     */
    public char[] charTable;

    public TableCharset(String canonicalName, String[] aliases) {
        super(canonicalName, aliases);
    }

    /**
     * Only a charset of exactly the same runtime class counts as contained, so a subclass or a
     * sibling table charset does not.
     */
    public final boolean contains(Charset cs) {
        return (cs.getClass() == getClass());
    }

    public final CharsetDecoder newDecoder() {
        return new TableCharsetDecoder(this);
    }

    public final CharsetEncoder newEncoder() {
        return new TableCharsetEncoder(this);
    }
}
