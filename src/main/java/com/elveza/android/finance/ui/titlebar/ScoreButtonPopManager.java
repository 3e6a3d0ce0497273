/*
 * Drives a drop-down PopupWindow anchored under a title-bar button, in one of two forms chosen by
 * the constructor: a single-choice list of strings drawn by ProductChooseAdapter, or, for type 3,
 * a panel of bank check boxes with a no-limit radio button and OK and more-choice buttons.
 * OnBaseButtonClick toggles the popup and tracks its anchor in current, and closePlatte is the
 * shared exit that dismisses the popup and clears that anchor. Callers build the manager,
 * optionally restore an earlier choice with setCacheData or setCacheDataType012, and then attach
 * callbacks; a list selection or the OK button reports through those callbacks and closes the
 * popup.
 */
package com.elveza.android.finance.ui.titlebar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elveza.android.finance.R;
import com.elveza.android.finance.activity.ProductMainActivity;
import com.elveza.android.finance.ui.Interface.BaseInterface.MiddleTitleListExpandable;
import com.elveza.android.finance.ui.Interface.NormalInterface.ScoreButtonManager;
import com.elveza.android.finance.ui.Utils.Utils;

import java.util.ArrayList;

public class ScoreButtonPopManager implements ScoreButtonManager {
    private PopupWindow mPopupWindow;
    ListView ls;
    /**
     * Anchor view of the open popup, or null when OnBaseButtonClick considers it closed.
     */
    View current = null;
    int height;
    int width;
    int type;

    /**
     * Reused by the OK handler: the same list instance goes to every clickBankOK call and is
     * cleared on the next press.
     */
    private ArrayList<String> banks = new ArrayList<String>();
    /**
     * Paired index by index with strBanks: the constructor labels box i with strBanks[i], and both
     * arrays hold seven entries.
     */
    private int[] bankids = new int[]{R.id.bankZS, R.id.bankJT, R.id.bankPF, R.id.bankZG, R.id.bankSH, R.id.bankJS,
            R.id.bankNY};
    private CheckBox[] bankchoice = new CheckBox[bankids.length];
    String[] strBanks = {"工商银行", "农业银行", "建设银行", "中国银行", "交通银行", "招商银行", "中信银行"};

    Context c;

    private RadioButton rbBankNoLimit;
    Button btnBankOK, btnMoreChoice;
    ProductChooseAdapter pcAdapter;

    /**
     * Index of the highlighted list row. It defaults to 0, so the first row is highlighted until
     * setCacheDataType012 changes it.
     */
    int ticked;

