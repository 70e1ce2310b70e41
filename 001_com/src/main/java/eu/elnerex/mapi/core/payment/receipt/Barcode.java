/*
 * Value holder for a barcode's type, number, bitmap and bitmap hash, with paired accessor styles.
 */
package eu.elnerex.mapi.core.payment.receipt;

public class Barcode {
    private String type;
    private String nr;
    private String bitmap;
    private String bitmapHash;

    /**
     * All four strings are stored as given. The hash is not computed or checked against the bitmap
     * here, so callers must keep the two consistent.
     */
    public Barcode(String type, String nr, String bitmap, String bitmapHash) {
        this.type = type;
        this.nr = nr;
        this.bitmap = bitmap;
        this.bitmapHash = bitmapHash;
    }

    public String type() {
        return type;
    }

    public String nr() {
        return nr;
    }

    public String bitmap() {
        return bitmap;
    }

    public String bitmapHash() {
        return bitmapHash;
    }

    public String getType() {
        return type;
    }

    public String getNr() {
        return nr;
    }

    public String getBitmap() {
        return bitmap;
    }

    public String getBitmapHash() {
        return bitmapHash;
    }
}
