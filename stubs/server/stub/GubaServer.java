// Stand-in for the 理财吧 forum server (the guba host), written for tests and the start command.
// GET /get_code_by_xml2.aspx?code=&num=&page= lists one bar's posts (sticky first, then newest) a page at a time;
// POST /post_article.aspx (code, title, text) adds a post, kept in memory while the server runs.
// The posts it starts with come from stubs/data/guba.json.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class GubaServer implements HttpHandler {

	static final String POSTS_FILE = "stubs/data/guba.json";
	static final String XML_TYPE = "text/xml; charset=utf-8";
	static final int DEFAULT_PAGE_SIZE = 20;

	/** The form fields of every post received, for tests to read back. */
	public static final List<Map<String, String>> received = new CopyOnWriteArrayList<>();

	private static class Post {
		String id, bar, time, author, title;
		boolean sticky;
		int answer, click;
	}

	private final Map<String, String> bars = new HashMap<>();
	private final List<Post> posts = new ArrayList<>();
	private long lastId;

	public GubaServer() {
		try {
			JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(POSTS_FILE)), StandardCharsets.UTF_8));
			JSONObject names = data.getJSONObject("bars");
			for (Iterator<String> codes = names.keys(); codes.hasNext();) {
				String code = codes.next();
				bars.put(code, names.getString(code));
			}
			JSONArray arr = data.getJSONArray("posts");
			for (int i = 0; i < arr.length(); i++) {
				JSONArray a = arr.getJSONArray(i);
				Post p = new Post();
				p.id = a.getString(0);
				p.bar = a.getString(1);
				p.sticky = a.getInt(2) == 1;
				p.time = a.getString(3);
				p.author = a.getString(4);
				p.answer = a.getInt(5);
				p.click = a.getInt(6);
				p.title = a.getString(7);
				posts.add(p);
				lastId = Math.max(lastId, Long.parseLong(p.id));
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("cannot load stub forum data from " + Paths.get("").toAbsolutePath(), e);
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if ("/get_code_by_xml2.aspx".equals(path)) {
			list(ex, StubServer.query(ex.getRequestURI()));
		} else if ("/post_article.aspx".equals(path) && "POST".equalsIgnoreCase(ex.getRequestMethod())) {
			post(ex, StubServer.params(ex));
		} else {
			StubServer.reply(ex, 404, null, new byte[0]);
		}
	}

	/** <guba count="posts in the bar"><item state="1 when sticky" link="news,id,bar.html" .../>...</guba> */
	private void list(HttpExchange ex, Map<String, String> q) throws IOException {
		String code = q.getOrDefault("code", "");
		int num = q.containsKey("num") ? Integer.parseInt(q.get("num")) : DEFAULT_PAGE_SIZE;
		int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1;
		List<Post> inBar = new ArrayList<>();
		synchronized (posts) {
			for (Post p : posts) {
				if (p.bar.equals(code)) {
					inBar.add(p);
				}
			}
		}
		inBar.sort(Comparator.comparing((Post p) -> !p.sticky).thenComparing((Post p) -> p.time, Comparator.reverseOrder())
				.thenComparing((Post p) -> p.id, Comparator.reverseOrder()));
		String barName = bars.getOrDefault(code, code + "吧");
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<guba count=\"" + inBar.size() + "\">\n");
		for (int i = Math.max(0, (page - 1) * num); i < Math.min(inBar.size(), page * num); i++) {
			Post p = inBar.get(i);
			sb.append("<item state=\"").append(p.sticky ? 1 : 0).append("\" link=\"news,").append(p.id).append(',').append(p.bar)
					.append(".html\" title=\"").append(escape(p.title)).append("\" author=\"").append(escape(p.author))
					.append("\" lastupdate=\"").append(p.time).append("\" answer=\"").append(p.answer).append("\" click=\"")
					.append(p.click).append("\" topicbar=\"").append(escape(barName)).append("\" stockid=\"").append(escape(code))
					.append("\" stockname=\"").append(escape(barName)).append("\"/>\n");
		}
		sb.append("</guba>\n");
		StubServer.reply(ex, 200, XML_TYPE, sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** <result code="0" id="new id"/>, or code="1" when the bar, title or text is missing. */
	private void post(HttpExchange ex, Map<String, String> form) throws IOException {
		received.add(form);
		String code = form.getOrDefault("code", "").trim();
		String title = form.getOrDefault("title", "").trim();
		String text = form.getOrDefault("text", "").trim();
		String result;
		if (code.isEmpty() || title.isEmpty() || text.isEmpty()) {
			result = "<result code=\"1\"/>";
		} else {
			Post p = new Post();
			p.bar = code;
			p.title = title;
			p.author = "游客";
			p.time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
			synchronized (posts) {
				p.id = String.valueOf(++lastId);
				posts.add(p);
			}
			result = "<result code=\"0\" id=\"" + p.id + "\"/>";
		}
		StubServer.reply(ex, 200, XML_TYPE, result.getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
