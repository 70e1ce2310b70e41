/*
 * Stands in for com.fiskaly.sdk.FiskalyHttpClient of the fiskaly Java SDK (not served on Maven
 * Central). Talks HTTP to the base URL it is given: POST {base}/auth with api_key/api_secret for a
 * bearer token, then JSON requests with that token; a 401 renews the token once. Replies of 400 and
 * above become FiskalyHttpException.
 */
package com.fiskaly.sdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class FiskalyHttpClient {
    private static final int TIMEOUT = 15000;
    private final String apiKey;
    private final String apiSecret;
    private final String baseUrl;
    private String accessToken;

    public FiskalyHttpClient(String apiKey, String apiSecret, String baseUrl) {
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
    }

    public FiskalyHttpResponse request(String method, String path)
            throws FiskalyClientException, FiskalyHttpException, FiskalyHttpTimeoutException {
        return request(method, path, null, null);
    }

    public FiskalyHttpResponse request(String method, String path, byte[] body)
            throws FiskalyClientException, FiskalyHttpException, FiskalyHttpTimeoutException {
        return request(method, path, body, null);
    }

    public FiskalyHttpResponse request(String method, String path, byte[] body, Map<?, ?> query)
            throws FiskalyClientException, FiskalyHttpException, FiskalyHttpTimeoutException {
        StringBuilder url = new StringBuilder(baseUrl).append(path);
        if (query != null && !query.isEmpty()) {
            char sep = '?';
            for (Map.Entry<?, ?> e : query.entrySet()) {
                try {
                    url.append(sep).append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                } catch (IOException ex) {
                    throw new FiskalyClientException(ex.getMessage());
                }
                sep = '&';
            }
        }
        if (accessToken == null) {
            authenticate();
        }
        FiskalyHttpResponse res = send(method, url.toString(), body, accessToken);
        if (res.status == 401) {
            authenticate();
            res = send(method, url.toString(), body, accessToken);
        }
        if (res.status >= 400) {
            throw toException(res);
        }
        return res;
    }

    private void authenticate() throws FiskalyClientException, FiskalyHttpException, FiskalyHttpTimeoutException {
        try {
            JSONObject auth = new JSONObject();
            auth.put("api_key", apiKey);
            auth.put("api_secret", apiSecret);
            FiskalyHttpResponse res = send("POST", baseUrl + "/auth", auth.toString().getBytes(StandardCharsets.UTF_8), null);
            if (res.status >= 400) {
                throw toException(res);
            }
            accessToken = new JSONObject(new String(res.body, StandardCharsets.UTF_8)).getString("access_token");
        } catch (JSONException e) {
            throw new FiskalyClientException("auth: " + e.getMessage());
        }
    }

    private static FiskalyHttpException toException(FiskalyHttpResponse res) {
        String error = null;
        String code = null;
        String message = null;
        try {
            JSONObject json = new JSONObject(new String(res.body, StandardCharsets.UTF_8));
            error = json.optString("error", null);
            code = json.optString("code", null);
            message = json.optString("message", null);
        } catch (JSONException e) {
            message = new String(res.body, StandardCharsets.UTF_8);
        }
        return new FiskalyHttpException(res.status, error, code, message);
    }

    private static FiskalyHttpResponse send(String method, String url, byte[] body, String token)
            throws FiskalyClientException, FiskalyHttpTimeoutException {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(TIMEOUT);
            con.setReadTimeout(TIMEOUT);
            con.setRequestMethod(method);
            con.setRequestProperty("Content-Type", "application/json");
            if (token != null) {
                con.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (body != null) {
                con.setDoOutput(true);
                try (OutputStream os = con.getOutputStream()) {
                    os.write(body);
                }
            }
            int status = con.getResponseCode();
            InputStream is = status >= 400 ? con.getErrorStream() : con.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            if (is != null) {
                try (InputStream in = is) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        bos.write(buf, 0, n);
                    }
                }
            }
            con.disconnect();
            return new FiskalyHttpResponse(status, bos.toByteArray());
        } catch (SocketTimeoutException e) {
            throw new FiskalyHttpTimeoutException(e.getMessage());
        } catch (IOException e) {
            throw new FiskalyClientException(e.getMessage());
        }
    }
}
