/*
 * ExpandableListView that adds only the XML-inflation constructor, so layouts can refer to it by
 * this class name.
 */
package com.elveza.android.finance.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 配合 EAdapter 的可展开列表
 */
public class EListView extends ExpandableListView {

	public EListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
