/*
 * Resolves a stock code and name to a Stock and opens the GubaStockGroupInfo screen with it. One
 * shared instance opens the local stock database unless StockTableUpdater reports an update in
 * progress, in which case it registers a handler that retries opening when the update finishes.
 * queryStock looks up the code in that database, picks a match and passes it to enterGubaList,
 * which builds and starts the Intent; without an open database it only logs.
 */
package com.elveza.android.finance.ui.Utils;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elveza.android.finance.activity.GubaStockGroupInfo;
import com.elveza.android.finance.activity.MyApp;
import com.elveza.android.stockquery.StockQueryHelper;
import com.elveza.android.stockquery.StockTableUpdater;

import java.util.Iterator;
import java.util.List;

public class InfoGubaTrans {
    static InfoGubaTrans mInfogubatrans;
    private SQLiteDatabase database;
    /**
     * Mirrors whether database is open; it is set at the end of each initDataBase call and read by
     * queryStock to choose between a lookup and logging.
     */
    private boolean isDataBaseAvailable;
    Context c;

	/**
	 * Creates the instance on the first call only, so the Context passed on later calls is
	 * ignored.
	 */
	public static InfoGubaTrans getInstance(Context mContext) {
		if (mInfogubatrans == null) {
			mInfogubatrans = new InfoGubaTrans(mContext);
		}
		return mInfogubatrans;
	}
	
    public InfoGubaTrans(Context c) {
  
        this.c = c;
        initDataBase();
    }
    
    /**
     * During an update the database is left alone, and a Handler is registered whose message
     * re-runs this method; once no update is running, the handler is cleared so it does not fire
     * again.
     */
    private void initDataBase() {
        // sqlite数据库初始化
        StockTableUpdater updater = StockTableUpdater.getInstance(c);
        boolean isInUpdate = updater.isInUpdate();
        if (!isInUpdate) {
            // Opening only when the database is absent or closed avoids a second connection when
            // the finish handler re-runs this method.
            if (database == null || !database.isOpen()) {
                database = StockQueryHelper.openDatabase(c);
            }
            updater.setOnFinishUpdateHandler(null);
        } else {
            updater.setOnFinishUpdateHandler(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    initDataBase();
                    super.handleMessage(msg);
                }
            });
        }
        if (database == null || !database.isOpen()) {
            isDataBaseAvailable = false;
        } else {
            isDataBaseAvailable = true;
        }
    }


    /**
     * 查询股票。获取股票，情况包括，无结果，多结果
     */
    public void queryStock(String cId, String cName,Context mContext) {
    	// st is the fallback used when no single stock is chosen; for example, cId "000001" and
    	// cName "pa" give code "Guba000001" and name "PA", and cName must not be null.
    	Stock st = new Stock("Guba" + cId, cName.toUpperCase(), MyApp.getMyApp());
        // query
        if (isDataBaseAvailable) {
            List<StockQueryHelper.QueryResult> stockList = StockQueryHelper.queryStock(database, cId);
            // A single hit is used whatever its name, unless its code starts with BI or BK, in
            // which case the fallback screen opens with stock null.
            if (stockList.size() == 1) {
                StockQueryHelper.QueryResult qr = stockList.get(0);
                // 如果查询结果只有板块指数
                if (qr.code.startsWith("BI") || qr.code.startsWith("BK")) {
        			enterGubaList(null, st, mContext);
                    return;
                }
                // 单个结果。如000001，这时也要匹配到股票
                else {
                    Stock stock = new Stock(qr.code, qr.name, MyApp.getMyApp());
        			enterGubaList(stock, st, mContext);
                    return;
                }
            } else {

                // With zero or several hits, the first hit whose name equals cName exactly, case
                // included, decides the result; if none matches, including an empty result, the
                // fallback path runs.
                for (Iterator<StockQueryHelper.QueryResult> iterator = stockList.iterator(); iterator
                        .hasNext();) {
                    StockQueryHelper.QueryResult qr = iterator.next();
                    // 有重名，出现“000001上证指数和平安银行”这类情况
                    if (qr.name.equals(cName)) {
                        if (qr.code.startsWith("BI") || qr.code.startsWith("BK")) {
                			enterGubaList(null, st, mContext);
                            return;
                        } else {
                            Stock stock = new Stock(qr.code, qr.name, MyApp.getMyApp());
                			enterGubaList(stock, st, mContext);
                            return;
                        }
                    }
                }
                // 真正的匹配不到
			    enterGubaList(null, st, mContext);
				return;
            }
        }
        // need sendrequest
        else {
            // Without a database no screen opens, and the call only logs.
            Log.e("error", getClass().getName() + ":queryStock need sendRequest");
        }
    }
    
	/**
	 * A non-null stock takes priority and is sent with ScreenType 0, but the screen opens only if
	 * checkHasFuncGuba returns true; otherwise st goes with ScreenType 2, and both paths add
	 * whichscreen 0 and pageId "1".
	 */
	public void enterGubaList(Stock stock, Stock st, Context mContext) {
		Intent itemintent = new Intent();
		itemintent.setClass(mContext, GubaStockGroupInfo.class);
		itemintent.putExtra("whichscreen", 0);
		if (stock != null) {
			// Renames the passed Stock in place before the check below, so the caller's object
			// changes even when no screen opens.
			stock.setStockName(stock.getStockName().toUpperCase());
			itemintent.putExtra("stock", stock);
			itemintent.putExtra("ScreenType", 0);
			if (!stock.checkHasFuncGuba()) {
				return;
			}
		} else	{// 没有匹配到股票的代码
			itemintent.putExtra("stock", st);	// 用精确搜索的内容作为跳转结果
			itemintent.putExtra("ScreenType", 2);
		}
		itemintent.putExtra("pageId","1");
		mContext.startActivity(itemintent);
	}    
}
