// Stand-in for com.datecs.api.printer.ProtocolAdapter of the Datecs printer SDK (vendor jar, not
// on Maven). The Datecs framing protocol is not spoken: the adapter always reports it off, so
// the printer is driven over the raw streams.
package com.datecs.api.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProtocolAdapter {
    private final InputStream mIn;
    private final OutputStream mOut;

    /** One logical channel of the framing protocol. */
    public class Channel {
        public InputStream getInputStream() {
            return mIn;
        }

        public OutputStream getOutputStream() {
            return mOut;
        }
    }

    public ProtocolAdapter(InputStream in, OutputStream out) throws IOException {
        mIn = in;
        mOut = out;
    }

    public boolean isProtocolEnabled() {
        return false;
    }

    public Channel getChannel(int channel) throws IOException {
        return new Channel();
    }

    public InputStream getRawInputStream() {
        return mIn;
    }

    public OutputStream getRawOutputStream() {
        return mOut;
    }

    public void close() throws IOException {
        mIn.close();
        mOut.close();
    }
}
