/*
 * Robolectric tests for the home product list: paging and pull-to-refresh, the filter tabs and the
 * bank popup, the timed refresh, the back-key exit dialog, an unreachable server, and the shared
 * go-back stack. start builds the activity and waits for rows. rows, all and choose then work on
 * the list and popups it set up, and requests counts URLs in the server field's request list.
 * Tests other than the go-back one therefore call start, or repeat its steps, before using them.
 */
package com.elveza.android.finance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elveza.android.finance.AppTest;
import com.elveza.android.finance.R;
import com.elveza.android.finance.bean.product.FinProductInfo;
import com.elveza.android.finance.global.TimeManager;
import com.elveza.android.finance.util.RefreshTimeManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.function.Predicate;

public class ProductMainActivityTest extends AppTest {
	/**
	 * Set by start, or by the unreachable-server test, and read by the helpers.
	 */
	private ActivityController<ProductMainActivity> controller;
	private ListView list;

	private void start() {
		controller = Robolectric.buildActivity(ProductMainActivity.class).setup();
		list = (ListView) controller.get().findViewById(R.id.listview);
		waitFor(() -> rows() > 0);
	}

	private int rows() {
		// Counts data rows only. The header and the load-more footer are excluded.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private boolean all(int count, Predicate<FinProductInfo> p) {
		for (int i = 0; i < rows(); i++) {
			// Returning false instead of asserting lets a waitFor caller keep polling while
			// results are still arriving.
			if (!p.test((FinProductInfo) list.getItemAtPosition(list.getHeaderViewsCount() + i))) {
				return false;
			}
		}
		// Requires the exact count as well, so both an extra row and a missing row fail.
		return rows() == count;
	}

