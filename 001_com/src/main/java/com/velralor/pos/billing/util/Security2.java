package com.velralor.pos.billing.util;

/**
 * NTP timestamp helpers of the licence time query (TaskRunnable kind 20): 64-bit NTP timestamps,
 * seconds since 1900 plus a 32-bit fraction, big endian.
 */
public final class Security2 {
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

    private Security2() {
    }

    private static long read32(byte[] buffer, int offset) {
        return ((buffer[offset] & 0xFFL) << 24) + ((buffer[offset + 1] & 0xFFL) << 16)
                + ((buffer[offset + 2] & 0xFFL) << 8) + (buffer[offset + 3] & 0xFFL);
    }

    /** Reads the timestamp at offset as milliseconds since 1970. */
    public static long readTimeStamp(int offset, byte[] buffer) {
        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset + 4);
        return (seconds - OFFSET_1900_TO_1970) * 1000 + (fraction * 1000L) / 0x100000000L;
    }

    /** Writes time (milliseconds since 1970) as the transmit timestamp at offset 40. */
    public static void writeTimeStamp(byte[] buffer, long time) {
        int offset = 40;
        long seconds = time / 1000L;
        long milliseconds = time - seconds * 1000L;
        seconds += OFFSET_1900_TO_1970;
        buffer[offset++] = (byte) (seconds >> 24);
        buffer[offset++] = (byte) (seconds >> 16);
        buffer[offset++] = (byte) (seconds >> 8);
        buffer[offset++] = (byte) seconds;
        long fraction = milliseconds * 0x100000000L / 1000L;
        buffer[offset++] = (byte) (fraction >> 24);
        buffer[offset++] = (byte) (fraction >> 16);
        buffer[offset++] = (byte) (fraction >> 8);
        // low order bits are random data
        buffer[offset] = (byte) (Math.random() * 255.0);
    }
}
