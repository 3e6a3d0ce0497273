/*
 * Callbacks a pull-to-refresh list makes to ask its owner to refresh, or to load further down.
 */
package com.elveza.android.finance.ui.pullToRefreshListView;

public interface NewsRefreshListener
{
    public void onRefresh();

    public void onGetDown();
}
