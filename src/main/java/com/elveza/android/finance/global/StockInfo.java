/*
 * Package-private holder that pairs a stock code with its name.
 */
package com.elveza.android.finance.global;

class StockInfo {
	String code;
	String name;
	public StockInfo(String c, String n){
		code = c;
		name = n;		
	}
}
