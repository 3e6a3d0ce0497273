/*
 * Shows a paged, pull-to-refresh list of financial products that match the ProductFilter passed in
 * the intent. Each request asks for CACHE_DATA_COUNT rows, sorted on column 4. Each reply goes to
 * httpCompleted, which parses rows into listFinProductInfo and paging data into mCountInfo, then
 * posts the request's msg_id to setDataHandler to update the list and the count text. Pull-down
 * reloads from page 1, and reaching the bottom appends the next page until the last page arrives.
 * Tapping a row opens ProductDetail, while Back and the change-filter button return the number of
 * loaded rows as the activity result.
 */
package com.elveza.android.finance.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.android.finance.R;
import com.elveza.android.finance.base.RequestBaseActivity;
import com.elveza.android.finance.bean.product.CountInfo;
import com.elveza.android.finance.bean.product.FinProductInfo;
import com.elveza.android.finance.bean.product.SortBean;
import com.elveza.android.finance.global.TimeManager;
import com.elveza.android.finance.network.http.HttpHandler;
import com.elveza.android.finance.network.http.RequestInterface;
import com.elveza.android.finance.network.http.ResponseInterface;
import com.elveza.android.finance.network.http.SpecialRequest;
import com.elveza.android.finance.network.http.SpecialResponse;
import com.elveza.android.finance.ui.pullToRefreshListView.MyListView;
import com.elveza.android.finance.ui.pullToRefreshListView.NewsRefreshListener;
import com.elveza.android.finance.ui.tableview.TableView;
import com.elveza.android.finance.ui.titlebar.GTitleBar;
import com.elveza.android.finance.util.BankManager;
import com.elveza.android.finance.util.ProductApi;
import com.elveza.android.finance.util.ProductFilter;

import java.util.ArrayList;
import java.util.List;

