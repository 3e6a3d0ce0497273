// Plain stand-in for the two Weibo sign-in services, Sina Weibo (api.weibo.example) and Tencent Weibo
// (open.tqq.example), written for tests and the start command. The authorise page authorises at once and
// redirects to the app's redirect URL with a code (Tencent adds the openid); the code, used once with the same
// client and redirect URL, is traded for a token (Sina: JSON with the uid; Tencent: a form with the name); Sina
// names the user; a post is recorded and answered with the error codes the app reads (Sina, HTTP 400:
// 20019 repeated text, 21327 expired token, 21332 unknown token; Tencent, HTTP 200: errcode 67 repeated text,
// 37 expired token, 36 unknown token).
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class WeiboServer implements HttpHandler {
	public static final String SINA = "api.weibo.example";
	public static final String TX = "open.tqq.example";

	/** The texts of the posts either service accepted, oldest first (tests read it). */
	public static final List<String> posts = Collections.synchronizedList(new ArrayList<String>());
	private static final Set<String> expired = ConcurrentHashMap.newKeySet();
	private static final AtomicInteger next = new AtomicInteger(1000);

	private final boolean tencent;
	/** code -> the grant it stands for; token -> its account */
	private final Map<String, Account> codes = new ConcurrentHashMap<>();
	private final Map<String, Account> tokens = new ConcurrentHashMap<>();

	private static class Account {
		final int id = next.incrementAndGet();
		final String client;
		final String redirect;
		final String name;
		String lastPost;

		Account(String client, String redirect, boolean tencent) {
			this.client = client;
			this.redirect = redirect;
			this.name = tencent ? "txuser" + id : "新浪用户" + id;
		}
	}

	public WeiboServer(boolean tencent) {
		this.tencent = tencent;
	}

	/** A test's call: the token's next uses answer as expired. */
	public static void expire(String token) {
		expired.add(token);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		Map<String, String> p = StubServer.params(ex);
		String path = uri.getPath();
		if (path.endsWith("/oauth2/authorize")) {
			authorize(ex, p);
		} else if (path.endsWith("/oauth2/access_token")) {
			token(ex, p);
		} else if (!tencent && path.equals("/2/users/show.json")) {
			Account a = tokens.get(p.getOrDefault("access_token", ""));
			if (a == null || !String.valueOf(a.id).equals(p.get("uid"))) {
				sinaError(ex, 21332, "invalid_access_token", path);
			} else {
				json(ex, 200, "{\"id\":" + a.id + ",\"idstr\":\"" + a.id + "\",\"screen_name\":"
						+ JSONObject.quote(a.name) + ",\"name\":" + JSONObject.quote(a.name) + "}");
			}
		} else if (!tencent && path.equals("/2/statuses/update.json")) {
			post(ex, p.getOrDefault("access_token", ""), null, p.get("status"), path);
		} else if (tencent && path.equals("/api/t/add")) {
			post(ex, p.getOrDefault("access_token", ""), p.get("openid"), p.get("content"), path);
		} else {
			StubServer.reply(ex, 404, null, new byte[0]);
		}
	}

	private void authorize(HttpExchange ex, Map<String, String> p) throws IOException {
		String client = p.get("client_id");
		String redirect = p.get("redirect_uri");
		if (client == null || redirect == null || !"code".equals(p.get("response_type"))) {
			StubServer.reply(ex, 400, "text/plain; charset=utf-8", "invalid_request".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Account a = new Account(client, redirect, tencent);
		String code = "code" + a.id;
		codes.put(code, a);
		ex.getResponseHeaders().set("Location",
				redirect + "?code=" + code + (tencent ? "&openid=openid" + a.id + "&openkey=key" + a.id : ""));
		StubServer.reply(ex, 302, null, new byte[0]);
	}

	private void token(HttpExchange ex, Map<String, String> p) throws IOException {
		Account a = codes.remove(p.getOrDefault("code", ""));
		if (a == null || !a.client.equals(p.get("client_id")) || !a.redirect.equals(p.get("redirect_uri"))
				|| !"authorization_code".equals(p.get("grant_type"))) {
			if (tencent) {
				StubServer.reply(ex, 400, "text/plain; charset=utf-8",
						"errorCode=4&errorMsg=invalid code".getBytes(StandardCharsets.UTF_8));
			} else {
				sinaError(ex, 21325, "invalid_grant", "/oauth2/access_token");
			}
			return;
		}
		String token = (tencent ? "txtoken" : "sinatoken") + a.id;
		tokens.put(token, a);
		if (tencent) {
			StubServer.reply(ex, 200, "text/plain; charset=utf-8", ("access_token=" + token
					+ "&expires_in=604800&refresh_token=refresh" + a.id + "&openid=openid" + a.id + "&name=" + a.name
					+ "&nick=" + a.name).getBytes(StandardCharsets.UTF_8));
		} else {
			json(ex, 200, "{\"access_token\":\"" + token + "\",\"remind_in\":\"157679999\",\"expires_in\":157679999,"
					+ "\"uid\":\"" + a.id + "\"}");
		}
	}

	private void post(HttpExchange ex, String token, String openid, String text, String path) throws IOException {
		Account a = tokens.get(token);
		int code = 0;
		if (a == null || (tencent && !("openid" + a.id).equals(openid))) {
			code = tencent ? 36 : 21332;
		} else if (expired.contains(token)) {
			code = tencent ? 37 : 21327;
		} else if (text == null || text.equals(a.lastPost)) {
			code = tencent ? 67 : 20019;
		}
		if (code == 0) {
			a.lastPost = text;
			posts.add(text);
		}
		if (tencent) {
			json(ex, 200, "{\"data\":" + (code == 0 ? "{\"id\":\"" + next.incrementAndGet() + "\"}" : "null")
					+ ",\"errcode\":" + code + ",\"msg\":\"" + (code == 0 ? "ok" : "error") + "\",\"ret\":"
					+ (code == 0 ? 0 : 3) + "}");
		} else if (code != 0) {
			sinaError(ex, code, code == 20019 ? "repeat content!" : code == 21327 ? "expired_token"
					: "invalid_access_token", path);
		} else {
			json(ex, 200, "{\"id\":" + next.incrementAndGet() + ",\"text\":" + JSONObject.quote(text)
					+ ",\"user\":{\"id\":" + a.id + "}}");
		}
	}

	private static void sinaError(HttpExchange ex, int code, String error, String path) throws IOException {
		json(ex, 400, "{\"error\":" + JSONObject.quote(error) + ",\"error_code\":" + code + ",\"request\":\"" + path
				+ "\"}");
	}

	private static void json(HttpExchange ex, int status, String json) throws IOException {
		StubServer.reply(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}
}
