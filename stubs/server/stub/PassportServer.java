// Stand-in for the passport service (passport.finance.example), a sign-in service that can't be had here.
// Plain: the accounts in stubs/data/passport.json. GET /login/step1?uname= gives {"uname","ret0","cid","check"} with a
// fresh ticket ret0 and check = MD5(ret0 + password MD5); POST /login/validate (msg = ticket) gives {"rc":0} for a ticket
// it gave out, else {"rc":1}; POST /user/aliaspi (uname, pswd, type, pi) gives the nickname and PI as XML, or 101 (a
// field missing), 102 (no such user), 103 (wrong password), 104 (type other than "uname") in place of the nickname.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PassportServer implements HttpHandler {

	private final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();
	private final Set<String> tickets = ConcurrentHashMap.newKeySet();

	public PassportServer() {
		try {
			JSONArray arr = new JSONArray(FinanceServer.readJson("stubs/data/passport.json"));
			for (int i = 0; i < arr.length(); i++) {
				accounts.put(arr.getJSONObject(i).getString("uname"), arr.getJSONObject(i));
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = StubServer.params(ex);
		try {
			switch (ex.getRequestURI().getPath()) {
			case "/login/step1":
				StubServer.reply(ex, 200, "application/json; charset=utf-8", step1(q.get("uname")).getBytes(StandardCharsets.UTF_8));
				return;
			case "/login/validate":
				String rc = tickets.contains(q.get("msg")) ? "0" : "1";
				StubServer.reply(ex, 200, "application/json; charset=utf-8", ("{\"rc\":" + rc + "}").getBytes(StandardCharsets.UTF_8));
				return;
			case "/user/aliaspi":
				StubServer.reply(ex, 200, "text/xml; charset=utf-8", aliasPI(q).getBytes(StandardCharsets.UTF_8));
				return;
			default:
				StubServer.reply(ex, 404, null, new byte[0]);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private String step1(String uname) throws JSONException {
		JSONObject account = uname == null ? null : accounts.get(uname);
		if (account == null) {
			return "{\"error\":\"no such user\"}";
		}
		String ret0 = UUID.randomUUID().toString();
		tickets.add(ret0);
		return new JSONObject().put("uname", uname).put("ret0", ret0).put("cid", account.getString("cid"))
				.put("check", md5(ret0 + account.getString("md5"))).toString();
	}

	private String aliasPI(Map<String, String> q) throws JSONException {
		JSONObject account = accounts.get(q.getOrDefault("uname", ""));
		String result;
		String pi = "";
		if (q.get("uname") == null || q.get("pswd") == null || q.get("type") == null) {
			result = "101";
		} else if (account == null) {
			result = "102";
		} else if (!md5(q.get("pswd")).equals(account.getString("md5"))) {
			result = "103";
		} else if (!"uname".equals(q.get("type"))) {
			result = "104";
		} else {
			result = account.getString("nick");
			pi = account.getString("pi");
		}
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><GetAliasAndPIResponse><GetAliasAndPIResult>" + result
				+ "</GetAliasAndPIResult><pi>" + pi + "</pi></GetAliasAndPIResponse>";
	}

	private static String md5(String text) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
