/*
 * Records a redemption against a purchased finance product. onCreate takes the FinProductInfo from
 * the "productinfo" extra, fills the read-only fields and pre-fills the redeem amount with the
 * full purchased amount. The redeem button runs hasContent, then a confirmation dialog, then
 * validate, then buyBack, which deletes or shrinks the purchase row through DBHelper. After that
 * it trims the GoBack stack to one entry and opens MyAccountActivity with topMenu set to 1. The
 * date field opens a DatePickerDialog that overwrites the shown date.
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elveza.android.finance.R;
import com.elveza.android.finance.base.RequestBaseActivity;
import com.elveza.android.finance.bean.product.FinProductInfo;
import com.elveza.android.finance.network.http.ResponseInterface;
import com.elveza.android.finance.ui.Interface.ActivityInterface.TitleBuyBack;
import com.elveza.android.finance.ui.titlebar.GTitleBar;
import com.elveza.android.finance.ui.titlebar.TitleFactory;
import com.elveza.android.finance.util.database.DBHelper;

import java.util.Calendar;

public class BuyBackActivity extends RequestBaseActivity implements TitleBuyBack{
	private 	TextView tvProductName;
	private 	TextView tvIncomeRating;
	private 	TextView tvBuyBackDate;
	private 	TextView tvBuyAmount;
	private 	TextView etBuyBackAmount;
	private 	TextView tvManageFreeRating;
	private 	TextView tvIncomCurrency;
	private 	TextView btnBuyBack;
	private GTitleBar gTitleBar;
	/**
	 * This is set in onCreate before init reads it. The cast has no null check, so callers must
	 * put a serializable product under "productinfo".
	 */
	private FinProductInfo finProductInfo;
	/**
	 * It is replaced with a fresh Calendar.getInstance() each time a picker dialog is built, so
	 * the picker starts at the current date.
	 */
	private Calendar calendar=null;
	private DBHelper dbHelper = new DBHelper(this);
	private static final int DATE_DIALOG = 0;
	private static final int TIME_DIALOG = 1;
	private final String TAG="buyback";
	
	/**
	 * One listener is shared by the date text and the redeem button and branches on the view id.
	 */
	View.OnClickListener listener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch( v.getId()){
			case R.id.tvBuyBackDate:
				showDialog(DATE_DIALOG);
				break;
			case R.id.btnBuyBack:
				if(hasContent()){
					showComfirmDialog();
				}
				break;
			}
		}

	};
	/**
	 * Any touch event on the amount field clears it, so the pre-filled full amount is erased
	 * before typing. Returning false lets the normal touch handling, focus and cursor placement,
	 * still run.
	 */
	View.OnTouchListener onTouchListener = new View.OnTouchListener(){

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch( v.getId()){
			case R.id.etBuyBackAmount:
				etBuyBackAmount.setText("");
				break;
			}
			return false;
		}
		
	};
	@Override
	protected  void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ui_buyback);
		
		Intent intent = getIntent();				
		finProductInfo = (FinProductInfo)intent.getExtras().getSerializable("productinfo");		

		init();
		// initViews runs after init; it only attaches the button listener, while init needs
		// finProductInfo already set.
		initViews();		
	}
	private void initViews(){
		// The Button is stored in a TextView field, which works because Button extends TextView.
		btnBuyBack = (Button)findViewById(R.id.btnBuyBack);
		
		btnBuyBack.setOnClickListener(listener);
		
	}

	private void init(){
		initTitleBar();
		calendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so +1 turns MONTH 2 into a display of 3. This initial text
		// uses "/" as the separator, while a date picked later uses "-".
		String dateNow = calendar.get(Calendar.YEAR)+"/"+(calendar.get(Calendar.MONTH)+1)+"/"+calendar.get(Calendar.DAY_OF_MONTH); 
		
		tvProductName = (TextView)findViewById(R.id.tvProductName);
		tvIncomeRating = (TextView)findViewById(R.id.tvIncomeRating);
		tvBuyBackDate = (TextView)findViewById(R.id.tvBuyBackDate);
		tvBuyBackDate.setText(dateNow);
		tvBuyBackDate.setOnClickListener(listener);
		tvBuyAmount = (TextView)findViewById(R.id.tvBuyAmount);
		etBuyBackAmount = (TextView)findViewById(R.id.etBuyBackAmount);
		tvManageFreeRating = (TextView)findViewById(R.id.tvManageFreeRating);
		tvIncomCurrency = (TextView)findViewById(R.id.tvIncomCurrency);
		
		tvProductName.setText(finProductInfo.getProductName());
		tvIncomeRating.setText(finProductInfo.getMaxIncomeRate()+"%");
		tvBuyAmount.setText(finProductInfo.getBuyAmountFormat()+"元");
		// The raw, unformatted purchased amount is used here, unlike tvBuyAmount, because validate
		// and buyBack later parse this text with Double.parseDouble.
		etBuyBackAmount.setText(finProductInfo.getBuyAmount());
		tvManageFreeRating.setText(finProductInfo.getManageFreeRating()+"%");
		tvIncomCurrency.setText(finProductInfo.getCommissionCurrency());
		etBuyBackAmount.setOnTouchListener(onTouchListener);

	}
	
	private void initTitleBar(){
		gTitleBar=(GTitleBar) this.findViewById(R.id.TitleBar);
		TitleFactory.setTitle(gTitleBar, TitleFactory.TITLE_TYEE_BUYBACK, this);
	}
	
	
	@Override
	protected void httpCompleted(ResponseInterface gResponseInterface) {
		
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

	protected boolean hasContent(){ //检查是否入数据
		// A blank field or a lone minus sign counts as no input; the warning dialog is shown and
		// the confirm dialog is never opened.
		if((etBuyBackAmount.getText().toString().trim().equals("")||etBuyBackAmount.getText().toString().trim().equals("-"))){
			showWarnDialog();
			return false;
		}
		else {
			return true;
		}
	}
	/**
	 * 重写back键事件：返回到前面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean ret = true;
			switch(keyCode){
			case KeyEvent.KEYCODE_BACK : 
				{ ret = true; MyApp.GoBack.goBack(this); }
				break;
			default: ret = super.onKeyDown(keyCode, event);break;
			}
			return ret;
	}

	
	@Override
	public void onLeftButtonClick() {
		MyApp.GoBack.goBack(this);
	}
	
	/**
	 * Redeeming exactly the purchased amount is allowed; a larger or a negative amount is rejected.
	 */
	protected boolean validate(){		
		boolean isSuccess=true;
		// The limit comes from the product's stored amount string, not from the formatted text
		// shown in tvBuyAmount.
		double buyAmount =Double.parseDouble(finProductInfo.getBuyAmount());
		double buyBackAmount = Double.parseDouble(etBuyBackAmount.getText().toString());
		if(buyBackAmount>buyAmount||buyBackAmount<0){
			showErrorDialog();
			isSuccess=false;
		}
		return isSuccess;
	}
	
	private void showErrorDialog(){

		new AlertDialog.Builder(this)	
		       .setTitle("温馨提示：")	
		       .setIcon(android.R.drawable.ic_dialog_info)	
		       .setMessage("赎回金额不能大于已购金额")	
		       .setPositiveButton("确定", null)	
		       .create().show();
		
  
		}
	protected void buyBack(){
		double buyAmount =Double.parseDouble(finProductInfo.getBuyAmount());
		double buyBackAmount = Double.parseDouble(etBuyBackAmount.getText().toString());
		
		// Example: purchased 1000 and redeemed 1000 gives 0, so the row with the product's id is
		// deleted. Any partial amount takes the update branch instead.
		if(buyAmount-buyBackAmount==0){//赎回金额=已购金额：从数据库删除记录
			dbHelper.delBuyProduct(finProductInfo.getid(), "TBL_NAME_PUECHASE");
		}
		else{//赎回金额<已购金额：更新已购金额
			// Example: 1000 - 400 is stored as "600.0", since String.valueOf(double) always keeps
			// a decimal part.
			finProductInfo.setBuyAmount(String.valueOf(buyAmount-buyBackAmount));
			dbHelper.updateProduct("TBL_NAME_PUECHASE", finProductInfo);
		}
		
		
		
	}
	private void showComfirmDialog(){
		
		new AlertDialog.Builder(this)	
	       .setTitle("赎回确认：")	
	       .setIcon(android.R.drawable.ic_dialog_info)	
	       .setMessage("您要赎回的理财产品信息如下：\n预期收益率："+tvIncomeRating.getText().toString()+"\n赎回日期："+tvBuyBackDate.getText().toString()+
	    		   "\n交易金额："+etBuyBackAmount.getText().toString()+"元\n费用率："+tvManageFreeRating.getText().toString()+"\n点击确定后，该产品将从我的账户中删除，是否赎回记账？")	
	       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Validation runs only after the user confirms, so an amount that is too large
				// shows its error after the confirm dialog closes and nothing is written.
				if(validate()){
					buyBack();
					// The back stack is trimmed to one entry before MyAccountActivity starts. The
					// topMenu byte 1 is read by that activity to pick its starting tab.
					MyApp.GoBack.goBackStack.setSize(1);
					Intent intent = new Intent(BuyBackActivity.this,MyAccountActivity.class);
					Bundle bundle = new Bundle();
					bundle.putByte("topMenu", (byte) 1);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		})
	       .setNegativeButton("取消", null)	
	       .create().show();
		
	}
	@Override
	protected Dialog onCreateDialog(int id) {
	 // Dialogs requested through showDialog are created here once and then reused by the
	 // framework. The calendar reset and the initial picker values therefore apply only to the
	 // first showing.
	 switch (id) {
	 case DATE_DIALOG:
	  calendar = Calendar.getInstance();
	  Dialog dateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
			// The picked month is zero-based too, so +1 is added, and the date is written with "-"
			// separators.
			tvBuyBackDate.setText(year+"-"+(month+1)+"-"+dayOfMonth);
			
		}
	},calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
	  return dateDialog;
	 case TIME_DIALOG:
	  calendar = Calendar.getInstance();
	  Dialog timeDialog = new TimePickerDialog(this,new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			tvBuyBackDate.setText("您选择了："+hourOfDay+"时"+minute+"分");
			
		}
	},calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),false);
	  return timeDialog;
	 }
	 // Ids other than the two constants yield no dialog.
	 return null;
	}
	private void showWarnDialog(){
		
		new AlertDialog.Builder(this)	
		       .setTitle("温馨提示：")	
		       .setIcon(android.R.drawable.ic_dialog_info)	
		       .setMessage("请完善赎回信息")	
		       .setPositiveButton("确认", null)	
		       .show();
		
	  
		}
}
