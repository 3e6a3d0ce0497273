/*
 * Robolectric tests that drive the product screens the way a user would: start at the home list,
 * click a product row, and build each next activity from the intent the previous one started, then
 * compare the views against the server's canned data. The static helpers chain together. home
 * feeds clickProduct, next builds whatever was started, and detail and filterResult wait for
 * asynchronous loads before returning, so tests reach a screen through them rather than building
 * it directly. The last tests exercise DBHelper's two tables, FinProductInfo's formatting and date
 * checks, and ProductApi's URL building and reply parsing without any screen.
 */
package com.elveza.android.finance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elveza.android.finance.AppTest;
import com.elveza.android.finance.R;
import com.elveza.android.finance.bean.product.CountInfo;
import com.elveza.android.finance.bean.product.FinProductInfo;
import com.elveza.android.finance.bean.product.SortBean;
import com.elveza.android.finance.network.http.SpecialResponse;
import com.elveza.android.finance.util.ProductApi;
import com.elveza.android.finance.util.ProductFilter;
import com.elveza.android.finance.util.database.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * 产品详情、关注、高级筛选与筛选结果、标题栏演示界面，都从首页进入
 */
public class ProductDetailTest extends AppTest {
	/**
	 * Table name handed to DBHelper for followed products. The detail screen's follow button
	 * writes rows that can be read back under this name.
	 */
	private static final String FOLLOWED = "TBL_NAME_ATTENTIONPRODUCTS";

	static ProductMainActivity home() {
		// setup() runs the full create-start-resume lifecycle, so the first list request has
		// already been issued when the wait begins.
		ProductMainActivity home = Robolectric.buildActivity(ProductMainActivity.class).setup().get();
		final ListView list = (ListView) home.findViewById(R.id.listview);
		// Rows arrive asynchronously. Waiting until the list holds more than its header and footer
		// views keeps clickProduct from scanning an empty list.
		waitFor(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		return home;
	}

	/** 下一个被打开的界面（检查类别后建起来） */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent it returns. A second call for the same start
		// yields null, and getComponent then throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Building the target with the same intent gives it the extras the caller put in, such as
		// the product.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** 点列表中这个产品的行 */
	static void clickProduct(ListView list, String productId) {
		// Scans every adapter position, headers and footers included. The instanceof test skips
		// anything that is not a product.
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof FinProductInfo && productId.equals(((FinProductInfo) item).getProductId())) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		// Fails when the id is not among the loaded rows instead of silently clicking nothing.
		throw new AssertionError("no row " + productId);
	}

	/** 从首页打开产品详情，等详情的列到达 */
	static ProductDetail detail(String productId) {
		ProductMainActivity home = home();
		clickProduct((ListView) home.findViewById(R.id.listview), productId);
		ProductDetail detail = next(home, ProductDetail.class);
		final TextView target = (TextView) detail.findViewById(R.id.txtInvstTarget);
		// The investment-target text is filled only after the detail's data arrives, so an empty
		// value means the screen is still loading.
		waitFor(() -> target.length() > 0);
		return detail;
	}

	private static AdvanceFilterActivity openFilter(ProductMainActivity home) {
		home.findViewById(R.id.query).performClick();
		return next(home, AdvanceFilterActivity.class);
	}

	/** 点“筛选”，等结果到达 */
	private static FilterResultActivity filterResult(AdvanceFilterActivity filter) {
		filter.findViewById(R.id.btnFilter).performClick();
		final FilterResultActivity result = next(filter, FilterResultActivity.class);
		// The count line stays empty until results arrive, so any text there marks the load as
		// finished.
		waitFor(() -> text(result, R.id.txt_product_num).length() > 0);
		return result;
	}

	static String text(Activity a, int id) {
		// Buttons are TextViews too, so this also reads the follow button's label.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void homeRowOpensDetailWithTheServerColumns() {
		ProductDetail detail = detail("74473");
		// Checking the text of the whole decor view keeps the test independent of which view shows
		// each column. Passing the text as the message prints what was rendered when a check
		// fails.
		String texts = texts(detail.getWindow().getDecorView());
		assertTrue(texts, texts.contains("工银稳得利91天人民币理财") && texts.contains("主要投资于国债、金融债及高等级信用债")
				&& texts.contains("2026-12-19") && texts.contains("2027-03-20") && texts.contains("全国")
				&& texts.contains("1000元") && texts.contains("人民币") && texts.contains("非保本浮动收益"));
	}

