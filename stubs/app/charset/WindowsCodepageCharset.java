// Stand-in for app.charset.WindowsCodepageCharset, a piece of the Bixolon printer SDK (vendor jar, not on Maven; the tree
// holds parts of it in printer/, printer2/, printer3/ and com/bixolon).
package app.charset;

import java.nio.charset.Charset;

/**
 * One of the SDK's Windows code pages, chosen by number (0 = 1256, 1 = 1257, 2 = 1258, as PrinterController uses them). The
 * stand-in takes the table from Java's own charset of that name.
 */
public class WindowsCodepageCharset extends TableCharset {
    private static final String[] NAMES = {"windows-1256", "windows-1257", "windows-1258"};

    public WindowsCodepageCharset(int page) {
        super("X-PRINTER-" + NAMES[page], null);
        byte[] all = new byte[256];
        for (int i = 0; i < 256; i++) all[i] = (byte) i;
        String text = new String(all, Charset.forName(NAMES[page]));
        charTable = text.toCharArray();
    }
}
