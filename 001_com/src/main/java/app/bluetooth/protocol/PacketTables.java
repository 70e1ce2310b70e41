/*
 * Holds three 16-entry lookup tables and a helper that returns either the given code or the fixed
 * code 0x11, by comparing two header-to-body size ratios.
 */
package app.bluetooth.protocol;

public abstract class PacketTables {
    public static final byte[] codeMap = new byte[]{
            0, 1, 1, 2, 1, 2, 2, 3, 1, 2, 2, 3, 2, 3, 3, 4
    };

    public static final int[] bodySizes = new int[]{
            0x174, 0x174, 0x22e, 0x2e8, 0x45c, 0x5d0, 0x744, -1, -1, 0x200, 0x300, 0x400, 0x600, 0x800, -1, -1
    };

    public static final int[] headerSizes = new int[]{
            -1, 1, 2, 4, 8, 0x10, -1, -1, 0x200, 0x300, 0x400, 0x600, 0x800, -1, -1, -1
    };

    // Low nibble indexes headerSizes, high nibble indexes bodySizes.
    public static byte clampCode(byte value) {
        float lowerRatio = headerSizes[1];
        float upperRatio = (float) headerSizes[value & 0x0F] / bodySizes[value >> 4 & 0x0F];
        // Code 0x22 gives 2/558, about 0.0036, which is at least the bound of 1/372, about 0.0027,
        // so 0x11 is returned. Code 0x00 gives -1/372, which is below the bound, so 0x00 comes
        // back unchanged.
        return (lowerRatio / bodySizes[1] <= upperRatio) ? (byte) 0x11 : value;
    }
}
