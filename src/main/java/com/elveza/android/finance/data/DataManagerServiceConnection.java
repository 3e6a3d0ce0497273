/*
 * Binds to DataManagerService through the application context, so the binding does not belong to
 * the calling activity. service() returns null until onServiceConnected runs and again after
 * onServiceDisconnected, so callers must check for null before using it.
 */
package com.elveza.android.finance.data;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * 绑定应用自己的数据服务；绑定之前 service() 为 null
 */
public class DataManagerServiceConnection implements ServiceConnection {
	/**
	 * volatile so threads other than the main thread, where the connection callbacks run, see the
	 * latest value.
	 */
	private volatile DataManagerService service;

	public DataManagerServiceConnection(Context context) {
		context.getApplicationContext().bindService(new Intent(context, DataManagerService.class), this,
				Context.BIND_AUTO_CREATE);
	}

	public DataManagerService service() {
		return service;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The cast holds because DataManagerService.onBind returns its LocalBinder and the service
		// runs in the same process.
		service = ((DataManagerService.LocalBinder) binder).getService();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		service = null;
	}
}
