/*
 * Renders list rows from a list of maps into the listitem2 layout, reading the title, info,
 * author, id and isClicked entries of each map. getView fills three text views and colors them
 * gray and blue_clicked when the row counts as clicked, and white and blue_unclicked otherwise. A
 * row counts as clicked by its own isClicked entry or, when that entry is absent, by its id
 * appearing in clickedIds.
 */
package com.elveza.android.finance.ui.Utils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.elveza.android.finance.R;

import java.util.List;
import java.util.Map;

public class GubaListItemAdapter extends SimpleAdapter {
	LayoutInflater mInflater;
	/**
	 * Ids of rows already opened: a row whose id equals any non-null entry here is drawn as
	 * clicked, and a null or empty array matches no row.
	 */
	String []clickedIds;
	private List<Map<String, Object>> data;	// 数据源
	/**
	 * Scratch flag shared across getView calls; it is set per row and reset to false before
	 * returning, so a clicked row does not tint the next one.
	 */
	private Boolean isClicked = false;
	
	public GubaListItemAdapter(Context context,
			List<Map<String, Object>> data, int resource,String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		mInflater = LayoutInflater.from(context);
		this.data = data;
	}
	
	/**
	 * Counts from the list passed in, so a null list gives an empty list view rather than failing.
	 */
	public int getCount() {
		return data != null? data.size():0;
	}
	
	/**
	 * Returns the position itself, not the row map, so callers needing the data must index the
	 * list they passed in.
	 */
	public Object getItem(int position) {
		return position;
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row view when one is given; every text and color is set below, so
		// nothing from the previous row survives.
		if (convertView == null) {
			// 通过页面加载数据
			// 如果没有的话，则一般是加载一个xml文件作为list的一个item(行数据)
			convertView = mInflater.inflate(R.layout.listitem2, null);
		}
		TextView titleView = (TextView) convertView.findViewById(R.id.listitem_title2);
		TextView contentView = (TextView) convertView.findViewById(R.id.listitem_content2);
		TextView authorView = (TextView) convertView.findViewById(R.id.listitem_content3);
		// The title and info entries must be present, since toString is called on them directly.
		String contentStr = data.get(position).get("title").toString();
		System.out.println("titleView = " + titleView + ", contentStr = " + contentStr);
		titleView.setText(contentStr);
		contentView.setText(data.get(position).get("info").toString());
		String author = "";
		// A null or empty author leaves the author line blank, so a recycled view never keeps the
		// previous row's author.
		if (data.get(position).get("author") != null && !(data.get(position).get("author").equals("")))
			author = data.get(position).get("author").toString();
		authorView.setText(author);
		// An explicit "isClicked" entry overrides matching the row id against clickedIds.
		if (data.get(position).get("isClicked") != null)
			isClicked = (Boolean)data.get(position).get("isClicked");
		else {
			// The id entry must be a String or absent; a null id matches nothing, because equals
			// is called on the clickedIds element.
			String articleId = (String)data.get(position).get("id");
			if (clickedIds != null && clickedIds.length > 0) {
				for (int i = 0; i < clickedIds.length; i++) {
					if (clickedIds[i] != null && clickedIds[i].equals(articleId)) {
						isClicked = true;
						break;
					}
				}
			}			
		}
		if (isClicked) {
			titleView.setTextColor(Color.GRAY);
			contentView.setTextColor(convertView.getResources().getColor(R.color.blue_clicked));
			authorView.setTextColor(convertView.getResources().getColor(R.color.blue_clicked));
		} else {
			titleView.setTextColor(Color.WHITE);
			contentView.setTextColor(convertView.getResources().getColor(R.color.blue_unclicked));
			authorView.setTextColor(convertView.getResources().getColor(R.color.blue_unclicked));
		}
		isClicked = false;
		return convertView;
	}
	
}
