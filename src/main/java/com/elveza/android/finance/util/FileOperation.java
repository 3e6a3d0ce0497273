/*
 * Reads the whole file named by setFileName into a string. setFileName must come first, since a
 * null name fails and yields an empty string.
 */
package com.elveza.android.finance.util;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * 读取一个文件的全部内容
 */
public class FileOperation {
	private String fileName;

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * 文件的内容（UTF-8）；文件不存在或读不了时为空串
	 */
	public String getContent() {
		try {
			RandomAccessFile file = new RandomAccessFile(new File(fileName), "r");
			byte[] data = new byte[(int) file.length()];
			file.readFully(data);
			file.close();
			return new String(data, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
