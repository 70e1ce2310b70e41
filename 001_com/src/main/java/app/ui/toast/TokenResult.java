/*
 * Immutable value holding a token string, its expiration timestamp and a response code, with value
 * equality, hashing and a readable toString.
 */
package app.ui.toast;

import app.tutorial.TutorialCallback;

public final class TokenResult {

    public final String token;
    public final long tokenExpirationTimestamp;
    public final int responseCode;

    public TokenResult(String token, long tokenExpirationTimestamp, int responseCode) {
        this.token = token;
        this.tokenExpirationTimestamp = tokenExpirationTimestamp;
        this.responseCode = responseCode;
    }

    /**
     * Returns a new TutorialCallback whose targetHolder is preset to 0L before any caller fills it
     * in.
     */
    public static TutorialCallback builder() {
        TutorialCallback b = new TutorialCallback();
        b.targetHolder = 0L;
        return b;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof TokenResult) {
            TokenResult that = (TokenResult) o;
            // The timestamp is compared exactly as a long, while token is compared null-safely
            // with two nulls matching.
            return (token == null ? that.token == null : token.equals(that.token))
                    && (tokenExpirationTimestamp == that.tokenExpirationTimestamp)
                    && (responseCode == 0 ? that.responseCode == 0 : responseCode == that.responseCode);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int h = 1000003;
        h ^= token == null ? 0 : token.hashCode();
        h *= 1000003;
        // Folds the 64-bit timestamp into 32 bits by XORing its high half onto its low half, as
        // Long.hashCode does; for example 4294967297 (2^32 + 1) gives 1 ^ 1 = 0.
        h ^= (int) ((tokenExpirationTimestamp >>> 32) ^ tokenExpirationTimestamp);
        h *= 1000003;
        h ^= responseCode == 0 ? 0 : responseCode;
        return h;
    }

    @Override
    public String toString() {
        String responseCodeString;
        // Codes 1 to 3 map to OK, BAD_CONFIG and AUTH_ERROR; 0 and any other code print as the
        // text null.
        switch (responseCode) {
            case 1:
                responseCodeString = "OK";
                break;
            case 2:
                responseCodeString = "BAD_CONFIG";
                break;
            case 3:
                responseCodeString = "AUTH_ERROR";
                break;
            default:
                responseCodeString = "null";
        }
        return "TokenResult{"
                + "token=" + token + ", "
                + "tokenExpirationTimestamp=" + tokenExpirationTimestamp + ", "
                + "responseCode=" + responseCodeString + "}";
    }

}
