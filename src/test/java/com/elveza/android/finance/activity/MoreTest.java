/*
 * Tests for the More tab and the screens behind it, using the stub app-list, version and stats
 * servers. Navigation is followed by checking the class of each next started intent, and dialogs
 * are read through ShadowAlertDialog. For network failures the proxy is pointed at port 1 and
 * restored in finally.
 */
package com.elveza.android.finance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.elveza.android.finance.AppTest;
import com.elveza.android.finance.R;
import com.elveza.android.finance.activity.SeverList.PingServerActivity;
import com.elveza.android.finance.data.DataManagerServiceConnection;
import com.elveza.android.finance.update.MoreAppInfoHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.AppsServer;
import stub.StatsServer;

/**
 * 更多：底部第 4 个标签、其他应用、检查更新、帮助与关于、意见反馈
 */
public class MoreTest extends AppTest {

	/**
	 * Asserts the intent's target before building, so a wrong screen fails at this line.
	 */
	private static <T extends android.app.Activity> T open(Class<T> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String next(android.app.Activity from) {
		// Consumes the next started intent, so two calls read two different starts.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	private static String dialogText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Joins title and message with | so one assertion covers both; returns null when no dialog
		// was shown.
		return dialog == null ? null : shadowOf(dialog).getTitle() + "|" + shadowOf(dialog).getMessage();
	}

	@Test
	public void theMoreTabOpensItsRowsAndBackAsksToLeave() {
		ProductMainActivity home = Robolectric.buildActivity(ProductMainActivity.class).setup().get();
		ViewGroup tabs = (ViewGroup) home.findViewById(R.id.bottommenu);
		// The More tab is the last child of the bottom menu, and opening it finishes the home
		// screen.
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
		MoreListActivity more = open(MoreListActivity.class, shadowOf(home).getNextStartedActivity());
		assertTrue(home.isFinishing());
		assertTrue(texts(more.findViewById(R.id.TitleBar)).contains("更多"));

		more.findViewById(R.id.more1_2).performClick();
		assertEquals(WeiboManageActivity.class.getName(), next(more));
		more.findViewById(R.id.more1_3).performClick();
		assertEquals(ProfitCalcActivity.class.getName(), next(more));
		more.findViewById(R.id.more1_4).performClick();
		assertEquals(FeedBackAndAboutActivity.class.getName(), next(more));
		// Each of the three row taps pushes a return entry, so the go-back stack, emptied by
		// AppTest, holds three.
		assertEquals(3, MyApp.GoBack.goBackStack.size());

		// onKeyDown must consume Back and show the exit dialog, with the app's label in its
		// message.
		assertTrue(more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("提示|确定要退出理财吗？", dialogText());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void otherAppsFromTheServerLaunchOrOfferTheirDownload() {
		// Starting the home screen makes MoreAppInfoHelper fetch; the wait covers both the two app
		// entries and their two icons.
		Robolectric.buildActivity(ProductMainActivity.class).setup();
		final MoreAppInfoHelper helper = MoreAppInfoHelper.getInstance(RuntimeEnvironment.getApplication());
		waitFor(() -> helper.getBitmap().size() == 2 && helper.query().size() == 2);
		Application app = RuntimeEnvironment.getApplication();
		ComponentName stock = new ComponentName("com.elveza.android.stock", "com.elveza.android.stock.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// Registers a launcher activity for the first app's package so it counts as installed and
		// a tap launches it; the second app stays uninstalled.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(stock);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(stock, launcher);

		MoreListActivity more = Robolectric.buildActivity(MoreListActivity.class).setup().get();
		final ListView list = (ListView) more.findViewById(R.id.more_app_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(texts(row), texts(row).contains("股票行情") && texts(row).contains("沪深港美行情与自选股"));
		assertNotNull(((ImageView) row.findViewById(R.id.square_icon)).getDrawable());

		list.performItemClick(row, 0, 0);
		assertEquals(stock, shadowOf(more).getNextStartedActivity().getComponent());

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		assertEquals("温馨提示|您还未下载该软件，是否确定立即进行下载？", dialogText());
		// Confirming the download dialog must start a VIEW intent for that app's download address.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://apps.finance.example/download/fund.apk", download.getDataString());
	}

	@Test
	public void theFirstStartOffersANewerVersionOnly() throws Exception {
		// Counts the version requests seen so far, because the server's request log is shared
		// across tests.
		int asked = versionRequests();
		Robolectric.buildActivity(ProductMainActivity.class).setup();
		waitFor(() -> versionRequests() > asked);
		// Gives the version reply time to arrive and be posted before checking that an equal
		// version brings no dialog.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("the same version brings no dialog", ShadowAlertDialog.getLatestAlertDialog());

		// A higher version code on the server makes the check find a newer version; finally
		// restores it for other tests.
		AppsServer.setVersionCode(2);
		try {
			// Set again before the second start, as on a fresh run, so the home screen checks the
			// version once more.
			MyApp.isFirstRun = true;
			ProductMainActivity home = Robolectric.buildActivity(ProductMainActivity.class).setup().get();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals("发现新版本 1.0|理财产品查询与记账", dialogText());
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("http://apps.finance.example/download/finance.apk", shadowOf(home).getNextStartedActivity().getDataString());
		} finally {
			AppsServer.setVersionCode(1);
		}
	}

	private static int versionRequests() {
		int n = 0;
		// Iterates over an array copy of the request log; each URL ending in the version path
		// counts once.
		for (String url : server.requests.toArray(new String[0])) {
			n += url.endsWith("apps.finance.example/version") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void helpOpensAboutAndTheFeedbackFormAndAboutOpensTheServerList() {
		FeedBackAndAboutActivity help = Robolectric.buildActivity(FeedBackAndAboutActivity.class).setup().get();
		assertTrue(texts(help.findViewById(R.id.TitleBar)).contains("帮助与反馈"));
		help.findViewById(R.id.more_feedback).performClick();
		assertEquals(FeedBack.class.getName(), next(help));
		help.findViewById(R.id.more_about).performClick();
		AboutActivity about = open(AboutActivity.class, shadowOf(help).getNextStartedActivity());
		assertTrue(texts(about.findViewById(R.id.TitleBar)).contains("关于我们"));

		// In About, the click view opens the server list, and the left button returns to the help
		// screen and finishes.
		about.findViewById(R.id.click).performClick();
		assertEquals(PingServerActivity.class.getName(), next(about));
		about.findViewById(R.id.leftButton).performClick();
		assertEquals(FeedBackAndAboutActivity.class.getName(), next(about));
		assertTrue(about.isFinishing());
	}

	@Test
	public void theFeedbackFormSendsItsTextAndRefusesAnEmptyOne() {
		// The reports list is static, so it is cleared before this test counts its single report.
		StatsServer.reports.clear();
		// The form sends through MyApp.dmsc, so a fresh connection is made and the test waits
		// until its service is bound.
		MyApp.dmsc = new DataManagerServiceConnection(RuntimeEnvironment.getApplication());
		waitFor(() -> MyApp.dmsc.service() != null);
		FeedBack form = Robolectric.buildActivity(FeedBack.class).setup().get();
		assertTrue(texts(form.findViewById(R.id.TitleBar)).contains("意见反馈"));

		((EditText) form.findViewById(R.id.feedback_content)).setText("  ");
		form.findViewById(R.id.feedback_send).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

		((EditText) form.findViewById(R.id.feedback_content)).setText("希望增加基金产品");
		form.findViewById(R.id.feedback_send).performClick();
		waitFor(() -> "感谢您的反馈！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, StatsServer.reports.size());
		// The stats server must record exactly one report carrying the feedback type, the value 2
		// and the typed text.
		assertEquals(new StatsServer.Report("android_feedback", "2", "希望增加基金产品"), StatsServer.reports.get(0));
		assertTrue(form.isFinishing());
	}

	@Test
	public void aFeedbackThatCannotBeSentSaysSoAndStays() {
		MyApp.dmsc = new DataManagerServiceConnection(RuntimeEnvironment.getApplication());
		waitFor(() -> MyApp.dmsc.service() != null);
		FeedBack form = Robolectric.buildActivity(FeedBack.class).setup().get();
		((EditText) form.findViewById(R.id.feedback_content)).setText("意见");
		String port = System.getProperty("http.proxyPort");
		// Port 1 makes the send fail; the port is restored in finally before the assertions, so
		// later tests still reach the stub server.
		System.setProperty("http.proxyPort", "1");
		try {
			form.findViewById(R.id.feedback_send).performClick();
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertEquals("发送失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		// On failure the form shows the toast and stays open.
		assertFalse(form.isFinishing());
	}
}
