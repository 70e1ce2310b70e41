/*
 * Immutable value holding a uri, fid, refresh token, a TokenResult and a response code, compared,
 * hashed and printed by value.
 */
package app.ui.toast;

public final class InstallationResponse {

    public final String uri;
    public final String fid;
    public final String refreshToken;
    public final TokenResult authToken;
    public final int responseCode;

    public InstallationResponse(String uri, String fid, String refreshToken,
                                TokenResult authToken, int responseCode) {
        this.uri = uri;
        this.fid = fid;
        this.refreshToken = refreshToken;
        this.authToken = authToken;
        this.responseCode = responseCode;
    }
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof InstallationResponse) {
            InstallationResponse that = (InstallationResponse) o;
            // A responseCode of 0 counts as unset and equals only another 0; nonzero codes are
            // compared by value.
            return (uri == null ? that.uri == null : uri.equals(that.uri))
                    && (fid == null ? that.fid == null : fid.equals(that.fid))
                    && (refreshToken == null ? that.refreshToken == null : refreshToken.equals(that.refreshToken))
                    && (authToken == null ? that.authToken == null : authToken.equals(that.authToken))
                    && (responseCode == 0 ? that.responseCode == 0 : responseCode == that.responseCode);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Starts at 1000003, XORs in each field's hash (0 for null) and multiplies by 1000003
        // between fields, letting int overflow wrap; it reads the same fields equals compares, so
        // equal responses hash alike.
        int h = 1000003;
        h ^= uri == null ? 0 : uri.hashCode();
        h *= 1000003;
        h ^= fid == null ? 0 : fid.hashCode();
        h *= 1000003;
        h ^= refreshToken == null ? 0 : refreshToken.hashCode();
        h *= 1000003;
        h ^= authToken == null ? 0 : authToken.hashCode();
        h *= 1000003;
        h ^= responseCode == 0 ? 0 : responseCode;
        return h;
    }

    @Override
    public String toString() {
        String responseCodeString;
        // Only 1 and 2 have names here; 0, 3 and any other code print as the text null, whereas
        // TokenResult also names 3.
        switch (responseCode) {
            case 1:
                responseCodeString = "OK";
                break;
            case 2:
                responseCodeString = "BAD_CONFIG";
                break;
            default:
                responseCodeString = "null";
        }
        // Fields are concatenated directly, so a null field appears as null and authToken is
        // rendered by TokenResult.toString.
        return "InstallationResponse{"
                + "uri=" + uri + ", "
                + "fid=" + fid + ", "
                + "refreshToken=" + refreshToken + ", "
                + "authToken=" + authToken + ", "
                + "responseCode=" + responseCodeString + "}";
    }

}
