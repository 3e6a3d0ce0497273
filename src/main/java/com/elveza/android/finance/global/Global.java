/*
 * Process-wide static state shared across screens: the data service connection, stock code lists,
 * a free-list limit and the status bar height.
 */
package com.elveza.android.finance.global;

import com.elveza.android.finance.data.DataManagerServiceConnection;

import java.util.Vector;

public class Global
{
    public static DataManagerServiceConnection dmsc = null;
    public static Vector<String> vecLaterStock = new Vector<String>();
    public static Vector<String> vecFreeStock = new Vector<String>();
    /**
     * Five slots, each null until assigned.
     */
    public static Vector<String>[] vecFreeStockList = new Vector[5];
    
    public static Vector<String[]> SelfStockList = new Vector<String[]>();
    
    public static int maxFreeStockList = 100;
    public static int statusBarHeight;
}
