/*
 * Stands in for the A-Trust online signature service of the RKSV ("a.sign RK online", the REST API that
 * NetATrust and NetATrustSmartCard call instead of a signature card): one cash register account (user and
 * password) with its own EC P-256 key and a self-signed certificate made for it. Runs on a free port of
 * 127.0.0.1; the app reaches it through its signature device address setting (pref_ConfigRKSV_DeviceAddress,
 * "http://127.0.0.1:<port>"). Answers PUT Session/<user> (login: sessionid, sessionkey), DELETE Session/<id>,
 * GET <user>/Certificate (certificate, its serial in decimal and hex, one key a line) and POST <user>/Sign/JWS
 * or Session/<id>/Sign/JWS: the payload is signed as a compact JWS with ES256 (JDK crypto). A wrong password or
 * session gets HTTP 401.
 */
package atrust;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Unlike the real service, whose signing certificates are issued by A-Trust's certification
 * authority, this certificate is self-signed and made with a fresh key pair each time an instance
 * starts. Its signatures therefore check out only against publicKey() of that same instance.
 */
public class ATrustSignatureServer implements AutoCloseable {
    private final HttpServer server;
    private final String user;
    private final String password;
    private final KeyPair keys;
    private final BigInteger serial;
    private final byte[] certificate;
    /** session id -> session key */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    public ATrustSignatureServer(String user, String password) throws IOException, GeneralSecurityException {
        this.user = user;
        this.password = password;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        keys = generator.generateKeyPair();
        serial = new BigInteger(62, new SecureRandom()).add(BigInteger.ONE);
        certificate = selfSigned("CN=" + user);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address as the signature device address setting takes it. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public PublicKey publicKey() {
        return keys.getPublic();
    }

    public String serialHex() {
        return serial.toString(16);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
            String method = exchange.getRequestMethod();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject in = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            if (path.length == 2 && path[0].equals("Session") && method.equals("PUT")) {
                if (!path[1].equals(user) || !password.equals(in.optString("password")))
                    answer(exchange, 401, "{\"error\":\"login refused\"}");
                else {
                    String id = UUID.randomUUID().toString(), key = UUID.randomUUID().toString();
                    sessions.put(id, key);
                    answer(exchange, 200, "{\"sessionid\":\"" + id + "\",\"sessionkey\":\"" + key + "\"}");
                }
            } else if (path.length == 2 && path[0].equals("Session") && method.equals("DELETE")) {
                answer(exchange, 200, "{\"result\":\"" + (sessions.remove(path[1]) != null) + "\"}");
            } else if (path.length == 2 && path[0].equals(user) && path[1].equals("Certificate") && method.equals("GET")) {
                answer(exchange, 200, "{\n\"Signaturzertifikat\":\"" + Base64.getEncoder().encodeToString(certificate) + "\",\n"
                        + "\"Zertifikatsseriennummer\":\"" + serial + "\",\n\"ZertifikatsseriennummerHex\":\"" + serialHex() + "\"\n}");
            } else if (path.length == 3 && path[0].equals(user) && path[1].equals("Sign") && method.equals("POST")
                    && password.equals(in.optString("password"))) {
                answer(exchange, 200, "{\"result\":\"" + jws(in.getString("jws_payload")) + "\"}");
            } else if (path.length == 4 && path[0].equals("Session") && path[2].equals("Sign") && method.equals("POST")
                    && in.optString("sessionkey").equals(sessions.get(path[1]))) {
                answer(exchange, 200, "{\"result\":\"" + jws(in.getString("jws_payload")) + "\"}");
            } else {
                answer(exchange, 401, "{\"error\":\"not allowed\"}");
            }
        } catch (Exception e) {
            answer(exchange, 500, "{\"error\":\"" + e + "\"}");
        }
    }

    /** The payload signed as a compact JWS: base64url(header).base64url(payload).base64url(R|S). */
    private String jws(String payload) throws GeneralSecurityException {
        Base64.Encoder url = Base64.getUrlEncoder().withoutPadding();
        String input = url.encodeToString("{\"alg\":\"ES256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + url.encodeToString(payload.getBytes(StandardCharsets.UTF_8));
        Signature signature = Signature.getInstance("SHA256withECDSAinP1363Format");
        signature.initSign(keys.getPrivate());
        signature.update(input.getBytes(StandardCharsets.US_ASCII));
        return input + "." + url.encodeToString(signature.sign());
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A self-signed X.509 v3 certificate (DER) of the account's key, signed with ecdsa-with-SHA256. */
    private byte[] selfSigned(String commonName) throws GeneralSecurityException {
        byte[] algorithm = der(0x30, der(0x06, new byte[]{0x2A, (byte) 0x86, 0x48, (byte) 0xCE, 0x3D, 0x04, 0x03, 0x02}));
        byte[] name = der(0x30, der(0x31, der(0x30, der(0x06, new byte[]{0x55, 0x04, 0x03}),
                der(0x0C, commonName.substring(3).getBytes(StandardCharsets.UTF_8)))));
        byte[] validity = der(0x30, der(0x17, "260101000000Z".getBytes(StandardCharsets.US_ASCII)),
                der(0x17, "361231235959Z".getBytes(StandardCharsets.US_ASCII)));
        byte[] tbs = der(0x30, der(0xA0, der(0x02, new byte[]{2})), der(0x02, serial.toByteArray()), algorithm, name, validity, name,
                keys.getPublic().getEncoded());
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(keys.getPrivate());
        signature.update(tbs);
        byte[] sig = signature.sign();
        byte[] bits = new byte[sig.length + 1];
        System.arraycopy(sig, 0, bits, 1, sig.length);
        return der(0x30, tbs, algorithm, der(0x03, bits));
    }

    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (byte[] part : parts)
            content.writeBytes(part);
        int n = content.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (n >= 256) {
            out.write(0x82);
            out.write(n >> 8);
        } else if (n >= 128)
            out.write(0x81);
        out.write(n & 0xFF);
        out.writeBytes(content.toByteArray());
        return out.toByteArray();
    }
}
