package com.elveza.android.finance.activity.SeverList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elveza.android.finance.R;
import com.elveza.android.finance.ui.Utils.Utils;

/**
 * ListView with a rounded background. It picks the pressed-row selector shape from the row's
 * position.
 */
public class CornerListView extends ListView {

	public CornerListView(Context context) {
		this(context, null);
	}
	
	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.corner_list_bg);
	}
	
	/**
	 * listView设置真实长度
	 * 
	 * @param c
	 * @param dpi
	 *            此为每块listview item的高度
	 * @param count
	 *            此listview列表项数目（若为扩展ListView，请将每组情况考虑进去）
	 */
	public void setRealHeight(Context c, int dpi, int count) {
		// Throws if the view has no layout params yet. Height is count rows plus the dividers
		// between them. Example: 100 px rows, count 4 and a 1 px divider give 4*100 + 3*1 = 403 px.
		ViewGroup.LayoutParams lp = this.getLayoutParams();
		int height = Utils.dip2px(c, dpi);
		lp.height = count * height + getDividerHeight()
				* (count - 1);
		this.setLayoutParams(lp);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:

			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int itemnum = pointToPosition(x, y);

			if (itemnum == AdapterView.INVALID_POSITION)
				break;
			else {
				// A lone row gets the fully rounded shape, then first, last and middle rows. This
				// is set on ACTION_DOWN, before the press draws.
				if (itemnum == 0) {
					if (itemnum == (getAdapter().getCount() - 1))
						setSelector(R.drawable.corner_list_single_item);
					else
						setSelector(R.drawable.corner_list_first_item);
				} else if (itemnum == (getAdapter().getCount() - 1))
					setSelector(R.drawable.corner_list_last_item);
				else
					setSelector(R.drawable.corner_list_item);

			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
