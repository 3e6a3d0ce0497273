/*
 * Collects usage and crash telemetry and sends it in one of two ways: through
 * MyApp.dmsc.service().sendFeedBackInfo with a numeric type, or as GET requests to HOST made by
 * download. onResume and onPause time each screen and append the result to the shared static
 * actionString. CloseFeedBackThread later sends that buffer with the device ID, and
 * UninstallFeedbackThread empties it. The inner Runnables do blocking work and are started on
 * their own threads, as UninstallDetectService does. The open and error reports poll every 200 ms
 * until the service is available, while the widget and close reports send only if it already is.
 */
package com.elveza.android.finance.feedback;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.elveza.android.finance.activity.MyApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Date;
import java.util.TreeSet;

public class FeedBackManager
{
    /**
     * Reply target that postReport passes to sendFeedBackInfo; it stays null if creating it failed
     * in the constructor.
     */
    Handler handler;

	public static final String HOST = "http://stats.example/";
	
    private long startTime;
    private long endTime;
    
    /**
     * Static counter read only by the close report, which sends it as the "SMS;" entry.
     */
    public static int sendSMSToFriendCount = 0;
    
    /**
     * Shared by every instance. Each onPause appends "ClassName;millis,". The close report removes
     * what it sent, keeping what was appended meanwhile; the uninstall report empties it after
     * sending.
     */
    public static StringBuffer actionString = new StringBuffer();

