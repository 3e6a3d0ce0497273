/*
 * ListView with a text header that serves as pull-to-refresh and a clickable text footer that asks
 * for the next page. Touch handling tracks a pull that starts with the first row visible.
 * Releasing beyond pullDistance calls iniList, which calls the listener's onRefresh; a footer
 * click calls onGetDown. The refreshing and loading flags block repeat requests until
 * onRefreshComplete clears the flag for the matching direction.
 */
package com.elveza.android.finance.ui.pullToRefreshListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elveza.android.finance.R;
import com.elveza.android.finance.ui.Utils.Utils;

/**
 * 下拉刷新的列表：在顶部下拉后松开刷新第一页，点底部的“加载更多”加载下一页
 */
public class MyListView extends ListView implements PullToRefreshCallBack {
	/**
	 * Pull threshold of 60 dp, for example 90 px at density 1.5.
	 */
	private final int pullDistance = Utils.dip2px(getContext(), 60);
	private NewsRefreshListener listener;
	private final TextView header;
	protected final TextView footer;
	private boolean footerShown;
	private boolean refreshing;
	private boolean loading;
	/**
	 * The Y of the touch-down when the gesture began with the first row visible; -1 means the
	 * gesture cannot trigger a refresh.
	 */
	private float downY = -1;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = makeRow("下拉刷新");
		// The header is added as not selectable, so tapping it raises no item click.
		addHeaderView(header, null, false);
		footer = makeRow("点击加载更多");
		// footerShown starts false, so this call adds the footer.
		resetFooter(true);
	}

	private TextView makeRow(String text) {
		TextView row = new TextView(getContext());
		row.setText(text);
		row.setGravity(Gravity.CENTER);
		row.setTextColor(getResources().getColor(R.color.earning_rate));
		row.setMinHeight(Utils.dip2px(getContext(), 40));
		return row;
	}

	public void setOnRefreshListener(NewsRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * 从第一页开始加载（“加载更多”重新出现）；在消息队列里进行，界面先完成初始化
	 */
	public void iniList() {
		resetFooter(true);
		refreshing = true;
		header.setText("正在刷新...");
		// The listener is checked when the posted runnable runs, so a listener set after iniList
		// still gets the call.
		post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onRefresh();
				}
			}
		});
	}

	public void onRefreshComplete(CharSequence info, int direction) {
		// DOWN completes a footer load, and any other direction completes a header refresh. A null
		// info restores the pull prompt.
		if (direction == DOWN) {
			loading = false;
			footer.setText("点击加载更多");
		} else {
			refreshing = false;
			header.setText(info == null ? "下拉刷新" : info);
		}
	}

	public void onRefreshComplete() {
		onRefreshComplete(null, UP);
		onRefreshComplete(null, DOWN);
	}

	/**
	 * 已到最后一页：去掉“加载更多”
	 */
	public void removeHeaderFooter() {
		resetFooter(false);
	}

	public void resetFooter(boolean show) {
		// footerShown keeps adds and removes balanced, so repeated calls never add a second
		// footer.
		if (show && !footerShown) {
			addFooterView(footer);
		} else if (!show && footerShown) {
			removeFooterView(footer);
		}
		footerShown = show;
	}

	public void reset() {
		downY = -1;
		onRefreshComplete();
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		// Footer clicks never reach the normal item listener; returning true marks them as
		// handled.
		if (view != footer) {
			return super.performItemClick(view, position, id);
		}
		// Clicks are ignored while a load is running, until onRefreshComplete is called with DOWN.
		if (!loading && listener != null) {
			loading = true;
			footer.setText("正在加载...");
			listener.onGetDown();
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull counts only if the first row is visible at touch-down; the exact scroll
			// offset is not checked.
			downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0 && !refreshing) {
				header.setText(ev.getY() - downY > pullDistance ? "松开刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
			// For example, with a 90 px threshold, a touch-down at y=100 released at y=200 moves
			// 100 px and triggers a refresh.
			if (downY >= 0 && !refreshing && ev.getY() - downY > pullDistance) {
				iniList();
			}
			downY = -1;
			break;
		}
		// The event is always passed on, so normal scrolling and clicks still work.
		return super.onTouchEvent(ev);
	}
}
