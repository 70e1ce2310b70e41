/*
 * Sends JSON-RPC calls to the user's Odoo server over HttpURLConnection and turns the answers into
 * OdooResult, List and plain Java values. Each public call builds call_kw parameters and goes
 * through call. call looks up a session cookie in a static map shared by every instance and keyed
 * by host and user, and logs in first when none is stored. When a session has expired, call drops
 * the cookie and tries once more with a new login. login stores a fresh session and hands back the
 * server's login answer.
 */
package com.branovex.core.orm;

import android.content.Context;

import com.branovex.core.rpc.helper.OArguments;
import com.branovex.core.rpc.helper.ODomain;
import com.branovex.core.rpc.helper.utils.gson.OdooResult;
import com.branovex.core.support.OUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Calls on the Odoo server of the user (JSON-RPC over HTTP): one login per user opens a session
 * whose cookie goes with every later call.
 */
public class ServerDataHelper {
    public static final String TAG = ServerDataHelper.class.getSimpleName();
    /**
     * Holds the session cookie per "host|androidName". It is static so that every helper of the
     * same user reuses one login, and access is synchronized on the map itself.
     */
    private static final Map<String, String> sSessions = new HashMap<>();
    private final Context mContext;
    private final OModel mModel;
    private final OUser mUser;

    public ServerDataHelper(Context context, OModel model, OUser user) {
        mContext = context;
        mModel = model;
        mUser = user;
    }

    /** Calls a method of the model with positional arguments; failures come as IllegalStateException. */
    public Object callMethod(String method, OArguments arguments) {
        try {
            // Uses the model of this helper, and the kwargs are always empty here.
            return callMethod(mModel.getModelName(), method, arguments.get(), new JSONObject());
        } catch (Exception e) {
            // Any failure, whether network, JSON or server error, is rethrown unchecked with the
            // method name in the message.
            throw new IllegalStateException(method + " failed", e);
        }
    }

    public Object callMethod(String model, String method, JSONArray args, JSONObject kwargs) throws Exception {
        JSONObject params = new JSONObject();
        params.put("model", model);
        params.put("method", method);
        params.put("args", args);
        params.put("kwargs", kwargs);
        // The model and method also appear in the URL path; the answer's result member is
        // converted by toJava.
        return toJava(call("/web/dataset/call_kw/" + model + "/" + method, params));
    }

    /** Records of the model matching the domain, with the given fields (all when null). */
    public List<OdooResult> searchRead(ODomain domain, List<String> fields, int offset, int limit) throws Exception {
        JSONObject kwargs = new JSONObject();
        // A null domain is sent as an empty domain array.
        kwargs.put("domain", domain != null ? domain.getArray() : new JSONArray());
        if (fields != null) kwargs.put("fields", new JSONArray(fields));
        kwargs.put("offset", offset);
        // A limit of 0 or less sends no limit key at all, just as null fields sends no fields key.
        if (limit > 0) kwargs.put("limit", limit);
        Object result = callMethod(mModel.getModelName(), "search_read", new JSONArray(), kwargs);
        List<OdooResult> records = new ArrayList<>();
        // An answer that is not a list yields an empty list, and list items that are not objects
        // are dropped.
        if (result instanceof List) {
            for (Object item : (List<?>) result) {
                if (item instanceof OdooResult) records.add((OdooResult) item);
            }
        }
        return records;
    }

    /** Server ids of the model matching the domain. */
    public List<Integer> searchIds(ODomain domain) throws Exception {
        // search takes the domain as its only positional argument, so args becomes [domain].
        JSONArray args = new JSONArray().put(domain != null ? domain.getArray() : new JSONArray());
        Object result = callMethod(mModel.getModelName(), "search", args, new JSONObject());
        List<Integer> ids = new ArrayList<>();
        if (result instanceof List) {
            for (Object id : (List<?>) result) ids.add(((Number) id).intValue());
        }
        return ids;
    }

    public int create(JSONObject values) throws Exception {
        Object id = callMethod(mModel.getModelName(), "create", new JSONArray().put(values), new JSONObject());
        // Returns 0 as "no id" when the answer is not a number.
        return id instanceof Number ? ((Number) id).intValue() : 0;
    }

    public boolean write(int id, JSONObject values) throws Exception {
        // The positional arguments are [[id], values]: first the list of ids, then the values to
        // write.
        JSONArray args = new JSONArray().put(new JSONArray().put(id)).put(values);
        // Returns true only when the server answers exactly true.
        return Boolean.TRUE.equals(callMethod(mModel.getModelName(), "write", args, new JSONObject()));
    }

    public boolean unlink(int id) throws Exception {
        JSONArray args = new JSONArray().put(new JSONArray().put(id));
        return Boolean.TRUE.equals(callMethod(mModel.getModelName(), "unlink", args, new JSONObject()));
    }

    private Object call(String path, JSONObject params) throws Exception {
        return call(path, params, true);
    }

