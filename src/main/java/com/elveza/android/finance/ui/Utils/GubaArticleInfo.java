/*
 * Mutable holder for one forum post row, filled through setters and read through getters. Every
 * field is a string, including the counts and the time, so no parsing happens in this class.
 */
package com.elveza.android.finance.ui.Utils;

/**
 * 股吧帖子列表中的一条：置顶状态（"1" 为置顶）、链接（news,帖子id,吧代码.html）、标题、最后更新时间、
 * 回复数、点击数、所在的吧和作者
 */
public class GubaArticleInfo {
	private String state;
	private String link;
	private String title;
	private String lastUpdate;
	/**
	 * The reply count is kept as the text received; a caller that needs a number must parse it.
	 */
	private String answer;
	/**
	 * The click count is likewise kept as text.
	 */
	private String click;
	private String topicBar;
	private String author;
	private String stockId;
	private String stockName;

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getClick() {
		return click;
	}

	public void setClick(String click) {
		this.click = click;
	}

	public String getTopicBar() {
		return topicBar;
	}

	public void setTopicBar(String topicBar) {
		this.topicBar = topicBar;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getStockId() {
		return stockId;
	}

	public void setStockId(String stockId) {
		this.stockId = stockId;
	}

	public String getStockName() {
		return stockName;
	}

	public void setStockName(String stockName) {
		this.stockName = stockName;
	}
}
