/*
 * A financial product whose public String fields carry the server's column values. A static block
 * uses reflection once to collect those fields into COLUMNS, which columns() exposes and copyValue
 * iterates. Formatting getters turn raw strings into display text and fall back to "-" when a
 * value is missing or cannot be parsed. The date checks parse yyyyMMdd strings to local midnight
 * and compare them with a caller-supplied midnight timestamp.
 */
package com.elveza.android.finance.bean.product;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 理财产品。字段名即服务器的列名，日期为 yyyyMMdd，未知为 "-"。作为请求模板时，值为 "" 的字段就是要取的列。
 * 已购产品另有购买金额、购买日期、管理费率和数据库里的行号
 */
public class FinProductInfo extends ProductInfo {
	private static final long serialVersionUID = 1L;
	/**
	 * One day in milliseconds, 86,400,000.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	public String ProductId;
	public String ProductName;
	public String ProductType;
	public String BankName;
	public String Rating;
	public String SaleState;
	public String IsGuaranteed;
	public String IncomeType;
	public String MaxIncomeRate;
	public String MinIncomeRate;
	public String ActualIncomeRate;
	public String BaseInterestRate;
	public String CommissionPeriod;
	public String CommissionCurrency;
	public String IncomeCurrency;
	public String MinSaleAmount;
	public String IncrementSaleAmount;
	public String StartDate;
	public String EndDate;
	public String IncomeStartDate;
	public String IncomeEndDate;
	public String SaleRegion;
	public String InvestmentTargets;
	public String IsTermination;
	public String IsRedeem;
	public String IsMortgage;
	public String TerminationCondition;
	public String IncomeCalcMethod;
	public String RiskWarning;

	public String BuyAmount;
	public String BuyDate;
	public String ManageFreeRating;
	public int id;

	/**
	 * Filled once at class load and shared by all instances. It holds every non-static String
	 * field, so BuyAmount, BuyDate and ManageFreeRating count as columns, while int id does not.
	 * Its order follows getDeclaredFields, which Java does not promise to match declaration order.
	 */
	private static final List<Field> COLUMNS = new ArrayList<Field>();

	static {
		// getDeclaredFields returns only this class's own fields, so anything declared in
		// ProductInfo is never a column.
		for (Field f : FinProductInfo.class.getDeclaredFields()) {
			if (f.getType() == String.class && !Modifier.isStatic(f.getModifiers())) {
				COLUMNS.add(f);
			}
		}
	}

	/**
	 * 产品的各列：String 字段，字段名即列名
	 */
	public static List<Field> columns() {
		// The list is wrapped as read-only so callers cannot change the shared column list.
		return Collections.unmodifiableList(COLUMNS);
	}

