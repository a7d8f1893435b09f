// Stand-in for the outside services the app calls, for tests and runs only: the app service
// (setup, structure, feeds and the structure wrapper), the URL shortener and Twitter. The hosts
// file beside stubs/data points their host names at this server on 127.0.0.1:80 (the
// stubs.address property and a hosts file of its own let a second run use another loopback address).
//
// Files under stubs/data/www are served by path. /wrapper passes its destination's status and body through,
// /auth/NAME answers www/auth/NAME to a POST with a known username and password (stubs/data/accounts),
// /shorten answers a short URL that redirects back, and the Twitter host logs in against the
// same accounts and takes status updates of at most 140 characters.
package com.lanmetra.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {
	public static final File DATA = new File(System.getProperty("stubs.data", "stubs/data"));
	private static final int TWEET_LIMIT = 140;

	/** Every request's host and URI, in order. */
	public static final List<String> requests = new ArrayList<String>();
	private static HttpServer server;
	private static boolean failing;

	private final List<String> shortened = new ArrayList<String>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final List<String> statuses = new ArrayList<String>();

	/**
	 * Starts the server once per JVM; a server already bound to port 80 is used as it is.
	 */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress(System.getProperty("stubs.address", "127.0.0.1"), 80), 50);
		} catch (BindException alreadyRunning) {
			return;
		}
		final StubServer stub = new StubServer();
		server.createContext("/", exchange -> {
			try {
				stub.handle(exchange);
			} catch (RuntimeException e) {
				send(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
			} finally {
				exchange.close();
			}
		});
		// the wrapper fetches from this same server, so requests run on their own threads
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/**
	 * While failing, every connection is closed unanswered, as when no API server can be reached.
	 */
	public static void setFailing(boolean value) {
		failing = value;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = parameters(exchange);
		synchronized (requests) {
			requests.add(host + exchange.getRequestURI());
		}
		if (failing) {
			return;
		} else if (host != null && host.startsWith("bit.ly")) {
			redirectShortUrl(exchange, path);
		} else if (host != null && host.startsWith("api.twitter.com")) {
			twitter(exchange, path, params);
		} else if (path.equals("/shorten")) {
			String longUrl = params.get("longUrl");
			shortened.add(longUrl);
			String json = String.format("{\"results\":{\"%s\":{\"shortUrl\":\"http://bit.ly/%d\"}}}", longUrl, shortened.size());
			send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/wrapper")) {
			HttpURLConnection destination = (HttpURLConnection) new URL(params.get("destination")).openConnection();
			int status = destination.getResponseCode();
			InputStream body = status < 400 ? destination.getInputStream() : destination.getErrorStream();
			send(exchange, status, body == null ? new byte[0] : read(body));
		} else if (path.startsWith("/auth/")) {
			boolean known = "POST".equals(exchange.getRequestMethod()) && isAccount(params.get("username"), params.get("password"));
			sendFile(exchange, known ? path : null, 401);
		} else {
			sendFile(exchange, path, 404);
		}
	}

	private void redirectShortUrl(HttpExchange exchange, String path) throws IOException {
		int index = Integer.parseInt(path.substring(1)) - 1;
		if (index < 0 || index >= shortened.size()) {
			send(exchange, 404, new byte[0]);
		} else {
			exchange.getResponseHeaders().set("Location", shortened.get(index));
			send(exchange, 301, new byte[0]);
		}
	}

	private void twitter(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
		if (path.endsWith("/oauth/access_token")) {
			String username = params.get("x_auth_username");
			if (isAccount(username, params.get("x_auth_password"))) {
				String token = "token-" + username + "-" + (tokens.size() + 1);
				tokens.put(token, username);
				send(exchange, 200, ("oauth_token=" + token + "&screen_name=" + username).getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 401, "Invalid user name or password".getBytes(StandardCharsets.UTF_8));
			}
		} else if (path.endsWith("/statuses/update.json")) {
			String status = params.get("status");
			if (!tokens.containsKey(params.get("oauth_token"))) {
				send(exchange, 401, "{\"error\":\"Could not authenticate you.\"}".getBytes(StandardCharsets.UTF_8));
			} else if (status == null || status.isEmpty() || status.length() > TWEET_LIMIT) {
				send(exchange, 403, "{\"error\":\"Status is over 140 characters.\"}".getBytes(StandardCharsets.UTF_8));
			} else {
				statuses.add(status);
				String json = String.format("{\"id\":%d,\"user\":{\"screen_name\":\"%s\"}}", statuses.size(), tokens.get(params.get("oauth_token")));
				send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
			}
		} else {
			send(exchange, 404, new byte[0]);
		}
	}

	private static boolean isAccount(String username, String password) throws IOException {
		return username != null && Files.readAllLines(new File(DATA, "accounts").toPath()).contains(username + ":" + password);
	}

	private static void sendFile(HttpExchange exchange, String path, int missingStatus) throws IOException {
		File file = path == null ? null : new File(new File(DATA, "www"), path);
		if (file == null || !file.isFile() || path.contains("..")) {
			send(exchange, missingStatus, new byte[0]);
		} else {
			send(exchange, 200, Files.readAllBytes(file.toPath()));
		}
	}

	/**
	 * The query's parameters, then a form body's.
	 */
	private static Map<String, String> parameters(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
		for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
			int equals = part.indexOf('=');
			if (equals > 0) {
				params.put(URLDecoder.decode(part.substring(0, equals), "UTF-8"), URLDecoder.decode(part.substring(equals + 1), "UTF-8"));
			}
		}
		return params;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) > 0) {
			out.write(buffer, 0, count);
		}
		in.close();
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}
}
