// Stand-in for the game's question and quote server, which can't be had here. Start it from the
// project's folder with `java stubs/server/PuzzleServer.java PORT`; it listens on 127.0.0.1 only.
// The quote path (?id=N) answers "N+1|quote" with the quote after N in quotes.txt, from the start
// again past its end; the question path answers the lines of questions.txt.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class PuzzleServer {
    static final Path DATA = Path.of("stubs", "server");

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/biblecrossword/iu.php", exchange -> {
            List<String> quotes = Files.readAllLines(DATA.resolve("quotes.txt"), StandardCharsets.UTF_8);
            String id = exchange.getRequestURI().getQuery().replaceAll(".*id=(\\d+).*", "$1");
            int next = (Integer.parseInt(id) % quotes.size()) + 1;
            answer(exchange, next + "|" + quotes.get(next - 1) + "\n");
        });
        server.createContext("/biblecrossword/ou3.php", exchange ->
                answer(exchange, Files.readString(DATA.resolve("questions.txt"), StandardCharsets.UTF_8)));
        server.start();
        System.out.println("Serving on http://127.0.0.1:" + args[0]);
    }

    static void answer(HttpExchange exchange, String body) throws IOException {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