	/**
	 * 把 src 中不为 null 的列复制到 dst
	 */
	public static void copyValue(FinProductInfo src, FinProductInfo dst) {
		try {
			for (Field f : COLUMNS) {
				// Null columns are skipped so a partly filled src does not erase values in dst,
				// but "" is still copied. Because the fields are public, IllegalAccessException is
				// only rethrown unchecked.
				if (f.get(src) != null) {
					f.set(dst, f.get(src));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String format(String value) {
		// Null, "" and the literal text "null" all display as "-".
		return value == null || value.equals("") || value.equals("null") ? "-" : value;
	}

	private static String formatDate(String date) {
		// Only the length is checked, not the digits. For example, "20130105" becomes
		// "2013-01-05", and "2013015" becomes "-".
		if (date == null || date.length() != 8) {
			return "-";
		}
		return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6);
	}

	/**
	 * 金额：整万显示为“N万”，其余显示为“N元”
	 */
	private static String formatAmount(String amount) {
		try {
			double d = Double.parseDouble(amount);
			// Whole multiples of ten thousand use the 万 unit: 50000 gives "5万". Other values use
			// 元: 15000 gives "15000元", and 100.50 gives "100.5" plus 元 because "#.##" drops
			// trailing zeros. Null or non-numeric input is caught and gives "-".
			if (d >= 10000 && d % 10000 == 0) {
				return new DecimalFormat("#").format(d / 10000) + "万";
			}
			return new DecimalFormat("#.##").format(d) + "元";
		} catch (Exception e) {
			return "-";
		}
	}

	private static long dayOf(String date) {
		try {
			// Non-lenient parsing rejects dates such as "20131301" instead of rolling them over.
			// The result is midnight in the device's default time zone.
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
			f.setLenient(false);
			return f.parse(date).getTime();
		} catch (ParseException e) {
			// Long.MIN_VALUE marks unparsable text. It never equals a real midnight, so isToday
			// and isTommorrow return false for it.
			return Long.MIN_VALUE;
		}
	}

	/**
	 * day 为当天零点的毫秒数
	 */
	public boolean isToday(String date, Long day) {
		// The comparison is exact, so day must be midnight in the same time zone that dayOf uses.
		return day != null && dayOf(date) == day;
	}

	public boolean isTommorrow(String date, Long day) {
		// Tomorrow is day plus 86,400,000, so a date string one calendar day after day matches.
		return day != null && dayOf(date) == day + DAY;
	}

	public boolean isOutOfDate(String date, Long day) {
		// The MIN_VALUE check stops an unparsable date from counting as past, since MIN_VALUE is
		// below every day.
		return day != null && dayOf(date) != Long.MIN_VALUE && dayOf(date) < day;
	}

	public String getProductId() {
		return ProductId;
	}

	public String getProductName() {
		return ProductName;
	}

	public String getBankName() {
		return BankName;
	}

	public String getRating() {
		return Rating;
	}

	public String getSaleState() {
		return SaleState;
	}

	public String getMaxIncomeRate() {
		return MaxIncomeRate;
	}

	public void setMaxIncomeRate(String maxIncomeRate) {
		MaxIncomeRate = maxIncomeRate;
	}

	public String getMaxIncomeRateFormat() {
		return getMaxIncomeRateFormat(2);
	}

	/**
	 * 收益率（百分数），保留 digits 位小数
	 */
	public String getMaxIncomeRateFormat(int digits) {
		try {
			// "%%" prints a literal percent sign. With digits 2, "4.5" becomes "4.50%". Null or
			// non-numeric values give "-".
			return String.format(Locale.CHINA, "%." + digits + "f%%", Double.parseDouble(MaxIncomeRate));
		} catch (Exception e) {
			return "-";
		}
	}

	public String getBaseInterestRate() {
		return BaseInterestRate;
	}

	public String getCommissionPeriod() {
		return CommissionPeriod;
	}

	public String getCommissionCurrency() {
		return CommissionCurrency;
	}

	public String getMinSaleAmount() {
		return MinSaleAmount;
	}

	public String getMinSaleAmountFormat() {
		return formatAmount(MinSaleAmount);
	}

	public String getIncrementSaleAmountFormat() {
		return formatAmount(IncrementSaleAmount);
	}

	public String getStartDate() {
		return StartDate;
	}

	public String getStartDateFormat() {
		return formatDate(StartDate);
	}

	public String getEndDate() {
		return EndDate;
	}

	public String getEndDateFormat() {
		return formatDate(EndDate);
	}

	public String getIncomeStartDateFormat() {
		return formatDate(IncomeStartDate);
	}

	public String getIncomeEndDate() {
		return IncomeEndDate;
	}

	public String getIncomeEndDateFormat() {
		return formatDate(IncomeEndDate);
	}

	/**
	 * 收益类型：1 保本固定收益，2 保本浮动收益，3 非保本浮动收益
	 */
	public String getIncomeTypeFormat() {
		// Any other code, including null, gives "-".
		if ("1".equals(IncomeType)) {
			return "保本固定收益";
		} else if ("2".equals(IncomeType)) {
			return "保本浮动收益";
		} else if ("3".equals(IncomeType)) {
			return "非保本浮动收益";
		}
		return "-";
	}

	public String getSaleRegionFormat() {
		return format(SaleRegion);
	}

	public String getInvestmentTargetsFormat() {
		return format(InvestmentTargets);
	}

	public String getIsTermination() {
		return IsTermination;
	}

	public String getIsRedeem() {
		return IsRedeem;
	}

	public String getIsMortgage() {
		return IsMortgage;
	}

	public String getTerminationCondition() {
		return TerminationCondition;
	}

	public String getIncomeCalcMethod() {
		return IncomeCalcMethod;
	}

	public String getRiskWarning() {
		return RiskWarning;
	}

	public int getid() {
		return id;
	}

	public String getBuyAmount() {
		return BuyAmount;
	}

	public void setBuyAmount(String buyAmount) {
		BuyAmount = buyAmount;
	}

	public String getBuyAmountFormat() {
		try {
			// Always two decimals: "1000" becomes "1000.00", and a missing or non-numeric amount
			// becomes "-".
			return new DecimalFormat("0.00").format(Double.parseDouble(BuyAmount));
		} catch (Exception e) {
			return "-";
		}
	}

	public String getBuyDateFormat() {
		return format(BuyDate);
	}

	public void setBuyDate(String buyDate) {
		BuyDate = buyDate;
	}

	public String getManageFreeRating() {
		return ManageFreeRating;
	}

	public void setManageFreeRating(String manageFreeRating) {
		ManageFreeRating = manageFreeRating;
	}

	public String getManageFeeRatingFormat() {
		// The percent sign is appended unconditionally, so "0.5" gives "0.5%" and a missing value
		// gives "-%".
		return format(ManageFreeRating) + "%";
	}
}
