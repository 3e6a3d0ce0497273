/*
 * On every broadcast it receives, ignoring the incoming intent, it starts UninstallDetectService.
 */
package com.elveza.android.finance.feedback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		intent = new Intent(context, UninstallDetectService.class);
		context.startService(intent);
	}
}
