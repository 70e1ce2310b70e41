/*
 * Static tables and helpers for building and reading printer byte commands. pageCommand maps a
 * page number to a command from EscPosCodes, buildStatusCommand writes a 9-byte request whose
 * bytes after the first line up with what parseStatusIndex and parsePageIndex read, and
 * generateCommand mixes random values with the fixed sequences declared here.
 */
package printer2;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Random;

import escpos.EscPosCodes;

public abstract class PrinterCommands {
    // One ASCII bit pattern per entry of pageNames.
    public static final byte[][] pageCodeBits = {
        {48,48,48,48,48,48,48,48}, {48,48,48,48,49,48,48,48}, {48,48,48,49,48,48,48,48}, {48,48,48,49,49,48,48,48},
        {48,48,49,48,48,48,48,48}, {48,48,49,48,49,48,48,48}, {48,48,49,49,48,48,48,48}, {48,48,49,49,49,48,48,48},
        {48,49,48,48,48,48,48,48}, {48,49,48,48,49,48,48,48}, {48,49,48,49,48,48,48,48}, {48,49,48,49,49,48,48,48},
        {48,49,49,48,48,48,48,48}, {48,49,49,48,49,48,48,48}, {48,49,49,49,48,48,48,48}, {48,49,49,49,49,48,48,48},
        {49,48,48,48,48,48,48,48}, {49,48,48,48,49,48,48,48}, {49,48,48,49,48,48,48,48}, {49,48,48,49,49,48,48,48},
        {49,48,49,48,48,48,48,48}, {49,48,49,48,49,48,48,48}, {49,48,49,49,48,48,48,48}, {49,48,49,49,49,48,48,48},
        {49,49,48,48,48,48,48,48}, {49,49,48,48,49,48,48,48}, {49,49,48,49,48,48,48,48}, {49,49,48,49,49,48,48,48},
        {49,49,49,48,48,48,48,48}, {49,49,49,48,49,48,48,48}, {49,49,49,49,48,48,48,48}, {49,49,49,49,49,48,48,48},
        {48,48,49,48,48,49,48,48},
    };

    public static final String[] pageNames = {
        "Page 0 437(USA, standard Europe)", "Page 1 Katakana", "Page 2 850 (Multilingual)", "Page 3 860 (Portuguese)", "Page 4 863 (Canadian-French)",
        "Page 5 865 (Nordic)", "Page 16 1252 (Latin I)", "Page 17 866 (Cyrillic #2)", "Page 18 852 (Latin 2)", "Page 19 858 (Euro)",
        "Page 21 862 (Hebrew DOS code)", "Page 22 864 (Arabic)", "Page 23 Thai42", "Page 24 1253 (Greek)", "Page 25 1254 (Turkish)",
        "Page 26 1257 (Baltic)", "Page 27 Farsi", "Page 28 1251 (Cyrillic)", "Page 29 737 (Greek)", "Page 30 775 (Baltic)",
        "Page 31 Thai14", "Page 32 Hebrew Old code", "Page 33 1255 (Hebrew Newcode)", "Page 34 Thai11", "Page 35 Thai18",
        "Page 36 855 (Cyrillic)", "Page 37 857 (Turkish)", "Page 38 928 (Greek)", "Page 39 Thai16", "Page 40 1256 (ARB)",
        "Page 41 1258 (Vietnam)", "Page 42 Khmer (Cambodia)", "Page 47 1250 (Czech)"
    };

