package eu.elnerex.mapi.opi.nl;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

public class NetworkIo {

    private NetworkIo() {
    }

    /**
     * Reads exactly length bytes. A failing or ending stream throws UncheckedIOException, which
     * ends the reader loops of the sockets.
     */
    public static byte[] fullRead(InputStream stream, int length) {
        byte[] result = new byte[length];
        int read = 0;
        try {
            while (read < length) {
                int count = stream.read(result, read, length - read);
                if (count < 0) {
                    throw new EOFException("Stream ended after " + read + " of " + length + " bytes");
                }
                read += count;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return result;
    }
}
