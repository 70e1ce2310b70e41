/*
 * A plain holder pairing a code byte with an active flag.
 */
package app.bluetooth.protocol;

public final class ResponseFlags {
    public byte code;
    public boolean active;
}
