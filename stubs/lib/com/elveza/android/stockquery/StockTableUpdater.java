// Stand-in for the maker's stock-table library (com.elveza.android.stockquery), which can't be had here:
// while the app's stock table is missing, builds it on its own thread from stubs/data/stocks.txt
// (lines "code,name") and then tells the handler set by setOnFinishUpdateHandler.
package com.elveza.android.stockquery;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class StockTableUpdater {

	static final String DATA_FILE = "stubs/data/stocks.txt";

	private static StockTableUpdater instance;

	private volatile boolean inUpdate;
	private Handler onFinishUpdateHandler;

	/**
	 * 每次取用时检查：表不存在又没有在建，就开始建表
	 */
	public static synchronized StockTableUpdater getInstance(Context context) {
		if (instance == null) {
			instance = new StockTableUpdater();
		}
		if (!instance.inUpdate && !context.getDatabasePath(StockQueryHelper.DATABASE).exists()) {
			instance.update(context.getApplicationContext());
		}
		return instance;
	}

	public boolean isInUpdate() {
		return inUpdate;
	}

	/**
	 * 建完表后在主线程上给它发一条消息；null 表示不再通知
	 */
	public void setOnFinishUpdateHandler(Handler handler) {
		onFinishUpdateHandler = handler;
	}

	private void update(final Context context) {
		inUpdate = true;
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				try {
					build(context);
				} catch (Exception e) {
					Log.e("StockTableUpdater", "stock table not built", e);
					context.deleteDatabase(StockQueryHelper.DATABASE);
				}
				main.post(new Runnable() {
					public void run() {
						inUpdate = false;
						if (onFinishUpdateHandler != null) {
							onFinishUpdateHandler.sendEmptyMessage(0);
						}
					}
				});
			}
		}, "StockTableUpdater").start();
	}

	private static void build(Context context) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(DATA_FILE), "UTF-8"));
		SQLiteDatabase db = context.openOrCreateDatabase(StockQueryHelper.DATABASE, Context.MODE_PRIVATE, null);
		try {
			db.beginTransaction();
			db.execSQL("CREATE TABLE IF NOT EXISTS stock (code TEXT PRIMARY KEY, name TEXT NOT NULL)");
			db.execSQL("DELETE FROM stock");
			for (String line; (line = in.readLine()) != null;) {
				String[] fields = line.split(",", 2);
				if (fields.length == 2) {
					db.execSQL("INSERT INTO stock (code, name) VALUES (?, ?)", new Object[] { fields[0].trim(), fields[1].trim() });
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
			in.close();
		}
	}
}
