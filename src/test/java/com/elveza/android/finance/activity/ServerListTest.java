/*
 * Drives the server list screen under Robolectric. timedList builds PingServerActivity and waits
 * until every row has finished timing. The tests then check the grouped row text against a
 * pattern, click rows to switch the current finance and news hosts, start the timing again from
 * the title bar, and check the height CornerListView computes. Clicking rows writes the static
 * host fields on MyApp, so the @After method puts them back before the next test.
 */
package com.elveza.android.finance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elveza.android.finance.AppTest;
import com.elveza.android.finance.R;
import com.elveza.android.finance.activity.SeverList.CornerListView;
import com.elveza.android.finance.activity.SeverList.PingServerActivity;
import com.elveza.android.finance.ui.Utils.Utils;
import com.elveza.android.finance.ui.titlebar.GTitleBar;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.NewsServer;

/**
 * 服务器列表：分组列出、测速、点选当前服务器
 */
@Config(qualifiers = "h800dp")
public class ServerListTest extends AppTest {

	/**
	 * The host fields are static and listsTimesAndSwitchesServers changes them by clicking rows,
	 * so each test resets them to the first entry of each DX array.
	 */
	@After
	public void restoreServers() {
		MyApp.HTTP_URL_LICAI = MyApp.FINANCE_SVR_DX_URLS[0];
		MyApp.HTTP_NEW_INFO = MyApp.NEWS_SVR_DX_URLS[0];
	}

	private static PingServerActivity timedList() {
		final PingServerActivity activity = Robolectric.buildActivity(PingServerActivity.class).setup().get();
		// An empty list also contains no "测试中", so the condition also asks for the news group's
		// test-server row, which is the last row the pattern below expects.
		waitFor(() -> !texts(activity.findViewById(R.id.list)).contains("测试中")
				&& texts(activity.findViewById(R.id.list)).contains("测:newstest.finance.example"));
		return activity;
	}

	/** 列表中写着该主机的那一行 */
	private static View row(ExpandableListView list, String host) {
		// Only rows that currently have a child view are searched; the class's h800dp qualifier
		// gives the screen a taller height for this.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(host)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(host + " not listed");
	}

	@Test
	public void listsTimesAndSwitchesServers() {
		PingServerActivity activity = timedList();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.list);
		String texts = texts(list);
		// 各组先列电信、网通的，测试服务器在后
		String ms = "\n[0-9]+\\.[0-9]ms\n";
		// The alternation repeated {3} times lets the three finance rows come in any order. The
		// licai row is the current one and the licaiwt row shows "失败".
		String finance = "(电&网:licai\\.finance\\.example\\(当前\\)" + ms + "|电:licai2\\.finance\\.example" + ms
				+ "|网:licaiwt\\.finance\\.example\n失败\n){3}";
		String news = "(电:news\\.finance\\.example\\(当前\\)" + ms + "|网:newswt\\.finance\\.example\n失败\n){2}";
		// String.matches needs the whole text to match. Each group is a "+" header, its rows, and
		// then its test-server row, which reads "失败".
		assertTrue(texts, texts.matches("\\+理财服务器\n" + finance + "测:licaitest\\.finance\\.example\n失败\n"
				+ "\\+资讯服务器\n" + news + "测:newstest\\.finance\\.example\n失败\n"));

		View wt = row(list, "licaiwt");
		list.performItemClick(wt, list.getPositionForView(wt), 0);
		View newsWt = row(list, "newswt");
		list.performItemClick(newsWt, list.getPositionForView(newsWt), 0);
		// This waits only for the news row's "(当前)" mark; the finance click is checked through the
		// static fields below.
		waitFor(() -> texts(list).contains("网:newswt.finance.example(当前)"));
		texts = texts(list);
		// 之后的请求都以这两个地址拼出
		assertEquals("licaiwt.finance.example:8080", MyApp.HTTP_URL_LICAI);
		assertEquals("newswt.finance.example", MyApp.HTTP_NEW_INFO);
		// The rows that were current lose "(当前)", so their host name is followed directly by a
		// line break.
		assertTrue(texts, texts.contains("网:licaiwt.finance.example(当前)") && texts.contains("电&网:licai.finance.example\n")
				&& texts.contains("电:news.finance.example\n"));
	}

	@Test
	public void speedTestTimesAgain() {
		PingServerActivity activity = timedList();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.list);
		// The request count is read before the click; the wait below needs at least three more
		// requests than this.
		int before = NewsServer.requests.get();
		((GTitleBar) activity.findViewById(R.id.TitleBar)).getRightButton().performClick();
		// Passing a null convertView makes the adapter build a fresh view of the second group's
		// first row. That row must read "测试中" right after the click, before any timing comes back.
		View child = list.getExpandableListAdapter().getChildView(1, 0, false, null, list);
		assertEquals("测试中", ((TextView) child.findViewById(R.id.ping_server_children_item_ping)).getText());

		// 每个服务器请求三次
		waitFor(() -> NewsServer.requests.get() >= before + 3
				&& texts(list).matches("(?s).*电:news\\.finance\\.example\\(当前\\)\n[0-9.]+ms\n.*"));
	}

	/** 圆角列表的高度容下所有行与其间的分隔线 */
	@Test
	public void cornerListIsTallEnoughForEveryRow() {
		CornerListView list = new CornerListView(RuntimeEnvironment.getApplication());
		list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		list.setRealHeight(list.getContext(), 40, 3);
		// Three rows and two dividers between them. For example, if dip2px gives 60 for 40dp and
		// the divider is 1px, the height is 3·60 + 2·1 = 182.
		assertEquals(3 * Utils.dip2px(list.getContext(), 40) + 2 * list.getDividerHeight(), list.getLayoutParams().height);
	}
}
