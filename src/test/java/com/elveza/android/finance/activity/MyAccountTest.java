/*
 * Tests for the account screens, working on real database tables through DBHelper. They cover
 * followed and bought products, the edit screen's reorder and delete, purchase and redemption
 * bookkeeping, the buy-detail screen and the profit calculator. Each test seeds tables with
 * product() records, then walks the screens by clicking and by using ProductDetailTest.next to
 * build each started activity. Confirmation and date dialogs are driven through press and
 * pickDate, which also run posted main-thread work.
 */
package com.elveza.android.finance.activity;

import static com.elveza.android.finance.activity.ProductDetailTest.detail;
import static com.elveza.android.finance.activity.ProductDetailTest.next;
import static com.elveza.android.finance.activity.ProductDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elveza.android.finance.AppTest;
import com.elveza.android.finance.R;
import com.elveza.android.finance.bean.product.FinProductInfo;
import com.elveza.android.finance.util.database.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 我的账户、编辑列表、购买与赎回记账、购买详情、收益计算器
 */
public class MyAccountTest extends AppTest {
	/**
	 * Table names given to DBHelper, one for followed products and one for bought products.
	 */
	private static final String FOLLOWED = "TBL_NAME_ATTENTIONPRODUCTS";
	private static final String BOUGHT = "TBL_NAME_PUECHASE";

	private static DBHelper db() {
		// Every helper opens the application's database, so rows inserted before a screen starts
		// are the rows it shows.
		return new DBHelper(RuntimeEnvironment.getApplication());
	}

