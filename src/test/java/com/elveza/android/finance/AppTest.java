/*
 * Base class for the Robolectric tests. Once per JVM it starts the stub HTTP server and routes the
 * app's HTTP traffic through it as a proxy. Before each test it resets the app's static state and
 * registers the data service for binding. waitFor pumps the main looper until a condition holds,
 * and texts collects the visible text of a view tree.
 */
package com.elveza.android.finance;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.finance.activity.MyApp;
import com.elveza.android.finance.data.DataManagerService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stub.StubServer;

/**
 * 测试的基类：启动替身服务器，让应用的 HTTP 请求经由它（http.proxyHost/http.proxyPort）
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Static and created only while null, so one server and its recorded requests serve every test
	 * class in the JVM.
	 */
	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			// Port 0 lets the server pick a free port, which is then published as the proxy port.
			server = StubServer.start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
	}

	/**
	 * 应用的静态状态在同一沙箱的各个测试之间保留，每个测试从首次运行开始；数据服务照 Robolectric 的
	 * 方式登记，bindService 才能拿到它
	 */
	@Before
	public void resetApp() {
		MyApp.isFirstRun = true;
		MyApp.GoBack.initialize();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DataManagerService.class),
				Robolectric.setupService(DataManagerService.class).onBind(null));
	}

	/**
	 * 运行主线程上的消息，直到条件成立（网络请求在别的线程上）
	 */
	public static void waitFor(Callable<Boolean> condition) {
		try {
			// Polls for up to 15 seconds: it runs pending main-thread messages, checks the
			// condition, then sleeps 20 ms so background network threads can make progress.
			for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end;) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// Any exception from the condition or the sleep becomes an AssertionError, so the test
			// fails without needing throws clauses.
			throw new AssertionError(e);
		}
		fail("timed out");
	}

	/**
	 * 界面上所有可见的文字
	 */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view.getVisibility() == View.VISIBLE) {
			// Empty TextViews are skipped, and a view that is not VISIBLE hides its whole subtree.
			// Each text ends with a newline in depth-first order, which is the exact format the
			// tests compare against.
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				sb.append(((TextView) view).getText()).append('\n');
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					sb.append(texts(((ViewGroup) view).getChildAt(i)));
				}
			}
		}
		return sb.toString();
	}
}
