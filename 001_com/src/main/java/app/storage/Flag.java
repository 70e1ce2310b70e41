package app.storage;

/**
 * Mutable boolean holder that starts disabled until it is set.
 */
public final class Flag {
    /**
     * Flag representing a boolean.
     */
    public boolean value = false;
}
