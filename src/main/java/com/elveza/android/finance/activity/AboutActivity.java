/*
 * Shows the about screen. onCreate inflates the layout, sets up the title bar through
 * TitleFactory, and wires the view with id click so that it opens PingServerActivity. Leaving the
 * screen, by the title bar's left button or a first back press, goes through MyApp.GoBack instead
 * of the default back handling.
 */
package com.elveza.android.finance.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.elveza.android.finance.R;
import com.elveza.android.finance.activity.SeverList.PingServerActivity;
import com.elveza.android.finance.base.BaseActivity;
import com.elveza.android.finance.ui.Interface.ActivityInterface.TitleAbout;
import com.elveza.android.finance.ui.titlebar.GTitleBar;
import com.elveza.android.finance.ui.titlebar.TitleFactory;

//关于
public class AboutActivity extends BaseActivity implements TitleAbout{
	private GTitleBar gTitleBar;
	/**
	 * HTML with four positional placeholders, %1$s to %4$s; formatting it needs four arguments in
	 * that order, and the &nbsp; and <br/> entities only render through an HTML-aware text path.
	 */
	private static final String DECLARE_TEXT = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;本着对用户负责的态度，%1$s在此郑重提醒您全面了解手机炒股业务可能存在的风险：<br/><br/>&nbsp;&nbsp;1.手机无线通信网、互联网并非绝对安全可靠的网络环境，可能会受到黑客攻击，病毒感染，出现服务器繁忙或故障，以及其他不可测因素导致的信息延迟、中断、错误等情况。<br/>&nbsp;&nbsp;2.%2$s是一款免费的炒股软件，使用过程中所产生的数据流量费由当地运营商收取。与%4$s无关。<br/>&nbsp;&nbsp;3.%3$s提供的所有信息仅作参考，不保证该信息全部或部分内容的准确性、真实性、完整性、有效性、及时性、原创性等。不对您构成任何投资建议，据此操作，风险自担。<br/>&nbsp;&nbsp;4.其他因投资者个人原因或不可抗力原因导致的风险。";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_about);
		init();
		showAppInfo(); //获得当前版本信息
	}
	
	public void init(){
		initTitleBar();
		// This must run after setContentView in onCreate, because the click view is looked up in
		// the inflated layout.
		View v = this.findViewById(R.id.click);
		
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AboutActivity.this, PingServerActivity.class);
				startActivity(intent);
			}
		});
	}
	
	private void initTitleBar(){
		gTitleBar=(GTitleBar) this.findViewById(R.id.TitleBar);
		// The activity is passed as the TitleAbout callback, so a press on the title bar's left
		// button lands in onLeftButtonClick.
		TitleFactory.setTitle(gTitleBar, TitleFactory.TITLE_TYEE_ABOUT, this);
	}

	@Override
	protected void getIntentData() {
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void setIntentData() {
	}

	@Override
	public void onLeftButtonClick() {
		MyApp.GoBack.goBack(this);
	}
	
	//获取应用程序版本号
		public void showAppInfo(){
			PackageManager pm = getPackageManager();
			try {
				// A missing package is caught and only printed; the version name is kept in a
				// local variable.
				String version = pm.getPackageInfo(MyApp.getMyApp().getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * 重写back键事件：返回到前面
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Starting at true means the menu and search keys are consumed with no action. While
			// the activity is finishing, every key returns true without reaching the switch.
			boolean ret = true;
			if(!isFinishing()){
				switch(keyCode){
				case KeyEvent.KEYCODE_MENU : break;
				case KeyEvent.KEYCODE_BACK : {
					// Only the first back event, with repeat count 0, navigates back. Repeats from
					// a held key go to the default handler, so holding the key does not call
					// goBack again.
					if(event.getRepeatCount() == 0){ MyApp.GoBack.goBack(this); }
					else { ret = super.onKeyDown(keyCode, event); }
				}break;
				case KeyEvent.KEYCODE_SEARCH : break;
				default: ret = super.onKeyDown(keyCode, event);break;
				}
			}
			return ret;
		}

}
