/*
 * Tests binding, unbinding and sharing for Sina and Tencent weibo against WeiboServer. The
 * authorise helper stands in for the browser: it requests the page the OAuth screen loaded, reads
 * the redirect, and hands it to the screen's WebViewClient. The tests then check toasts, the
 * static MyApp.weiboUser binding state and the next started activity. A screen that started
 * another is refreshed with pause and resume so it reads the binding again. One test points
 * http.proxyPort at a socket that never answers, to show that trading the code returns at once.
 */
package com.elveza.android.finance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elveza.android.finance.AppTest;
import com.elveza.android.finance.R;
import com.elveza.android.finance.activity.weibo.ShareSinaWeiboActivity;
import com.elveza.android.finance.activity.weibo.ShareTXWeiboActivity;
import com.elveza.android.finance.activity.weibo.SinaWeiBoActivity;
import com.elveza.android.finance.activity.weibo.SinaWeiboOAuthActivity;
import com.elveza.android.finance.activity.weibo.TXWeiboOAuthActivity;
import com.elveza.android.finance.activity.weibo.WeiboConstant;
import com.elveza.android.finance.ui.titlebar.GTitleBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;

import stub.WeiboServer;

/**
 * 微博帐号：绑定、取消绑定、授权、分享，以及测试界面
 */
public class WeiboTest extends AppTest {
	private static final String TEXT = "这款理财产品不错";
	/**
	 * The leading space is part of the link: shareBound expects the posted text to be exactly TEXT
	 * followed by this string.
	 */
	private static final String URL = " http://licai.finance.example/p/7";

	/**
	 * The shadow's queue of started activities is consumed, so a second call checks the activity
	 * started after this one.
	 */
	private static Intent next(Activity activity, Class<?> expected) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * 代替网页：打开授权界面载入的授权页，把它跳转到的地址交给授权界面，等它提示结果；返回该地址
	 */
	private static String authorise(Activity oauth) throws Exception {
		WebView web = (WebView) oauth.findViewById(R.id.webview);
		// The request goes to the URL the OAuth screen's WebView last loaded, which is the
		// authorise page.
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		// With redirects off, getHeaderField sends the request and returns the server's Location
		// target instead of following it.
		c.setInstanceFollowRedirects(false);
		String back = c.getHeaderField("Location");
		// This clears older toasts, so the wait below only ends on a toast raised by this
		// redirect.
		ShadowToast.reset();
		// Calling onPageStarted with the redirect URL acts as the WebView starting to load the
		// page the server sent it to, which is where the screen reads the code.
		shadowOf(web).getWebViewClient().onPageStarted(web, back, null);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return back;
	}

	private static GTitleBar title(Activity activity, int id) {
		return (GTitleBar) activity.findViewById(id);
	}

