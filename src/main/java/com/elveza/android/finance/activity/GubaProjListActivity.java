/*
 * Shows a pull-to-refresh list of forum posts, fetched page by page from a fixed address, and
 * opens a post or the post screen from it. initView calls initViews, which sets pageId to "1" and
 * sends the first request through sendGubaRequest. Replies come back in httpCompleted, where parse
 * turns them into GubaArticleInfo lists and posts them to handler. handler merges them into
 * tempList, rebuilds dataList through prepareData and resets the adapter. Pulling down resets
 * pageId, tempList and dataList, while reaching the bottom raises pageId and sets isMore.
 * stockHandler resolves a stock from a quote reply and then reloads the list.
 */
package com.elveza.android.finance.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import com.elveza.android.finance.R;
import com.elveza.android.finance.base.RequestBaseActivity;
import com.elveza.android.finance.global.GoBackable;
import com.elveza.android.finance.global.TimeManager;
import com.elveza.android.finance.network.HttpRequest;
import com.elveza.android.finance.network.http.CommonResponse;
import com.elveza.android.finance.network.http.Connector;
import com.elveza.android.finance.network.http.HttpHandler;
import com.elveza.android.finance.network.http.ResponseInterface;
import com.elveza.android.finance.network.http.SpecialRequest;
import com.elveza.android.finance.network.http.SpecialResponse;
import com.elveza.android.finance.network.http.StructResponse;
import com.elveza.android.finance.ui.Interface.ActivityInterface.GubaProjList;
import com.elveza.android.finance.ui.Utils.GubaArticleInfo;
import com.elveza.android.finance.ui.Utils.GubaListItemAdapter;
import com.elveza.android.finance.ui.Utils.Stock;
import com.elveza.android.finance.ui.pullToRefreshListView.NewsPullToRefreshListView;
import com.elveza.android.finance.ui.pullToRefreshListView.NewsRefreshListener;
import com.elveza.android.finance.ui.titlebar.GTitleBar;
import com.elveza.android.finance.ui.titlebar.TitleFactory;
import com.elveza.android.finance.util.GubaListHandler2;
import com.elveza.android.stockquery.StockQueryHelper;
import com.elveza.android.stockquery.StockTableUpdater;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一级征集活动页： 相关股吧、本地股吧
 */
public class GubaProjListActivity extends RequestBaseActivity implements GubaProjList, GoBackable, NewsRefreshListener{

	private Intent intent;

	/**
	 * Starts as "licai" and is sent as the "stockId" extra when a row is opened and type is not 2.
	 */
	private String gubaAddressString;

	private NewsPullToRefreshListView listView;

	private int totalRecord;//总的记录条数
	/**
	 * Derived in handler as the ceiling of totalRecord / 20.
	 */
	private int totalPage;
	private ArrayList<Map<String, Object>> dataList = null;
	/**
	 * Page number kept as text; "1" after the first load or a refresh, raised by onGetDown, and
	 * passed on to the article screen and the back bundle.
	 */
	private String pageId;

	/**
	 * Every post received since the last reset; null means the next reply replaces it instead of
	 * being appended.
	 */
	private ArrayList<GubaArticleInfo> tempList;
	private SimpleAdapter adapter;
	private Stock stock;

	private GubaStockGroupInfo parent;

	private String stockId;

	private String stockName;
	private SQLiteDatabase database;

	/**
	 * 0 from the constructor, 1 or -1 once stockHandler matches a stock; 2 makes prepareData and
	 * item clicks read the id and the stock per row.
	 */
	private int type;
	private GTitleBar gTitleBar;
	private ProgressDialog mypDialog;
	/**
	 * True while a footer (next-page) load is pending, so handler ends it with DOWN instead of UP.
	 */
	private boolean isMore ;

	private ProgressBar pb;
	private LinearLayout layout;

	private int mPosition;
	private String keyWord;
	private AlertDialog alertDialog;
	private boolean isChangePage;

