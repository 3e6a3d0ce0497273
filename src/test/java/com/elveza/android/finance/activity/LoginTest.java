/*
 * Tests for passport login, SMS registration and the account screen. Each test starts signed out,
 * with the preferences file cleared. openLogin pushes the More screen onto MyApp.GoBack's stack as
 * the return target, so a successful login must navigate there. Success is checked through MyApp's
 * static user and flags, and through the encrypted credentials saved in preferences.
 */
package com.elveza.android.finance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.elveza.android.finance.AppTest;
import com.elveza.android.finance.R;
import com.elveza.android.finance.bean.User;
import com.elveza.android.finance.util.BlowfishUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * 通行证登录、短信注册与账户管理
 */
public class LoginTest extends AppTest {
	private static final String MORE = "com.elveza.android.finance.activity.MoreListActivity";

	@Before
	public void signOut() {
		// These statics persist between tests in the same sandbox, so each test starts with an
		// empty user and both flags off.
		MyApp.mUser = new User();
		MyApp.mPassFlag = false;
		MyApp.fPassAuLogin = false;
		// commit writes synchronously, so the file is empty before the activity reads it.
		prefs().edit().clear().commit();
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("eastmoney", Context.MODE_PRIVATE);
	}

	/** 像更多界面那样记下返回处，打开登录界面 */
	private static LoginActivity openLogin(Intent intent) {
		Bundle back = new Bundle();
		back.putString("back2", MORE);
		MyApp.GoBack.goBackStack.push(back);
		// The toHome msg extra is added to whatever the caller put in the intent.
		return Robolectric.buildActivity(LoginActivity.class, intent.putExtra("msg", "toHome")).setup().get();
	}

	private static void login(LoginActivity login, String user, String password) {
		((EditText) login.findViewById(R.id.accountinput)).setText(user);
		((EditText) login.findViewById(R.id.passwordinput)).setText(password);
		login.findViewById(R.id.login).performClick();
	}

	/** 等到最新的提示框（不是进度框）出现，返回它的文字 */
	private static String alertMessage() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void aKnownAccountSignsInAndGoesBack() {
		final LoginActivity login = openLogin(new Intent());
		// The name is typed with mixed case and a trailing space yet must be stored as licai, so
		// it is trimmed and lowercased before use.
		login(login, "LiCai ", "licai123");
		waitFor(() -> login.isFinishing());

		assertTrue(MyApp.mPassFlag && MyApp.fPassAuLogin);
		assertEquals("licai", MyApp.mUser.getUserName());
		assertEquals("licai123", MyApp.mUser.getUserPswd());
		assertEquals("小理财", MyApp.mUser.getNickName());
		assertEquals("PI1001", MyApp.mUser.getPI());
		assertEquals("C1001", MyApp.mCid);
		// Preferences must hold the Blowfish-encrypted name and password; the expected values are
		// encrypted with the same key and compared.
		BlowfishUtil blowfish = new BlowfishUtil("BLOWFISH_KEY_PLACEHOLDER");
		assertEquals(blowfish.encryptString("licai"), prefs().getString("PassUsrName", null));
		assertEquals(blowfish.encryptString("licai123"), prefs().getString("PassUsrPswd", null));
		assertTrue(prefs().getBoolean("PassFlag", false) && prefs().getBoolean("PassAuLoginFlag", false));
		assertEquals(MORE, shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aWrongPasswordOrAnEmptyFieldIsRefused() {
		LoginActivity login = openLogin(new Intent());
		login(login, "licai", "");
		assertEquals("请输入帐号或密码", alertMessage());

		// Reset drops the first alert, so alertMessage waits for the one the second attempt
		// produces.
		ShadowAlertDialog.reset();
		login(login, "licai", "licai321");
		assertEquals("用户名或密码错误，请重新登录。", alertMessage());
		assertFalse(MyApp.mPassFlag);
		assertFalse(login.isFinishing());
	}

	@Test
	public void registeringSendsTheSmsToTheCarriersNumber() {
		// The SIM operator determines where the registration SMS goes. The test checks the
		// destination and the body the app chose for this operator.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setSimOperator("46001");
		LoginActivity login = openLogin(new Intent());
		login.findViewById(R.id.register).performClick();
		assertTrue(alertMessage().contains("注册成为免费用户"));

		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idle runs the posted work that sends the SMS after the positive button.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("10650000000002", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("a", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}

	@Test
	public void leavingAfterAPasswordErrorClearsTheStoredPassword() {
		// Preferences and statics are set as if signed in. Opening with PswdError and then pausing
		// must wipe the stored password and both flags in both places.
		prefs().edit().putString("PassUsrPswd", "x").putBoolean("PassFlag", true).putBoolean("PassAuLoginFlag", true).commit();
		MyApp.mUser.setUserPswd("licai123");
		MyApp.mPassFlag = true;
		MyApp.fPassAuLogin = true;

		Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("PswdError", true)).setup().pause();
		assertEquals("", prefs().getString("PassUsrPswd", null));
		assertFalse(prefs().getBoolean("PassFlag", true) || prefs().getBoolean("PassAuLoginFlag", true));
		assertEquals("", MyApp.mUser.getUserPswd());
		assertFalse(MyApp.mPassFlag || MyApp.fPassAuLogin);
	}

	@Test
	public void theAccountScreenShowsTheSignedInAccount() {
		// Only the static user and pass flag are set, and the account screen must show the name
		// and nickname from them.
		MyApp.mUser.setUserName("licai");
		MyApp.mUser.setNickName("小理财");
		MyApp.mPassFlag = true;
		CountManagerActivity account = Robolectric.buildActivity(CountManagerActivity.class).setup().get();
		String texts = texts(account.getWindow().getDecorView());
		assertTrue(texts, texts.contains("账户管理") && texts.contains("licai") && texts.contains("小理财"));

		account.findViewById(R.id.leftButton).performClick();
		assertTrue(account.isFinishing());
	}
}
