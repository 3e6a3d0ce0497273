/*
 * Compound row for a "more" screen that inflates item_more into itself and takes its title and
 * icon from XML attributes. A row whose XML text is exactly "账号管理" becomes the account row: its
 * login-name field is shown, and doLoginCondition and doNotLoginCondition switch the title, login
 * name and note between logged-in and logged-out states. On any other row those two calls do
 * nothing. The remaining setters change the icon, the new-tag image, the title, visibility and the
 * background after construction.
 */
package com.elveza.android.finance.ui.more;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.finance.R;

public class MoreListItemView extends LinearLayout {
    /**
     * Set only in initUI from the XML text, and it gates both login-state methods.
     */
    private boolean isAccountManage;
    private View itemView;
    private ImageView icon, new_tag;
    private TextView tv_name, tv_loginName, tv_note;

    public MoreListItemView(Context context) {
        this(context, null);
    }

    public MoreListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context, attrs);
    }

    private void initUI(Context context, AttributeSet attrs) {
        // With attachToRoot true, inflate returns the root, so itemView is this view itself and
        // setBackground changes this view's background.
        itemView = LayoutInflater.from(context).inflate(
                R.layout.item_more, this, true);
        icon = (ImageView) findViewById(R.id.icon);
        tv_name = (TextView) findViewById(R.id.text);
        tv_note = (TextView) findViewById(R.id.note);
        new_tag = (ImageView) findViewById(R.id.new_tag);
        tv_loginName = (TextView) findViewById(R.id.loginName);

        TypedArray typeArray = context.obtainStyledAttributes(attrs,
                R.styleable.MoreListItemView);
        // getText returns null when the attribute is absent, which leaves the layout's default
        // title in place.
        CharSequence text = typeArray.getText(R.styleable.MoreListItemView_text);// 判断是否是“账号管理”
        if (text != null) {
            // Only this exact text marks the account row; on other rows the login-name field keeps
            // the visibility set by the layout.
            if (((String) text).equals("账号管理")) {// 是账号管理
                isAccountManage = true;
                tv_loginName.setVisibility(View.VISIBLE);
            }
            tv_name.setText(text);

        }
        Drawable drawable = typeArray
                .getDrawable(R.styleable.MoreListItemView_icon);
        // When no icon attribute is given the icon is set to GONE, so it takes no space in the
        // row.
        if (drawable != null) {
            icon.setImageDrawable(drawable);
            showIcon();
        } else {
            hideIcon();
        }
        // The typed array goes back to the shared pool, so no attribute can be read from it after
        // this line.
        typeArray.recycle();
    }

    public boolean isAccountManage() {
        return isAccountManage;
    }

    public void doLoginCondition(String userName) {
        if (isAccountManage) {
            // Logged-in state: the title is restored, the user name is shown and the note is
            // removed from the layout.
            tv_name.setText("账号管理");
            tv_loginName.setText(userName);
            tv_note.setVisibility(View.GONE);
        }
    }

    public void doNotLoginCondition() {
        if (isAccountManage) {
            // Logged-out state: the title becomes "登录", the login name reads "未登录" and the note is
            // shown again.
            tv_name.setText("登录");
            tv_loginName.setText("未登录");
            tv_note.setVisibility(View.VISIBLE);
        }
    }

    public void setIconImageResource(int resId) {
        // Only the drawable changes; a row built without an icon attribute stays hidden until
        // showIcon is called.
        icon.setImageDrawable(getResources().getDrawable(resId));
    }

    public void setNewImageResource(int resId) {
        new_tag.setImageResource(resId);
    }

    public void setTextViewText(String text) {
        tv_name.setText(text);
    }

    public void showIcon() {
        icon.setVisibility(View.VISIBLE);
    }

    public void hideIcon() {
        icon.setVisibility(View.GONE);
    }

    public void showNewTag() {
        new_tag.setVisibility(View.VISIBLE);
    }

    public void hideNewTag() {
        // INVISIBLE keeps the tag's space, unlike the GONE used by hideIcon, so the other views do
        // not shift when the tag toggles.
        new_tag.setVisibility(View.INVISIBLE);
    }

    public void setBackground(int resid) {
        itemView.setBackgroundResource(resid);
    }
}
