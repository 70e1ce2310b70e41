/*
 * Stands in for the fiskaly KassenSichV cloud TSE API v2 (kassensichv-middleware.fiskaly.com/api/v2) that
 * TSEFiskalyOnlineDeviceV2 talks to. Runs on this machine at a free port; the app reaches it through its TSE
 * API address setting (posConfigTSEApiUrl = url(), copied at the start into ServicePreferencesNew TSEApiUrl). Answers, as the app calls them: POST /auth
 * (api_key/api_secret -> access_token; other calls need that bearer token, else 401 E_UNAUTHORIZED),
 * GET /tss/{id} (the TSS with its counters), GET /tss/{id}/client, PUT and GET /tss/{id}/client/{id},
 * PUT /tss/{id}/tx/{id}?tx_revision=n (a transaction's next revision: ACTIVE starts it with the next
 * transaction number, FINISHED or CANCELLED ends it; a wrong revision or an update of an ended transaction
 * is refused), GET /tss/{id}/tx/{id} and GET /tss/{id}/tx?states[0]=.. . Each revision is logged and signed
 * by the TSS with its own EC key (SHA256withECDSA over the TSS serial, operation, transaction number,
 * signature counter, log time and the schema), which counts the TSS's signature counter up.
 * Errors are fiskaly's JSON errors: {status_code, error, code, message}.
 */
