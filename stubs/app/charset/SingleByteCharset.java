// Stand-in for app.charset.SingleByteCharset, a piece of the Bixolon printer SDK (vendor jar, not
// on Maven; the tree holds parts of it in printer/, printer2/, printer3/ and com/bixolon).
package app.charset;

import java.nio.charset.Charset;

/**
 * One of the printer's DOS/Windows code pages, chosen by the number PrinterController gives it
 * (the order follows its code page switch and PrinterCommands.pageNames). The table comes from
 * Java's charset of that name; pages Java lacks (Katakana, Thai, Farsi, Khmer ...) map the byte
 * values to ISO-8859-1.
 */
public class SingleByteCharset extends TableCharset {
    private static final String[] NAMES = {"IBM437", "IBM737", "IBM775", "IBM850", "IBM852", "IBM855", "IBM857", "IBM00858", "IBM860", "IBM862", "IBM863", "IBM864", "IBM865", "IBM866", null, null, null, null, null, null, null, null, null, null, "windows-1250", "windows-1251", "windows-1252", "windows-1253", "windows-1254", "windows-1255"};

    public SingleByteCharset(int page) {
        super("X-PRINTER-CP-" + page, null);
        byte[] all = new byte[256];
        for (int i = 0; i < 256; i++) all[i] = (byte) i;
        String name = page >= 0 && page < NAMES.length ? NAMES[page] : null;
        Charset source = name != null && Charset.isSupported(name) ? Charset.forName(name) : Charset.forName("ISO-8859-1");
        charTable = new String(all, source).toCharArray();
    }
}
