package app.menu;

import java.math.BigInteger;

/**
 * Builds the combined menu status: each menu position owns one 4-bit nibble of a BigInteger
 * (position i covers bits 4i to 4i+3), which MenuFragment.setMenuButtons decodes.
 */
public final class BigIntegerHelper {

    /**
     * Writes the lowest 4 bits of value into the nibble of the given position; all other bits of
     * status are kept. BigInteger is immutable, so the result is returned.
     */
    public static BigInteger setBits(BigInteger status, int position, int value) {
        int lowBitPos = position * 4;
        BigInteger result = status;
        for (int i = lowBitPos; i < lowBitPos + 4; i++) {
            result = (value & 0x1) == 1 ? result.setBit(i) : result.clearBit(i);
            value >>= 1;
        }
        return result;
    }

    public static BigInteger setStatusBits(BigInteger status, int position, int value) {
        return setBits(status, position, value);
    }
}
