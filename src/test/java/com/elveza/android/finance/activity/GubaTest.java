/*
 * Tests for the forum screens, run against the stub forum server. They cover the post list's
 * paging through the footer, reloads by pull gesture or the title-bar right button, failed and
 * empty replies, opening a post and sending a new one. They also check how
 * InfoGubaTrans.queryStock picks a forum from a code and a name. The helpers unwrap the
 * header/footer adapter, so counts and positions refer to posts only, and they simulate footer
 * taps and a pull-down drag.
 */
package com.elveza.android.finance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elveza.android.finance.AppTest;
import com.elveza.android.finance.R;
import com.elveza.android.finance.network.http.SpecialResponse;
import com.elveza.android.finance.ui.Utils.InfoGubaTrans;
import com.elveza.android.finance.ui.Utils.Stock;
import com.elveza.android.finance.ui.pullToRefreshListView.NewsPullToRefreshListView;
import com.elveza.android.finance.ui.titlebar.GTitleBar;
import com.elveza.android.finance.util.GubaListHandler2;
import com.elveza.android.stockquery.StockTableUpdater;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Map;

import stub.GubaServer;

/**
 * 理财吧：帖子列表的分页与刷新、打开帖子、发表新帖，以及按股票代码打开个股的股吧
 */
public class GubaTest extends AppTest {

	/**
	 * Once headers or footers exist, ListView wraps its adapter in a HeaderViewListAdapter;
	 * unwrapping gives positions that start at the first post.
	 */
	private static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static int rowCount(ListView list) {
		// -1 means no adapter yet, which keeps conditions such as rowCount > 0 false instead of
		// throwing.
		return rows(list) == null ? -1 : rows(list).getCount();
	}

	private static View row(ListView list, int i) {
		// Builds a fresh row view for the position, so its text and colours reflect the adapter's
		// current state rather than what is on screen.
		return rows(list).getView(i, null, list);
	}

	private static ListView openList(GubaProjListActivity screen) {
		final ListView list = (ListView) screen.findViewById(R.id.newGubaList_listView);
		waitFor(() -> rowCount(list) > 0);
		return list;
	}

	private static <T> T open(Class<T> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Checks the intent's target class before building that screen with the intent, so a wrong
		// destination fails here.
		return (T) Robolectric.buildActivity((Class) screen, intent).setup().get();
	}

	private static void footer(ListView list) {
		// The footer is the last item of the wrapped list, so its position is count minus one;
		// clicking it asks for the next page.
		int last = list.getCount() - 1;
		list.performItemClick(list.getAdapter().getView(last, null, list), last, 0);
	}

	private static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		// Down, move and up at x 10, dragging from y 10 to 400 within 200 ms; this is the gesture
		// the tests use to trigger a reload.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	@Test
	public void listShowsPagesAndReloadsPageOne() {
		GubaProjListActivity screen = Robolectric.buildActivity(GubaProjListActivity.class).setup().get();
		final ListView list = openList(screen);
		// The first page holds 50 posts with the pinned post first, and row 3 is not pinned.
		assertEquals(50, rowCount(list));
		assertEquals("[置顶]浮动收益型能买吗\n2013-05-14 09:40;回复:24/370\n稳健派\n", texts(row(list, 0)));
		assertFalse(texts(row(list, 3)).startsWith("[置顶]"));

		footer(list);
		waitFor(() -> rowCount(list) > 50);
		// After the footer tap the count must equal the total that GubaListHandler2 reports. A
		// pull must then cut the list back to the first 50.
		assertEquals(GubaListHandler2.getCount(), rowCount(list));
		pull(list);
		waitFor(() -> rowCount(list) == 50);

		// Repeats the paging with the title-bar refresh button instead of a pull, and checks that
		// the pinned post is back at the top.
		footer(list);
		waitFor(() -> rowCount(list) > 50);
		((GTitleBar) screen.findViewById(R.id.TitleBar)).getRightButton().performClick();
		waitFor(() -> rowCount(list) == 50);
		assertEquals("[置顶]浮动收益型能买吗", texts(row(list, 0)).split("\n")[0]);
	}

