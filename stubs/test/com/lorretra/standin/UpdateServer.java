package com.lorretra.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the firmware update server, which can't be had: a plain HTTP server on loopback
 * that serves the files under a folder (GET of a file under it; 404 for anything else). The app
 * reads <ota_url>/version.xml and then <ota_url>/<id>/<file> from it (AboutActivity,
 * TestActivity). stubs/update holds a version.xml and a placeholder image, no real firmware.
 * It needs the JDK only, so it also runs by itself:
 *
 *   java stubs/test/com/lorretra/standin/UpdateServer.java stubs/update 12345
 *
 * Tests start it from this class on port 0 (a free one).
 */
public class UpdateServer {

    /** Serves the folder on 127.0.0.1 at the given port (0: a free one) until stopped. */
    public static HttpServer start(File folder, int port) throws IOException {
        final Path root = folder.toPath().toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            byte[] body = "GET".equals(exchange.getRequestMethod()) && file.startsWith(root)
                    && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                if (body != null) os.write(body);
            }
        });
        server.start();
        return server;
    }

    /** The address to set as ota_url. */
    public static String base(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("serving " + args[0] + " at " + base(server) + " (the ota_url setting)");
    }
}
