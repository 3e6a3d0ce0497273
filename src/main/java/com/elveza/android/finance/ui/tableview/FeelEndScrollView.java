/*
 * ScrollView variant with over-scroll turned off. It snaps to the top or bottom when a scroll
 * moves into mTopRange or mBottomRange from outside, and it tells OnReachEndListener and
 * OnScrolledListener when either end is reached. Horizontal drags beyond the touch slop are not
 * intercepted, so children receive them. resetPosition, or an OnChangeListener returning true
 * after layout, sets onChanged; while it is set, computeScroll holds the current position instead
 * of running the base scroll step. A touch or scrollBy clears onChanged. onDraw resets the
 * counters of scroll changes and compute passes.
 */
package com.elveza.android.finance.ui.tableview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import java.lang.reflect.Method;

public class FeelEndScrollView extends ScrollView
{
    private int mTopRange = 0;
    private int mBottomRange = 0;
    private float mLastMotionX;
    private float mLastMotionY;
    /**
     * A move counts as a horizontal drag only once it exceeds this many pixels.
     */
    private int mTouchSlop;
    private OnReachEndListener mListener;
    /** 滚动状态变化次数 */
    private int mOnScrollChangedTimes = 0;
    /** 滚动次数 */
    private int mComputeScrollTimes = 0;
    /** 是否到达顶部或底部 */
    private boolean mEndReached;
    private OnChangeListener mOnChangeListener;
    /** 监听内容变化事件 */
    private boolean onChanged;
    private boolean hasFling;
    private OnScrolledListener mOnScrollChangedListener;

