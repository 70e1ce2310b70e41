package app.display;

import java.util.NoSuchElementException;
import java.util.Vector;

// The fields are shared: as presentation registry they hold the last id, the active id,
// the presentations and the handler; as tokenizer they hold the position, the end,
// the text and the pushed-back tokens.
public final class PresentationRegistry {
    public int idCounter;
    public Object handler;
    public Object presentations;
    public static volatile PresentationRegistry instance;
    public int activeId;

    // Check if there are more tokens available from this tokenizer's string.
    // return true if there are more tokens, otherwise false.
    public boolean hasMoreTokens() {
        // Pushed-back tokens come out before any text is read, the last pushed first.
        Vector v = (Vector) handler;
        if (v.size() > 0) { return true;}
        // Skip over whitespace.
        while (idCounter < activeId && Character.isWhitespace(((String) this.presentations).charAt(idCounter))) idCounter++;
        return (idCounter < activeId);
    }

    // Returns the next token from this string tokenizer.
    // return      the next token from this string tokenizer.
    // throws NoSuchElementException - if there are no more tokens in this tokenizer's string.
    public String nextToken() {
        Vector v = (Vector) handler;
        int size = v.size();
        String result;
        if (size > 0) {result = (String) v.elementAt(size - 1); v.removeElementAt(size - 1); return result;}
        // Skip over whitespace.
        while (idCounter < activeId && Character.isWhitespace(((String) presentations).charAt(idCounter))) idCounter++;
        // If we are at the end of the string, throw an exception.
        int start = idCounter;
        // idCounter is the read position and activeId the exclusive end of the text.
        if (start >= activeId) { throw new NoSuchElementException(); }
        String text = (String) presentations;

        boolean containsQuote = false;

        char c = text.charAt(start);
        // Inside quotes a backslash keeps the next character and is then dropped. For example
        // "a\"b" yields a"b.
        if (c == '"') {
            // Skip over quoted string until next quote.
            idCounter++;
            while (idCounter < activeId) {
                c = text.charAt(idCounter++);
                if (c == '\\') {
                    containsQuote = true;
                    // Skipping the escaped character stops an escaped quote from ending the token.
                    if (idCounter < activeId) idCounter++;
                } else if (c == '"') {
                    result = null;
                    // strip backslashes from the extracted string, if any.
                    if (containsQuote) {
                        StringBuffer sb = new StringBuffer();
                        for (int i = start + 1; i < (idCounter - 1); i++) {
                            char quotedChar = text.charAt(i);
                            if (quotedChar == '\\') quotedChar = text.charAt(++i);
                            sb.append(quotedChar);
                        }
                        result = sb.toString();
                    } else result = text.substring(start + 1, idCounter - 1);
                    return result;
                }
            }
            // An unterminated quote returns the rest of the text with its opening quote. For
            // example "abc with no closing quote yields "abc.
            result = text.substring(start, idCounter);
        } else if ("=".indexOf(c) >= 0) {
            // '=' is a token of its own.
            idCounter++;
            // '=' is always one character, so key=value gives key, = and value.
            result = text.substring(start, idCounter);
        } else {
            // Read up to the next '=' or whitespace.
            while (idCounter < activeId) {

                c = text.charAt(idCounter);
                // Stops before '=', which leaves it as the next token.
                if (("=".indexOf(c) > -1 || Character.isWhitespace(text.charAt(idCounter)))) break;
                idCounter++;
            }
            result = text.substring(start, idCounter);
        }
        return result;
    }
}
