/*
 * Shows the details of one finance product: it takes the product passed in the launching intent,
 * fills the header fields at once, and sends a detail request. Each HTTP response is routed by
 * msg_id in httpCompleted, merged into the shared finProductInfo, and then posted as a numbered
 * message to setDataHandler, which updates the views. The supplementary-clause, income-calculation
 * and risk-warning sections each fetch their content on their first tap and then only toggle
 * visibility. The follow button adds or removes the product in a local database table. The other
 * bottom buttons refuse to act until the first detail response has been shown.
 */
package com.elveza.android.finance.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.android.finance.R;
import com.elveza.android.finance.activity.information.FinanceNewsListAcitivity;
import com.elveza.android.finance.base.RequestBaseActivity;
import com.elveza.android.finance.bean.product.FinProductInfo;
import com.elveza.android.finance.network.http.HttpHandler;
import com.elveza.android.finance.network.http.ResponseInterface;
import com.elveza.android.finance.network.http.SpecialRequest;
import com.elveza.android.finance.network.http.SpecialResponse;
import com.elveza.android.finance.ui.titlebar.GTitleBar;
import com.elveza.android.finance.util.BankManager;
import com.elveza.android.finance.util.ProductApi;
import com.elveza.android.finance.util.database.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click listener for the title-bar back button, the query view and the three
 * expandable section headers; the bottom buttons go through bottomClickListener instead.
 */
public class ProductDetail extends RequestBaseActivity implements View.OnClickListener{

	/**
	 * 顶部图像
	 */
	private ImageView imgBankLogo;
	/**
	 * 顶部，银行名称
	 */
	private TextView txtBankName;
	/**
	 * 产品名称
	 */
	private TextView txtProName;
	/**
	 * 评级
	 */
	private RatingBar rbRate;
	/**
	 * 基准利率
	 */
	private TextView txtBaseInterestRate;
	/**
	 * 年化收益率
	 */
	private TextView txtNhsyl;
	/**
	 * 管理时间
	 */
	private TextView txtManageTime;
	/**
	 * 收益类型
	 */
	private TextView txtIncomeType;
	/**
	 * 发行机构
	 */
	private TextView txtIssuers;
	/**
	 * 币种
	 */
	private TextView txtCurrency;
	/**
	 * 起始金额
	 */
	private TextView txtStartMoney;
	/**
	 * 增量认购金额
	 */
	private TextView txtIncrement;
	/**
	 * 发行起始日
	 */
	private TextView txtStartTime;
	/**
	 * 发行结束日
	 */
	private TextView txtEndTime;
	/**
	 * 计息开始日
	 */
	private TextView txtIncomeStart;
	/**
	 * 计息结束日
	 */
	private TextView txtIncomeEnd;
	/**
	 * 投资标的
	 */
	private TextView txtInvstTarget;
	/**
	 * 投资区域
	 */
	private TextView txtInvstArea;
	/**
	 * 补充条款
	 */
	private TextView txtExtraClause;
	/**
	 * Holds the three supplementary-clause rows and is switched between GONE and VISIBLE by taps
	 * on txtExtraClause.
	 */
	private LinearLayout layoutExtraContent;
	/**
	 * 补充条款里的内容
	 */
	private TextView txt_IsTermination;
	/**
	 * Filled, like txt_IsTermination and txt_IsMortgage, through setTrueFalse when message 2 is
	 * handled.
	 */
	private TextView txt_IsRedeem;
	private TextView txt_IsMortgage;
	/**
	 * 收益计算方法
	 */
	private TextView txtCompute;
	/**
	 * Body text under the txtCompute header; it is filled on message 1 or 3 and shown or hidden by
	 * tapping the header.
	 */
	private TextView computeMethod;
	/**
	 * 风险提示
	 */
	private TextView txtTip;
	/**
	 * Body text under the txtTip header; it is filled on message 1 or 4 and toggled by tapping the
	 * header.
	 */
	private TextView txtTipContent;
	
