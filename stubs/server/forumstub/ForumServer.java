/*
 * Stand-in for the forum server. Run: java stubs/server/forumstub/ForumServer.java 8321 stubs/server/forum.properties
 * The data file holds the forum's config and its users, as user.<name>=<password>,<id>,<avatar file beside it>.
 */
package forumstub;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ForumServer {

	public static HttpServer start(int port, String dataFile) throws IOException {
		Properties data = new Properties();
		try (Reader reader = new FileReader(dataFile)) {
			data.load(reader);
		}
		File dir = new File(dataFile).getAbsoluteFile().getParentFile();
		Map<String, String> sessions = new ConcurrentHashMap<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String session = exchange.getRequestHeaders().getFirst("Cookie") + " " + exchange.getRequestHeaders().getFirst("X-Token");
			String user = sessions.get(session);
			if (path.equals("/config")) {
				StringJoiner json = new StringJoiner(",", "{", "}");
				data.stringPropertyNames().stream().filter(key -> !key.startsWith("user."))
						.forEach(key -> json.add("\"" + key + "\":\"" + data.getProperty(key) + "\""));
				send(exchange, 200, json.toString());
			} else if (path.equals("/signin")) {
				Map<String, String> form = new HashMap<>();
				for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
					form.put(pair.split("=")[0], URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), UTF_8));
				}
				String[] account = data.getProperty("user." + form.get("username"), "").split(",");
				if (!account[0].equals(form.get("password")) || account[0].isEmpty()) {
					send(exchange, 401, "{\"error\":\"Wrong user name or password\"}");
					return;
				}
				String cookie = "sid=" + UUID.randomUUID();
				String token = UUID.randomUUID().toString();
				sessions.put(cookie + " " + token, form.get("username"));
				exchange.getResponseHeaders().add("Set-Cookie", cookie + "; HttpOnly");
				send(exchange, 200, "{\"token\":\"" + token + "\"}");
			} else if (user == null && (path.equals("/user") || path.equals("/signout"))) {
				send(exchange, 401, "{\"error\":\"Not signed in\"}");
			} else if (path.equals("/user")) {
				String[] account = data.getProperty("user." + user).split(",");
				String avatar = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + account[2];
				send(exchange, 200, "{\"userId\":" + account[1] + ",\"userName\":\"" + user + "\",\"avatarUrl\":\"" + avatar + "\"}");
			} else if (path.equals("/signout")) {
				sessions.remove(session);
				send(exchange, 200, "{}");
			} else if (path.endsWith(".png") && new File(dir, path).isFile()) {
				send(exchange, 200, Files.readAllBytes(new File(dir, path).toPath()));
			} else {
				send(exchange, 404, "{\"error\":\"Not found\"}");
			}
		});
		server.start();
		return server;
	}

	private static void send(HttpExchange exchange, int code, String json) throws IOException {
		send(exchange, code, json.getBytes(UTF_8));
	}

	private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1]);
		System.out.println("Forum stand-in on http://127.0.0.1:" + args[0]);
	}
}
