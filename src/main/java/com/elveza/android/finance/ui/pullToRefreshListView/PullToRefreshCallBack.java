/*
 * Contract for a refreshable list: the owner reports a finished load with a message and a
 * direction constant, and registers the listener to call.
 */
package com.elveza.android.finance.ui.pullToRefreshListView;

public interface PullToRefreshCallBack
{
    int UP = 0, DOWN = 1, FIRST_INIAL = 2;

    public void onRefreshComplete(CharSequence info, int direction);

    public void setOnRefreshListener(NewsRefreshListener listener);
}
