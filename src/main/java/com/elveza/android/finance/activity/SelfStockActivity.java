/*
 * Lets the user reorder and delete a saved list of financial products, then writes the result back
 * to the database table chosen by the "flag" intent extra. The product list is loaded from that
 * table, and its names are copied into `array`, which backs the list adapter. Up/down/delete
 * buttons, drag-and-drop and the swipe-remove dialog each change the adapter and `productInfoList`
 * at the same index, so the two stay aligned; `getView` depends on that because it reads names
 * from `productInfoList`. On back or either title button, `saveResult` clears the table and
 * inserts the list in its current order.
 */
package com.elveza.android.finance.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.android.finance.R;
import com.elveza.android.finance.base.BaseActivity;
import com.elveza.android.finance.bean.product.FinProductInfo;
import com.elveza.android.finance.global.TimeManager;
import com.elveza.android.finance.ui.Interface.ActivityInterface.TitleManageProduct;
import com.elveza.android.finance.ui.titlebar.GTitleBar;
import com.elveza.android.finance.ui.titlebar.TitleFactory;
import com.elveza.android.finance.ui.touchlist.TouchListView;
import com.elveza.android.finance.util.database.DBHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SelfStockActivity extends BaseActivity implements TitleManageProduct {
	private static final String TAG = "SelfStockActivity";
	
	AlertDialog alert;
	/**
	 * Chooses the product table and the title text; it is read from the intent in onCreate before
	 * `init` runs, so it is never null afterwards.
	 */
	String flag;
	boolean isLooked;

    private TouchListView stockManagement;
    /**
     * Guards the swipe-delete dialog: it is false while a confirmation is showing, so further
     * remove callbacks are ignored.
     */
    private boolean syncDel=true;
    /**
     * Row index captured when the delete dialog opens, for use by the dialog's confirm callback.
     */
    private int selectItem=0;
    /**
     * Currently highlighted row, or -1 for none; the button handlers range-check it against
     * `productInfoList` before using it.
     */
    private int mSelectItemIndex=-1;
    private IconicAdapter adapter =null;
    /**
     * Backing list of the adapter; ArrayAdapter's remove and insert edit this list directly.
     */
    private ArrayList<String> array=new ArrayList<String>();
    private Vector<String[]> stockListLandMine = new Vector<String[]>();
    /**
     * Order is up, down, add, delete; the slot index is the value passed to selfDefineButtonClick.
     */
    private Button[] btn_SelfDefine=new Button[4];
    private LinearLayout[] stockManagementLayout=new LinearLayout[3];
    private byte topMenuSelect = 0;	
    
    private DBHelper dbhelper=new DBHelper(this);
    
    /**
     * Must stay the same length and order as `array`, because rows are rendered from this list by
     * position.
     */
    private List<FinProductInfo> productInfoList=new ArrayList<FinProductInfo>();
    
    Vector<String[]> myStock = null;
    
    GTitleBar titleBar;
    @Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();
		flag = extras.getString("flag");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_selfstock_activity);
		init();
	}
	
    /**
     * If flag matches neither constant, the list stays empty, so the screen shows no rows.
     */
    private void initDataBase(){        
        if (flag.equals(MyAccountActivity.FLAG_ACCOUNT)) { 
            productInfoList = dbhelper.getAll("TBL_NAME_ATTENTIONPRODUCTS");
        } else if (flag.equals(MyAccountActivity.FLAG_MYPRODUCT)) {
            productInfoList = dbhelper.getAll("TBL_NAME_PUECHASE");
        }
    }
	

	@Override
	public void onResume() {
		// On first start, onCreate has already built the adapter. topMenuClick then replaces it
		// with a fresh one and clears the selection, so any highlight is lost when the activity
		// resumes.
		super.onResume();
        adapter.notifyDataSetChanged(); 
        topMenuClick();
	}
	
	@Override
	public void onPause() {
      System.gc();
      TimeManager.clean();
      super.onPause();
	}
	
	@Override
	public void onDestroy() {
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Order matters: the database load must come before initFreeStock, which copies the names, and
	 * initFreeStock must come before initListView, whose adapter wraps `array`.
	 */
	private void init() {

		initDataBase();
		
		initTBnBM();
        initFreeStock();
        initLayout();
		initListView();
		initNavBtn();
	}
	
	private void initFreeStock() {
		// Cleared first so that re-running this does not duplicate names.
		array.clear();		
		for (int i = 0; i < productInfoList.size(); i++) {
		    String temp = productInfoList.get(i).getProductName();
			array.add(temp);
		}	
	}

    private boolean checkHasLandLineInfo(String code) {
        boolean ret = false;
        String code_ = code.substring(0, 5);

        if ( code_.equals("SZ000") ||
             code_.equals("SZ002") ||
             code_.equals("SZ300") ||
             code.substring(0, 3).equals("SH6") ||
                code_.equals("SH900") ||
                code_.equals("SZ200")){
            ret = true;
        } else if (code.substring(0, 2).equals("SH") || 
                   code.substring(0, 2).equals("SZ")) {
            code_ = code.substring(2, 4);
            if (   code_.equals("01") ||
                   code_.equals("10") ||
                   code_.equals("11") || 
                   code_.equals("12") || 
                   code_.equals("15") || 
                   code_.equals("16") || 
                   code_.equals("18") ||
                   code_.equals("50") ||
                   code_.equals("51") ||
                   code_.equals("52")){
                ret = true;
            }
        } else if (code.substring(0, 2).equalsIgnoreCase("BI") || 
                   code.substring(0, 2).equalsIgnoreCase("BK")) {
            ret = true;
        }
        return ret;
   }


	private void initLayout() {
		
		// The slots hold the header, the list and the button bar, in that order.
		stockManagementLayout[0] = (LinearLayout) findViewById(R.id.selfstock_manageheader_layout);
		stockManagementLayout[1] = (LinearLayout) findViewById(R.id.selfstock_managelist_layout);
		stockManagementLayout[2] = (LinearLayout) findViewById(R.id.self_deFine_btn_layout);

		
	}
	private void initNavBtn(){
	    btn_SelfDefine[0] = (Button) findViewById(R.id.btnUp);
	    System.out.println("------>"+btn_SelfDefine[0]);
	    btn_SelfDefine[1] = (Button) findViewById(R.id.btnDown);
	    btn_SelfDefine[2] = (Button) findViewById(R.id.btnAdd);
	    btn_SelfDefine[3] = (Button) findViewById(R.id.btnDel);
	    for (int i = 0; i < btn_SelfDefine.length; i++) {
	      btn_SelfDefine[i].setOnClickListener(bottomSelfBtnClickHandler);
	        
	    }      
	}
	
	/**
	 * Finds which of the four buttons was pressed by comparing the view against each slot, then
	 * dispatches its index.
	 */
	Button.OnClickListener bottomSelfBtnClickHandler = new Button.OnClickListener() {
		public void onClick(View v) {

			for (int i = 0; i < btn_SelfDefine.length; i++) {
				if (btn_SelfDefine[i].equals(v)) selfDefineButtonClick(i);
			}
		}
	};
	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (!isFinishing()) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_SEARCH:
				    break;
			
				   			
	        case KeyEvent.KEYCODE_BACK:
	            // Only the first press of back saves and navigates; auto-repeat events from a held
	            // key fall through to the default handling.
	            if (event.getRepeatCount() == 0) {
	                this.saveResult();
	                MyApp.GoBack.goBack(this);
	            } else {
	                ret = super.onKeyDown(keyCode, event);
	            }
	            break;
			default:	
				ret = super.onKeyDown(keyCode, event);
			}
		}
		return ret;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Swallows left/right releases to match onKeyDown.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return true;
		default:
			return super.onKeyUp(keyCode, event);
		}
	}
	



	private void selfDefineButtonClick(int btnIndex) {
		switch (btnIndex) {
		case 0:
		    // Move up needs a row at index 1 or higher. For example, with index 2 the item is
		    // reinserted at 1, changeSelfStockListSeq(1, 2) swaps entries 1 and 2 of the list, and
		    // the selection follows the item to 1.
		    if (mSelectItemIndex > 0&&mSelectItemIndex<productInfoList.size()) {
		        
			    String item = adapter.getItem(mSelectItemIndex);
			    adapter.remove(item);
		        adapter.insert(item,mSelectItemIndex-1);
		        changeSelfStockListSeq(mSelectItemIndex-1, mSelectItemIndex);
		        mSelectItemIndex--;
		        stockManagement.unUpExpandViews(true,mSelectItemIndex);
		    }
		    break;
		case 1:
            // Move down needs index 0 through size-2. For example, with index 0 of 3 rows, the
            // item moves to 1, the list entry moves from 0 to 1, and the selection becomes 1.
            if (mSelectItemIndex>=0&&mSelectItemIndex<productInfoList.size()-1) {
                String item = adapter.getItem(mSelectItemIndex);
                adapter.remove(item);
                adapter.insert(item,mSelectItemIndex+1);
                adapter.setSelectItem(mSelectItemIndex);
                adapter.notifyDataSetChanged();
                changeSelfStockListSeq(mSelectItemIndex, mSelectItemIndex+1);
                mSelectItemIndex++;
                stockManagement.unDownExpandViews(true,mSelectItemIndex);
            }
            break;
		case 2:
		    // Add: clears the selection and pushes a return entry with setGoBack before the new
		    // screen is started.
		    mSelectItemIndex=-1;
		    adapter.notifyDataSetChanged();
		    setGoBack();
		    
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isItemClickable", false);
            bundle.putString("titleName", "自选股管理");
            intent.putExtras(bundle);
            
            startActivity(intent);
            break;
		case 3:
            // Delete removes the same index from the adapter and the list. The selection index is
            // kept unless the list becomes empty; if it now points past the end, the range checks
            // reject it.
            if (mSelectItemIndex != -1&&mSelectItemIndex<productInfoList.size()) {
                adapter.remove(adapter.getItem(mSelectItemIndex));
                stockManagement.unExpandViews(true);
                adapter.notifyDataSetChanged();
                removeSelfStockList(mSelectItemIndex);
                if(productInfoList.size()==0){
                    mSelectItemIndex=-1;
                }
            }
            break;
		}
	}
	
	private void removeSelfStockList(int index){
	    productInfoList.remove(index);    
	}
	// moves the entry, keeping the list in the same order as the adapter
	private void changeSelfStockListSeq(int from,int to){
        // Removing first shifts later entries down, so `to` applies to the shortened list. For
        // example, from 0 to 2 on [A,B,C] gives [B,C,A], which matches the adapter's
        // remove-then-insert.
        FinProductInfo tmp= productInfoList.remove(from);
        productInfoList.add(to, tmp);
	}
	
	private static String formatVol(String jys, int vol) {
		String returnValue = "";
		String totalhand = String.valueOf(vol);
		
		if (vol > 0) {
			if (totalhand.length() > 6)
				returnValue = vol / 10000 + "万";
			else if (totalhand.length() == 6) {
				DecimalFormat df = new DecimalFormat("#0.0");
				returnValue = df.format((double) vol / 10000) + "万";
			} else {
				returnValue = totalhand;
			}
		} else {
			returnValue = "—";
		}

		return returnValue;
	}

	/**
	 * Rebuilds the adapter over the current `array` and reattaches the drop listener. Tapping a
	 * row makes it the selection used by the up/down/delete buttons.
	 */
	private void topMenuClick() {

		mSelectItemIndex=-1;
        adapter = new IconicAdapter();
        stockManagement.setAdapter(adapter);
        stockManagement.setDropListener(onDrop);
        
        stockManagement.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mSelectItemIndex=position;
				adapter.setSelectItem(mSelectItemIndex);
				adapter.notifyDataSetChanged();
				stockManagement.unExpandViews(true);
			}
        	
        });
        
	}
	
	/**
	 * android.R.id.list is the TouchListView. Screen width and height in pixels are copied into
	 * its public fields.
	 */
	private void initListView() {
        adapter = new IconicAdapter();
        stockManagement = (TouchListView) findViewById(android.R.id.list);
        stockManagement.setAdapter(adapter);
        stockManagement.setDropListener(onDrop);
        stockManagement.setRemoveListener(onRemove);
        DisplayMetrics dMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
        stockManagement.screenWidth = dMetrics.widthPixels;
        stockManagement.screenHeight = dMetrics.heightPixels;
	}
	
	/**
	 * Clears the selection, then moves the entry in both the adapter and the list using the same
	 * from/to pair.
	 */
	private TouchListView.DropListener onDrop=new TouchListView.DropListener() {
    	@Override	
        public void drop(int from, int to) {
    		mSelectItemIndex=-1;
    		adapter.notifyDataSetChanged();		
            String item = adapter.getItem(from);
            adapter.remove(item);
        
            adapter.insert(item, to);
            changeSelfStockListSeq(from, to);
        }
    	    
	};  
    private TouchListView.RemoveListener onRemove=new TouchListView.RemoveListener() {
    	
		@Override
		public void remove(int which) {

			// The row index is stored in a field because the dialog callbacks run later. Both
			// buttons set syncDel back to true, so another delete can be confirmed.
			if (syncDel) {
				syncDel = false;
				selectItem = which;
				String temp ="名称"+ " :"+productInfoList.get(which).getProductName()+"\n\n";
				temp += "确定删除?";
				new AlertDialog.Builder(SelfStockActivity.this)
						.setTitle("删除自选股")
						.setMessage(temp)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dlg,
											int sumthin) {
										// Confirm removes the row from the adapter and the entry
										// at the same index from productInfoList.
										adapter.remove(adapter
												.getItem(selectItem));
										adapter.notifyDataSetChanged();
										removeSelfStockList(selectItem);
										syncDel = true;
										dlg.cancel();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dlg,
											int sumthin) {
										syncDel = true;
										dlg.cancel();
									}
								}).show();
			}
		}
    };
    
    
	/**
	 * Backed by `array`, but each row's label is taken from productInfoList at the same position,
	 * so both lists must change together.
	 */
	class IconicAdapter extends ArrayAdapter<String> {
		private int itemIndex=-1;
		IconicAdapter() {
            super(SelfStockActivity.this, R.layout.touchlistviewrow, array);
        }
		public void setSelectItem(int itemid){
			itemIndex=itemid;
		}
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
    		// Reuses the recycled row view when one is given and inflates a new one only when it
    		// is null.
    		if (row == null) {
            	LayoutInflater inflater = getLayoutInflater();
                row = inflater.inflate(R.layout.touchlistviewrow, parent, false);
            }

            TextView label = (TextView) row.findViewById(R.id.label);
            label.setText(productInfoList.get(position).getProductName());
            
            return(row);
        }
	}

    public void initTBnBM(){
        titleBar = (GTitleBar)findViewById(R.id.titleBar);
        TitleFactory.setTitle(titleBar, TitleFactory.TITLE_TYPE_MANAGEPRODUCT, this);
        // Any flag other than FLAG_ACCOUNT gets the second title.
        if(flag.equals(MyAccountActivity.FLAG_ACCOUNT)){
            titleBar.setTitleName("我的关注");
        }else {
            titleBar.setTitleName("我的产品");
        }
    }
    /**
     * Pushes a return entry naming this class, with needClean set and the current topMenuSelect,
     * onto the shared MyApp.GoBack stack.
     */
    public void setGoBack() {
        Bundle gobackBundle = new Bundle();
        gobackBundle.putByte("topMenuSelect", this.topMenuSelect);
        gobackBundle.putBoolean("needClean", true);
        gobackBundle.putString("back2", this.getClass().getName());
        MyApp.GoBack.goBackStack.push(gobackBundle);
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
     * Both title buttons save the current order before navigating back, the same as the back key.
     */
    @Override
    public void onLeftButtonClick() {
        this.saveResult();
        MyApp.GoBack.goBack(this);
    }
    @Override
    public void onRightButtonClick() {
        
        this.saveResult();
        MyApp.GoBack.goBack(this);
    }
    
    /**
     * Persists the edited order by clearing the chosen table and inserting every entry of
     * productInfoList in its current order.
     */
    private void saveResult(){
        String mTableName=null;
        if (flag.equals(MyAccountActivity.FLAG_ACCOUNT)) {
            mTableName="TBL_NAME_ATTENTIONPRODUCTS";  
        } else if (flag.equals(MyAccountActivity.FLAG_MYPRODUCT)) {
            mTableName="TBL_NAME_PUECHASE";
        }else{
            Toast.makeText(SelfStockActivity.this, "未改变", Toast.LENGTH_SHORT).show();
        }
              
            dbhelper.delAll(0,mTableName);
            
            dbhelper.insert(productInfoList, mTableName);        
        
    }
    

}
