// Stand-in for the servers the app names: a small in-process HTTP server written for tests and the start command.
// It acts as the app's HTTP proxy (http.proxyHost/http.proxyPort) and dispatches each request by the URL's authority.
// Every request's full URL is kept in `requests`, in arrival order, so a test can see what the app asked for.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

	private final HttpServer server;
	private final ExecutorService executor;
	private final Map<String, HttpHandler> handlers = new ConcurrentHashMap<>();
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private StubServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", this::dispatch);
		registerAreas();
	}

	// ===== Areas served by this stand-in: add one register(...) line per new area. =====
	private void registerAreas() {
		FinanceServer finance = new FinanceServer();
		register("licai.finance.example", finance);
		register("licai2.finance.example", finance);
		register("finance.example", finance);
		// "licaiwt.finance.example:8080" and "licaitest.finance.example:8080" are deliberately not served.
		register("guba.elveza.com", new GubaServer());
		register("passport.finance.example", new PassportServer());
		register("apps.finance.example", new AppsServer());
		register("stats.example", new StatsServer());
		register("news.finance.example", new NewsServer());
		// "newswt.finance.example" and "newstest.finance.example:8080" are deliberately not served.
		register(WeiboServer.SINA, new WeiboServer(false));
		register(WeiboServer.TX, new WeiboServer(true));
	}
	// ===== end of areas =====

	public void register(String authority, HttpHandler h) {
		handlers.put(authority.toLowerCase(), h);
	}

	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer(port);
		s.server.start();
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private void dispatch(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			requests.add(uri.toString());
			String authority = uri.getRawAuthority();
			if (authority == null || authority.isEmpty()) {
				authority = ex.getRequestHeaders().getFirst("Host");
			}
			HttpHandler h = authority == null ? null : handlers.get(authority.toLowerCase());
			if (h == null) {
				drain(ex);
				reply(ex, 502, null, new byte[0]);
				return;
			}
			h.handle(ex);
		} catch (Exception e) {
			try {
				reply(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
				// response already started
			}
		} finally {
			ex.close();
		}
	}

	static void drain(HttpExchange ex) throws IOException {
		try (InputStream in = ex.getRequestBody()) {
			in.readAllBytes();
		}
	}

	/** Decoded (UTF-8) query parameters of the URI; the first occurrence of a name wins. */
	static Map<String, String> query(URI uri) {
		Map<String, String> map = new LinkedHashMap<>();
		String raw = uri.getRawQuery();
		if (raw == null || raw.isEmpty()) {
			return map;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.putIfAbsent(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}

	/** The URL's query parameters and the form fields of the request body (UTF-8); a body field wins. */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> map = query(ex.getRequestURI());
		try (InputStream in = ex.getRequestBody()) {
			map.putAll(query(URI.create("?" + new String(in.readAllBytes(), StandardCharsets.UTF_8))));
		}
		return map;
	}

	/** Sends a complete response; contentType may be null. */
	static void reply(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
		if (contentType != null) {
			ex.getResponseHeaders().set("Content-Type", contentType);
		}
		if (body == null || body.length == 0) {
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
		StubServer s = start(port);
		System.out.println("StubServer listening on 127.0.0.1:" + s.port());
	}
}
