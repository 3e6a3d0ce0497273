/*
 * Shows a paged, filterable list of financial products loaded over HTTP, and opens a detail,
 * compare or advanced-filter screen from it. The four nav header buttons open popups whose choices
 * update productFiler and sortList, then call inialData to clear and reload the list.
 * sendProductRequest builds a URL from finProduct, productFiler and sortList and tags the request
 * with a refresh code. httpCompleted parses the reply into tempList and posts the same code to
 * setDataHandler, which copies tempList into listFinProductInfo, the list MyAdapter draws.
 * mHttpHandler is created in onResume or lazily before a request, and stopped and nulled in
 * onPause, so requests only go out while it exists. While MyApp.isFirstRun is set, startup also
 * starts app-wide services and receivers and asks for the server time.
 */
package com.elveza.android.finance.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveza.android.finance.R;
import com.elveza.android.finance.base.RequestBaseActivity;
import com.elveza.android.finance.bean.product.CountInfo;
import com.elveza.android.finance.bean.product.FinProductInfo;
import com.elveza.android.finance.bean.product.ProductInfo;
import com.elveza.android.finance.bean.product.SortBean;
import com.elveza.android.finance.data.DataManagerServiceConnection;
import com.elveza.android.finance.feedback.FeedBackManager;
import com.elveza.android.finance.feedback.UninstallDetectService;
import com.elveza.android.finance.global.TimeManager;
import com.elveza.android.finance.network.http.CommonRequest;
import com.elveza.android.finance.network.http.CommonResponse;
import com.elveza.android.finance.network.http.HttpHandler;
import com.elveza.android.finance.network.http.RequestInterface;
import com.elveza.android.finance.network.http.ResponseInterface;
import com.elveza.android.finance.network.http.SpecialRequest;
import com.elveza.android.finance.network.http.SpecialResponse;
import com.elveza.android.finance.network.http.StructRequest;
import com.elveza.android.finance.network.http.StructResponse;
import com.elveza.android.finance.network.manager.ConnectReceiver;
import com.elveza.android.finance.ui.Interface.ActivityInterface.TitleProductMain;
import com.elveza.android.finance.ui.bottomMenu.BottomMenu;
import com.elveza.android.finance.ui.bottomMenu.ButtomMenuFactory;
import com.elveza.android.finance.ui.pullToRefreshListView.MyListView;
import com.elveza.android.finance.ui.pullToRefreshListView.NewsRefreshListener;
import com.elveza.android.finance.ui.titlebar.GTitleBar;
import com.elveza.android.finance.ui.titlebar.ScoreButtonPopManager;
import com.elveza.android.finance.ui.titlebar.TitleFactory;
import com.elveza.android.finance.update.MoreAppInfoHelper;
import com.elveza.android.finance.update.UpdateDialog;
import com.elveza.android.finance.util.BankManager;
import com.elveza.android.finance.util.ProductApi;
import com.elveza.android.finance.util.ProductFilter;
import com.elveza.android.finance.util.RefreshTimeManager;
import com.elveza.android.finance.util.ScreenReceiver;
import com.elveza.android.finance.util.dialog.ExitDialog;
import com.elveza.android.finance.util.log.Logger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ProductMainActivity extends RequestBaseActivity implements
        TitleProductMain, NewsRefreshListener, RefreshTimeManager.OverTimeCallBack {
	private final String TAG = "productmain";

	private List<ProductInfo> productInfoList = new ArrayList<ProductInfo>();
	private BottomMenu mBottomMenu;

	private boolean[] isHeaderPressed = new boolean[5];
	private byte topMenuSelect = 0;

	private GTitleBar gTitleBar;
	private TextView tv_front;
	int avg_width = 0;

	private MyApp global = null;
	private int[] colors = { R.color.text_color_nomal,
			R.color.text_color_nomal, R.color.text_color_nomal,
			R.color.text_color_nomal, R.color.text_color_nomal };

	/**
	 * Index of the nav header whose popup was opened last (0 on sale, 1 manage period, 2 guarantee
	 * type, any other button 3); navClickListener sets it and pvic reads it to know which filter a
	 * chosen position belongs to.
	 */
	int type;
	/**
	 * Option lists shown in the popups for types 0 to 2; pvic maps a chosen position back to a
	 * filter value by index into these arrays.
	 */
	private String[] arrayOnSell = new String[] { "在售产品", "将售产品" };
	private String[] arrayManageDate = new String[] { "3个月内", "3到6个月", "6到12个月", "一年以上", "不限" };
	private String[] arraySaveMoney = new String[] { "保本产品", "全部产品" };
	private String[] arrayBanks = new String[] { "不限", "招商银行", "交通银行", "浦发银行",
			"中国银行", "上海银行", "建设银行", "农业银行" };
	/**
	 * Filled by initNavBtn in the same order as navNames and navHeadIds, so index i here is nav
	 * type i.
	 */
	private TextView[] btn_NavHeader = new TextView[4];
	private boolean[] isNavBarClick = new boolean[4];
	private int[] navHeadIds = new int[] { R.id.tvOnsell, R.id.tvManageDate,
			R.id.tvSaveMoney, R.id.tvBank };
	private String[][] arrays = new String[][] { arrayOnSell, arrayManageDate,
			arraySaveMoney };

	/**
	 * Default header labels; pvic and clickBankOK put these back when a filter returns to its
	 * unrestricted choice.
	 */
	private String[] navNames = new String[] { "在售产品", "管理期", "保本类型", "发行银行" };

	private static final String[] headerItem = new String[] { "起售日", "截止日", "管理期", "收益率",
			"起售额" };
	private byte[] headerSortField = new byte[] { 4, 1, 0x10, 5, 0x15, 0x16,
			7, 8, -1 };

	/**
	 * Passed to ProductApi.getProductUrl on every product request; onCreate sets each of its
	 * string fields to the empty string before the first request.
	 */
	private FinProductInfo finProduct = new FinProductInfo();
	/**
	 * Current list filter: saleState is "1", "2" or null, periods is one of "1,2", "4", "8", "16"
	 * or null, incomeTypes is "1,2" or null, and IssueOrgs is a comma-joined code list or null;
	 * null is set for the choices that lift a restriction.
	 */
	private ProductFilter productFiler = new ProductFilter();
	/**
	 * Bank names confirmed in the last clickBankOK; handed back to the bank popup so it opens with
	 * them preselected.
	 */
	private ArrayList<String> cacheBanks = new ArrayList<String>();

	private HttpHandler mHttpHandler;

	/**
	 * 请求回调
	 */
	private Hashtable<String, RequestInterface> autoHash = new Hashtable<String, RequestInterface>();
	/**
	 * Incremented for each product request in sendProductRequest and decremented for each
	 * SpecialResponse in httpCompleted.
	 */
	int requestTimes;

	private int newRequest;

	private MyListView mTableView;
	private MyAdapter newAdapter;
	SortBean sort = new SortBean();
	/**
	 * Ordered sort keys sent with each product request; onCreate seeds it with one key and the
	 * on-sale popup replaces it when the sale state changes.
	 */
	List<SortBean> sortList;

	private LayoutInflater mInflater;
	/**
	 * Row taps open ProductDetail with the tapped product as a serializable extra.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> arg0, View arg1,
				final int arg2, long arg3) {
			// Subtracts the list's header views so the index matches listFinProductInfo; with one
			// header and 10 products, tapping list row 11 gives position 10, which equals the
			// size, so the row after the data opens nothing.
			int position = arg2 - mTableView.getHeaderViewsCount();
			if (position != listFinProductInfo.size()) {
				Intent i = new Intent();
				i.setClass(ProductMainActivity.this, ProductDetail.class);
				Bundle gBundle = new Bundle();
				gBundle.putSerializable("productInfo",
						listFinProductInfo.get(position));
				i.putExtras(gBundle);

				// Pushes the return bundle before leaving, as every navigation from this screen
				// does.
				setGoBack();
				startActivity(i);
			}
		}
	};
	/**
	 * Applies a finished load to the shown list; the what code is the refresh code httpCompleted
	 * posts or FIRST_INIAL from inialData. Because this Handler is bound to the main thread's
	 * looper, list changes and adapter notifications happen there.
	 */
	private Handler setDataHandler = new Handler() {
		public void handleMessage(final Message msg) {

			// Every message first resets the list background; FIRST_INIAL then swaps in the
			// loading picture until data arrives.
			mTableView.setBackgroundColor(getResources().getColor(
					R.color.refresh_bg));
			// A REFRESH_AT_TIME message is also handled by the final else branch below, which
			// replaces the list and ends the footer refresh.
			if (msg.what == REFRESH_AT_TIME) {
				newAdapter.notifyDataSetChanged();
			}
			if (msg.what == FIRST_INIAL) {
				mTableView.setBackgroundResource(R.drawable.pic_loading);
				listFinProductInfo.clear();
				newAdapter.notifyDataSetChanged();
				// A fresh CountInfo resets the paging counters so the next load after a filter
				// change starts from their default values.
				mCountInfo = new CountInfo();
				mTableView.iniList();
			} else if (msg.what == REFRESH_ALL) {
				listFinProductInfo.clear();
				listFinProductInfo.addAll(tempList);
				newAdapter.notifyDataSetChanged();
				mTableView.onRefreshComplete(null, MyListView.UP);
			} else {
				// Reached for REFRESH_ADD and REFRESH_AT_TIME; for REFRESH_ADD tempList already
				// holds the earlier pages with the new one appended, so replacing the list shows
				// everything loaded so far and closes the footer refresh.
				listFinProductInfo.clear();
				listFinProductInfo.addAll(tempList);
				newAdapter.notifyDataSetChanged();
				mTableView.onRefreshComplete(null, MyListView.DOWN);
			}
			newAdapter.setReset(false);
			super.handleMessage(msg);
		}
	};
	RelativeLayout rlmain;

	/**
	 * Draws listFinProductInfo; it keeps the same list instance setDataHandler clears and refills,
	 * which is why notifyDataSetChanged alone is enough to show new data.
	 */
	public class MyAdapter extends BaseAdapter {
		List mList;

		public MyAdapter(List normalList) {
			this.mList = normalList;
		}

		boolean mReset = true;

		public void setReset(boolean reset) {
			mReset = reset;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int i) {
			return mList.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Every row reports the same id, 0.
			return 0;
		}

		/**
		 * Indexed by rating minus one, so rating 1 maps to star_1 and rating 5 to star_5.
		 */
		int[] ratingStar = { R.drawable.star_1, R.drawable.star_2,
				R.drawable.star_3, R.drawable.star_4, R.drawable.star_5 };

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view when the list offers one and inflates a new row only when
			// convertView is null.
			if (convertView == null) {

				convertView = mInflater.inflate(
						R.layout.item_tableview_rightpartrow, parent, false);
			}
			FinProductInfo info = (FinProductInfo) getItem(position);
			// set icon
			ImageView im = (ImageView) convertView.findViewById(R.id.tvIcon);
			// The bank icon comes from BankManager, looked up by the product's bank name.
			im.setImageResource(BankManager.getBankInfo(info.getBankName())
					.getResId());
			// set rating star
			int rating = Integer.parseInt(info.getRating()) - 1;
			// getRating must hold a decimal integer; a rating of "3" gives index 2 and star_3,
			// while anything outside 1 to 5 hides the stars with INVISIBLE, which keeps their
			// space in the row.
			if (rating >= 0 && rating < 5) {
				ImageView im1 = (ImageView) convertView
						.findViewById(R.id.imRating);
				im1.setVisibility(View.VISIBLE);
				im1.setImageResource(ratingStar[rating]);
			} else {
				((ImageView) convertView.findViewById(R.id.imRating))
						.setVisibility(View.INVISIBLE);
			}
			TextView colView = (TextView) convertView
					.findViewById(R.id.tvBankName);
			colView.setText(info.getBankName());
			colView.setTextColor(getResources()
					.getColor(R.color.gray_finance));

			colView = (TextView) convertView.findViewById(R.id.tvProductName);
			colView.setText(info.getProductName());
			colView.setTextColor(getResources()
					.getColor(R.color.gray_finance));

			colView = (TextView) convertView.findViewById(R.id.tvEarningRate);
			colView.setText(info.getMaxIncomeRateFormat());

			colView = (TextView) convertView.findViewById(R.id.tvManageDays);
			colView.setText("管理期限:" + info.getCommissionPeriod());

			// set start price
			colView = (TextView) convertView.findViewById(R.id.tvStartPrice);
			colView.setText("起售:" + info.getMinSaleAmountFormat());
			// set isguarantee
			colView = (TextView) convertView.findViewById(R.id.tvIsGuaranteed);
			colView.setText(setGuarante(info.IsGuaranteed));
			// set date
			colView = (TextView) convertView.findViewById(R.id.tvDate);
			// Stays null when the sale state is null, so the date view is left with no text.
			String temp = null;
			if (info.getSaleState() != null) {
				// Sale state "1" shows the sale end date and any other state shows the start date;
				// each is compared against timeCurrent, which httpCompleted sets before posting
				// the data, and the placeholder "-" is shown without date formatting.
				if (info.getSaleState().equals("1")) {
					temp = info.getEndDate();
					if (!temp.equals("-")) {
						if (info.isToday(temp, timeCurrent)) {
							temp = "今天";
						} else if (info.isTommorrow(temp, timeCurrent)) {
							temp = "明天";
						} else {
							temp = info.getEndDateFormat();
						}
					}
					temp = "销售截止:" + temp;
				} else {
					temp = info.getStartDate();
					if (!temp.equals("-")) {
						if (info.isToday(temp, timeCurrent)) {
							temp = "今天";
						} else if (info.isTommorrow(temp, timeCurrent)) {
							temp = "明天";
						} else {
							temp = info.getStartDateFormat();
						}
					}
					temp = "销售开始:" + temp;
				}
			}

			colView.setText(temp);

			return convertView;
		}

		/**
		 * Only the exact, case-sensitive string "True" counts as guaranteed; null and every other
		 * value give the not-guaranteed label.
		 */
		private String setGuarante(String isGuaranteed) {
			if (isGuaranteed == null) {
				return "不保本";
			}
			if (isGuaranteed.equals("True")) {
				return "保本";
			} else {
				return "不保本";
			}
		}

		/**
		 * Maps null, the empty string and the literal text "null" to "-" and returns any other
		 * value unchanged.
		 */
		private String isNull(String maxIncomeRate) {
			if (maxIncomeRate == null || maxIncomeRate.equals("")
					|| maxIncomeRate.equals("null")) {
				return "-";
			}
			return maxIncomeRate;
		}
	}

	public ProductMainActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_productmain);
		finProduct.BankName = "";
		finProduct.Rating = "";
		finProduct.ProductName = "";
		finProduct.MaxIncomeRate = "";
		finProduct.CommissionPeriod = "";
		finProduct.MinSaleAmount = "";
		finProduct.StartDate = "";
		finProduct.EndDate = "";
		finProduct.ProductId = "";
		finProduct.SaleState = "";
		finProduct.IsGuaranteed = "";
		sortList = new ArrayList<SortBean>();
		sortList.add(new SortBean(4, false)); // 默认起售日降序
		init();
	}

	@Override
	protected void onResume() {
		// onPause nulls the handler, so it is recreated here on each return to the screen.
		if (mHttpHandler == null) {
			mHttpHandler = new HttpHandler(this, 1000);
		}
		// When the refresh time manager reports true, the list is re-initialised.
		if (manager.onResume()) {
			mTableView.iniList();
		}
		super.onResume();
	}

	/**
	 * Runs only while MyApp.isFirstRun is set; httpCompleted calls it after each product response,
	 * so it is sent again until a reply carries data for id 2116 and clears the flag.
	 */
	private void initServerTime() {
		if (MyApp.isFirstRun) {
			// 获取后台服务器时间
			List<StructRequest> structList = new ArrayList<StructRequest>();
			// The id 2116 here is the key httpCompleted uses to pull the time data out of the
			// CommonResponse.
			StructRequest timeRequest = new StructRequest(2116);
			timeRequest.setServerType((byte) 2);
			timeRequest.writeInt(0);
			structList.add(timeRequest);
			sendRequest(new CommonRequest(
					structList.toArray(new StructRequest[0]), 0, true, true));

		}
	}

	/**
	 * Every product load passes through here: the URL reflects the current filter and sort, and
	 * msg_id carries the refresh code that httpCompleted reads back to choose how to merge the
	 * result.
	 */
	private void sendProductRequest(int page, int size, int id) {
		requestTimes++;
		SpecialRequest request = new SpecialRequest(
				ProductApi.getProductUrl(finProduct, productFiler,
						sortList, page, size));
		request.msg_id = (short) id;
		if (mHttpHandler == null) {
			mHttpHandler = new HttpHandler(this, 1000);
		}
		// Replaces whatever request was stored before, so only the newest request is kept.
		autoHash.put("0", request);
		mHttpHandler.sendRequest(request);
	}

	@Override
	public boolean acceptResponse(RequestInterface request) {
		return autoHash.get("0").equals(request);
	}

	private void setEndProgressBar() {
	}

	/**
	 * Used for the server time request; after sending, it records the request under the same key,
	 * so that request becomes the one acceptResponse matches.
	 */
	public void sendRequest(RequestInterface request) {
		Logger.d("示例应用send-------------------->");
		mHttpHandler.sendRequest(request);
		autoHash.put("0", request);
	}

	@Override
	public void onPause() {
		manager.onPause();
		if (mHttpHandler != null) {
			mHttpHandler.stop();
			mHttpHandler = null;
			mTableView.onRefreshComplete(null, MyListView.UP);
			mTableView.onRefreshComplete(null, MyListView.DOWN);
			mTableView.reset();
		}

		TimeManager.clean();
		System.gc();
		super.onPause();
	}

	/**
	 * initAppInfo must run first because it creates mCountInfo, mInflater and the refresh time
	 * manager that the list, adapter and refresh callbacks use.
	 */
	private void init() {
		initAppInfo();
		initTitleBar();
		initBottomMenu();
		initListView();
		initNavBtn();
	}

	private void initAppInfo() {
		// Paging counters start fresh, and the refresh time manager gets this activity as its
		// over-time callback.
		mCountInfo = new CountInfo();
		manager = new RefreshTimeManager(this, "ProductMain");
		global = (MyApp) getApplicationContext();
		mInflater = LayoutInflater.from(this);
		// Startup work for the whole app happens here; the flag is only cleared when the server
		// time arrives, so a recreated activity runs this block again until then.
		if (MyApp.isFirstRun) {
			MyApp.dmsc = new DataManagerServiceConnection(this);
			Intent intent = new Intent(this, UninstallDetectService.class);
			this.startService(intent);
			FeedBackManager feedBackManager = new FeedBackManager();
			new Thread(feedBackManager.new OpenFeedBackThread(this)).start();
			new Thread(feedBackManager.new ErrorFeedBackThread(this)).start();
			UpdateDialog.getInstance().startUpdate();
			MyApp.GoBack.initialize();
			// 广告处理
			MoreAppInfoHelper moreAppInfoHelper = MoreAppInfoHelper
					.getInstance(this);
			moreAppInfoHelper.downloadMoreAppInfo();

			// 注册网络与屏幕状态监听
			registerNetStateMonitor();
			registerScreenState();
		}
		// Runs on every creation; putting the same keys again replaces the earlier values.
		initBankInfo();
	}

	BroadcastReceiver mReceiver;
	private ConnectReceiver connReciver;

	/**
	 * Listens for screen on and off; onDestroy unregisters the receiver only if this ran.
	 */
	public void registerScreenState() {
		final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		mReceiver = new ScreenReceiver();
		this.registerReceiver(mReceiver, filter);
	}

	/**
	 * Listens for connectivity changes; onDestroy unregisters the receiver only if it was
	 * registered.
	 */
	public void registerNetStateMonitor() {
		Logger.i("", "ConnectReceiver registed!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		connReciver = new ConnectReceiver();

		this.registerReceiver(connReciver, intentFilter);
	}

	private void initBottomMenu() {
		mBottomMenu = (BottomMenu) findViewById(R.id.bottommenu);
		// Marks entry 0 as this screen's item in the bottom menu.
		ButtomMenuFactory.setButtomMenu(this, mBottomMenu, 0);

	}

	private void initTitleBar() {
		gTitleBar = (GTitleBar) findViewById(R.id.TitleBar);
		TitleFactory.setTitle(gTitleBar, TitleFactory.TITLE_TYPE_NEWPRODUCTMAIN, this);
	}

	public void initListView() {
		// Binds the adapter to listFinProductInfo and makes this activity the pull-to-refresh
		// listener, so onRefresh and onGetDown drive the paging.
		mTableView = (MyListView) findViewById(R.id.listview);
		Paint paint = new Paint();
		paint.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.rankinglistrow_text_size_middle));
		newAdapter = new MyAdapter(listFinProductInfo);
		mTableView.setAdapter(newAdapter);
		mTableView.setOnRefreshListener(this);
		mTableView.setOnItemClickListener(itemClickListener);
		mTableView.iniList();
		mTableView.setDivider(getResources().getDrawable(
				R.drawable.lc_product_cell_sp_line));
		// Dim overlay that navClickListener shows while a filter popup is open and hides on
		// dismiss.
		shadow_main = findViewById(R.id.shadow_main);
	}

	/**
	 * Applies a new filter: closes any header refresh, then posts FIRST_INIAL so the list is
	 * cleared and the paging counters are reset.
	 */
	private void inialData() {
		mTableView.onRefreshComplete(null, MyListView.UP);
		setDataHandler.sendEmptyMessage(FIRST_INIAL);
	}

	// 初始化4个顶部按钮
	private void initNavBtn() {
		btn_NavHeader[0] = (TextView) findViewById(R.id.tvOnsell);
		btn_NavHeader[1] = (TextView) findViewById(R.id.tvManageDate);
		btn_NavHeader[2] = (TextView) findViewById(R.id.tvSaveMoney);
		btn_NavHeader[3] = (TextView) findViewById(R.id.tvBank);
		for (int i = 0; i < btn_NavHeader.length; i++) {
			btn_NavHeader[i].setText(navNames[i]);
			btn_NavHeader[i].setTextColor(Color.WHITE);
			btn_NavHeader[i].setOnClickListener(navClickListener);
		}
		// Default filter is on-sale products only, with no period or guarantee restriction.
		productFiler.saleState = "1";
		productFiler.periods = null;
		productFiler.incomeTypes = null;
	}

	private void sendFreeProductInfoList() {
	}

	@Override
	protected void httpCompleted(ResponseInterface response) {
		List<FinProductInfo> list = ProductApi
				.parseProducts(response, mCountInfo);
		timeCurrent = TimeManager.getDayInMills();
		if (response instanceof SpecialResponse) {
			requestTimes--;
			manager.reStart();
			// REFRESH_ALL and REFRESH_AT_TIME start a new tempList, while REFRESH_ADD appends to
			// the existing one, so a load-more shows the earlier pages plus the new page.
			if (((SpecialResponse) response).msg_id == REFRESH_ALL) {
				tempList = new ArrayList<FinProductInfo>();
				tempList.addAll(list);
				setDataHandler.sendEmptyMessage(REFRESH_ALL);
			} else if (((SpecialResponse) response).msg_id == REFRESH_ADD) {
				tempList.addAll(list);
				setDataHandler.sendEmptyMessage(REFRESH_ADD);
			} else if (((SpecialResponse) response).msg_id == REFRESH_AT_TIME) {
				tempList = new ArrayList<FinProductInfo>();
				tempList.addAll(list);
				setDataHandler.sendEmptyMessage(REFRESH_AT_TIME);
			}

			// 判断加载更多的按钮是否还显示
			if (mCountInfo.pages == mCountInfo.page) {
				mTableView.removeHeaderFooter();
			}
			initServerTime();
		} else if (response instanceof CommonResponse) {
			// The time block holds two ints read in order, date then time, and they are passed to
			// TimeManager in that order.
			byte[] tmp = ((CommonResponse) response).getData(2116);
			if (tmp != null) {
				MyApp.isFirstRun = false;
				StructResponse reader = new StructResponse(tmp);
				int date = reader.readInt();
				int time = reader.readInt();
				TimeManager.setServerTime(date, time);
			}
		}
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

	@Override
	public void onLeftButtonClick() {
		Intent intent = new Intent(ProductMainActivity.this,
				CompareProductMainActivity.class);
		CompareProductMainActivity.setList(listFinProductInfo);
		setGoBack();
		startActivity(intent);
	}

	@Override
	public void onRightButtonClick() {
		setGoBack();
		Intent intent = new Intent(ProductMainActivity.this,
				AdvanceFilterActivity.class);
		Bundle gBundle = new Bundle();
		gBundle.putString(FILTER, FILTER_FROMTITLE);
		intent.putExtras(gBundle);
		startActivity(intent);
	}

	/**
	 * setFillAfter keeps the view at its end position after the 200 ms slide.
	 */
	public void moveFrontBg(View v, int startX, int toX, int startY, int toY) {
		TranslateAnimation anim = new TranslateAnimation(startX, toX, startY,
				toY);
		anim.setDuration(200);
		anim.setFillAfter(true);
		v.startAnimation(anim);
	}

	// 记录返回本页面所需的信息
	public void setGoBack() {
		// The bundle holds a flag and this class's name, telling the app where to return.
		Bundle backBundle = new Bundle();
		backBundle.putBoolean("needClean", true);
		backBundle.putString("back2", ProductMainActivity.class.getName());
		MyApp.GoBack.goBackStack.push(backBundle);
	}

	View shadow_main;

	/**
	 * Opens the filter popup for the tapped header: shows the shadow, highlights only that header,
	 * and preselects the popup from the current productFiler values; the bank button leaves
	 * tempArray null and gets cacheBanks instead.
	 */
	View.OnClickListener navClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v1) {

			shadow_main.setVisibility(View.VISIBLE);
			shadow_main.invalidate();
			String[] tempArray = null;
			if (v1.getId() == R.id.tvOnsell) {
				type = 0;
				tempArray = arrayOnSell;
			} else if (v1.getId() == R.id.tvManageDate) {
				type = 1;
				tempArray = arrayManageDate;
			} else if (v1.getId() == R.id.tvSaveMoney) {
				type = 2;
				tempArray = arraySaveMoney;
			} else {
				type = 3;
			}
			for (int i = 0; i < btn_NavHeader.length; i++) {
				if (i == type) {
					btn_NavHeader[i]
							.setBackgroundResource(R.drawable.btn_title_main);
					btn_NavHeader[i]
							.setTextColor(getResources().getColor(
									R.color.finance_title));
					btn_NavHeader[i]
							.setCompoundDrawablesWithIntrinsicBounds(
									null,
									null,
									getResources().getDrawable(
											R.drawable.title_down_select),
									null);
				} else {
					btn_NavHeader[i].setBackgroundDrawable(null);
					btn_NavHeader[i].setTextColor(Color.WHITE);
					btn_NavHeader[i]
							.setCompoundDrawablesWithIntrinsicBounds(
									null,
									null,
									getResources().getDrawable(
											R.drawable.title_down_noselect),
									null);
				}
			}
			ScoreButtonPopManager popManager = new ScoreButtonPopManager(
					ProductMainActivity.this, tempArray, type);
			if (type == 3) {
				popManager.setCacheData(cacheBanks);
			} else if (type == 0) {
				// saleState "1" preselects index 0 and "2" preselects index 1, the reverse of how
				// pvic stores position + 1.
				popManager
						.setCacheDataType012(Integer
								.parseInt(productFiler.saleState) - 1);
			} else if (type == 1) { // manage time
				// Reverses the mapping pvic applies: null preselects the unrestricted option at 4,
				// and "1,2", "4", "8", "16" preselect 0 to 3.
				if (productFiler.periods == null) {
					popManager.setCacheDataType012(4);
				} else if (productFiler.periods.equals("1,2")) {
					popManager.setCacheDataType012(0);
				} else if (productFiler.periods.equals("4")) {
					popManager.setCacheDataType012(1);
				} else if (productFiler.periods.equals("8")) {
					popManager.setCacheDataType012(2);
				} else if (productFiler.periods.equals("16")) {
					popManager.setCacheDataType012(3);
				}
			} else if (type == 2) { // save Money
				if (productFiler.incomeTypes == null) {
					popManager.setCacheDataType012(1);
				} else {
					popManager.setCacheDataType012(0);
				}
			}
			popManager.setOnPopViewItemClickListener(pvic);
			popManager.OnBaseButtonClick(v1);
			// On dismiss, every header goes back to the unselected style and the shadow is hidden,
			// whichever option was picked.
			popManager
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							shadow_main.setVisibility(View.GONE);
							for (int i = 0; i < btn_NavHeader.length; i++) {
								btn_NavHeader[i].setBackgroundDrawable(null);
								btn_NavHeader[i].setTextColor(Color.WHITE);
								btn_NavHeader[i]
										.setCompoundDrawablesWithIntrinsicBounds(
												null,
												null,
												getResources()
														.getDrawable(
																R.drawable.title_down_noselect),
												null);
							}
							shadow_main.invalidate();
						}
					});
		}
	};
	/**
	 * Receives popup choices, writes them into productFiler and the header label, and then reloads
	 * the list through inialData.
	 */
	PopViewItemClick pvic = new PopViewItemClick() {
		public void clickItem(int position) {
			if (type != 3) {
				if (type == 0) {
					btn_NavHeader[type].setText(navNames[type]);

				}
				if (type == 0) {
					if (position == 2) {
						productFiler.saleState = null;
					} else {
						// Position 0 stores "1" and position 1 stores "2"; choosing the second
						// option also switches to a three-key sort.
						productFiler.saleState = "" + (position + 1);
						btn_NavHeader[type].setText(arrayOnSell[position]);
						 //为 在售产品 将售产品 添加排序
                        if(position==1){
                            sortList.clear();
                            sortList.add(new SortBean(0x0a, true));//销售状态升序
                            sortList.add(new SortBean(4, false));//起售日降序
                            sortList.add(new SortBean(8, false));//收益率降序
                        }else{
                            sortList.clear();
                            sortList.add(new SortBean(4, false));//起售日降序
                        }
					}

				} else if (type == 1) {
					// Position 4 is the unrestricted option and clears the period filter;
					// positions 1 and 2 set shorter labels than the popup shows.
					if (position == 4) {
						productFiler.periods = null;
						btn_NavHeader[type].setText("管理期");
					} else if (position == 0) {
						productFiler.periods = "1,2";
						btn_NavHeader[type].setText(arrayManageDate[position]);
					} else if (position == 1) {
						productFiler.periods = "4";
						btn_NavHeader[type].setText("3到6月");
					} else if (position == 2) {
						productFiler.periods = "8";
						btn_NavHeader[type].setText("6到12月");
					} else if (position == 3) {
						productFiler.periods = "16";
						btn_NavHeader[type].setText(arrayManageDate[position]);
					}
				} else if (type == 2) {
					// Position 0 restricts to the guarantee income types; position 1 or any other
					// value clears the restriction.
					if (position == 0) {
						btn_NavHeader[type].setText(arraySaveMoney[position]);
						productFiler.incomeTypes = "1,2";
					} else if (position == 1) {
						btn_NavHeader[type].setText("保本类型");
						productFiler.incomeTypes = null;
					} else {
						productFiler.incomeTypes = null;
					}

				}
			}
			// Runs for every type, including 3, so any item click reloads from the first page and
			// re-enables the footer.
			inialData();
			mTableView.resetFooter(true);
		}

		@Override
		public void clickBankOK(ArrayList<String> banks) {
			cacheBanks = banks;
			if (banks.size() != 0) {
				btn_NavHeader[type].setText(navNames[type]);
				String tempBanks = "";
				for (int i = 0; i < banks.size(); i++) {
					tempBanks = tempBanks + MyApp.map.get(banks.get(i)) + ",";
				}
				tempBanks = tempBanks.substring(0, tempBanks.length() - 1);
				productFiler.IssueOrgs = tempBanks;
			} else {
				btn_NavHeader[type].setText(navNames[type]);
				productFiler.IssueOrgs = null;
			}
			inialData();
			mTableView.resetFooter(true);
		}

		@Override
		public void clickBankMoreChoice() {
			setGoBack();
			Intent intent = new Intent(ProductMainActivity.this,
					AdvanceFilterActivity.class);
			Bundle gBundle = new Bundle();
			gBundle.putString(FILTER, FILTER_FROMBANKMORE);
			intent.putExtras(gBundle);
			startActivity(intent);
		}
	};

	public interface PopViewItemClick {
		public void clickItem(int location);

		public void clickBankOK(ArrayList<String> list);

		public void clickBankMoreChoice();
	}

	/**
	 * Extra key and its two values, which tell AdvanceFilterActivity whether it was opened from
	 * the title bar or from the bank popup.
	 */
	public static final String FILTER = "filter";
	public static final String FILTER_FROMTITLE = "title";
	public static final String FILTER_FROMBANKMORE = "bankmore";
	/**
	 * Paging counters updated by ProductApi.parseProducts: count is the page size, myPage the
	 * number of pages loaded, and page and pages the current and total pages.
	 */
	CountInfo mCountInfo;
	/**
	 * The rows on screen; only setDataHandler replaces its contents, and the compare screen
	 * receives this same list.
	 */
	List<FinProductInfo> listFinProductInfo = new ArrayList<FinProductInfo>();
	/**
	 * Staging list built in httpCompleted and copied into listFinProductInfo by setDataHandler.
	 */
	List<FinProductInfo> tempList = new ArrayList<FinProductInfo>();
	Long timeCurrent;
	/**
	 * Closes the header refresh and removes the header and footer after a request error.
	 */
	Handler onRefreshCompleteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mTableView.onRefreshComplete(null, MyListView.UP);
			mTableView.removeHeaderFooter();
		}
	};
	RefreshTimeManager manager;

	private static final int CACHE_DATA_COUNT = 20;

	/**
	 * These codes serve both as request msg_id values and as Message.what codes, so each must stay
	 * distinct and fit in a short.
	 */
	private static final int REFRESH_ALL = 0x65;
	private static final short REFRESH_ADD = 0x66;

	// 刷新
	private static final int REFRESH_AT_TIME = 0x67;

	// 初始化刷新
	private static final int FIRST_INIAL = 0x64;

	@Override
	public void onRefresh() {
		// Reloads from page 1 with a size covering every page already loaded; with count 20 and
		// myPage 3 it asks for 60 rows, so the list keeps its length.
		pageID = 1;
		sendProductRequest(1, mCountInfo.count * mCountInfo.myPage,
				ProductMainActivity.REFRESH_ALL);
	}

	private int pageID = 1;

	@Override
	public void onGetDown() {
		mTableView.onRefreshComplete(null, MyListView.UP);
		if (mCountInfo.page < mCountInfo.pages) {
			sendProductRequest(++mCountInfo.myPage, mCountInfo.count,
					ProductMainActivity.REFRESH_ADD);
		}
	}

	int mTotalCount = 100;

	@Override
	public void onOverTime() {
		sendProductRequest(1, mCountInfo.count * mCountInfo.myPage,
				ProductMainActivity.REFRESH_ALL);
		setBgHandler.sendEmptyMessage(0);
	}

	Handler setBgHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			mTableView.setBackgroundResource(R.drawable.pic_loading);
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null)
			unregisterReceiver(mReceiver);
		if (connReciver != null) {
			unregisterReceiver(connReciver);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键弹出退出对话框
		boolean bool;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new ExitDialog(mBottomMenu, global, this).show();
			bool = true;
		} else {
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}
	
	@Override
	public void exception(Exception e,HttpHandler handler){
		super.exception(e,handler);
		onRefreshCompleteHandler.sendEmptyMessage(0);
		requestSuccess = false;
	}

	/**
	 * Fills the shared name-to-code map that clickBankOK uses to turn selected bank names into the
	 * IssueOrgs filter.
	 */
	private void initBankInfo() {
		MyApp.map.put("央行", "0000000");
		MyApp.map.put("工商银行", "3080171");
		MyApp.map.put("农业银行", "3080227");
		MyApp.map.put("建设银行", "3080164");
		MyApp.map.put("中国银行", "3080192");
		MyApp.map.put("交通银行", "3080206");
		MyApp.map.put("招商银行", "3080136");
		MyApp.map.put("中信银行", "3080178");
		MyApp.map.put("光大银行", "3080143");
		MyApp.map.put("浦发银行", "3080199");
		MyApp.map.put("平安银行", "3080311");
		MyApp.map.put("深圳发展银行", "3080220");
		MyApp.map.put("广发银行", "3080269");
		MyApp.map.put("华夏银行", "3080234");
		MyApp.map.put("民生银行", "3080150");
		MyApp.map.put("兴业银行", "3080157");
		MyApp.map.put("澳新银行", "3080702");
		MyApp.map.put("包商银行", "3080543");
		MyApp.map.put("北京农村商业银行", "3080458");
		MyApp.map.put("北京银行", "3080129");
		MyApp.map.put("滨海银行", "3080703");
		MyApp.map.put("渤海银行", "3080395");
		MyApp.map.put("长安银行", "3080711");
		MyApp.map.put("长春农商银行", "3080781");
		MyApp.map.put("长沙银行", "3080728");
		MyApp.map.put("常熟农村商业银行", "3080722");
		MyApp.map.put("成都农商银行", "3080724");
		MyApp.map.put("成都银行", "3080679");
		MyApp.map.put("大华银行(中国)", "3080732");
		MyApp.map.put("大连银行", "3080542");
		MyApp.map.put("德阳银行", "3080733");
		MyApp.map.put("德意志银行", "3080353");
		MyApp.map.put("德州银行", "3080782");
		MyApp.map.put("东莞农村商业银行", "3080729");
		MyApp.map.put("东莞银行", "3080682");
		MyApp.map.put("东亚银行", "3080241");
		MyApp.map.put("法兴银行", "3080683");
		MyApp.map.put("福建海峡银行", "3080677");
		MyApp.map.put("阜新银行", "3080717");
		MyApp.map.put("富滇银行", "3080532");
		MyApp.map.put("广东南粤银行", "3080780");
		MyApp.map.put("广西北部湾银行", "3080736");
		MyApp.map.put("广州农商银行", "3080738");
		MyApp.map.put("广州银行", "3080318");
		MyApp.map.put("贵阳银行", "3080737");
		MyApp.map.put("桂林银行", "3080538");
		MyApp.map.put("哈尔滨银行", "3080740");
		MyApp.map.put("汉口银行", "3080684");
		MyApp.map.put("杭州联合银行", "3080719");
		MyApp.map.put("杭州银行", "3080381");
		MyApp.map.put("河北银行", "3080706");
		MyApp.map.put("恒丰银行", "3080304");
		MyApp.map.put("恒生银行", "3080248");
		MyApp.map.put("湖北银行", "3080739");
		MyApp.map.put("湖州银行", "3080783");
		MyApp.map.put("花旗银行", "3080276");
		MyApp.map.put("华侨银行", "3080339");
		MyApp.map.put("华一银行", "3080718");
		MyApp.map.put("黄河农村商业银行", "3080743");
		MyApp.map.put("徽商银行", "3080290");
		MyApp.map.put("汇丰银行(中国)", "3080255");
		MyApp.map.put("吉林银行", "3080529");
		MyApp.map.put("嘉兴银行", "3080731");
		MyApp.map.put("江都农村商业银行", "3080785");
		MyApp.map.put("江苏银行", "3080692");
		MyApp.map.put("揭阳农村商业银行", "3080784");
		MyApp.map.put("锦州银行", "3080734");
		MyApp.map.put("晋城银行", "3080720");
		MyApp.map.put("晋商银行", "3080712");
		MyApp.map.put("九江银行", "3080721");
		MyApp.map.put("昆仑银行", "3080786");
		MyApp.map.put("昆山农村商业银行", "3080723");
		MyApp.map.put("莱商银行", "3080787");
		MyApp.map.put("兰州银行", "3080716");
		MyApp.map.put("乐山市商业银行", "3080741");
		MyApp.map.put("辽阳银行", "3080788");
		MyApp.map.put("柳州银行", "3080530");
		MyApp.map.put("龙江银行", "3080777");
		MyApp.map.put("内蒙古银行", "3080789");
		MyApp.map.put("南昌银行", "3080709");
		MyApp.map.put("南充市商业银行", "3080742");
		MyApp.map.put("南海农商银行", "3080776");
		MyApp.map.put("南京银行", "3080297");
		MyApp.map.put("南洋商业银行", "3080409");
		MyApp.map.put("宁波银行", "3080388");
		MyApp.map.put("宁夏银行", "3080710");
		MyApp.map.put("齐鲁银行", "3080691");
		MyApp.map.put("齐商银行", "3080526");
		MyApp.map.put("青岛银行", "3080705");
		MyApp.map.put("泉州银行", "3080680");
		MyApp.map.put("日照银行", "3080745");
		MyApp.map.put("瑞丰银行", "3080790");
		MyApp.map.put("上海农商银行", "3080528");
		MyApp.map.put("上海银行", "3080185");
		MyApp.map.put("上饶银行", "3080746");
		MyApp.map.put("绍兴银行", "3080713");
		MyApp.map.put("深圳农村商业银行", "3080531");
		MyApp.map.put("盛京银行", "3080791");
		MyApp.map.put("顺德农商银行", "3080735");
		MyApp.map.put("苏皇中国", "3080792");
		MyApp.map.put("苏州银行", "3080714");
		MyApp.map.put("台州银行", "3080749");
		MyApp.map.put("泰安市商业银行", "3080778");
		MyApp.map.put("天津农商银行", "3080747");
		MyApp.map.put("天津银行", "3080748");
		MyApp.map.put("威海市商业银行", "3080750");
		MyApp.map.put("温州银行", "3080707");
		MyApp.map.put("乌鲁木齐市商业银行", "3080793");
		MyApp.map.put("无锡农商银行", "3080794");
		MyApp.map.put("吴江农村商业银行", "3080751");
		MyApp.map.put("西安银行", "3080708");
		MyApp.map.put("厦门国际银行", "3080325");
		MyApp.map.put("厦门银行", "3080678");
		MyApp.map.put("星展银行", "3080283");
		MyApp.map.put("鄞州银行", "3080539");
		MyApp.map.put("营口银行", "3080752");
		MyApp.map.put("永亨银行(中国)", "3080402");
		MyApp.map.put("余杭农村合作银行", "3080756");
		MyApp.map.put("渣打银行(中国)", "3080262");
		MyApp.map.put("张家港农村商业银行", "3080541");
		MyApp.map.put("浙江稠州商业银行", "3080753");
		MyApp.map.put("浙江民泰商业银行", "3080754");
		MyApp.map.put("浙江泰隆商业银行", "3080755");
		MyApp.map.put("浙商银行", "3080213");
		MyApp.map.put("郑州银行", "3080715");
		MyApp.map.put("中国银行(香港)", "3080795");
		MyApp.map.put("中国邮政储蓄银行", "3080465");
		MyApp.map.put("重庆农村商业银行", "3080726");
		MyApp.map.put("重庆三峡银行", "3080727");
		MyApp.map.put("重庆银行", "3080704");
		MyApp.map.put("珠海华润银行", "3080775");
		MyApp.map.put("紫金农商银行", "3080796");
		MyApp.map.put("遵义市商业银行", "3080797");

	}
}
