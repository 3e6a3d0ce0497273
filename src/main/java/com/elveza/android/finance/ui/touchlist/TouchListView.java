package com.elveza.android.finance.ui.touchlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView whose rows can be reordered and removed by touch.
 * <p>
 * A long press on a row picks it up: a copy of the row follows the finger and a bar marks where
 * it will land. Releasing calls DropListener.drop(from, to), where to is the row's index after
 * the move. Swiping a row sideways by more than half of screenWidth (or flinging it past a
 * quarter) calls RemoveListener.remove(which). Taps and vertical scrolls stay with the ListView.
 */
public class TouchListView extends ListView {

	/** 屏幕尺寸（像素），由调用者设置；为0时使用自身尺寸 */
	public int screenWidth;
	public int screenHeight;

	private static final int MODE_NONE = 0;
	/** 已按下，手势未定 */
	private static final int MODE_DOWN = 1;
	/** 列表自己滚动或点击 */
	private static final int MODE_LIST = 2;
	private static final int MODE_SWIPE = 3;
	private static final int MODE_DRAG = 4;

	private int mMode = MODE_NONE;
	private DropListener mDropListener;
	private RemoveListener mRemoveListener;
	private final int mTouchSlop;
	private final int mFlingVelocity;
	private VelocityTracker mVelocityTracker;

	private float mDownX;
	private float mDownY;
	/** 按下的行 */
	private int mDownPos = INVALID_POSITION;
	/** 拖动时的原位置与目标位置 */
	private int mSrcPos = INVALID_POSITION;
	private int mDragPos = INVALID_POSITION;
	private int mDragY;
	/** Finger offset from the top of the dragged row. */
	private int mDragOffset;
	private Bitmap mDragBitmap;
	/** The row hidden while its copy is dragged. */
	private View mHiddenRow;
	/** The row moved sideways by a swipe. */
	private View mSwipeRow;
	private final Paint mDragPaint = new Paint();
	private final Paint mBarPaint = new Paint();

	private final Runnable mLongPress = new Runnable() {
		@Override
		public void run() {
			if (mMode == MODE_DOWN) {
				startDrag();
			}
		}
	};