	/** 一个产品，收益到期日为今天之后 days 天 */
	private static FinProductInfo product(String id, int days) {
		FinProductInfo p = new FinProductInfo();
		p.ProductId = id;
		p.ProductName = "产品" + id;
		p.BankName = "工商银行";
		p.Rating = "2";
		p.SaleState = "1";
		p.StartDate = p.EndDate = "20261210";
		// Income end date is today plus days, formatted yyyyMMdd; for example, days -1 gives
		// yesterday, which the bought tab shows as already expired.
		p.IncomeEndDate = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date(System.currentTimeMillis() + days * 86400000L));
		p.MaxIncomeRate = "4.60";
		p.CommissionPeriod = "91天";
		p.CommissionCurrency = "人民币";
		p.MinSaleAmount = "50000";
		p.BuyAmount = "1000";
		p.BuyDate = "2026/12/1";
		p.ManageFreeRating = "0";
		return p;
	}

	private static List<FinProductInfo> products(String... ids) {
		List<FinProductInfo> list = new ArrayList<FinProductInfo>();
		for (String id : ids) {
			list.add(product(id, 30));
		}
		return list;
	}

	private static ListView rows(MyAccountActivity account) {
		// The product list is the second child of the listview container, not the container
		// itself.
		return (ListView) ((ViewGroup) account.findViewById(R.id.listview)).getChildAt(1);
	}

	private static String ids(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			// Joins the list items' product ids with spaces, so order and content are checked as
			// one string.
			sb.append(((FinProductInfo) list.getItemAtPosition(i)).ProductId).append(' ');
		}
		return sb.toString().trim();
	}

	private static String ids(List<FinProductInfo> list) {
		StringBuilder sb = new StringBuilder();
		for (FinProductInfo p : list) {
			sb.append(p.ProductId).append(' ');
		}
		return sb.toString().trim();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 点最近弹出的对话框上的按钮 */
	private static AlertDialog press(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Takes the newest AlertDialog and then idles the looper, so the click's effects are done
		// before the caller checks them.
		dialog.getButton(button).performClick();
		idle();
		return dialog;
	}

	private static void pickDate(int year, int month, int day) {
		// Month is zero-based as in DatePickerDialog; for example, (2026, 11, 5) is stored as
		// 2026/12/5.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	private static MyAccountActivity boughtTab() {
		return Robolectric.buildActivity(MyAccountActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyAccountActivity.class).putExtra("topMenu", (byte) 1)).setup().get();
	}

	private static BuyDetailActivity buyDetail(MyAccountActivity account) {
		// Clicks position 0 without a view, so the first product's buy detail opens.
		rows(account).performItemClick(null, 0, 0);
		return next(account, BuyDetailActivity.class);
	}

	@Test
	public void accountTabListsFollowedAndBoughtProductsAndTheRateTable() {
		// Two followed products, and one bought product whose income end date was yesterday.
		db().insert(products("74473", "76202"), FOLLOWED);
		db().insert(Arrays.asList(product("74474", -1)), BOUGHT);
		ProductMainActivity home = ProductDetailTest.home();
		ViewGroup menu = (ViewGroup) home.findViewById(R.id.bottommenu);
		// The tab is found by its label rather than by its position.
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (((TextView) menu.getChildAt(i)).getText().toString().equals("我的账户")) {
				menu.getChildAt(i).performClick();
			}
		}
		MyAccountActivity account = next(home, MyAccountActivity.class);
		ListView rows = rows(account);
		assertEquals("74473 76202", ids(rows));
		// Position 1 opens the second followed product, passed to ProductDetail as the productInfo
		// extra.
		rows.performItemClick(null, 1, 1);
		Intent intent = shadowOf(account).getNextStartedActivity();
		assertEquals(ProductDetail.class.getName(), intent.getComponent().getClassName());
		assertEquals("76202", ((FinProductInfo) intent.getSerializableExtra("productInfo")).ProductId);

		// The bought tab reuses the same ListView, now holding the expired product, whose end date
		// reads as already expired.
		account.findViewById(R.id.btnBoughtProduct).performClick();
		idle();
		assertEquals("74474", ids(rows));
		assertTrue(texts(rows.getAdapter().getView(0, null, rows)).contains("收益到期:已到期"));
		assertEquals(BuyDetailActivity.class.getName(), buyDetail(account).getClass().getName());

		account.findViewById(R.id.btnRateTable).performClick();
		idle();
		WebView web = (WebView) account.findViewById(R.id.webView);
		assertEquals(View.VISIBLE, web.getVisibility());
		// The rate table tab shows a WebView that has loaded the rate page.
		assertEquals("http://finance.example/soft/yhll.php", shadowOf(web).getLastLoadedUrl());
	}

	/** 编辑：选中后上移、下移、删除；完成后存入表，我的账户按新顺序列出 */
	@Test
	public void editMovesAndRemovesRowsAndDoneSavesThem() {
		db().insert(products("1", "2", "3", "4"), FOLLOWED);
		MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		account.findViewById(R.id.query).performClick();
		SelfStockActivity edit = next(account, SelfStockActivity.class);
		ListView list = (ListView) edit.findViewById(android.R.id.list);
		// Trace from 1 2 3 4. Select position 2 (product 3) and move up twice to get 3 1 2 4.
		// Select position 1 (product 1) and move down to get 3 2 1 4. Select position 3 (product
		// 4) and delete to get 3 2 1, which Done saves.
		list.performItemClick(null, 2, 2);
		edit.findViewById(R.id.btnUp).performClick();
		edit.findViewById(R.id.btnUp).performClick();
		list.performItemClick(null, 1, 1);
		edit.findViewById(R.id.btnDown).performClick();
		list.performItemClick(null, 3, 3);
		edit.findViewById(R.id.btnDel).performClick();
		assertEquals("产品3", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.label)).getText());
		edit.findViewById(R.id.query).performClick();
		assertEquals("3 2 1", ids(db().getAll(FOLLOWED)));
		assertEquals(MyAccountActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
	}

	/** 拖动一行换位，横划一行确认后删除；返回键也存入表 */
	@Test
	public void editDragsAndSwipesRowsAndBackSavesThem() {
		db().insert(products("1", "2", "3"), BOUGHT);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelfStockActivity.class).putExtra("flag",
				MyAccountActivity.FLAG_MYPRODUCT);
		SelfStockActivity edit = Robolectric.buildActivity(SelfStockActivity.class, intent).setup().get();
		ListView list = (ListView) edit.findViewById(android.R.id.list);
		// Gives the list a real size, so rows are laid out and their height h can place the
		// touches.
		list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 400);
		int h = list.getChildAt(0).getHeight();
		long t = SystemClock.uptimeMillis();
		// Pressing row 0 for a second starts a drag, and releasing at the centre of row 2 moves
		// product 1 below product 3: 1 2 3 becomes 2 3 1.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, h / 2, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.onTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, 100, h * 5 / 2, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 100, h * 5 / 2, 0));

		// A rightward swipe from x 20 to 300 on row 0, now product 2, asks for confirmation;
		// confirming removes it, leaving 3 1.
		list.onTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_DOWN, 20, h / 2, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 2100, MotionEvent.ACTION_MOVE, 120, h / 2, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 2200, MotionEvent.ACTION_UP, 300, h / 2, 0));
		assertTrue(message(press(DialogInterface.BUTTON_POSITIVE)).contains("产品2"));
		// Back saves the edited order just as Done does.
		edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("3 1", ids(db().getAll(BOUGHT)));
	}

	/** 认购记账：空的金额被拒；选日期，确认后存入已购买的产品，立即查看打开那一页 */
	@Test
	public void purchaseIsCheckedStoredAndShownInTheBoughtTab() {
		ProductDetail detail = detail("74473");
		detail.findViewById(R.id.detail_btnBuy).performClick();
		PurchaseAndAccountingActivity buy = next(detail, PurchaseAndAccountingActivity.class);
		EditText amount = (EditText) buy.findViewById(R.id.etBuyAmount);
		// A blank amount must be refused with an alert before anything is stored.
		amount.setText(" ");
		buy.findViewById(R.id.btnBuy).performClick();
		assertEquals("请完善购买信息", message(ShadowAlertDialog.getLatestAlertDialog()));

		buy.findViewById(R.id.etBuyDate).performClick();
		// Month 11 is December, so the stored buy date becomes 2026/12/5.
		pickDate(2026, 11, 5);
		amount.setText("20000");
		buy.findViewById(R.id.btnBuy).performClick();
		// The first positive press confirms and stores the purchase. The second press acknowledges
		// the summary and opens the bought tab.
		press(DialogInterface.BUTTON_POSITIVE);
		FinProductInfo stored = db().getAll(BOUGHT).get(0);
		assertEquals("74473 20000 2026/12/5 0", stored.ProductId + " " + stored.BuyAmount + " " + stored.BuyDate + " "
				+ stored.ManageFreeRating);
		assertTrue(message(press(DialogInterface.BUTTON_POSITIVE)).contains("交易金额：20000元"));
		MyAccountActivity account = next(buy, MyAccountActivity.class);
		assertEquals("74473", ids(rows(account)));
	}

	/** 购买详情：购买数据与产品字段；折叠的补充条款取一次并收放；三个按钮；返回键以外的键照常处理 */
	@Test
	public void buyDetailShowsThePurchaseFoldsAndOpensItsScreens() {
		db().insert(products("74473"), BOUGHT);
		final BuyDetailActivity detail = buyDetail(boughtTab());
		String texts = texts(detail.getWindow().getDecorView());
		// The amount is shown with two decimals, so 1000 becomes 1000.00元, and the rate is shown
		// with a percent sign.
		assertTrue(texts, texts.contains("1000.00元") && texts.contains("2026/12/1") && texts.contains("0%")
				&& texts.contains("产品74473") && texts.contains("4.60%"));
		detail.findViewById(R.id.extraClause).performClick();
		// The extra clause is fetched when first expanded; a second tap collapses it to GONE.
		waitFor(() -> text(detail, R.id.txt_IsMortgage).equals("是"));
		detail.findViewById(R.id.extraClause).performClick();
		assertEquals(View.GONE, detail.findViewById(R.id.extraContentLayout).getVisibility());
		detail.findViewById(R.id.txtTip).performClick();
		waitFor(() -> text(detail, R.id.txtTipContent).startsWith("本产品不保障本金和收益"));

		// Each button must start its screen with the product in the productinfo extra, written in
		// lower case unlike the list's productInfo.
		Class<?>[] screens = { BuyBackActivity.class, ProfitCalcActivity.class, PurchaseAndAccountingActivity.class };
		int[] buttons = { R.id.detail_btnFocus, R.id.detail_btnCalculate, R.id.detail_btnBuy };
		for (int i = 0; i < buttons.length; i++) {
			detail.findViewById(buttons[i]).performClick();
			Intent intent = shadowOf(detail).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals("74473", ((FinProductInfo) intent.getSerializableExtra("productinfo")).ProductId);
		}
		// Keys other than Back go to the default handling, which returns false for volume up.
		assertFalse(detail.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	/** 赎回记账：多于已购金额被拒；部分赎回减少金额；全部赎回删去这一行 */
	@Test
	public void redemptionIsRefusedLowersOrDeletesThePurchase() {
		db().insert(products("74473"), BOUGHT);
		BuyBackActivity back = buyBack(buyDetail(boughtTab()));
		// 1500 is more than the stored 1000, so the redemption is refused.
		assertEquals("赎回金额不能大于已购金额", message(redeem(back, "1500")));
		back.findViewById(R.id.tvBuyBackDate).performClick();
		pickDate(2026, 11, 20);
		assertEquals("2026-12-20", text(back, R.id.tvBuyBackDate));
		redeem(back, "300");
		// 1000 minus 300 leaves 700, stored as the string 700.0 and shown as 700.00元.
		assertEquals("700.0", db().getAll(BOUGHT).get(0).BuyAmount);
		BuyDetailActivity detail = buyDetail(next(back, MyAccountActivity.class));
		assertEquals("700.00元", text(detail, R.id.txtBuyAmount));

		back = buyBack(detail);
		redeem(back, "700");
		// Redeeming the remaining 700 deletes the row, so the bought tab comes back empty.
		assertEquals("", ids(rows(next(back, MyAccountActivity.class))));
	}

	/**
	 * The detail_btnFocus button of the buy-detail screen opens the redemption screen.
	 */
	private static BuyBackActivity buyBack(BuyDetailActivity detail) {
		detail.findViewById(R.id.detail_btnFocus).performClick();
		return next(detail, BuyBackActivity.class);
	}

	/** 填入赎回金额并确认，返回确认后弹出的对话框 */
	private static AlertDialog redeem(BuyBackActivity back, String amount) {
		((TextView) back.findViewById(R.id.etBuyBackAmount)).setText(amount);
		back.findViewById(R.id.btnBuyBack).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		// Returns the dialog shown after confirming, which holds either the refusal or the result.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** 更多菜单打开的计算器：没有产品，基准利率向服务器查询 */
	@Test
	public void calculatorWithoutAProductAsksTheBaseRate() {
		final ProfitCalcActivity calc = Robolectric.buildActivity(ProfitCalcActivity.class).setup().get();
		type(calc, "10000", "4", "180");
		calc.findViewById(R.id.btnCalc).performClick();
		waitFor(() -> text(calc, R.id.tvCalcProfit).length() > 0);
		// 10000 at 4% for 180 days gives 10000 × 0.04 × 180 / 365 = 197.26. The deposit figure
		// uses the fetched 3.05%: 10000 × 0.0305 × 180 / 365 = 150.41.
		assertEquals("预期收益：197.26元", text(calc, R.id.tvCalcProfit));
		assertEquals("同期存款收益：150.41元（基准利率3.05%）", text(calc, R.id.tvCalcDeposit));
	}

	/** 产品的计算器：收益率、金额与期限已填好，用产品的基准利率；期限改了再查询 */
	@Test
	public void calculatorFromAProductUsesItsRateAndTerm() {
		ProductDetail detail = detail("74473");
		detail.findViewById(R.id.detail_btnCalculate).performClick();
		final ProfitCalcActivity calc = next(detail, ProfitCalcActivity.class);
		calc.findViewById(R.id.btnCalc).performClick();
		// No wait is needed because the values come from the product: 50000 at 4.60% for 91 days
		// gives 2300 × 91 / 365 = 573.42, and at 3.05% gives 1525 × 91 / 365 = 380.21.
		assertEquals("预期收益：573.42元", text(calc, R.id.tvCalcProfit));
		assertEquals("同期存款收益：380.21元（基准利率3.05%）", text(calc, R.id.tvCalcDeposit));
		type(calc, "50000", "4.60", "365");
		calc.findViewById(R.id.btnCalc).performClick();
		// A 365-day term triggers a new rate query, so the test waits for 3.25%; 50000 at 4.60%
		// for a full year gives 2300.00.
		waitFor(() -> text(calc, R.id.tvCalcDeposit).contains("3.25%"));
		assertEquals("预期收益：2300.00元", text(calc, R.id.tvCalcProfit));
	}

	/**
	 * Fills amount, rate and days in that order, replacing any prefilled values.
	 */
	private static void type(Activity calc, String amount, String rate, String days) {
		((EditText) calc.findViewById(R.id.etCalcAmount)).setText(amount);
		((EditText) calc.findViewById(R.id.etCalcRate)).setText(rate);
		((EditText) calc.findViewById(R.id.etCalcDays)).setText(days);
	}
}
