package model;

/**
 * Text NfcTagHandler read from the user pages of a tag, up to its first zero byte.
 */
public final class ParsedText {
    public String text;
}
