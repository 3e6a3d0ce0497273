/*
 * Plain ListView subclass with only the XML-inflation constructor, so layouts can name it.
 */
package com.elveza.android.finance.ui.more;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 更多界面里其他应用的列表
 */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
