/*
 * Builds one command frame at a time in a shared static buffer and exchanges it over the
 * CommandTransport held in link. buildFrame must run before exchange, because exchange sends the
 * first frameLength bytes of that buffer and logs both directions as hex. Both methods are
 * synchronized per instance, but the buffer is static, so separate instances share it.
 */
package app.bluetooth.protocol;

import app.bluetooth.transport.CommandTransport;

public final class ProtocolChannel {
    public static final byte[] sendBuffer = new byte[0x1000];
    public int frameLength;
    public int sequence;
    public Object link;
    public Object owner;

    public synchronized int exchange(byte[] dst, int[] dstLen) {
        System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
        // A non-zero send result is returned at once, and no receive is attempted.
        int result = ((CommandTransport) link).send(frameLength, sendBuffer);
        if (result != 0) {
            System.out.println("########### send error");
            return result;
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < frameLength; i++) {
            new String();
            sb.append(String.format("%02x ", sendBuffer[i]));
        }
        System.out.println("####### send >>>>: " + sb.toString());

        result = ((CommandTransport) link).receive(dst, dstLen);
        // A receive error is logged, but the hex dump still runs and the error code is returned.
        if (result != 0) {
            System.out.println("########### recv error");
        }

        sb = new StringBuilder();
        for (int i = 0; i < dstLen[0]; i++) {
            new String();
            sb.append(String.format("%02x ", dst[i]));
        }
        System.out.println("####### recv <<<<: " + sb.toString());
        return result;
    }

    public synchronized void buildFrame(byte command, byte[] payload, int payloadLen, int offset, int flags) {
        // The sequence is incremented before use and wraps from 255 to 0, so the first frame
        // carries 1.
        if (++sequence == 256) sequence = 0;

        int idx = 0;
        sendBuffer[idx++] = command;
        // The 10-byte header is: command, 32-bit little-endian payload length, a zero byte,
        // sequence, flags, then a 16-bit little-endian offset; the payload follows it.
        sendBuffer[idx++] = (byte) (payloadLen & 0xFF);
        sendBuffer[idx++] = (byte) ((payloadLen >> 8) & 0xFF);
        sendBuffer[idx++] = (byte) ((payloadLen >> 16) & 0xFF);
        sendBuffer[idx++] = (byte) ((payloadLen >> 24) & 0xFF);
        sendBuffer[idx++] = 0;
        sendBuffer[idx++] = (byte) sequence;
        sendBuffer[idx++] = (byte) (flags & 0xFF);
        sendBuffer[idx++] = (byte) (offset & 0xFF);
        sendBuffer[idx++] = (byte) ((byte) (offset >> 8) & 0xFF);

        if (payloadLen == 0 || payload == null) {
            frameLength = idx;
        } else {
            System.arraycopy(payload, 0, sendBuffer, idx, payloadLen);
            frameLength = idx + payloadLen;
        }
    }

    public int readBlock(byte[] blockBuf, int offset, int count) {
        // For example, offset 250 with count 10 sums to 260, which is above 255, so 0xf003 is
        // returned and nothing is sent.
        if ((offset + count) > 0xFF) return 0xf003;

        byte[] data = new byte[0x200];
        int[] dataLen = new int[1];
        data[0] = 0x5a;
        data[1] = (byte) 0xa7;
        data[2] = (byte) 0xff;
        data[3] = 0;
        buildFrame((byte) 0x6b, data, 4, 0, 0);
        if (exchange(data, dataLen) != 0) {
            blockBuf[0] = 0;
            return 0xff01;
        } else if (dataLen[0] < 0x109) {
            return 0xff01;
        }
        // Copies count bytes starting at reply index offset + 10.
        System.arraycopy(data, offset + 0x0a, blockBuf, 0, count);
        return 0;
    }
}
