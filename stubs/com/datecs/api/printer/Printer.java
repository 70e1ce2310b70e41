// Stand-in for com.datecs.api.printer.Printer of the Datecs printer SDK (vendor jar, not on
// Maven). It writes plain ESC/POS to the given stream (text as CP437 bytes, ESC a for alignment,
// ESC E for bold from the {b}/{reset} tags, ESC d for feeds, GS v 0 for images), so whatever
// sits at the other end of the stream receives the print job; the status is always 0 (ready).
package com.datecs.api.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class Printer {
    private final OutputStream mOut;

    public Printer(InputStream in, OutputStream out) throws IOException {
        mOut = out;
    }

    public int getStatus() throws IOException {
        return 0;
    }

    public void setAlign(int align) throws IOException {
        mOut.write(new byte[]{0x1B, 0x61, (byte) align});
    }

    public void printText(String text) throws IOException {
        mOut.write(text.getBytes(Charset.forName("IBM437")));
    }

    /** Text with the tags {b} (bold) and {reset} (plain). */
    public void printTaggedText(String text) throws IOException {
        String[] parts = text.split("\\{", -1);
        printText(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            String part = parts[i];
            if (part.startsWith("b}")) {
                mOut.write(new byte[]{0x1B, 0x45, 1});
                printText(part.substring(2));
            } else if (part.startsWith("reset}")) {
                mOut.write(new byte[]{0x1B, 0x45, 0});
                printText(part.substring(6));
            } else {
                printText("{" + part);
            }
        }
    }

    public void feedPaper(int lines) throws IOException {
        mOut.write(new byte[]{0x1B, 0x64, (byte) lines});
    }

    /** ARGB pixels as a raster image; dark pixels print. */
    public void printImage(int[] argb, int width, int height, int align, boolean dither) throws IOException {
        setAlign(align);
        int bytesPerRow = (width + 7) / 8;
        mOut.write(new byte[]{0x1D, 0x76, 0x30, 0, (byte) bytesPerRow, (byte) (bytesPerRow >> 8), (byte) height, (byte) (height >> 8)});
        byte[] row = new byte[bytesPerRow];
        for (int y = 0; y < height; y++) {
            java.util.Arrays.fill(row, (byte) 0);
            for (int x = 0; x < width; x++) {
                int p = argb[y * width + x];
                int lum = (((p >> 16) & 0xFF) * 30 + ((p >> 8) & 0xFF) * 59 + (p & 0xFF) * 11) / 100;
                if (((p >>> 24) > 127) && lum < 128) row[x / 8] |= (byte) (0x80 >> (x % 8));
            }
            mOut.write(row);
        }
    }

    public void flush() throws IOException {
        mOut.flush();
    }

    public void close() {
    }
}
