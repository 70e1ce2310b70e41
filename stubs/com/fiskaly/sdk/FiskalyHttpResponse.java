/*
 * Stands in for com.fiskaly.sdk.FiskalyHttpResponse of the fiskaly Java SDK (not served on Maven
 * Central): status and raw body of one reply.
 */
package com.fiskaly.sdk;

import java.nio.charset.StandardCharsets;

public class FiskalyHttpResponse {
    public final int status;
    public final byte[] body;

    public FiskalyHttpResponse(int status, byte[] body) {
        this.status = status;
        this.body = body;
    }

    @Override
    public String toString() {
        return "FiskalyHttpResponse{status=" + status + ", body=" + new String(body, StandardCharsets.UTF_8) + "}";
    }
}
