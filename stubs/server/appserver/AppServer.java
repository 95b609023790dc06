/* Stand-in for the app's servers (app.appsite.example, app.shop.example): one HTTP server on 127.0.0.1,
 * which the app reaches through the JVM's http.proxyHost / http.proxyPort setting. See README. */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppServer {
	private static final Path SITE = Paths.get("stubs/server/site");
	/** Host and path of every request; bodies served in place of files. */
	public static final List<String> requests = new CopyOnWriteArrayList<>();
	public static final Map<String, String> replaced = new ConcurrentHashMap<>();
	private static HttpServer server;

	public static void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", AppServer::handle);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public static void stop() {
		server.stop(0);
		server = null;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String key = uri.getHost() + uri.getPath();
		requests.add(key);
		byte[] body;
		if (key.equals("app.appsite.example/statistics")) {
			// a user id made from the device's statistics: a new device gets a new id
			body = UUID.nameUUIDFromBytes(exchange.getRequestBody().readAllBytes()).toString()
					.getBytes(StandardCharsets.UTF_8);
		} else if (replaced.containsKey(key)) {
			body = replaced.get(key).getBytes(StandardCharsets.UTF_8);
		} else if (Files.isRegularFile(SITE.resolve(key))) {
			body = Files.readAllBytes(SITE.resolve(key));
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
