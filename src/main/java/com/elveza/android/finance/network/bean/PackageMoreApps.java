/*
 * One recommended-app entry. Its text fields are final, and only the icon Bitmap changes. getImg
 * returns null until setImg is called, so an entry can be shown before its icon loads.
 */
package com.elveza.android.finance.network.bean;

import android.graphics.Bitmap;

/**
 * 推荐的其他应用：名称、简介、图标名、下载地址（url1）和包名（url2）
 */
public class PackageMoreApps {
	private final String app_tg;
	private final String desc;
	private final String pic;
	private final String url1;
	private final String url2;
	private Bitmap img;

	public PackageMoreApps(String app_tg, String desc, String pic, String url1, String url2) {
		this.app_tg = app_tg;
		this.desc = desc;
		this.pic = pic;
		this.url1 = url1;
		this.url2 = url2;
	}

	public String getApp_tg() {
		return app_tg;
	}

	public String getDesc() {
		return desc;
	}

	public String getPic() {
		return pic;
	}

	public String getUrl1() {
		return url1;
	}

	public String getUrl2() {
		return url2;
	}

	public Bitmap getImg() {
		return img;
	}

	public void setImg(Bitmap img) {
		this.img = img;
	}
}
