package app.dialogs;

/**
 * What AuthenticationDialog hands to DialogTask for the user check: the PIN (count), whether the
 * temporary database is read (enabled) and the NFC/addimat code (text, null for a keypad PIN).
 */
public final class ValueHolder {
    public int count;
    public boolean enabled;
    public String text;
}
