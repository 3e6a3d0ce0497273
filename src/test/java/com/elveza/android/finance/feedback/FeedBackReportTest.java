/*
 * Checks the reports StatsServer receives, each of which starts with the device id set on the
 * shadow TelephonyManager. The first start of ProductMainActivity sends the phone info as type 1
 * and each .cr crash file as type 4, then deletes the files. Confirming exit on the more screen
 * sends the screen timings as android_action. A boot broadcast starts UninstallDetectService,
 * which finds this package's uninstall line in target/logcat.txt and reports it once. The @Before
 * method grants READ_PHONE_STATE, sets the id and empties the report list, so each test counts
 * only its own reports.
 */
package com.elveza.android.finance.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.elveza.android.finance.AppTest;
import com.elveza.android.finance.activity.FeedBackAndAboutActivity;
import com.elveza.android.finance.activity.MoreListActivity;
import com.elveza.android.finance.activity.MyApp;
import com.elveza.android.finance.activity.ProductMainActivity;
import com.elveza.android.finance.data.DataManagerServiceConnection;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import stub.StatsServer;

/**
 * 后台报告：首次启动的手机信息与崩溃文件、离开应用时的界面停留时间、卸载
 */
public class FeedBackReportTest extends AppTest {
	private static final String DEVICE = "860000000000001";
	private Application app;

	@Before
	public void device() {
		app = RuntimeEnvironment.getApplication();
		// The phone-state permission is granted so that reading the device id is allowed.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE);
		// The report list is static and shared across tests, so it is emptied before each test.
		StatsServer.reports.clear();
	}

	/**
	 * The reports of one kind, keeping only their info; a null type accepts any type.
	 */
	private static List<String> reports(String kind, String type) {
		List<String> infos = new ArrayList<String>();
		for (StatsServer.Report r : StatsServer.reports) {
			if (r.kind().equals(kind) && (type == null || type.equals(r.type()))) {
				infos.add(r.info());
			}
		}
		return infos;
	}

	private static void write(File file, String text) throws Exception {
		FileWriter out = new FileWriter(file);
		out.write(text);
		out.close();
	}

	@Test
	public void theFirstStartReportsThePhoneAndEachCrashFile() throws Exception {
		File a = new File(app.getFilesDir(), "a.cr");
		File b = new File(app.getFilesDir(), "b.cr");
		write(a, "java.lang.NullPointerException\nat Foo.bar");
		write(b, "OutOfMemoryError");
		Robolectric.buildActivity(ProductMainActivity.class).setup();
		// The wait needs the phone report and exactly two crash reports, one for each file.
		waitFor(() -> reports("android_feedback", "1").size() > 0 && reports("android_feedback", "4").size() == 2);

		assertTrue(reports("android_feedback", "1").get(0).startsWith(DEVICE + "|"));
		String crashes = reports("android_feedback", "4").toString();
		// In the reported text, each line break of a crash file appears as "." and another "."
		// follows the last line.
		assertTrue(crashes, crashes.contains("|java.lang.NullPointerException.at Foo.bar.") && crashes.contains("|OutOfMemoryError."));
		// Once reported, both crash files must be gone.
		assertFalse(a.exists() || b.exists());
	}

	@Test
	public void leavingTheAppReportsTheScreenTimings() {
		MyApp.dmsc = new DataManagerServiceConnection(app);
		// The test waits until the connection has its service before opening any screen.
		waitFor(() -> MyApp.dmsc.service() != null);
		// A new buffer means only the screens opened in this test appear in the timings.
		FeedBackManager.actionString = new StringBuffer();
		Robolectric.buildActivity(FeedBackAndAboutActivity.class).setup().pause();
		MoreListActivity more = Robolectric.buildActivity(MoreListActivity.class).setup().get();
		// Back on the more screen opens an exit dialog; only its positive button leaves the app
		// and sends the timings.
		more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running the main looper's queued tasks lets the exit work posted by the click go ahead.
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> reports("android_action", null).size() == 1);

		String timings = reports("android_action", null).get(0);
		// The FeedBackAndAboutActivity entry ends with its measured time as digits and a trailing
		// comma.
		assertTrue(timings, timings.matches(DEVICE + "\\|1\\|Android_6\\|SMS;0,SMS2;FeedBackAndAboutActivity;\\d+,"));
		assertTrue(more.isFinishing());
	}

	@Test
	public void anUninstallLineInTheLogIsReported() throws Exception {
		// The log holds two DELETE lines, one for another package and one for this app; only this
		// app's line may give a report.
		write(new File("target", "logcat.txt"), "I/ActivityManager(  61): Starting: Intent { act=android.intent.action.DELETE"
				+ " dat=package:com.other.app }\nI/ActivityManager(  61): Starting: Intent { act=android.intent.action.DELETE"
				+ " dat=package:" + app.getPackageName() + " }\n");
		// The boot broadcast must start UninstallDetectService; the intent is taken from the
		// shadow's queue of started services.
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(UninstallDetectService.class.getName(), start.getComponent().getClassName());

		Robolectric.buildService(UninstallDetectService.class, start).create().startCommand(0, 1);
		waitFor(() -> reports("android_uninstall", null).size() == 1);
		// After the first report arrives, the test waits another 300 ms to show that no second
		// report follows.
		Thread.sleep(300);
		assertEquals(1, reports("android_uninstall", null).size());
		// An uninstall report carries only the device id.
		assertEquals(DEVICE, reports("android_uninstall", null).get(0));
	}
}
