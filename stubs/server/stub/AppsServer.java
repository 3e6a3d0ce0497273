// Stand-in for the apps server (apps.finance.example) that the update check and the more screen's other apps use.
// GET /version gives the newest version of this app, GET /moreapps the other apps and GET /moreapps/<pic> their icons,
// from stubs/data/moreapps.json and stubs/data/moreapps/. A test may set the newest version code (setVersionCode).
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class AppsServer implements HttpHandler {
	private static final Path ICONS = Paths.get("stubs/data/moreapps");
	private static volatile int versionCode;
	private final JSONObject data;

	public AppsServer() {
		try {
			data = new JSONObject(FinanceServer.readJson("stubs/data/moreapps.json"));
			versionCode = data.getJSONObject("version").getInt("versionCode");
		} catch (IOException | JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The newest version code /version answers with. */
	public static void setVersionCode(int code) {
		versionCode = code;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		StubServer.drain(ex);
		String path = ex.getRequestURI().getPath();
		try {
			if (path.equals("/version")) {
				JSONObject version = new JSONObject(data.getJSONObject("version").toString()).put("versionCode", versionCode);
				StubServer.reply(ex, 200, "application/json; charset=utf-8", version.toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/moreapps")) {
				StubServer.reply(ex, 200, "application/json; charset=utf-8", data.getJSONArray("apps").toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/moreapps/") && Files.isRegularFile(ICONS.resolve(path.substring(10)))) {
				StubServer.reply(ex, 200, "image/png", Files.readAllBytes(ICONS.resolve(path.substring(10))));
			} else {
				StubServer.reply(ex, 404, null, new byte[0]);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
