package com.elveza.android.finance.ui.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 两部分的表格
 * <p>
 * A sort bar sits above a ListView. Each row is a horizontal LinearLayout holding the adapter's
 * left view (the choice column) and its right view. The right view sits in a
 * HorizontalScrollCoverView, so setRightPartActualWidth can make it wider than the visible part.
 * Top rows come first in the list, then the normal rows.
 */
public class TableView extends LinearLayout {

	/** 排序栏，高度为0时隐藏 */
	private LinearLayout mSortBar;
	private ListView mListView;
	private RowAdapter mRowAdapter;
	private TableAdapter mTableAdapter;
	/** Copies of the lists last given, so a caller editing its list cannot break the ListView. */
	private List mTopRows = new ArrayList();
	private List mRows = new ArrayList();
	/** 是否显示左侧选择列 */
	private boolean mShowChoice = true;
	/** Rows asked for at a time. 0 means all rows at once. */
	private int mCacheDataCount = 0;
	/** Normal rows shown now; grows by mCacheDataCount when the list end is reached. */
	private int mLoadedCount = 0;
	/** 右侧实际宽度，0表示与可见宽度相同 */
	private int mRightPartActualWidth = 0;
	private OnTableItemClickListener mItemClickListener;

	public TableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);

		mSortBar = new LinearLayout(context);
		mSortBar.setVisibility(GONE);
		addView(mSortBar, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

		mListView = new ListView(context);
		mRowAdapter = new RowAdapter();
		mListView.setAdapter(mRowAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ListView position -> index into the top rows or the normal rows
				int index = position - mListView.getHeaderViewsCount();
				if (mItemClickListener == null || index < 0 || index >= mRowAdapter.getCount()) {
					return;
				}
				boolean isTopRow = index < mTopRows.size();
				if (!isTopRow) {
					index -= mTopRows.size();
				}
				mItemClickListener.onItemClick(isTopRow, parent, view, index, index);
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 滚到底部时再取下一批数据
				if (mCacheDataCount > 0 && visibleItemCount > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount
						&& mLoadedCount < mRows.size()) {
					mLoadedCount += mCacheDataCount;
					// Posted, because onScroll can run during layout.
					mListView.post(new Runnable() {
						@Override
						public void run() {
							mRowAdapter.notifyDataSetChanged();
						}
					});
				}
			}
		});
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	public void setTableAdapter(TableAdapter adapter) {
		mTableAdapter = adapter;
		if (adapter != null) {
			mTopRows = copy(adapter.mTopRowList);
			mRows = copy(adapter.mNormalList);
		}
		mRowAdapter.notifyDataSetChanged();
	}

	/**
	 * Shows the given rows. A null list means no rows for that part. With resetPosition the list
	 * goes back to its first row and first batch.
	 */
	public void notifyDataSetChanged(boolean resetPosition, List topRows, List rows) {
		mTopRows = copy(topRows);
		mRows = copy(rows);
		if (resetPosition) {
			mLoadedCount = mCacheDataCount;
		}
		mRowAdapter.notifyDataSetChanged();
		if (resetPosition) {
			mListView.setSelection(0);
		}
	}

	public void setOnTableItemClickListener(OnTableItemClickListener listener) {
		mItemClickListener = listener;
	}

	/** 隐藏左侧选择列 */
	public void hideChoice() {
		mShowChoice = false;
		mRowAdapter.notifyDataSetChanged();
	}

	public void setSortBarHeight(int height) {
		ViewGroup.LayoutParams lp = mSortBar.getLayoutParams();
		lp.height = Math.max(height, 0);
		mSortBar.setLayoutParams(lp);
		mSortBar.setVisibility(height > 0 ? VISIBLE : GONE);
	}

	/** Most rows asked from the adapter at a time; more are added when the list end is reached. */
	public void setCacheDataCount(int count) {
		mCacheDataCount = Math.max(count, 0);
		mLoadedCount = mCacheDataCount;
		mRowAdapter.notifyDataSetChanged();
	}

	/** 右侧可见部分的宽度 */
	public int getRightPartWidth() {
		for (int i = 0; i < mListView.getChildCount(); i++) {
			Object tag = mListView.getChildAt(i).getTag();
			if (tag instanceof RowHolder && ((RowHolder) tag).scroll.getWidth() > 0) {
				return ((RowHolder) tag).scroll.getWidth();
			}
		}
		// 尚无行时取列表宽度
		int width = mListView.getWidth() - mListView.getPaddingLeft() - mListView.getPaddingRight();
		return Math.max(width, 0);
	}

	/** 设置右侧实际宽度，0表示与可见宽度相同 */
	public void setRightPartActualWidth(int width) {
		mRightPartActualWidth = Math.max(width, 0);
		mRowAdapter.notifyDataSetChanged();
	}

	private static List copy(List list) {
		return list == null ? new ArrayList() : new ArrayList(list);
	}

	/** Views of one row. */
	private static class RowHolder {
		View left;
		HorizontalScrollCoverView scroll;
		FrameLayout box;
		View right;
	}

	/** Joins the left and right views of the table adapter into list rows. */
	private class RowAdapter extends BaseAdapter {

		private int shownRows() {
			return mCacheDataCount > 0 ? Math.min(mRows.size(), mLoadedCount) : mRows.size();
		}

		@Override
		public int getCount() {
			return mTableAdapter == null ? 0 : mTopRows.size() + shownRows();
		}

		@Override
		public Object getItem(int position) {
			if (position < mTopRows.size()) {
				return mTableAdapter.getItem(mTopRows, position);
			}
			return mTableAdapter.getItem(mRows, position - mTopRows.size());
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return position < mTopRows.size() ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			boolean isTopRow = position < mTopRows.size();
			List list = isTopRow ? mTopRows : mRows;
			int index = isTopRow ? position : position - mTopRows.size();

			LinearLayout row;
			RowHolder holder;
			if (convertView == null || !(convertView.getTag() instanceof RowHolder)) {
				Context context = parent.getContext();
				row = new LinearLayout(context);
				row.setOrientation(HORIZONTAL);
				row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT));
				// Focusable children would keep the ListView from reporting item clicks.
				row.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
				holder = new RowHolder();
				holder.scroll = new HorizontalScrollCoverView(context, null);
				holder.scroll.setFocusable(false);
				holder.scroll.setFillViewport(true);
				holder.scroll.setHorizontalScrollBarEnabled(false);
				holder.box = new FrameLayout(context);
				holder.scroll.addView(holder.box, new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
				row.addView(holder.scroll, new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
				row.setTag(holder);
			} else {
				row = (LinearLayout) convertView;
				holder = (RowHolder) row.getTag();
			}

			// 左侧选择列
			if (mShowChoice) {
				View left = mTableAdapter.getLeftView(list, index, holder.left, row);
				if (left != holder.left) {
					if (holder.left != null) {
						row.removeView(holder.left);
					}
					if (left != null) {
						if (left.getParent() instanceof ViewGroup) {
							((ViewGroup) left.getParent()).removeView(left);
						}
						row.addView(left, 0);
					}
					holder.left = left;
				}
				if (left != null) {
					left.setVisibility(VISIBLE);
				}
			} else if (holder.left != null) {
				holder.left.setVisibility(GONE);
			}

			// 右侧内容
			View right = mTableAdapter.getRightView(list, index, holder.right, holder.box);
			if (right != holder.right) {
				holder.box.removeAllViews();
				if (right != null) {
					if (right.getParent() instanceof ViewGroup) {
						((ViewGroup) right.getParent()).removeView(right);
					}
					holder.box.addView(right);
				}
				holder.right = right;
			}
			if (right != null) {
				ViewGroup.LayoutParams lp = right.getLayoutParams();
				int width = mRightPartActualWidth > 0 ? mRightPartActualWidth : ViewGroup.LayoutParams.MATCH_PARENT;
				if (lp.width != width) {
					lp.width = width;
					right.setLayoutParams(lp);
				}
			}
			return row;
		}
	}

	/**
	 * 表格数据适配器。The lists given here are shown until TableView.notifyDataSetChanged gives
	 * new ones.
	 */
	public static abstract class TableAdapter {
		private List mTopRowList;
		private List mNormalList;

		public TableAdapter(List topRowList, List normalList) {
			mTopRowList = topRowList;
			mNormalList = normalList;
		}

		public abstract View getLeftView(List list, int position, View convertView, ViewGroup parent);

		public abstract View getRightView(List list, int position, View convertView, ViewGroup parent);

		/** 取行数据，越界或列表为空时返回null */
		public Object getItem(List list, int position) {
			if (list == null || position < 0 || position >= list.size()) {
				return null;
			}
			return list.get(position);
		}
	}

	public interface OnTableItemClickListener {
		void onItemClick(boolean isTopRow, AdapterView<?> parent, View view, int position, long id);
	}

	public interface OnPositionChangeListener {
		void onChange(int startPosition, int visibleItemCount);
	}

	public interface OnTableItemLongClickListener {
		boolean onItemLongClick(boolean isTopRow, AdapterView<?> parent, View view, int position, long id);
	}
}
