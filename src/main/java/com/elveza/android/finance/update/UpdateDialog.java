/*
 * Fetches a version JSON on a worker thread and compares its versionCode with the installed
 * package's versionCode. When the server's value is higher, it posts to the main looper to show a
 * dialog on MyApp.lastActivity. The dialog's positive button opens the reply's url with
 * ACTION_VIEW. Network, parse and lookup failures are only printed.
 */
package com.elveza.android.finance.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.elveza.android.finance.activity.MyApp;
import com.elveza.android.finance.network.http.Connector;

import org.json.JSONObject;


/**
 * 检查更新：服务器上的版本比已安装的新时，在当前界面上弹框提供下载
 */
public class UpdateDialog {
	private static final UpdateDialog instance = new UpdateDialog();

	public static UpdateDialog getInstance() {
		return instance;
	}

	/**
	 * 在另一线程上询问服务器
	 */
	public void startUpdate() {
		new Thread(new Runnable() {
			public void run() {
				try {
					final JSONObject version = new JSONObject(new String(new Connector().request(
							MoreAppInfoHelper.HOST + "version", null, 10000), "UTF-8"));
					int installed = MyApp.getMyApp().getPackageManager()
							.getPackageInfo(MyApp.getMyApp().getPackageName(), 0).versionCode;
					if (version.getInt("versionCode") > installed) {
						// Dialogs are built on the main thread, so the result is handed to the
						// main looper.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								show(version);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void show(JSONObject version) {
		final Activity activity = MyApp.lastActivity;
		// No dialog is shown when no activity is recorded or the activity is closing, since a
		// dialog needs a live window.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		final String url = version.optString("url");
		new AlertDialog.Builder(activity).setTitle("发现新版本 " + version.optString("versionName"))
				.setMessage(version.optString("desc")).setPositiveButton("下载", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
