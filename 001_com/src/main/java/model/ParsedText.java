package model;

/**
 * Text NfcTagHandler read from the first user page of a tag.
 */
public final class ParsedText {
    public String text;
}
