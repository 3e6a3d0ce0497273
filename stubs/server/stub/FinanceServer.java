// Stand-in for the finance server's product area (licai hosts), written for tests and the start command.
// Serves /product/list, /product/detail, /product/more, /product/baserate and POST /struct from stubs/data/,
// and on finance.example the rate table page /soft/yhll.php (plain HTML of the deposit base rates).
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FinanceServer implements HttpHandler {

	static final String PRODUCTS_FILE = "stubs/data/products.json";
	static final String BASERATES_FILE = "stubs/data/baserates.json";
	static final String JSON_TYPE = "application/json; charset=utf-8";
	static final int BLOCK_SERVER_TIME = 2116;
	static final int DEFAULT_PAGE_SIZE = 20;
	static final List<String> MORE_COLS = Arrays.asList("IncomeCalcMethod", "RiskWarning", "TerminationCondition");

	private final List<JSONObject> products = new ArrayList<>();
	private final List<Integer> baseRatesDays = new ArrayList<>();
	private final List<String> baseRatesRate = new ArrayList<>();

	public FinanceServer() {
		try {
			JSONArray arr = new JSONArray(readJson(PRODUCTS_FILE));
			for (int i = 0; i < arr.length(); i++) {
				products.add(arr.getJSONObject(i));
			}
			JSONArray rates = new JSONArray(readJson(BASERATES_FILE));
			List<JSONObject> list = new ArrayList<>();
			for (int i = 0; i < rates.length(); i++) {
				list.add(rates.getJSONObject(i));
			}
			list.sort(Comparator.comparingInt(o -> o.optInt("days")));
			for (JSONObject o : list) {
				baseRatesDays.add(o.getInt("days"));
				baseRatesRate.add(o.getString("rate"));
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("cannot load stub finance data from " + Paths.get("").toAbsolutePath(), e);
		}
	}

	/** Reads a data file, dropping leading "//" comment lines. */
	static String readJson(String path) throws IOException {
		StringBuilder sb = new StringBuilder();
		boolean header = true;
		for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
			if (header && line.trim().startsWith("//")) {
				continue;
			}
			header = false;
			sb.append(line).append('\n');
		}
		return sb.toString();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path == null) {
			path = "/";
		}
		while (path.length() > 1 && path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		Map<String, String> q = StubServer.query(ex.getRequestURI());
		try {
			switch (path) {
			case "/product/list":
				StubServer.drain(ex);
				json(ex, list(q));
				return;
			case "/product/detail":
				StubServer.drain(ex);
				json(ex, one(q, null));
				return;
			case "/product/more":
				StubServer.drain(ex);
				json(ex, one(q, MORE_COLS));
				return;
			case "/product/baserate":
				StubServer.drain(ex);
				json(ex, baseRate(q));
				return;
			case "/soft/yhll.php":
				StubServer.drain(ex);
				StubServer.reply(ex, 200, "text/html; charset=utf-8", rateTable().getBytes(StandardCharsets.UTF_8));
				return;
			case "/struct":
				if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
					StubServer.drain(ex);
					StubServer.reply(ex, 405, null, new byte[0]);
					return;
				}
				StubServer.reply(ex, 200, "application/octet-stream", struct(ex.getRequestBody()));
				return;
			default:
				StubServer.drain(ex);
				StubServer.reply(ex, 404, null, new byte[0]);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static void json(HttpExchange ex, JSONObject o) throws IOException {
		StubServer.reply(ex, 200, JSON_TYPE, o.toString().getBytes(StandardCharsets.UTF_8));
	}

	// ---- /product/list ----

	private JSONObject list(Map<String, String> q) throws JSONException {
		List<String> saleState = param(q, "saleState");
		List<String> periods = param(q, "periods");
		List<String> incomeTypes = param(q, "incomeTypes");
		List<String> issueOrgs = param(q, "issueOrgs");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject p : products) {
			if (saleState != null && !saleState.contains(p.optString("SaleState"))) {
				continue;
			}
			if (periods != null && !periods.contains(String.valueOf(periodClass(p.optString("CommissionPeriod"))))) {
				continue;
			}
			if (incomeTypes != null && !incomeTypes.contains(p.optString("IncomeType"))) {
				continue;
			}
			if (issueOrgs != null && !issueOrgs.contains(p.optString("IssueOrg"))) {
				continue;
			}
			rows.add(p);
		}
		Comparator<JSONObject> cmp = sortComparator(q.get("sort"));
		if (cmp != null) {
			rows.sort(cmp); // List.sort is stable
		}
		int size = parseInt(q.get("size"), DEFAULT_PAGE_SIZE);
		if (size <= 0) {
			size = DEFAULT_PAGE_SIZE;
		}
		int page = Math.max(1, parseInt(q.get("page"), 1));
		int total = rows.size();
		int pages = Math.max(1, (total + size - 1) / size);
		List<String> cols = param(q, "cols");
		JSONArray data = new JSONArray();
		long from = (long) (page - 1) * size;
		for (long i = from; i < Math.min(total, from + size); i++) {
			data.put(row(rows.get((int) i), cols));
		}
		return envelope(page, pages, total, data);
	}

	/** Comma list of a parameter, or null when absent/empty (no limit). */
	private static List<String> param(Map<String, String> q, String name) {
		String v = q.get(name);
		if (v == null || v.trim().isEmpty()) {
			return null;
		}
		List<String> out = new ArrayList<>();
		for (String s : v.split(",")) {
			if (!s.trim().isEmpty()) {
				out.add(s.trim());
			}
		}
		return out.isEmpty() ? null : out;
	}

	private static int parseInt(String s, int def) {
		try {
			return s == null ? def : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static final Pattern PERIOD = Pattern.compile("(\\d+)\\s*(天|日|个月|月|年)");

	/** Days of a CommissionPeriod text ("91天", "6个月", "1年"); -1 when not understood. */
	static int periodDays(String text) {
		Matcher m = PERIOD.matcher(text == null ? "" : text);
		if (!m.find()) {
			return -1;
		}
		int n = Integer.parseInt(m.group(1));
		switch (m.group(2)) {
		case "年":
			return n * 365;
		case "个月":
		case "月":
			return n * 30;
		default:
			return n;
		}
	}

	/** Period class: <=30 days 1, <=90 2, <=180 4, <=365 8, more 16; 0 when unknown. */
	static int periodClass(String text) {
		int d = periodDays(text);
		if (d < 0) {
			return 0;
		}
		if (d <= 30) {
			return 1;
		}
		if (d <= 90) {
			return 2;
		}
		if (d <= 180) {
			return 4;
		}
		if (d <= 365) {
			return 8;
		}
		return 16;
	}

	private static Comparator<JSONObject> sortComparator(String sort) {
		if (sort == null || sort.trim().isEmpty()) {
			return null;
		}
		Comparator<JSONObject> result = null;
		for (String part : sort.split(",")) {
			part = part.trim();
			if (part.isEmpty()) {
				continue;
			}
			int c = part.indexOf(':');
			String col = c < 0 ? part : part.substring(0, c).trim();
			boolean desc = c >= 0 && part.substring(c + 1).trim().equalsIgnoreCase("desc");
			Comparator<JSONObject> one = (a, b) -> compareValues(value(a, col), value(b, col));
			if (desc) {
				one = one.reversed();
			}
			result = result == null ? one : result.thenComparing(one);
		}
		return result;
	}

	private static int compareValues(String a, String b) {
		BigDecimal x = number(a);
		BigDecimal y = number(b);
		if (x != null && y != null) {
			return x.compareTo(y);
		}
		return a.compareTo(b);
	}

	private static BigDecimal number(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String value(JSONObject p, String col) {
		return p.has(col) ? p.optString(col) : "-";
	}

	/** The requested cols of a product (all fields when cols is null); missing cols answer "-". */
	private static JSONObject row(JSONObject p, List<String> cols) throws JSONException {
		JSONObject r = new JSONObject();
		if (cols == null) {
			Iterator<String> keys = p.keys();
			while (keys.hasNext()) {
				String k = keys.next();
				r.put(k, p.optString(k));
			}
		} else {
			for (String c : cols) {
				r.put(c, value(p, c));
			}
		}
		return r;
	}

	private static JSONObject envelope(int page, int pages, int size, JSONArray data) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("page", page);
		o.put("pages", pages);
		o.put("size", size);
		o.put("data", data);
		return o;
	}

	// ---- /product/detail and /product/more ----

	private JSONObject one(Map<String, String> q, List<String> defaultCols) throws JSONException {
		String id = q.get("id");
		List<String> cols = param(q, "cols");
		if (cols == null) {
			cols = defaultCols;
		}
		JSONArray data = new JSONArray();
		for (JSONObject p : products) {
			if (id != null && id.trim().equals(p.optString("ProductId"))) {
				data.put(row(p, cols));
				break;
			}
		}
		return envelope(1, 1, data.length(), data);
	}

	// ---- /product/baserate ----

	private JSONObject baseRate(Map<String, String> q) throws JSONException {
		int days = parseInt(q.get("days"), 0);
		String rate = baseRatesRate.get(baseRatesRate.size() - 1);
		for (int i = 0; i < baseRatesDays.size(); i++) {
			if (baseRatesDays.get(i) >= days) {
				rate = baseRatesRate.get(i);
				break;
			}
		}
		JSONObject r = new JSONObject();
		r.put("BaseInterestRate", new BigDecimal(rate).setScale(2, RoundingMode.HALF_UP).toPlainString());
		JSONArray data = new JSONArray();
		data.put(r);
		return envelope(1, 1, 1, data);
	}

	// ---- /soft/yhll.php ----

	private String rateTable() {
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>存款基准利率</title></head><body>"
				+ "<table border=\"1\"><tr><th>存期</th><th>年利率(%)</th></tr>");
		for (int i = 0; i < baseRatesDays.size(); i++) {
			sb.append("<tr><td>").append(baseRatesDays.get(i)).append("天</td><td>").append(baseRatesRate.get(i)).append("</td></tr>");
		}
		return sb.append("</table></body></html>").toString();
	}

	// ---- POST /struct ----

	/** Request: repeated [short id][byte serverType][int length][bytes]; reply: [short id][int length][bytes] per known block. */
	static byte[] struct(InputStream body) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		try (DataInputStream in = new DataInputStream(body)) {
			while (true) {
				int id;
				try {
					id = in.readUnsignedShort();
				} catch (EOFException e) {
					break;
				}
				try {
					in.readByte(); // serverType
					int len = in.readInt();
					if (len < 0) {
						break;
					}
					in.readFully(new byte[len]);
				} catch (EOFException e) {
					break; // truncated block: ignore it
				}
				if (id == BLOCK_SERVER_TIME) {
					LocalDateTime now = LocalDateTime.now();
					out.writeShort(id);
					out.writeInt(8);
					out.writeInt(Integer.parseInt(now.format(DateTimeFormatter.ofPattern("yyyyMMdd"))));
					out.writeInt(Integer.parseInt(now.format(DateTimeFormatter.ofPattern("HHmmss"))));
				}
			}
		}
		out.flush();
		return bos.toByteArray();
	}
}