    /**
     * The first two sequences open generateCommand output; the five 3-byte ones are picked there
     * by mode.
     */
    public static final byte[] escGsPrefix = { 0x1B, 0x1D };
    public static final byte[] fsZPrefix = { 0x1C, 0x7A };
    public static final byte[] escBoldOn = { 0x1B, 0x21, 0x10 };
    public static final byte[] escAlignLeft = { 0x1B, 0x61, 0x02 };
    public static final byte[] gsBoldOn = { 0x1D, 0x21, 0x10 };
    public static final byte[] gsCutPaper = { 0x1D, 0x56, 0x42 };
    public static final byte[] fsQueryPrefix = { 0x1C, 0x71, 0x01 };
    /**
     * Thirty bytes; generateCommand copies a head of mode + 2 bytes and then a slice starting
     * right after that head.
     */
    public static final byte[] printerIdentBytes = {
        0x42,0x49,0x58,0x4F,0x4C,0x4F,0x4E,0x50,0x52,0x49,0x4E,0x54,0x45,0x52,0x44,0x52,0x49,0x56,0x45,0x52,0x53,0x52,0x50,0x06,0x33,0x35,0x30,0x50,0x6C,0x75
    };

    /**
     * Reads only bits[6] and bits[7]: 48,48 gives 2, 48,49 gives 1, 49,48 gives 0; null, a length
     * other than 8, or any other pair also gives 2. Every pageCodeBits entry ends in 48,48 and so
     * maps to 2.
     */
    public static int parseStatusIndex(byte[] bits) {
        if (bits != null && bits.length == 8) {
            int first = bits[6];
            if (first == 48 && bits[7] == 48) return 2;
            if (first == 48 && bits[7] == 49) return 1;
            if (first == 49 && bits[7] == 48) return 0;
        }
        return 2;
    }

    /**
     * Starts from 1 and eight 48s; offlineStatus 0 or 1 sets byte 7 or 8 to 49, page 1 or 2 sets
     * byte 3 or 2, other values leave 48. Example: (0, 2) yields {1,48,49,48,48,48,48,49,48},
     * whose last eight bytes parseStatusIndex reads as 0 and parsePageIndex as 2.
     */
    public static byte[] buildStatusCommand(int offlineStatus, int page) {
        byte[] command = new byte[] { 1, 48, 48, 48, 48, 48, 48, 48, 48 };
        switch (offlineStatus) {
            case 0: command[7] = 49; break;
            case 1: command[8] = 49; break;
            default: break;
        }
        switch (page) {
            case 1: command[3] = 49; break;
            case 2: command[2] = 49; break;
            default: break;
        }
        return command;
    }

    /**
     * With useESCStGS only 124 to 127 match, 125 and 126 sharing one command; otherwise the cases
     * are the numbers after Page in pageNames, so the label at position 6, Page 16, needs 16, not
     * 6. Unmatched values return null, which callers must check.
     */
    public static byte[] pageCommand(int pageIndex, boolean useESCStGS) {
        if (useESCStGS) {
            switch (pageIndex) {
                case 124: return EscPosCodes.EXTENDED_PAGE_124;
                case 125:
                case 126: return EscPosCodes.EXTENDED_PAGE_125;
                case 127: return EscPosCodes.EXTENDED_PAGE_127;
                default: return null;
            }
        } else {
            switch (pageIndex) {
                case 0: return EscPosCodes.CODE_PAGE_0;
                case 1: return EscPosCodes.CODE_PAGE_1;
                case 2: return EscPosCodes.CODE_PAGE_2;
                case 3: return EscPosCodes.CODE_PAGE_3;
                case 4: return EscPosCodes.CODE_PAGE_4;
                case 5: return EscPosCodes.CODE_PAGE_5;
                case 16: return EscPosCodes.CODE_PAGE_16;
                case 17: return EscPosCodes.CODE_PAGE_17;
                case 18: return EscPosCodes.CODE_PAGE_18;
                case 19: return EscPosCodes.CODE_PAGE_19;
                case 21: return EscPosCodes.CODE_PAGE_21;
                case 22: return EscPosCodes.CODE_PAGE_22;
                case 23: return EscPosCodes.CODE_PAGE_23;
                case 24: return EscPosCodes.CODE_PAGE_24;
                case 25: return EscPosCodes.CODE_PAGE_25;
                case 26: return EscPosCodes.CODE_PAGE_26;
                case 27: return EscPosCodes.CODE_PAGE_27;
                case 28: return EscPosCodes.CODE_PAGE_28;
                case 29: return EscPosCodes.CODE_PAGE_29;
                case 30: return EscPosCodes.CODE_PAGE_30;
                case 31: return EscPosCodes.CODE_PAGE_31;
                case 33: return EscPosCodes.CODE_PAGE_33;
                case 34: return EscPosCodes.CODE_PAGE_34;
                case 35: return EscPosCodes.CODE_PAGE_35;
                case 36: return EscPosCodes.CODE_PAGE_36;
                case 37: return EscPosCodes.CODE_PAGE_37;
                case 38: return EscPosCodes.CODE_PAGE_38;
                case 39: return EscPosCodes.CODE_PAGE_39;
                case 40: return EscPosCodes.CODE_PAGE_40;
                case 41: return EscPosCodes.CODE_PAGE_41;
                case 42: return EscPosCodes.CODE_PAGE_42;
                case 47: return EscPosCodes.CODE_PAGE_47;
                default: return null;
            }
        }
    }

