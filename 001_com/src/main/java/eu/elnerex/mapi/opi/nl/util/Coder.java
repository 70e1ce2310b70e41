package eu.elnerex.mapi.opi.nl.util;

import java.io.InputStream;

/**
 * Frames OPI messages for the socket and takes them out of the frame again.
 */
public interface Coder {

    byte[] encodeMessage(byte[] message);

    byte[] decodeMessage(byte[] data);

    /**
     * Reads one framed message from the stream; throws an unchecked exception when the stream
     * fails or ends.
     */
    byte[] decodeMessage(InputStream stream);
}
