/*
 * Shows a short toast when a connectivity broadcast reports that no network is left; broadcasts
 * without that flag show nothing.
 */
package com.elveza.android.finance.network.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Toast;

/**
 * 网络断开时提示用户
 */
public class ConnectReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The extra defaults to false, so an intent that lacks EXTRA_NO_CONNECTIVITY is ignored.
		if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
			Toast.makeText(context, "当前网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}
}
