// Stand-in for the maker's stock-table library (com.elveza.android.stockquery), which can't be had here:
// opens the SQLite table of stocks that StockTableUpdater builds and looks stocks up by code.
package com.elveza.android.stockquery;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StockQueryHelper {

	static final String DATABASE = "stocks.db";

	/**
	 * 一只股票：带市场前缀的代码（如 SH600000、BK0475）和名称
	 */
	public static class QueryResult {
		public String code;
		public String name;
	}

	/**
	 * 打开股票表（只读）；表还没有建好时返回 null
	 */
	public static SQLiteDatabase openDatabase(Context context) {
		File file = context.getDatabasePath(DATABASE);
		if (!file.exists()) {
			return null;
		}
		return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
	}

	/**
	 * 去掉市场前缀后以 key 开头的股票，按代码排序；同一代码可在几个市场上（如 SH000001 与 SZ000001）
	 */
	public static List<QueryResult> queryStock(SQLiteDatabase database, String key) {
		List<QueryResult> list = new ArrayList<QueryResult>();
		Cursor cursor = database.rawQuery("SELECT code, name FROM stock WHERE substr(code, 3) LIKE ? ORDER BY code",
				new String[] { key + "%" });
		try {
			while (cursor.moveToNext()) {
				QueryResult qr = new QueryResult();
				qr.code = cursor.getString(0);
				qr.name = cursor.getString(1);
				list.add(qr);
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
