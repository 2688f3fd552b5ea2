/* Stand-in for the web servers the app names (www.whatsapp.com, play.google.com, drive.google.com
 * and the push API at push.example), which cannot be reached from here. One server on 127.0.0.1,
 * over HTTP (port 80) and HTTPS (port 443, key store javax.net.ssl.trustStore), serves the files a
 * run or test puts in a folder: a request for http(s)://HOST/PATH?QUERY reads FOLDER/HOST/PATH?QUERY,
 * with "index" for a path that ends in "/". POST /devices/register stores the posted device and
 * answers its device_sid, unless the folder holds an answer for it. The JVM's hosts file (-Djdk.net.hosts.file) maps the names here. */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LocalServers implements HttpHandler {

    private static LocalServers instance;

    private volatile File folder;
    private final List<Map<String, String>> devices = new ArrayList<>();

    /**
     * Starts the servers once per process; a later call only points them at another folder.
     */
    public static synchronized LocalServers start(File folder) throws Exception {
        if (instance == null) {
            instance = new LocalServers();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            http.createContext("/", instance);
            http.start();
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", instance);
            https.start();
        }
        instance.folder = folder;
        synchronized (instance.devices) {
            instance.devices.clear();
        }
        return instance;
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, password);
        // Under Robolectric the app's clients speak Conscrypt's TLS, and the JDK's server TLS fails
        // beside it, so the server speaks Conscrypt's too when it is on the class path.
        SSLContext context;
        try {
            context = SSLContext.getInstance("TLS", (Provider) Class.forName("org.conscrypt.OpenSSLProvider").newInstance());
        } catch (ClassNotFoundException e) {
            context = SSLContext.getInstance("TLS");
        }
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /** The devices posted to the push API since the last start. */
    public List<Map<String, String>> getDevices() {
        synchronized (devices) {
            return new ArrayList<>(devices);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body;
        int status = 200;
        File file = new File(folder, host + (path.endsWith("/") ? path + "index" : path) + (query == null ? "" : "?" + query));
        if ("POST".equals(exchange.getRequestMethod()) && "/devices/register".equals(path) && !file.isFile()) {
            body = register(new String(readAll(exchange.getRequestBody()), "UTF-8")).getBytes("UTF-8");
        } else {
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
                body = "Not found".getBytes("UTF-8");
            }
        }
        boolean json = body.length > 0 && (body[0] == '[' || body[0] == '{');
        exchange.getResponseHeaders().set("Content-Type", (json ? "application/json" : "text/html") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String register(String form) throws IOException {
        Map<String, String> device = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            String[] parts = pair.split("=", 2);
            device.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        String sid = UUID.randomUUID().toString();
        device.put("device_sid", sid);
        synchronized (devices) {
            devices.add(device);
        }
        return "{\"device_sid\":\"" + sid + "\"}";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
