/*
 * Declares a connection that connects, reports its state, writes raw bytes, listens for messages,
 * and closes without throwing IOException.
 */
package eu.elnerex.mapi.opi.core;

import java.io.Closeable;
import java.io.IOException;

public interface OpiSocket extends Closeable {

    void connect() throws IOException;

    boolean isConnected();

    void write(byte[] message) throws IOException;

    void startListeningForMessages();

    @Override
    void close();
}
