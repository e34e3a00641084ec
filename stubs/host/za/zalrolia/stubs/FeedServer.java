package za.zalrolia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

/**
 * Stand-in for the ranking feed server and the news server, which can't be had here. An HTTP
 * proxy on 127.0.0.1: a proxied "GET http://HOST/PATH" is answered with the file HOST/PATH under
 * the folder it is given, and 404 when there is none. The JVM's proxy setting points the app at
 * it, so the app's URLs stay as written.
 */
public class FeedServer {
    private final HttpServer server;

    /** Starts serving folder on a free port and points this JVM's HTTP proxy at it. */
    public FeedServer(File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> answer(exchange, folder));
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    private static void answer(HttpExchange exchange, File folder) throws IOException {
        URI uri = exchange.getRequestURI();
        File file = new File(new File(folder, String.valueOf(uri.getHost())), uri.getPath());
        boolean found = file.isFile();
        byte[] body = found ? Files.readAllBytes(file.toPath()) : "Not found".getBytes("UTF-8");
        // Served as plain bytes: the JVM's URLConnection.getContent turns image types into image
        // producers, where Android's gives the stream that the app reads.
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(found ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
