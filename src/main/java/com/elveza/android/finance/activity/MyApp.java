/*
 * Holds process-wide state in static fields: the login user and flags, the
 * bank-name-to-issuer-code map, the weibo account holder, the chosen server hosts and the return
 * stack. onCreate stores the instance that getMyApp returns and loads WeiboUser from preferences.
 * GoBack keeps a stack of Bundles naming the screen to return to; screens push before opening the
 * next one and pop through goBack.
 */
package com.elveza.android.finance.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.elveza.android.finance.activity.weibo.WeiboUser;
import com.elveza.android.finance.bean.User;
import com.elveza.android.finance.data.DataManagerServiceConnection;

import java.util.HashMap;
import java.util.Stack;

/**
 * 全局应用对象：服务器地址、首次运行标记、银行机构表和返回栈
 */
public class MyApp extends Application {

	/**
	 * Null until onCreate runs.
	 */
	private static MyApp myApp;
	public static WeiboUser weiboUser;

	public static boolean isFirstRun = true;
	public static boolean isFeedBackOn = true;
	public static DataManagerServiceConnection dmsc;
	public static Activity lastActivity;

	// 通行证登录：用户、是否已登录、是否自动登录、登录是否成功、各分组的同步提示是否关闭、SSO 凭据
	public static User mUser = new User();
	public static boolean mPassFlag = false;
	public static boolean fPassAuLogin = false;
	public static boolean mPassLoginSuccess = false;
	/**
	 * One flag for each of the three groups.
	 */
	public static boolean[] SyncFlagDismiss = new boolean[3];
	public static String mSSOCookie1;
	public static String mSSOCookie2;
	public static String mCid;

	/**
	 * 银行名称 -> 发行机构代码
	 */
	public static HashMap<String, String> map = new HashMap<String, String>();

	// 理财服务器（电信、网通、测试）
	public static final String[] FINANCE_SVR_DX_URLS = { "licai.finance.example", "licai2.finance.example" };
	public static final String[] FINANCE_SVR_WT_URLS = { "licai.finance.example", "licaiwt.finance.example:8080" };
	public static final String[] FINANCE_SVR_TEST_URLS = { "licaitest.finance.example:8080" };
	// 资讯服务器（电信、网通、测试）
	public static final String[] NEWS_SVR_DX_URLS = { "news.finance.example" };
	public static final String[] NEWS_SVR_WT_URLS = { "newswt.finance.example" };
	public static final String[] NEWS_SVR_TEST_URLS = { "newstest.finance.example:8080" };

	/**
	 * Start on the first host of each list; these are public and can be reassigned elsewhere.
	 */
	public static String HTTP_URL_LICAI = FINANCE_SVR_DX_URLS[0];
	public static String HTTP_NEW_INFO = NEWS_SVR_DX_URLS[0];

	public static MyApp getMyApp() {
		return myApp;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		weiboUser = new WeiboUser(this);
		myApp = this;
	}

	/**
	 * 返回栈：每个界面打开下一个界面前压入 back2（类名）与 needClean
	 */
	public static class GoBack {
		/**
		 * Each entry holds "back2", the class name to return to, and "needClean".
		 */
		public static Stack<Bundle> goBackStack = new Stack<Bundle>();

		public static void initialize() {
			goBackStack.clear();
		}

		/**
		 * 回到栈顶记录的界面（仍在的话即原来那个，保留它的 extras），并关闭当前界面
		 */
		public static void goBack(Activity activity) {
			if (!goBackStack.isEmpty()) {
				Intent intent = new Intent();
				// The class name is resolved in this package. CLEAR_TOP with SINGLE_TOP reuses a
				// running instance of that screen and finishes the screens above it, instead of
				// creating a new instance.
				intent.setClassName(activity, goBackStack.pop().getString("back2"));
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activity.startActivity(intent);
			}
			// The current screen is finished whether or not the stack had an entry, so with an
			// empty stack back simply closes it.
			activity.finish();
		}
	}
}
