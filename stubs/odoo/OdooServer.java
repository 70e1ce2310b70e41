/*
 * Stands in for the Odoo server the app syncs with (JSON-RPC over HTTP, the htspos models). Runs on
 * this machine at a free port; the app reaches it through the account's server address (OUser host),
 * as it would any Odoo server. Answers /web/session/authenticate (one login/password; uid, partner,
 * company, name and time zone of the user, uid false for a refused login) and
 * /web/dataset/call_kw/<model>/<method> for search_read, search, read, create, write and unlink over
 * records kept in memory; domains are leaf conditions joined by AND (or by a prefix "|" / "&") with the operators the
 * app sends (=, in, not in, >, >=); any other operator or domain item is refused with an error, as the server refuses an
 * invalid domain. htspos.voucher's get_voucher_data (the voucher check of the pay dialog) answers the
 * stored voucher with the code (an open one before a used one): id, amount, used_at, valid_from and
 * valid_until, false where unset; an unknown code gets an empty answer. Its set_voucher_data (a redemption) marks the
 * voucher with the id used at the time given and answers "yes".
 * Calls without the session cookie get the Odoo "session expired" error (code 100).
 * It never answers an active licence: pos.config records are read back with active_license false,
 * whatever was seeded or written, so the licence check (OdooLogin.isLicenseActiv) keeps refusing.
 */
