/*
 * Encodes chars into single bytes by inverting the charset's table once, in the constructor, into
 * an array indexed by char value. encodeLoop then looks up each char there, and a zero entry means
 * unmappable unless the char itself is zero.
 */
package app.charset;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

public final class TableCharsetEncoder extends CharsetEncoder {

    public final byte[] byteTable;

    public TableCharsetEncoder(TableCharset cs) {
        super(cs, 1.0f, 1.0f);
        char[] ctable = cs.charTable;

        // Find greatest supported char value
        int end = 0;
        for (int i = 0; i < ctable.length; i++) {
            char c = ctable[i];
            // Chars at or above 0xFFFD are left out, so the reverse array covers only up to the
            // largest other char. For example, a top entry of 0x2122 gives 0x2123 slots.
            if (c > end && c < 0xFFFD) {
                end = c;
            }
        }

        // Map indexes backward
        byteTable = new byte[end + 1];
        for (int i = 0; i < ctable.length; i++) {
            char c = ctable[i];
            // When a char appears at several indexes, the last index wins. Zero chars are skipped
            // so that byte 0 stays the marker for no mapping.
            if (c != 0 && c < 0xFFFD) {
                byteTable[c] = (byte) i;
            }
        }
    }

    @Override
    public final CoderResult encodeLoop(CharBuffer in, ByteBuffer out) {
        while (in.hasRemaining()) {
            char c = in.get();

            if (out.hasRemaining()) {
                byte b1 = 0;

                if (c < byteTable.length) {
                    b1 = byteTable[c];
                }

                // A zero result marks any non-zero char as unmappable, including one listed only
                // at index 0 or one at or above 0xFFFD. The char is pushed back so the error
                // covers exactly it.
                if (b1 == 0 && c != 0) {
                    // Unrecognized character
                    ((Buffer) in).position(in.position() - 1);
                    return CoderResult.unmappableForLength(1);
                }

                out.put(b1);
            } else {
                ((Buffer) in).position(in.position() - 1);
                return CoderResult.OVERFLOW;
            }
        }

        return CoderResult.UNDERFLOW;
    }
}
