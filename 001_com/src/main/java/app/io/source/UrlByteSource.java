/*
 * Wraps a non-null URL as a byte source; a null URL throws NullPointerException, and toString
 * renders "Resources.asByteSource(url)".
 */
package app.io.source;

import java.net.URL;

public final class UrlByteSource extends ByteSourceBase {
    public final URL url;

    public UrlByteSource(URL url) {
        if (url == null) {
            throw new NullPointerException();
        } else {
            this.url = url;
        }
    }

    @Override
    public final String toString() {
        return "Resources.asByteSource(" + this.url + ")";
    }
}