	private GTitleBar titleBar;
	
	private Button buttonAttention;
	private Button buttonCalcProfit;
	private Button buttonBuy;
	private Button buttonRecommend;
	
	private final String TAG = "productinfo";
	
	/**
	 * Taken from the passed product and used as the key for every request and for the
	 * attention-table lookup.
	 */
	private String productId;
	
	private FinProductInfo finProductInfo;	//产品信息,从产品列表传过来的
	/**
	 * Passed with productId to getProductDetailUrl; only the fields that finProductInfoInit sets
	 * to empty strings are given values.
	 */
	private FinProductInfo newFinProductInfo;	//请求详情时要取的字段
	/**
	 * Built in the field initializer with the activity as its context, so it exists before
	 * onCreate runs.
	 */
	DBHelper dbhelper = new DBHelper(this);
	/**
	 * Set only after message 0 has filled the detail views; until then every bottom button just
	 * shows a toast.
	 */
	private boolean isDataComplete = false;	//是否请求到数据了
	/**
	 * Set once message 1 has been handled.
	 */
	private boolean isDataMoreComplete = false;	//是否详细数据也请求到了
	
	/**
	 * These three flags make each expandable section send its request only on the first tap; later
	 * taps only flip its visibility.
	 */
	boolean isFirstExtraClause = true;
	boolean isFirstCompute = true;
	boolean isFirstTip = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and finProductInfo are set up before super.onCreate because initWidget,
		// reached through initView, calls findViewById and reads finProductInfo. getExtras() must
		// carry a "productInfo" entry, or reading productId throws.
		setContentView(R.layout.product_detail);
		
		Bundle b = this.getIntent().getExtras();
		finProductInfo = (FinProductInfo) b.getSerializable("productInfo");
		productId = finProductInfo.getProductId();
		
		// Must run before getData, because sendProductRequest builds its URL from
		// newFinProductInfo.
		finProductInfoInit();
		super.onCreate(savedInstanceState);
		
