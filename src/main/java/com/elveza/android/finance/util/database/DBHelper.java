/*
 * SQLite helper for two tables of FinProductInfo rows with the same layout. onCreate builds one
 * TEXT column for each field from FinProductInfo.columns(), plus an autoincrement _id. Reads and
 * writes map fields to columns by name through reflection, so the field list and the table columns
 * must match. onUpgrade is empty, so the tables keep the columns made when the database was first
 * created.
 */
package com.elveza.android.finance.util.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elveza.android.finance.bean.product.FinProductInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 关注的产品（TBL_NAME_ATTENTIONPRODUCTS）和已购买的产品（TBL_NAME_PUECHASE），每行一个产品，
 * 列为产品的各个字段，_id 为行号。数据库在第一次读写时才打开
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String[] TABLES = { "TBL_NAME_ATTENTIONPRODUCTS", "TBL_NAME_PUECHASE" };

	public DBHelper(Context context) {
		super(context, "finance.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder cols = new StringBuilder();
		for (Field f : FinProductInfo.columns()) {
			cols.append(", ").append(f.getName()).append(" TEXT");
		}
		for (String table : TABLES) {
			// E.g. fields A and B give CREATE TABLE t (_id INTEGER PRIMARY KEY AUTOINCREMENT, A
			// TEXT, B TEXT).
			db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT" + cols + ")");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private List<FinProductInfo> query(String table, String where, String[] args) {
		List<FinProductInfo> list = new ArrayList<FinProductInfo>();
		// Ordered by _id, which is the order the rows were inserted.
		Cursor c = getReadableDatabase().query(table, null, where, args, null, null, "_id");
		try {
			while (c.moveToNext()) {
				FinProductInfo info = new FinProductInfo();
				info.id = c.getInt(c.getColumnIndex("_id"));
				for (Field f : FinProductInfo.columns()) {
					f.set(info, c.getString(c.getColumnIndex(f.getName())));
				}
				list.add(info);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} finally {
			c.close();
		}
		return list;
	}

	public List<FinProductInfo> getProduct(String table, String productId) {
		return query(table, "ProductId = ?", new String[] { productId });
	}

	public List<FinProductInfo> getAll(String table) {
		return query(table, null, null);
	}

	private static ContentValues values(FinProductInfo info) {
		ContentValues values = new ContentValues();
		try {
			for (Field f : FinProductInfo.columns()) {
				values.put(f.getName(), (String) f.get(info));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	public boolean insert(List<FinProductInfo> list, String table) {
		boolean ok = true;
		for (FinProductInfo info : list) {
			// Each row is inserted on its own, with no transaction; ok turns false if any insert
			// fails, but the rest are still tried.
			ok &= getWritableDatabase().insert(table, null, values(info)) != -1;
		}
		return ok;
	}

	public boolean del(String productId, String table) {
		// Removes every row with that ProductId, duplicates included; true if at least one row
		// went.
		return getWritableDatabase().delete(table, "ProductId = ?", new String[] { productId }) > 0;
	}

	/**
	 * 删除行号大于 afterId 的所有行（0 即全部）
	 */
	public void delAll(int afterId, String table) {
		// E.g. afterId 3 keeps rows 1 to 3 and deletes the rest.
		getWritableDatabase().delete(table, "_id > ?", new String[] { String.valueOf(afterId) });
	}

	public boolean updateProduct(String table, FinProductInfo info) {
		// Matches on info.id, the _id that query sets, so info should come from a query of this
		// same table; false when that row no longer exists.
		return getWritableDatabase().update(table, values(info), "_id = ?", new String[] { String.valueOf(info.id) }) > 0;
	}

	public boolean delBuyProduct(int id, String table) {
		return getWritableDatabase().delete(table, "_id = ?", new String[] { String.valueOf(id) }) > 0;
	}
}
