/*
 * A started service that waits two seconds after each start, then passes itself to LogcatScanner
 * as the observer. It sends an uninstall report when a line mentions both the delete action and
 * this package.
 */
package com.elveza.android.finance.feedback;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.elveza.android.finance.activity.MyApp;

import java.util.Timer;
import java.util.TimerTask;

public class UninstallDetectService extends Service implements LogcatObserver{
	private Timer timer = new Timer();
	private TimerTask task;
	
	@Override
	public void onCreate(){
		super.onCreate();
	}
	
	@Override
	public void onDestroy(){
		timer.cancel();
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}
	
	@Override
    public void onStart(Intent intent, int startId) {
		task = new TimerTask() {
			
			@Override
			public void run() {
				LogcatScanner.startScanLogcatInfo(UninstallDetectService.this);
			}
		};
		// A one-shot delay of 2000 ms; onDestroy cancels the timer, so a pending scan never runs
		// after the service stops.
		timer.schedule(task, 2000L);
	}
	
	@Override
	public void handleNewLine(String line) {
		// Both tests must hold, because ACTION_DELETE on its own could come from another app's
		// removal.
		if(line.contains(Intent.ACTION_DELETE) && line.contains(getPackageName())){
			if(MyApp.isFeedBackOn)
			{
				//feedback
				FeedBackManager feedBack = new FeedBackManager();
				new Thread(feedBack.new UninstallFeedbackThread(this)).start();
			}
		}
	}
}