    private Object call(String path, JSONObject params, boolean retry) throws Exception {
        // Uses the same key as login, so a session stored there is found here.
        String key = mUser.getHost() + "|" + mUser.getAndroidName();
        String session;
        synchronized (sSessions) {
            session = sSessions.get(key);
        }
        // When no session is stored, the user logs in first and the cookie is kept for later
        // calls.
        if (session == null) {
            session = authenticate();
            synchronized (sSessions) {
                sSessions.put(key, session);
            }
        }
        JSONObject answer = post(path, params, session, null);
        if (answer.has("error")) {
            JSONObject error = answer.getJSONObject("error");
            if (retry && error.optInt("code") == 100) { // session expired: log in again once
                synchronized (sSessions) {
                    sSessions.remove(key);
                }
                // Passing retry as false stops a second expiry from looping; the recursive call
                // finds no session and logs in again.
                return call(path, params, false);
            }
            JSONObject data = error.optJSONObject("data");
            // Other errors, or a second expiry, throw with the server's data.message when it is
            // given, and otherwise with the whole error object.
            throw new IOException(data != null ? data.optString("message", error.toString()) : error.toString());
        }
        // A missing result gives null from opt.
        return answer.opt("result");
    }

    /**
     * Logs the user in on the server (a new session for the later calls) and returns the server's
     * answer: uid, partner_id, company_id, name and user_context. A refused login throws.
     */
    public OdooResult login() throws Exception {
        // A one-element array serves as an out parameter, so authenticate can return both the
        // cookie and the server's answer.
        OdooResult[] result = new OdooResult[1];
        String session = authenticate(result);
        synchronized (sSessions) {
            sSessions.put(mUser.getHost() + "|" + mUser.getAndroidName(), session);
        }
        return result[0];
    }

    private String authenticate() throws Exception {
        return authenticate(new OdooResult[1]);
    }

    /** Logs the user in and returns the session cookie; the server's answer goes to resultOut. */
    private String authenticate(OdooResult[] resultOut) throws Exception {
        JSONObject params = new JSONObject();
        params.put("db", mUser.getDatabase());
        params.put("login", mUser.getUsername());
        params.put("password", mUser.getPassword());
        String[] cookie = new String[1];
        JSONObject answer = post("/web/session/authenticate", params, null, cookie);
        // A refused login answers with uid false instead of a number, which is why uid is checked
        // for Boolean.
        if (answer.has("error") || answer.optJSONObject("result") == null
                || answer.getJSONObject("result").opt("uid") instanceof Boolean) {
            throw new IOException("Odoo login failed for " + mUser.getAndroidName());
        }
        resultOut[0] = (OdooResult) toJava(answer.getJSONObject("result"));
        // The cookie is null when the server sent no Set-Cookie header; later calls then send no
        // Cookie header.
        return cookie[0];
    }

    private JSONObject post(String path, JSONObject params, String session, String[] cookieOut) throws IOException, JSONException {
        JSONObject body = new JSONObject();
        body.put("jsonrpc", "2.0");
        body.put("method", "call");
        body.put("params", params);
        // The current time in milliseconds serves as the request id; the id in the answer is not
        // checked.
        body.put("id", System.currentTimeMillis());
        HttpURLConnection con = (HttpURLConnection) new URL(hostUrl() + path).openConnection();
        try {
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setConnectTimeout(30000);
            // Allows 30 s to connect and 120 s to read the answer.
            con.setReadTimeout(120000);
            con.setRequestProperty("Content-Type", "application/json");
            if (session != null) con.setRequestProperty("Cookie", session);
            try (OutputStream out = con.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (cookieOut != null) {
                String setCookie = con.getHeaderField("Set-Cookie");
                // Keeps only the name=value pair before the first ';', so "session_id=x; Path=/"
                // gives "session_id=x". Only one Set-Cookie header is read.
                cookieOut[0] = setCookie != null ? setCookie.split(";")[0] : null;
            }
            // getInputStream throws IOException for an HTTP error status, so such answers never
            // reach the JSON parse.
            try (InputStream in = con.getInputStream()) {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) data.write(buffer, 0, n);
                return new JSONObject(data.toString("UTF-8"));
            }
        } finally {
            con.disconnect();
        }
    }

    private String hostUrl() {
        String host = mUser.getHost();
        if (!host.startsWith("http://") && !host.startsWith("https://")) host = "http://" + host;
        return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }

    /** JSON answers as OdooResult (objects), List (arrays) and plain values. */
    public static Object toJava(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            OdooResult result = new OdooResult();
            JSONObject obj = (JSONObject) json;
            for (Iterator<String> keys = obj.keys(); keys.hasNext(); ) {
                String key = keys.next();
                result.put(key, toJava(obj.get(key)));
            }
            return result;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(toJava(((JSONArray) json).get(i)));
            return list;
        }
        // Recurses through nested objects and arrays. JSONObject.NULL becomes Java null, and other
        // leaves such as strings, numbers and booleans pass through unchanged.
        return json == JSONObject.NULL ? null : json;
    }
}
