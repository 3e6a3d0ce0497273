/*
 * Maps a bank's name to a BankInfo holding a drawable resource id. Any name not in the table, null
 * included, gets the one shared DEFAULT instance.
 */
package com.elveza.android.finance.util;

import com.elveza.android.finance.R;

import java.util.HashMap;

/**
 * 银行名称对应的图标；没有图标的银行用通用图标
 */
public class BankManager {
	private static final HashMap<String, BankInfo> banks = new HashMap<String, BankInfo>();
	private static final BankInfo DEFAULT = new BankInfo(R.drawable.bank_default);

	static {
		banks.put("工商银行", new BankInfo(R.drawable.bank_gs));
		banks.put("农业银行", new BankInfo(R.drawable.bank_ny));
		banks.put("建设银行", new BankInfo(R.drawable.bank_js));
		banks.put("中国银行", new BankInfo(R.drawable.bank_zg));
		banks.put("交通银行", new BankInfo(R.drawable.bank_jt));
		banks.put("招商银行", new BankInfo(R.drawable.bank_zs));
		banks.put("中信银行", new BankInfo(R.drawable.bank_zx));
		banks.put("浦发银行", new BankInfo(R.drawable.bank_pf));
		banks.put("上海银行", new BankInfo(R.drawable.bank_sh));
	}

	public static BankInfo getBankInfo(String bankName) {
		BankInfo info = banks.get(bankName);
		// Lookup is by exact string, so a name with extra spaces or in another wording gets
		// DEFAULT.
		return info == null ? DEFAULT : info;
	}

	public static class BankInfo {
		private final int resId;

		BankInfo(int resId) {
			this.resId = resId;
		}

		public int getResId() {
			return resId;
		}
	}
}
