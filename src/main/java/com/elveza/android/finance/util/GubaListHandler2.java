/*
 * SAX handler that turns a forum-list XML reply into GubaArticleInfo objects. getList resets the
 * list, parses the string with this handler as callback, and returns what startElement collected.
 * The total from the guba element goes into a static field, so it is shared by all instances and
 * holds whichever parse ran last.
 */
package com.elveza.android.finance.util;

import com.elveza.android.finance.ui.Utils.GubaArticleInfo;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

/**
 * 解析股吧服务器的帖子列表：
 * &lt;guba count="吧里的帖子总数"&gt;&lt;item state="1 为置顶" link="news,帖子id,吧代码.html" title="" author=""
 * lastupdate="" answer="回复数" click="点击数" topicbar="" stockid="" stockname=""/&gt;...&lt;/guba&gt;
 */
public class GubaListHandler2 extends DefaultHandler {
	private static int count;
	private ArrayList<GubaArticleInfo> list;

	/**
	 * 最近一次解析得到的帖子总数
	 */
	public static int getCount() {
		return count;
	}

	/**
	 * 应答不是这种 XML 时抛出 IllegalArgumentException
	 */
	public ArrayList<GubaArticleInfo> getList(String xml) {
		// A fresh list for each call, so a reused handler does not mix the results of separate
		// parses.
		list = new ArrayList<GubaArticleInfo>();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), this);
		} catch (Exception e) {
			throw new IllegalArgumentException("not a forum list", e);
		}
		return list;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (qName.equals("guba")) {
			// A missing or non-numeric count throws here, and getList turns that into
			// IllegalArgumentException.
			count = Integer.parseInt(attributes.getValue("count"));
		} else if (qName.equals("item")) {
			GubaArticleInfo info = new GubaArticleInfo();
			// Attributes the item lacks are stored as null.
			info.setState(attributes.getValue("state"));
			info.setLink(attributes.getValue("link"));
			info.setTitle(attributes.getValue("title"));
			info.setAuthor(attributes.getValue("author"));
			info.setLastUpdate(attributes.getValue("lastupdate"));
			info.setAnswer(attributes.getValue("answer"));
			info.setClick(attributes.getValue("click"));
			info.setTopicBar(attributes.getValue("topicbar"));
			info.setStockId(attributes.getValue("stockid"));
			info.setStockName(attributes.getValue("stockname"));
			list.add(info);
		}
	}
}