    public FeelEndScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setFocusable(false);
        setSmoothScrollingEnabled(false);
        // setOverScrollMode exists only from API 9, so it is looked up by reflection.
        if (Integer.parseInt(Build.VERSION.SDK) >= 9)
        {
            try
            {
                // getMethod finds the public inherited method. OVER_SCROLL_NEVER turns off edge
                // bounce and glow, and any exception is only printed, so the view still works
                // without it.
                Method method = FeelEndScrollView.class.getMethod("setOverScrollMode", int.class);
                method.invoke(this, OVER_SCROLL_NEVER);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    public void setOnReachEndListener(OnReachEndListener listener)
    {
        this.mListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        boolean result = false;
        final int action = ev.getAction();
        final float x = ev.getX();
        final float y = ev.getY();

        // After an end is reached, the next intercept call clears the flag and declines the event.
        // It still passes the event to super so the base view's own tracking of the gesture stays
        // current.
        if (mEndReached && Integer.parseInt(Build.VERSION.SDK) > 7)
        {
            mEndReached = false;
            super.onInterceptTouchEvent(ev);
            result = false;
        } else
        {
            switch (action)
            {
            case MotionEvent.ACTION_DOWN:
                // Remember location of down touch
                mLastMotionX = x;
                mLastMotionY = y;
                result = false;
                break;
            case MotionEvent.ACTION_MOVE:
                final int xDiff = (int) Math.abs(x - mLastMotionX);
                final int yDiff = (int) Math.abs(y - mLastMotionY);
                // 水平方向移动距离超过垂直方向，且达到最小判定距离，则不拦截事件
                if (xDiff > yDiff)
                {
                    if (xDiff > mTouchSlop)
                    {
                        return false;
                    }
                }
                break;
            }
            result = super.onInterceptTouchEvent(ev);
        }
        return result;
    }

    public void resetPosition()
    {
        onChanged = true;
        this.scrollTo(0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {

        final int action = ev.getAction();
        final float x = ev.getX();
        final float y = ev.getY();
        // Cleared before super handles the event, so it stays true only if super calls fling
        // during this event.
        hasFling = false;
        final boolean result = super.onTouchEvent(ev);
        switch (action){
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            // A user touch ends the hold set by resetPosition or by the change listener, so
            // computeScroll goes back to the base behaviour.
            onChanged = false;
            // Remember location of down touch
            mLastMotionX = x;
            mLastMotionY = y;
            break;
        }
        return result;
    }

    @Override
    public void fling(int velocityY)
    {
        hasFling = true;
        super.fling(velocityY);
    }

    public void setTopRange(int top)
    {
        this.mTopRange = top;
    }

    public void setBottomRange(int bottom)
    {
        this.mBottomRange = bottom;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        mOnScrollChangedTimes++;
        super.onScrollChanged(l, t, oldl, oldt);

        // With no vertical change, the snap and end checks are skipped.
        if (t == oldt)
        {
            return;
        }
        // Largest scroll offset: child height minus viewport height. Example: a child of 1000 in a
        // view of 400 gives 600.
        int bottomPos = getChildAt(0).getHeight() - getHeight();

        // Example with mTopRange 50: moving from 80 to 40 smooth-scrolls to 0, but moving from 30
        // to 20 does not, because the old position was already inside the range. The bottom works
        // the same way; with bottomPos 600 and range 50, entering 550 to 599 from below 550 snaps
        // to 600.
        if (t > 0 && t <= mTopRange && oldt > mTopRange)
        {
            this.smoothScrollTo(0, 0);
        } else if (t >= (bottomPos - mBottomRange) && t < bottomPos && oldt < (bottomPos - mBottomRange))
        {
            this.smoothScrollTo(0, bottomPos);
        }

        // At either end mEndReached is set, and the next onInterceptTouchEvent consumes it; both
        // listeners hear of the end, and OnScrolledListener also gets the current scroll offset.
        if (t == 0)
        {
            mEndReached = true;
            if (mListener != null)
            {
                mListener.onReachEnd(OnReachEndListener.Top);
            }

            if (mOnScrollChangedListener != null)
            {
                mOnScrollChangedListener.onFinish(getScrollY());
            }
        } else if (t == getChildAt(0).getHeight() - getHeight())
        {
            mEndReached = true;
            if (mListener != null)
            {
                mListener.onReachEnd(OnReachEndListener.Bottom);
            }

            if (mOnScrollChangedListener != null)
            {
                mOnScrollChangedListener.onFinish(getScrollY());
            }
        } else
        {
            mEndReached = false;
        }

    }

    public boolean isOnTop()
    {
        return getScrollY() == 0;
    }

    public boolean isOnBottom()
    {
        return getScrollY() == getChildAt(0).getHeight() - getHeight();
    }

    @Override
    public void scrollBy(int x, int y)
    {
        onChanged = false;
        super.scrollBy(x, y);
    }

    @Override
    public void computeScroll()
    {
        if (onChanged)
        {
            // While a content change is held, this replaces the base computeScroll, so a pending
            // scroll animation is not advanced.
            scrollTo(getScrollX(), getScrollY());
        } else
        {
            try
            {
                super.computeScroll();
            } catch (Exception e)
            {
            }
            // Compute passes are counted only once at least one scroll change has happened.
            if (mOnScrollChangedTimes > 0)
            {
                mComputeScrollTimes++;
            }
        }
    }

    public void setOnChangeListener(OnChangeListener l)
    {
        this.mOnChangeListener = l;
    }

    public void setOnScrolledListener(OnScrolledListener l)
    {
        this.mOnScrollChangedListener = l;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Both counters go back to zero once compute passes outnumber scroll changes.
        if (mComputeScrollTimes > mOnScrollChangedTimes && mOnScrollChangedTimes > 0)
        {
            mComputeScrollTimes = 0;
            mOnScrollChangedTimes = 0;
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        if (mOnChangeListener != null)
        {
            // The OR keeps onChanged true once it is set, so a false from the listener does not
            // undo resetPosition; only a touch or scrollBy clears it.
            onChanged |= mOnChangeListener.onChange();
        }
    }

    public interface OnReachEndListener
    {
        /**
         * This class passes only Top and Bottom, never Unknown.
         */
        static final int Unknown = -1;
        static final int Top = 0;
        static final int Bottom = 1;

        /**
         * <code>mListener.onReachEnd(FeelEndScrollView.OnReachEndListener.Top)</code>
         * The value of "Top" is 0, meaning that the ScrollView is reaching Top <br>
         * <code>mListener.onReachEnd(FeelEndScrollView.OnReachEndListener.Bottom)</code>
         * The value of "Bottom" is 1, meaning that the ScrollView is reaching Bottom
         */
        public void onReachEnd(int where);
    }

    /**
     * 滚动到顶部或底部时回调当前滚动位置
     */
    public interface OnScrolledListener
    {
        public void onFinish(int distance);
    }

    public interface OnChangeListener
    {
        /**
         * Return true to mark the content as changed after a layout pass, which holds the scroll
         * position in computeScroll.
         */
        public boolean onChange();
    }

}