public class FilterResultActivity extends RequestBaseActivity implements NewsRefreshListener {
    private List<FinProductInfo> listFinProductInfo = new ArrayList();
    private PosChange poschange=new PosChange();
    private LayoutInflater mInflater;
    private MyListView mTableView;
    private FinProductInfo finProduct;
    private MyAdapter newAdapter;
    private HttpHandler httpHandler;
    private GTitleBar title;
    /**
     * The three message ids 0x64 to 0x66 are told apart in setDataHandler, and REFRESH_ALL and
     * REFRESH_ADD also travel as the request's msg_id.
     */
    private static final short REFRESH_ADD = 0x66; //下拉加载
    private static final int REFRESH_ALL = 0x65;
    /**
     * This page size goes to ProductApi.getProductUrl on every request.
     */
    private static final int CACHE_DATA_COUNT = 20; //加载的是个数
    private static final int FIRST_INIAL = 0x64;
    private ProductFilter productFiler;
    /**
     * ProductApi.parseProducts updates this in place, and its page, pages, count and size fields
     * drive paging and the result text.
     */
    CountInfo mCountInfo =new CountInfo();
    private TextView txtChangeFilter;
    private TextView txtProductNum;
    @Override
    public void onCreate(Bundle bundle){
        
        // The layout, title bar and inflater are set up before super.onCreate, so any view lookup
        // or row inflation it reaches finds them.
        setContentView(R.layout.ui_filter_result);
        title=(GTitleBar)findViewById(R.id.gTitleBarResult);
        initAppInfo();
        super.onCreate(bundle);
        finProductInfoInit();

    }
    private void initAppInfo(){
        mInflater = LayoutInflater.from(this);
    }
    public void setTitle(){
        title.setLogoInVisible();
        title.setTitleName("筛选结果");
        TextView letfButton=title.getLeftButton();
        letfButton.setText("首页");
        letfButton.setBackgroundResource(R.drawable.titlebar_rightbutton);
        title.setRightButtonVisibility(View.GONE);
        letfButton.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.leftButton:
                    //快速回到产品页
                    MyApp.GoBack.goBackStack.setSize(1);
                    MyApp.GoBack.goBack(FilterResultActivity.this);
                    break;
                case R.id.txt_change_filter:
                    Intent intent = new Intent();
                    // "number" carries the count of rows loaded so far, not
                    // the total in mCountInfo.size.
                    intent.putExtra("number",listFinProductInfo.size());
                    FilterResultActivity.this.setResult(RESULT_OK,intent);
                    MyApp.GoBack.goBack(FilterResultActivity.this);
                    break;
            }

        }
    };
    @Override
    protected void httpCompleted(ResponseInterface resp) {
        // The parsed rows come back as a list, while mCountInfo is updated as a side effect.
        List<FinProductInfo> l=ProductApi.parseProducts(resp,mCountInfo);
       // 设置时间戳
        timeCurrent = TimeManager.getDayInMills();
        SpecialResponse sp = (SpecialResponse) resp;
        // A full refresh swaps in a new list object, so the adapter, which still holds the old
        // list, has to be rebuilt in setDataHandler. An append adds to the list the adapter
        // already holds, so a change notice is enough.
        if (sp.msg_id == REFRESH_ALL) {
            listFinProductInfo = new ArrayList();
            listFinProductInfo.addAll(l);
            // A Handler built with no arguments posts to the thread that created it, which for
            // this field is the thread that builds the activity.
            setDataHandler.sendEmptyMessage(REFRESH_ALL);
        } else if (sp.msg_id == REFRESH_ADD) {
            listFinProductInfo.addAll(l);
            setDataHandler.sendEmptyMessage(REFRESH_ADD);
        }
        // Once the last page has arrived, for example page 5 of 5, the list's header and footer
        // are removed, so no further load is offered.
        if(mCountInfo.pages == mCountInfo.page)
            mTableView.removeHeaderFooter();
    }

    @Override
    protected void initView() {
        txtProductNum = (TextView) findViewById(R.id.txt_product_num);
        txtChangeFilter = (TextView) findViewById(R.id.txt_change_filter);
        txtChangeFilter.setOnClickListener(onClickListener);
        setTitle();
        initListView();
    }

    @Override
    protected void getIntentData() {
        productFiler=(ProductFilter) getIntent().getSerializableExtra("productFiler");
    }

    @Override
    protected void setIntentData() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the same result as the change-filter button. Other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("number",listFinProductInfo.size());
            setResult(RESULT_OK,intent);
            MyApp.GoBack.goBack(FilterResultActivity.this);

        }
        // Back is consumed; every other key gets the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
    private Handler setDataHandler = new Handler(){
        public void handleMessage(Message msg) {
            if (msg.what == FIRST_INIAL) {
                // This branch empties the list and starts over with a fresh CountInfo before
                // calling mTableView.iniList.
                listFinProductInfo.clear();
                newAdapter.notifyDataSetChanged();
                mCountInfo =new CountInfo();
                mTableView.iniList();
            } else if (msg.what == REFRESH_ALL){
                // A new adapter is needed because REFRESH_ALL replaced the list object.
                newAdapter = new MyAdapter(listFinProductInfo);
                mTableView.setAdapter(newAdapter);
                mTableView.onRefreshComplete(null, MyListView.UP);
            }else{
                newAdapter.notifyDataSetChanged();
                mTableView.onRefreshComplete(null, MyListView.DOWN);
            }
            newAdapter.mReset = false;
            // An empty list shows the no-match message. Otherwise the text shows mCountInfo.size,
            // the total reported by the server, which can be larger than the number of rows
            // loaded.
            if (listFinProductInfo.size() == 0){
                txtProductNum.setText("当前没有符合条件的产品");
            }else{
                txtProductNum.setText("已为您筛选出"+mCountInfo.size+"个产品");
            }
            super.handleMessage(msg);
        };};
    private void finProductInfoInit(){
        finProduct = new FinProductInfo();
        finProduct.BankName = "";
        finProduct.Rating = "";
        finProduct.ProductName = "";
        finProduct.MaxIncomeRate = "";
        finProduct.CommissionPeriod = "";
        finProduct.MinSaleAmount = "";
        finProduct.StartDate = "";
        finProduct.EndDate = "";
        finProduct.ProductId = "";
        finProduct.SaleState ="";
        finProduct.IsGuaranteed = "";
    }



    private void sendProductRequest(int page ,int size,int id){
        System.out.println("--->");
        List<SortBean> sortList = new ArrayList<SortBean>();
        SortBean sort = new SortBean();
        // A single sort key is sent: column 4 with SortType false.
        sort.col = 4;
        sort.SortType = false;
        sortList.add(sort);
        SpecialRequest request = new SpecialRequest(ProductApi.getProductUrl(finProduct,
                productFiler, sortList, page, CACHE_DATA_COUNT));
        // The id comes back on the response, and httpCompleted uses it to choose between replacing
        // the list and appending to it.
        request.msg_id = (short) id;
        // This handler is created lazily on first use and kept, unlike httpHandler, which is
        // rebuilt on every resume.
        if(mHttpHandler == null){
            mHttpHandler = new HttpHandler(this,1000);
        }
        mHttpHandler.sendRequest(request);

    }
    public class MyAdapter  extends BaseAdapter{
        List mList;
        boolean mReset =true;
        public MyAdapter(List normalList) {
            mList =normalList;
        }
        public void setReset(boolean reset){
            mReset =reset;
        }
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        /**
         * Index 0 to 4 holds the icons for ratings 1 to 5.
         */
        int[] ratingStar=new int[]{R.drawable.star_1,R.drawable.star_2,R.drawable.star_3,R.drawable.star_4,R.drawable.star_5};
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = mInflater.inflate(R.layout.item_tableview_rightpartrow,
                        parent, false);
            }
            FinProductInfo info = (FinProductInfo) getItem(position);
            ImageView im=(ImageView) view.findViewById(R.id.tvIcon);
            im.setImageResource(BankManager.getBankInfo(info.getBankName()).getResId());
            // The rating string is shifted to a zero-based index, so "3" becomes 2 and shows
            // star_3. Values outside 1 to 5 hide the icon.
            int rating=Integer.parseInt(info.getRating())-1;
            if(rating>=0&&rating<5){
                ImageView im1 = (ImageView) view.findViewById(R.id.imRating);
                im1.setVisibility(View.VISIBLE);
                im1.setImageResource(ratingStar[rating]);
            }else
                ((ImageView) view.findViewById(R.id.imRating)).setVisibility(View.INVISIBLE);
            TextView colView = (TextView) view.findViewById(R.id.tvBankName);
            colView.setText(info.getBankName());
            colView = (TextView) view.findViewById(R.id.tvProductName);
            colView.setText(info.getProductName());
            colView = (TextView) view.findViewById(R.id.tvEarningRate);
            colView.setText(info.getMaxIncomeRateFormat());
            colView = (TextView) view.findViewById(R.id.tvManageDays);
            colView.setText("管理期限:" + info.getCommissionPeriod());
            colView = (TextView) view.findViewById(R.id.tvStartPrice);
            colView.setText("起售:" + info.getMinSaleAmountFormat());
            colView = (TextView) view.findViewById(R.id.tvIsGuaranteed);
            colView.setText(setGuarante(info.IsGuaranteed));
            colView = (TextView) view.findViewById(R.id.tvDate);

            String str_date=null;

            // Sale state "1" shows the sale end date, and any other state shows the start date. A
            // null state leaves str_date null.
            if(info.getSaleState()!=null)
                if(info.getSaleState().equals("1")){
                    String endDate = info.getEndDate();
                    // A date of "-" is shown unchanged. Otherwise it becomes today or tomorrow
                    // when it matches timeCurrent, and a formatted date if not.
                    if(!endDate.equals("-")){
                        if(info.isToday(endDate, timeCurrent))
                            endDate = "今天";
                        else{
                            if(info.isTommorrow(endDate, timeCurrent))
                                endDate = "明天";
                            else
                                endDate = info.getEndDateFormat();
                        }
                    }
                    str_date = "销售截止:"+endDate;}
                else {
                    String startDate = info.getStartDate();
                    if(!startDate.equals("-")){
                        if(info.isToday(startDate, timeCurrent))
                            startDate = "今天";
                        else{
                            if(info.isTommorrow(startDate, timeCurrent))
                                startDate = "明天";
                            else
                                startDate = info.getStartDateFormat();
                        }
                    }
                    str_date = "销售开始:"+startDate;}
            colView.setText(str_date);
            return view;
        }
        private String setGuarante(String isGuaranteed) {
            // Only the exact string "True" gives the guaranteed label; null and every other value
            // give the other label.
            return (isGuaranteed != null && isGuaranteed.equals("True")) ? "保本":
                "不保本";
        }
        private String isNull(String maxIncomeRate) {

            // Null, an empty string and the literal "null" all become "-".
            return (maxIncomeRate == null || maxIncomeRate.equals("")
                    || maxIncomeRate.equals("null")) ? "-" : maxIncomeRate;
        }
    }

    public void initListView() {
        mTableView = (MyListView) findViewById(R.id.tableView1);
        Paint paint = new Paint();
        paint.setTextSize(getResources().getDimensionPixelSize(
                R.dimen.rankinglistrow_text_size_middle));
        // The adapter holds a reference to listFinProductInfo, so appends to that list appear
        // after notifyDataSetChanged.
        newAdapter =  new MyAdapter(listFinProductInfo);
        mTableView.setAdapter(newAdapter);
        mTableView.setOnRefreshListener(this);
        mTableView.setOnItemClickListener(itemClickListener );
    }
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){

        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // List positions count header views, so with one header a tap at position 1 maps to
            // row 0. Taps on the header or footer fall outside the range and are ignored.
            int tempPosition = position-mTableView.getHeaderViewsCount();
            if(tempPosition >=0 && tempPosition < listFinProductInfo.size()){
                Intent intent = new Intent();
                intent.setClass(FilterResultActivity.this,ProductDetail.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("productInfo", listFinProductInfo.get(tempPosition));
                intent.putExtras(bundle);
                // The return record is pushed before startActivity so the detail screen can come
                // back here.
                setGoBack();
                startActivity(intent);}}};
    private TableView.OnTableItemLongClickListener itemLongClickListener = new TableView.OnTableItemLongClickListener() {

        @Override
        public boolean onItemLongClick(boolean isTopRow, AdapterView<?> parent,
                                       View view, int position, long id) {
            return false;
        }
    };

    Long timeCurrent;
    public void setGoBack(){
        Bundle gobackBundle = new Bundle();
        gobackBundle.putBoolean("needClean", true);
        gobackBundle.putString("back2", FilterResultActivity.class.getName());
        MyApp.GoBack.goBackStack.push(gobackBundle);
    }
    private class PosChange implements TableView.OnPositionChangeListener{

        private int mPreviousFirstPosition = 0;
        private Toast mToast;

        public void resetPrePos(){
            mPreviousFirstPosition=0;
        }
        @Override
        public void onChange(int startPosition, int visibleItemCount) {
        }
    }
    @Override
    public void onRefresh() {
        // Pull-down sends REFRESH_ALL starting at page 1, so the reply replaces the whole list
        // instead of appending to it.
        sendProductRequest(1, mCountInfo.count*(mCountInfo.page), REFRESH_ALL);
    }

    @Override
    public void onGetDown() {
        // The page after the last one answered is asked for, so page 2 of 5 asks for page 3; page
        // itself moves only with the reply, so a failed load asks for the same page again. Nothing
        // is sent once page reaches pages.
        if(mCountInfo.page < mCountInfo.pages)
            sendProductRequest(mCountInfo.page + 1,mCountInfo.count, REFRESH_ADD);
    }
    public void sendRequest(RequestInterface request){
        httpHandler.sendRequest(request);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // onPause clears httpHandler, so each resume builds a new one, and the list is reset with
        // iniList.
        if(httpHandler == null){
            httpHandler = new HttpHandler(this);
        }
        mTableView.iniList();
    }

    @Override
    public void onPause() {
        // The handler is stopped and cleared so the next onResume creates a fresh one.
        if(httpHandler != null){
            httpHandler.stop();
            httpHandler = null;
        }
        TimeManager.clean();
        System.gc();
        super.onPause();
    }

    @Override
    public void exception(Exception e,HttpHandler handler) {
        // On failure the refresh indicator is stopped and the header and footer are removed
        // through onRefreshCompleteHandler, requestSuccess is set false, and the exception message
        // is passed to failProgress.
        onRefreshCompleteHandler.sendEmptyMessage(0);
        requestSuccess = false;
        failProgress(e.getMessage());
    }
    Handler onRefreshCompleteHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            mTableView.onRefreshComplete();
            mTableView.removeHeaderFooter();
        }
    };
}
