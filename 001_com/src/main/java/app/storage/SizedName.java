/*
 * Pairs a file name with a size in bytes; both fields are public and are set directly.
 */
package app.storage;

public final class SizedName {
    public String fileName;
    public long sizeBytes;
}
