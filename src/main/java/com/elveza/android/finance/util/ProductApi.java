/*
 * Builds URLs for the finance server's product list, detail, more and base-rate requests, and
 * parses their JSON replies into FinProductInfo objects. Both directions go through
 * FinProductInfo.columns() by reflection. A template's fields set to an empty string choose the
 * cols parameter, and a reply row's keys that match field names are copied into a new object.
 * Paging numbers from the reply go into a CountInfo the caller passes.
 */
package com.elveza.android.finance.util;

import com.elveza.android.finance.activity.MyApp;
import com.elveza.android.finance.bean.product.CountInfo;
import com.elveza.android.finance.bean.product.FinProductInfo;
import com.elveza.android.finance.bean.product.SortBean;
import com.elveza.android.finance.network.http.ResponseInterface;
import com.elveza.android.finance.network.http.SpecialResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 理财服务器的请求地址与应答解析。请求模板中值为 "" 的字段即要取的列，模板中没有这样的字段时取全部列。
 * 应答为 JSON：{"page":页号,"pages":总页数,"size":总条数,"data":[{列名:值,...},...]}
 */
public class ProductApi {
	public static final short MSGID_PRODUCTDETAIL = 201;
	public static final short MSGID_PRODUCTDETAIL_MORE = 202;
	public static final short MSGID_PRODUCTDETAIL_EXTRA = 203;
	public static final short MSGID_PRODUCTDETAIL_COMPUTE = 204;
	public static final short MSGID_PRODUCTDETAIL_TIPCONTENT = 205;

	/**
	 * Read on each call, so a changed MyApp.HTTP_URL_LICAI applies from the next URL on.
	 */
	private static String server() {
		return "http://" + MyApp.HTTP_URL_LICAI + "/product/";
	}

	private static String columns(FinProductInfo template) {
		StringBuilder cols = new StringBuilder();
		try {
			for (Field f : FinProductInfo.columns()) {
				// Only fields equal to an empty string count; null fields and fields with other
				// values are left out. Two such fields A and B give cols=A,B, in the order
				// columns() returns them.
				if ("".equals(f.get(template))) {
					cols.append(cols.length() == 0 ? "" : ",").append(f.getName());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return "cols=" + cols;
	}

	/**
	 * 排序列号对应的列：4 起售日，8 收益率，0x0a 销售状态
	 */
	private static String sortColumn(int col) {
		switch (col) {
		case 4:
			return "StartDate";
		case 8:
			return "MaxIncomeRate";
		case 0x0a:
			return "SaleState";
		default:
			throw new IllegalArgumentException("sort column " + col);
		}
	}

	private static String filter(String name, String value) {
		// A null condition adds nothing and so does not limit the results; a value is appended as
		// is.
		return value == null ? "" : "&" + name + "=" + value;
	}

	public static String getProductUrl(FinProductInfo template, ProductFilter filter) {
		// Defaults: no sort, page 1, and the page size a new CountInfo holds in count.
		return getProductUrl(template, filter, new ArrayList<SortBean>(), 1, new CountInfo().count);
	}

	public static String getProductUrl(FinProductInfo template, ProductFilter filter, List<SortBean> sortList,
			int page, int size) {
		StringBuilder sort = new StringBuilder();
		for (SortBean s : sortList) {
			// SortType true means ascending; e.g. col 8 descending then col 4 ascending gives
			// sort=MaxIncomeRate:desc,StartDate:asc, and any other col throws.
			sort.append(sort.length() == 0 ? "" : ",").append(sortColumn(s.col)).append(s.SortType ? ":asc" : ":desc");
		}
		return server() + "list?" + columns(template) + "&sort=" + sort + "&page=" + page + "&size=" + size
				+ filter("saleState", filter.saleState) + filter("periods", filter.periods)
				+ filter("incomeTypes", filter.incomeTypes) + filter("issueOrgs", filter.IssueOrgs);
	}

	public static String getProductDetailUrl(FinProductInfo template, String productId) {
		return server() + "detail?" + columns(template) + "&id=" + productId;
	}

	public static String getProductMoreUrl(FinProductInfo template, String productId) {
		return server() + "more?" + columns(template) + "&id=" + productId;
	}

	public static String getProductMoreUrl(String productId) {
		return getProductMoreUrl(new FinProductInfo(), productId);
	}

	/**
	 * 期限为 days 天的存款基准利率，应答的 BaseInterestRate 列
	 */
	public static String getBaseRateUrl(int days) {
		return server() + "baserate?days=" + days;
	}

	/**
	 * 解析失败时返回 null
	 */
	public static List<FinProductInfo> parseProducts(ResponseInterface response) {
		try {
			// A response that isn't a SpecialResponse ends in the catch and null, just like bad
			// JSON; the paging CountInfo is dropped.
			return parse(new JSONObject(((SpecialResponse) response).content), new CountInfo());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 同时把分页情况写入 count；解析失败时返回空表
	 */
	public static List<FinProductInfo> parseProducts(ResponseInterface response, CountInfo count) {
		try {
			// count is written only after every row is parsed, so a bad row leaves it unchanged,
			// while a missing pages or size key can leave it partly updated.
			return parse(new JSONObject(((SpecialResponse) response).content), count);
		} catch (Exception e) {
			return new ArrayList<FinProductInfo>();
		}
	}

	private static List<FinProductInfo> parse(JSONObject reply, CountInfo count) throws JSONException,
			IllegalAccessException {
		List<FinProductInfo> list = new ArrayList<FinProductInfo>();
		JSONArray data = reply.getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			JSONObject row = data.getJSONObject(i);
			FinProductInfo info = new FinProductInfo();
			for (Field f : FinProductInfo.columns()) {
				// Keys the row lacks leave the field as the constructor set it; getString gives
				// numbers as their text.
				if (row.has(f.getName())) {
					f.set(info, row.getString(f.getName()));
				}
			}
			list.add(info);
		}
		count.page = reply.getInt("page");
		count.pages = reply.getInt("pages");
		count.size = reply.getInt("size");
		return list;
	}
}