package fiskaly;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FiskalyServer {
    private final HttpServer server;
    private final String apiKey;
    private final String apiSecret;
    private final String token = UUID.randomUUID().toString();
    private final Map<String, Tss> tss = new LinkedHashMap<>();

    /** One TSS: its key pair, counters, clients and transactions. */
    public static final class Tss {
        final String id;
        final String serial;
        final KeyPair keys;
        long signatureCounter;
        long transactionCounter;
        final Map<String, JSONObject> clients = new LinkedHashMap<>();
        public final Map<String, JSONObject> transactions = new LinkedHashMap<>();

        Tss(String id) throws Exception {
            this.id = id;
            KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
            gen.initialize(new ECGenParameterSpec("secp256r1"));
            keys = gen.generateKeyPair();
            serial = hex(java.security.MessageDigest.getInstance("SHA-256").digest(keys.getPublic().getEncoded()));
        }

        String publicKey() {
            return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        }
    }

    public FiskalyServer(String apiKey, String apiSecret) throws IOException {
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/v2", this::handle);
        server.start();
    }

    /** The base address to give the app as its TSE API address. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v2";
    }

    public void stop() {
        server.stop(0);
    }

    /** Creates an initialised TSS under this id (as the fiskaly dashboard does). */
    public synchronized Tss createTss(String id) throws Exception {
        Tss t = new Tss(id);
        tss.put(id, t);
        return t;
    }

    /** Verifies a transaction revision's signature with the TSS's public key. */
    public static boolean verify(Tss t, JSONObject tx) throws Exception {
        Signature s = Signature.getInstance("SHA256withECDSA");
        s.initVerify(t.keys.getPublic());
        s.update(signedData(t, tx).getBytes(StandardCharsets.UTF_8));
        return s.verify(Base64.getDecoder().decode(tx.getJSONObject("signature").getString("value")));
    }

    private static String signedData(Tss t, JSONObject tx) throws JSONException {
        JSONObject log = tx.getJSONObject("log");
        // The signature covers this pipe-joined string. A real fiskaly TSE signs a log message
        // built as BSI TR-03151 prescribes, so a signature made here only verifies through verify
        // of this class.
        return t.serial + "|" + log.getString("operation") + "|" + tx.getLong("number") + "|"
                + tx.getJSONObject("signature").getLong("counter") + "|" + log.getLong("timestamp") + "|" + tx.opt("schema");
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/api/v2".length());
            String method = ex.getRequestMethod();
            JSONObject body = null;
            byte[] raw = read(ex.getRequestBody());
            if (raw.length > 0)
                body = new JSONObject(new String(raw, StandardCharsets.UTF_8));
            if (path.equals("/auth") && method.equals("POST")) {
                if (body == null || !apiKey.equals(body.optString("api_key")) || !apiSecret.equals(body.optString("api_secret")))
                    throw new Error(401, "E_UNAUTHORIZED", "invalid credentials");
                // The one token made at construction is accepted for the server's whole lifetime,
                // whatever access_token_expires_in says. fiskaly's access tokens expire and have
                // to be fetched again.
                send(ex, 200, new JSONObject().put("access_token", token).put("access_token_expires_in", 86400));
                return;
            }
            if (!("Bearer " + token).equals(ex.getRequestHeaders().getFirst("Authorization")))
                throw new Error(401, "E_UNAUTHORIZED", "missing or invalid access token");
            String[] p = path.split("/");
            // p: "", "tss", id [, "client"|"tx" [, id]]
            if (p.length < 3 || !p[1].equals("tss"))
                throw new Error(404, "E_NOT_FOUND", "no such resource");
            Tss t = tss.get(p[2]);
            if (t == null)
                throw new Error(404, "E_TSS_NOT_FOUND", "TSS not found");
            if (p.length == 3 && method.equals("GET")) {
                send(ex, 200, tssJson(t));
            } else if (p.length == 4 && p[3].equals("client") && method.equals("GET")) {
                send(ex, 200, list(new ArrayList<>(t.clients.values())));
            } else if (p.length == 5 && p[3].equals("client") && method.equals("PUT")) {
                JSONObject c = new JSONObject().put("_id", p[4]).put("_type", "CLIENT").put("serial_number", body.get("serial_number").toString())
                        .put("state", "REGISTERED").put("tss_id", t.id).put("metadata", body.optJSONObject("metadata") != null ? body.getJSONObject("metadata") : new JSONObject());
                t.clients.put(p[4], c);
                send(ex, 200, c);
            } else if (p.length == 5 && p[3].equals("client") && method.equals("GET")) {
                JSONObject c = t.clients.get(p[4]);
                if (c == null)
                    throw new Error(404, "E_CLIENT_NOT_FOUND", "client not found");
                send(ex, 200, c);
            } else if (p.length == 4 && p[3].equals("tx") && method.equals("GET")) {
                String state = query(ex).get("states[0]");
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject tx : t.transactions.values())
                    if (state == null || state.equals(tx.getString("state")))
                        out.add(tx);
                send(ex, 200, list(out));
            } else if (p.length == 5 && p[3].equals("tx") && method.equals("GET")) {
                JSONObject tx = t.transactions.get(p[4]);
                if (tx == null)
                    throw new Error(404, "E_TX_NOT_FOUND", "transaction not found");
                send(ex, 200, tx);
            } else if (p.length == 5 && p[3].equals("tx") && method.equals("PUT")) {
                send(ex, 200, updateTx(t, p[4], Long.parseLong(query(ex).getOrDefault("tx_revision", "0")), body));
            } else {
                throw new Error(404, "E_NOT_FOUND", "no such resource");
            }
        } catch (Error e) {
            sendError(ex, e.status, e.status == 401 ? "Unauthorized" : "Bad Request", e.code, e.getMessage());
        } catch (Exception e) {
            sendError(ex, 500, "Internal Server Error", "E_INTERNAL", String.valueOf(e));
        }
    }

    /** A transaction's next revision, logged and signed by the TSS. */
    private JSONObject updateTx(Tss t, String id, long revision, JSONObject body) throws Exception {
        JSONObject tx = t.transactions.get(id);
        long latest = tx == null ? 0 : tx.getLong("latest_revision");
        String state = body.optString("state");
        if (revision != latest + 1)
            throw new Error(400, "E_TX_REVISION", "tx_revision must be " + (latest + 1));
        if (!t.clients.containsKey(body.optString("client_id")))
            throw new Error(400, "E_CLIENT_NOT_FOUND", "client not registered");
        long now = System.currentTimeMillis() / 1000;
        String operation;
        if (tx == null) {
            if (!state.equals("ACTIVE"))
                throw new Error(400, "E_TX_ILLEGAL_TYPE_CHANGE", "a transaction starts ACTIVE");
            // _env is always TEST, whereas fiskaly sets TEST or LIVE from the credentials used.
            tx = new JSONObject().put("_id", id).put("_type", "TRANSACTION").put("_env", "TEST").put("_version", "2.0.0")
                    .put("number", ++t.transactionCounter).put("time_start", now).put("tss_id", t.id).put("tss_serial_number", t.serial)
                    .put("metadata", new JSONObject());
            operation = "StartTransaction";
        } else {
            if (!tx.getString("state").equals("ACTIVE"))
                throw new Error(400, "E_TX_ALREADY_FINISHED", "transaction already ended");
            if (!state.equals("ACTIVE") && !state.equals("FINISHED") && !state.equals("CANCELLED"))
                throw new Error(400, "E_TX_ILLEGAL_TYPE_CHANGE", "illegal state " + state);
            operation = state.equals("ACTIVE") ? "UpdateTransaction" : "FinishTransaction";
        }
        if (!state.equals("ACTIVE"))
            tx.put("time_end", now);
        tx.put("state", state).put("client_id", body.getString("client_id"))
                .put("client_serial_number", t.clients.get(body.getString("client_id")).getString("serial_number"))
                .put("revision", revision).put("latest_revision", revision);
        if (body.has("schema"))
            tx.put("schema", body.getJSONObject("schema"));
        tx.put("log", new JSONObject().put("operation", operation).put("timestamp", now).put("timestamp_format", "unixTime"));
        tx.put("signature", new JSONObject().put("algorithm", "ecdsa-plain-SHA256").put("counter", ++t.signatureCounter).put("public_key", t.publicKey()));
        Signature s = Signature.getInstance("SHA256withECDSA");
        s.initSign(t.keys.getPrivate());
        s.update(signedData(t, tx).getBytes(StandardCharsets.UTF_8));
        String value = Base64.getEncoder().encodeToString(s.sign());
        tx.getJSONObject("signature").put("value", value);
        tx.put("qr_code_data", "V0;" + body.getString("client_id") + ";" + operation + ";" + tx.getLong("number") + ";"
                + t.signatureCounter + ";" + tx.getLong("time_start") + ";" + now + ";ecdsa-plain-SHA256;unixTime;" + value + ";" + t.publicKey());
        t.transactions.put(id, tx);
        return tx;
    }

    private JSONObject tssJson(Tss t) throws JSONException {
        return new JSONObject().put("_id", t.id).put("_type", "TSS").put("_env", "TEST").put("_version", "2.0.0").put("state", "INITIALIZED")
                .put("serial_number", t.serial).put("public_key", t.publicKey()).put("certificate", t.publicKey())
                .put("signature_algorithm", "ecdsa-plain-SHA256").put("signature_timestamp_format", "unixTime")
                .put("transaction_data_encoding", "UTF-8").put("signature_counter", t.signatureCounter)
                .put("transaction_counter", t.transactionCounter).put("number_registered_clients", t.clients.size())
                .put("max_number_registered_clients", 199).put("max_number_active_transactions", 2000);
    }

    private static JSONObject list(List<JSONObject> data) throws JSONException {
        return new JSONObject().put("data", new JSONArray(data)).put("count", data.size()).put("_type", "LIST");
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null)
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        return q;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    private static void sendError(HttpExchange ex, int status, String error, String code, String message) throws IOException {
        send(ex, status, "{\"status_code\":" + status + ",\"error\":" + JSONObject.quote(error) + ",\"code\":" + JSONObject.quote(code)
                + ",\"message\":" + JSONObject.quote(message) + "}");
    }

    private static void send(HttpExchange ex, int status, JSONObject json) throws IOException {
        send(ex, status, json.toString());
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** A fiskaly API error. */
    private static final class Error extends Exception {
        final int status;
        final String code;

        Error(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }
}
