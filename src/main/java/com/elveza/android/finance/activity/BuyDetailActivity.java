/*
 * Shows one purchased finance product and its bookkeeping actions. The product arrives serialized
 * in the launching intent, and initWiget fills most of the screen from it straight away. Three
 * collapsible sections (extra clauses, income calculation and risk warning) each send one HTTP
 * request the first time they are opened. Every reply reaches httpCompleted, which merges the
 * first parsed product into the shared finProductInfo and posts a what code (0 to 4) that tells
 * setDataHandler which views to refresh. The bottom buttons open other screens, passing
 * finProductInfo and first pushing a return entry through setGoBack.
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

import java.util.List;

/**
 * onCreate sets the layout and reads the product before calling super.onCreate, so setup the base
 * class runs during creation already sees both; the base class also delivers network replies to
 * httpCompleted and asks for the bar through getTitleBar.
 */
public class BuyDetailActivity extends RequestBaseActivity implements View.OnClickListener
{
	private GTitleBar titleBar;
	private LinearLayout LinearLayout1;
	private LinearLayout LinearLayout2;
	private LinearLayout line1;
	private LinearLayout line2;
	private ImageView imgBankLogo;
	private Button buttonBuyBack;
	private Button buttonCalProfit;
	private Button buttonBuy;
	private Button buttonRecommend;
	private TextView computeMethod;
	// 下面是填入的数据
	private TextView txtBuyAmount;
	private TextView txtDeadLine;
	private TextView txtManageFeeRating;
	private TextView txtBuyDate;
	private TextView txtBankName;
	private TextView txtProName;
	private RatingBar rbRate;
	private TextView txtNhsyl;
	private TextView txtManageTime;
	private TextView txtIncomeType;
	private TextView txtIssuers;
	private TextView txtCurrency;
	private TextView txtStartMoney;
	private TextView txtIncrement;
	private TextView txtStartTime;
	private TextView txtEndTime;
	private TextView txtIncomeStart;
	private TextView txtIncomeEnd;
	private TextView txtInvstTarget;
	private TextView txtInvstArea;
	private TextView txtExtraContent;
	private TextView txtTipContent;
	private LinearLayout layoutExtraContent;
	private TextView txtIsTermination;
	private TextView txtIsRedeem;
	private TextView txtIsMortgage;
	private TextView txtExtraClause;
	private TextView txtCompute;
	private TextView txtTip;
	/**
	 * Key for every detail and more request URL, copied from the intent's product in onCreate.
	 */
	private String productId;
	/**
	 * The one product object read by initWiget, the handler and the bottom buttons; each reply
	 * overwrites fields in it through copyValue, so later refreshes see the merged data.
	 */
	private FinProductInfo finProductInfo;
	private final String TAG = "buyDetail";