		getData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to the screen refreshes the follow label from the
		// database; it relies on initWidget having already bound buttonAttention.
		judgeWhetherAttention();
	}
	
	private void finProductInfoInit()
	{
		newFinProductInfo = new FinProductInfo();
		newFinProductInfo.BaseInterestRate = "";	//基准利率
		newFinProductInfo.IncomeType = "";	//收益类型
		newFinProductInfo.IncrementSaleAmount = "";	//增量认购金额
		newFinProductInfo.CommissionCurrency = "";	//币种
		newFinProductInfo.IncomeStartDate = "";	//计息开始日
		newFinProductInfo.IncomeEndDate = "";	//计息结束日
		newFinProductInfo.InvestmentTargets = "";	//投资标的
		newFinProductInfo.SaleRegion = "";	//投资区域
	}
	
	/**
	 * A non-empty result for productId means the product is followed, and the label is set to the
	 * unfollow text. bottomClickListener reads this label as the follow state.
	 */
	private void judgeWhetherAttention()
	{
		List<FinProductInfo> productInfo = dbhelper.getProduct("TBL_NAME_ATTENTIONPRODUCTS", productId);
		if(productInfo.size()>0)
			buttonAttention.setText("取消关注");
		else buttonAttention.setText("关注");
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Called here as well as on back navigation and at the end of every handled message.
		closeProgressAndRightButton();
	}
	
	private void getData()
	{
		// This no-argument overload starts the first request; getData(FinProductInfo) is the
		// overload that merges a parsed response.
		sendProductRequest(1);
	}
	
	private void sendProductRequest(int page)
	{
		SpecialRequest request = new SpecialRequest(
				ProductApi.getProductDetailUrl(newFinProductInfo, productId));
		// Tags the response so that httpCompleted sends it to setDataHandler as message 0.
		request.msg_id = ProductApi.MSGID_PRODUCTDETAIL;
		// A single HttpHandler is created lazily and shared by all four request methods, whichever
		// runs first.
		if (mHttpHandler == null)
			mHttpHandler = new HttpHandler(this, 1000);

		mHttpHandler.sendRequest(request);
		
		// Each response ends in setDataHandler, which calls closeProgressAndRightButton.
		startProgress();
	}
	
	private void sendProductRequestExtra()
	{
		// Asks for the three supplementary-clause fields; the response comes back as
		// MSGID_PRODUCTDETAIL_EXTRA and is shown by message 2.
		FinProductInfo extraFinProdectInfo = new FinProductInfo();
		extraFinProdectInfo.IsTermination = "";
		extraFinProdectInfo.IsRedeem = "";
		extraFinProdectInfo.IsMortgage = "";
		SpecialRequest request = new SpecialRequest(ProductApi.getProductDetailUrl(extraFinProdectInfo, productId));
		request.msg_id = ProductApi.MSGID_PRODUCTDETAIL_EXTRA;
		if (mHttpHandler == null)
			mHttpHandler = new HttpHandler(this, 1000);

		mHttpHandler.sendRequest(request);
		
		startProgress();
	}
	
	private void sendProductRequestCompute()
	{
		// Uses getProductMoreUrl rather than the detail URL; the response is shown by message 3.
		FinProductInfo computeFinProdectInfo = new FinProductInfo();
		computeFinProdectInfo.IncomeCalcMethod = "";
		SpecialRequest request = new SpecialRequest(ProductApi.getProductMoreUrl(computeFinProdectInfo, productId));
		request.msg_id = ProductApi.MSGID_PRODUCTDETAIL_COMPUTE;
		if (mHttpHandler == null)
			mHttpHandler = new HttpHandler(this, 1000);

		mHttpHandler.sendRequest(request);
		
		startProgress();
	}
	
	private void sendProductRequestTipContent()
	{
		// Also uses getProductMoreUrl; the risk-warning response is shown by message 4.
		FinProductInfo tipContentFinProdectInfo = new FinProductInfo();
		tipContentFinProdectInfo.RiskWarning = "";
		SpecialRequest request = new SpecialRequest(ProductApi.getProductMoreUrl(tipContentFinProdectInfo, productId));
		request.msg_id = ProductApi.MSGID_PRODUCTDETAIL_TIPCONTENT;
		if (mHttpHandler == null)
			mHttpHandler = new HttpHandler(this, 1000);

		mHttpHandler.sendRequest(request);
		
		startProgress();
	}
	
	/**
	 * 初始化UI，findviewById等等
	 */
	public void initWidget() {
		// Reached from initView inside super.onCreate, so it needs setContentView and
		// finProductInfo to be set first, as onCreate arranges.
		imgBankLogo = (ImageView) findViewById(R.id.bankLogo);
		txtBankName = (TextView) findViewById(R.id.txtBankName);
		txtProName = (TextView) findViewById(R.id.txtProName);
		rbRate = (RatingBar) findViewById(R.id.rbProductRate);
		txtBaseInterestRate = (TextView) findViewById(R.id.txtBaseInterestRate);
		txtNhsyl = (TextView) findViewById(R.id.txtNhsyl);
		txtManageTime = (TextView) findViewById(R.id.txtManageTime);
		txtIncomeType = (TextView) findViewById(R.id.txtIncomeType);
		txtIssuers = (TextView) findViewById(R.id.txtIssuers);
		txtCurrency = (TextView) findViewById(R.id.txtCurrency);
		txtStartMoney = (TextView) findViewById(R.id.txtStartMoney);
		txtIncrement = (TextView) findViewById(R.id.txtIncrement);
		txtStartTime = (TextView) findViewById(R.id.txtStartTime);
		txtEndTime = (TextView) findViewById(R.id.txtEndTime);
		txtIncomeStart = (TextView) findViewById(R.id.txtIncomeStart);
		txtIncomeEnd = (TextView) findViewById(R.id.txtIncomeEnd);
		txtInvstTarget = (TextView) findViewById(R.id.txtInvstTarget);
		txtInvstArea = (TextView) findViewById(R.id.txtInvstArea);
		
		layoutExtraContent = (LinearLayout) findViewById(R.id.extraContentLayout);
		
		computeMethod = (TextView) findViewById(R.id.computeMethod);
		txtTipContent = (TextView) findViewById(R.id.txtTipContent);
		
		txtExtraClause = (TextView) findViewById(R.id.extraClause);//补充条款
		txtCompute = (TextView) findViewById(R.id.txtCompute);//收益计算方法
		txtTip = (TextView) findViewById(R.id.txtTip);//风险提示
		
		txt_IsTermination = (TextView) findViewById(R.id.txt_IsTermination);
		txt_IsRedeem = (TextView) findViewById(R.id.txt_IsRedeem);
		txt_IsMortgage = (TextView) findViewById(R.id.txt_IsMortgage);
		

		titleBar = (GTitleBar) findViewById(R.id.product_titleBar);
		
		buttonAttention = (Button) findViewById(R.id.detail_btnFocus);
		buttonCalcProfit = (Button) findViewById(R.id.detail_btnCalculate);
		buttonBuy = (Button) findViewById(R.id.detail_btnBuy);
		buttonRecommend = (Button) findViewById(R.id.detail_btnRecommend);
		// The recommend button is hidden, but its listener is still attached below.
		buttonRecommend.setVisibility(View.GONE);
		
		buttonAttention.setOnClickListener(bottomClickListener);
		buttonCalcProfit.setOnClickListener(bottomClickListener);
		buttonBuy.setOnClickListener(bottomClickListener);
		buttonRecommend.setOnClickListener(bottomClickListener);
		
		txtExtraClause.setOnClickListener(this);
		txtCompute.setOnClickListener(this);
		txtTip.setOnClickListener(this);
		
		// The logo resource is looked up by bank name through BankManager.
		imgBankLogo.setImageResource(BankManager.getBankInfo(finProductInfo.getBankName()).getResId());
		txtBankName.setText(finProductInfo.getBankName());
		txtProName.setText(finProductInfo.getProductName());
		
		// Only ratings from 1 to 5 are drawn; for example "3" shows three stars, while "0" or "7"
		// hides the bar, and INVISIBLE keeps its space. A non-numeric rating makes parseInt throw.
		if(Integer.parseInt(finProductInfo.getRating())>0 && Integer.parseInt(finProductInfo.getRating())<6){
			rbRate.setRating(Integer.parseInt(finProductInfo.getRating()));
		}
		else{rbRate.setVisibility(View.INVISIBLE); }
		
		txtNhsyl.setText(finProductInfo.getMaxIncomeRateFormat( 2 ));
		txtManageTime.setText(finProductInfo.getCommissionPeriod());
		// The issuer field shows the bank name.
		txtIssuers.setText(finProductInfo.getBankName());
		txtStartMoney.setText(finProductInfo.getMinSaleAmountFormat());
		txtStartTime.setText(finProductInfo.getStartDateFormat());
		txtEndTime.setText(finProductInfo.getEndDateFormat());
	}

	//返回、查询，以及点“补充条款”等展开或关闭对应内容
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		// The back button in the title bar; it does the same as the hardware back key in
		// onKeyDown.
		case R.id.leftButton:
		{
			closeProgressAndRightButton();
			MyApp.GoBack.goBack( ProductDetail.this );
		}
		break;
		case R.id.query:
		{
			Intent intent = new Intent(this, FinanceNewsListAcitivity.class);
			startActivity(intent);
		}
		break;
		// On the first tap the request is sent and the section opens at once; its rows are filled
		// later, when message 2 arrives.
		case R.id.extraClause:
			if(isFirstExtraClause){
				isFirstExtraClause = false;
				sendProductRequestExtra();
			}
			// The current visibility decides the direction: GONE expands with the up arrow, and
			// anything else collapses with the down arrow. The variable state is declared here and
			// reused by the later cases of the switch.
			int state = layoutExtraContent.getVisibility();
			if(state == View.GONE){	//如果文字被隐藏
				//更改向下箭头为向上箭头
				txtExtraClause.setCompoundDrawablesWithIntrinsicBounds(null, null, 
						getResources().getDrawable(R.drawable.more_up), null);
				layoutExtraContent.setVisibility(View.VISIBLE);
			} else {
				txtExtraClause.setCompoundDrawablesWithIntrinsicBounds(null, null, 
						getResources().getDrawable(R.drawable.more_down), null);
				layoutExtraContent.setVisibility(View.GONE);
			}
			break;
		// Same lazy fetch and toggle as the clause section, for computeMethod and message 3.
		case R.id.txtCompute:
			if(isFirstCompute){
				isFirstCompute = false;
				sendProductRequestCompute();
			}
			state = computeMethod.getVisibility();
			if(state == View.GONE){	//如果文字被隐藏
				//更改向下箭头为向上箭头
				txtCompute.setCompoundDrawablesWithIntrinsicBounds(null, null, 
						getResources().getDrawable(R.drawable.more_up), null);
				computeMethod.setVisibility(View.VISIBLE);
			} else {
				txtCompute.setCompoundDrawablesWithIntrinsicBounds(null, null, 
						getResources().getDrawable(R.drawable.more_down), null);
				computeMethod.setVisibility(View.GONE);
			}
			break;
		// Same lazy fetch and toggle, for txtTipContent and message 4.
		case R.id.txtTip:
			if(isFirstTip){
				isFirstTip = false;
				sendProductRequestTipContent();
			}
			state = txtTipContent.getVisibility();
			if(state == View.GONE){	//如果文字被隐藏
				//更改向下箭头为向上箭头
				txtTip.setCompoundDrawablesWithIntrinsicBounds(null, null, 
						getResources().getDrawable(R.drawable.more_up), null);
				txtTipContent.setVisibility(View.VISIBLE);
			} else {
				txtTip.setCompoundDrawablesWithIntrinsicBounds(null, null, 
						getResources().getDrawable(R.drawable.more_down), null);
				txtTipContent.setVisibility(View.GONE);
			}
			break;
		}
	}
	
	
	/**
	 * 把当前页面压入退栈，以便返回
	 */
	public void setGoBack( )
	{
		// Pushes an entry naming this class, with needClean set to true, onto goBackStack;
		// bottomClickListener calls this before it starts a child screen.
		Bundle gobackBundle = new Bundle();
		gobackBundle.putBoolean( "needClean", true);
		gobackBundle.putString("back2", ProductDetail.class.getName() );
		MyApp.GoBack.goBackStack.push( gobackBundle );
	}
	
	/***
	 * 监听back键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes progress and navigates through MyApp.GoBack.goBack, and then reports
		// the key as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeProgressAndRightButton();
			MyApp.GoBack.goBack( ProductDetail.this );
		}
		// Other keys get the default Activity handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void initView() {
		// initWidget must run first, because it finds titleBar, which initTitleBar then uses.
		initWidget();
		initTitleBar();
	}

	@Override
	protected void getIntentData() {
		
	}

	@Override
	protected void setIntentData() {
		
	}
	
	public void initTitleBar() {
		titleBar.setLogoInVisible();
		titleBar.setTitleName("产品详情");
		TextView leftButton = titleBar.getLeftButton();
		TextView rightButton = titleBar.getRightButton();
		// Only the left button is used; its click reaches the leftButton case of onClick.
		rightButton.setVisibility(View.GONE);

		leftButton.setText("返回");
		leftButton.setOnClickListener(this);
	}
	
	/**
	 * Returns whether the row was removed; the follow label changes only when this is true.
	 */
	private boolean delete()
	{
		return dbhelper.del(finProductInfo.getProductId(), "TBL_NAME_ATTENTIONPRODUCTS");
	}
	
	/**
	 * Wraps the single product in a list to match dbhelper.insert; the label changes only on
	 * success.
	 */
	private boolean insert()
	{
		List<FinProductInfo> list = new ArrayList<FinProductInfo>();
		list.add(finProductInfo);
		return dbhelper.insert(list,"TBL_NAME_ATTENTIONPRODUCTS");
	}

	@Override
	protected GTitleBar getTitleBar() {
		return titleBar;
	}

	@Override
	protected void httpCompleted(ResponseInterface resp) {
		// Each branch parses the response, merges the first product into finProductInfo, and posts
		// the matching message number. The message is posted even when parsing returns null, so
		// the progress still closes; an empty list would make get(0) throw.
		if (resp instanceof SpecialResponse) {
			
			short msgid = ((SpecialResponse)resp).msg_id;
			
			if(msgid == ProductApi.MSGID_PRODUCTDETAIL){	//请求产品详情数据
				List<FinProductInfo> l = ProductApi.parseProducts(resp);
				if (l != null) {
					getData(l.get(0));
				}
				setDataHandler.sendEmptyMessage(0);
			}else if(msgid == ProductApi.MSGID_PRODUCTDETAIL_MORE){	//请求产品详细数据
				List<FinProductInfo> l = ProductApi.parseProducts(resp);
				if (l != null) {
					getDataMore(l.get(0));
				}
				setDataHandler.sendEmptyMessage(1);
			}else if(msgid == ProductApi.MSGID_PRODUCTDETAIL_EXTRA){	//补充条款
				List<FinProductInfo> l = ProductApi.parseProducts(resp);
				if (l != null) {
					getDataMore(l.get(0));
				}
				setDataHandler.sendEmptyMessage(2);
			}else if(msgid == ProductApi.MSGID_PRODUCTDETAIL_COMPUTE){	//收益计算方法
				List<FinProductInfo> l = ProductApi.parseProducts(resp);
				if (l != null) {
					getDataMore(l.get(0));
				}
				setDataHandler.sendEmptyMessage(3);
			}else if(msgid == ProductApi.MSGID_PRODUCTDETAIL_TIPCONTENT){	//风险提示
				List<FinProductInfo> l = ProductApi.parseProducts(resp);
				if (l != null) {
					getDataMore(l.get(0));
				}
				setDataHandler.sendEmptyMessage(4);
			}
		}
	}
	private void getDataMore(FinProductInfo p)
	{
		// Merges a parsed record into finProductInfo through FinProductInfo.copyValue; the handler
		// reads finProductInfo afterwards.
		FinProductInfo.copyValue(p, finProductInfo);
	}
	
	private void getData(FinProductInfo p)
	{
		FinProductInfo.copyValue(p, finProductInfo);
	}
	
	/**
	 * Maps "True" to "是" and "False" to "否"; null or any other value, including "true", gives "-".
	 */
	private String setTrueFalse(String isText){
		if(isText==null) return "-";
		else return isText.equals("True")?"是":isText.equals("False")?"否":"-";
	}
	
	/**
	 * Created as a field on the activity, so it handles messages on the thread that built the
	 * activity, where the views can be updated.
	 */
	private Handler setDataHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				txtInvstTarget.setText(finProductInfo.getInvestmentTargetsFormat());
				txtIncomeStart.setText(finProductInfo.getIncomeStartDateFormat());
				txtIncomeEnd.setText(finProductInfo.getIncomeEndDateFormat());
				txtInvstArea.setText(finProductInfo.getSaleRegionFormat());
				txtIncrement.setText(finProductInfo.getIncrementSaleAmountFormat());
				txtCurrency.setText(finProductInfo.getCommissionCurrency());
				txtIncomeType.setText(finProductInfo.getIncomeTypeFormat());
				
				isDataComplete = true;
			}else if(msg.what == 1){
				// With no calculation method the header text itself changes. The span from 6 to 9
				// covers the two spaces and "无", because the six-character title comes first. A
				// null value would throw here.
				if(finProductInfo.getIncomeCalcMethod().equals("")){
					SpannableString ss = new SpannableString("收益计算方法  无");
					ss.setSpan(new ForegroundColorSpan(Color.BLACK) , 6 , 9 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) ;
					txtCompute.setText(ss);
				}else{
					computeMethod.setText(finProductInfo.getIncomeCalcMethod());
				}
				if(finProductInfo.getRiskWarning().equals("")){
					SpannableString ss = new SpannableString("风险提示  无");
					// The span from 4 to 7 colours the two spaces and "无" after the four-character
					// title.
					ss.setSpan(new ForegroundColorSpan(Color.BLACK) , 4 , 7 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) ;
					txtTip.setText(ss);
				}else{
					txtTipContent.setText(finProductInfo.getRiskWarning());
				}
				isDataMoreComplete = true;
			}else if(msg.what == 2){
				txt_IsTermination.setText(setTrueFalse(finProductInfo.getIsTermination()));
				txt_IsRedeem.setText(setTrueFalse(finProductInfo.getIsRedeem()));
				txt_IsMortgage.setText(setTrueFalse(finProductInfo.getIsMortgage()));
			}else if(msg.what == 3){
				// An empty method is shown as "  --" instead of leaving the body blank.
				if(!finProductInfo.getIncomeCalcMethod().equals("")){
					computeMethod.setText(finProductInfo.getIncomeCalcMethod());
				}else{
					computeMethod.setText("  --");
				}
			}else if(msg.what == 4){
				if(!finProductInfo.getRiskWarning().equals("")){
					txtTipContent.setText(finProductInfo.getRiskWarning());
				}else{
					txtTipContent.setText("  --");
				}
			}
			
			// Every message, handled or not, closes the progress indicator.
			closeProgressAndRightButton();
			super.handleMessage(msg);
		}
		
	};
	
	private View.OnClickListener bottomClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// Blocks every bottom button, follow included, until message 0 has set isDataComplete.
			if(!isDataComplete){
				Toast toast = Toast.makeText(ProductDetail.this, "正在获取数据，请稍后再试", Toast.LENGTH_SHORT);
				toast.show();
			}else{
			
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				switch(v.getId()){
					case R.id.detail_btnFocus:
						Button followButton = (Button) v;
						// The button label doubles as the follow state, as set by
						// judgeWhetherAttention.
						if(followButton.getText().toString().equals("关注"))
						{
							if(ProductDetail.this.insert())
							{
								followButton.setText("取消关注");
							}
						}
						else
						{
							if(ProductDetail.this.delete())
							{
								followButton.setText("关注");
							}
						}
						break;
					case R.id.detail_btnCalculate:	//收益计算
						intent.setClass(ProductDetail.this, ProfitCalcActivity.class);
						// The key is lowercase "productinfo", unlike the "productInfo" key that
						// onCreate reads.
						bundle.putSerializable("productinfo", finProductInfo);
						intent.putExtras(bundle);
						// setGoBack runs before startActivity, so the entry for this screen is on
						// the stack when the child screen opens.
						setGoBack();
						startActivity(intent);
						break;
					case R.id.detail_btnBuy:	//认购记账
						intent.setClass(ProductDetail.this, PurchaseAndAccountingActivity.class);
						bundle.putSerializable("productinfo", finProductInfo);
						intent.putExtras(bundle);
						setGoBack();
						startActivity(intent);
						break;
					case R.id.detail_btnRecommend:	//推荐
						intent.setClass(ProductDetail.this, ProductRecommendActivity.class);
						setGoBack();
						startActivity(intent);
						break;
					default:
						intent.setClass(ProductDetail.this, ProductDetail.class);
						break;
				}
			
			}
			
		}};


}
