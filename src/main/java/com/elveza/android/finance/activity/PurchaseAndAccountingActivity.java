/*
 * Records a purchase of a financial product entered by the user. The product comes from the
 * "productinfo" intent extra and pre-fills the currency, name, income rate and minimum amount,
 * while the buy date defaults to today. The date field opens a managed date picker built in
 * onCreateDialog. Tapping buy runs validate; if it passes, a confirmation dialog leads to a
 * summary dialog and to insert, which copies the edited fields into the product and writes it
 * through DBHelper. The summary dialog can clear the go-back stack and open MyAccountActivity.
 */
package com.elveza.android.finance.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elveza.android.finance.R;
import com.elveza.android.finance.base.RequestBaseActivity;
import com.elveza.android.finance.bean.product.FinProductInfo;
import com.elveza.android.finance.network.http.ResponseInterface;
import com.elveza.android.finance.ui.Interface.ActivityInterface.TitlePurchaseAndAccount;
import com.elveza.android.finance.ui.titlebar.GTitleBar;
import com.elveza.android.finance.ui.titlebar.TitleFactory;
import com.elveza.android.finance.util.database.DBHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 *购买记账
 */

public class PurchaseAndAccountingActivity extends RequestBaseActivity implements
		TitlePurchaseAndAccount {
	private GTitleBar gTitleBar;
	private EditText etBuyDate;
	private FinProductInfo finProductInfo;
	/**
	 * The helper is built with this activity while the field is initialised, before onCreate runs.
	 */
	private DBHelper dbHelper = new DBHelper(this);
	private static final int DATE_DIALOG = 0;
	private static final int TIME_DIALOG = 1;
	/**
	 * Reassigned to a fresh current-time Calendar in initViews and each time onCreateDialog builds
	 * a picker.
	 */
	private Calendar c = null;
	
	
	private Button btnBuy;
	private TextView tvIncomeCurrency;
	private TextView tvProductName;
	private EditText etIncomeRating;
	private EditText etBuyAmount;
	private EditText etManageFeeRating;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras() is dereferenced directly, so this screen must be started with a
		// "productinfo" extra.
		finProductInfo = (FinProductInfo) getIntent().getExtras().getSerializable("productinfo");
		this.setContentView(R.layout.ui_purchaseandaccounting);		
		init();
	}
	
	private void init(){
		initTitleBar();
		initViews();
	}

	private void initViews(){
		//默认时间为系统当前时间
		c = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so 1 is added, giving January as "/1/". The date picker
		// writes the same year/month/day format.
		String defaultBuyDate = new StringBuilder().append(c.get(Calendar.YEAR)).append("/")
		.append(c.get(Calendar.MONTH)+1)
		.append("/").append(c.get(Calendar.DAY_OF_MONTH)).toString();
		//初始化视图
		btnBuy = (Button) findViewById(R.id.btnBuy); 
		btnBuy.setOnClickListener(listener);
		tvIncomeCurrency = (TextView) findViewById(R.id.tvIncomeCurrency); 
		tvIncomeCurrency.setText(finProductInfo.getCommissionCurrency());
		tvProductName = (TextView) findViewById(R.id.tvProductName); 
		tvProductName.setText(finProductInfo.getProductName());
		etIncomeRating = (EditText) findViewById(R.id.etIncomeRating); 
		etIncomeRating.setText(finProductInfo.getMaxIncomeRate());
		etBuyDate = (EditText) findViewById(R.id.etBuyDate);		
		// Not focusable, so a tap does not bring up the keyboard. The click listener opens the
		// date picker instead.
		etBuyDate.setFocusable(false);
		etBuyDate.setText(defaultBuyDate);
		etBuyAmount = (EditText) findViewById(R.id.etBuyAmount); 
		etBuyAmount.setText(finProductInfo.getMinSaleAmount());
		etManageFeeRating = (EditText) findViewById(R.id.etManageFeeRating); 
		etManageFeeRating.setText("0");
		
		//日期选择
		etBuyDate.setOnClickListener(listener);
		// Each of these fields is emptied on every touch event it receives, so the user types over
		// the pre-filled value.
		etIncomeRating.setOnTouchListener(onTouchListener);
		etBuyAmount.setOnTouchListener(onTouchListener);
		etManageFeeRating.setOnTouchListener(onTouchListener);
		
		final View activityRootView = findViewById(R.id.activityRoot);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					int heightDiff = activityRootView.getRootView()
							.getHeight()
							- activityRootView.getHeight();
				}
			});
	}
	
	View.OnTouchListener onTouchListener = new View.OnTouchListener( ) {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(v.getId()==R.id.etIncomeRating){
				etIncomeRating.setText("");
			}else if(v.getId()== R.id.etBuyAmount){
				etBuyAmount.setText("");
			}else if(v.getId()== R.id.etManageFeeRating){
				etManageFeeRating.setText("");
			}
			// Returning false lets the EditText handle the touch normally, so it still gains focus
			// and places the cursor.
			return false;
		}
	};

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dispatch is by view id: the date field opens the date dialog and the buy button
				// starts the purchase flow.
				switch (v.getId()) {
				case R.id.etBuyDate:
					showDialog(DATE_DIALOG);
					break;				
				case R.id.btnBuy:
					showBuyDialog();
					break;				
				default:
					break;
				}

			}
		};
		
	private void showDatePicker(){
	}
	
	private void initTitleBar() {
		gTitleBar = (GTitleBar) findViewById(R.id.TitleBar);
		TitleFactory.setTitle(gTitleBar, TitleFactory.TITLE_TYEE_PURCHASEANDACCOUNT, this);
	}

	@Override
	protected void httpCompleted(ResponseInterface resp) {
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void getIntentData() {

	}

	@Override
	protected void setIntentData() {
	}

	/**
	 * 监听Back事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MyApp.GoBack.goBack(this);
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	@Override
	public void onLeftButtonClick() {
		MyApp.GoBack.goBack(this);
	}
	
	
	private void showBuyDialog() {
		// validate shows its own warning on failure, so nothing happens here when it returns
		// false.
		if(validate()){
			new AlertDialog.Builder(this)
			.setTitle("购买确认：")
			.setIcon(android.R.drawable.ic_dialog_info)
			.setMessage("产品将被添加到我的账户中，是否购买记账？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The summary dialog is created first and insert runs right after. Both read
					// the same current field text, so the summary matches what is stored.
					showComfirmDialog();
					insert();
				}
			})
			.setNegativeButton("取消", null)
			.create()
			.show();
		}
		
 	}
	
	
	private boolean validate(){
		boolean validated = false;
			// Fields are checked in order: amount, income rate, fee rate. Each is rejected only
			// when it is blank or a lone "-" after trimming, so "12" passes and any other text
			// also passes.
			if(etBuyAmount.getText().toString().trim().equals("") || etBuyAmount.getText().toString().trim().equals("-")){
				showWarnDialog();
			}else if(etIncomeRating.getText().toString().trim().equals("") || etIncomeRating.getText().toString().trim().equals("-")){
				showWarnDialog();
			}else if(etManageFeeRating.getText().toString().trim().equals("") || etManageFeeRating.getText().toString().trim().equals("-")){
				showWarnDialog();
			}else{
				validated = true;
			}
		
		return validated;
	}
	
	private void insert(){
		// The edited field values overwrite the product's own values before it is stored.
		finProductInfo.setMaxIncomeRate(etIncomeRating.getText().toString());
		finProductInfo.setBuyDate(etBuyDate.getText().toString());
		finProductInfo.setBuyAmount(etBuyAmount.getText().toString());
		finProductInfo.setManageFreeRating(etManageFeeRating.getText().toString());
		
		System.out.println("buy-->"+finProductInfo);
		List<FinProductInfo> list = new ArrayList<FinProductInfo>();
		// DBHelper.insert takes a list, so the single product is wrapped in a one-element list.
		list.add(finProductInfo);
		dbHelper.insert(list, "TBL_NAME_PUECHASE");
	}
	
	private void showComfirmDialog() {
		new AlertDialog.Builder(this)
				.setTitle("记账成功：")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage("已购买的理财产品信息如下：\n预期收益率："+etIncomeRating.getText().toString()+"%\n"
							+"购买日期："+etBuyDate.getText().toString()+"\n"
							+"交易金额："+etBuyAmount.getText().toString()+"元\n"
							+"管理费率："+etManageFeeRating.getText().toString()+"%\n"
							+"是否立即进入我的账号查看该产品？")
				.setPositiveButton("立即查看", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Empties the app's go-back stack before the account screen is opened.
						MyApp.GoBack.goBackStack.setSize(0);
						Intent i = new Intent(PurchaseAndAccountingActivity.this, MyAccountActivity.class);
						// The extra is put as a byte, so the receiver must read it with the byte
						// getter to get 1.
						i.putExtra("topMenu", (byte) 1);
						PurchaseAndAccountingActivity.this.startActivity(i); 
					}

				}).setNegativeButton("以后再说", null).create().show();

	}
	
	private void showWarnDialog() {
		new AlertDialog.Builder(this)
				.setTitle("温馨提示：")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage("请完善购买信息")
				.setPositiveButton("确认", null)
				.show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id){	
		case DATE_DIALOG:		
			// onCreateDialog runs only the first time each managed dialog id is shown, so the
			// picker starts at the current date only then.
			c = Calendar.getInstance();
			dialog = new DatePickerDialog(this, 
		            new DatePickerDialog.OnDateSetListener() {      
		                public void onDateSet(DatePicker dp, int year, 
		                        int month, int dayOfMonth) {
		                	// month is zero-based here too, so 1 is added to match the default
		                	// format.
		                	etBuyDate.setText(new StringBuilder().append(year).append("/")
					       		 	  .append(month+1).append("/").append(dayOfMonth).toString());    
		                }
		            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
		              c.get(Calendar.DAY_OF_MONTH)); 
			break;
		case TIME_DIALOG:			
			c = Calendar.getInstance();
			dialog = new TimePickerDialog(this,
		            new TimePickerDialog.OnTimeSetListener() {      
		                public void onTimeSet(TimePicker view, int hourOfDay,
		                        int minute) {     
		                	etBuyDate.setText("您选择了："+hourOfDay+
		                		       "时"+minute+"分");
		     
		                }
		            }, c.get(Calendar.HOUR_OF_DAY), 
		               c.get(Calendar.MINUTE), false); 
			break;
		}
		// For any id other than the two handled, null is returned and no dialog is shown.
		return dialog;
	}
	

}
