/*
 * Runs the login screen for the account pass and chains its network steps through a single
 * HttpHandler, whose replies all arrive in httpCompleted. Pressing login shows a spinner and sends
 * a validity query; its reply (1089) sends the 351 package when rc is 0. A login-verify reply
 * (1088) checks the result through SSO.validateStep1, saves the credentials and requests nickname
 * and PI. The 351 reply also requests nickname and PI, and their reply (2003) closes the screen
 * through the shared back stack. Failures clear the user state kept on MyApp and show dialogs
 * through Handlers.
 */
package com.elveza.android.finance.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.gsm.SmsManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elveza.android.finance.R;
import com.elveza.android.finance.base.RequestBaseActivity;
import com.elveza.android.finance.data.manager.StockManager;
import com.elveza.android.finance.network.bean.Package351;
import com.elveza.android.finance.network.http.CommonRequest;
import com.elveza.android.finance.network.http.CommonResponse;
import com.elveza.android.finance.network.http.HttpHandler;
import com.elveza.android.finance.network.http.RequestInterface;
import com.elveza.android.finance.network.http.ResponseInterface;
import com.elveza.android.finance.network.http.SpecialResponse;
import com.elveza.android.finance.network.http.StructRequest;
import com.elveza.android.finance.network.req.ReqFirstLoginValid;
import com.elveza.android.finance.network.req.ReqPassLogin;
import com.elveza.android.finance.network.req.ReqUsrAliasPI;
import com.elveza.android.finance.network.req.SyncRequest;
import com.elveza.android.finance.network.resp.RespFirstLoginValid;
import com.elveza.android.finance.ui.Interface.ActivityInterface.TitleLogin;
import com.elveza.android.finance.ui.titlebar.GTitleBar;
import com.elveza.android.finance.ui.titlebar.TitleFactory;
import com.elveza.android.finance.util.BlowfishUtil;
import com.elveza.android.finance.util.Functions;
import com.elveza.android.finance.util.MD5;
import com.elveza.android.finance.util.log.Logger;
import com.elveza.android.util.SSO;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class LoginActivity extends RequestBaseActivity implements TitleLogin {
	private static final String TAG = "LoginActivity";
	private GTitleBar gTitleBar;
    /**
     * Holds an empty string at creation.
     */
    private String SourceFreeStock="";
    /**
     * Comes from the "PswdError" intent extra; while true, onPause and onDestroy wipe the saved
     * password and login flags.
     */
    private boolean mPswdError=false;
    //用户名
    private EditText accountInput;
    //密码
    private EditText passwordInput;
    private ProgressDialog mypDialog;
    private TextView hintText;
    //提示信息
    private final String HINT_STR = "使用东方财富通行证账号登陆，您就能实现自选股漫游——同步您的东方财富通电脑版和东方财富网上设置的自选股。<br/>东方财富通行证账号是指您在东方财富通电脑版或东方财富网上注册的账号。没有通行证的用户可以立即注册。";
    /**
     * Stays null unless the intent asked for "toTrade"; intialView shows it instead of HINT_STR
     * when it is non-null.
     */
    private String TO_TRADE_STR = null;
    private boolean shouldGoToHome = false;
    private AlertDialog alertDialog;
    /**
     * Sends every request this screen makes; its replies come back through httpCompleted,
     * exception and httpException.
     */
    private HttpHandler mHttpHandler;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_sync_login);
		
		Intent intent = getIntent();
		// The "msg" extra is read only when it holds non-blank text; any value other than the two
		// checked below leaves the defaults in place.
		if (intent.getStringExtra("msg") != null && intent.getStringExtra("msg").toString().trim().length() > 0) {
			if (intent.getStringExtra("msg").toString().equals("toTrade")) {
				TO_TRADE_STR = "为了您的交易安全，您需要登录东方财富通通行证并绑定手机号后才能使用委托交易功能。";
			} else if (intent.getStringExtra("msg").toString().equals("toHome")) {
				shouldGoToHome = true;
			}
		}
		
		// The handler must exist before intialView, because the login button's listener sends
		// through it.
		mHttpHandler = new HttpHandler(this, 1000);
		intialView();
	}

    private void senddelStockList(String iCodeStream){
    	RequestInterface iStockListRequest = SyncRequest.delStockList(iCodeStream);
    	mHttpHandler.sendRequest(iStockListRequest);
    }
    
    private void sendaddStockList(String iCodeStream){
    	RequestInterface iStockListRequest = SyncRequest.addStockList(iCodeStream);
    	mHttpHandler.sendRequest(iStockListRequest);
    }
    
    private void sendsaveStockList(String iCodeStream){
    	RequestInterface iStockListRequest = SyncRequest.saveStockList(iCodeStream);
    	mHttpHandler.sendRequest(iStockListRequest);
    }
    
    @Override
	public void onDestroy() {
    	if (mHttpHandler != null) {
    		mHttpHandler.stop();
    	}
		
    	if(mPswdError){
    		// Stops a password already known to be wrong from being reused for auto-login: the
    		// stored password is blanked, both pass flags are cleared, and the stock list falls
    		// back to the local copy.
    		SharedPreferences settings2 = getSharedPreferences("eastmoney",Activity.MODE_PRIVATE);
        	settings2.edit()
        	.putString("PassUsrPswd", "")
        	.putBoolean("PassAuLoginFlag", false)
        	.putBoolean("PassFlag", false)
        	.commit();
        	
        	MyApp.mUser.setUserPswd("");
        	MyApp.mUser.setPI("");
        	MyApp.fPassAuLogin=false;
        	MyApp.mPassFlag=false;
        	StockManager.getInstance().reset2LocalStockList();
    	}
    	super.onDestroy();
	}

	@Override
	public void onPause() {
    	if(mPswdError){
    		// Does the same wipe as onDestroy, so it also happens when the screen only goes to the
    		// background.
    		SharedPreferences settings2 = getSharedPreferences("eastmoney",Activity.MODE_PRIVATE);
        	settings2.edit()
        	.putString("PassUsrPswd", "")
        	.putBoolean("PassAuLoginFlag", false)
        	.putBoolean("PassFlag", false)
        	.commit();
        	MyApp.mUser.setUserPswd("");
        	MyApp.mUser.setPI("");
        	MyApp.fPassAuLogin=false;
        	MyApp.mPassFlag=false;
        	StockManager.getInstance().reset2LocalStockList();
    	}
		super.onPause();
	}

	private void intialView(){
        initTitle();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The bundle is read here rather than in onCreate, so mPswdError is set before onPause can
		// run.
		if (bundle != null) {
			mPswdError=bundle.getBoolean("PswdError",false);			
		}
		hintText = (TextView)this.findViewById(R.id.text_hint);
		if (TO_TRADE_STR == null) {
			hintText.setText(Html.fromHtml(HINT_STR));
		} else {
			hintText.setText(Html.fromHtml(TO_TRADE_STR));
		}


		accountInput = (EditText)this.findViewById(R.id.accountinput);
		// Pre-fills the account with the user name kept on MyApp; the password field starts empty.
		accountInput.setText(MyApp.mUser.getUserName());

		
		
		passwordInput = (EditText)this.findViewById(R.id.passwordinput);
		
		/**
		 * 账号注册
		 */
		findViewById(R.id.register).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
		        // Clicks are turned off only while the message is built and posted; the dialog
		        // itself is shown later by registerHandler.
		        v.setClickable(false);
				//下发(询问)短信
				String sUsrMessage=null;
				String  iPhoneType = android.os.Build.MODEL;
				Message msg = new Message();
				// Model "M9" gets texting instructions, and every other model gets a confirm
				// prompt. If MODEL is null, sUsrMessage stays null and the dialog shows no text.
				if(iPhoneType!=null){
					if(iPhoneType.equals("M9")){
						sUsrMessage="尊敬的用户,请发送短信免费注册东方财富通，编辑短信\"a\"，移动用户发送到10650000000001，联通用户发送到10650000000002，电信用户发送到10650000000003，账号和密码将以短信的形式发送到您的手机。";
					}
					else{
						sUsrMessage = "按\"确定\"注册成为免费用户，账号和密码将以短信的形式发送到您的手机。";
					}
				}
				msg.obj = sUsrMessage;
				registerHandler.sendMessage(msg);
		        v.setClickable(true);
			}
		});
		
		//用户登陆
		findViewById(R.id.login).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Blank input never reaches the server. The account is lower-cased and trimmed
				// before sending, so " User1 " is sent as "user1".
				if(accountInput.getText().toString().trim().length()==0||passwordInput.getText().toString().trim().length()==0){
					Message msg = new Message();
					msg.obj = "请输入帐号或密码";
					checkErrorHandler.sendMessage(msg);
		    		return;
		    	}
				loginSend(accountInput.getText().toString().trim().toLowerCase(),passwordInput.getText().toString().trim());
			}
		});	
	}
	
	private void initTitle() {
		gTitleBar = (GTitleBar) findViewById(R.id.TitleBar);
		TitleFactory.setTitle(gTitleBar, TitleFactory.TITLE_TYPE_LOGIN, this);
	}

	/**
	 * Shows the registration dialog on the UI thread; only the positive button sends the
	 * registration SMS through registerUsr.
	 */
	Handler registerHandler = new Handler(){
    	@Override
        public void handleMessage(Message msg) {
    		String s = (String) msg.obj;
    		AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
    		builder.setTitle("免费注册");
    		builder.setMessage(s)
		    .setCancelable(true)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int id) {
		    	  registerUsr();
		      }
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
			    	dialog.cancel();
			    }
			});
			AlertDialog alert = builder.create();
			alert.show();
            super.handleMessage(msg);
    	}
    };

    /**
     * Shows a one-button notice with the text taken from msg.obj, used here for empty account or
     * password input.
     */
    Handler checkErrorHandler = new Handler(){
    	@Override
        public void handleMessage(Message msg) {
    		String s = (String) msg.obj;
    		AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
    		builder.setTitle("温馨提示")
    		.setMessage(s)
    		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int id) {
			    	  dialog.cancel();
			      }
			});
    		AlertDialog alert = builder.create();
			alert.show();
            super.handleMessage(msg);
    	}
    };
    
    //忘记密码信息向导
	private void showForgetPswdD(){
    	AlertDialog.Builder builder= new AlertDialog.Builder(this);
    	builder.setMessage("请拨打客服热线 010-12345678，我们的客服人员将在第一时间帮您找回登录密码");
    	builder.setTitle("温馨提示");
    	builder.setPositiveButton("拨打电话", new DialogInterface.OnClickListener(){
    	public void onClick(DialogInterface dialog,int which){
         		dialog.dismiss();
                // Opens the dialer with the number filled in through a tel: URI and ACTION_VIEW,
                // so the user still has to place the call.
                Intent phoneIntent =  new Intent(Intent.ACTION_VIEW, Uri.parse("tel:010-12345678"));
                startActivity(phoneIntent); 
    	}
	});
    	builder.setNegativeButton("关闭",new DialogInterface.OnClickListener(){
 	@Override
    	public void onClick(DialogInterface dialog, int which)
    	{
    		 dialog.dismiss();
    	}
	});
    	builder.setCancelable(true);
    	builder.create().show();
    }

	/**
	 * 控制用户登陆状态
	 */
	private void loginSend(String iUsrName,String iUsrPswd){
		// The spinner cannot be cancelled; only closePgsDialog, called on failure or on a nickname
		// reply that succeeds, removes it.
		startProgressDialog();

	 //请求有效性
		mHttpHandler.sendRequest(ReqPassLogin.queryValidCode(iUsrName.trim()));
	}

    private void getFreeStockSend(Vector<String> freeStockList)
    {
        List<StructRequest> structList = new ArrayList<StructRequest>();
        // Splits the stock codes into one vector per server; the array index decides the server
        // type given to each request below.
        Vector<String>[] stockVectors = StockManager.getInstance().getNewOldServerVector(freeStockList);
        
        for (int i = 0; i < stockVectors.length; i++) {
        	Vector<String> stockVector = stockVectors[i];
        	int stockNum = stockVector.size();
        	
            // Each request carries the same header: operation 5, status 0 for the self-selected
            // stock list, group 0, a non-final-packet marker, then the stock count written twice,
            // then the codes.
            StructRequest output = new StructRequest(2113);
            output.writeByte(5);// 操作符
            output.writeByte(0);// 操作状态 0为自选股
            output.writeByte(0);// 组号
            output.writeShort(0);// 尾包指定 0为非尾包
            output.writeShort(stockNum);// 组内股票数量
            output.writeShort(stockNum);// 组内股票编号
            output.writeSelfStockVector(stockVector);// 股票列表
            // Server types start at 1, so index 0 goes to server type 1 and index 1 to server type
            // 2.
            output.setServerType((byte) (i+1));

            structList.add(output);
        }
        
        // All per-server requests travel together in one CommonRequest, so one call sends every
        // group.
        RequestInterface request = new CommonRequest(structList.toArray(new StructRequest[0]), 0, true, true);
        mHttpHandler.sendRequest(request);
        
        // The requests are closed right after sendRequest returns.
        for (StructRequest output : structList) {
            output.cloese();
        }
    }
    
	private void startProgressDialog(){
        	mypDialog = new ProgressDialog(this);
        	mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        	mypDialog.setTitle(getResources().getString(R.string.app_name));
        	mypDialog.setMessage("登录中,请稍候");
        	mypDialog.setIndeterminate(false);
        	mypDialog.setCancelable(false);
        
        	mypDialog.show();
	}

	//取消对话框
	private void closePgsDialog(){
		// Calling this with no dialog, or with one already dismissed, does nothing.
		if(mypDialog!=null&&mypDialog.isShowing())
		mypDialog.cancel();
	}
	
	/**
	 * 号码注册
	 */
	private void registerUsr(){
		SmsManager smsManager = SmsManager.getDefault();
		// Sends the fixed body "a" to the number returned by Functions.getRegistNumber; no
		// delivery or sent intents are passed, so the result is never reported back.
		smsManager.sendTextMessage(Functions.getRegistNumber(this), null, "a", null, null);
	}


	/**
	 * Closes the spinner and shows the exception message in a one-button dialog, using a fixed
	 * text when the message is null.
	 */
	public void exception(Exception e, HttpHandler handler){
		closePgsDialog();
        String s = (e.getMessage() == null | e.getMessage() == "") ? "数据为空" : e.getMessage();
        Message msg = new Message();
        msg.obj = s;
        loginFailHandler.sendMessage(msg);
	}
	
	//握手失败通知
	private final Handler failHandler = new Handler() {
		public void handleMessage(Message msg) {			
	          	if(!isFinishing())
	          	{
	          	    requestSuccess = false;
	          		String message = (String) msg.obj;
	          		final int code = msg.what;
	          		AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
	          		builder.setMessage(message).setCancelable(false).setNegativeButton("取消",
	          				new DialogInterface.OnClickListener() {
	          					public void onClick(DialogInterface dialog, int which) {
	          						dialog.cancel();
	          					}
	          				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
	          					public void onClick(DialogInterface dialog, int id) {
	          						dialog.cancel();
	          						// Clearing the field here stops a closed dialog from being
	          						// kept as the current one.
	          						alertDialog = null;
	          						switch (code) {
	          						case 0:
	          							break;
	          						case -2:
	          							loginSend(accountInput.getText().toString().trim().toLowerCase(),
	          									passwordInput.getText().toString().trim());
	          							break;
	          						default:break;
	          						}
	          					}
	          				});
	          		alertDialog = builder.create();
	          		alertDialog.show();
	          		super.handleMessage(msg);
	          	}
		}
	};
	
	//请求异常弹出框
	private final Handler loginFailHandler = new Handler() {
		public void handleMessage(Message msg) {
		  		requestSuccess = false;
		  		String message = (String) msg.obj;
		  		AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
		  		builder.setMessage(message).setCancelable(false).setPositiveButton("确定",
		  				new DialogInterface.OnClickListener() {
		  					public void onClick(DialogInterface dialog, int id) {
		  							dialog.cancel();
		  						
		  					}
		  				});
		  		alertDialog = builder.create();
		  		alertDialog.show();
		  		super.handleMessage(msg);
		}
	};

	//更新进度框提示
	private Handler mProcessHandler = new Handler() {
		public void handleMessage(Message msg) {
			mypDialog.setMessage("正在获取自选股");
		}
	};
	
	
	//握手失败消息  @param message   错误响应码message  @param code 失败响应码
	protected final void failPgs(String message, int code) {
		closePgsDialog();
		String s = (message == null | message == "") ? "数据为空" : message;
		Message msg = new Message();
		msg.obj = s;
		msg.what = code;
		failHandler.sendMessage(msg);
	}

	
	public void httpException(Exception e) {
		closePgsDialog();
        String s = (e.getMessage() == null | e.getMessage() == "") ? "数据为空" : e.getMessage();
        Message msg = new Message();
        msg.obj = s;
        loginFailHandler.sendMessage(msg);
	}
	
	 /**
	  * Wraps the message in a login-validate request; its reply is handled in httpCompleted.
	  */
	 private void sendLoginValidate(String iMessage){
	    	RequestInterface iLoginRequest = ReqPassLogin.queryLoginValidate(iMessage);
	    	mHttpHandler.sendRequest(iLoginRequest);
	 }

	/**
	 * Set only by dealLoginResult from the first field returned by SSO validation, then sent by
	 * package351send.
	 */
	private String mRet0;

	private void package351send() {
		// Without both SSO cookies on MyApp, nothing is sent and the spinner stays open.
		if(MyApp.mSSOCookie1!=null&&MyApp.mSSOCookie2!=null){
			StructRequest req = ReqFirstLoginValid.queryFirstLoginValid(mRet0);
			RequestInterface mRequest351 = new CommonRequest(new StructRequest[] { req }, 0, true, true);
			mHttpHandler.sendRequest(mRequest351);//发送351
		}	
	}
	
	public void httpCompleted(ResponseInterface resp) {
		if (resp != null && resp instanceof SpecialResponse) {
			SpecialResponse response = (SpecialResponse) resp;
			int iRequestID = response.msg_id;
			switch (iRequestID) {
			case 1088:
	           Logger.v(TAG, "SyncStockConst.COMM_PASS_LOGINVERIFY");
	           try {
	        	  String content = response.content;
	        	  Logger.v("MyLog", "LoginResult:"+content);
	              
	              // On success, the account and password are written to preferences
	              // Blowfish-encrypted, both pass flags and all three sync-dismiss flags are set,
	              // and the same values are copied to MyApp before the nickname/PI request.
	              if (dealLoginResult(content)) {
	            	  //通行证登录成功
	            	  SharedPreferences settings = getSharedPreferences("eastmoney", Activity.MODE_PRIVATE);
				      settings.edit()
				      .putString("PassUsrName", new BlowfishUtil("BLOWFISH_KEY_PLACEHOLDER").encryptString(accountInput.getText().toString().trim().toLowerCase()))
				      .putString("PassUsrPswd", new BlowfishUtil("BLOWFISH_KEY_PLACEHOLDER").encryptString(passwordInput.getText().toString().trim()))
				      .putBoolean("PassAuLoginFlag",true).putBoolean("PassFlag",true)
		              .putBoolean("SyncFlagDismiss0", true)
		              .putBoolean("SyncFlagDismiss1", true)
		              .putBoolean("SyncFlagDismiss2", true)
		              .commit();	
				      
              	    String UserName = accountInput.getText().toString().trim().toLowerCase();
              	    String UserPswd = passwordInput.getText().toString().trim();
              	    MyApp.mUser.setUserName(UserName);
              	    MyApp.mUser.setUserPswd(UserPswd);  	
              	    Logger.v("LoginActivity", "用户名：" + UserName);	              			      
              	    MyApp.fPassAuLogin = true;
                    MyApp.mPassFlag = true;	              	  
                             	      
                    // Records the login in preferences under "loginState" before the nickname and
                    // PI request goes out.
                    doHasChangeLoginState();

                    MyApp.SyncFlagDismiss[0]=true;
	                MyApp.SyncFlagDismiss[1]=true;
	                MyApp.SyncFlagDismiss[2]=true;

                    sendUserAliasPI(MyApp.mUser.getUserName(), MyApp.mUser.getUserPswd());
	              } else {
	            	  MyApp.mUser.setUserPswd("");
	            	  MyApp.mUser.setPI("");
	            	  MyApp.mPassLoginSuccess = false;
	            	  MyApp.mPassFlag = false;
	            	  MyApp.fPassAuLogin = false;
		      		  failPgs("用户名或密码错误，请重新登录。", -1);
	              }
	           } catch (Exception e) {
	        	  Logger.v(TAG,"SyncStockConst.COMM_PASS_LOGINVERIFY Exception");
	           	  MyApp.mUser.setUserPswd("");
	              MyApp.mUser.setPI("");
	              MyApp.mPassLoginSuccess = false;
	              MyApp.mPassFlag = false;
	              MyApp.fPassAuLogin = false;
	              failPgs("用户名或密码错误，请重新登录。", -1);
	           }			
			
				break;
			case 1089:	  //有效性检测，返回值rc为0时继续发送351
				String iResult = response.content;
				try {
					// A reply without a numeric "rc", or that is not JSON, is treated like a
					// non-zero rc.
					int rc = new JSONObject(iResult).getInt("rc");
					Logger.v(TAG, "validate rc:" + rc);
					if (rc == 0) {
						package351send();
					} else {
		      		      failPgs("用户名或密码错误，请重新登录。", -1);
					}
				} catch (Exception e) {
      		          failPgs("用户名或密码错误，请重新登录。", -1);
					e.printStackTrace();
				}
				break;
			case 2003:		
				Logger.v(TAG, "SyncStockConst.COMM_SYNC_GETNICKNAMEPI");
				String iNickName = "";
				try {
					String content = response.content;
					iNickName = parseXML(content, "GetAliasAndPIResult");
					Logger.v(TAG, "昵称:" + iNickName);
					// Result codes 101 to 104 in the GetAliasAndPIResult element mean failure; any
					// other value is taken as the nickname.
					if ("101".equals(iNickName) || "102".equals(iNickName) || "103".equals(iNickName) || "104".equals(iNickName)) {
						MyApp.mUser.setUserPswd("");
						MyApp.mUser.setPI("");
						MyApp.mPassLoginSuccess = false;
						MyApp.mPassFlag = false;
						MyApp.fPassAuLogin = false;
						failPgs("用户名或密码错误，请重新登录。", -1);
						break;
					}else{
						MyApp.mUser.setNickName(iNickName);
						MyApp.mUser.setPI(parseXML(content, "pi"));
						closePgsDialog();
						// Cuts the back stack down to its first entry before going back, so
						// earlier screens are skipped on the way out.
						MyApp.GoBack.goBackStack.setSize(1);
						MyApp.GoBack.goBack(this);		
						break;
					}
				} catch (Exception e) {
					MyApp.mUser.setUserPswd("");
					MyApp.mUser.setPI("");
					MyApp.mPassLoginSuccess = false;
					MyApp.mPassFlag = false;
					MyApp.fPassAuLogin = false;
					failPgs("用户名或密码错误，请重新登录。", -1);
				}
				break;
			default:
				break;						
			}	
		}
				
		// Checked separately from SpecialResponse; only a reply that holds a 351 package updates
		// the user, and any other CommonResponse is ignored here.
		if (resp != null && resp instanceof CommonResponse) {
			Package351 package351 = RespFirstLoginValid.getPackage351(resp);
			if (package351 != null) {
				//第一次登陆时
				MyApp.mUser.setLID(package351.getLID());//个人账号
				MyApp.mUser.setPermissionStartDate(package351.getValidStartTime());//开始时间
				MyApp.mUser.setPermissionEndDate(package351.getValidEndTime());//结束时间
				MyApp.mUser.setPermissionStatus(package351.getUserPermmision());//获取权限
				// Stores the account ID, the permission start and end times and the permission
				// status first, so they are set before the nickname and PI reply arrives.
				sendUserAliasPI(MyApp.mUser.getUserName(), MyApp.mUser.getUserPswd());	
			}	
		}
	}
	
	/**
	 * msg.what -1 sends an empty stock list, and 0 sends the vector in msg.obj; other codes are
	 * ignored.
	 */
	public void SyncSuccessHandler(Message msg) {
		switch (msg.what) {
		case -1:
			getFreeStockSend(new Vector<String>());
			break;
		case 0:
			Vector<String> vector = (Vector<String>)msg.obj;
			getFreeStockSend(vector);
			break;
		}
	}
	
	private void doHasChangeLoginState(){
		SharedPreferences settings = getSharedPreferences("eastmoney", Activity.MODE_PRIVATE);
		settings.edit().putBoolean("loginState",true).commit();
	}
	
	/**
	 * 请求pi与昵称
	 */
	private void sendUserAliasPI(String iUsrName,String iUsrPswd){
		// Passes the fixed type "uname" and the PI already held on MyApp, which is empty after a
		// failed login.
		RequestInterface iUserAliasPIRequest = ReqUsrAliasPI.queryUserAliasPI(iUsrName,iUsrPswd,"uname",MyApp.mUser.getPI());
		mHttpHandler.sendRequest(iUserAliasPIRequest);
	}

	/**
	 * 解析xml数据
	 * @param xml
	 * @param tag
	 * @return
	 */
	private String parseXML(String xml, String tag)
			throws SAXException, IOException, ParserConfigurationException {

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		//禁止DOCTYPE，防止外部实体注入；不支持该特性的解析器保持原样
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException ignored) {
		}
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		ByteArrayInputStream stream = new ByteArrayInputStream(xml.getBytes());

		Document doc = builder.parse(stream);
		// Returns the text of the first element with this tag. A missing tag or an empty element
		// throws a NullPointerException, which the 2003 branch catches as a login failure.
		return doc.getElementsByTagName(tag).item(0).getFirstChild().getNodeValue();
	}
	
	
	public boolean dealLoginResult(String result) {
		// The password is compared as its MD5 hash and the account is only trimmed, not
		// lower-cased as it is in loginSend.
		String[] validatedInfo = SSO.validateStep1(result, accountInput.getText().toString().trim(), MD5.toMD5(passwordInput.getText().toString().trim()));

		if (validatedInfo != null) {			
			// Index 0 feeds the 351 request and index 2 becomes MyApp.mCid; a null result means
			// rejection and leaves both unchanged.
			mRet0 = validatedInfo[0];
			Logger.v(TAG, "mret0:" + mRet0);
			MyApp.mCid = validatedInfo[2];
			return true;
		}
		return false;
	}
	
    private String getGroupId(String result) {
        try {
            JSONObject jo = new JSONObject(result);

            String strGroupIdSteam = "";
            HashMap<String ,String > hs = new HashMap<String, String>();
            int len = 0;
            String[] mGID = null;
            String[] mGName;
            // "order" holds group IDs joined by commas; a missing key throws JSONException, which
            // ends in a null return.
            strGroupIdSteam = jo.getString("order");
            if(strGroupIdSteam != null){
                if(strGroupIdSteam.contains(",")){
                	mGID = strGroupIdSteam.split(",");
                    if(mGID.length != 0){
                        mGName = new String[mGID.length];
                        len = mGName.length;
                        for(int i = 0; i < len; i++){
                        	// Each group's value is used as the map key. For
                        	// {"order":"3,7","3":["自选股"],"7":["其他"]}, the key "[\"自选股\"]" maps to
                        	// "3", so "3" is returned. If two groups have the same name, the later
                        	// ID wins.
                        	hs.put(jo.getString(mGID[i]), mGID[i]);
                        }
                    }
                    // With no group named as above, this lookup gives null; an "order" without a
                    // comma is returned unchanged, as if it were a single ID.
                    strGroupIdSteam = hs.get("[\"自选股\"]");
                }
            }else{
            	strGroupIdSteam = null;
            }
            return strGroupIdSteam;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu presses, and every key while finishing, are consumed without action.
        if(!isFinishing() && keyCode != KeyEvent.KEYCODE_MENU){
        	switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first back event goes through the shared back stack; held-key repeats
                // fall through to the default handling.
                if (event.getRepeatCount() == 0) {
                	MyApp.GoBack.goBack(this);
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_SEARCH:   
                // Search is consumed so it has no effect on this screen.
                return true;
            default:
        		return super.onKeyDown(keyCode, event);
        	}
        }else{
            return true;
        }
	}
	
	public void setGoBack(){
	     Bundle gobackBundle = new Bundle();
		 gobackBundle.putBoolean("needClean", true); //表示是否清除自己曲线堆栈中的所有元素
         gobackBundle.putString("back2",LoginActivity.class.getName());
         // The pushed entry names this activity as the target and asks the back stack to clear
         // entries above it.
         MyApp.GoBack.goBackStack.push(gobackBundle);
	}

    protected void initView() {

    }

    protected void getIntentData() {

    }

    protected void setIntentData() {

    }
    
	public void onLeftButtonClick() {
		// The title bar's left button takes the same back-stack path as the back key.
		MyApp.GoBack.goBack(LoginActivity.this);		
	}

	@Override
	public void onRightButtonClick() {
		
	}
}
