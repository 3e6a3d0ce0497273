// Stand-in for the stats server (stats.example) that the feedback reports go to. It keeps every report it receives in
// `reports`, so a test can read them back: POST /report/android_feedback (type, info), GET /report/android_action?d=
// and GET /report/android_uninstall?d= (d GBK-encoded).
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class StatsServer implements HttpHandler {

	/** One received report: its path's last part, its type (null for the GET reports) and its text. */
	public record Report(String kind, String type, String info) {
	}

	public static final List<Report> reports = new CopyOnWriteArrayList<>();

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> form = StubServer.params(ex);
		String path = ex.getRequestURI().getPath();
		if (path.equals("/report/android_feedback") && "POST".equals(ex.getRequestMethod())) {
			reports.add(new Report("android_feedback", form.get("type"), form.get("info")));
		} else if (path.equals("/report/android_action") || path.equals("/report/android_uninstall")) {
			String raw = ex.getRequestURI().getRawQuery();
			String d = raw != null && raw.startsWith("d=") ? URLDecoder.decode(raw.substring(2), Charset.forName("GBK")) : null;
			reports.add(new Report(path.substring(8), null, d));
		} else {
			StubServer.reply(ex, 404, null, new byte[0]);
			return;
		}
		StubServer.reply(ex, 200, "text/plain; charset=utf-8", "ok".getBytes(StandardCharsets.UTF_8));
	}
}
