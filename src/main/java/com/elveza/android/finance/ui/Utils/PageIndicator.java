/*
 * Draws one dot per page along a row, filling the dot of the current page and outlining the rest.
 * setPageCount triggers a new measure, while setCurrentPage only triggers a redraw.
 */
package com.elveza.android.finance.ui.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 页码指示：一排圆点，当前页为实心
 */
public class PageIndicator extends View {
	private int pageCount;
	private int currentPage;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Field initializers run after super(context), so getContext() already returns the context
	 * here.
	 */
	private final int radius = Utils.dip2px(getContext(), 3);

	public PageIndicator(Context context) {
		super(context);
		paint.setColor(Color.WHITE);
	}

	public void setPageCount(int count) {
		pageCount = count;
		setVisibility(VISIBLE);
		requestLayout();
	}

	public void setCurrentPage(int index) {
		currentPage = index;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each dot gets a slot 4 radii wide. For example, 5 pages at a radius of 6 px measure 120
		// × 12 px. The measure specs are ignored.
		setMeasuredDimension(pageCount * radius * 4, radius * 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < pageCount; i++) {
			paint.setStyle(i == currentPage ? Paint.Style.FILL : Paint.Style.STROKE);
			// A centre at radius·(4i+2) puts each dot in the middle of its slot, and radius−1
			// keeps the stroke inside the view. If currentPage is out of range, no dot is filled.
			canvas.drawCircle(radius * (4 * i + 2), radius, radius - 1, paint);
		}
	}
}
