// Stand-in for app.charset.SingleByteCharset, a piece of the Bixolon printer SDK (vendor jar, not on Maven; the tree
// holds parts of it in printer/, printer2/, printer3/ and com/bixolon).
package app.charset;

/**
 * One of the SDK's printer code pages, chosen by number. The stand-in has no code page tables:
 * every number maps the 256 byte values to the same ISO-8859-1 characters.
 */
public class SingleByteCharset extends TableCharset {
    public SingleByteCharset(int page) {
        super("X-PRINTER-CP-" + page, null);
        charTable = new char[256];
        for (int i = 0; i < 256; i++) charTable[i] = (char) i;
    }
}
