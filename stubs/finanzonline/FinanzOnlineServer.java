/*
 * Stands in for FinanzOnline's web services for cash registers (BMF, SOAP 1.1): the session service
 * (loginRequest, logoutRequest) and the cash register database "rkdb" (rkdbRequest with registrierung_kasse,
 * registrierung_se or belegpruefung), as BMFWebService calls them. Runs on a free port of 127.0.0.1; the app
 * reaches it through its FinanzOnline address setting (pref_ConfigRKSV_webservice_url,
 * "http://127.0.0.1:<port>/fonws/ws"). One participant (tid, benid, pin) may log in; an rkdb request needs a
 * session of that login. It keeps the cash registers (id and AES key), the signature devices (VDA, certificate
 * serial, kind) and the receipts sent: a cash register id registered twice answers B1, a signature device B10,
 * a receipt of a cash register not registered B2, an unknown session -1.
 */
package finanzonline;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

public class FinanzOnlineServer implements AutoCloseable {
    private static final String SESSION_NS = "https://finanzonline.bmf.gv.at/fon/ws/session";
    private static final String RKDB_NS = "https://finanzonline.bmf.gv.at/rkdb";

    private final HttpServer server;
    private final String tid, benid, pin;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    /** registered cash registers: id -> AES key */
    public final Map<String, String> cashRegisters = new ConcurrentHashMap<>();
    /** registered signature devices: "VDA/serial/kind" */
    public final List<String> signatureDevices = new CopyOnWriteArrayList<>();
    /** receipts sent for checking (QR code text) */
    public final List<String> receipts = new CopyOnWriteArrayList<>();

    public FinanzOnlineServer(String tid, String benid, String pin) throws IOException {
        this.tid = tid;
        this.benid = benid;
        this.pin = pin;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address as the FinanzOnline address setting takes it. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/fonws/ws";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()))
                    .getDocumentElement();
            Element request = child(child(envelope, "Body"), null);
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("/sessionService") && "loginRequest".equals(request.getLocalName())) {
                if (tid.equals(text(request, "tid")) && benid.equals(text(request, "benid")) && pin.equals(text(request, "pin"))) {
                    String id = UUID.randomUUID().toString().replace("-", "");
                    sessions.add(id);
                    answer(exchange, "<loginResponse xmlns=\"" + SESSION_NS + "\"><id>" + id + "</id><rc>0</rc></loginResponse>");
                } else
                    answer(exchange, "<loginResponse xmlns=\"" + SESSION_NS + "\"><rc>-4</rc><msg>Die Zugangsdaten sind ungueltig</msg></loginResponse>");
            } else if (path.endsWith("/sessionService") && "logoutRequest".equals(request.getLocalName())) {
                sessions.remove(text(request, "id"));
                answer(exchange, "<logoutResponse xmlns=\"" + SESSION_NS + "\"><rc>0</rc></logoutResponse>");
            } else if (path.endsWith("/rkdb") && "rkdbRequest".equals(request.getLocalName())) {
                answer(exchange, "<rkdbResponse xmlns=\"" + RKDB_NS + "\"><result><rkdbMessage>" + rkdb(request)
                        + "</rkdbMessage></result></rkdbResponse>");
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        }
    }

    /** rc and msg of one rkdb record. */
    private String rkdb(Element request) {
        if (!sessions.contains(text(request, "id")))
            return "<rc>-1</rc><msg>Die Session ID ist ungueltig oder abgelaufen</msg>";
        Element record = child(child(request, "rkdb"), "registrierung_kasse");
        if (record != null) {
            if (cashRegisters.putIfAbsent(text(record, "kassenidentifikationsnummer"), text(record, "benutzerschluessel")) != null)
                return "<rc>B1</rc><msg>Kassenidentifikationsnummer bereits registriert</msg>";
            return "<rc>0</rc><msg>Registrierung der Registrierkasse erfolgreich</msg>";
        }
        record = child(child(request, "rkdb"), "registrierung_se");
        if (record != null) {
            String device = text(record, "vda_id") + "/" + text(record, "zertifikatsseriennummer") + "/" + text(record, "art_se");
            if (signatureDevices.contains(device))
                return "<rc>B10</rc><msg>Signatur- bzw. Siegelerstellungseinheit bereits registriert</msg>";
            signatureDevices.add(device);
            return "<rc>0</rc><msg>Registrierung der Signaturerstellungseinheit erfolgreich</msg>";
        }
        record = child(child(request, "rkdb"), "belegpruefung");
        if (record != null) {
            String beleg = text(record, "beleg");
            String[] fields = beleg == null ? new String[0] : beleg.split("_");
            if (fields.length < 13 || !cashRegisters.containsKey(fields[2]))
                return "<rc>B2</rc><msg>Registrierkasse nicht registriert</msg>";
            receipts.add(beleg);
            return "<rc>0</rc><msg>Beleg wurde uebermittelt</msg>";
        }
        return "<rc>-2</rc><msg>Unbekannte Anfrage</msg>";
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The first child element with that local name (any for null). */
    private static Element child(Element parent, String localName) {
        for (Node node = parent == null ? null : parent.getFirstChild(); node != null; node = node.getNextSibling())
            if (node instanceof Element && (localName == null || localName.equals(node.getLocalName())))
                return (Element) node;
        return null;
    }

    private static String text(Element parent, String localName) {
        Element element = child(parent, localName);
        return element == null ? null : element.getTextContent();
    }
}
