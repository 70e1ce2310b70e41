/*
 * Pairs a URL byte source with the charset its bytes are read as. A null charset is rejected at
 * construction, and toString appends ".asCharSource(charset)" to the source's own text.
 */
package app.io.source;

import java.nio.charset.Charset;

public final class ByteSourceCharSource extends RefreshTask {
    public final UrlByteSource source;
    public final Charset charset;

    public ByteSourceCharSource(UrlByteSource source, Charset charset) {
        this.source = source;
        if (charset == null) {
            throw new NullPointerException();
        } else {
            this.charset = charset;
        }
    }

    @Override
    public final String toString() {
        return this.source.toString() + ".asCharSource(" + this.charset + ")";
    }
}
