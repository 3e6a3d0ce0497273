/*
 * Builds the app's standard title bar: init inflates the gtitlebar layout into this horizontal
 * LinearLayout, and InitViews caches its child views, so every other method depends on
 * construction having finished. The remaining methods are thin setters and getters on those cached
 * views: a centre title, a left button and a left special button, a right button that shares its
 * slot with a progress spinner, an optional second-to-right button, up/down jump arrows, and a
 * page indicator created on demand in the centre area. The spinner, the second button and the
 * special button start hidden and are shown only through their own methods.
 */
package com.elveza.android.finance.ui.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveza.android.finance.R;
import com.elveza.android.finance.ui.Utils.PageIndicator;

public class GTitleBar extends LinearLayout {
    private TextView titleName;
    private TextView mRightButton;
    private TextView leftButton;
    protected ImageView logo;
    private TextView leftSpecialBtn;

    private TextView mSecondToRightButton;
    private ImageView mImageJumpUp;
    private ImageView mImageJumpDown;
    private ProgressBar mProgressBar;

    private PageIndicator pageIndicator;

    ScoreButtonPopManager sPM;

    public GTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public GTitleBar(Context context) {
        super(context);
        this.init(context);
    }

    /**
     * 初始化，设置高度和位置
     */
    private void init(Context context) {
        setMeasuredDimension(LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.titlebar_height));
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.titlebg);

        // This call replaces the titlebg background set just above, so titlebar_bg is the
        // background the bar shows.
        setBackgroundResource(R.drawable.titlebar_bg);

        setWeightSum(1);

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Passing this as the root attaches the inflated children directly to the bar, and it must
        // come before InitViews because findViewById searches those children.
        li.inflate(R.layout.gtitlebar, this);
        this.InitViews();
    }

    /**
     * 初始化控件
     */
    private void InitViews() {
        titleName = (TextView) findViewById(R.id.titleName);
        mRightButton = (TextView) findViewById(R.id.query);
        leftButton = (TextView) findViewById(R.id.leftButton);
        logo = (ImageView) findViewById(R.id.logo);
        leftSpecialBtn = (TextView) findViewById(R.id.leftSpecialBtn);
        // Hidden until setLeftSpecialButton passes a visible value.
        leftSpecialBtn.setVisibility(View.GONE);

        mSecondToRightButton = (TextView) findViewById(R.id.second_to_right);
        // Hidden until setSecondToRightButtonListener is called; setting only its appearance does
        // not show it.
        mSecondToRightButton.setVisibility(View.GONE);

        mImageJumpUp = (ImageView) findViewById(R.id.arrow_jump_up);
        mImageJumpDown = (ImageView) findViewById(R.id.arrow_jump_down);

        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        // The spinner shares the right-hand slot with the right button, so it starts hidden while
        // the button shows.
        mProgressBar.setVisibility(View.GONE);
    }

    public void setLogoInVisible() {
        logo.setVisibility(View.GONE);
    }

    /**
     * Restores the default right side for a bar that is reused: the right button shows in place of
     * a running spinner. The right button listener is cleared so the previous handler no longer
     * fires. The title and left side are left as they are.
     */
    public void reset() {
        mRightButton.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mSecondToRightButton.setVisibility(View.GONE);
        setJumpArrowVisibility(View.GONE);
        mRightButton.setOnClickListener(null);
    }

    public void setJumpUpOnClickListener(OnClickListener listener) {
        mImageJumpUp.setOnClickListener(listener);
    }

    public void setJumpDownClickListener(OnClickListener listener) {
        mImageJumpDown.setOnClickListener(listener);
    }

    public void setJumpArrowVisibility(int visibility) {
        mImageJumpDown.setVisibility(visibility);
        mImageJumpUp.setVisibility(visibility);
    }

    /**
     * The cast requires this button to sit in a RelativeLayout in gtitlebar. The margin changes
     * the params object the button already holds and is applied when the button is next laid out.
     */
    public void setSecondToRightButtonAppearence(int resid, String text, int rightMargin) {
        mSecondToRightButton.setBackgroundResource(resid);
        mSecondToRightButton.setText(text);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSecondToRightButton.getLayoutParams();
        params.rightMargin = rightMargin;
    }

    /**
     * Attaching a listener is also what makes this button visible.
     */
    public void setSecondToRightButtonListener(OnClickListener listener) {
        mSecondToRightButton.setVisibility(View.VISIBLE);
        mSecondToRightButton.setOnClickListener(listener);
    }

    public void setSecondToRightButtonClickable(boolean clickable) {
        mSecondToRightButton.setClickable(clickable);
    }

    /**
     * Shows the right button again in place of the spinner, reversing startProgressbar.
     */
    public void stopProgressbar() {
        mRightButton.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Leaves the right-hand slot empty: neither the button nor the spinner shows.
     */
    public void stopProgressbarAndHideRightButtons() {
        mRightButton.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Swaps the right button out for the spinner until one of the stop methods or reset runs.
     */
    public void startProgressbar() {
        mRightButton.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Passing 0 as the drawable selects the default backbg background.
     */
    public void setLeftSpecialButton(String text, OnClickListener listener, int visiable) {
        setLeftSpecialButton(text, 0, listener, visiable);
    }

    public void setLeftSpecialButton(String text, int drawableRes, OnClickListener listener, int visiable) {
        leftSpecialBtn.setText(text);
        // Any value of 0 or below falls back to backbg, so callers cannot clear the background
        // through this method.
        leftSpecialBtn.setBackgroundResource(drawableRes <= 0 ? R.drawable.backbg : drawableRes);
        leftSpecialBtn.setVisibility(visiable);
        leftSpecialBtn.setOnClickListener(listener);
    }

    /**
     * 隐藏搜索按钮
     */
    public void hideQueryStock() {
        mRightButton.setVisibility(View.GONE);
    }

    public TextView getRightButton() {
        return mRightButton;
    }

    public void setRightButtonVisibility(int visibility) {
        mRightButton.setVisibility(visibility);
    }

    /**
     * 设置左侧按钮是否显示
     *
     * @param visibility visibility
     */
    public void setLeftButtonVisibility(int visibility) {
        leftButton.setVisibility(visibility);
    }

    public TextView getLeftButton() {
        return leftButton;
    }

    /**
     * 设置标题
     *
     * @param name
     */
    public void setTitleName(String name) {
        titleName.setText(name);
    }

    public void setTitleNameListener(OnClickListener c) {
        titleName.setOnClickListener(c);
    }

    public String getTitleName() {
        return titleName.getText().toString();
    }

    public TextView getTitleNameView() {
        return titleName;
    }

    public void setNameSize(float size) {
        titleName.setTextSize(size);
    }

    /**
     * 设置右侧按钮
     *
     * @param bg_resId 背景id
     * @param text     按钮上的文字
     * @param listener 点击监听
     */
    public void setCustomRightButton(int bg_resId, String text, View.OnClickListener listener) {
        mRightButton.setBackgroundResource(bg_resId);
        mRightButton.setGravity(Gravity.CENTER);
        mRightButton.setText(text);
        mRightButton.setOnClickListener(listener);
    }

    public void setCustomRightButton(String text, View.OnClickListener listener) {
        mRightButton.setText(text);
        mRightButton.setOnClickListener(listener);
    }

    /**
     * Runs whichever listener was set last by setCustomRightButton, setSearchButtonListener or
     * reset.
     */
    public void performClickRightButton() {
        mRightButton.performClick();
    }

    public void setSearchButtonListener(View.OnClickListener iListener) {
        mRightButton.setOnClickListener(iListener);
    }

    public void setDropDownSwitchVisibility(int visibility) {
    }

    /**
     * The indicator is created once and reused on later calls. For a positive count it is placed
     * as the child at index 1 of center_part, replacing any view already there, so repeated calls
     * keep a single indicator in that slot. A count of 0 or less only hides it.
     */
    public void setPageCount(int count) {
        if (pageIndicator == null) {
            pageIndicator = new PageIndicator(getContext());
        }
        if (count > 0) {
            pageIndicator.setPageCount(count);
            LinearLayout centerPart = (LinearLayout) findViewById(R.id.center_part);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Converts 2sp to pixels with the display metrics, e.g. a scaled density of 3 gives a
            // 6-pixel top margin.
            params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 2, getResources().getDisplayMetrics());
            pageIndicator.setLayoutParams(params);

            if (centerPart.getChildCount() <= 1) {
                centerPart.addView(pageIndicator);
            } else {
                centerPart.removeViewAt(1);
                centerPart.addView(pageIndicator);
            }
        } else {
            pageIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * setPageCount must have run first, because that is where pageIndicator is created.
     */
    public void setCurrentPage(int index) {
        pageIndicator.setCurrentPage(index);
    }

}
