/*
 * Downloads a recommended-apps list and its icons on a worker thread into the app's files
 * directory, and reads them back later. query turns the stored JSON list into PackageMoreApps
 * objects, and getBitmap decodes every file in the icon directory, keyed by file name. Each icon
 * is written before the list, so a new list replaces the old one only after all of its icons were
 * saved. Any failure on the way leaves the previous list in place and is only printed.
 */
package com.elveza.android.finance.update;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elveza.android.finance.network.bean.PackageMoreApps;
import com.elveza.android.finance.network.http.Connector;
import com.elveza.android.finance.util.FileOperation;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 其他应用推荐：从服务器下载列表和图标，存在手机上（files/moreapps.json 和 files/moreapps/图标名）
 */
public class MoreAppInfoHelper {
	public static final String HOST = "http://apps.finance.example/";
	private static MoreAppInfoHelper instance;
	private final File listFile;
	private final File picDir;

	private MoreAppInfoHelper(Context context) {
		listFile = new File(context.getFilesDir(), "moreapps.json");
		picDir = new File(context.getFilesDir(), "moreapps");
	}

	public static synchronized MoreAppInfoHelper getInstance(Context context) {
		if (instance == null) {
			instance = new MoreAppInfoHelper(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 在另一线程上下载列表和其中的图标
	 */
	public void downloadMoreAppInfo() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// The raw bytes are kept, so exactly what was downloaded is written to
					// listFile at the end.
					byte[] list = new Connector().request(HOST + "moreapps", null, 10000);
					JSONArray apps = new JSONArray(new String(list, "UTF-8"));
					picDir.mkdirs();
					for (int i = 0; i < apps.length(); i++) {
						String pic = apps.getJSONObject(i).getString("pic");
						// Each entry's pic value is both the icon's file name and its path on the
						// server; a missing pic key throws and stops the loop before the list is
						// saved.
						save(new File(picDir, pic), new Connector().request(HOST + "moreapps/" + pic, null, 10000));
					}
					save(listFile, list);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Replaces the file's whole content with data; an IOException goes to the caller.
	 */
	private static void save(File file, byte[] data) throws java.io.IOException {
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
	}

	/**
	 * 存在手机上的列表；还没有下载时为空表
	 */
	public List<PackageMoreApps> query() {
		List<PackageMoreApps> list = new ArrayList<PackageMoreApps>();
		try {
			FileOperation file = new FileOperation();
			file.setFileName(listFile.getPath());
			// getContent returns an empty string when the file can't be read, which JSONArray
			// rejects, so the catch gives an empty list. A bad entry ends parsing, and the entries
			// read before it are kept.
			JSONArray apps = new JSONArray(file.getContent());
			for (int i = 0; i < apps.length(); i++) {
				JSONObject app = apps.getJSONObject(i);
				list.add(new PackageMoreApps(app.getString("app_tg"), app.getString("desc"), app.getString("pic"),
						app.getString("url1"), app.getString("url2")));
			}
		} catch (Exception e) {
			// 还没有下载
		}
		return list;
	}

	/**
	 * 图标名 -> 图标
	 */
	public Map<String, Bitmap> getBitmap() {
		Map<String, Bitmap> map = new HashMap<String, Bitmap>();
		File[] pics = picDir.listFiles();
		if (pics != null) {
			for (File pic : pics) {
				// decodeFile gives null for a file it can't decode as an image, so map values may
				// be null.
				map.put(pic.getName(), BitmapFactory.decodeFile(pic.getPath()));
			}
		}
		return map;
	}
}