    // Builds a randomized command from a seed, a divisor and slices of printerIdentBytes.
    public static byte[] generateCommand() {
        int seed;
        // Retried until seed is 81 to 99, so it fits a positive byte.
        do {
            int random = (new Random()).nextInt(32767);
            if (random < 0) random = -random;
            seed = random % 301 % 100;
        } while (seed < 81 || seed >= 100);

        int divisor;
        // Retried until divisor is 1 to 29 and does not divide seed, which keeps remainder between
        // 1 and 28.
        do {
            int random = (new Random()).nextInt(32767);
            if (random < 0) random = -random;
            divisor = random % 301 % 30;
        } while (divisor <= 0 || divisor >= 30 || seed % divisor == 0);

        // Worked case: seed 85 and divisor 12 give remainder 1, quotient 0, mode 1, sum 1 and
        // mirrored 19.
        int remainder = seed % divisor;
        int quotient = remainder / 5;
        int mode = remainder % 5;
        int sum = quotient + mode;
        int mirrored = 20 - sum;
        ByteBuffer buffer = ByteBuffer.allocate(128);
        buffer.put(escGsPrefix);
        buffer.put((byte) seed);
        buffer.put(fsZPrefix);
        buffer.put((byte) divisor);
        // mode + 2 identity bytes, three for mode 1, precede the mode's 3-byte sequence.
        buffer.put(printerIdentBytes, 0, mode + 2);
        switch (mode) {
            case 0: buffer.put(escBoldOn); break;
            case 1: buffer.put(escAlignLeft); break;
            case 2: buffer.put(gsBoldOn); break;
            case 3: buffer.put(gsCutPaper); break;
            case 4: buffer.put(fsQueryPrefix); break;
            default: buffer.put(escBoldOn); break;
        }
        // Continues where the head stopped; with sum 1 and mode 1 the length is 19 - 6 = 13, so
        // bytes 3 to 15 follow and the command totals 2+1+2+1+3+3+13 = 25 bytes.
        buffer.put(printerIdentBytes, mode + 2, sum < 10 ? mirrored - (mode + 5) : sum - (mode + 5));
        int length = buffer.position();
        ((Buffer) buffer).position(0);
        byte[] command = new byte[length];
        buffer.get(command, 0, command.length);
        return command;
    }

    /**
     * Reads bits[1] and bits[2]: 48,48 gives 0, 48,49 gives 1, 49,48 gives 2; null, a wrong length
     * or any other pair gives 1. For example pageCodeBits[4], starting 48,48,49, maps to 1.
     */
    public static int parsePageIndex(byte[] bits) {
        if (bits != null && bits.length == 8) {
            byte first = bits[1];
            if (first == 48 && bits[2] == 48) return 0;
            if (first == 48 && bits[2] == 49) return 1;
            if (first == 49 && bits[2] == 48) return 2;
        }
        return 1;
    }
}