	private String[] mStockCodeArray ;
	private String[] mStockNameArray ;

	/**
	 * Indexed by the record's sixth field minus one, so 1 gives "SH" and 2 gives "SZ".
	 */
	private String[] marketName = {"SH", "SZ"};

	private final static byte DEFAULT_MAX_COUNT = 20;

	/**
	 * Tag set on list requests; httpCompleted sends only replies carrying it to parse.
	 */
	private final int MSG_ID = 1111;

	private boolean mIsRunning;
	private boolean mIsPaused;

	/**
	 * 处理股票查询结果，确定当前股吧对应的股票后加载列表
	 */
	public Handler stockHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The reply text between the first pair of double quotes is split into records on ';'
			// and each record into fields on ','. Fields 1, 4 and 5 are the code, the name and the
			// market number.
			HttpRequest hr = (HttpRequest) msg.obj;
			String s = hr.response;
			if (s != null && !s.equals("")) {
				String[] splitArray = s.split("\"")[1].split(";");
				for (int i = 0; i < splitArray.length; i++) {
					String[] fields = splitArray[i].split(",");
					if (fields.length >= 6) {
						// Example: fields[5] = "2" gives index 1, market "SZ", so code "123456"
						// becomes stockNum "SZ123456".
						int index = Integer.parseInt(fields[5]) - 1;
						if (index < marketName.length) {
							String code = fields[1];
							String name = fields[4];
							//股吧名称去掉末尾的"吧"后与股票名比较
							if (name.equalsIgnoreCase(stockName.endsWith("吧")
									? stockName.substring(0, stockName.length() - 1)
									: stockName)) {
								String market = marketName[index];
								String stockNum = market + code;
								stock = new Stock(stockNum, name);
								if (stock != null) {
									break;
								}
							}
						}
					}
				}
				// A match built here starts with "SH" or "SZ", so it takes the type 1 branch, and
				// "SH123456" gives stockId "123456". The "Guba" branch strips a four-character
				// prefix.
				if (stock != null) {
					if (stock.getStockNum().startsWith("Guba")) {
						type = -1;
						stockId = stock.getStockNum().substring(4);
						stockName = stock.getStockName().toUpperCase();
					} else {
						type = 1;
						stockId = stock.getStockNum().substring(2);
						stockName = stock.getStockName().toUpperCase();
					}
				}
				// The first page is requested for any non-empty reply, whether or not a stock
				// matched.
				showListView();
			}
		}
	};

	/**
	 * 接收解析后的文章列表并刷新界面
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A list that already exists gets the new posts appended, but only for pages after
			// "1". When tempList is null, after a reset or on the first load, the reply list
			// itself becomes tempList.
			if (tempList != null) {
				for (GubaArticleInfo info : (ArrayList<GubaArticleInfo>) msg.obj) {
					if (!pageId.equals("1")) {
						tempList.add(info);
					}
				}
			} else {
				tempList = (ArrayList<GubaArticleInfo>) msg.obj;
			}
			totalRecord = msg.arg1;
			// Example: 45 records give 3 pages, 40 give 2 and 0 give 0.
			totalPage = totalRecord % 20 == 0 ? totalRecord / 20 : totalRecord / 20 + 1;
			if (tempList != null && tempList.size() != 0) {
				try {
					// dataList is rebuilt from the whole tempList on each reply. If prepareData
					// throws, the exception is printed and the adapter is built from whatever
					// dataList holds.
					prepareData(tempList);
				} catch (Exception e) {
					e.printStackTrace();
				}
				adapter = new GubaListItemAdapter(GubaProjListActivity.this, dataList, R.layout.listitem2,
						new String[]{"title", "info"},
						new int[]{R.id.listitem_title2, R.id.listitem_content2});
				// Both branches set a new adapter. They differ only in which end's refresh
				// indicator is closed, and the footer case also clears isMore.
				if (!isMore) {
					listView.setAdapter(adapter);
					listView.onRefreshComplete(null, NewsPullToRefreshListView.UP);
					System.out.println("The refresh complete is ture execute!!");
				} else {
					listView.setAdapter(adapter);
					isMore = false;
					System.out.println("The refresh complete is false executed!!");
					listView.onRefreshComplete(null, NewsPullToRefreshListView.DOWN);
				}
			} else {
				// An empty or missing result leaves the shown list unchanged; it closes the progress
				// display and ends the refresh or the footer load.
				closeProgress();
				listView.onRefreshComplete();
				isMore = false;
			}
		}
	};

	/**
	 * Closes the progress display for any message it receives.
	 */
	Handler closeProHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			closeProgress();
		}
	};

	public GubaProjListActivity(){
		type = 0;
		gubaAddressString = "licai";
		isChangePage = false;
		isMore = false;
	}

	/* (non-Javadoc)
	 * @see com.elveza.android.finance.base.RequestBaseActivity#onCreate(android.os.Bundle)
	 *
	 */
	@Override
	public void onCreate(Bundle icicle) {
		// The no-title feature has to be requested before setContentView adds content, or Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gubaproj_guba_list);
		Log.e("aa", "bb");
		Button bt = (Button)findViewById(R.id.button);
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The back bundle is pushed before the post screen starts, so returning can find
				// this page.
				setGoBack();
				Intent intent = new Intent();
				intent.setClass(GubaProjListActivity.this, GubaProjPostActivity.class);
				// stockId and stockName stay null until a stock match in stockHandler sets them.
				intent.putExtra("stockId", stockId);
				intent.putExtra("stockName", stockName);
				startActivity(intent);
			}
		 });
		super.onCreate(icicle);
	}

	@Override
	public void onPause() {
		super.onPause();
		mIsRunning = false;
		mIsPaused = true;
	}

	private void initTitleBar(){
		gTitleBar  = (GTitleBar)findViewById(R.id.TitleBar);
		TitleFactory.setTitle(gTitleBar, TitleFactory.TITLE_TYPE_GUBAPROJLIST, this);
	}

	/* (non-Javadoc)
	 * @see com.elveza.android.finance.base.RequestBaseActivity#setIntentData()
	 *
	 */
	@Override
	protected void setIntentData() {
	}

	protected void onDestroy() {
		// The progress dialog is cancelled before the activity is destroyed so its window does not
		// outlive the activity.
		if( mypDialog != null ){
			mypDialog.cancel();
			mypDialog = null;
		}
		super.onDestroy();
	}

	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * @param tempList the tempList to set
	 */
	public void setTempList(ArrayList<GubaArticleInfo> tempList) {
		this.tempList = tempList;
	}

	/**
	 * 取得登陆股吧列表，并显示
	 */
	private void showListView() {
		sendGubaRequest(1);
	}

	private void sendGubaRequest(int page) {
		// The page number is the only part that varies. The request is tagged with MSG_ID and the
		// reply arrives later in httpCompleted, not here. The handler is created only on first use
		// and then reused.
		String mUrl = "guba.elveza.com/get_code_by_xml2.aspx?code=licai&num=50&page=" + page;
		//send http requests
		SpecialRequest request = new SpecialRequest(mUrl);
		request.msg_id = MSG_ID;
		if (mHttpHandler == null)
			mHttpHandler = new HttpHandler(this, 1000);
		mHttpHandler.sendRequest(request);
	}

	private void refresh() {
		// Used by the title bar's right button. Clearing tempList and dataList makes the next
		// reply replace the list, and the view scrolls back to the top.
		Log.e("aaa", "aaa");
		pageId = "1";
		tempList = null;
		dataList = null;
		listView.setSelectionFromTop(0, 0);
		showListView();
	}

	/**
	 * 使用从网络取得的文章信息为数据准备一个list
	 * @param list 通过get方法从服务器上得到的文章列表
	 */
	private void prepareData(ArrayList<GubaArticleInfo> list){
		// A new list is made on each call, so rows from earlier calls never remain.
		dataList = new ArrayList<Map<String, Object>>();
		Map<String, Object> item;
		for(GubaArticleInfo info : list){
			item = new HashMap<String, Object>();
			String state = "";
			if(info.getState() != null && info.getState().equals("1")) {
				state = "[置顶]";
			}
			String link = info.getLink();
			// The post id is taken from the comma-separated link: the third field without ".html"
			// for type 2, otherwise the second field, so "a,123,b" gives "123". A link with too
			// few fields throws ArrayIndexOutOfBoundsException, which handler catches.
			if(type == 2){
				link = link.split(",")[2].replace(".html", "").trim();
			}else{
				link = link.split(",")[1];
			}
			// Rows whose id equals this fixed value are dropped, so dataList can be shorter than
			// tempList.
			if(!link.equals("10001658312")){
				//去除没有id的问题
			item.put("title", state + info.getTitle());
			// Row text is the last update, then ";回复:" and the reply count over the click count.
			item.put("info",info.getLastUpdate() + ";回复:" + info.getAnswer() + "/" + info.getClick());
			item.put("id", link);
			item.put("author",info.getAuthor());
			item.put("time", info.getLastUpdate());
			item.put("reply", info.getAnswer());
			Log.e("Answer", ""+info.getAnswer());
			item.put("click", info.getClick());
			item.put("topicBar", info.getTopicBar());
			if(type == 2){
				item.put("stockId", info.getStockId());
				item.put("stockName", info.getStockName());
			}
			
			dataList.add(item);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 0, 0, "上一页");
		menu.add(0, 1, 1, "下一页");
		menu.add(0, 2, 2, "发表新帖");
		menu.findItem(0);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A finishing activity consumes every key. Left, right and menu are also consumed, so they
		// do nothing here.
		if(isFinishing()) {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
				|| keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		// back键，返回上一页的功能
		if (keyCode ==KeyEvent.KEYCODE_BACK) {
			// Back is not consumed: after goBack the key still reaches super.onKeyDown.
			MyApp.GoBack.goBack(GubaProjListActivity.this);
		}
		if (keyCode == KeyEvent.KEYCODE_SEARCH)
			return true;
		return super.onKeyDown(keyCode, event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 功能：下载给定Url指定的网页
	 *
	 */
	public String download(String urlStr){
		StringBuffer sb = new StringBuffer();
	    URL url = null;
	    String line = null;
	    BufferedReader br = null;
	    try {
	    	url = new URL(urlStr);
	    	HttpURLConnection urlConnection = Connector.openConnection(url);
	    	urlConnection.setRequestProperty("Referer", "elveza.com");
	    	// The body is read as gb2312 unless the network type is "cmwap", which uses utf-8.
	    	String encoding = "gb2312";
	    	if(Connector.NetType(MyApp.getMyApp()).equalsIgnoreCase("cmwap")){
	    		encoding = "utf-8";
	    	}
	    	br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), encoding));
	        // readLine drops line breaks, so the lines are joined with no separators.
	        while ((line = br.readLine()) != null){
	            sb.append(line);
	        }
	        return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
        	try {
				br.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        // Reached only after an exception, so any failure returns null.
        return null;
	}

	public void initViews() {
		listView = (NewsPullToRefreshListView) findViewById(R.id.newGubaList_listView);
		//创建一个列表项的点击监听器，跳转到相关文章类表的列表
		listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header views take the first positions; with one header, a tap on position 1
				// becomes row 0.
				position = position - listView.getHeaderViewsCount();
				if(listView == null || dataList == null)
					return;
				//判断是否已经到达文章列表的底部
				if(listView.getFooterViewsCount() > 0 && adapter != null && position >= adapter.getCount()){
					return;
				}
				if(position >= dataList.size()){
					return;
				}
				Intent itemintent = new Intent();
				itemintent.setClass(GubaProjListActivity.this, GubaProjArticleActivity.class);
				itemintent.putExtra("id",dataList.get(position).get("id").toString());
				if(dataList.get(position).get("author") != null && !dataList.get(position).get("author").equals(""))
					itemintent.putExtra("author",dataList.get(position).get("author").toString());
				itemintent.putExtra("time",dataList.get(position).get("time").toString());
				itemintent.putExtra("reply",dataList.get(position).get("reply").toString());
				itemintent.putExtra("pageId",pageId);
				itemintent.putExtra("title",dataList.get(position).get("title").toString());
				itemintent.putExtra("topicBar", "");
				if(type == 2){
					itemintent.putExtra("stockName", (dataList.get(position).get("stockName").toString()));
					itemintent.putExtra("stockId", dataList.get(position).get("stockId").toString());
				}
				else{
					itemintent.putExtra("stockName", stockName);
					itemintent.putExtra("stockId", gubaAddressString);
				}
				itemintent.putExtra("click", dataList.get(position).get("click").toString());


				//一条项目触发，将list中该项目的索引指定的isClicked值置为true
				dataList.get(position).put("isClicked", true);
				setGoBack();
				startActivity(itemintent);
				adapter.notifyDataSetChanged();
			}
		});
		// The listeners and page are set up before the first request is sent; the title bar is set
		// up last.
		pageId = "1";
		listView.setFooterHeight(80);
		listView.setOnRefreshListener(this);
		showListView();
		initTitleBar();
	}

	private void addFooterProgress(){
		pb = new ProgressBar(this);
		pb.setIndeterminate(true);
		pb.setBackgroundColor(Color.TRANSPARENT);
		// Any earlier footer is removed first, so only one progress footer is attached.
		if(layout != null) listView.removeFooterView(layout);
		if(layout != null && listView != null && totalPage < 2)
			listView.removeFooterView(layout);
		layout = new LinearLayout(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float height = dm.heightPixels;
		// The height scales 110 px on an 800 px screen; a 1280 px screen gives 176.
		int footHeight = (int) (110 * height / 800);
		AbsListView.LayoutParams linearParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,footHeight);
		layout.setLayoutParams(linearParams);
		layout.setGravity(Gravity.CENTER);
		layout.addView(pb, layoutParams);
		listView.addFooterView(layout);
	}

	@Override
	public void httpCompleted(ResponseInterface resp) {
		// The progress display is closed first, whatever the reply holds.
		closeProgress();

		if (resp != null && resp instanceof CommonResponse) {
			// The block under key 2000 is read as a short count followed by that many code and
			// name string pairs.
			byte[] tmp = ((CommonResponse)resp).getData(2000);
			if ( tmp != null ) {
				List<Stock> stockList = new ArrayList<Stock>();
				StructResponse in = new StructResponse(tmp);
				int count = in.readShort();
				if ( count > 0 ) {
					for ( int i = 0 ; i < count ; i++ ) {
						String code = in.readString();
						String name = in.readString();
						stockList.add(new Stock(code, name, MyApp.getMyApp()));
					}
				}
				if(stockList != null && stockList.size() > 0){
					for(Stock stock : stockList){
					}
				}
			}
			// The block under key 2116 holds two ints, date then time, which set the server clock
			// in TimeManager.
			tmp = ((CommonResponse)resp).getData(2116);
			if ( tmp != null ) {
				StructResponse in = new StructResponse(tmp);
				int date = in.readInt();
				int time = in.readInt();
				TimeManager.setServerTime(date, time);
			}
		}else if(resp != null && resp instanceof SpecialResponse ){
			SpecialResponse response = (SpecialResponse)resp;
			switch ( response.msg_id ) {
				// Only replies tagged with MSG_ID reach the list parser. A parse exception is
				// printed, leaves the list as it was and is reported as a failed request.
				case MSG_ID:
					try {
						parse(response.content);
					}catch(Exception e) {
						e.printStackTrace();
						exception(e, mHttpHandler);
					}
					break;
			}
		}
	}

	private void parse(String content){
		System.out.println(content);
		GubaListHandler2 parser = new GubaListHandler2();
		// Parsing and the total count come from GubaListHandler2. getCount is read after getList,
		// so it matches this reply.
		ArrayList<GubaArticleInfo> list = parser.getList(content);
		Message msg_new = new Message();
		msg_new.obj = list;
		msg_new.arg1 = GubaListHandler2.getCount();
		// handler was created on the activity's thread, so the list and adapter are changed there
		// and not on the caller's thread.
		handler.sendMessage(msg_new);
	}

	@Override
	/* (non-Javadoc)
	 * @see com.elveza.android.finance.base.RequestBaseActivity#getIntentData()
	 *
	 */
	protected void getIntentData() {
	}


	/* 弹出对话框
	 * @param context
	 */
	public void failDialog(Context context){
		// A finishing activity gets no dialog.
		if(isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("网络连接失败...")
		.setCancelable(false)
		.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				alertDialog = null;
			}
		});
		// alertDialog holds the shown dialog until OK is pressed; the dialog cannot be dismissed
		// any other way.
		alertDialog = builder.create();
		alertDialog.show();
	}

	private void jumpDown(){
	}

	private void jumpUp(){
	}

	@Override
	protected void initView() {
		initViews();
	}

	private void initDataBase() {
		StockTableUpdater updater = StockTableUpdater.getInstance(this);
		boolean isInUpdate = updater.isInUpdate();
		// Opens the stock database only when no table update is running, reusing an open one.
		// During an update it registers a handler that calls this method again when the update
		// finishes, so the check repeats.
		if(!isInUpdate) {
			//当前表没有更新任务，可以直接使用
			if(database == null || !database.isOpen()) {

				database = StockQueryHelper.openDatabase(this);
			}
			updater.setOnFinishUpdateHandler(null);
		}else {
			//当前表正在更新，重置handler
			updater.setOnFinishUpdateHandler(new Handler(){

				@Override
				public void handleMessage(Message msg) {
					initDataBase();
					super.handleMessage(msg);
				}

			});
		}
	}

	@Override
	public void onLeftButtonClick() {
		//返回
		MyApp.GoBack.goBack(GubaProjListActivity.this);
	}

	@Override
	public void onRightButtonClick() {
		//刷新
		refresh();
	}

	@Override
	public void setGoBack() {
		Bundle gobackBundle = new Bundle();
		//记录上一界面
		gobackBundle.putString("back2", this.getClass().getName());

		//记录当前页面的page
		gobackBundle.putString("pageId", pageId);
		// Type 1 saves the matched Stock object itself.
		if (type == 1) {
			gobackBundle.putSerializable("stock", stock);
		}
		else if (type == -1) {
			// The "Guba" prefix that stockHandler stripped is restored so the saved id has its
			// original form. Type 0 saves only the class and page.
			gobackBundle.putString("stockId", "Guba"+stockId);
			gobackBundle.putString("stockName", stockName.toUpperCase());
			gobackBundle.putBoolean("singleActivity", true);
		}
		MyApp.GoBack.goBackStack.push(gobackBundle);
	}

	@Override
	public void exception(Exception e, HttpHandler handler) {
		super.exception(e, handler);
		// A failed request ends the refresh or the footer load, as an empty reply does.
		listView.onRefreshComplete();
		isMore = false;
	}

	@Override
	public void onRefresh() {
		// A pull-down resets the page and clears both lists, so the reply replaces the list and
		// does not append to it.
		pageId = "1";
		tempList = null;
		dataList = null;
		listView.refresh();
		sendGubaRequest(Integer.parseInt(pageId));
	}

	@Override
	public void onGetDown() {
		// Example: "1" becomes "2". isMore is set right after sending, and handler reads it when
		// the reply arrives to end the footer load.
		pageId = String.valueOf(Integer.parseInt(pageId) + 1);
		sendGubaRequest(Integer.parseInt(pageId));
		isMore = true;
	}

}