    /**
     * List form with a fixed 90x150dp size. type stays 0 here, so the adapter still applies its
     * tick styling.
     */
    public ScoreButtonPopManager(Context c, String[] listitem) {
        this.c = c;
        View popupView = ((LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.slidelistitemplatte, null);
        ls = (ListView) popupView.findViewById(R.id.list);
        ls.setAdapter(new ProductChooseAdapter(c, listitem));
        ivTitleUp = (ImageView) popupView.findViewById(R.id.iv_title_filter_head);
        height = Utils.dip2px(c, 150);
        width = Utils.dip2px(c, 90);
        mPopupWindow = new PopupWindow(popupView, width, height);
        // Focusable plus outside-touchable with a background drawable lets a touch outside the
        // popup or the back key dismiss it.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    private ImageView ivTitleUp;

    /**
     * A type of 3 builds the bank panel; any other value builds the list form sized by its item
     * count.
     */
    public ScoreButtonPopManager(Context c, String[] listitem, int type) {
        this.type = type;
        this.c = c;
        System.out.println("type--------->" + type);
        View popupView;
        if (type == 3) {
            popupView = ((LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.pop_banks, null);
            for (int i = 0; i < bankids.length; i++) {
                CheckBox cbx = (CheckBox) popupView.findViewById(bankids[i]);
                cbx.setText(strBanks[i]);
                bankchoice[i] = cbx;
            }
            btnBankOK = (Button) popupView.findViewById(R.id.btnOK);
            btnMoreChoice = (Button) popupView.findViewById(R.id.btnMoreChoice);
            rbBankNoLimit = (RadioButton) popupView.findViewById(R.id.bankNoLimit);
            height = Utils.dip2px(c, 213);
            width = Utils.dip2px(c, 220);
        } else {
            popupView = ((LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.slidelistitemplatte, null);
            pcAdapter = new ProductChooseAdapter(c, listitem);
            ls = (ListView) popupView.findViewById(R.id.list);
            ls.setAdapter(pcAdapter);

            // Height grows by 40dp per row, e.g. five items give 200dp before conversion to
            // pixels.
            height = Utils.dip2px(c, listitem.length * 40);
            width = Utils.dip2px(c, 120);

            ivTitleUp = (ImageView) popupView.findViewById(R.id.iv_title_filter_head);
        }

        mPopupWindow = new PopupWindow(popupView, width, height);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // This transparent drawable replaces the BitmapDrawable set just above.
        mPopupWindow.setBackgroundDrawable(dw);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        mPopupWindow.setOnDismissListener(onDismissListener);
    }

    /**
     * popupwindow是否显示
     *
     * @return
     */
    public boolean isShowing() {
        return mPopupWindow == null ? false : mPopupWindow.isShowing();
    }

    public void setPopupWindowWidth(int width) {
        if (mPopupWindow != null) {
            mPopupWindow.setWidth(width);
        }
    }

    /**
     * 记忆上次的选择
     *
     * @param banks
     */
    public void setCacheData(ArrayList<String> banks) {
        // Only for the type-3 panel, where rbBankNoLimit exists. An empty list checks the no-limit
        // radio. Otherwise each box whose label matches a cached name is checked, names with no
        // box are ignored, and unmatched boxes keep their current state.
        if (banks.size() == 0) {
            rbBankNoLimit.setChecked(true);
        } else {
            for (int i = 0; i < bankchoice.length; i++) {
                for (int j = 0; j < banks.size(); j++) {
                    if (banks.get(j).equals(bankchoice[i].getText())) {
                        bankchoice[i].setChecked(true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 记忆上次的选择
     * @param t
     */
    public void setCacheDataType012(int t) {
        // Requires pcAdapter, which only the three-argument constructor creates, with a type other
        // than 3. Notifying the adapter redraws the rows so getView moves the highlight to row t.
        System.out.println("tick:" + t);
        this.ticked = t;
        pcAdapter.notifyDataSetChanged();
    }

    /**
     * A popup dismissed by an outside touch or the back key counts as closed, so the next tap
     * opens it again.
     */
    @Override
    public void OnBaseButtonClick(View v) {
        if (current == null || !mPopupWindow.isShowing()) {
            current = v;
            Rect r = new Rect();
            v.getGlobalVisibleRect(r);
            // Centres the popup under the anchor, e.g. a 300px button and a 200px popup give an x
            // offset of 50.
            Point p = new Point((v.getWidth() - mPopupWindow.getWidth()) / 2, 0);
            openPlatte(p, v);
        } else if (v == current) {
            closePlatte();
        } else {
            closePlatte();
            // closePlatte has set current to null, so this call takes the first branch and reopens
            // the popup under the new anchor.
            OnBaseButtonClick(v);
        }
    }

    @Override
    public void OnMove() {
        closePlatte();
    }

    private void closePlatte() {
        System.out.println("------------------------>");
        mPopupWindow.dismiss();
        current = null;
    }

    private void openPlatte(Point p, View v) {
        mPopupWindow.showAsDropDown(v, p.x, p.y);
    }

    /**
     * Needs ls, which exists only in the list form.
     */
    public void setOnListItemClickListener(final MiddleTitleListExpandable p) {
        ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                p.onProductChose(position);
                closePlatte();
            }

        });
    }

    public void setOnPopViewItemClickListener(final ProductMainActivity.PopViewItemClick p) {
        // The type given to the constructor decides which widgets get listeners: the bank panel
        // controls for 3, the list rows otherwise.
        if (type == 3) {
            btnBankOK.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only the boxes checked now are reported, however often OK is pressed.
                    banks.clear();
                    for (int i = 0; i < bankchoice.length; i++) {
                        if (bankchoice[i].isChecked()) banks.add(bankchoice[i].getText().toString());
                    }
                    p.clickBankOK(banks);

                    closePlatte();
                }

            });

            btnMoreChoice.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    p.clickBankMoreChoice();

                    // The Handler posts to the calling thread's looper and closes the popup 500 ms
                    // after the more-choice callback has run.
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        public void run() {
                            closePlatte();
                        }
                    }, 500);
                }

            });

            rbBankNoLimit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking no-limit unchecks every bank box. Each box's own listener then
                    // fires, and once the last box is off it finds no selection and re-checks the
                    // radio, which is already checked.
                    if (isChecked) {
                        for (int i = 0; i < bankchoice.length; i++) {
                            bankchoice[i].setChecked(false);
                        }
                    }
                    if (Utils.isSDKVersion3()) {
                        rbBankNoLimit.invalidate();
                        for (int k = 0; k < bankchoice.length; k++) {
                            bankchoice[k].invalidate();
                        }
                        return;
                    }

                }
            });

            for (int i = 0; i < bankchoice.length; i++) {
                bankchoice[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Keeps the radio and the boxes exclusive while never leaving both empty:
                        // checking any box clears no-limit, and unchecking the last checked box
                        // turns no-limit back on. For example, with only one box checked,
                        // unchecking it re-checks the radio.
                        if (isChecked) {
                            rbBankNoLimit.setChecked(false);
                        }
                        boolean noSelection = true;
                        for (int j = 0; j < bankchoice.length; j++) {
                            if (bankchoice[j].isChecked()) {
                                noSelection = false;
                                break;
                            }
                        }
                        if (noSelection) {
                            rbBankNoLimit.setChecked(true);
                        }
                        if (Utils.isSDKVersion3()) {
                            rbBankNoLimit.invalidate();
                            for (int k = 0; k < bankchoice.length; k++) {
                                bankchoice[k].invalidate();
                            }
                            return;
                        }
                    }
                });
            }
        } else {
            ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    p.clickItem(position);
                    closePlatte();
                }

            });

        }
    }

    static class ViewHolder {
        TextView groupItem;
        ImageView ivTick;
        LinearLayout llTitle;
    }

    /**
     * 筛选类型引导条目
     */
    private class ProductChooseAdapter extends BaseAdapter {

        private Context context;
        private String[] list;

        public ProductChooseAdapter(Context context, String[] list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.length;
        }

        @Override
        public Object getItem(int position) {
            return list[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Recycled rows keep their ViewHolder as the tag, so inflation and findViewById run
            // once per row view.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.group_item_view, null);

                holder = new ViewHolder();
                convertView.setTag(holder);

                holder.groupItem = ((TextView) convertView.findViewById(R.id.groupItem));
                holder.llTitle = (LinearLayout) convertView.findViewById(R.id.llfilter);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.groupItem.setText(list[position]);
            // Tick styling applies only in the list form, which has ivTitleUp.
            if (type != 3) {
                System.out.println("position:" + position + " ticked:" + ticked);
                if (position == ticked) {
                    holder.groupItem.setTextColor(context.getResources().getColor(R.color.finance_title));
                    // The header image switches to its selected version only when the first row is
                    // selected. In a one-item list, position 0 is both first and last and takes
                    // this top branch; with three items and ticked at 2, the row gets the bottom
                    // background and the header stays unselected.
                    if (position == 0) {
                        convertView.setBackgroundResource(R.drawable.filter_top_select);
                        ivTitleUp.setImageResource(R.drawable.title_filter_head_select);
                    } else if (position == list.length - 1) {
                        convertView.setBackgroundResource(R.drawable.filter_bottom_select);
                        ivTitleUp.setImageResource(R.drawable.title_filter_head_unselect);
                    } else {
                        convertView.setBackgroundResource(R.drawable.filter_middle_select);
                        ivTitleUp.setImageResource(R.drawable.title_filter_head_unselect);
                    }
                } else {
                    // Every row other than ticked is reset to the unselected colour and
                    // background, because a recycled view may carry the selected styling from
                    // another position.
                    holder.groupItem.setTextColor(context.getResources().getColor(R.color.gray_finance));
                    if (position == 0) {
                        convertView.setBackgroundResource(R.drawable.filter_top_unselect_btn);
                    } else if (position == list.length - 1) {
                        convertView.setBackgroundResource(R.drawable.filter_bottom_unselect_btn);
                    } else {
                        convertView.setBackgroundResource(R.drawable.filter_middle_unselect_btn);
                    }
                }
            }
            return convertView;
        }
    }

}