	private static ActivityController<? extends Activity> shareScreen(Class<? extends Activity> screen) {
		// The share screens take the text and the link as the mContent and mUrl extras.
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)
				.putExtra("mContent", TEXT).putExtra("mUrl", URL)).setup();
	}

	private static Activity share(Class<? extends Activity> screen, String toast) {
		Activity share = shareScreen(screen).get();
		title(share, R.id.share_weibo_title).getRightButton().performClick();
		// The wait ends as soon as the latest toast equals the expected text. A test expecting the
		// same text twice must reset the toasts in between.
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		return share;
	}

	/**
	 * 已绑定：发出正文加链接；同一段再发是重复；令牌过期时解除绑定并再去绑定
	 */
	private static void shareBound(Class<? extends Activity> screen, String repeated, String token, Class<?> oauth) {
		share(screen, "发送成功");
		// The newest post on the server must be the text joined directly to the link.
		assertEquals(TEXT + URL, WeiboServer.posts.get(WeiboServer.posts.size() - 1));
		// Sending the same text again gives a repeat reply. Its toast differs by site: "重复提交" for
		// Sina and "错误67" for Tencent.
		share(screen, repeated);
		WeiboServer.expire(token);
		// With the token expired on the server, the share shows the expiry toast and starts the
		// OAuth screen again.
		next(share(screen, "token已过期,请重新绑定"), oauth);
	}

	@Test
	public void manageShowsBindingsAndUnbinds() {
		MyApp.weiboUser.bindSinaWeibo("sinatoken1", 0, "张三");
		RuntimeEnvironment.getApplication().onCreate(); // 再次启动：绑定从存储中读回
		WeiboManageActivity manage = Robolectric.buildActivity(WeiboManageActivity.class).setup().get();
		// new_tag1 is the Sina button and new_tag2 the Tencent one, as bindFromManage's callers
		// also use them.
		Button sina = (Button) manage.findViewById(R.id.new_tag1);
		Button tx = (Button) manage.findViewById(R.id.new_tag2);
		assertEquals("取消绑定", sina.getText());
		assertEquals("绑定", tx.getText());

		tx.performClick();
		next(manage, TXWeiboOAuthActivity.class);
		assertEquals("跳转腾讯微博授权页面", ShadowToast.getTextOfLatestToast());

		// Pressing a bound account asks for confirmation first; only the positive button removes
		// the binding.
		sina.performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("取消微博帐号绑定", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !MyApp.weiboUser.isSinaBind());
		assertEquals("绑定", sina.getText());
	}

	/**
	 * 在帐号管理界面点“绑定”，授权后回到它；返回授权页跳转到的地址
	 */
	private static String bindFromManage(int button, Class<? extends Activity> screen, String title) throws Exception {
		ActivityController<WeiboManageActivity> controller = Robolectric.buildActivity(WeiboManageActivity.class).setup();
		Button bind = (Button) controller.get().findViewById(button);
		bind.performClick();
		// The OAuth screen is built from the intent the manage screen started, so it gets whatever
		// extras that intent carries.
		Activity oauth = Robolectric.buildActivity(screen, next(controller.get(), screen)).setup().get();
		assertEquals(title, title(oauth, R.id.TitleBar).getTitleNameView().getText());
		String back = authorise(oauth);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		next(oauth, WeiboManageActivity.class);
		// Pausing and resuming the original manage screen makes it read the binding again, which
		// turns the button into "取消绑定".
		controller.pause().resume();
		assertEquals("取消绑定", bind.getText());
		return back;
	}

	/**
	 * 授权码只能换一次：再换失败；左按钮关闭授权界面
	 */
	private static void tradeAgain(Class<? extends Activity> screen, String back) {
		// This screen is built without an intent and is given the same redirect, so the
		// already-used code is traded a second time.
		Activity again = Robolectric.buildActivity(screen).setup().get();
		WebView web = (WebView) again.findViewById(R.id.webview);
		shadowOf(web).getWebViewClient().onPageStarted(web, back, null);
		waitFor(() -> "绑定失败请再试一次".equals(ShadowToast.getTextOfLatestToast()));
		title(again, R.id.TitleBar).getLeftButton().performClick();
		assertTrue(again.isFinishing());
	}

	@Test
	public void sinaBindingTradesTheCode() throws Exception {
		String back = bindFromManage(R.id.new_tag1, SinaWeiboOAuthActivity.class, "绑定新浪微博");
		assertTrue(MyApp.weiboUser.sina_name, MyApp.weiboUser.sina_name.matches("新浪用户\\d+"));

		// Unbinding first means the assertFalse after tradeAgain shows that the second trade bound
		// nothing.
		MyApp.weiboUser.removeBindSina();
		tradeAgain(SinaWeiboOAuthActivity.class, back);
		assertFalse(MyApp.weiboUser.isSinaBind());
	}

	@Test
	public void txBindingTradesTheCode() throws Exception {
		String back = bindFromManage(R.id.new_tag2, TXWeiboOAuthActivity.class, "绑定腾讯微博");
		assertTrue(MyApp.weiboUser.tx_token.startsWith("txtoken") && MyApp.weiboUser.tx_name.matches("txuser\\d+"));
		// The redirect carries openid followed by another parameter, and that value is what ends
		// up in tx_openid.
		assertTrue(back.contains("openid=" + MyApp.weiboUser.tx_openid + "&"));

		MyApp.weiboUser.removeBindTX();
		tradeAgain(TXWeiboOAuthActivity.class, back);
		assertFalse(MyApp.weiboUser.isTxBind());
	}

	/** 换令牌不让授权界面等着：服务器不答时它照样返回，随后报绑定失败 */
	@Test
	public void tradingTheCodeDoesNotHoldTheScreen() throws Exception {
		// The proxy port is saved so the finally block can restore it after each screen.
		String port = System.getProperty("http.proxyPort");
		for (Class<? extends Activity> screen : Arrays.asList(SinaWeiboOAuthActivity.class, TXWeiboOAuthActivity.class)) {
			WebView web = (WebView) Robolectric.buildActivity(screen).setup().get().findViewById(R.id.webview);
			ShadowToast.reset();
			// Port 0 binds a free port. The socket accepts connections from its backlog but never
			// reads from them or replies.
			try (ServerSocket silent = new ServerSocket(0)) {
				System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
				long start = System.currentTimeMillis();
				shadowOf(web).getWebViewClient().onPageStarted(web, WeiboConstant.REDIRECT_URL + "?code=x&openid=y", null);
				// The call must return within 5 seconds even though the request never gets an
				// answer, so the exchange cannot run on the calling thread.
				assertTrue(System.currentTimeMillis() - start < 5000);
			} finally {
				System.setProperty("http.proxyPort", port);
			}
			// The socket is already closed and the proxy port restored here, so the pending
			// request fails and the screen reports the failure.
			waitFor(() -> "绑定失败请再试一次".equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	/** 读不出错误码的应答（如网关的 502）报出 HTTP 状态 */
	@Test
	public void aReplyWithoutAnErrorCodeShowsTheStatus() {
		MyApp.weiboUser.bindSinaWeibo("sinatoken1", 0, "张三");
		MyApp.weiboUser.bindTXWeibo("txtoken1", "openid1", "txuser1");
		// A length of -1 in sendResponseHeaders sends the 502 with no body at all.
		server.register(WeiboServer.SINA, ex -> ex.sendResponseHeaders(502, -1));
		server.register(WeiboServer.TX, ex -> ex.sendResponseHeaders(502, -1));
		try {
			share(ShareSinaWeiboActivity.class, "错误502");
			// Both shares expect "错误502", so without this reset the second wait would already be
			// satisfied by the first toast.
			ShadowToast.reset();
			share(ShareTXWeiboActivity.class, "错误502");
		} finally {
			// Fresh WeiboServer handlers replace the 502 handlers, even when an assertion fails.
			server.register(WeiboServer.SINA, new WeiboServer(false));
			server.register(WeiboServer.TX, new WeiboServer(true));
		}
	}

	@Test
	public void shareSinaCountsBindsPostsAndReadsErrors() throws Exception {
		ActivityController<? extends Activity> controller = shareScreen(ShareSinaWeiboActivity.class);
		Activity share = controller.get();
		TextView num = (TextView) share.findViewById(R.id.maxNumberWord);
		// The counts fit a limit of 120 characters with the 8 characters of TEXT in the box: 120 −
		// 8 = 112. Appending "abc" adds 1.5, which makes 9.5, counted as 9, so 111 remain.
		assertEquals("还可输入112字", num.getText());
		EditText edit = (EditText) share.findViewById(R.id.edtContent);
		edit.append("abc");
		assertEquals("还可输入111字", num.getText()); // 字母算半个字，不足一字的舍去
		// This builds 121 copies of "理", one more than the 120 allowed.
		edit.setText(new String(new char[121]).replace('\0', '理'));
		assertEquals("已超出1字", num.getText());
		assertEquals("未绑定", ((TextView) share.findViewById(R.id.isWeiboBing)).getText());

		// 未绑定时分享先去绑定，绑定后回到分享界面
		title(share, R.id.share_weibo_title).getRightButton().performClick();
		// The OAuth screen is built from the intent the unbound share started; after authorising
		// it starts the share screen again.
		Activity oauth = Robolectric.buildActivity(SinaWeiboOAuthActivity.class, next(share, SinaWeiboOAuthActivity.class))
				.setup().get();
		authorise(oauth);
		next(oauth, ShareSinaWeiboActivity.class);
		// Pause and resume make the share screen show the bound account's name instead of "未绑定".
		controller.pause().resume();
		assertEquals(MyApp.weiboUser.sina_name, ((TextView) share.findViewById(R.id.isWeiboBing)).getText());

		// shareBound ends with an expired token, and that removes the binding, which the next line
		// checks.
		shareBound(ShareSinaWeiboActivity.class, "重复提交", MyApp.weiboUser.sina_token, SinaWeiboOAuthActivity.class);
		assertFalse(MyApp.weiboUser.isSinaBind());
	}

	@Test
	public void shareTxBindsPostsAndReadsErrors() throws Exception {
		Activity share = shareScreen(ShareTXWeiboActivity.class).get();
		assertEquals("腾讯微博分享", title(share, R.id.share_weibo_title).getTitleNameView().getText());
		title(share, R.id.share_weibo_title).getRightButton().performClick();
		authorise(Robolectric.buildActivity(TXWeiboOAuthActivity.class, next(share, TXWeiboOAuthActivity.class))
				.setup().get());

		shareBound(ShareTXWeiboActivity.class, "错误67", MyApp.weiboUser.tx_token, TXWeiboOAuthActivity.class);
		assertFalse(MyApp.weiboUser.isTxBind());
	}

	@Test
	public void testScreenLogsInAndSends() throws Exception {
		SinaWeiBoActivity test = Robolectric.buildActivity(SinaWeiBoActivity.class).setup().get();
		// On this screen, login starts the Tencent OAuth screen, and binding is checked through
		// MyApp.weiboUser.
		test.login.performClick();
		authorise(Robolectric.buildActivity(TXWeiboOAuthActivity.class, next(test, TXWeiboOAuthActivity.class))
				.setup().get());
		assertTrue(MyApp.weiboUser.isTxBind());

		// The text has spaces at both ends; the wait needs the server to receive it without them.
		test.content.setText(" 测试一条微博 ");
		test.send.performClick();
		waitFor(() -> WeiboServer.posts.contains("测试一条微博"));
	}
}
