/*
 * Builds the "more" screen: a fixed set of menu rows that open other activities, plus a list of
 * promoted apps refreshed on every resume. On resume a worker thread reads app records and their
 * bitmaps from MoreAppInfoHelper, attaches each image by its pic key and posts the list to
 * listHandler, which fills the adapter on the main thread and installs the item click handler.
 * Tapping an app launches it when a launcher entry with that package is installed, otherwise it
 * offers a download through the browser. Navigation and login state are shared through static
 * fields of MyApp: menu clicks push return entries onto its go-back stack, and its pass flag and
 * user decide how the account row is drawn.
 */
package com.elveza.android.finance.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.elveza.android.finance.R;
import com.elveza.android.finance.base.BaseActivity;
import com.elveza.android.finance.global.GoBackable;
import com.elveza.android.finance.network.bean.PackageMoreApps;
import com.elveza.android.finance.ui.Interface.ActivityInterface.TitleMore;
import com.elveza.android.finance.ui.Utils.Utils;
import com.elveza.android.finance.ui.bottomMenu.BottomMenu;
import com.elveza.android.finance.ui.bottomMenu.ButtomMenuFactory;
import com.elveza.android.finance.ui.more.MoreAppListAdatper;
import com.elveza.android.finance.ui.more.MoreListItemView;
import com.elveza.android.finance.ui.more.MyListView;
import com.elveza.android.finance.ui.titlebar.GTitleBar;
import com.elveza.android.finance.ui.titlebar.TitleFactory;
import com.elveza.android.finance.update.MoreAppInfoHelper;
import com.elveza.android.finance.util.FileOperation;
import com.elveza.android.finance.util.dialog.ExitDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreListActivity extends BaseActivity implements  View.OnClickListener, GoBackable, TitleMore{
	private String titleName = "更多";
	/** 顶部的标题栏 */
	private GTitleBar gTitleBar;
	private BottomMenu mBottomMenu;
	private boolean tag = true;
	private boolean existUpdate = false;
	private boolean isNormalScreen = true;
	private boolean isLooked_More;
	private boolean isLookedCountManager = false;// 是否点击过帐户管理
	private boolean isLookedUserGuide = false;// 是否点击过使用指南
	/**
	 * Besides its own meaning, onClick reuses this field to hold the "looked_countmanager"
	 * preference.
	 */
	private boolean isLookedVersionCheck = false;// 是否点击过版本检测
	private Dialog msgDialog;
	private  SharedPreferences sp;
	
	/**
	 * Static, so it outlives a single instance; onDestroy resets it to false.
	 */
	public static boolean clickedUpdate = false;
	private   MyApp global = null;

	/**
	 * 在handler中更新view
	 */
	private MoreAppListAdatper adapter;
	private MyListView listView;

	/** 这个的类型列表将按照id的顺序依次排列 */
	private int[] moreItemIds = {   R.id.more1_2,R.id.more1_3,  R.id.more1_4};
	
	/**
	 * Sized from moreItemIds and filled in initUI, which must run before onResume walks the array.
	 */
	private MoreListItemView[] moreItems = new MoreListItemView[moreItemIds.length];


	@Override
	protected void initView() {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout has to be set before initUI, because every findViewById there looks inside
		// ui_more.
		setContentView(R.layout.ui_more);
		global = (MyApp) getApplicationContext();
		
		initUI();
	}

	

	@Override
	protected void setIntentData() {

	}
	@Override
	protected void getIntentData() {

	}

	
	private void initUI() {
		//title初始化
		initTitleBar();
		//bottommenu初始化
		initBottomMenu();
		// Each id must resolve to a MoreListItemView in the layout, or the cast or the listener
		// call fails.
		for (int i = 0; i < moreItemIds.length; i++) {
			moreItems[i] = (MoreListItemView)  findViewById(moreItemIds[i]);
			moreItems[i].setOnClickListener(this);
		}

		//更多活动set
		listView = (MyListView) findViewById(R.id.more_app_list);
		adapter = new MoreAppListAdatper(this);
		listView.setAdapter(adapter);

		

		listView.setCacheColorHint(Color.TRANSPARENT);// 解决listview引起的粘帖现象 

		/**
		 * 判断SDK版本是否为3
		 */
		if (Utils.isSDKVersion3()) { // 如果手机是1.5版本则隐藏第一项
			// With the first row gone, the second row gets the background meant for the top of the
			// group, so the group still starts with the right edge.
			moreItems[0].setVisibility(View.GONE);
			moreItems[1].setBackgroundResource(R.drawable.list_above_bg);
		}
		
		
	}

	private void initTitleBar() {

		gTitleBar = (GTitleBar) findViewById(R.id.TitleBar);

		TitleFactory.setTitle(gTitleBar, TitleFactory.TITLE_TYPE_MORE,
				this);
	}

	/**
	 * 初始化底部菜单
	 */
	private void initBottomMenu() {
		mBottomMenu = (BottomMenu) findViewById(R.id.bottommenu);
		ButtomMenuFactory.setButtomMenu(this, mBottomMenu,
				4);
	}

	public static Handler mHandler ;
	public static ProgressBar mProgressBar ;

	
	

	@Override
	protected void onResume() {
		
		MyApp.lastActivity = this;
		// Each resume starts a new thread. A null or empty result posts nothing, so the adapter
		// keeps whatever it showed before.
		new Thread() {

			@Override
			public void run() {
				
				MoreAppInfoHelper helper = MoreAppInfoHelper.getInstance(MoreListActivity.this);
				List<PackageMoreApps>  tempList= helper.query();
				Map<String, Bitmap> picMap = helper.getBitmap();
				if(tempList == null || tempList.size()<1)
					return ;
				for(PackageMoreApps info : tempList){
					System.out.println("getname----->"+info.getPic());
					// An image is looked up by the record's pic name; a name with no entry in the
					// map leaves the image null.
					info.setImg(picMap.get(info.getPic()));
				}
				Message message = new Message();
				message.obj = tempList;
				listHandler.sendMessage(message);
			};
		}.start();
		
		// On SDK "3" every menu row is forced to full width and a fixed height of 50 pixels.
		if (Build.VERSION.SDK.equals("3")) {
			for (int i = 0; i < moreItems.length; i++) {
				moreItems[i].setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, 50));
			}
		}
		// Runs on every resume, so a login or logout made in another activity shows up when this
		// screen returns.
		refreshAccountLayout();
		super.onResume();
	}
	
	
	/**
	 * Created as a field initializer while the activity is being built on the main thread, so
	 * handleMessage runs there and may touch the views.
	 */
	private Handler listHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			List<PackageMoreApps> list = (List<PackageMoreApps>) msg.obj;
			adapter.setList(list);
			adapter.notifyDataSetChanged();
			// The listener is replaced with each message. Url2 is used as the package name and
			// url1 as the download address.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Adapter adapter = parent.getAdapter();
					PackageMoreApps pack = (PackageMoreApps) adapter.getItem(position);
					if (checkProgram(pack.getUrl2())) {
						Intent i = getPackageManager().getLaunchIntentForPackage(pack.getUrl2());
						if (i != null) {
							startActivity(i);
						}
						
					}else{
						showDownloadRemind(pack.getUrl1().trim());
					}
				}
			});
		}
	};
	
	
	/**
	 * Only the first row that reports isAccountManage is refreshed; the break stops the search
	 * there.
	 */
	private void refreshAccountLayout(){
		for(int i = 0; i < moreItems.length; i++){
			if(moreItems[i].isAccountManage()){ 
				   refreshAccountLayout(moreItems[i]);
				   break;
			}
		}
		
	}
	
	private void refreshAccountLayout(MoreListItemView moreListItemView){
		if(MyApp.mPassFlag){
			moreListItemView.doLoginCondition(MyApp.mUser.getUserName());
		}
		else{
			moreListItemView.doNotLoginCondition();
		}
	}
		
	/**
	 * Reads PassFlag from the private preferences and defaults to false; the rest of this class
	 * uses MyApp.mPassFlag instead.
	 */
	public boolean isPassPortLogin() {
		SharedPreferences settings = getSharedPreferences("eastmoney", Context.MODE_PRIVATE);
		if (settings != null) {
			return settings.getBoolean("PassFlag", false);
		}
		return false;
	}

	public void onClick(View v) {

		// One intent is filled in differently by each branch below.
		Intent intent = new Intent();
		switch (v.getId()) {
		// When not logged in, the login screen opens with msg "toHome". When logged in, the
		// account manager is first marked as seen in the user_guide preferences and then opened.
		// Both branches use request code 0.
		case R.id.more1_1:
			// Each branch pushes a return entry before starting its target, so that screen can
			// later come back to this one through the go-back stack.
			setGoBack();
			if (!MyApp.mPassFlag) {
				intent.setClass(MoreListActivity.this, LoginActivity.class);
				intent.putExtra("msg", "toHome");
				startActivityForResult(intent, 0);
			} else {
				sp=getSharedPreferences("user_guide",Context.MODE_PRIVATE);
				isLookedVersionCheck=sp.getBoolean("looked_countmanager", false);
				if(!isLookedVersionCheck){
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("looked_countmanager", true);
					editor.commit();
				}
				intent.setClass(MoreListActivity.this, CountManagerActivity.class);
				startActivityForResult(intent, 0);
				System.out.println("size-->"+MyApp.GoBack.goBackStack.size());
			}
			break; 
		case R.id.more1_2:
			setGoBack();
			intent.setClass(MoreListActivity.this, WeiboManageActivity.class);
			startActivity(intent);
			break;
		case R.id.more1_3:
			setGoBack();
			intent.setClass(MoreListActivity.this, ProfitCalcActivity.class);
			startActivity(intent);
			break;
		case R.id.more1_4:
			setGoBack();
			intent.setClass(MoreListActivity.this, FeedBackAndAboutActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	

	@Override
	public void onRightButtonClick() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK carrying NFinish=true unwinds through MyApp.GoBack; any other result
		// leaves this screen in place.
		switch (resultCode) {
		case RESULT_OK:
			Bundle bundle = data.getExtras();
			boolean flag = bundle.getBoolean("NFinish", false);

			if (flag) {
				MyApp.GoBack.goBack(this);
			}
			break;
		}

	}

	@Override  
	protected void onDestroy() {
		clickedUpdate = false;
		super.onDestroy();
	}

	/**
	 * Compares the VersionCode stored in user_guide with the installed versionCode. For example,
	 * stored 12 against installed 10 sets existUpdate to true; the default of 0 or a missing
	 * package leaves it false.
	 */
	private void isExistUpdate() {
		sp=getSharedPreferences("user_guide",Context.MODE_PRIVATE);
		int newVersionCode=sp.getInt("VersionCode", 0);
		try {
			/**
			 * 获取packagemanager的实例
			 */
			PackageManager packageManager = getPackageManager();
			PackageInfo packageInfo;
			packageInfo = packageManager.getPackageInfo(MyApp.getMyApp().getPackageName(), 0);
			int nowVersionCode=packageInfo.versionCode;
			if(newVersionCode>nowVersionCode){
				existUpdate=true;
			}else{
				existUpdate=false;
			}
			
		} catch (PackageManager.NameNotFoundException e) {
			existUpdate=false;
			e.printStackTrace();
		}
	}
	

	/**
	 * Returns false only for exact pixel sizes of 240x320 or 320x480 (width by height). A 480x800
	 * screen, or a landscape 320x240, counts as normal.
	 */
	private boolean isNormalScreen() {
		DisplayMetrics dm = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(dm);

		float mScreenHeight = dm.heightPixels;

		float mScreenWidth = dm.widthPixels;
		if (mScreenWidth == 240 && mScreenHeight == 320) {
			return false;
		}
		if (mScreenWidth == 320 && mScreenHeight == 480) {
			return false;
		}
		return true;
	}

	/**
	 * Each entry asks for cleanup (needClean) and names this class as the place to return to.
	 */
	public void setGoBack() {

		Bundle gobackBundle = new Bundle();
		gobackBundle.putBoolean("needClean", true);
		gobackBundle.putString("back2", this.getClass().getName());
		MyApp.GoBack.goBackStack.push(gobackBundle);
	}

	public ProgressBar getProgressBar() {
		return mProgressBar;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Uses only the last line of the file, split on commas into seven fields in a fixed order. For
	 * example, "A,1,B,2,C,3,9" maps traderName=A and so on up to account=9. Empty content returns
	 * null. A line with fewer than seven fields throws inside the try, and the map is returned
	 * holding only the fields filled before that.
	 */
	public HashMap<String, Object> getTradeAccountList() {
		FileOperation fileOperation = new FileOperation();
		fileOperation
				.setFileName("/data/data/com.elveza.android.berlin/files/trade_account.txt");
		String content = fileOperation.getContent();
		content = content.trim();
		HashMap<String, Object> account = null;
		if (content == null || content.length() == 0) {
			return null;
		}
		String[] accountArr = content.split("\n");
		try {
			if (accountArr.length == 0) {
				return null;
			}
			account = new HashMap<String, Object>();
			String[] fields = accountArr[accountArr.length - 1].split(",");
			account.put("traderName", fields[0]);
			account.put("traderCode", fields[1]);
			account.put("deptName", fields[2]);
			account.put("deptCode", fields[3]);
			account.put("accountType", fields[4]);
			account.put("accountTypeCode", fields[5]);
			account.put("account", fields[6]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return account;
	}
	
	/**
	 * Unlike setGoBack, this entry carries only the back2 class name and no needClean flag.
	 */
	public void fakeLoginSetGoBack() {
		Bundle gobackBundle = new Bundle();
		gobackBundle.putString("back2", "com.elveza.android.tel_to_security.activity.TradeLoginActivity");
		MyApp.GoBack.goBackStack.push(gobackBundle);
	}
	/**
	 * Confirming opens the URL with ACTION_VIEW, which normally hands it to a browser; closing or
	 * cancelling just dismisses the dialog.
	 */
	private void showDownloadRemind(final String url) {
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setMessage("您还未下载该软件，是否确定立即进行下载？");
		builder.setTitle("温馨提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				Intent it=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
				startActivity(it);
				
			}
		});
		builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		});
		builder.setCancelable(true);
		builder.create().show();
		
	}
	
	/**
	 * Scans only activities that answer MAIN/LAUNCHER and stops at the first one from packName. An
	 * installed package with no launcher activity therefore returns false. The version values read
	 * here are not part of the result.
	 */
	public boolean checkProgram(String packName){
		
	    String version = "";
	    int versionCode = -1;
	    boolean flag = false;
	    PackageInfo info = null;
	    PackageManager manager = getPackageManager();
	    Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
	    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

	    List<ResolveInfo> apps = manager.queryIntentActivities(mainIntent, 0);

	    for (ResolveInfo app : apps) {

	        String pkg = app.activityInfo.packageName;
	        String activity = app.activityInfo.name;

	        if(pkg.equals(packName)){
	            flag = true;
	            try {
	                info = manager.getPackageInfo(pkg, 0);
	            } catch (PackageManager.NameNotFoundException e) {

	                e.printStackTrace();
	            }
	            version = info.versionName;
	            versionCode = info.versionCode;
	            break;
	        }
	    }
			return flag;
	}

/**
 * Back is consumed and shows the exit dialog instead of finishing the activity; every other key
 * keeps its default handling.
 */
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	if(keyCode==KeyEvent.KEYCODE_BACK){
		new ExitDialog(mBottomMenu,global,this).show();
		return true;
	}
	return super.onKeyDown(keyCode, event);
}
}
