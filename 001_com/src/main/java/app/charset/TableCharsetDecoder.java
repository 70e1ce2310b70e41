/*
 * Decodes bytes one to one into chars by looking up each byte in the charset's table, and returns
 * OVERFLOW when the output is full.
 */
package app.charset;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;

public final class TableCharsetDecoder extends CharsetDecoder {

    public final char[] charTable;

    public TableCharsetDecoder(TableCharset cs) {
        super(cs, 1.0f, 1.0f);
        charTable = cs.charTable;
    }

    @Override
    public final CoderResult decodeLoop(ByteBuffer in, CharBuffer out) {
        while (in.hasRemaining()) {
            int b1 = in.get();

            // When out is full, the byte just read is given back by stepping the position back
            // one, so no input is lost across OVERFLOW.
            if (out.hasRemaining()) {
                // in.get() yields a signed byte, so masking with 0xFF turns -1 into index 255 and
                // keeps every index in 0..255.
                out.put(charTable[b1&0xFF]);
            } else {
                ((Buffer) in).position(in.position() - 1);
                return CoderResult.OVERFLOW;
            }
        }

        return CoderResult.UNDERFLOW;
    }
}
