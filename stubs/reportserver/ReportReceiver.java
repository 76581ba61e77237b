package reportserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the app's report server, for runs on this machine: it listens on 127.0.0.1 at the
 * port given (8081 if none) and prints each page reported (the form IssueReporter posts).
 */
public final class ReportReceiver {

    private ReportReceiver() {
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                String form = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                System.out.println("report: " + URLDecoder.decode(form, "UTF-8").replace("&", "  "));
            }
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        System.out.println("Receiving reports at http://127.0.0.1:" + port + "/report");
    }
}