	@Test
	public void foldingSectionsFetchOnFirstTapAndToggle() {
		final ProductDetail detail = detail("74473");
		View extra = detail.findViewById(R.id.extraContentLayout);
		// The first tap fetches the extra clauses and expands them. The assertions then check that
		// a second tap collapses them.
		detail.findViewById(R.id.extraClause).performClick();
		// Waits on a fetched field rather than on visibility, since the layout can be visible
		// before the values are filled.
		waitFor(() -> text(detail, R.id.txt_IsTermination).equals("是"));
		assertEquals("否", text(detail, R.id.txt_IsRedeem));
		assertEquals(View.VISIBLE, extra.getVisibility());
		detail.findViewById(R.id.extraClause).performClick();
		assertEquals(View.GONE, extra.getVisibility());

		View compute = detail.findViewById(R.id.computeMethod);
		// Three taps in a row: the first fetches and shows, the second hides, the third shows
		// again. The third needs no wait, so a fetched section toggles immediately afterwards.
		detail.findViewById(R.id.txtCompute).performClick();
		waitFor(() -> text(detail, R.id.computeMethod).startsWith("到期收益=认购金额"));
		detail.findViewById(R.id.txtCompute).performClick();
		assertEquals(View.GONE, compute.getVisibility());
		detail.findViewById(R.id.txtCompute).performClick();
		assertEquals(View.VISIBLE, compute.getVisibility());

		// Only the first tap of the tip section is checked; it fetches and shows the content.
		detail.findViewById(R.id.txtTip).performClick();
		waitFor(() -> text(detail, R.id.txtTipContent).startsWith("本产品不保障本金和收益"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.txtTipContent).getVisibility());
	}

	/** 服务器上为空的收益计算方法显示为 "  --" */
	@Test
	public void emptyComputeMethodShowsDashes() {
		final ProductDetail detail = detail("83903");
		detail.findViewById(R.id.txtCompute).performClick();
		// Exact equality, so the two leading spaces are part of the expected placeholder.
		waitFor(() -> text(detail, R.id.computeMethod).equals("  --"));
	}

	@Test
	public void followStoresTheProductAndUnfollowRemovesIt() {
		ProductDetail detail = detail("74473");
		// A helper on the same context reads the database the button writes to.
		DBHelper db = new DBHelper(detail);
		Button follow = (Button) detail.findViewById(R.id.detail_btnFocus);
		assertEquals("关注", follow.getText().toString());
		follow.performClick();
		assertEquals("取消关注", follow.getText().toString());
		// The stored row carries the product's columns, not just its id, so the investment target
		// can be read back.
		assertEquals("主要投资于国债、金融债及高等级信用债", db.getProduct(FOLLOWED, "74473").get(0).InvestmentTargets);
		follow.performClick();
		assertEquals("关注", follow.getText().toString());
		// The table holds nothing after unfollowing. This relies on each test starting with an
		// empty database.
		assertEquals(0, db.getAll(FOLLOWED).size());
	}

	@Test
	public void followStateIsReadBackOnResume() {
		ProductMainActivity home = home();
		clickProduct((ListView) home.findViewById(R.id.listview), "74473");
		Intent intent = shadowOf(home).getNextStartedActivity();
		// Keeps the controller instead of calling next so the activity can later be paused and
		// resumed.
		ActivityController<ProductDetail> controller = Robolectric.buildActivity(ProductDetail.class, intent).setup();
		// The product travels as the serializable extra "productInfo". Inserting it directly
		// follows the product without touching the button.
		FinProductInfo product = (FinProductInfo) intent.getSerializableExtra("productInfo");
		new DBHelper(home).insert(Collections.singletonList(product), FOLLOWED);
		// The label changes only after pause and resume, which shows the follow state is read back
		// from the table on resume.
		controller.pause().resume();
		assertEquals("取消关注", text(controller.get(), R.id.detail_btnFocus));
	}