	private void choose(int tab, int position) {
		controller.get().findViewById(tab).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) popup.getContentView().findViewById(R.id.list);
		// The click passes a real row view built by the popup's adapter for that position.
		items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
	}

	private int requests(String part) {
		int n = 0;
		// toArray takes a snapshot, so the loop never iterates the live collection.
		for (String url : server.requests.toArray(new String[0])) {
			n += url.contains(part) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void listShowsPagesOfOnSaleProductsAndReloadsOnPull() {
		start();
		assertEquals(20, rows());
		String row = texts(list.getAdapter().getView(list.getHeaderViewsCount(), null, list));
		FinProductInfo first = (FinProductInfo) list.getItemAtPosition(list.getHeaderViewsCount());
		assertTrue(row, row.contains(first.getBankName()) && row.contains(first.getProductName())
				&& row.contains(first.getMaxIncomeRateFormat()) && row.contains("管理期限:" + first.getCommissionPeriod())
				&& row.contains("起售:" + first.getMinSaleAmountFormat()) && row.contains("保本") && row.contains("销售截止:"));

		View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
		// Clicking the footer loads the next page. After that, all 28 rows must be on sale.
		list.performItemClick(footer, list.getCount() - 1, 0);
		waitFor(() -> all(28, p -> "1".equals(p.getSaleState())));
		assertEquals("the last page removes the load-more footer", 0, list.getFooterViewsCount());

		// A reload asks for page 1 with size 40, enough to cover both loaded pages. Counting
		// earlier matches makes sure a new request was sent.
		int reloads = requests("page=1&size=40");
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 400, 0));
		// The reload keeps all 28 rows instead of falling back to one page.
		waitFor(() -> requests("page=1&size=40") > reloads && rows() == 28);
	}

	@Test
	public void filterTabsReloadWithOnlyMatchingProducts() {
		start();
		choose(R.id.tvOnsell, 1);
		waitFor(() -> all(12, p -> "2".equals(p.getSaleState())));
		// Sale state goes back to its first choice before the period tab is set. The 17 expected
		// rows are on sale and last at most 90 days.
		choose(R.id.tvOnsell, 0);
		choose(R.id.tvManageDate, 0);
		waitFor(() -> all(17, p -> "1".equals(p.getSaleState()) && p.getCommissionPeriod().matches("\\d+天")
				&& Integer.parseInt(p.getCommissionPeriod().replace("天", "")) <= 90));
		choose(R.id.tvSaveMoney, 0);
		waitFor(() -> all(5, p -> "True".equals(p.IsGuaranteed)));

		controller.get().findViewById(R.id.tvBank).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup banks = (ViewGroup) popup.getContentView();
		// The popup is laid out at its own size. OK and "more" must then have height and end above
		// the popup's bottom edge.
		banks.measure(View.MeasureSpec.makeMeasureSpec(popup.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(popup.getHeight(), View.MeasureSpec.EXACTLY));
		banks.layout(0, 0, popup.getWidth(), popup.getHeight());
		for (int id : new int[] { R.id.btnOK, R.id.btnMoreChoice }) {
			Rect button = new Rect();
			banks.findViewById(id).getDrawingRect(button);
			banks.offsetDescendantRectToMyCoords(banks.findViewById(id), button);
			assertTrue(button.toShortString(), button.height() > 0 && button.bottom <= popup.getHeight());
		}
		// Picking one bank and confirming leaves a single product from that bank.
		banks.findViewById(R.id.bankZS).performClick();
		banks.findViewById(R.id.btnOK).performClick();
		waitFor(() -> all(1, p -> "工商银行".equals(p.getBankName())));
	}

	@Test
	public void refreshesWhenStaleAndTakesTheServerDate() {
		start();
		// Waits for the first-run flag to clear before the day is compared.
		waitFor(() -> !MyApp.isFirstRun);
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		// The stored day is local midnight of today.
		assertEquals(today.getTimeInMillis(), (long) TimeManager.getDayInMills());

		int loads = requests("/product/list");
		// Advancing the main looper by one refresh interval triggers another list request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RefreshTimeManager.REFRESH_TIME));
		waitFor(() -> requests("/product/list") > loads);

		int shown = requests("/product/list");
		controller.pause();
		// While paused, the same interval sends nothing. Resuming then loads again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RefreshTimeManager.REFRESH_TIME));
		assertEquals("no refresh while the screen is hidden", shown, requests("/product/list"));
		controller.resume();
		waitFor(() -> requests("/product/list") > shown);
	}

	@Test
	public void backAsksBeforeLeavingTheApp() {
		start();
		// A handled back key returns true and shows a dialog instead of finishing.
		assertTrue(controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(controller.get().isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs queued main-thread work, so the finish shows up before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void unreachableServerEndsTheLoadingAndSaysSo() {
		String port = System.getProperty("http.proxyPort");
		// Pointing the proxy at port 1 makes the connection fail. The finally block restores the
		// old port even when the wait times out.
		System.setProperty("http.proxyPort", "1");
		try {
			controller = Robolectric.buildActivity(ProductMainActivity.class).setup();
			list = (ListView) controller.get().findViewById(R.id.listview);
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertEquals("网络连接失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		// The failed load leaves no rows and removes the footer.
		assertEquals(0, rows());
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void goBackReturnsToTheScreenOnTopOfTheStackAndClosesTheCaller() {
		CompareProductMainActivity compare = Robolectric.buildActivity(CompareProductMainActivity.class).setup().get();
		Bundle entry = new Bundle();
		entry.putString("back2", ProductMainActivity.class.getName());
		// An entry whose "back2" names the home class.
		MyApp.GoBack.goBackStack.push(entry);
		compare.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = shadowOf(compare).getNextStartedActivity();
		assertEquals(ProductMainActivity.class.getName(), back.getComponent().getClassName());
		// Back starts that class with both clear-top and single-top, finishes the caller, and pops
		// the entry.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && (back.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
		assertTrue(compare.isFinishing());
		assertTrue(MyApp.GoBack.goBackStack.isEmpty());

		compare = Robolectric.buildActivity(CompareProductMainActivity.class).setup().get();
		compare.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// With an empty stack, back starts nothing and only finishes the screen.
		assertNull("an empty stack only closes the screen", shadowOf(compare).getNextStartedActivity());
		assertTrue(compare.isFinishing());
	}
}