package odoo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OdooServer {
    private final HttpServer server;
    private final String login;
    private final String password;
    private final Map<String, List<JSONObject>> records = new LinkedHashMap<>();
    private int nextId = 1000;

    public OdooServer(String login, String password) throws IOException {
        this.login = login;
        this.password = password;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The server address to give the app as its Odoo host. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The records of a model (live list: add records to serve them). */
    public synchronized List<JSONObject> records(String model) {
        return records.computeIfAbsent(model, k -> new ArrayList<>());
    }

    private void handle(HttpExchange ex) throws IOException {
        JSONObject answer = new JSONObject();
        try {
            JSONObject request = new JSONObject(read(ex.getRequestBody()));
            answer.put("jsonrpc", "2.0").put("id", request.opt("id"));
            JSONObject params = request.optJSONObject("params");
            String path = ex.getRequestURI().getPath();
            if (path.equals("/web/session/authenticate")) {
                if (login.equals(params.optString("login")) && password.equals(params.optString("password"))) {
                    ex.getResponseHeaders().add("Set-Cookie", "session_id=standin; Path=/");
                    answer.put("result", new JSONObject().put("uid", 2).put("db", params.optString("db"))
                            .put("partner_id", 3).put("company_id", 1).put("name", login)
                            .put("user_context", new JSONObject().put("tz", "Europe/Vienna")));
                } else {
                    answer.put("result", new JSONObject().put("uid", false));
                }
            } else if (!String.valueOf(ex.getRequestHeaders().getFirst("Cookie")).contains("session_id=standin")) {
                answer.put("error", new JSONObject().put("code", 100).put("message", "Odoo Session Expired"));
            } else if (path.startsWith("/web/dataset/call_kw/")) {
                answer.put("result", call(params.getString("model"), params.getString("method"),
                        params.optJSONArray("args"), params.optJSONObject("kwargs")));
            } else {
                answer.put("error", new JSONObject().put("code", 404).put("message", "not found: " + path));
            }
        } catch (Exception e) {
            try {
                answer.put("error", new JSONObject().put("code", 200)
                        .put("data", new JSONObject().put("message", String.valueOf(e))));
            } catch (Exception ignored) {
            }
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized Object call(String model, String method, JSONArray args, JSONObject kwargs) throws Exception {
        if (args == null) args = new JSONArray();
        if (kwargs == null) kwargs = new JSONObject();
        List<JSONObject> list = records(model);
        switch (method) {
            case "search_read":
            case "search": {
                JSONArray domain = kwargs.has("domain") ? kwargs.getJSONArray("domain") : args.optJSONArray(0);
                JSONArray out = new JSONArray();
                int offset = kwargs.optInt("offset", 0), limit = kwargs.optInt("limit", 0), seen = 0;
                for (JSONObject rec : list) {
                    if (!matches(rec, domain) || seen++ < offset) continue;
                    if (limit > 0 && out.length() >= limit) break;
                    out.put(method.equals("search") ? rec.get("id") : answer(model, rec));
                }
                return out;
            }
            case "read": {
                JSONArray out = new JSONArray();
                for (JSONObject rec : list) {
                    if (contains(args.getJSONArray(0), rec.get("id"))) out.put(answer(model, rec));
                }
                return out;
            }
            case "create": {
                JSONObject rec = new JSONObject(args.getJSONObject(0).toString()).put("id", ++nextId);
                list.add(rec);
                return rec.getInt("id");
            }
            case "write": {
                JSONObject values = args.getJSONObject(1);
                for (JSONObject rec : list) {
                    if (!contains(args.getJSONArray(0), rec.get("id"))) continue;
                    for (java.util.Iterator<String> k = values.keys(); k.hasNext(); ) {
                        String key = k.next();
                        rec.put(key, values.get(key));
                    }
                }
                return true;
            }
            case "get_voucher_data":
                if (model.equals("htspos.voucher")) return voucherData(list, args.getString(1));
                throw new IllegalArgumentException("method not served: " + model + "." + method);
            case "set_voucher_data": // the voucher with the id used at the time given (UTC), if one is given
                if (!model.equals("htspos.voucher")) throw new IllegalArgumentException("method not served: " + model + "." + method);
                for (JSONObject rec : list)
                    if (rec.getLong("id") == args.getLong(1) && args.length() > 2) rec.put("used_at", args.get(2));
                return "yes";
            case "unlink":
                JSONArray ids = args.optJSONArray(0);
                list.removeIf(rec -> contains(ids, rec.opt("id")));
                return true;
            default:
                throw new IllegalArgumentException("method not served: " + model + "." + method);
        }
    }

    /** The voucher with the code, an open one (no used_at) before a used one; empty for an unknown code. */
    private static JSONObject voucherData(List<JSONObject> vouchers, String code) throws Exception {
        JSONObject found = null;
        for (JSONObject v : vouchers) {
            if (code.equals(v.optString("code")) && (found == null || unset(v.opt("used_at")) && !unset(found.opt("used_at")))) found = v;
        }
        JSONObject out = new JSONObject();
        if (found == null) return out;
        for (String key : new String[]{"id", "amount", "used_at", "valid_from", "valid_until"}) {
            out.put(key, unset(found.opt(key)) ? false : found.get(key));
        }
        return out;
    }

    private static boolean unset(Object value) {
        return value == null || JSONObject.NULL.equals(value) || Boolean.FALSE.equals(value);
    }

    /** A record as the server answers it: pos.config never with an active licence. */
    private static JSONObject answer(String model, JSONObject rec) throws Exception {
        if (!model.equals("pos.config") || !rec.has("active_license")) return rec;
        return new JSONObject(rec.toString()).put("active_license", false);
    }

    private static boolean matches(JSONObject rec, JSONArray domain) throws Exception {
        if (domain == null) return true;
        int[] pos = {0};
        boolean all = true;
        while (pos[0] < domain.length())
            all &= term(rec, domain, pos);
        return all;
    }

    /** One term of the domain (prefix notation): "|" or "&" with the two terms after it, or a leaf. */
    private static boolean term(JSONObject rec, JSONArray domain, int[] pos) throws Exception {
        Object item = domain.get(pos[0]++);
        if ("|".equals(item) || "&".equals(item)) {
            boolean a = term(rec, domain, pos), b = term(rec, domain, pos);
            return "|".equals(item) ? a || b : a && b;
        }
        {
            JSONArray leaf = item instanceof JSONArray ? (JSONArray) item : null;
            if (leaf == null || leaf.length() != 3) throw new IllegalArgumentException("Invalid domain item: " + item);
            Object value = rec.opt(leaf.getString(0));
            if (value instanceof JSONArray) value = ((JSONArray) value).opt(0); // many2one [id, name]
            Object want = leaf.get(2);
            String op = leaf.getString(1);
            boolean ok;
            switch (op) {
                case "=": ok = same(value, want); break;
                case "in": ok = contains((JSONArray) want, value); break;
                case "not in": ok = !contains((JSONArray) want, value); break;
                case ">": ok = compare(value, want) > 0; break;
                case ">=": ok = compare(value, want) >= 0; break;
                default: throw new IllegalArgumentException("Invalid leaf " + leaf + ": unknown operator " + op);
            }
            return ok;
        }
    }

    /** Orders numbers by value and dates (Odoo's "yyyy-MM-dd HH:mm:ss" text) as text; an empty value is below all. */
    private static int compare(Object value, Object want) {
        if (value == null || Boolean.FALSE.equals(value)) return -1;
        if (value instanceof Number && want instanceof Number) {
            return Double.compare(((Number) value).doubleValue(), ((Number) want).doubleValue());
        }
        return String.valueOf(value).compareTo(String.valueOf(want));
    }

    private static boolean same(Object a, Object b) {
        if (a == null) a = false;
        if (a instanceof Number && b instanceof Number) return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        return String.valueOf(a).equals(String.valueOf(b));
    }

    private static boolean contains(JSONArray list, Object value) {
        if (list == null) return false;
        for (int i = 0; i < list.length(); i++) {
            if (same(value, list.opt(i))) return true;
        }
        return false;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) data.write(buffer, 0, n);
        return data.toString("UTF-8");
    }
}
