// Stand-in for the news server (news.finance.example), written for tests and the start command.
// The app makes no news requests yet; the host only answers the server list's speed test: GET / gives 200,
// and counts the requests it received (tests read it).
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class NewsServer implements HttpHandler {
	public static final AtomicInteger requests = new AtomicInteger();

	@Override
	public void handle(HttpExchange ex) throws IOException {
		StubServer.drain(ex);
		requests.incrementAndGet();
		StubServer.reply(ex, "/".equals(ex.getRequestURI().getPath()) ? 200 : 404, null, new byte[0]);
	}
}
