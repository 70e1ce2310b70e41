/*
 * Collects drawing commands per page as PDF content-stream text, with fonts and images kept in
 * lists shared by all pages; nothing is laid out as a file until asString. asString numbers the
 * objects (catalog, page tree, fonts, images, then a page and its content per page), writes them
 * while recording each byte offset and ends with the xref table and trailer built from those
 * offsets. Every page gets the same resource dictionary, so a font or image name valid on one page
 * is valid on all.
 */
package com.velralor.shareddb.printer.apwlibrary;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.Deflater;

/**
 * Writes a PDF (1.4) page by page in the manner of the Android PDF Writer (APW): coordinates in
 * points from the bottom left, Type1 standard fonts, lines and RGB images. asString returns the
 * document with one char per byte (ISO-8859-1).
 */
public class PDFWriter {

    /**
     * Content streams are encoded with windows-1252 so text matches the WinAnsiEncoding font
     * setting byte for byte.
     */
    private static final Charset WIN_ANSI = Charset.forName("windows-1252");

    private final int mPageWidth;
    private final int mPageHeight;
    /**
     * One content stream per page; mCurrentPage indexes the one that draw calls append to.
     */
    private final List<StringBuilder> mPages = new ArrayList<>();
    /**
     * Font dictionaries as text, kept unique by exact string; the entry at index i becomes
     * resource /F(i+1).
     */
    private final List<String> mFonts = new ArrayList<>();
    /**
     * One entry per draw call, even for the same bitmap drawn twice; entry i becomes resource
     * /Im(i+1).
     */
    private final List<Bitmap> mImages = new ArrayList<>();
    private int mCurrentPage;
    /**
     * -1 until setFont is called; addText then falls back to Times-Roman.
     */
    private int mCurrentFont = -1;

    public PDFWriter(int pageWidth, int pageHeight) {
        mPageWidth = pageWidth;
        mPageHeight = pageHeight;
        // A writer therefore always has at least one page, and it is current.
        newPage();
    }

    public void newPage() {
        mPages.add(new StringBuilder());
        mCurrentPage = mPages.size() - 1;
    }

    /**
     * Page numbers count from 0.
     */
    public void setCurrentPage(int pageNumber) {
        // Must be below getPageCount, or the next draw call fails in List.get.
        mCurrentPage = pageNumber;
    }

    public int getPageCount() {
        return mPages.size();
    }

    public void setFont(String subType, String baseFont) {
        setFont(subType, baseFont, null);
    }

    public void setFont(String subType, String baseFont, String encoding) {
        String font = "<< /Type /Font /Subtype /" + subType + " /BaseFont /" + baseFont
                + (encoding != null ? " /Encoding /" + encoding : "") + " >>";
        // An identical dictionary string reuses its index, so setting the same font again adds no
        // resource.
        int index = mFonts.indexOf(font);
        if (index < 0) {
            mFonts.add(font);
            index = mFonts.size() - 1;
        }
        mCurrentFont = index;
    }

    private StringBuilder page() {
        return mPages.get(mCurrentPage);
    }

    public void addText(int leftPosition, int topPositionFromBottom, int fontSize, String text) {
        if (mCurrentFont < 0) {
            setFont("Type1", "Times-Roman", "WinAnsiEncoding");
        }
        // Example: font index 0, size 12 at 72,700 appends "BT /F1 12 Tf 72 700 Td (Hi) Tj ET".
        page().append("BT /F").append(mCurrentFont + 1).append(' ').append(fontSize).append(" Tf ")
                .append(leftPosition).append(' ').append(topPositionFromBottom).append(" Td (")
                .append(escape(text)).append(") Tj ET\n");
    }

    public void addLine(int fromLeft, int fromBottom, int toLeft, int toBottom) {
        // m moves to the start point, l adds the line and S strokes it.
        page().append(fromLeft).append(' ').append(fromBottom).append(" m ")
                .append(toLeft).append(' ').append(toBottom).append(" l S\n");
    }

    /**
     * The bitmap one point per pixel, its lower left corner at the given position.
     */
    public void addImage(int fromLeft, int fromBottom, Bitmap bitmap) {
        drawImage(fromLeft, fromBottom, bitmap.getWidth(), bitmap.getHeight(), bitmap);
    }

