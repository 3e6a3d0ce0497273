/*
 * HorizontalScrollView with over-scroll turned off by reflection on SDK 9 and above. onTouchEvent
 * always returns false, so any touch that reaches this view's own handler is left to its parent.
 */
package com.elveza.android.finance.ui.tableview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import java.lang.reflect.Method;

/**
 * 水平滚动视图：关闭越界效果，且自身不处理触摸事件
 */
public class HorizontalScrollCoverView extends HorizontalScrollView
{

    public HorizontalScrollCoverView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        if (Integer.parseInt(Build.VERSION.SDK) >= 9)
        {// sdk在9及以上才支持该方法
            try
            {
                // The reflective lookup is used because setOverScrollMode is not available below
                // SDK 9, as the existing comment notes; a failure is only printed and the view
                // works without the setting.
                Method method = HorizontalScrollCoverView.class.getMethod("setOverScrollMode", int.class);
                /**
                 * int OVER_SCROLL_ALWAYS = 0;
                 * 一直允许越界发生， 
                 * int OVER_SCROLL_IF_CONTENT_SCROLLS = 1;
                 * 当内容比容器大的时候允许越界，否则就不允许
                 * int OVER_SCROLL_NEVER = 2;
                 * 一直不允许越界发生
                 */
                method.invoke(this, OVER_SCROLL_NEVER);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Returning false for ACTION_DOWN means the rest of that gesture is not delivered to this
        // handler.
        return false;
    }
}
