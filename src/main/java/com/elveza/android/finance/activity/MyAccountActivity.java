/*
 * Shows an account screen with three tabs: watched products, purchased products, and a web-based
 * rate table. Each tab button goes through topMenuClickHandler to topMenuClick, which either
 * reloads productInfoList from a DBHelper table or loads mUrl into the WebView. setDataHandler
 * then pushes the current list into the TableView, where MyAdapter renders each row and words
 * dates relative to timeCurrent. WebView progress is routed to mHandler as numbered messages that
 * start, close or fail the progress indicator. Every screen this opens is preceded by setGoBack,
 * so the shared back stack can return here.
 */
package com.elveza.android.finance.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elveza.android.finance.R;
import com.elveza.android.finance.base.RequestBaseActivity;
import com.elveza.android.finance.bean.product.FinProductInfo;
import com.elveza.android.finance.global.TimeManager;
import com.elveza.android.finance.network.http.ResponseInterface;
import com.elveza.android.finance.ui.Interface.ActivityInterface.TitleMyAccount;
import com.elveza.android.finance.ui.bottomMenu.BottomMenu;
import com.elveza.android.finance.ui.bottomMenu.ButtomMenuFactory;
import com.elveza.android.finance.ui.tableview.TableView;
import com.elveza.android.finance.ui.titlebar.GTitleBar;
import com.elveza.android.finance.ui.titlebar.TitleFactory;
import com.elveza.android.finance.util.BankManager;
import com.elveza.android.finance.util.database.DBHelper;
import com.elveza.android.finance.util.dialog.ExitDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class MyAccountActivity extends RequestBaseActivity implements
		TitleMyAccount {

	/**
	 * Sent as the "flag" extra by onRightButtonClick so the next screen knows which list the user
	 * came from.
	 */
	public static String FLAG_ACCOUNT = "account";
	public static String FLAG_MYPRODUCT = "myproduct";

	private GTitleBar gTitleBar;
	private BottomMenu mBottomMenu;
	private Context context = this;
	private Handler mHandler;
	private TableView mTableView;
	private WebView mWebView;
	private MyAdapter newAdapter;
	private LayoutInflater mInflater;
	private List<FinProductInfo> productInfoList = new ArrayList<FinProductInfo>();
	// 记录是否已经被选择,避免多次选择导致的处理多次
	private boolean[] isHeaderPressed = new boolean[3];
	/**
	 * Index of the current tab into btn_NavHeader. It is set from the intent in onCreate and
	 * re-clicked in onResume.
	 */
	private byte topMenuSelect = 0;
	private Button[] btn_NavHeader = new Button[3];
	int avg_width = 0;
	private MyApp global = null;
	private int TYPE_MYACCOUNT = 0;
	private int TYPE_MYPRODUCT = 1;
	private int type;
	/**
	 * Starting page of the rate-table tab. shouldOverrideUrlLoading replaces it with each followed
	 * link, so returning to the tab reloads the last page visited.
	 */
	private String mUrl = "http://finance.example/soft/yhll.php";
	/**
	 * Set only by the rate-table tab, so a "start loading" message shows progress only while that
	 * tab is active.
	 */
	boolean isLoadingPage;
	private DBHelper dbhelper = new DBHelper(this);
	/**
	 * Time in ms when the current page load began, or 0 after it finished. onProgressChanged
	 * measures its timeout from this value.
	 */
	private long start;
	private final String TAG = "myAccount";

	/**
	 * Indexed by rating minus one, so ratings 1 to 5 map to entries 0 to 4.
	 */
	int[] ratingStar = { R.drawable.star_1, R.drawable.star_2,
			R.drawable.star_3, R.drawable.star_4, R.drawable.star_5 };

	/**
	 * Reference time for the adapter's expired/today/tomorrow checks. It is refreshed whenever a
	 * list tab is selected.
	 */
	Long timeCurrent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_myaccount);
		global = (MyApp) getApplicationContext();
		init();
		// Loads the watched list before any tab is chosen, so the table has data even before
		// onResume clicks a tab.
		productInfoList = dbhelper.getAll("TBL_NAME_ATTENTIONPRODUCTS");
		setDataHandler.sendEmptyMessage(0);
		// The default of -1 and an explicit 0 both leave tab 0 selected. Only a positive extra
		// changes the starting tab.
		Byte t = getIntent().getByteExtra("topMenu", (byte) -1);
		if (t > 0)
			topMenuSelect = t;

	}

	/**
	 * Static, so this page-finished flag is shared by every instance of this activity.
	 */
	private static boolean isFinished;
	// 处理webview超时的Timer
	private static Timer timer;

	@Override
	protected void onResume() {
		super.onResume();
		mTableView.notifyDataSetChanged(false, null, productInfoList);

		// A tab that is already pressed ignores the click, so on return from another screen this
		// does not rerun topMenuClick. The list is reloaded explicitly below instead.
		btn_NavHeader[topMenuSelect].performClick();
		if (type == TYPE_MYACCOUNT) {
			productInfoList = dbhelper
					.getAll("TBL_NAME_ATTENTIONPRODUCTS");
		} else if (type == TYPE_MYPRODUCT) {
			productInfoList = dbhelper.getAll("TBL_NAME_PUECHASE");
		}

		setDataHandler.sendEmptyMessage(0);
	}

	public void onPause() {
		super.onPause();
	}

	private void init() {
		initAppInfo();
		initTitleBar();
		initBottomMenu();
		initListView();
		initNavBtn();
	}

	private void initAppInfo() {
		mInflater = LayoutInflater.from(this);
	}

	private void initBottomMenu() {
		mBottomMenu = (BottomMenu) findViewById(R.id.bottommenu);
		ButtomMenuFactory.setButtomMenu(this, mBottomMenu, 2);
	}

	private void initTitleBar() {
		gTitleBar = (GTitleBar) findViewById(R.id.TitleBar);
		TitleFactory.setTitle(gTitleBar, TitleFactory.TITLE_TYEE_MYACCOUNT, this);
	}

	/**
	 * Passed to TableView.setCacheDataCount.
	 */
	private static final int CACHE_DATA_COUNT = 20;

	public void initListView() {
		// Message codes: 0 means loading started (progress shown only if isLoadingPage is true), 1
		// means loading finished, 2 means timeout (acts only while timer is set and the page has
		// not finished), and 3 means load the URL in msg.obj.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
						// 开始加载
						if (isLoadingPage)
							startProgress();
						break;
					case 1:

						// 加载完成
						closeProgress();
						break;
					case 2:
						// 网页加载超时
						if (timer != null && !isFinished) {
							mWebView.stopLoading();
							failProgress("");
							mWebView.setVisibility(View.VISIBLE);
						}
						break;
					case 3:
						startProgress();
						String url = (String) msg.obj;
						mWebView.loadUrl(url);
						break;
					default:
						break;
					}
				}

				super.handleMessage(msg);

			}
		};

		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.setHorizontalScrollBarEnabled(false);
		WebSettings webSettings = mWebView.getSettings();

		// Called through reflection, so if the method cannot be found or invoked, the exception is
		// printed and setup continues.
		try {
			Class<?> webSettingsClass = Class
					.forName("android.webkit.WebSettings");
			Method method = webSettingsClass.getMethod(
					"setLoadWithOverviewMode", boolean.class);
			method.invoke(webSettings, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(false);

		webSettings.setJavaScriptEnabled(true);
		mWebView.setScrollBarStyle(1);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				System.out.println(System.currentTimeMillis() - start);
				// Stops a load that is still reporting progress 28 to 40 seconds after
				// onPageStarted. For example, progress at start+30000 ms is stopped and marked
				// failed. After onPageFinished, start is 0, so the elapsed value is the full clock
				// time and this window is never met.
				if (System.currentTimeMillis() - start > 28000
						&& System.currentTimeMillis() - start < 40000) {

					mWebView.stopLoading();

					if (context != null) {
						failProgress("");
					}
				} else {
					// Progress 100 closes the indicator and any lower value (re)opens it, both via
					// mHandler.
					if (progress == 100) {
						mHandler.sendEmptyMessage(1);
					} else {
						mHandler.sendEmptyMessage(0);

					}
					super.onProgressChanged(view, progress);
					System.out.println("------------------>onProgressChanged--end\uff01");

				}

			}
		});

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				start = 0;
				isFinished = true;
				mHandler.sendEmptyMessage(1);
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				start = System.currentTimeMillis();
				mHandler.sendEmptyMessage(0);
				super.onPageStarted(view, url, favicon);
				isFinished = false;
			}

			// Always returns true, so the WebView never handles navigation itself. Links other
			// than tel: are loaded here and remembered in mUrl, while tel: links are dropped.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// tel: links are not handled
				timer = null;
				isFinished = false;
				if (!url.startsWith("tel:")) {
					mUrl = url;
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Hides the failed page and reports failure through failProgress.
				view.setVisibility(View.GONE);
				failProgress("");
			}

		});

		mTableView = (TableView) findViewById(R.id.listview);
		Paint paint = new Paint();
		paint.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.rankinglistrow_text_size_middle));
		mTableView.hideChoice();

		mTableView.setSortBarHeight(0);
		mTableView.setCacheDataCount(CACHE_DATA_COUNT);

		mTableView.setOnTableItemClickListener(itemClickListener);
		// Posted so it runs after the table has been laid out, when getRightPartWidth can report a
		// measured width.
		mTableView.post(new Runnable() {
			@Override
			public void run() {
				mTableView.setRightPartActualWidth(mTableView
						.getRightPartWidth());
				mTableView.notifyDataSetChanged(false, null, productInfoList);
			}
		});
		newAdapter = new MyAdapter(null, productInfoList);
		mTableView.setTableAdapter(newAdapter);
	}

	private TableView.OnTableItemClickListener itemClickListener = new TableView.OnTableItemClickListener() {

		@Override
		public void onItemClick(boolean isTopRow, AdapterView<?> parent,
				View view, int position, long id) {
			Intent intent = new Intent();
			if (type == TYPE_MYACCOUNT) {
				intent.setClass(MyAccountActivity.this, ProductDetail.class);
			} else if (type == TYPE_MYPRODUCT) {
				intent.setClass(MyAccountActivity.this,
						BuyDetailActivity.class);
			}
			Bundle bundle = new Bundle();
			bundle.putSerializable("productInfo",
					productInfoList.get(position));
			intent.putExtras(bundle);
			// Pushes this screen onto the back stack before leaving it.
			setGoBack();
			startActivity(intent);
		}
	};

	/**
	 * Shows progress at once, then hands the URL to mHandler as message 3, which shows progress
	 * again and calls loadUrl on mWebView.
	 */
	public void loadurl(WebView webView, String url) {
		startProgress();
		Message message = new Message();
		message.what = 3;
		message.obj = url;
		mHandler.sendMessage(message);
	}

	private void initNavBtn() {
		btn_NavHeader[0] = (Button) findViewById(R.id.btnAttenProduct);
		btn_NavHeader[1] = (Button) findViewById(R.id.btnBoughtProduct);
		btn_NavHeader[2] = (Button) findViewById(R.id.btnRateTable);

		// Every tab button shares the one click handler.
		for (int i = 0; i < btn_NavHeader.length; i++) {
			System.out.println(btn_NavHeader[i]);
			btn_NavHeader[i].setOnClickListener(topMenuClickHandler);
		}
	}

	View.OnClickListener topMenuClickHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Loops over all buttons so that only one stays highlighted. For example, with tab 0
			// pressed, clicking tab 1 selects and highlights 1 and resets 0 and 2. Clicking tab 1
			// again hits the empty branch and does nothing.
			for (int i = 0; i < btn_NavHeader.length; i++) {
				if (btn_NavHeader[i].equals(v) && !isHeaderPressed[i]) {
					topMenuSelect = (byte) i;
					topMenuClick(i);
					isHeaderPressed[i] = true;
					btn_NavHeader[i]
							.setBackgroundResource(R.drawable.button_navi_yellow);
					btn_NavHeader[i].setTextColor(getResources().getColor(
							R.color.finance_title));
				} else if (btn_NavHeader[i].equals(v) && isHeaderPressed[i]) {

				} else {
					isHeaderPressed[i] = false;
					btn_NavHeader[i].setBackgroundDrawable(null);
					btn_NavHeader[i].setTextColor(Color.WHITE);
				}
			}
		}
	};

	private void topMenuClick(int index) {
		switch (index) {
		case 0:// 我的关注
			// Both list tabs stop any web load, refresh timeCurrent, switch the visible view to
			// the table, and reload their own table before refreshing through setDataHandler.
			isLoadingPage = false;
			closeProgress();
			mWebView.stopLoading();
			timeCurrent = TimeManager.getDayInMills();
			type = TYPE_MYACCOUNT;
			mTableView.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);
			productInfoList = dbhelper
					.getAll("TBL_NAME_ATTENTIONPRODUCTS");
			setDataHandler.sendEmptyMessage(0);
			gTitleBar.setRightButtonVisibility(View.VISIBLE);
			break;
		case 1:// 已购买的产品
			isLoadingPage = false;
			closeProgress();
			mWebView.stopLoading();
			timeCurrent = TimeManager.getDayInMills();
			type = TYPE_MYPRODUCT;
			mTableView.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);
			productInfoList = dbhelper.getAll("TBL_NAME_PUECHASE");
			setDataHandler.sendEmptyMessage(0);
			gTitleBar.setRightButtonVisibility(View.VISIBLE);
			break;
		case 2:// 利率换算表
			// The flag must be set before loadurl, so that message 0 from the page callbacks is
			// allowed to show progress.
			isLoadingPage = true;
			loadurl(mWebView, mUrl);

			mTableView.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);

			gTitleBar.setRightButtonVisibility(View.GONE);
			// Clears the list in place, so the table, which is hidden now, shows no rows.
			productInfoList.clear();
			setDataHandler.sendEmptyMessage(0);
			break;
		}
	}

	/**
	 * Handles any message the same way: it redraws the table from the current productInfoList and
	 * closes the progress indicator.
	 */
	private Handler setDataHandler = new Handler() {
		public void handleMessage(Message msg) {
			mTableView.notifyDataSetChanged(false, null, productInfoList);
			newAdapter.setReset(false);
			closeProgress();
			super.handleMessage(msg);
		};
	};

	@Override
	protected void httpCompleted(ResponseInterface resp) {

	}

	@Override
	protected void initView() {
	}

	@Override
	protected void getIntentData() {

	}

	@Override
	protected void setIntentData() {
	}

	private void sendFreeProductInfoList() {

	}

	/**
	 * Builds table rows. The left part only inflates or reuses the row view, and the right part
	 * fills in the product fields.
	 */
	private class MyAdapter extends TableView.TableAdapter {

		boolean mReset = true;

		public MyAdapter(List topRowList, List normalList) {
			super(topRowList, normalList);
		}

		public void setReset(boolean reset) {
			mReset = reset;
		}

		@Override
		public View getLeftView(List list, int position, View convertView,
				ViewGroup parent) {
			// Reuses the recycled view when given one, and inflates only when convertView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_tableview_leftpartrow, parent, false);
			}
			FinProductInfo item = (FinProductInfo) getItem(list, position);
			CheckBox box = (CheckBox) convertView
					.findViewById(R.id.cbxCompareProducts);

			return convertView;
		}

		@Override
		public View getRightView(List list, int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.item_tableview_rightpartrow, parent,
								false);
			}
			FinProductInfo info = (FinProductInfo) getItem(list, position);

			ImageView im = (ImageView) convertView.findViewById(R.id.tvIcon);
			im.setImageResource(BankManager.getBankInfo(info.getBankName())
					.getResId());

			// The rating must be an integer string, because parseInt throws otherwise. For
			// example, "3" becomes 2 and shows star_3, while "0" or "6" fall outside 0 to 4 and
			// clear the image.
			int rating = Integer.parseInt(info.getRating()) - 1;

			if (rating >= 0 && rating < 5) {
				ImageView im1 = (ImageView) convertView
						.findViewById(R.id.imRating);
				im1.setImageResource(ratingStar[rating]);
			} else {
				((ImageView) convertView.findViewById(R.id.imRating))
						.setImageDrawable(null);
			}

			TextView colView = (TextView) convertView
					.findViewById(R.id.tvBankName);
			colView.setText(info.getBankName());
			TextView colViewProductName = (TextView) convertView
					.findViewById(R.id.tvProductName);
			colViewProductName.setText(info.getProductName());
			TextView colView1 = (TextView) convertView
					.findViewById(R.id.tvEarningRate);
			colView1.setText(info.getMaxIncomeRateFormat());// 最高收益
			TextView colView2 = (TextView) convertView
					.findViewById(R.id.tvManageDays);
			colView2.setText("管理期限:" + info.getCommissionPeriod());

			TextView colView3 = (TextView) convertView
					.findViewById(R.id.tvStartPrice);
			colView3.setText("起售:" + info.getMinSaleAmountFormat());// 起售金额
			TextView colView4 = (TextView) convertView
					.findViewById(R.id.tvIsGuaranteed);
			colView4.setText(setGuarante(info.IsGuaranteed));// 是否保本

			TextView colView5 = (TextView) convertView
					.findViewById(R.id.tvDate);
			String saleDate = null;
			String date = null;
			// For watched products, sale state "1" shows the sale end date. Any other state shows
			// the start date. A date of "-" is shown unchanged, and otherwise it is replaced by a
			// word or by the formatted date.
			if (type == TYPE_MYACCOUNT) {
				// "销售开始" ,getStartDate() "销售结束"，getEndDate()
				if (info.getSaleState() != null) {
					if (info.getSaleState().equals("1")) {
						date = info.getEndDate();
						if (!date.equals("-")) {
							if (info.isOutOfDate(date, timeCurrent)) {
								date = "已到期";
							} else if (info.isToday(date, timeCurrent)) {
								date = "今天";
							} else if (info.isTommorrow(date, timeCurrent)) {
								date = "明天";
							} else {
								date = info.getEndDateFormat();
							}
						}
						saleDate = "销售截止:" + date;
					} else {
						date = info.getStartDate();
						if (!date.equals("-")) {
							if (info.isToday(date, timeCurrent)) {
								date = "今天";
							} else if (info.isTommorrow(date, timeCurrent)) {
								date = "明天";
							} else {
								date = info.getStartDateFormat();
							}
						}
						saleDate = "销售开始:" + date;
					}
				}
				// If the sale state is null, saleDate is still null here and the text is set to
				// null.
				colView5.setText(saleDate);
				colView5.setTextColor(Color.BLACK);
				if ("今天".equals(date)) {
					colView5.setTextColor(Color.RED);
				}
				// Expired items are relabelled as sold out with the formatted end date, replacing
				// the text set above.
				if ("已到期".equals(date)) {
					colView5.setText("售罄:" + info.getEndDateFormat());
					colView5.setTextColor(Color.RED);
				}
			} else if (type == TYPE_MYPRODUCT) {
				// For purchases, the income end date is shown, in red when it is expired or due
				// today.
				date = info.getIncomeEndDate();
				if (!date.equals("-")) {
					if (info.isOutOfDate(date, timeCurrent)) {
						date = "已到期";
					} else if (info.isToday(date, timeCurrent)) {
						date = "今天";
					} else if (info.isTommorrow(date, timeCurrent)) {
						date = "明天";
					} else {
						date = info.getIncomeEndDateFormat();
					}
				}
				saleDate = "收益到期:" + date;
				colView5.setTextColor(Color.BLACK);
				if (date.equals("已到期") || date.equals("今天")) {
					colView5.setTextColor(Color.RED);
				}
				colView5.setText(saleDate);
			}
			// Closes the progress indicator once the last row has been drawn.
			if (position == list.size() - 1) {
				closeProgress();
			}

			return convertView;
		}

		private String setGuarante(String isGuaranteed) {
			// Only the exact string "True" counts as guaranteed. null or any other value is shown
			// as not guaranteed.
			if (isGuaranteed != null && isGuaranteed.equals("True")) {
				return "保本";
			} else {
				return "不保本";
			}

		}

		/**
		 * Maps null, empty or the text "null" to "-".
		 */
		private String isNull(String maxIncomeRate) {
			if (maxIncomeRate == null || maxIncomeRate.equals("")
					|| maxIncomeRate.equals("null"))
				return "-";
			return maxIncomeRate;
		}
	}

	public void onLeftButtonClick() {
		Intent intent = new Intent(this, CompareProductMainActivity.class);
		// The list reaches the compare screen through a static setter, not through the intent
		// extras.
		CompareProductMainActivity.setList(productInfoList);
		setGoBack();
		startActivity(intent);
	}

	public void onRightButtonClick() {
		Intent intent = new Intent(this, SelfStockActivity.class);
		setGoBack();
		Bundle bundle = new Bundle();
		// In the rate-table tab, type keeps the value of the last list tab, so the flag follows
		// that tab.
		if (type == TYPE_MYACCOUNT) {
			bundle.putString("flag", FLAG_ACCOUNT);
		} else if (type == TYPE_MYPRODUCT) {
			bundle.putString("flag", FLAG_MYPRODUCT);
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Moves the view over 200 ms. setFillAfter keeps it at the end position when the animation
	 * stops.
	 */
	public void moveFrontBg(View v, int startX, int toX, int startY, int toY) {
		TranslateAnimation anim = new TranslateAnimation(startX, toX, startY,
				toY);
		anim.setDuration(200);
		anim.setFillAfter(true);
		v.startAnimation(anim);
	}

	public int y;

	/**
	 * needClean and back2 name this activity on the shared MyApp.GoBack stack, so a later screen
	 * can return here.
	 */
	public void setGoBack() {
		Bundle gobackBundle = new Bundle();
		gobackBundle.putBoolean("needClean", true);
		gobackBundle.putString("back2", MyAccountActivity.class.getName());
		MyApp.GoBack.goBackStack.push(gobackBundle);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and shows ExitDialog instead of finishing the activity. Other keys
		// go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitDialog dialog = new ExitDialog(mBottomMenu, global, this);
			dialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