    /**
     * The bitmap fitted into width x height with its proportions kept; it is stored resampled by
     * scale.
     */
    public void addImageKeepRatioScale(int fromLeft, int fromBottom, int width, int height, Bitmap bitmap, float scale) {
        float imageRatio = (float) bitmap.getWidth() / bitmap.getHeight();
        float boxRatio = (float) width / height;
        int w = width;
        int h = height;
        // Example: a 200x100 bitmap (ratio 2) in a 100x100 box keeps w 100 and gets h = round(100
        // / 2) = 50; a 100x200 bitmap (ratio 0.5) gets w = 50 instead.
        if (imageRatio < boxRatio) {
            w = Math.round(height * imageRatio);
        } else {
            h = Math.round(width / imageRatio);
        }
        Bitmap stored = bitmap;
        // scale changes only the stored pixels, not the drawn size; 0.5 on a 200x100 bitmap stores
        // 100x50 pixels drawn into the fitted box, while scale 1 or not above 0 stores the bitmap
        // as it is.
        if (scale > 0 && scale != 1f) {
            stored = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        drawImage(fromLeft, fromBottom, w, h, stored);
    }

    private void drawImage(int x, int y, int w, int h, Bitmap bitmap) {
        mImages.add(bitmap);
        // The cm matrix stretches the unit image square to w by h at x,y; the name uses the list
        // size after the add, so the first image is /Im1, as asString numbers them.
        page().append("q ").append(w).append(" 0 0 ").append(h).append(' ').append(x).append(' ').append(y)
                .append(" cm /Im").append(mImages.size()).append(" Do Q\n");
    }

    private static String escape(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            // Parentheses and backslash delimit or escape PDF literal strings, so each gets a
            // backslash before it.
            if (c == '(' || c == ')' || c == '\\') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Text bytes are windows-1252 (WinAnsiEncoding); image data is Flate-compressed RGB.
     */
    public String asString() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        // The second line carries high bytes to mark the file as binary; write encodes ISO-8859-1,
        // so each char becomes exactly one byte.
        write(out, "%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");

        // object numbers: 1 catalog, 2 pages, then fonts, images, and per page its page and content
        int firstFont = 3;
        // Example: 2 fonts, 1 image and 2 pages give fonts 3 and 4, image 5, pages 6 and 8 with
        // contents 7 and 9.
        int firstImage = firstFont + mFonts.size();
        int firstPage = firstImage + mImages.size();

        // Offsets are added in object-number order, which the xref needs because it lists entries
        // consecutively.
        offsets.add(out.size());
        write(out, "1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");

        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < mPages.size(); i++) {
            kids.append(firstPage + 2 * i).append(" 0 R ");
        }
        offsets.add(out.size());
        write(out, "2 0 obj\n<< /Type /Pages /Kids [" + kids + "] /Count " + mPages.size() + " >>\nendobj\n");

        // A single resource dictionary holding every font and image, reused for every page.
        StringBuilder resources = new StringBuilder("<< /Font << ");
        for (int i = 0; i < mFonts.size(); i++) {
            offsets.add(out.size());
            write(out, (firstFont + i) + " 0 obj\n" + mFonts.get(i) + "\nendobj\n");
            resources.append("/F").append(i + 1).append(' ').append(firstFont + i).append(" 0 R ");
        }
        resources.append(">> /XObject << ");
        for (int i = 0; i < mImages.size(); i++) {
            Bitmap bm = mImages.get(i);
            // Three bytes per pixel, compressed, so /Length is the compressed size while Width and
            // Height come from the bitmap.
            byte[] data = deflate(rgb(bm));
            offsets.add(out.size());
            write(out, (firstImage + i) + " 0 obj\n<< /Type /XObject /Subtype /Image /Width " + bm.getWidth()
                    + " /Height " + bm.getHeight() + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length "
                    + data.length + " >>\nstream\n");
            out.write(data, 0, data.length);
            write(out, "\nendstream\nendobj\n");
            resources.append("/Im").append(i + 1).append(' ').append(firstImage + i).append(" 0 R ");
        }
        resources.append(">> >>");

        for (int i = 0; i < mPages.size(); i++) {
            int pageObj = firstPage + 2 * i;
            offsets.add(out.size());
            write(out, pageObj + " 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + mPageWidth + " " + mPageHeight
                    + "] /Resources " + resources + " /Contents " + (pageObj + 1) + " 0 R >>\nendobj\n");
            // /Length must count bytes, so it is taken from the encoded array, not the string.
            byte[] content = mPages.get(i).toString().getBytes(WIN_ANSI);
            offsets.add(out.size());
            write(out, (pageObj + 1) + " 0 obj\n<< /Length " + content.length + " >>\nstream\n");
            out.write(content, 0, content.length);
            write(out, "endstream\nendobj\n");
        }

        int xref = out.size();
        // Entry 0 is the free-list head; each entry is exactly 20 bytes, as the 10-digit offset
        // format ensures.
        StringBuilder sb = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            sb.append(String.format(Locale.US, "%010d 00000 n \n", offset));
        }
        sb.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        write(out, sb.toString());
        // ISO-8859-1 maps each byte to one char, so the bytes survive only if the caller encodes
        // the string back with ISO-8859-1.
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
    }

    private static byte[] rgb(Bitmap bm) {
        int w = bm.getWidth();
        int h = bm.getHeight();
        int[] pixels = new int[w * h];
        bm.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] data = new byte[w * h * 3];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Unsigned shift gives alpha 0 to 255. Example: red at alpha 128 gives r = 255 * 128 /
            // 255 + 127 = 255 and g = b = 127.
            int alpha = (p >>> 24);
            // transparent pixels on white paper
            int r = ((p >> 16) & 0xff) * alpha / 255 + 255 - alpha;
            int g = ((p >> 8) & 0xff) * alpha / 255 + 255 - alpha;
            int b = (p & 0xff) * alpha / 255 + 255 - alpha;
            data[3 * i] = (byte) r;
            data[3 * i + 1] = (byte) g;
            data[3 * i + 2] = (byte) b;
        }
        return data;
    }

    private static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Repeats until all input is compressed, since one deflate call fills at most the
        // 8192-byte buffer.
        while (!deflater.finished()) {
            int n = deflater.deflate(buf);
            out.write(buf, 0, n);
        }
        // end releases the Deflater's native memory.
        deflater.end();
        return out.toByteArray();
    }
}
