/*
 * Lists the forum posts for one stock. getIntentData reads the Stock and a page id, and initView
 * derives the board code from the stock number and sends one request for up to 50 posts of that
 * page. httpCompleted parses the reply with GubaListHandler2 into rows for GubaListItemAdapter.
 * The stock name becomes the title, and a progress indicator covers the time between request and
 * reply.
 */
package com.elveza.android.finance.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.elveza.android.finance.R;
import com.elveza.android.finance.base.RequestBaseActivity;
import com.elveza.android.finance.network.http.ResponseInterface;
import com.elveza.android.finance.network.http.SpecialRequest;
import com.elveza.android.finance.network.http.SpecialResponse;
import com.elveza.android.finance.ui.Interface.ActivityInterface.ProjArticleTitle;
import com.elveza.android.finance.ui.Utils.GubaArticleInfo;
import com.elveza.android.finance.ui.Utils.GubaListItemAdapter;
import com.elveza.android.finance.ui.Utils.Stock;
import com.elveza.android.finance.ui.titlebar.GTitleBar;
import com.elveza.android.finance.ui.titlebar.TitleFactory;
import com.elveza.android.finance.util.GubaListHandler2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一只股票的股吧：InfoGubaTrans 交来的股票（查不到时是输入的代码和名称），标题为股票名，列表为该代码的吧里的帖子
 */
public class GubaStockGroupInfo extends RequestBaseActivity implements ProjArticleTitle {
	/**
	 * Set from the "stock" extra. initView reads its name and number without a null check, so it
	 * must be present.
	 */
	private Stock stock;
	private String pageId;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ui_simple_list);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void getIntentData() {
		stock = (Stock) getIntent().getSerializableExtra("stock");
		pageId = getIntent().getStringExtra("pageId");
	}

	@Override
	protected void initView() {
		GTitleBar titleBar = (GTitleBar) findViewById(R.id.TitleBar);
		TitleFactory.setTitle(titleBar, TitleFactory.TITLE_TYPE_GUBAPROJARTICLE, this);
		titleBar.setTitleName(stock.getStockName());
		titleBar.setRightButtonVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.list);
		listView.setEmptyView(findViewById(R.id.empty));
		// 吧代码是去掉前缀的股票代码：Guba600000（没查到的代码）与 SH600000 都是 600000
		String num = stock.getStockNum();
		// Any number that does not start with Guba loses exactly its first two characters, so it
		// must be at least two characters long.
		String code = num.startsWith("Guba") ? num.substring(4) : num.substring(2);
		startProgress();
		// pageId is appended as it is, without encoding.
		mHttpHandler.sendRequest(new SpecialRequest("guba.elveza.com/get_code_by_xml2.aspx?code=" + Uri.encode(code) + "&num=50&page=" + pageId));
	}

	@Override
	protected void httpCompleted(ResponseInterface response) {
		closeProgressAndRightButton();
		// Rows are rebuilt from scratch on each reply, and a new adapter replaces the old one.
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (GubaArticleInfo info : new GubaListHandler2().getList(((SpecialResponse) response).content)) {
			Map<String, Object> row = new HashMap<String, Object>();
			// State "1" marks a pinned post, which gets a prefix on its title.
			row.put("title", ("1".equals(info.getState()) ? "[置顶]" : "") + info.getTitle());
			// Update time, then replies and clicks; for example, 12 replies and 340 clicks end in
			// ";回复:12/340".
			row.put("info", info.getLastUpdate() + ";回复:" + info.getAnswer() + "/" + info.getClick());
			// author is stored in each row, though only title and info are bound to views here.
			row.put("author", info.getAuthor());
			rows.add(row);
		}
		listView.setAdapter(new GubaListItemAdapter(this, rows, R.layout.listitem2, new String[] { "title", "info" },
				new int[] { R.id.listitem_title2, R.id.listitem_content2 }));
	}

	@Override
	public void onLeftButtonClick() {
		MyApp.GoBack.goBack(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MyApp.GoBack.goBack(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void setIntentData() {
	}
}