	@Test
	public void calcAndBuyOpenTheirScreensWithTheProduct() {
		ProductDetail detail = detail("74473");
		detail.findViewById(R.id.detail_btnCalculate).performClick();
		ProfitCalcActivity calc = next(detail, ProfitCalcActivity.class);
		// A rate of 4.6 is shown with two decimals. The day count matches the 91-day product.
		assertEquals("4.60", ((EditText) calc.findViewById(R.id.etCalcRate)).getText().toString());
		assertEquals("91", ((EditText) calc.findViewById(R.id.etCalcDays)).getText().toString());
		// next already took the calculator's intent, so the next started intent is the purchase
		// screen's.
		detail.findViewById(R.id.detail_btnBuy).performClick();
		PurchaseAndAccountingActivity buy = next(detail, PurchaseAndAccountingActivity.class);
		assertEquals("工银稳得利91天人民币理财", text(buy, R.id.tvProductName));
	}

	/** 高级筛选：在售、3到6月、保本、建设银行 */
	@Test
	public void advanceFilterListsOnlyTheMatchingProducts() {
		ProductMainActivity home = home();
		AdvanceFilterActivity filter = openFilter(home);
		filter.findViewById(R.id.rbPeriod6).performClick();
		filter.findViewById(R.id.rbGuaranteed).performClick();
		ListView banks = (ListView) filter.findViewById(R.id.lvBanks);
		// Checks the one bank and unchecks every other, so preselected banks cannot widen the
		// result.
		for (int i = 0; i < banks.getCount(); i++) {
			banks.setItemChecked(i, banks.getItemAtPosition(i).equals("建设银行"));
		}
		FilterResultActivity result = filterResult(filter);
		assertEquals("已为您筛选出1个产品", text(result, R.id.txt_product_num));
		ListView list = (ListView) result.findViewById(R.id.tableView1);
		// Position 0 is the result list's header, so the single product sits at position 1.
		assertEquals("76202", ((FinProductInfo) list.getItemAtPosition(1)).getProductId());

		// The same filter activity is reused and keeps its earlier choices. Changing only the sale
		// state and the period leaves nothing that matches.
		filter.findViewById(R.id.rbWillSale).performClick();
		filter.findViewById(R.id.rbPeriodYear).performClick();
		assertEquals("当前没有符合条件的产品", text(filterResult(filter), R.id.txt_product_num));
	}

	@Test
	public void filterResultReloadsLoadsMoreOpensARowAndGoesHome() {
		ProductMainActivity home = home();
		AdvanceFilterActivity filter = openFilter(home);
		filter.findViewById(R.id.rbSaleAll).performClick();
		FilterResultActivity result = filterResult(filter);
		final ListView list = (ListView) result.findViewById(R.id.tableView1);
		// One header, one page of twenty rows, and the load-more footer.
		assertEquals(1 + 20 + 1, list.getCount());
		assertEquals("已为您筛选出44个产品", text(result, R.id.txt_product_num));

		// A reload installs a new wrapped adapter. Keeping the current one lets the wait detect
		// the reload by identity.
		final Object first = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		long t = SystemClock.uptimeMillis();
		// A drag from y=5 down to y=300 at the top of the list, sent straight to onTouchEvent,
		// acts as a pull-to-refresh.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 300, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 300, 0));
		waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() != first);

