/*
 * A static list of stock code/name pairs plus a current position. init must run before add,
 * because add does not create the list.
 */
package com.elveza.android.finance.global;

import java.util.ArrayList;
import java.util.List;

public class NearStockManager {
	public static List<StockInfo> stockList;
	public static int position;
	
	public static void init(){
		if (stockList == null)
			stockList = new ArrayList<StockInfo>();
		else
			stockList.clear();
	}
	
	public static void add(String code,String name){
		stockList.add(new StockInfo(code,name));
	}
	
	public static void add(String[] code,String[] name){
		for (int i = 0; i < name.length; i++){
			stockList.add(new StockInfo(code[i],name[i]));
		}
	}
	
	public static void removeLast(){
		if (stockList != null && stockList.size() > 0){
			stockList.remove(stockList.size()-1);
		}
	}
	public static void removeFirst(){
		if (stockList != null && stockList.size() > 0){
			stockList.remove(0);
		}
	}
	public static void setCurrentPosition(int pos){
		position = pos;
	}
	
	/**
	 * A negative position counts as empty even when the list has entries.
	 */
	public static boolean isEmpty(){
		if (position < 0 || stockList == null)
			return true;
		else{
			return stockList.isEmpty();
		}
	}
	
	/**
	 * Sets the list to null, so init is needed before the next add; position is kept.
	 */
	public static void clean(){
		if (stockList != null){
			stockList.clear();
			stockList = null;
		}
	}
	
	/**
	 * Scans the whole list and keeps the last match: codes [A,B,A] searched for A give 2, and no
	 * match or no list gives -1.
	 */
	public static int getPosition(String code){
		if (stockList == null || stockList.size() == 0) return -1;
		int pos = -1;
		for (int i = 0; i < stockList.size();i++){
			if (stockList.get(i).code.equals(code)){
				pos = i;
			}
		}
		return pos;
	}
	
}
