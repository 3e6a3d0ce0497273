/*
 * Shows a title bar and bottom menu, and at creation sends a group of two product requests,
 * logging the parsed response. The time in milliseconds is recorded right after sending, and
 * httpCompleted logs the elapsed time before parsing with ProductApi. It then logs the product
 * count and dumps the fields of the first product. The title's product chooser gets a fixed array
 * of names, and choosing one puts that name into the title text.
 */
package com.elveza.android.finance.activity;

import android.os.Bundle;
import android.util.Log;

import com.elveza.android.finance.R;
import com.elveza.android.finance.base.RequestBaseActivity;
import com.elveza.android.finance.bean.product.FinProductInfo;
import com.elveza.android.finance.network.http.HttpHandler;
import com.elveza.android.finance.network.http.RequestGroup;
import com.elveza.android.finance.network.http.ResponseInterface;
import com.elveza.android.finance.network.http.SpecialRequest;
import com.elveza.android.finance.ui.Interface.ActivityInterface.ProductChoseable;
import com.elveza.android.finance.ui.bottomMenu.BottomMenu;
import com.elveza.android.finance.ui.bottomMenu.ButtomMenuFactory;
import com.elveza.android.finance.ui.titlebar.GTitleBar;
import com.elveza.android.finance.ui.titlebar.TitleFactory;
import com.elveza.android.finance.util.ProductApi;
import com.elveza.android.finance.util.ProductFilter;
import com.elveza.android.finance.util.database.DBHelper;

import java.util.List;

public class TitlebarActivity extends RequestBaseActivity implements ProductChoseable {

    GTitleBar gTB;
    BottomMenu mBottomMenu;
    DBHelper helper;
    /**
     * Send time in milliseconds, set just after the request group is sent and subtracted in
     * httpCompleted to log elapsed time.
     */
    Long atime;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.main);
        gTB =(GTitleBar)findViewById(R.id.TitleBar);
        TitleFactory.setTitle(gTB, TitleFactory.TITLE_TYPE_X, this);
        mBottomMenu = (BottomMenu)findViewById(R.id.bottommenu);
        
        ButtomMenuFactory.setButtomMenu(this, mBottomMenu, 0);
        
        // The request group is sent before `helper` is created; nothing in this class reads
        // `helper`.
        sendProductRequest(1);
        helper = new DBHelper(this);
    }

    @Override
    public void onLeftButtonClick() {

        
    }

    @Override
    public void onRightButtonClick() {
        
    }

    @Override
    public void onTitleClick() {
        
    }

    @Override
    public void onProductChose(int pos) {
        gTB.getTitleNameView().setText(getProductList()[pos]);
    }

    @Override
    public String[] getProductList() {
        return new String[] {"Afghanistan","Albania","Algeria","Afghanistan","Albania","Algeria"};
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

    @Override
    protected void httpCompleted(ResponseInterface resp) {
        Log.e("timeConnection", ""+(System.currentTimeMillis()-atime));
        List<FinProductInfo> infos = ProductApi.parseProducts(resp);
        Log.e("TitlebarActivity-praseSuccess", "size:"+infos.size());
        // Runs at most once, so only the first product is logged; an empty list logs none.
        for(int i = 0;i<1&&i<infos.size();i++){
            Log.e("TitlebarActivity-praseSuccess", "---------------------------------");
            Log.e("TitlebarActivity-praseSuccess", "0ActualIncomeRate:"+infos.get(i).ActualIncomeRate);
            Log.e("TitlebarActivity-praseSuccess", "BankName:"+infos.get(i).BankName);
            Log.e("TitlebarActivity-praseSuccess", "BaseInterestRate:"+infos.get(i).BaseInterestRate);
            Log.e("TitlebarActivity-praseSuccess", "CommissionCurrency:"+infos.get(i).CommissionCurrency);
            Log.e("TitlebarActivity-praseSuccess", "CommissionPeriod:"+infos.get(i).CommissionPeriod);
            Log.e("TitlebarActivity-praseSuccess", "EndDate:"+infos.get(i).getEndDateFormat());
            Log.e("TitlebarActivity-praseSuccess", "IncomeCurrency:"+infos.get(i).IncomeCurrency);
            Log.e("TitlebarActivity-praseSuccess", "IncomeEndDate:"+infos.get(i).IncomeEndDate);
            Log.e("TitlebarActivity-praseSuccess", "IncomeStartDate:"+infos.get(i).IncomeStartDate);
            Log.e("TitlebarActivity-praseSuccess", "IncomeType:"+infos.get(i).IncomeType);
            Log.e("TitlebarActivity-praseSuccess", "IncrementSaleAmount:"+infos.get(i).IncrementSaleAmount);
            Log.e("TitlebarActivity-praseSuccess", "IsGuaranteed:"+infos.get(i).IsGuaranteed);
            Log.e("TitlebarActivity-praseSuccess", "MaxIncomeRate:"+infos.get(i).MaxIncomeRate);
            Log.e("TitlebarActivity-praseSuccess", "MinIncomeRate:"+infos.get(i).MinIncomeRate);
            Log.e("TitlebarActivity-praseSuccess", "MinSaleAmount:"+infos.get(i).MinSaleAmount);
            Log.e("TitlebarActivity-praseSuccess", "ProductId:"+infos.get(i).ProductId);
            Log.e("TitlebarActivity-praseSuccess", "ProductName:"+infos.get(i).ProductName);
            Log.e("TitlebarActivity-praseSuccess", "Rating:"+infos.get(i).Rating);
            Log.e("TitlebarActivity-praseSuccess", "SaleRegion:"+infos.get(i).SaleRegion);
            Log.e("TitlebarActivity-praseSuccess", "StartDate:"+infos.get(i).getStartDateFormat());
            
            Log.e("TitlebarActivity-praseSuccess", "ProductType:"+infos.get(i).ProductType);
            Log.e("TitlebarActivity-praseSuccess", "InvestmentTargets:"+infos.get(i).InvestmentTargets);
            Log.e("TitlebarActivity-praseSuccess", "IsTermination:"+infos.get(i).IsTermination);
            Log.e("TitlebarActivity-praseSuccess", "IsRedeem:"+infos.get(i).IsRedeem);
            Log.e("TitlebarActivity-praseSuccess", "TerminationCondition:"+infos.get(i).getTerminationCondition());
            Log.e("TitlebarActivity-praseSuccess", "RiskWarning:"+infos.get(i).getRiskWarning());
            Log.e("TitlebarActivity-praseSuccess", "IncomeCalcMethod:"+infos.get(i).getIncomeCalcMethod());
            
        }
    }
    
    private void sendProductRequest(int page) {
       // Builds two URLs: a "more" URL for a fixed product id, and a list URL from an empty
       // FinProductInfo with a default ProductFilter. The detail request is added to the group
       // first, and only the list request is given msg_id 1.
       String mUrl2 = ProductApi.getProductMoreUrl("74473");
       FinProductInfo productInfo = new FinProductInfo();
       String mUrl = ProductApi.getProductUrl(productInfo, new ProductFilter());
             SpecialRequest request = new SpecialRequest(mUrl);
             SpecialRequest request2 = new SpecialRequest(mUrl2);
             RequestGroup rp = new RequestGroup((byte) 3);
             rp.addRequest(request2);
             rp.addRequest(request);
             request.msg_id = 1;

   
             // The handler is created only when none exists, so repeated calls reuse the same one.
             if (mHttpHandler == null)
                 mHttpHandler = new HttpHandler(this, 1000);


             mHttpHandler.sendRequest(rp);
             atime = System.currentTimeMillis();
             

     }

}
