/*
 * Adapter that shows a list of PackageMoreApps as rows, each with a tag text, a description and an
 * optional bitmap icon. setList replaces the whole list, and getView reads it once per row.
 * getView inflates a new row or reuses a recycled one, fills it, and gives it a background from
 * getResId. getResId picks that background by the row's place in the list, so a lone row, the
 * first row, the last row and the middle rows each get their own drawable.
 */
package com.elveza.android.finance.ui.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elveza.android.finance.R;
import com.elveza.android.finance.network.bean.PackageMoreApps;

import java.util.ArrayList;
import java.util.List;

public class MoreAppListAdatper extends BaseAdapter
{
    /**
     * Starts empty, but setList can store null, and getCount then reports zero rows.
     */
    List<PackageMoreApps> mList = new ArrayList<PackageMoreApps>();

    private final LayoutInflater mInflater;

    public MoreAppListAdatper(Context context)
    {
        // Cache the LayoutInflate to avoid asking for a new one each time.
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return (mList == null) ? 0 : mList.size();
    }

    public void setList(List<PackageMoreApps> list)
    {
        // The caller's list reference is kept as it is, so later changes made through that
        // reference show up in the rows.
        this.mList = list;
    }

    @Override
    public Object getItem(int position)
    {
        return (mList == null) ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        PackageMoreApps info = mList.get(position);
        // The background is chosen for every bind, not only on inflation, so a recycled row takes
        // the shape of its new position.
        int backResID = getResId(position);

        View view = null;
        // convertView is a row the list hands back for reuse; inflating with attachToRoot false
        // leaves attaching the row to the list.
        if (convertView == null)
        {
            view = mInflater.inflate(R.layout.more_app_list_layout, parent, false);
        } else
        {
            view = convertView;
        }
        view.setBackgroundResource(backResID);

        // bind data to the views
        TextView appTagView = (TextView) view.findViewById(R.id.app_tag);
        TextView desTextview = (TextView) view.findViewById(R.id.text_description);
        appTagView.setText(info.getApp_tg());
        desTextview.setText(info.getDesc());
        ImageView imageView = (ImageView) view.findViewById(R.id.square_icon);
        if (info.getImg() != null)
        {
            imageView.setImageBitmap(info.getImg());
        } else
        {
            // A recycled row must not keep the icon of the app it showed before.
            imageView.setImageDrawable(null);
        }
        return view;
    }

    public int getResId(int index)
    {

        // Example: with three items, index 0 gets list_above_bg, index 2 gets list_below_bg and
        // index 1 keeps list_mid_bg; with one item it is more_list_bg; with an empty list the
        // default stays.
        int backResID = R.drawable.list_mid_bg;

        if (mList.size() == 1)
        {
            backResID = R.drawable.more_list_bg;
        } else if (mList.size() >= 2)
        {
            if (index == 0)
            { // 第一条记录
                backResID = R.drawable.list_above_bg;
            } else if (index == mList.size() - 1)
            {// 最后一条记录
                backResID = R.drawable.list_below_bg;
            }
        }

        return backResID;
    }

}