    /**
     * new Handler() needs a Looper on the calling thread; on any other thread the exception is
     * caught and handler remains null.
     */
    public FeedBackManager ()
    {
        try
        {
            handler = new Handler()
            {
                public void handleMessage (Message msg)
                {
                }
            };
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void onResume (Context context)
    {
    	Date date = new Date();
    	
    	// This is per instance, so each screen needs its own manager for onPause to measure only
    	// that screen's visible time.
    	startTime = date.getTime();
    }

    public void onPause (Context context)
    {
    	Date date = new Date();
    	
    	endTime = date.getTime();
    	
    	// Example: resuming at 10000 ms and pausing at 12500 ms in MainActivity appends
    	// "MainActivity;2500,". Without an earlier onResume, startTime is 0, so the full epoch
    	// millisecond count is appended.
    	actionString.append(context.getClass().getSimpleName()).append(";").append((endTime - startTime)).append(",");
    }

    /**
     * Performs a blocking GET and returns the body with its line breaks removed (lines "a" and "b"
     * become "ab"), or null if any step fails; the callers here ignore the result.
     */
    public String download( String reportUrl)
    {
    	String downloadString = null;
        
    	BufferedReader br = null;
        
        try {
        
	        URL url = null;
	
	        try {
	            url = new URL(reportUrl);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        
	        StringBuffer sbLine = new StringBuffer();
	
	        try {
	            HttpURLConnection uc = (HttpURLConnection) url.openConnection();
	
	            br = new BufferedReader(new InputStreamReader(uc
	                    .getInputStream(), "utf-8"));
	
	            String line;
	
	            while ((line = br.readLine()) != null) {
	                sbLine.append(line);
	            }
	            
	            // Re-decodes with the platform default charset; on Android that is UTF-8, so the
	            // text is unchanged.
	            downloadString = new String(sbLine.toString().getBytes("utf-8"));
	
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        }
	        
        }finally{
        	// Catching Exception here also covers br still being null when the connection never
        	// opened.
        	try{
        		br.close();
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        }

        return downloadString;
    }

    /**
     * 发送崩溃报告到服务器
     *
     */
    private void sendCrashReportsToServer (Context ctx)
    {
        // This is null when the files directory cannot be listed, which is why it is checked
        // below.
        String[] crFiles = getCrashReportFiles(ctx);

        if ((crFiles != null) && (crFiles.length > 0))
        {
            // Sorts the names lexicographically so reports go out in a stable order, because
            // File.list guarantees no order.
            TreeSet<String> sortedFiles = new TreeSet<String>();
            sortedFiles.addAll(Arrays.asList(crFiles));

            for (String fileName : sortedFiles)
            {
                File cr = new File(ctx.getFilesDir(), fileName);
                BufferedReader br;

                try
                {
                    br = new BufferedReader(new InputStreamReader(new FileInputStream(cr)));

                    StringBuffer sb = new StringBuffer();

                    String data;

                    while ((data = br.readLine()) != null)
                    {
                        // Lines are joined with ".", so lines "x" and "y" are sent as "x.y.".
                        sb.append(data + ".");
                    }
                    br.close();

                    postReport(sb.toString(), ctx);

                }
                catch (FileNotFoundException e1)
                {
                    e1.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

                // This also runs after either catch, so the file is removed whether or not it was
                // read and posted.
                cr.delete();

            }
        }
    }

    /**
     * 通过服务上报错误信息
     * @param error
     */
    private void postReport (String error, Context context)
    {
        try
        {
        	new FetchData(context);
        	
        	StringBuffer errorInfo = new StringBuffer();
        	// The header is ip|sdk|versionCode|1001|Android_6|model| followed directly by the
        	// report text. If the SDK parse or the package lookup fails, control goes to the catch
        	// and the report is dropped.
        	errorInfo.append(FetchData.getLocalIpAddress()).append("|").append(Integer.parseInt(Build.VERSION.SDK)).append("|")
        	.append(MyApp.getMyApp().getPackageManager().getPackageInfo(MyApp.getMyApp().getPackageName(), 0).versionCode).append("|")
        	.append("1001").append("|").append("Android_6").append("|").append(Build.MODEL).append("|");
        	
            // Type 4 marks crash reports, apart from the open (1) and widget (3) sends.
            MyApp.dmsc.service().sendFeedBackInfo(handler, (errorInfo + error), 4);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    private String[] getCrashReportFiles (Context ctx)
    {
        File filesDir = ctx.getFilesDir();

        // Only names ending in .cr are treated as crash reports; other files in the directory are
        // left untouched.
        FilenameFilter filter = new FilenameFilter()
                {
                    @Override
                    public boolean accept (File dir, String name)
                    {
                        return name.endsWith(".cr");
                    }
                };

        return filesDir.list(filter);
    }

    public class OpenFeedBackThread implements Runnable
    {
        Context context;
        /**
         * The handler is created when the Runnable is constructed, so construction must happen on
         * a thread with a Looper or it throws.
         */
        Handler handler = new Handler()
        {
            public void handleMessage (Message msg)
            {
            	
            }
        };
        	
        public OpenFeedBackThread (Activity activity)
        {
            context = activity;
        }

        @Override
        public void run ()
        {
            try
            {
                // Polls every 200 ms with no limit until the service connection exists, then sends
                // once and leaves the loop; an interrupt only logs and polling continues.
                while (true)
                {
                    if (MyApp.dmsc.service() == null)
                    {
                        try
                        {
                            Thread.sleep(200);
                            
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }

                        continue;
                    }
                    else if (MyApp.dmsc.service() != null)
                    {
                        FetchData fetchData = new FetchData(context);
                        
                        String openInfo = fetchData.getPhoneInfo();
                        
                        MyApp.dmsc.service().sendFeedBackInfo(handler, openInfo, 1);
                        
                        break;
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    public class WidgetFeedBackThread implements Runnable
    {
        private long time;
    	private Context context;
        Handler handler = new Handler()
        {
            public void handleMessage (Message msg)
            {
            }
        };
    	
        public WidgetFeedBackThread (Context context, long existTime)
        {
            this.context = context;
            
            this.time = existTime;
        }

        @Override
        public void run ()
        {
            try
            {
                // There is no waiting here: if the service is not yet available, the report is
                // skipped.
                if (MyApp.dmsc.service() != null)
                {
                    TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                	
                    StringBuffer phoneExistTime = new StringBuffer();
                    
                    // The payload is "deviceId|existTime"; for example, an existTime of 3600 gives
                    // "<id>|3600".
                    phoneExistTime.append(mTelephonyMgr.getDeviceId()).append("|").append(time);
                    
                    MyApp.dmsc.service().sendFeedBackInfo(handler, phoneExistTime.toString(), 3);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public class CloseFeedBackThread implements Runnable
    {
        Context context;

        public CloseFeedBackThread (Activity activity)
        {
            context = activity;
        }

        @Override
        public void run ()
        {
        	try
        	{
	            if (MyApp.dmsc.service() != null)
	            {
		            TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		            
		            StringBuffer upInfo = new StringBuffer();
		            // The snapshot is taken before sending so that the later delete removes
		            // exactly these characters, even if onPause appends more in the meantime.
		            String actions = actionString.toString();
		            
		            // Example: a count of 2 and actions "MainActivity;2500," give
		            // "deviceId|versionCode|Android_6|SMS;2,SMS2;MainActivity;2500,".
		            upInfo.append(mTelephonyMgr.getDeviceId()).append("|")
		            .append(MyApp.getMyApp().getPackageManager().getPackageInfo(MyApp.getMyApp().getPackageName(), 0).versionCode).append("|")
		            .append("Android_6").append("|").append("SMS;").append(sendSMSToFriendCount).append(",").append("SMS2;").append(actions);
		            
	            	// The payload is GBK-encoded so that all of it travels as the single d query
	            	// parameter.
	            	String actionInfo = URLEncoder.encode(upInfo.toString(), "gbk");
	            	
	            	String reportUrl = HOST + "report/android_action" + "?d=" + actionInfo; 
	            	
	            	download(reportUrl);
		        	
		        	// This runs even if the request failed, because download swallows errors.
		        	// Only what was sent is removed; sendSMSToFriendCount is not reset.
		        	actionString.delete(0, actions.length());
	            }
        	}
        	catch (Exception e)
        	{
        		e.printStackTrace();
        	}
        }
    }

    public class ErrorFeedBackThread implements Runnable
    {
        Context context;

        public ErrorFeedBackThread (Context context)
        {
            this.context = context;
        }

        @Override
        public void run ()
        {
            // Uses the same unbounded 200 ms polling as OpenFeedBackThread;
            // sendCrashReportsToServer runs once the service appears.
            while (true)
            {
                if (MyApp.dmsc.service() == null)
                {
                    try
                    {
                        Thread.sleep(200);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }

                    continue;
                }
                else
                {
                    if (MyApp.dmsc.service() != null)
                    {
                        sendCrashReportsToServer(context);

                        break;
                    }
                }
            }
        }
    }
    
    public class UninstallFeedbackThread implements Runnable
    {
        Context context;

        public UninstallFeedbackThread (Context context)
        {
            this.context = context;
        }

        @Override
        public void run ()
        {
        	try
        	{
	        	// Does not use the data service; it requests HOST directly, so it runs even when
	        	// the connection is not bound.
	        	TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	        	
	        	String actionInfo = URLEncoder.encode(mTelephonyMgr.getDeviceId(), "gbk"); 
	
	        	String reportUrl = HOST + "report/android_uninstall" + "?d=" + actionInfo; 
	        	
	        	download(reportUrl);
	        	
	        	// Clears the actions whatever the outcome, since download reports failure only by
	        	// returning null.
	        	actionString.setLength(0);
        	}
        	catch (Exception e)
        	{
        		e.printStackTrace();
        	}
        }
    }
}
