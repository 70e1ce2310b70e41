/*
 * Immutable pair of version and authorisation reference. It is built either through the
 * constructor or through the nested builder, and offers both record-style and getter-style
 * accessors.
 */
package eu.elnerex.mapi.core.payment.preAuthorisation;

public class PreAuthReferenceRequest {
    private String version;
    private String authReference;

    public PreAuthReferenceRequest(String version, String authReference) {
        this.version = version;
        this.authReference = authReference;
    }

    /**
     * Reads through the accessors, so a null field prints as "null".
     */
    public String toString() {
        return "PreAuthReferenceRequest(version=" + version() + ", authReference=" + authReference() + ")";
    }

    public static PreAuthReferenceRequestBuilder builder() {
        return new PreAuthReferenceRequestBuilder();
    }

    public String version() {
        return version;
    }

    public String authReference() {
        return authReference;
    }

    public String getVersion() {
        return version;
    }

    public String getAuthReference() {
        return authReference;
    }

    /**
     * Collects the two values in any order and copies them into a new request on build. The
     * builder keeps its state, so it can build again.
     */
    public static class PreAuthReferenceRequestBuilder {
        private String version;
        private String authReference;

        /**
         * Package-private, so code outside this package gets a builder only through
         * PreAuthReferenceRequest.builder().
         */
        PreAuthReferenceRequestBuilder() {
        }

        public PreAuthReferenceRequestBuilder version(String version) {
            this.version = version;
            return this;
        }

        public PreAuthReferenceRequestBuilder authReference(String authReference) {
            this.authReference = authReference;
            return this;
        }

        /**
         * Any field never set is passed as null, and no checks are made.
         */
        public PreAuthReferenceRequest build() {
            return new PreAuthReferenceRequest(this.version, this.authReference);
        }

        public String toString() {
            return "PreAuthReferenceRequest.PreAuthReferenceRequestBuilder(version=" + this.version + ", authReference=" + this.authReference + ")";
        }
    }
}