	public TouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration config = ViewConfiguration.get(context);
		mTouchSlop = config.getScaledTouchSlop();
		mFlingVelocity = config.getScaledMinimumFlingVelocity() * 8;
		mDragPaint.setAlpha(160);
		mBarPaint.setColor(0xFF3399FF);
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		mRemoveListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (handleTouch(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (handleTouch(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Shared by onInterceptTouchEvent and onTouchEvent. Returns true while this view owns the
	 * gesture (swipe or drag); otherwise the ListView handles the event.
	 */
	private boolean handleTouch(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			// May arrive twice (intercept, then onTouchEvent), so it only records state.
			removeCallbacks(mLongPress);
			if (mVelocityTracker == null) {
				mVelocityTracker = VelocityTracker.obtain();
			}
			mVelocityTracker.clear();
			mVelocityTracker.addMovement(ev);
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownPos = pointToPosition((int) mDownX, (int) mDownY);
			mMode = MODE_DOWN;
			if (mDownPos != INVALID_POSITION) {
				postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
			}
			return false;
		}
		if (mVelocityTracker != null) {
			mVelocityTracker.addMovement(ev);
		}
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;

		switch (mMode) {
		case MODE_DOWN:
			if (action == MotionEvent.ACTION_MOVE) {
				if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && mDownPos != INVALID_POSITION
						&& mRemoveListener != null) {
					// 横向滑动：准备删除
					removeCallbacks(mLongPress);
					mMode = MODE_SWIPE;
					mSwipeRow = getChildAt(mDownPos - getFirstVisiblePosition());
					cancelList(ev);
					return true;
				} else if (Math.abs(dy) > mTouchSlop || Math.abs(dx) > mTouchSlop) {
					removeCallbacks(mLongPress);
					mMode = MODE_LIST;
				}
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				removeCallbacks(mLongPress);
				mMode = MODE_NONE;
			}
			return false;
		case MODE_SWIPE:
			if (action == MotionEvent.ACTION_MOVE) {
				if (mSwipeRow != null) {
					mSwipeRow.scrollTo(-(int) dx, 0);
				}
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				if (mSwipeRow != null) {
					mSwipeRow.scrollTo(0, 0);
					mSwipeRow = null;
				}
				mMode = MODE_NONE;
				int width = screenWidth > 0 ? screenWidth : getWidth();
				float velocity = 0;
				if (mVelocityTracker != null) {
					mVelocityTracker.computeCurrentVelocity(1000);
					velocity = mVelocityTracker.getXVelocity();
				}
				boolean far = Math.abs(dx) > width / 2;
				boolean fling = Math.abs(velocity) > mFlingVelocity && Math.abs(dx) > width / 4 && velocity * dx > 0;
				if (action == MotionEvent.ACTION_UP && (far || fling) && mRemoveListener != null
						&& mDownPos < getCount()) {
					mRemoveListener.remove(mDownPos);
				}
			}
			return true;
		case MODE_DRAG:
			if (action == MotionEvent.ACTION_MOVE) {
				dragTo((int) ev.getY());
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				int from = mSrcPos;
				int to = mDragPos;
				stopDrag();
				if (action == MotionEvent.ACTION_UP && mDropListener != null && from != INVALID_POSITION
						&& to != INVALID_POSITION && from != to) {
					mDropListener.drop(from, to);
				}
				unExpandViews(false);
			}
			return true;
		default:
			return false;
		}
	}

	/** Ends the ListView's own handling of the current gesture (tap, press, long press). */
	private void cancelList(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	private void startDrag() {
		View row = getChildAt(mDownPos - getFirstVisiblePosition());
		if (row == null || mDownPos >= getCount()) {
			return;
		}
		mMode = MODE_DRAG;
		long now = SystemClock.uptimeMillis();
		MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, mDownX, mDownY, 0);
		cancelList(cancel);
		cancel.recycle();

		mSrcPos = mDownPos;
		mDragPos = mDownPos;
		mDragY = (int) mDownY;
		mDragOffset = mDragY - row.getTop();
		// 拖动的行的图像
		if (row.getWidth() > 0 && row.getHeight() > 0) {
			try {
				mDragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
				row.draw(new Canvas(mDragBitmap));
			} catch (Throwable e) {
				mDragBitmap = null;
			}
		}
		row.setVisibility(INVISIBLE);
		mHiddenRow = row;
		performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
		invalidate();
	}

	private void dragTo(int y) {
		mDragY = y;
		int pos = positionAt(y);
		if (pos != INVALID_POSITION) {
			mDragPos = Math.max(0, Math.min(pos, getCount() - 1));
		}
		// 靠近上下边缘时滚动列表
		int height = getHeight();
		int speed = 0;
		if (y < height / 6) {
			speed = -Math.max(1, (height / 6 - y) / 4);
		} else if (y > height * 5 / 6) {
			speed = Math.max(1, (y - height * 5 / 6) / 4);
		}
		View first = getChildAt(0);
		if (speed != 0 && first != null) {
			setSelectionFromTop(getFirstVisiblePosition(), first.getTop() - getPaddingTop() - speed);
		}
		invalidate();
	}

	/** Row under y, counting hidden rows too; above or below the rows gives the first or last. */
	private int positionAt(int y) {
		int count = getChildCount();
		if (count == 0) {
			return INVALID_POSITION;
		}
		int first = getFirstVisiblePosition();
		for (int i = 0; i < count; i++) {
			if (y < getChildAt(i).getBottom()) {
				return first + i;
			}
		}
		return first + count - 1;
	}

	private void stopDrag() {
		removeCallbacks(mLongPress);
		mMode = MODE_NONE;
		mSrcPos = INVALID_POSITION;
		mDragPos = INVALID_POSITION;
		if (mDragBitmap != null) {
			mDragBitmap.recycle();
			mDragBitmap = null;
		}
		if (mHiddenRow != null) {
			mHiddenRow.setVisibility(VISIBLE);
			mHiddenRow = null;
		}
		invalidate();
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// Rows are recycled during the drag, so the hidden row follows the source position.
		if (mMode == MODE_DRAG) {
			View row = getChildAt(mSrcPos - getFirstVisiblePosition());
			if (row != mHiddenRow) {
				if (mHiddenRow != null) {
					mHiddenRow.setVisibility(VISIBLE);
				}
				if (row != null) {
					row.setVisibility(INVISIBLE);
				}
				mHiddenRow = row;
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mMode != MODE_DRAG) {
			return;
		}
		// 落点标记：上移画在目标行上边，下移画在下边
		View target = getChildAt(mDragPos - getFirstVisiblePosition());
		if (target != null && mDragPos != mSrcPos) {
			int y = mDragPos < mSrcPos ? target.getTop() : target.getBottom();
			canvas.drawRect(0, y - 2, getWidth(), y + 2, mBarPaint);
		}
		if (mDragBitmap != null) {
			canvas.drawBitmap(mDragBitmap, 0, mDragY - mDragOffset, mDragPaint);
		}
	}

	/**
	 * Restores the rows changed by a drag or swipe (hidden row, sideways offset) and drops any
	 * drag in progress. With deletion the rows are laid out again, since one has gone.
	 */
	public void unExpandViews(boolean deletion) {
		if (mMode == MODE_DRAG) {
			stopDrag();
		} else if (mMode == MODE_SWIPE) {
			mMode = MODE_NONE;
		}
		if (mHiddenRow != null) {
			mHiddenRow.setVisibility(VISIBLE);
			mHiddenRow = null;
		}
		mSwipeRow = null;
		for (int i = 0; i < getChildCount(); i++) {
			View row = getChildAt(i);
			if (row.getScrollX() != 0) {
				row.scrollTo(0, 0);
			}
		}
		if (deletion) {
			requestLayout();
		}
		invalidate();
	}

	/** After a row moved up to position: restores the rows and keeps that row in view. */
	public void unUpExpandViews(boolean deletion, int position) {
		unExpandViews(deletion);
		View row = getChildAt(position - getFirstVisiblePosition());
		if (position >= 0 && position < getCount() && (row == null || row.getTop() < getPaddingTop())) {
			setSelectionFromTop(position, 0);
		}
	}

	/** After a row moved down to position: restores the rows and keeps that row in view. */
	public void unDownExpandViews(boolean deletion, int position) {
		unExpandViews(deletion);
		if (position < 0 || position >= getCount() || getChildCount() == 0) {
			return;
		}
		View row = getChildAt(position - getFirstVisiblePosition());
		int bottom = getHeight() - getPaddingBottom();
		if (row == null || row.getBottom() > bottom) {
			int rowHeight = getChildAt(getChildCount() - 1).getHeight();
			setSelectionFromTop(position, Math.max(0, bottom - getPaddingTop() - rowHeight));
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopDrag();
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}
}