	/** 请求失败时报错，空的应答不改列表：两者都结束下拉刷新 */
	@Test
	public void failedOrEmptyReplyEndsTheRefresh() throws Exception {
		GubaProjListActivity screen = Robolectric.buildActivity(GubaProjListActivity.class).setup().get();
		ListView list = openList(screen);
		TextView header = (TextView) list.getAdapter().getView(0, null, list);
		// Saved so finally can restore it, because later tests need the proxy port to point at the
		// stub server.
		String port = System.getProperty("http.proxyPort");
		// A listening socket that is never read, so a request routed to it gets no reply while the
		// test injects one itself.
		try (ServerSocket silent = new ServerSocket(0)) {
			// With the proxy on port 1 the request fails, which must show the failure toast and
			// put the header back to its idle text.
			System.setProperty("http.proxyPort", "1");
			pull(list);
			waitFor(() -> "网络连接失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("下拉刷新", header.getText().toString());

			// 服务器不答，空的应答先到
			System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
			((NewsPullToRefreshListView) list).iniList();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("正在刷新...", header.getText().toString());
			// Hands an empty list reply straight to httpCompleted, as if it had come from the
			// network.
			screen.httpCompleted(new SpecialResponse((short) 1111, "<guba count=\"0\"/>"));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("下拉刷新", header.getText().toString());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// Neither the failure nor the empty reply may clear the 50 posts already shown.
		assertEquals(50, rowCount(list));
	}

	@Test
	public void rowOpensThePostAndTurnsGrey() {
		GubaProjListActivity screen = Robolectric.buildActivity(GubaProjListActivity.class).setup().get();
		ListView list = openList(screen);
		// Position 2 of the wrapped adapter, with the header at 0, is the second post. That is why
		// row 1 of the unwrapped rows turns grey while row 0 stays white.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);

		GubaProjArticleActivity article = open(GubaProjArticleActivity.class, shadowOf(screen).getNextStartedActivity());
		String shown = texts(article.getWindow().getDecorView());
		assertTrue(shown, shown.contains("产品评论\n[置顶]提前终止条款要注意\n作者：小散001\n时间：2013-05-07 11:06\n回复：34  点击：58"));
		assertEquals(Color.GRAY, ((TextView) row(list, 1).findViewById(R.id.listitem_title2)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) row(list, 0).findViewById(R.id.listitem_title2)).getCurrentTextColor());

		((GTitleBar) article.findViewById(R.id.TitleBar)).getLeftButton().performClick();
		// The left button of the article restarts the list screen and finishes the article.
		assertEquals(GubaProjListActivity.class.getName(), shadowOf(article).getNextStartedActivity().getComponent().getClassName());
		assertTrue(article.isFinishing());
	}

	@Test
	public void newPostIsSentAndListedOnReload() {
		GubaProjListActivity screen = Robolectric.buildActivity(GubaProjListActivity.class).setup().get();
		final ListView list = openList(screen);
		screen.findViewById(R.id.button).performClick();
		final GubaProjPostActivity post = open(GubaProjPostActivity.class, shadowOf(screen).getNextStartedActivity());
		// The number of forms the server already holds, so the new post's form is found at this
		// index.
		int sent = GubaServer.received.size();

		((EditText) post.findViewById(R.id.etTitle)).setText("定期到期了买什么");
		// Sending with only a title must be refused with a toast.
		post.findViewById(R.id.btnSend).performClick();
		assertEquals("标题和内容都不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) post.findViewById(R.id.etContent)).setText("十万元，想买半年期的");
		post.findViewById(R.id.btnSend).performClick();
		waitFor(() -> post.isFinishing());
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		assertEquals(sent + 1, GubaServer.received.size());
		Map<String, String> form = GubaServer.received.get(sent);
		// Joining forum code, title and text with | checks all three fields in one assertion.
		assertEquals("licai|定期到期了买什么|十万元，想买半年期的", form.get("code") + "|" + form.get("title") + "|" + form.get("text"));

		((GTitleBar) screen.findViewById(R.id.TitleBar)).getRightButton().performClick();
		// After a reload the new post appears at row 3 with zero replies and the guest author.
		waitFor(() -> texts(row(list, 3)).startsWith("定期到期了买什么\n"));
		assertTrue(texts(row(list, 3)).endsWith(";回复:0/0\n游客\n"));
	}

	private static InfoGubaTrans freshInfoGubaTrans(final GubaProjListActivity from) throws Exception {
		// Clears the static instance through reflection, so getInstance builds a new one bound to
		// this test's activity. It then waits for StockTableUpdater to finish before any query
		// runs.
		Field f = InfoGubaTrans.class.getDeclaredField("mInfogubatrans");
		f.setAccessible(true);
		f.set(null, null);
		InfoGubaTrans trans = InfoGubaTrans.getInstance(from);
		waitFor(() -> !StockTableUpdater.getInstance(from).isInUpdate());
		return trans;
	}

	@Test
	public void queryStockOpensTheStocksForum() throws Exception {
		GubaProjListActivity from = Robolectric.buildActivity(GubaProjListActivity.class).setup().get();
		InfoGubaTrans trans = freshInfoGubaTrans(from);

		trans.queryStock("600000", "浦发银行", from);
		final GubaStockGroupInfo forum = open(GubaStockGroupInfo.class, shadowOf(from).getNextStartedActivity());
		final ListView list = (ListView) forum.findViewById(R.id.list);
		waitFor(() -> rowCount(list) > 0);
		// Code 600000 with its name opens that stock's forum with four posts. Code 300999 opens a
		// forum with no posts, showing the name in upper case and the empty-content text.
		assertEquals(4, rowCount(list));
		String shown = texts(forum.getWindow().getDecorView());
		assertTrue(shown, shown.startsWith("返回\n浦发银行\n[置顶]浦发银行吧规矩\n"));

		trans.queryStock("300999", "new", from);
		final GubaStockGroupInfo unknown = open(GubaStockGroupInfo.class, shadowOf(from).getNextStartedActivity());
		final ListView empty = (ListView) unknown.findViewById(R.id.list);
		waitFor(() -> rowCount(empty) == 0);
		assertEquals("返回\nNEW\n暂无内容\n", texts(unknown.getWindow().getDecorView()));
	}

	@Test
	public void queryStockMatchesByNameAndSkipsBoardsAndOtherMarkets() throws Exception {
		GubaProjListActivity from = Robolectric.buildActivity(GubaProjListActivity.class).setup().get();
		InfoGubaTrans trans = freshInfoGubaTrans(from);
		// Each case holds code, name, expected stock number and expected ScreenType. The same code
		// 000001 maps to an SZ stock or to a board depending on the name, and the four-digit code
		// maps to a board.
		String[][] cases = { { "000001", "平安银行", "SZ000001", "0" }, { "000001", "上证", "Guba000001", "2" },
				{ "0475", "银行", "Guba0475", "2" } };
		for (String[] c : cases) {
			trans.queryStock(c[0], c[1], from);
			Intent intent = shadowOf(from).getNextStartedActivity();
			assertEquals(c[2], ((Stock) intent.getSerializableExtra("stock")).getStockNum());
			assertEquals(Integer.parseInt(c[3]), intent.getIntExtra("ScreenType", -1));
		}
		trans.queryStock("00700", "腾讯控股", from);
		// A five-digit code with this name starts no activity at all.
		assertNull(shadowOf(from).getNextStartedActivity());
	}
}
