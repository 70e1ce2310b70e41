package app.logout;

import model.ParsedText;

/**
 * Receives what NfcTagHandler got from a tag: the text read, or null after a write.
 */
public interface ConfigListAdapter {
    void onNfcResult(ParsedText value);
}
