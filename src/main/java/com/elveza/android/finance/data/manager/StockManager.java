/*
 * A singleton with no state of its own that works on the static stock lists in Global.
 * reset2LocalStockList makes the phone's list the first group again, and getNewOldServerVector
 * splits codes by whether the phone already holds them.
 */
package com.elveza.android.finance.data.manager;

import com.elveza.android.finance.global.Global;

import java.util.Vector;

/**
 * 自选股：手机上的列表（Global.vecFreeStock）与各分组的列表（Global.vecFreeStockList）
 */
public class StockManager {
	private static final StockManager instance = new StockManager();

	public static StockManager getInstance() {
		return instance;
	}

	/**
	 * 通行证退出后，第一个分组回到手机上的列表，其余分组清空
	 */
	public void reset2LocalStockList() {
		// A copy, so later edits to group 0 do not change Global.vecFreeStock.
		Global.vecFreeStockList[0] = new Vector<String>(Global.vecFreeStock);
		for (int i = 1; i < Global.vecFreeStockList.length; i++) {
			Global.vecFreeStockList[i] = new Vector<String>();
		}
	}

	/**
	 * 分成两组：[0] 手机上还没有的（新），[1] 手机上已有的（旧）
	 */
	@SuppressWarnings("unchecked")
	public Vector<String>[] getNewOldServerVector(Vector<String> stocks) {
		Vector<String>[] vectors = new Vector[] { new Vector<String>(), new Vector<String>() };
		for (String code : stocks) {
			// Input order is kept and duplicates repeat. For example, if the phone holds {A, B}
			// and the input is {B, C}, then [0] is {C} and [1] is {B}.
			vectors[Global.vecFreeStock.contains(code) ? 1 : 0].add(code);
		}
		return vectors;
	}
}
