/*
 * Provides a title bar for product screens with a back button, a comment button and a title text,
 * all inflated from product_title by the XML constructor. The back button hands the press to the
 * hosting activity. The comment button records the current activity on MyApp.GoBack's stack and
 * then opens the finance news list.
 */
package com.elveza.android.finance.ui.titlebar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.finance.R;
import com.elveza.android.finance.activity.MyApp;
import com.elveza.android.finance.activity.information.FinanceNewsListAcitivity;
import com.elveza.android.finance.base.BaseActivity;

public class ProductTitleBar extends LinearLayout implements View.OnClickListener {

    private Button btnBack;
    private Button btnComment;
    private TextView txtTitle;
    private Context context;

    /**
     * Only the attribute-set constructor inflates and wires the views, so a bar built with this
     * one has no buttons or title view.
     */
    public ProductTitleBar(Context context) {
        super(context);
        this.context = context;
    }

    public ProductTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.product_title, this);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnComment = (Button) findViewById(R.id.btnComment);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        // 设置返回及评论按钮事件
        btnBack.setOnClickListener(this);
        btnComment.setOnClickListener(this);
    }

    public void setTitle(String title) {
        txtTitle.setText(title);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();

        switch (v.getId()) {
            case R.id.btnBack:
                ((Activity) context).onBackPressed();
                break;
            case R.id.btnComment:
                intent.setClass(context, FinanceNewsListAcitivity.class);
                // The return entry is pushed before the news list starts, so it is already on the
                // stack when that screen opens.
                setGoBack();
                context.startActivity(intent);
                break;
        }
    }

    public void setGoBack() {
        Bundle gobackBundle = new Bundle();
        // Stores the current activity's class name under "back2", and requires the context to be a
        // BaseActivity.
        gobackBundle.putString("back2", ((BaseActivity) context).getClass().getName());

        // initialize is called on the stack before each push.
        MyApp.GoBack.initialize();
        MyApp.GoBack.goBackStack.push(gobackBundle);
    }

}
