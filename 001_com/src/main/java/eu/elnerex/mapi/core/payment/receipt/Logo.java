/*
 * Value holder for a named logo bitmap and its hash, exposed through both accessor styles.
 */
package eu.elnerex.mapi.core.payment.receipt;

public class Logo {
    private String name;
    private String bitmap;
    private String bitmapHash;

    /**
     * Stores the values unchecked. Keeping bitmap and bitmapHash in agreement is left to the
     * caller.
     */
    public Logo(String name, String bitmap, String bitmapHash) {
        this.name = name;
        this.bitmap = bitmap;
        this.bitmapHash = bitmapHash;
    }

    public String name() {
        return name;
    }

    public String bitmap() {
        return bitmap;
    }

    public String bitmapHash() {
        return bitmapHash;
    }

    public String getName() {
        return name;
    }

    public String getBitmap() {
        return bitmap;
    }

    public String getBitmapHash() {
        return bitmapHash;
    }
}
