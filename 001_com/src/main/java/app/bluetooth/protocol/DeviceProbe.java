/*
 * Sends a single version query over the protocol channel and maps the reply to a version code.
 */
package app.bluetooth.protocol;

import app.bluetooth.transport.CommandTransport;
import app.dispatch.TaskDispatcher;

public final class DeviceProbe {
    public CommandTransport transport;
    public TaskDispatcher session;
    public ProtocolChannel channel;
    public boolean connected;
    public byte[] buffer;

    public final int detectVersion() {
        byte[] data = new byte[128];
        int[] dataLen = new int[1];

        ProtocolChannel ch = channel;
        ch.buildFrame((byte) 0x65, null, 0, 0, 0);
        int r = ch.exchange(data, dataLen);

        int version;
        // A result of 0x264 from exchange is returned as it is. A reply shorter than 8 bytes gives
        // 0xff01. Otherwise bit 1 of byte 7 gives 1 when clear and 3 when set.
        if (r == 0x264) {
            version = r;
        } else if (dataLen[0] < 8) {
            version = 0xff01;
        } else {
            r = data[7] & 2;
            version = (r == 0) ? 1 : ((r == 1) ? 1 : 3);
        }
        return version;
    }
}