	/**
	 * Created with the no-argument Handler constructor while the activity is built, so it binds to
	 * that thread's looper and handleMessage updates the views there; httpCompleted sends only the
	 * what codes 0 to 4.
	 */
	private Handler setDataHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// What 0 follows the main detail reply and refreshes the three yes/no clause fields
			// and the investment targets.
			if (msg.what == 0)
			{
				txtIsTermination.setText(setTrueFalse(finProductInfo
						.getIsTermination()));
				txtInvstTarget.setText(finProductInfo
						.getInvestmentTargetsFormat());
				txtIsRedeem.setText(setTrueFalse(finProductInfo.getIsRedeem()));
				txtIsMortgage.setText(setTrueFalse(finProductInfo
						.getIsMortgage()));
			} else if (msg.what == 1)
			{
				// What 1 follows the more reply; an empty calculation method rewrites the section
				// header instead of its body. The label is 9 characters (6, then two spaces, then
				// one), so span 6 to 9 paints the two spaces and the last character black.
				if (finProductInfo.getIncomeCalcMethod().equals(""))
				{
					SpannableString ss = new SpannableString("计算收益方法  无");
					ss.setSpan(new ForegroundColorSpan(Color.BLACK), 6, 9,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					txtCompute.setText(ss);
				} else
				{
					computeMethod.setText(finProductInfo.getIncomeCalcMethod());
				}

				// Same pattern for the risk warning: the label is 7 characters, so span 4 to 7
				// covers the two spaces and the final character.
				if (finProductInfo.getRiskWarning().equals(""))
				{
					SpannableString ss = new SpannableString("风险提示  无");
					ss.setSpan(new ForegroundColorSpan(Color.BLACK), 4, 7,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					txtTip.setText(ss);
				} else
				{
					txtTipContent.setText(finProductInfo.getRiskWarning());
				}

			} else if (msg.what == 2)
			{
				// What 2 follows the extra clause request and refreshes only the three yes/no
				// fields.
				txtIsTermination.setText(setTrueFalse(finProductInfo
						.getIsTermination()));
				txtIsRedeem.setText(setTrueFalse(finProductInfo.getIsRedeem()));
				txtIsMortgage.setText(setTrueFalse(finProductInfo
						.getIsMortgage()));
			} else if (msg.what == 3)
			{
				// What 3 follows the calculation request; an empty value shows the "  --"
				// placeholder in the body, not a header label as what 1 does.
				if (!finProductInfo.getIncomeCalcMethod().equals(""))
					computeMethod.setText(finProductInfo.getIncomeCalcMethod());
				else
					computeMethod.setText("  --");
			} else if (msg.what == 4)
			{
				// What 4 follows the risk warning request, with the same "  --" fallback in the
				// body.
				if (!finProductInfo.getRiskWarning().equals(""))
					txtTipContent.setText(finProductInfo.getRiskWarning());
				else
					txtTipContent.setText("  --");

			}
			// Runs for every message, whatever its what code.
			closeProgressAndRightButton();
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The launching intent must carry a FinProductInfo as a Serializable under "productInfo";
		// productId is taken from it here so every later request can build its URL.
		setContentView(R.layout.product_detail);
		Intent intent = getIntent();
		finProductInfo = (FinProductInfo) intent.getExtras().getSerializable(
				"productInfo");
		System.out.println(finProductInfo);
		productId = finProductInfo.getProductId();
		super.onCreate(savedInstanceState);
	}

	/**
	 * 通过网络获取数据
	 */
	private void getData()
	{
		// Starts the main detail and more requests together.
		sendProductRequest(1);
	}

	/**
	 * 通过网络获取数据
	 */
	private void sendProductRequest(int page)
	{
		// The detail URL is built from a fresh, blank FinProductInfo plus the product id, and the
		// more URL from the id alone; both replies come back to httpCompleted as what 0 and what
		// 1.
		SpecialRequest req = new SpecialRequest(ProductApi
				.getProductDetailUrl(new FinProductInfo(), productId));
		req.msg_id = ProductApi.MSGID_PRODUCTDETAIL;
		// Created lazily and kept in the shared mHttpHandler, so the first send method to run
		// creates it and all later requests reuse it.
		if (mHttpHandler == null)
		{
			mHttpHandler = new HttpHandler(this, 1000);
		}
		SpecialRequest req2 = new SpecialRequest(ProductApi
				.getProductMoreUrl(productId));
		req2.msg_id = ProductApi.MSGID_PRODUCTDETAIL_MORE;
		mHttpHandler.sendRequest(req);
		mHttpHandler.sendRequest(req2);
		startProgress();
	}

	private void sendProductRequestExtra()
	{
		// Only these three fields are set on the template handed to getProductDetailUrl; the reply
		// is handled as what 2.
		FinProductInfo extraFinProdectInfo = new FinProductInfo();
		extraFinProdectInfo.IsTermination = "";
		extraFinProdectInfo.IsRedeem = "";
		extraFinProdectInfo.IsMortgage = "";
		SpecialRequest req3 = new SpecialRequest(ProductApi
				.getProductDetailUrl(extraFinProdectInfo, productId));
		req3.msg_id = ProductApi.MSGID_PRODUCTDETAIL_EXTRA;
		if (mHttpHandler == null)
		{
			mHttpHandler = new HttpHandler(this, 1000);
		}
		mHttpHandler.sendRequest(req3);
		startProgress();
	}

	private void sendProductRequestCompute()
	{
		// Only IncomeCalcMethod is set on the template for the more URL; the reply is handled as
		// what 3.
		FinProductInfo computeFinProdectInfo = new FinProductInfo();
		computeFinProdectInfo.IncomeCalcMethod = "";
		SpecialRequest req4 = new SpecialRequest(ProductApi
				.getProductMoreUrl(computeFinProdectInfo, productId));
		req4.msg_id = ProductApi.MSGID_PRODUCTDETAIL_COMPUTE;
		if (mHttpHandler == null)
		{
			mHttpHandler = new HttpHandler(this, 1000);
		}
		mHttpHandler.sendRequest(req4);
		startProgress();
	}

	private void sendProductRequestTipContent()
	{
		// Only RiskWarning is set on the template for the more URL; the reply is handled as what
		// 4.
		FinProductInfo tipContentFinProdectInfo = new FinProductInfo();
		tipContentFinProdectInfo.RiskWarning = "";
		SpecialRequest req5 = new SpecialRequest(ProductApi
				.getProductMoreUrl(tipContentFinProdectInfo, productId));
		req5.msg_id = ProductApi.MSGID_PRODUCTDETAIL_TIPCONTENT;
		if (mHttpHandler == null)
		{
			mHttpHandler = new HttpHandler(this, 1000);
		}
		mHttpHandler.sendRequest(req5);
		startProgress();
	}

	/**
	 * 网络返回结束
	 * 
	 * @param resp
	 */
	@Override
	protected void httpCompleted(ResponseInterface resp)
	{
		List<FinProductInfo> list;
		// Responses that are not SpecialResponse, or carry an unlisted msg_id, are ignored and
		// post nothing.
		if (resp instanceof SpecialResponse)
		{
			short msgid = ((SpecialResponse) resp).msg_id;
			if (msgid == ProductApi.MSGID_PRODUCTDETAIL)
			{
				// When parsing returns null the shared product is left as it was, but the message
				// is still sent, so the views are redrawn from existing values and the progress is
				// closed.
				list = ProductApi.parseProducts(resp);
				if (list != null)
				{
					getData(list.get(0));
				}
				setDataHandler.sendEmptyMessage(0);
			} else if (msgid == ProductApi.MSGID_PRODUCTDETAIL_MORE)
			{
				list = ProductApi.parseProducts(resp);

				if (list != null)
				{
					getData(list.get(0));
				}
				setDataHandler.sendEmptyMessage(1);
			} else if (msgid == ProductApi.MSGID_PRODUCTDETAIL_EXTRA)
			{
				list = ProductApi.parseProducts(resp);

				if (list != null)
				{
					getData(list.get(0));
				}
				setDataHandler.sendEmptyMessage(2);
			} else if (msgid == ProductApi.MSGID_PRODUCTDETAIL_COMPUTE)
			{
				list = ProductApi.parseProducts(resp);

				if (list != null)
				{
					getData(list.get(0));
				}
				setDataHandler.sendEmptyMessage(3);
			} else if (msgid == ProductApi.MSGID_PRODUCTDETAIL_TIPCONTENT)
			{
				list = ProductApi.parseProducts(resp);

				if (list != null)
				{
					getData(list.get(0));
				}
				setDataHandler.sendEmptyMessage(4);
			}
		}
	}

	/**
	 * 获得数据
	 * 
	 * @param src
	 */
	private void getData(FinProductInfo src)
	{
		// Merges the first parsed product into the shared finProductInfo, so each section reads
		// its fields from the same object that the buttons pass on.
		FinProductInfo.copyValue(src, finProductInfo);
	}

	/**
	 * 将true和false转换成是和否
	 * 
	 * @param isText
	 */
	private String setTrueFalse(String isText)
	{
		// The match is case-sensitive: "True" gives 是, "False" gives 否, and null, "true" or any
		// other text gives "-".
		return (isText == null) ? "-" : (isText.equals("True") ? "是"
				: (isText.equals("False") ? "否" : "-"));
	}

	@Override
	protected void initView()
	{
		// initWiget must run first, because it looks up titleBar, which initTitleBar then uses.
		initWiget();
		initTitleBar();
	}

	@Override
	protected void getIntentData()
	{

	}

	@Override
	protected void setIntentData()
	{

	}

	/**
	 * Binds every view, reveals the layouts this screen uses, relabels the bottom buttons and
	 * fills the fields from the intent's product without waiting for the network.
	 */
	public void initWiget()
	{
		titleBar = (GTitleBar) findViewById(R.id.product_titleBar);
		LinearLayout1 = (LinearLayout) findViewById(R.id.LinearLayout7);
		LinearLayout2 = (LinearLayout) findViewById(R.id.LinearLayout0);
		line1 = (LinearLayout) findViewById(R.id.detail_line1);
		line2 = (LinearLayout) findViewById(R.id.detail_line2);
		imgBankLogo = (ImageView) findViewById(R.id.bankLogo);
		buttonBuyBack = (Button) findViewById(R.id.detail_btnFocus);
		buttonCalProfit = (Button) findViewById(R.id.detail_btnCalculate);
		buttonBuy = (Button) findViewById(R.id.detail_btnBuy);
		buttonRecommend = (Button) findViewById(R.id.detail_btnRecommend);
		txtBuyAmount = (TextView) findViewById(R.id.txtBuyAmount);
		txtDeadLine = (TextView) findViewById(R.id.txtDeadLine);
		txtManageFeeRating = (TextView) findViewById(R.id.txtManageFeeRating);
		txtBuyDate = (TextView) findViewById(R.id.txtBuyDate);
		txtBankName = (TextView) findViewById(R.id.txtBankName);
		txtProName = (TextView) findViewById(R.id.txtProName);
		rbRate = (RatingBar) findViewById(R.id.rbProductRate);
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
		txtExtraContent = (TextView) findViewById(R.id.extraContent);
		computeMethod = (TextView) findViewById(R.id.computeMethod);
		txtTipContent = (TextView) findViewById(R.id.txtTipContent);
		layoutExtraContent = (LinearLayout) findViewById(R.id.extraContentLayout);
		txtIsTermination = (TextView) findViewById(R.id.txt_IsTermination);
		txtIsRedeem = (TextView) findViewById(R.id.txt_IsRedeem);
		txtIsMortgage = (TextView) findViewById(R.id.txt_IsMortgage);
		txtExtraClause = (TextView) findViewById(R.id.extraClause);
		txtCompute = (TextView) findViewById(R.id.txtCompute);
		txtTip = (TextView) findViewById(R.id.txtTip);

		// The shared detail layout is adapted for a purchase record: hidden rows are shown, three
		// buttons get bookkeeping labels, and the recommend button is hidden even though it still
		// gets a listener.
		LinearLayout1.setVisibility(View.VISIBLE);
		LinearLayout2.setVisibility(View.VISIBLE);
		line1.setVisibility(View.VISIBLE);
		line2.setVisibility(View.VISIBLE);
		buttonBuyBack.setText("赎回记账");
		buttonCalProfit.setText("计算收益");
		buttonBuy.setText("购买记账");
		buttonRecommend.setVisibility(View.GONE);
		buttonBuyBack.setOnClickListener(bottomClickListener);
		buttonCalProfit.setOnClickListener(bottomClickListener);
		buttonBuy.setOnClickListener(bottomClickListener);
		buttonRecommend.setOnClickListener(bottomClickListener);
		txtExtraClause.setOnClickListener(this);
		txtCompute.setOnClickListener(this);
		txtTip.setOnClickListener(this);

		// Values here come only from the product in the intent; network replies later update only
		// the clause, calculation, warning and target views.
		txtBuyAmount.setText(finProductInfo.getBuyAmountFormat() + "元");
		txtDeadLine.setText(finProductInfo.getIncomeEndDateFormat());
		txtManageFeeRating.setText(finProductInfo.getManageFeeRatingFormat());
		txtBuyDate.setText(finProductInfo.getBuyDateFormat());
		// The logo resource is looked up by bank name through BankManager.
		imgBankLogo.setImageResource(BankManager.getBankInfo(
				finProductInfo.getBankName()).getResId());
		txtBankName.setText(finProductInfo.getBankName());
		txtProName.setText(finProductInfo.getProductName());
		// Stars are set only for ratings 1 to 5; for example "3" gives three stars, while "0" or
		// "6" leave the bar at its layout default.
		if (Integer.parseInt(finProductInfo.getRating()) > 0
				&& Integer.parseInt(finProductInfo.getRating()) < 6)
		{
			rbRate.setRating(Integer.parseInt(finProductInfo.getRating()));
		}
		txtNhsyl.setText(finProductInfo.getMaxIncomeRateFormat(2));
		txtManageTime.setText(finProductInfo.getCommissionPeriod());
		txtIncomeType.setText(finProductInfo.getIncomeTypeFormat());
		txtIssuers.setText(finProductInfo.getBankName());
		txtCurrency.setText(finProductInfo.getCommissionCurrency());
		txtStartMoney.setText(finProductInfo.getMinSaleAmountFormat());
		txtIncrement.setText(finProductInfo.getIncrementSaleAmountFormat());
		txtStartTime.setText(finProductInfo.getStartDateFormat());
		txtEndTime.setText(finProductInfo.getEndDateFormat());
		txtIncomeStart.setText(finProductInfo.getIncomeStartDateFormat());
		txtIncomeEnd.setText(finProductInfo.getIncomeEndDateFormat());
		txtInvstArea.setText(finProductInfo.getSaleRegionFormat());
		txtInvstTarget.setText(finProductInfo.getInvestmentTargetsFormat());
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Closes the progress on every pause, so it does not stay open after this screen is left.
		closeProgressAndRightButton();
	}

	public void initTitleBar()
	{
		// The logo and right button are hidden; only the left "返回" button is wired, to onClick.
		titleBar.setLogoInVisible();
		titleBar.setTitleName("购买详情");
		TextView leftButton = titleBar.getLeftButton();
		TextView rightButton = titleBar.getRightButton();
		leftButton.setText("返回");
		rightButton.setVisibility(View.GONE);
		leftButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.leftButton:
		{
			closeProgressAndRightButton();
			// Unlike the Back key path in onKeyDown, finish() is not called here; navigation is
			// left to MyApp.GoBack.
			MyApp.GoBack.goBack(this);
		}
			break;
		// Opens the news list.
		case R.id.query:
		{
			Intent intent = new Intent(this, FinanceNewsListAcitivity.class);
			startActivity(intent);
		}
			break;
		case R.id.extraClause:
		{
			// The flag is cleared before the request is sent, so each section fetches at most once
			// per activity instance, whether or not the reply arrives.
			if (isFirstExtraClause)
			{
				isFirstExtraClause = false;
				sendProductRequestExtra();
			}
			// Toggles the section: showing it switches the arrow to more_up, hiding it switches
			// back to more_down; the first click both sends the request and opens the section.
			int state = layoutExtraContent.getVisibility();
			if (state == View.GONE)
			{
				txtExtraClause.setCompoundDrawablesWithIntrinsicBounds(null,
						null, getResources().getDrawable(R.drawable.more_up),
						null);

				layoutExtraContent.setVisibility(View.VISIBLE);
			} else
			{
				txtExtraClause.setCompoundDrawablesWithIntrinsicBounds(null,
						null, getResources().getDrawable(R.drawable.more_down),
						null);
				layoutExtraContent.setVisibility(View.GONE);
			}
			break;
		}
		// Same one-time fetch and toggle for the income calculation body.
		case R.id.txtCompute:
		{
			if (isFirstCompute)
			{
				isFirstCompute = false;
				sendProductRequestCompute();
			}
			int state = computeMethod.getVisibility();
			if (state == View.GONE)
			{
				txtCompute.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.more_up), null);

				computeMethod.setVisibility(View.VISIBLE);
			} else
			{
				txtCompute.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.more_down),
						null);
				computeMethod.setVisibility(View.GONE);
			}
			break;
		}
		// Same one-time fetch and toggle for the risk warning body.
		case R.id.txtTip:
		{
			if (isFirstTip)
			{
				isFirstTip = false;
				sendProductRequestTipContent();
			}
			int state = txtTipContent.getVisibility();
			if (state == View.GONE)
			{
				txtTip.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.more_up), null);

				txtTipContent.setVisibility(View.VISIBLE);
			} else
			{
				txtTip.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.more_down), null);
				txtTipContent.setVisibility(View.GONE);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Pushes a bundle with needClean true and this class name under "back2" onto the shared
	 * goBackStack; each bottom button calls it before starting the next screen.
	 */
	public void setGoBack()
	{
		Bundle gobackBundle = new Bundle();
		gobackBundle.putBoolean("needClean", true);
		gobackBundle.putString("back2", BuyDetailActivity.class.getName());
		MyApp.GoBack.goBackStack.push(gobackBundle);
	}

	/**
	 * Each product button passes finProductInfo under the lowercase key "productinfo", not the
	 * "productInfo" key this screen reads.
	 */
	private View.OnClickListener bottomClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent();
			Bundle bundle = new Bundle();

			switch (v.getId())
			{
			case R.id.detail_btnFocus:
				// 记录赎回
				intent.setClass(BuyDetailActivity.this, BuyBackActivity.class);
				bundle.putSerializable("productinfo", finProductInfo);
				intent.putExtras(bundle);
				setGoBack();
				startActivity(intent);
				break;
			case R.id.detail_btnCalculate:
				intent.setClass(BuyDetailActivity.this,
						com.elveza.android.finance.activity.ProfitCalcActivity.class);
				bundle.putSerializable("productinfo", finProductInfo);
				intent.putExtras(bundle);
				setGoBack();
				startActivity(intent);

				break;
			case R.id.detail_btnBuy:
				intent.setClass(BuyDetailActivity.this,
						com.elveza.android.finance.activity.PurchaseAndAccountingActivity.class);
				bundle.putSerializable("productinfo", finProductInfo);
				intent.putExtras(bundle);
				setGoBack();
				startActivity(intent);

				break;

			// The recommend screen gets no product extra, only the return entry.
			case R.id.detail_btnRecommend:
				intent
						.setClass(
								BuyDetailActivity.this,
								com.elveza.android.finance.activity.ProductRecommendActivity.class);
				setGoBack();
				startActivity(intent);
				break;

			default:
				intent.setClass(BuyDetailActivity.this, ProductDetail.class);
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes the progress, finishes this screen and hands navigation to MyApp.GoBack. Other
		// keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{

			closeProgressAndRightButton();
			finish();
			MyApp.GoBack.goBack(this);
		}
		// Returning true consumes the Back key here, so super.onKeyDown is not called for it.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected GTitleBar getTitleBar()
	{
		// Null until initWiget has run.
		return titleBar;
	}
	
	/**
	 * One flag per collapsible section, each cleared on its first click so its request is sent at
	 * most once.
	 */
	boolean isFirstExtraClause = true;
	boolean isFirstCompute = true;
	boolean isFirstTip = true;
}
