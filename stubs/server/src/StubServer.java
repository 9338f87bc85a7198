// Backend stand-in (not part of the app): marketplace and CMS server for the app's network layer,
// HTTPS (TLS 1.2) on loopback. Started by stubs/server/start.sh; see stubs/server/README.md.

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

/**
 * Entry point: java StubServer &lt;port|0&gt; &lt;dataDir&gt; &lt;keystore.p12&gt; &lt;storepass&gt; [urlFile].
 * Routes /api/* (marketplace), /conference/api/* (CMS), /files/* (images, PDF, pages, uploads)
 * and /stub/outbox (mails and push messages the server "sent", for the device stand-in).
 */
public final class StubServer {

    static final ObjectMapper M = new ObjectMapper();

    private final Content mContent;
    private final Cms mCms;
    private int mPort;

    private StubServer(File dataDir) throws Exception {
        mContent = new Content(dataDir);
        mCms = new Cms(mContent);
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(new File(args[1]));
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(args[2], args[3].toCharArray())) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters ssl = getSSLContext().getDefaultSSLParameters();
                ssl.setProtocols(new String[]{"TLSv1.2"});
                params.setSSLParameters(ssl);
            }
        });
        https.createContext("/", server::handle);
        https.setExecutor(Executors.newFixedThreadPool(8));
        https.start();
        server.mPort = https.getAddress().getPort();
        String url = "https://127.0.0.1:" + server.mPort;
        if (args.length > 4) {
            Files.write(new File(args[4]).toPath(), (url + "\n").getBytes(StandardCharsets.UTF_8));
        }
        System.out.println("STUB_SERVER_URL=" + url);
        System.out.println("MARKET_URL=" + url + "/api   (app JVM: -Dmea.marketUrl=" + url + "/api)");
        System.out.flush();
    }

    private static SSLContext sslContext(String keystore, char[] pass) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLSv1.2");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void handle(HttpExchange ex) {
        Req r = null;
        try {
            r = new Req(ex, mPort);
            synchronized (this) {
                mContent.refresh();
                route(r);
            }
        } catch (Http e) {
            r.send(e.status, o("message", e.getMessage()));
        } catch (IllegalArgumentException e) {
            if (r != null) {
                r.send(400, o("message", String.valueOf(e)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (r != null) {
                r.send(500, o("message", String.valueOf(e)));
            }
        } finally {
            if (r != null) {
                System.out.println(r.method + " " + r.path + " -> " + r.status);
            }
            ex.close();
        }
    }

    private void route(Req r) throws Exception {
        List<String> s = r.seg;
        if (s.size() >= 2 && s.get(0).equals("api")) {
            market(r);
        } else if (s.size() >= 3 && s.get(0).equals("conference") && s.get(1).equals("api")) {
            mCms.handle(r, s.subList(2, s.size()));
        } else if (s.size() >= 2 && s.get(0).equals("files")) {
            byte[] data = mCms.file(String.join("/", s.subList(1, s.size())));
            if (data == null) {
                throw new Http(404, "no such file");
            }
            r.send(200, data, mime(s.get(s.size() - 1)));
        } else if (r.path.equals("/stub/outbox")) {
            r.send(200, mCms.outbox());
        } else {
            throw new Http(404, "unknown path");
        }
    }

    /**
     * Marketplace: app version check (plain text), instance list (public ones plus those whose
     * codes were redeemed) and code redemption. Instance urls point back at this server.
     */
    private void market(Req r) throws Exception {
        JsonNode market = mContent.market();
        switch (r.seg.get(1)) {
            case "version": {
                JsonNode app = market.get("app");
                String v = r.version;
                String answer = !v.matches("\\d+(\\.\\d+)*") ? "up to date"
                        : Content.compareVersions(v, app.get("minimum").asText()) < 0 ? "must update"
                        : Content.compareVersions(v, app.get("latest").asText()) < 0 ? "can update" : "up to date";
                r.send(200, answer.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
                return;
            }
            case "instance": {
                JsonNode body = r.body.length == 0 ? o() : r.json();
                List<String> codes = new ArrayList<>();
                body.path("codes").forEach(c -> codes.add(c.asText().toUpperCase()));
                ArrayNode list = M.createArrayNode();
                for (JsonNode i : market.get("instances")) {
                    if (i.get("public").asText().equals("yes") || codes.contains(i.get("code").asText().toUpperCase())) {
                        list.add(instance(i));
                    }
                }
                r.send(200, list);
                return;
            }
            case "redeem": {
                String code = r.json().path("code").asText();
                for (JsonNode i : market.get("instances")) {
                    if (i.get("code").asText().equalsIgnoreCase(code)) {
                        r.send(200, instance(i).put("code", code));
                        return;
                    }
                }
                throw new Http(404, "code unknown");
            }
            default:
                throw new Http(404, "unknown market call");
        }
    }

    private ObjectNode instance(JsonNode i) {
        ObjectNode copy = i.deepCopy();
        copy.remove(List.of("host", "config"));
        return copy.put("url", "https://" + i.get("host").asText() + ":" + mPort);
    }

    private static String mime(String name) {
        return name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".html") ? "text/html; charset=utf-8"
                : "application/octet-stream";
    }

    static ObjectNode o(Object... kv) {
        ObjectNode n = M.createObjectNode();
        for (int i = 0; i < kv.length; i += 2) {
            n.set((String) kv[i], M.valueToTree(kv[i + 1]));
        }
        return n;
    }

    /**
     * Error answer: status plus {"message": text}, the body shape the app reads.
     */
    static final class Http extends RuntimeException {
        final int status;

        Http(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /**
     * One request: method, path segments, body, headers the app sends, and the answer.
     */
    static final class Req {
        final HttpExchange ex;
        final String method;
        final String path;
        final List<String> seg = new ArrayList<>();
        final byte[] body;
        final String lang;
        final String version;
        final String base;
        int status;

        Req(HttpExchange ex, int port) throws Exception {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getRawPath();
            for (String p : path.split("/")) {
                if (!p.isEmpty()) {
                    seg.add(URLDecoder.decode(p, "UTF-8"));
                }
            }
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                body = out.toByteArray();
            }
            lang = header("X-LANGUAGE", "").toLowerCase();
            version = header("X-VERSION", "");
            String host = header("Host", "127.0.0.1:" + port);
            base = "https://" + (host.contains(":") ? host : host + ":" + port);
        }

        String header(String name, String fallback) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null ? fallback : v;
        }

        JsonNode json() {
            try {
                return M.readTree(body);
            } catch (Exception e) {
                throw new Http(400, "invalid JSON");
            }
        }

        /**
         * Fields of a multipart/form-data or x-www-form-urlencoded body.
         */
        Map<String, String> form() {
            Map<String, String> f = new HashMap<>();
            String ct = header("Content-Type", "");
            String text = new String(body, StandardCharsets.ISO_8859_1);
            if (ct.startsWith("multipart/")) {
                String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "");
                for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                    int head = part.indexOf("\r\n\r\n");
                    int name = part.indexOf("name=\"");
                    if (head < 0 || name < 0 || name > head) {
                        continue;
                    }
                    String key = part.substring(name + 6, part.indexOf('"', name + 6));
                    String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                    f.put(key, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            } else {
                for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        f.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                                URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                    }
                }
            }
            return f;
        }

        /**
         * Sends JSON; "@url:" markers in it become absolute URLs on the host the app called.
         */
        void send(int status, JsonNode json) {
            String text = json.toString().replace("\"@url:", "\"" + base);
            send(status, text.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        void send(int code, byte[] data, String type) {
            try {
                status = code;
                ex.getResponseHeaders().set("Content-Type", type);
                ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
                ex.getResponseBody().write(data);
            } catch (Exception e) {
                System.out.println("send failed: " + e);
            }
        }
    }

    /**
     * Reads a file of the data directory.
     */
    static byte[] read(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (Exception e) {
            return null;
        }
    }
}
