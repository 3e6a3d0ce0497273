/*
 * Asks the user to confirm leaving the app, naming the app through its label resource. Confirming
 * starts a background thread that sends the closing feedback, resets MyApp.GoBack and finishes the
 * activity. Cancelling only closes the dialog.
 */
package com.elveza.android.finance.util.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elveza.android.finance.activity.MyApp;
import com.elveza.android.finance.feedback.FeedBackManager;
import com.elveza.android.finance.ui.bottomMenu.BottomMenu;

/**
 * 询问是否退出，确定后报出各界面的停留时间并离开应用
 */
public class ExitDialog {
	private final BottomMenu bottomMenu;
	private final MyApp app;
	private final Activity activity;

	public ExitDialog(BottomMenu bottomMenu, MyApp app, Activity activity) {
		this.bottomMenu = bottomMenu;
		this.app = app;
		this.activity = activity;
	}

	public void show() {
		// The bottom menu is closed before the dialog opens, whichever button is pressed
		// afterwards.
		bottomMenu.dismiss();
		new AlertDialog.Builder(activity).setTitle("提示").setMessage("确定要退出" + app.getString(app.getApplicationInfo().labelRes) + "吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new Thread(new FeedBackManager().new CloseFeedBackThread(activity)).start();
						MyApp.GoBack.initialize();
						activity.finish();
					}
				}).setNegativeButton("取消", null).show();
	}
}
