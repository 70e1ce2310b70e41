/*
 * Compresses a packed one-bit-per-dot image into a byte stream of horizontal bands. encode cuts
 * the rows into one band of up to 600 rows, then bands of up to 300 rows. Each band is written as
 * a fixed header, the width in dots, the height in rows, the run-encoded bytes and a fixed
 * trailer. encodeRuns copies the band's bytes and calls countRun for each 0x00 or 0xFF run.
 */
package com.bixolon.printer.print;

import android.util.Log;

import com.bixolon.printer.BixolonPrinter;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class RunLengthEncoding {
    private static final String TAG = RunLengthEncoding.class.getSimpleName();
    private static int maxRunLength = 600;
    private static int bufferSize = 172032;
    private static byte[] header = new byte[]{8, 67, 82, 0, 0, 0, 0, 0};
    private static byte[] trailer = new byte[]{8, 67, 82, -1, 0};

    /**
     * Counts the bytes from start that equal value. It stops at dataEnd or at 255, so the count
     * fits in one unsigned byte, and it is at least 1 when data[start] equals value.
     */
    private static int countRun(byte[] data, byte value, int start, int dataEnd) {
        int runCount = 0;
        for (int j = start; j < dataEnd; j++) {
            if (value == data[j]) {
                runCount++;
                if (runCount == 255) {
                    break;
                }
            } else {
                break;
            }
        }
        return runCount;
    }

    /**
     * Writes each 0x00 or 0xFF as that byte plus a run count: for example, 00 00 00 41 FF becomes
     * 00 03 41 FF 01. Because runs stop at dataEnd, the return value equals
     * compressedPayloadLength, the number of bytes consumed.
     */
    private static int encodeRuns(byte[] data, ByteBuffer buffer, int compressedPayloadLength, int dataStart, int dataEnd) {
        int i;
        byte value;
        int runCount;
        for (i = 0; i < compressedPayloadLength; i++) {
            value = data[i + dataStart];
            if (value == (byte) 0) {
                runCount = countRun(data, (byte) 0, i + dataStart, dataEnd);
                buffer.put((byte) 0);
            } else if ((value & 255) == 255) {
                runCount = countRun(data, (byte) -1, i + dataStart, dataEnd);
                buffer.put((byte) -1);
            } else {
                // other bytes are written as they are, without a run count
                buffer.put(value);
                continue;
            }
            buffer.put((byte) runCount);
            // Skips the rest of the run. A run of 300 zeros takes two passes, writing 0, 255 and
            // then 0, 45.
            i += runCount - 1;
        }
        return i;
    }

    public static byte[] encode(byte[] data, int imageWidth, int imageHeight) {
        // Takes the larger of a fixed size and a worst case: two output bytes per input byte, plus
        // 17 framing bytes per band, with height/300 + 2 bounding the number of bands.
        ByteBuffer buffer = ByteBuffer.allocate(Math.max(bufferSize, 2 * data.length + (header.length + 4 + trailer.length) * (Math.max(imageHeight, 0) / 300 + 2)));
        // Rows are padded to whole bytes, so a width of 100 dots gives 13 bytes per line, sent as
        // 104 dots.
        int padding = imageWidth % 8;
        int bytesPerLine = imageWidth / 8;
        if (padding != 0) {
            bytesPerLine++;
        }
        boolean first = true;
        int j;
        int dataStart = 0;
        int dataEnd = 0;
        int runLength = maxRunLength;
        // A height of 1000 yields bands of 600, 300 and 100 rows.
        while (imageHeight > 0) {
            if (imageHeight > runLength) {
                int width = runLength;
                buffer.put(header);
                j = bytesPerLine << 3;
                // The low byte comes first; the byte cast keeps only its eight bits.
                buffer.put((byte) j);
                buffer.put((byte) (j / 256));
                buffer.put((byte) (width % 256));
                buffer.put((byte) (width / 256));
                j = bytesPerLine * width;
                dataEnd += j;
                if (BixolonPrinter.D) {
                    Log.d(TAG, "compress(" + data + ", " + buffer.position() + ", " + j + ", " + dataStart + ", " + dataEnd + ")");
                }
                dataStart += encodeRuns(data, buffer, j, dataStart, dataEnd);
                buffer.put(trailer);
                imageHeight -= width;
                if (first) {
                    runLength = 300;
                    first = false;
                }
            } else {
                buffer.put(header);
                j = bytesPerLine << 3;
                buffer.put((byte) j);
                buffer.put((byte) (j / 256));
                buffer.put((byte) (imageHeight % 256));
                buffer.put((byte) (imageHeight / 256));
                j = bytesPerLine * imageHeight;
                dataEnd += j;
                dataStart += encodeRuns(data, buffer, j, dataStart, dataEnd);
                buffer.put(trailer);
                imageHeight = 0;
            }
        }
        byte[] newArray = Arrays.copyOfRange(buffer.array(), 0, buffer.position());
        if (BixolonPrinter.D) {
            Log.i(TAG, "New array lenght: " + newArray.length);
        }
        return newArray;
    }
}