		// Clicking the footer appends the second page: 1 + 40 + 1.
		int footer = list.getCount() - 1;
		list.performItemClick(list.getAdapter().getView(footer, null, list), footer, footer);
		waitFor(() -> list.getCount() == 1 + 40 + 1);
		// Position 41 is now the footer. The third page adds the remaining 4 of 44 products and
		// drops the footer, leaving 1 + 44.
		list.performItemClick(list.getAdapter().getView(41, null, list), 41, 41);
		waitFor(() -> list.getCount() == 1 + 44);
		final Object last = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// A second pull, this time with no move event, after every page is loaded.
		list.onTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_DOWN, 10, 5, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 10, 300, 0));
		waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() != last);
		// The reload returns to the first page and restores the footer, so paging can start over.
		assertEquals("after a reload the next pages can be loaded again", 1 + 20 + 1, list.getCount());

		// Position 5 is a product row, well past the header.
		list.performItemClick(null, 5, 5);
		assertEquals(ProductDetail.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
		// The left title button starts home and finishes the result screen.
		result.findViewById(R.id.leftButton).performClick();
		assertEquals(ProductMainActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
		assertTrue(result.isFinishing());
	}

	/** 返回：详情回首页；筛选结果把看过的个数交回高级筛选；高级筛选回首页 */
	@Test
	public void backReturnsToTheOpeningScreen() {
		ProductMainActivity home = home();
		clickProduct((ListView) home.findViewById(R.id.listview), "74473");
		ProductDetail detail = next(home, ProductDetail.class);
		// onKeyDown is called directly, so no key dispatch is involved.
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ProductMainActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertTrue(detail.isFinishing());

		AdvanceFilterActivity filter = openFilter(home);
		filter.findViewById(R.id.rbSaleAll).performClick();
		FilterResultActivity result = filterResult(filter);
		result.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(AdvanceFilterActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
		// Robolectric does not hand results back between activities on its own. The result
		// screen's code and intent are fed to the filter screen by hand.
		shadowOf(filter).receiveResult(new Intent(filter, FilterResultActivity.class), shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
		// The count matches the twenty rows of the single page that was loaded.
		assertEquals("上次筛选看过20个产品", text(filter, R.id.tvLastNumber));

		filter.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ProductMainActivity.class.getName(), shadowOf(filter).getNextStartedActivity().getComponent().getClassName());
	}

	/** 标题栏演示界面：请求组的应答记入日志（空的产品表不记）；点标题弹出产品选择，选中的一项成为标题 */
	@Test
	public void titlebarDemoLogsTheFirstProductAndChoosesATitle() {
		// Clearing the log keeps entries from earlier work from satisfying the wait below.
		ShadowLog.clear();
		TitlebarActivity demo = Robolectric.buildActivity(TitlebarActivity.class).setup().get();
		waitFor(() -> ShadowLog.getLogsForTag("TitlebarActivity-praseSuccess").toString().contains("ProductId:74473"));
		// Calls httpCompleted directly with an empty data array, outside any real request.
		demo.httpCompleted(new SpecialResponse((short) 1, "{\"page\":1,\"pages\":0,\"size\":0,\"data\":[]}"));
		demo.findViewById(R.id.titleName).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View content = popup.getContentView();
		// The popup's content is never laid out in this environment, so it is measured and laid
		// out by hand before its list has child views.
		content.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		content.layout(0, 0, 200, 400);
		ListView choices = (ListView) content.findViewById(R.id.list);
		assertTrue(choices.getChildCount() > 0);
		// The third choice's text becomes the title, and choosing it dismisses the popup.
		choices.performItemClick(null, 2, 2);
		assertEquals("Algeria", text(demo, R.id.titleName));
		assertFalse(popup.isShowing());
	}

	/** 关注与购买两表：按加入的顺序列出；关注按产品删除，购买按行号改与删（同一产品可买两次） */
	@Test
	public void tablesKeepInsertionOrderAndRemoveByProductOrRow() {
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		FinProductInfo a = new FinProductInfo(), b = new FinProductInfo();
		a.ProductId = "1";
		b.ProductId = "2";
		// The same product is inserted twice. Deleting by product id removes both copies, leaving
		// only "1".
		db.insert(Arrays.asList(b, a, b), FOLLOWED);
		db.del("2", FOLLOWED);
		assertEquals("1", db.getAll(FOLLOWED).get(0).ProductId);
		assertEquals(1, db.getAll(FOLLOWED).size());

		// The purchase table keeps duplicate products, so its rows are addressed by row id.
		db.insert(Arrays.asList(a, a, b), "TBL_NAME_PUECHASE");
		FinProductInfo second = db.getAll("TBL_NAME_PUECHASE").get(1);
		second.BuyAmount = "700.0";
		// The update finds the row through the id that getAll returned with it, which here is the
		// second inserted copy of "1".
		db.updateProduct("TBL_NAME_PUECHASE", second);
		// Deleting the first row leaves the updated copy first and "2" second with no amount,
		// showing that the update touched only its own row.
		db.delBuyProduct(db.getAll("TBL_NAME_PUECHASE").get(0).getid(), "TBL_NAME_PUECHASE");
		List<FinProductInfo> bought = db.getAll("TBL_NAME_PUECHASE");
		assertEquals(2, bought.size());
		assertEquals("700.0", bought.get(0).BuyAmount);
		assertEquals("2", bought.get(1).ProductId);
		assertNull(bought.get(1).BuyAmount);
		db.delAll(0, "TBL_NAME_PUECHASE");
		assertEquals(0, db.getAll("TBL_NAME_PUECHASE").size());
	}

	@Test
	public void productFormatsAndDates() {
		FinProductInfo p = new FinProductInfo();
		// 50000 becomes 5万, while the increment of 15000 keeps plain yuan. Rate 4.6 becomes 4.60%.
		p.MinSaleAmount = "50000";
		p.IncrementSaleAmount = "15000";
		p.MaxIncomeRate = "4.6";
		p.StartDate = "20261231";
		// A seven-digit date formats as "-", as does the literal string "null" in the sale region.
		p.EndDate = "2026123";
		p.IncomeType = "2";
		p.SaleRegion = "null";
		assertEquals("5万|15000元|4.60%|2026-12-31|-|保本浮动收益|-", p.getMinSaleAmountFormat() + "|"
				+ p.getIncrementSaleAmountFormat() + "|" + p.getMaxIncomeRateFormat() + "|" + p.getStartDateFormat() + "|"
				+ p.getEndDateFormat() + "|" + p.getIncomeTypeFormat() + "|" + p.getSaleRegionFormat());
		Calendar c = Calendar.getInstance();
		// clear() drops the time fields, so day is local midnight on 31 December 2026.
		c.clear();
		c.set(2026, Calendar.DECEMBER, 31);
		Long day = c.getTimeInMillis();
		assertTrue(p.isToday("20261231", day) && p.isTommorrow("20270101", day) && p.isOutOfDate("20261230", day));
		// A "-" date is not out of date, a null day is never today, and the malformed "20261232"
		// is not taken as tomorrow.
		assertFalse(p.isOutOfDate("-", day) || p.isToday("20261231", null) || p.isTommorrow("20261232", day - 86400000L));
	}

	@Test
	public void urlsCarryTheAskedColumnsAndFiltersAndBadRepliesParseSafely() {
		FinProductInfo template = new FinProductInfo();
		// Setting only ProductId on the template yields cols=ProductId in the list URL.
		template.ProductId = "";
		ProductFilter filter = new ProductFilter();
		filter.saleState = "1";
		filter.IssueOrgs = "3080171,3080164";
		// SortBean(8, true) appears as MaxIncomeRate:asc. The filter's sale state and issuing orgs
		// follow the page and size parameters.
		assertEquals("http://" + MyApp.HTTP_URL_LICAI + "/product/list?cols=ProductId&sort=MaxIncomeRate:asc&page=2&size=20"
				+ "&saleState=1&issueOrgs=3080171,3080164",
				ProductApi.getProductUrl(template, filter, Collections.singletonList(new SortBean(8, true)), 2, 20));
		assertEquals("http://" + MyApp.HTTP_URL_LICAI + "/product/more?cols=&id=7",
				ProductApi.getProductMoreUrl("7"));

		CountInfo count = new CountInfo();
		// The two-argument parse also copies page, pages and size from the reply into count.
		List<FinProductInfo> l = ProductApi.parseProducts(new SpecialResponse((short) 1,
				"{\"page\":2,\"pages\":3,\"size\":41,\"data\":[{\"ProductId\":\"9\",\"IssueOrg\":\"x\"}]}"), count);
		assertEquals("9", l.get(0).ProductId);
		assertEquals("2/3/41", count.page + "/" + count.pages + "/" + count.size);
		// An HTML reply gives null, while an empty body with a count gives an empty list.
		assertNull(ProductApi.parseProducts(new SpecialResponse((short) 1, "<html>")));
		assertEquals(0, ProductApi.parseProducts(new SpecialResponse((short) 1, ""), count).size());
	}
}
